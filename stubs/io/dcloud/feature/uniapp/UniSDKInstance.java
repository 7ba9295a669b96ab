/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;

/** One page of the host: its context, and where the events its components fire go. */
public class UniSDKInstance {
    /** Receives every event a component of this page fires. */
    public interface EventListener {
        void onEvent(Object component, String type, Map<String, Object> params);
    }

    private final Context mContext;
    private EventListener mEventListener;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public void fireEvent(Object component, String type, Map<String, Object> params) {
        if (mEventListener != null) {
            mEventListener.onEvent(component, type, params);
        }
    }
}
