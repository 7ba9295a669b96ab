/*
 * Embeds a Tencent live or VOD player in a layout, wraps it in a control view and a fullscreen
 * manager, and passes the same player view back and forth with a floating window. The constructor
 * runs createPlayerView, which either takes over the player view the floating window holds or
 * builds a new one, then registers this view for player events and activity lifecycle callbacks.
 * Player events update the control view and the begin flags, and are forwarded to a uni-app JS
 * callback as objects with a type and data. After openFloatPlayer or removePlayerView drop the
 * members, createPlayerView must run again before most methods act.
 */
package com.velrotor.floatplayer;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.yhao.floatwindow.FloatWindow;
import com.velrotor.floatplayer.manager.ActivityLifecycleManager;
import com.velrotor.floatplayer.manager.FullScreenManager;
import com.velrotor.floatplayer.view.TXPlayerControlView;
import com.velrotor.floatplayer.view.TXPlayerView;
import com.velrotor.floatplayer.window.FloatWindowManager;
import com.velrotor.floatplayer.window.FloatWindowPlayerView;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Acts as the control view's listener, the live and VOD player listener and an activity lifecycle
 * listener; all of these are registered in createPlayerView.
 */
public class FloatPlayerView extends FrameLayout implements TXPlayerControlView.TXPlayerControlListener
        , ITXLivePlayListener, ITXVodPlayListener, ActivityLifecycleManager.OnActivityLifecycleListener{

    private TXPlayerControlView mControlView = null;
    private TXPlayerView mPlayerView = null;
    private FullScreenManager mFullScreen = null;
    private UniJSCallback mPlayerCallback = null;

    /**
     * The begin flags are true only once the current stream has actually started; openFloatPlayer
     * does nothing until one of them is set.
     */
    private boolean isLiveBegin = false;
    private boolean isVodBegin = false;
    /**
     * Auto-open settings from setAutoOpenFloatPlayer, read by removePlayerView and
     * onEnterBackground.
     */
    private boolean mAutoOpenFloatPlayer = false;
    private JSONObject mExtInfo = null;

    public FloatPlayerView(Context context) {
        this(context, null);
    }

    public FloatPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.e("######","FloatPlayerView");
        createPlayerView();
    }

    /**
     * Creates only the members that are null, so calling it again after a removal rebuilds just
     * what is missing; the control view starts GONE until setPlayerVisible is called.
     */
    public void createPlayerView() {
        Log.e("######","createPlayerView");

        if (mControlView == null) {
            mControlView = new TXPlayerControlView(getContext());
            mControlView.setControlListener(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mControlView, params);
            mControlView.setVisibility(View.GONE);
        }
        Log.e("######","createPlayerView222");

        if (mFullScreen == null) {
            mFullScreen = new FullScreenManager();
            mFullScreen.setFullScreenId("velrotor_float_video_player_fullscreen_view");
            // The control view must exist before this point because the fullscreen manager is
            // handed that view, not the player view.
            mFullScreen.setPlayerView(mControlView);
        }
        Log.e("######","createPlayerView333");

        if (mPlayerView == null) {
            FloatWindowPlayerView playerView = FloatWindowManager.getInstance().getPlayerView();
            Log.e("######","playerView != null");
            if (playerView != null) {
                Log.e("######","playerView instanceof TXPlayerView");
                if (playerView instanceof TXPlayerView) {
                    // Take over the player view from the floating window
                    mPlayerView = (TXPlayerView)playerView;
                    // The view is detached from the floating window's parent first, since an
                    // Android view that already has a parent cannot be added to another one.
                    ViewGroup parent = (ViewGroup) mPlayerView.getParent();
                    parent.removeView(mPlayerView);
                    Log.e("######","createPlayerVie44444");

                    mPlayerView.setClipToOutline(false);
                    mControlView.addPlayerView(mPlayerView);
                    // The floating window is closed only after its player view has moved here; the
                    // other branch passes true instead.
                    FloatWindowManager.getInstance().closeFloatPlayer(false);
                } else {
                    mPlayerView = new TXPlayerView(getContext());
                    mControlView.addPlayerView(mPlayerView);
                    Log.e("######","createPlayerVie55555");

                    FloatWindowManager.getInstance().closeFloatPlayer(true);
                }
            } else {
                mPlayerView = new TXPlayerView(getContext());
                mControlView.addPlayerView(mPlayerView);
                Log.e("######","createPlayerVie6666");

            }
            // Listeners are set on whichever player view ended up here, including a reused one
            // whose listeners openFloatPlayer had cleared.
            mPlayerView.setLivePlayListener(this);
            mPlayerView.setVodPlayListener(this);
        }
        Log.e("######","createPlayerView99999");

        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(this);
    }

    public void removePlayerView() {
        Log.e("######","removePlayerView");
        // With auto-open set, the player is first handed to the floating window; on success
        // openFloatPlayer nulls the player and control views, so the blocks below skip them and
        // the player keeps running.
        if (mAutoOpenFloatPlayer) {
            openFloatPlayer(mExtInfo, null);
        }

        if (mFullScreen != null) {
            if (mFullScreen.isFullScreen()) {
                mFullScreen.quitFullScreen();
            }
            mFullScreen = null;
        }
        if (mPlayerView != null) {
            mPlayerView.setLivePlayListener(null);
            mPlayerView.setVodPlayListener(null);
            FloatWindowPlayerView playerView = FloatWindowManager.getInstance().getPlayerView();
            // The player is destroyed only if the floating window isn't holding this same
            // instance.
            if (playerView != mPlayerView) {
                mPlayerView.destroyPlayer();
            }
            removeView(mPlayerView);
            mPlayerView = null;
        }
        if (mControlView != null) {
            removeView(mControlView);
            mControlView = null;
        }
        isLiveBegin = false;
        isVodBegin = false;

        ActivityLifecycleManager.getInstance().removeActivityLifecycleListener(this);
    }

    public void setPlayerVisible(boolean visible) {
        if (mControlView != null) {
            // Hiding uses INVISIBLE, so the control view keeps its layout space.
            mControlView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }
    }

    public TXVodPlayer getVodPlayer() {
        if (mPlayerView != null) {
            return mPlayerView.getVodPlayer();
        }
        return null;
    }

    /**
     * Does nothing for a null or empty URL or without a player view.
     */
    public void startLivePlay(String strUrl, int playType) {
        if (mPlayerView != null && !TextUtils.isEmpty(strUrl)) {
            // Cleared first so openFloatPlayer waits for PLAY_EVT_PLAY_BEGIN on a new stream.
            isLiveBegin = false;
            if (!mPlayerView.isPlayingUrl(strUrl)) {
                Log.e("######","isPlayingUrl");
                mPlayerView.startLivePlay(strUrl, playType);
            } else {
                if (mControlView != null) {
                    mControlView.setLive(true);
                    mControlView.setPlayState(mPlayerView.isPlaying());
                }
                Log.e("######","isPlayingUrl2");
                isLiveBegin = true;
                onPlayerCallback("onPlayBegin", null);
            }
        }
    }

    public void startPlay(String strUrl) {
        if (mPlayerView != null && !TextUtils.isEmpty(strUrl)) {
            isVodBegin = false;
            if (!mPlayerView.isPlayingUrl(strUrl)) {
                mPlayerView.startPlay(strUrl);
                Log.e("######","startPlay");
            } else {
                // Same already-playing case as for live, but it also reports onPlayPrepared and
                // restores the progress bar from the running player.
                onPlayerCallback("onPlayPrepared", null);
                if (mControlView != null) {
                    mControlView.setLive(false);
                    mControlView.setPlayState(mPlayerView.isPlaying());
                    mControlView.setProgress(mPlayerView.getCurrentTime(), mPlayerView.getDuration());
                }
                Log.e("######","startPlay2");
                isVodBegin = true;
                onPlayerCallback("onPlayBegin", null);
            }
        }
    }

    public boolean isPlaying() {
        if (mPlayerView != null) {
            return mPlayerView.isPlaying();
        }
        return false;
    }

    public void pause() {
        if (mPlayerView != null) {
            mPlayerView.pause();
        }
        // The control view's play state is updated even when there is no player view.
        if (mControlView != null) {
            mControlView.setPlayState(false);
        }
    }

    public void resume() {
        if (mPlayerView != null) {
            mPlayerView.resume();
        }
        if (mControlView != null) {
            mControlView.setPlayState(true);
        }
    }

    public void seek(float fProgress) {
        if (mPlayerView != null) {
            mPlayerView.seek(fProgress);
        }
    }

    public void setRenderMode(int mode) {
        if (mPlayerView != null) {
            mPlayerView.setRenderMode(mode);
        }
    }

    public void setMute(boolean mute) {
        if (mPlayerView != null) {
            mPlayerView.setMute(mute);
        }
    }

    public float getCurrentTime() {
        if (mPlayerView != null) {
            return mPlayerView.getCurrentTime();
        }
        return 0;
    }

    public float getDuration() {
        if (mPlayerView != null) {
            return mPlayerView.getDuration();
        }
        return 0;
    }

    public void setTitle(String strTitle) {
        if (mControlView != null) {
            mControlView.setTitle(strTitle);
        }
    }

    public boolean isFullScreen() {
        if (mFullScreen != null) {
            return mFullScreen.isFullScreen();
        }
        return false;
    }

    /**
     * The control view is switched and shown before the fullscreen manager moves it.
     */
    public void fullScreen() {
        if (mControlView != null) {
            mControlView.setFullScreen(true);
            mControlView.showControlView();
        }
        if (mFullScreen != null) {
            mFullScreen.showFullScreen();
        }
    }

    public void quitFullScreen() {
        if (mControlView != null) {
            mControlView.setFullScreen(false);
            mControlView.showControlView();
        }
        if (mFullScreen != null) {
            mFullScreen.quitFullScreen();
        }
    }

    public void openFloatPlayer(JSONObject extInfo, UniJSCallback callback) {
        if (!isLiveBegin && !isVodBegin) {
            return;
        }
        // Fullscreen is left before the player view is handed over.
        if (mFullScreen != null && mFullScreen.isFullScreen()) {
            mFullScreen.quitFullScreen();
        }
        // On success the floating window owns the player, so references and listeners are dropped
        // without destroying it, and events stop reaching this view.
        if (FloatWindowManager.getInstance().openFloatPlayer(mPlayerView, extInfo, callback)) {
            if (mPlayerView != null) {
                mPlayerView.setLivePlayListener(null);
                mPlayerView.setVodPlayListener(null);
                mPlayerView = null;
            }
            if (mControlView != null) {
                removeView(mControlView);
                mControlView = null;
            }
            mFullScreen = null;
        }
    }

    public void setControlEnable(boolean enable) {
        if (mControlView != null) {
            mControlView.setEnablePlay(enable);
            if (enable) {
                mControlView.showControlView();
            } else {
                mControlView.hideControlView();
            }
        }
    }

    /**
     * extInfo is kept for later automatic opens, which pass a null JS callback.
     */
    public void setAutoOpenFloatPlayer(boolean autoOpen, JSONObject extInfo) {
        mAutoOpenFloatPlayer = autoOpen;
        mExtInfo = extInfo;
    }

    public void setPlayerCallback(UniJSCallback callback) {
        mPlayerCallback = callback;
    }


    @Override
    public void onClickFullScreen(boolean fullScreen) {
        if (fullScreen) {
            fullScreen();
        } else {
            quitFullScreen();
        }
    }

    @Override
    public void onClickPlay() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    @Override
    public void onSeekBar(int progress) {
        // The seek bar reports a percentage, so it is scaled by the duration: 25 with a duration
        // of 200 gives seek(50), in the same unit as getDuration.
        seek(progress*getDuration()/100);
    }

    @Override
    public void onClickPip() {
        // Only reports onPlayToFloat to JS; the player is not moved here.
        onPlayerCallback("onPlayToFloat", null);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Unlike the VOD path, every live begin event sets the flag and sends onPlayBegin.
        if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) { // play begin
            if (mControlView != null) {
                mControlView.setLive(true);
                mControlView.stopLoadingAnim();
                mControlView.setPlayState(true);
            }
            isLiveBegin = true;
            onPlayerCallback("onPlayBegin", null);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) { //直播结束
            // A normal end and a network disconnect are both reported as onPlayEnd, with the event
            // code as data.
            onPlayerCallback("onPlayEnd", event);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) { // loading
            onPlayerCallback("onPlayLoading", null);
        } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) { // loading end
            onPlayerCallback("onPlayLoadingEnd", null);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) { // progress
            onPlayerCallback("onPlayProgress", null);
        } else {
            // Unmatched events are forwarded with their raw code.
            onPlayerCallback("onPlayEvent", event);
        }
    }

    /**
     * Last reported video size, so a size change is acted on only once.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    @Override
    public void onNetStatus(Bundle param) {
        Log.e("######","onNetStatus");

        // && binds tighter than ||, so a change in either dimension passes; for example width 1280
        // unchanged and height 720 becoming 1080 triggers it.
        if (param.containsKey("VIDEO_WIDTH") && param.getInt("VIDEO_WIDTH") != mVideoWidth ||
             param.containsKey("VIDEO_HEIGHT") && param.getInt("VIDEO_HEIGHT") != mVideoHeight) {
            Log.e("######","onNetStatus2");

            // Both values are re-read; a missing key gives 0 from Bundle.getInt.
            mVideoWidth = param.getInt("VIDEO_WIDTH");
            mVideoHeight = param.getInt("VIDEO_HEIGHT");
            // The status is passed to the player view only while a floating window exists.
            if (FloatWindow.get() != null) {
                mPlayerView.onNetStatus(param);
            }
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) { // prepared
            onPlayerCallback("onPlayPrepared", null);
            if (mControlView != null) {
                mControlView.setLive(false);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) { // play begin
            if (mControlView != null) {
                mControlView.stopLoadingAnim();
                mControlView.setPlayState(true);
            }
            // The guard makes repeated begin events report onPlayBegin once per stream.
            if (!isVodBegin) {
                isVodBegin = true;
                onPlayerCallback("onPlayBegin", null);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) { // progress
            // The cast applies before the division, so 90500 ms becomes 90.5 instead of being
            // truncated to 90.
            float fDuration = (float) param.getInt("EVT_PLAY_DURATION_MS") / 1000;
            float fProgress = (float) param.getInt("EVT_PLAY_PROGRESS_MS") / 1000;
            if (mControlView != null) {
                mControlView.setProgress(fProgress, fDuration);
            }
            onPlayerCallback("onPlayProgress", fProgress);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) { // loading
            onPlayerCallback("onPlayLoading", null);
        } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) { // loading end
            onPlayerCallback("onPlayLoadingEnd", null);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) { // play end
            // An end is reported only after a begin, and clears the flag so a later begin is
            // reported again.
            if (isVodBegin) {
                if (mControlView != null) {
                    mControlView.setPlayState(false);
                }
                isVodBegin = false;
                onPlayerCallback("onPlayEnd", event);
            }
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) { // network disconnected
            // A VOD disconnect only updates the play button; nothing is sent to JS.
            if (mControlView != null) {
                mControlView.setPlayState(false);
            }
        } else {
            onPlayerCallback("onPlayEvent", event);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {

    }


    @Override
    public void onBecomeActive() {
        Log.e("######","onBecomeActive ");

        // If the floating window is open, null members are rebuilt, which takes over its player
        // view, and playback is paused.
        boolean isOpen = FloatWindowManager.getInstance().isOpenFloatPlayer();
        if (isOpen) {
            createPlayerView();
            pause();
        }
    }

    @Override
    public void onEnterBackground() {
        // Only with auto-open set. resume runs before the check, so a paused player is also moved
        // to the floating window.
        if (!mAutoOpenFloatPlayer) {
            return;
        }
        resume();
        if (isPlaying()) {
            // openFloatPlayer still returns early unless a begin flag is set.
            openFloatPlayer(mExtInfo, null);
        }
    }

    private void onPlayerCallback(String type, Object data) {
        if (mPlayerCallback != null) {
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("data", data);

            // invokeAndKeepAlive keeps the JS callback usable for every later event; data may be
            // null, an event code or a progress value.
            mPlayerCallback.invokeAndKeepAlive(object);
        }
    }
}
