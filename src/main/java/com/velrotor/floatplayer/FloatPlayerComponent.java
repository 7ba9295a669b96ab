/*
 * Exposes a native FloatPlayerView to uni-app script as a full-size component. Each @UniJSMethod
 * forwards a script call either to that host view or to the TXVodPlayer the view hands out.
 * "onViewCreated" is fired once the superclass has built the view. Activity destroy and component
 * destroy run the same teardown: the script callback is cleared first, then the player view is
 * removed. Setters that go through getVodPlayer do nothing while the view has no player.
 */
package com.velrotor.floatplayer;

import android.content.Context;
import android.util.Log;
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

public class FloatPlayerComponent extends UniComponent<FloatPlayerView> {


    public FloatPlayerComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }


    @Override
    public FloatPlayerView initComponentHostView(Context context) {

        FloatPlayerView view = new FloatPlayerView(context);
        // MATCH_PARENT in both directions makes the view fill whatever frame the SDK gives this
        // component.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Log.e("######", "initComponentHostView");
        return view;
    }


    @Override
    public void createViewImpl() {
        super.createViewImpl();
        // Fired only after super.createViewImpl() returns, so a script handler for this event sees
        // the host view already in place.
        this.fireEvent("onViewCreated");
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Clearing the callback before removal means the view has no script callback to pass
        // anything to while the player view is being torn down.
        getHostView().setPlayerCallback(null);
        getHostView().removePlayerView();
    }

    @Override
    public void destroy() {
        // Repeats the teardown from onActivityDestroy, so this cleanup can be reached from either
        // path, possibly both.
        super.destroy();
        getHostView().setPlayerCallback(null);
        getHostView().removePlayerView();
    }


    @UniJSMethod
    public void createPlayerView(){
        getHostView().createPlayerView();
    }

    @UniJSMethod
    public void removePlayerView(){
        getHostView().removePlayerView();
    }

    @UniJSMethod
    public void setPlayerVisible(boolean visible){
        getHostView().setPlayerVisible(visible);
    }
    @UniJSMethod
    public void setAutoOpenFloatPlayer(boolean autoOpen, JSONObject options){
        // options is passed through unchanged; the view decides how it is read.
        getHostView().setAutoOpenFloatPlayer(autoOpen, options);
    }

    @UniJSMethod
    public void setPlayerCallback(UniJSCallback callback){
        getHostView().setPlayerCallback(callback);
    }

    @UniJSMethod
    public void startLivePlay(String url, int type){
        // type is passed through unchanged to the view, which defines what each value means.
        getHostView().startLivePlay(url, type);
    }

    @UniJSMethod
    public void startPlay(String url){
        getHostView().startPlay(url);
    }

    @UniJSMethod
    public void isPlaying(UniJSCallback callback){
        // The result goes back through the callback, not as a return value, and a null callback
        // means the view is never queried.
        if (callback != null) {
            callback.invoke(getHostView().isPlaying());
        }
    }

    @UniJSMethod
    public void pause(){
        getHostView().pause();
    }

    @UniJSMethod
    public void resume(){
        getHostView().resume();
    }

    @UniJSMethod
    public void seek(int seekTime){
        getHostView().seek(seekTime);
    }

    @UniJSMethod
    public void setRenderMode(int mode){
        getHostView().setRenderMode(mode);
    }

    @UniJSMethod
    public void setMute(boolean mute){
        getHostView().setMute(mute);
    }

    @UniJSMethod
    public void  setAutoPlay(boolean autoPlay){
        // When getVodPlayer returns null, the setting is dropped rather than stored for a later
        // player, so script must call this only after a player exists.
        TXVodPlayer vodPlayer = getHostView().getVodPlayer();
        if(vodPlayer != null){
            vodPlayer.setAutoPlay(autoPlay);
        }
    }

    @UniJSMethod
    public void setLoop(boolean loop) {
        TXVodPlayer vodPlayer = getHostView().getVodPlayer();
        if(vodPlayer != null){
            vodPlayer.setLoop(loop);
        }
    }

    @UniJSMethod
    public void setRate(float rate) {
        TXVodPlayer vodPlayer = getHostView().getVodPlayer();
        if(vodPlayer != null){
            vodPlayer.setRate(rate);
        }
    }

    /**
     * Both param and callback are handed to the view, which decides how the floating window opens
     * and when the callback fires.
     */
    @UniJSMethod
    public void openFloatPlayer(JSONObject param, UniJSCallback callback){
        getHostView().openFloatPlayer(param, callback);
    }

    @UniJSMethod
    public void setControlEnable(boolean enable) {
        getHostView().setControlEnable(enable);
    }


}
