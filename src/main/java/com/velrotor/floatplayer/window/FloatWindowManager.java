/*
 * Manages one process-wide floating player window. openFloatPlayer takes a player view, sizes the
 * window from the video's aspect ratio and the shorter screen side, anchors it to a saved screen
 * corner and shows it through the FloatWindow library. The single instance also listens to the
 * window, the player and the controls, reacting to show and dismiss, drags, taps, playback
 * progress and button clicks. Events for the script side go through onFPCallback, which queues
 * them until setFPCallback supplies a callback. Control visibility is toggled and auto-hidden by a
 * main-looper Handler, and the scale and corner choices persist in SharedPreUtil across openings.
 */
package com.velrotor.floatplayer.window;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.ViewStateListener;
import com.velrotor.floatplayer.view.TXPlayerView;
import com.velrotor.floatplayer.window.util.ScreenUtil;
import com.velrotor.floatplayer.window.util.SharedPreUtil;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class FloatWindowManager implements ViewStateListener, FloatWindowPlayerView.FloatWindowPlayerListener, FloatWindowControlView.FloatWindowControlListener {

    /**
     * Milliseconds the controls stay visible during playback before a FLAG_HIDE_CONTROL message
     * hides them.
     */
    private static final int HIDE_CONTROL_TIME = 5000;

    /**
     * Message codes for mHandler; pending messages of each code can be removed independently of
     * the other.
     */
    private static final int FLAG_SWITCH_CONTROL = 1;
    private static final int FLAG_HIDE_CONTROL = 3;

    private static FloatWindowManager instance = null;

    private FloatWindowView mFloatWindowView = null;

    private FloatWindowPlayerView mPlayerView = null;

    /**
     * Long-lived event channel, invoked with invokeAndKeepAlive so it can fire repeatedly.
     */
    private UniJSCallback mFPCallback = null;
    /**
     * One-shot result of the current openFloatPlayer call. It is stored on success, answered with
     * true in onShow and then cleared; a failed open answers false at once and stores nothing.
     */
    private UniJSCallback mOpenFPCallback = null;

    /**
     * Events raised while mFPCallback is null, kept in the order raised until setFPCallback
     * flushes them.
     */
    private JSONArray mCallbackDataList = new JSONArray();

    /**
     * The extInfo from the last successful open, sent back as the data of the close and restore
     * events.
     */
    private JSONObject mExtInfo = null;

    private FloatWindowManager() {
        mFloatWindowView = null;
        mPlayerView = null;
        mFPCallback = null;
        mOpenFPCallback = null;
        mCallbackDataList = new JSONArray();
    }

    /**
     * Creates the one instance lazily; the second null check inside the lock stops two threads
     * that both passed the first check from each creating an instance.
     */
    public static FloatWindowManager getInstance() {
        if( instance == null ) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    public void setFPCallback(UniJSCallback callback) {
        mFPCallback = callback;
        // Replays queued events in the order they were raised, then empties the queue; passing
        // null only replaces the callback and keeps the queue.
        if (mFPCallback != null && mCallbackDataList.size() > 0) {
            for (int i = 0; i < mCallbackDataList.size(); i++) {
                mFPCallback.invokeAndKeepAlive(mCallbackDataList.getJSONObject(i));
            }
            mCallbackDataList.clear();
        }
    }

    /**
     * @param extInfo 播放器取不到宽高时从中读取 width、height
     */
    public boolean openFloatPlayer(FloatWindowPlayerView playerView, JSONObject extInfo, UniJSCallback callback) {

        int videoWidth = 0;
        int videoHeight = 0;



        boolean ifOpen = false;
        if (playerView != null) {
            Log.e("###", "playerView != null");
            videoWidth = playerView.getVideoWidth();
            videoHeight = playerView.getVideoHeight();
            Log.e("###", "高宽等于 " + videoWidth + "  " + videoHeight);
            // The player's size wins; extInfo width or height is read only for a side the player
            // reports as 0.
            if(videoWidth==0)videoWidth = extInfo.getIntValue("width");
            if(videoHeight==0)videoHeight = extInfo.getIntValue("height");
            Log.e("###", "高宽等于222 " + videoWidth + "  " + videoHeight);
            // Opening requires overlay permission; without it ifOpen stays false and the open
            // fails below.
            boolean canOverLays = Settings.canDrawOverlays(playerView.getContext());
            if (canOverLays) {
                ifOpen = true;
            }
        }
        if(!ifOpen){
            Log.e("###","canDrawOverlays");
        }
        if(playerView == null){
            Log.e("###"," playerView == null");
        }
        if(videoWidth == 0 ){
            Log.e("###","videoWidth == 0");
        }
        if(videoHeight== 0){
            Log.e("###"," videoHeight == 0");
        }

        // Opens only if permission is granted, no float window is already showing and both sizes
        // are non-zero; otherwise the callback gets false and no state is stored.
        if (ifOpen && !isOpenFloatPlayer() && playerView != null && (videoWidth != 0 && videoHeight != 0)) {
            Log.e("######","1111111111");
            mPlayerView = playerView;
            mExtInfo = extInfo;
            mOpenFPCallback = callback;

            Context context = playerView.getContext();
            int screenWidth = ScreenUtil.getScreenWidth(context);
            int screenHeight = ScreenUtil.getScreenHeight(context);
            // The base width is the shorter screen side, so it is the same in portrait and
            // landscape. Unscaled windows use 60 percent of it, so 1080 becomes 648.
            int winWidth = Math.min(screenWidth, screenHeight);
            int winHeight;
            boolean isScale = SharedPreUtil.isScale(context);
            if (!isScale) {
                winWidth = (int) (winWidth * 6 / 10.0f);
            }
            // Fits the video into a square of side winWidth: landscape video keeps the width and
            // derives the height, portrait video uses the side as height and derives the width,
            // and square video uses the side for both. A 1920x1080 video with side 648 gives
            // 1080*648/1920 = 364 by integer division, so the window is 648x364; the trailing
            // times 1.0f acts on the already truncated int.
            if (videoWidth > videoHeight) {
                winHeight = (int) (videoHeight * winWidth / videoWidth * 1.0f);
            } else if(videoWidth < videoHeight) {
                winHeight = winWidth;
                winWidth = (int) (videoWidth * winHeight / videoHeight * 1.0f);
            } else {
                winHeight = winWidth;
            }
            // Anchors to the saved corner, with the left edge at 0 or at screenWidth minus
            // winWidth, and the top edge at 0 or at screenHeight minus winHeight.
            int posX = SharedPreUtil.isLeft(context) ? 0 : screenWidth - winWidth;
            int posY = SharedPreUtil.isTop(context) ? 0 : screenHeight - winHeight;
            // From here on, player progress and playback end arrive at this instance until
            // closeFloatPlayer clears the listener.
            mPlayerView.setPlayerListener(this);
            mFloatWindowView = new FloatWindowView(context);
            mFloatWindowView.addPlayerView(mPlayerView);


            FloatWindow.B builder = FloatWindow.with(context.getApplicationContext());
            builder.setView(mFloatWindowView);
            builder.setWidth(winWidth);
            builder.setHeight(winHeight);
            builder.setX(posX);
            builder.setY(posY);
            builder.setDesktopShow(true);
            builder.setMoveType(2);
            // This instance receives the ViewStateListener callbacks implemented below, including
            // onShow, which completes this open call.
            builder.setViewStateListener(this);
            builder.build();

            Log.e("######","222222222");
            FloatWindow.get().show();
            Log.e("######","3333333");

            // Control state is taken from the player as it is now: its listener, play icon, live
            // or video layout, and progress.
            mFloatWindowView.getControlView().setControlListener(this);
            // Icon sizes are adjusted only when the window is taller than wide, as for portrait
            // video; other windows keep the layout's sizes.
            if (winWidth < winHeight) {
                mFloatWindowView.getControlView().setControlViewScale(isScale);
            }

            boolean isPlaying = mPlayerView.isPlaying();
            mFloatWindowView.getControlView().setPlayState(isPlaying);
            mFloatWindowView.getControlView().setVideoOrLive(mPlayerView.isLive());
            mFloatWindowView.getControlView().setProgress(mPlayerView.getCurrentTime(), mPlayerView.getDuration());

            // The controls auto-hide only if playback is running; while paused they stay shown.
            if (isPlaying) {
                mHandler.sendEmptyMessageDelayed(FLAG_HIDE_CONTROL, HIDE_CONTROL_TIME);
            }
            // True only means the window was requested; the caller's callback receives true later,
            // from onShow.
            return true;
        }

        if (callback != null) {
            callback.invoke(false);
        }
        return false;
    }

    /**
     * With destroyPlayer true the player is also destroyed; with false it is only detached. The
     * window is destroyed only if it is showing, but mFloatWindowView is cleared either way.
     */
    public void closeFloatPlayer(boolean destroyPlayer) {
        Log.e("######","closeFloatPlayer");
        if (mPlayerView != null) {
            if (destroyPlayer) {
                mPlayerView.destroyPlayer();
            }
            mPlayerView.setPlayerListener(null);
            mPlayerView = null;
        }

        if (isOpenFloatPlayer()) {
            FloatWindow.destroy();
        }
        mFloatWindowView = null;
    }

    public boolean isOpenFloatPlayer() {
        Log.e("######","isOpenFloatPlayer");
        if(FloatWindow.get()!=null){
            Log.e("######","FloatWindow.get() != null");
            Log.e("######","FloatWindow.get().isShowing() = "+(FloatWindow.get().isShowing()?"111":"211"));
        }
        // Open means the library has a window and that window is showing; a window that is built
        // but hidden counts as closed.
        return ( FloatWindow.get() != null && FloatWindow.get().isShowing() );
    }

    public void switchFloatWindowScale(Context context ) {
        if (isOpenFloatPlayer()) {
            int winWidth = 0;
            int winHeight = 0;

            // Flips the saved scale flag and resizes by the matching factor: times 6/10 when
            // leaving the scaled size, and divided by 6 then times 10 when entering it. 1080 goes
            // to 648 and back, but truncation can drop a pixel, as 364 becomes 606 and then 363.
            boolean isScale = SharedPreUtil.isScale(context);
            if (isScale) {
                SharedPreUtil.saveScale(context, false);
                winWidth = (int) (FloatWindow.get().getWidth() * 6 / 10.0f);
                winHeight = (int) (FloatWindow.get().getHeight() * 6 / 10.0f);
            } else {
                SharedPreUtil.saveScale(context, true);
                winWidth = (int) (FloatWindow.get().getWidth() / 6.0f * 10.0f);
                winHeight = (int) (FloatWindow.get().getHeight() / 6.0f * 10.0f);
            }

            // Re-anchors to the saved corner using the new size, so the window keeps its corner as
            // it grows or shrinks.
            int posX = SharedPreUtil.isLeft(context) ? 0 : ScreenUtil.getScreenWidth(context) - winWidth;
            int posY = SharedPreUtil.isTop(context) ? 0 : ScreenUtil.getScreenHeight(context) - winHeight;
            FloatWindow.get().updateFrame(posX, posY, winWidth, winHeight, false);

            // The controls follow the new scale flag, again only when the window is taller than
            // wide.
            if (mFloatWindowView != null && winWidth < winHeight) {
                mFloatWindowView.getControlView().setControlViewScale(SharedPreUtil.isScale(context));
            }
        }
    }

    public void openApp(Context context) {
        // Starts the host app's entry activity from the given context.
        Intent intent = new Intent(context, PandoraEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Wraps each event as an object with type and data; without a registered callback the event is
     * queued in mCallbackDataList, and setFPCallback delivers it later.
     */
    public void onFPCallback(String type, Object data) {
        if (mFPCallback != null) {
            JSONObject result = new JSONObject();
            result.put("type", type);
            result.put("data", data);
            mFPCallback.invokeAndKeepAlive(result);
        } else {
            JSONObject result = new JSONObject();
            result.put("type", type);
            result.put("data", data);
            mCallbackDataList.add(result);
        }
    }

    @Override
    public void onPositionUpdate(int x, int y) {
    }

    @Override
    public void onPositionUpdateEnd(int x, int y) {
        // When a drag ends, the window snaps to the nearest corner and that corner is saved. The
        // threshold is half the free space: on a screen 1080 wide with a 648-wide window it is
        // 216, so x 100 snaps to 0 and saves left, while x 300 snaps to 432 and saves right. The
        // same logic applies to y using the heights.
        if (mFloatWindowView != null) {
            Context context = mFloatWindowView.getContext();
            int screenWidth = ScreenUtil.getScreenWidth(context);
            int screenHeight = ScreenUtil.getScreenHeight(context);
            int posX = (screenWidth - FloatWindow.get().getWidth()) / 2;
            if (x < posX) {
                posX = 0;
                SharedPreUtil.saveLeft(context, true);
            } else {
                posX = screenWidth - FloatWindow.get().getWidth();
                SharedPreUtil.saveLeft(context, false);
            }
            int posY = (screenHeight - FloatWindow.get().getHeight()) / 2;
            if (y < posY) {
                posY = 0;
                SharedPreUtil.saveTop(context, true);
            } else {
                posY = screenHeight - FloatWindow.get().getHeight();
                SharedPreUtil.saveTop(context, false);
            }

            FloatWindow.get().updateXY(posX, posY, true);
        }
    }

    @Override
    public void onShow() {
        // Raises onOpenFloatPlayer, then answers the pending open call once with true and clears
        // it so later shows do not answer again.
        onFPCallback("onOpenFloatPlayer", null);
        if (mOpenFPCallback != null) {
            mOpenFPCallback.invoke(true);
            mOpenFPCallback = null;
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDismiss() {
        Log.e("####","onDismiss ");
        // Detaches the live-play listener from the player still held; the cast throws
        // ClassCastException unless mPlayerView is a TXPlayerView.
        if(mPlayerView!=null){
                ((TXPlayerView)mPlayerView).setLivePlayListener(null);
        }
        Log.e("####","onDismiss2 ");
        // Reports the close with the extInfo from the last successful open, which is null if no
        // open has succeeded.
        onFPCallback("onCloseFloatPlayer", mExtInfo);
    }

    @Override
    public void onMoveAnimStart() {

    }

    @Override
    public void onMoveAnimEnd() {

    }

    @Override
    public void onBackToDesktop() {

    }

    @Override
    public void onClick() {
        // A single tap waits 500 ms before toggling the controls; if onDoubleClick arrives within
        // that time, it removes this pending toggle.
        mHandler.removeMessages(FLAG_SWITCH_CONTROL);
        mHandler.sendEmptyMessageDelayed(FLAG_SWITCH_CONTROL, 500);
    }

    @Override
    public void onDoubleClick() {
        mHandler.removeMessages(FLAG_SWITCH_CONTROL);
        // A double tap switches the window scale instead of toggling the controls.
        if (mFloatWindowView != null) {
            switchFloatWindowScale(mFloatWindowView.getContext());
        }
    }


    // 单击切换控制栏显隐，播放中延时自动隐藏
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both messages have no effect once mFloatWindowView is null, so messages still
            // pending after a close do nothing.
            if (mFloatWindowView != null) {
                if( msg.what == FLAG_SWITCH_CONTROL ) {
                    // Any pending auto-hide is dropped first, so an older timer cannot undo a
                    // manual toggle; showing the controls restarts the timer only while playing.
                    mHandler.removeMessages(FLAG_HIDE_CONTROL);
                    if (mFloatWindowView.getControlView().getVisibility() == View.VISIBLE) {
                        mFloatWindowView.getControlView().setVisibility(View.INVISIBLE);
                    } else {
                        mFloatWindowView.getControlView().setVisibility(View.VISIBLE);
                        if (mPlayerView != null && mPlayerView.isPlaying()) {
                            mHandler.sendEmptyMessageDelayed(FLAG_HIDE_CONTROL, HIDE_CONTROL_TIME);
                        }
                    }
                    return false;
                }

                if( msg.what == FLAG_HIDE_CONTROL ) {
                    mFloatWindowView.getControlView().setVisibility(View.INVISIBLE);
                    return false;
                }
            }
            return false;
        }
    });

    @Override
    public void onPlayProgress(float currentTime, float duration) {
        if (mFloatWindowView != null) {
            // Forwards player progress to the bar and to the dimming of the seek buttons while a
            // window exists.
            mFloatWindowView.getControlView().setProgress(currentTime, duration);
        }
    }

    @Override
    public void onPlayEnd() {
        Log.e("####","onPlayEnd ");
        // When playback ends, the window closes and the player is destroyed.
        closeFloatPlayer(true);
    }

    @Override
    public void onClickClose() {
        closeFloatPlayer(true);
    }

    @Override
    public void onClickRestore() {
        // Brings the host app forward and reports a restore with extInfo; the float window itself
        // is not closed here.
        if (mFloatWindowView != null) {
            openApp(mFloatWindowView.getContext());
        }
        onFPCallback("onRestoreFloatPlayer", mExtInfo);
    }

    @Override
    public void onClickBack() {
        if (mPlayerView != null) {
            // Seeks 15 seconds back, not below 0, and updates the bar before seeking, so 10 s
            // becomes 0; any click also restarts the auto-hide timer.
            float currentTime = mPlayerView.getCurrentTime();
            currentTime = Math.max(currentTime - 15f, 0);
            mFloatWindowView.getControlView().setProgress(currentTime, mPlayerView.getDuration());
            mPlayerView.seek(currentTime);
        }

        mHandler.removeMessages(FLAG_HIDE_CONTROL);
        mHandler.sendEmptyMessageDelayed(FLAG_HIDE_CONTROL, HIDE_CONTROL_TIME);
    }

    @Override
    public void onClickPlay() {
        // Pausing leaves the controls shown with no timer, while resuming switches the icon and
        // schedules the auto-hide.
        mHandler.removeMessages(FLAG_HIDE_CONTROL);

        if (mPlayerView != null && mFloatWindowView != null) {
            if (mPlayerView.isPlaying()) {
                mPlayerView.pause();
                mFloatWindowView.getControlView().setPlayState(false);
            } else {
                mPlayerView.resume();
                mFloatWindowView.getControlView().setPlayState(true);
                mHandler.sendEmptyMessageDelayed(FLAG_HIDE_CONTROL, HIDE_CONTROL_TIME);
            }
        }
    }

    @Override
    public void onClickForward() {
        if (mPlayerView != null) {
            float duration = mPlayerView.getDuration();
            float currentTime = mPlayerView.getCurrentTime();
            // Seeks 15 seconds forward, capped at the duration, so 110 of 120 becomes 120;
            // setProgress then reports 100 percent and dims the forward button.
            currentTime = Math.min(currentTime + 15f, duration);
            mFloatWindowView.getControlView().setProgress(currentTime, duration);
            mPlayerView.seek(currentTime);
        }

        mHandler.removeMessages(FLAG_HIDE_CONTROL);
        mHandler.sendEmptyMessageDelayed(FLAG_HIDE_CONTROL, HIDE_CONTROL_TIME);
    }


    public FloatWindowPlayerView getPlayerView() {
        // Null while no float player is open.
        return mPlayerView;
    }
}
