/*
 * Exposes a live-stream player as a uni-app page component whose host view is a full-size
 * FloatLivePlayerView. Each JS-callable method either forwards to that view or acts on the
 * TXLivePlayer the view currently holds. Player calls are skipped while the view holds no player,
 * so they do nothing before createPlayerView, after removePlayerView, or after a successful
 * openFloatPlayer. Activity destruction and component destruction both clear the JS callback and
 * then remove the player view.
 */
package com.velrotor.floatplayer.liveplayer;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXLivePlayer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

public class FloatLivePlayerComponent extends UniComponent<FloatLivePlayerView> {

    public FloatLivePlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public FloatLivePlayerView initComponentHostView(Context context) {
        FloatLivePlayerView view = new FloatLivePlayerView(context);
        // Fills the parent frame, so the player view added inside it follows the size the page
        // gives the component.
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void createViewImpl() {
        super.createViewImpl();
        // Sent once the host view has been built by the super call, so the page knows the JS
        // methods below now have a view to act on.
        fireEvent("onViewCreated");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Same teardown as destroy(): the page callback is dropped first, then the view releases
        // or hands back its player.
        getHostView().setPlayerCallback(null);
        getHostView().removePlayerView();
    }

    @Override
    public void destroy() {
        super.destroy();
        getHostView().setPlayerCallback(null);
        getHostView().removePlayerView();
    }

    @UniJSMethod()
    public void createPlayerView() {
        getHostView().createPlayerView();
    }

    @UniJSMethod()
    public void removePlayerView() {
        getHostView().removePlayerView();
    }

    @UniJSMethod()
    public void setPlayerCallback(UniJSCallback playerCallback) {
        getHostView().setPlayerCallback(playerCallback);
    }

    @UniJSMethod()
    public void setRenderMode(int mode) {
        TXLivePlayer livePlayer = getHostView().getLivePlayer();
        if(livePlayer != null) {
            livePlayer.setRenderMode(mode);
        }
    }

    @UniJSMethod()
    public void startPlay(String url, int playType) {
        getHostView().startPlay(url, playType);
    }

    @UniJSMethod()
    public void pause() {
        TXLivePlayer livePlayer = getHostView().getLivePlayer();
        if(livePlayer != null) {
            livePlayer.pause();
        }
    }

    @UniJSMethod()
    public void resume() {
        TXLivePlayer livePlayer = getHostView().getLivePlayer();
        if(livePlayer != null) {
            livePlayer.resume();
        }
    }

    @UniJSMethod()
    public void isPlaying(UniJSCallback callback) {
        // Without a callback nothing is reported; without a player the answer is false.
        if(callback != null) {
            boolean isPlaying = false;
            TXLivePlayer livePlayer = getHostView().getLivePlayer();
            if(livePlayer != null) {
                isPlaying = livePlayer.isPlaying();
            }
            callback.invoke(isPlaying);
        }
    }

    @UniJSMethod()
    public void openFloatPlayer(JSONObject args, UniJSCallback openFPCallback) {
        // If the float window accepts the player, the host view gives up its reference, and the
        // player calls on this component then become no-ops.
        getHostView().openFloatPlayer(args, openFPCallback);
    }
}
