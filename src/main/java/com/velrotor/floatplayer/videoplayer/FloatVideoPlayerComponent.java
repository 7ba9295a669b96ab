/*
 * Exposes a floating video player to uni-app scripts as a component whose host view is a
 * FloatVideoPlayerView. Most script-callable methods forward straight to that host view, while the
 * render mode, autoplay, loop and rate setters reach past it to the TXVodPlayer it returns.
 * Getter-style methods answer through the script's callback instead of a return value. After the
 * view is built the component fires "onViewCreated", and both teardown paths (activity destroy and
 * component destroy) drop the player callback and remove the player view.
 */
package com.velrotor.floatplayer.videoplayer;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXVodPlayer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class FloatVideoPlayerComponent extends UniComponent<FloatVideoPlayerView>{

    public FloatVideoPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public FloatVideoPlayerView initComponentHostView(Context context) {
        FloatVideoPlayerView view = new FloatVideoPlayerView(context);
        // MATCH_PARENT in both directions makes the player view fill whatever frame the component
        // is laid out in.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void createViewImpl() {
        super.createViewImpl();
        // Fired only after super.createViewImpl() has run, so the host view already exists when
        // the script reacts, for example by calling createPlayerView.
        fireEvent("onViewCreated");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Same two steps as destroy(): detach the script callback, then remove the player view, so
        // whichever teardown runs leaves the host view in the same state.
        getHostView().setPlayerCallback(null);
        getHostView().removePlayerView();
    }

    @Override
    public void destroy() {
        super.destroy();
        getHostView().setPlayerCallback(null);
        getHostView().removePlayerView();
    }

    @UniJSMethod
    public void createPlayerView() {
        getHostView().createPlayerView();
    }

    @UniJSMethod
    public void removePlayerView() {
        getHostView().removePlayerView();
    }

    @UniJSMethod
    public void setPlayerCallback(UniJSCallback callback) {
        getHostView().setPlayerCallback(callback);
    }

    @UniJSMethod
    public void startPlay(String videoUrl) {
        getHostView().startPlay(videoUrl);
    }

    @UniJSMethod
    public void pause() {
        getHostView().pause();
    }

    @UniJSMethod
    public void resume() {
        getHostView().resume();
    }

    @UniJSMethod
    public void setRenderMode(int renderMode) {
        // When the host view returns no player, the setting is dropped rather than stored, so it
        // has to be sent again once a player exists; setAutoPlay, setLoop and setRate below follow
        // the same rule.
        final TXVodPlayer vodPlayer = getHostView().getVodPlayer();
        if (vodPlayer != null) {
            vodPlayer.setRenderMode(renderMode);
        }
    }

    @UniJSMethod
    public void seek(final int time) {
        getHostView().seek(time);
    }

    @UniJSMethod
    public void setAutoPlay(boolean autoPlay) {
        final TXVodPlayer vodPlayer = getHostView().getVodPlayer();
        if (vodPlayer != null) {
            vodPlayer.setAutoPlay(autoPlay);
        }
    }

    @UniJSMethod
    public void setLoop(boolean isLoop) {
        final TXVodPlayer vodPlayer = getHostView().getVodPlayer();
        if (vodPlayer != null) {
            vodPlayer.setLoop(isLoop);
        }
    }

    @UniJSMethod
    public void setRate(float rate) {
        final TXVodPlayer vodPlayer = getHostView().getVodPlayer();
        if (vodPlayer != null) {
            vodPlayer.setRate(rate);
        }
    }

    @UniJSMethod
    public void isPlaying(UniJSCallback callback) {
        if (callback != null) {
            // The callback is invoked once with the current value; with a null callback nothing is
            // reported and the host view is not queried.
            callback.invoke(getHostView().isPlaying());
        }
    }

    @UniJSMethod
    public void getDuration(UniJSCallback callback) {
        if (callback != null) {
            callback.invoke(getHostView().getDuration());
        }
    }

    @UniJSMethod
    public void getCurrentTime(UniJSCallback callback) {
        if (callback != null) {
            callback.invoke(getHostView().getCurrentTime());
        }
    }

    @UniJSMethod
    public void setTitle(String title) {
        getHostView().setTitle(title);
    }

    @UniJSMethod
    public void isFullScreen(UniJSCallback callback) {
        // Unlike the other getters, the host view is asked before the null check, so
        // isFullScreen() runs even when there is no callback.
        final Boolean isFullScreen = getHostView().isFullScreen();
        if (callback != null) {
            callback.invoke(isFullScreen);
        }
    }

    @UniJSMethod
    public void fullScreen() {
        getHostView().fullScreen();
    }

    @UniJSMethod
    public void quitFullScreen() {
        getHostView().quitFullScreen();
    }

    @UniJSMethod
    public void openFloatPlayer(JSONObject params, UniJSCallback callback) {
        // Both the params object and the callback go to the host view unchanged; whether and when
        // the callback fires is decided there.
        getHostView().openFloatPlayer(params, callback);
    }
}
