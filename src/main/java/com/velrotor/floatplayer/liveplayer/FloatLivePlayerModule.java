package com.velrotor.floatplayer.liveplayer;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Page-independent entry points that forward to the singleton manager.
 */
public class FloatLivePlayerModule extends UniModule {

    @UniJSMethod()
    public void setFPCallback(UniJSCallback fpCallback) {
        FloatLivePlayerManager.getInstance().setFPCallback(fpCallback);
    }

    @UniJSMethod()
    public void openFloatPlayer(JSONObject extInfo, UniJSCallback openFPCallback) {
        FloatLivePlayerManager.getInstance().openFloatPlayer(mUniSDKInstance.getContext(), extInfo, openFPCallback);
    }

    @UniJSMethod()
    public void closeFloatPlayer(UniJSCallback callback) {
        // Closed before destroying, since destroyPlayer keeps the player while a window is open.
        FloatLivePlayerManager.getInstance().closeFloatPlayer();
        FloatLivePlayerManager.getInstance().destroyPlayer();
    }

    /**
     * Runs off the UI thread and returns its value synchronously to JS.
     */
    @UniJSMethod(uiThread = false)
    public boolean isOpenFloatPlayer() {
        return FloatLivePlayerManager.getInstance().isOpenFloatPlayer();
    }
}
