/*
 * Lets scripts reach the floating window through FloatWindowManager's singleton: register its
 * event callback, close it (the callback always then receives true), and ask synchronously, off
 * the UI thread, whether it is open.
 */
package com.velrotor.floatplayer.videoplayer;

import com.velrotor.floatplayer.window.FloatWindowManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class FloatVideoPlayerModule extends UniModule{

    @UniJSMethod
    public void setFPCallback(UniJSCallback callback) {
        FloatWindowManager.getInstance().setFPCallback(callback);
    }

    @UniJSMethod
    public void closeFloatPlayer(UniJSCallback callback) {
        FloatWindowManager.getInstance().closeFloatPlayer(true);
        if (callback != null) {
            callback.invoke(true);
        }
    }

    @UniJSMethod(uiThread = false)
    public boolean isOpenFloatPlayer() {
        return FloatWindowManager.getInstance().isOpenFloatPlayer();
    }
}
