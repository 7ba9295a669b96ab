/*
 * Registers JS calls that need no page component: open the float player from the current
 * instance's context, close it, ask whether it is open, and set the float-player callback.
 */
package com.velrotor.floatplayer.liveplayer;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.floatplayer.window.FloatWindowManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Page-independent entry points. The callback, close and state calls go to the FloatWindowManager
 * singleton, which owns every float window; openFloatPlayer goes to FloatLivePlayerManager.
 */
public class FloatLivePlayerModule extends UniModule {

    @UniJSMethod()
    public void setFPCallback(UniJSCallback fpCallback) {
        FloatWindowManager.getInstance().setFPCallback(fpCallback);
    }

    @UniJSMethod()
    public void openFloatPlayer(JSONObject extInfo, UniJSCallback openFPCallback) {
        FloatLivePlayerManager.getInstance().openFloatPlayer(mUniSDKInstance.getContext(), extInfo, openFPCallback);
    }

    @UniJSMethod()
    public void closeFloatPlayer(UniJSCallback callback) {
        // The JS callback always receives true, whatever the close call did.
        FloatWindowManager.getInstance().closeFloatPlayer(true);
        if (callback != null) {
            callback.invoke(true);
        }
    }

    /**
     * With uiThread set to false this runs synchronously and returns its boolean straight to JS
     * instead of through a callback.
     */
    @UniJSMethod(uiThread = false)
    public boolean isOpenFloatPlayer() {
        return FloatWindowManager.getInstance().isOpenFloatPlayer();
    }
}
