/* Stand-in for the Tencent player SDK (a renderer; its native libraries can't load here): the video view. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view a player or pusher renders its video into; here it stays an empty frame. */
public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases the view once its player is gone. */
    public void onDestroy() {
        removeAllViews();
    }
}
