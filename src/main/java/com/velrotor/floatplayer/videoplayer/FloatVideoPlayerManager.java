/*
 * Holds one process-wide TXVodPlayer and its TXCloudVideoView, shared by an in-page player and a
 * floating window. initVodPlayer binds the first video view and creates the player, and startPlay,
 * pause, resume and seek act on it. openFloatPlayer moves that same video view into a
 * FloatWindowView, shown through FloatWindow and sized from the screen and the video's aspect
 * ratio. This class also listens to the window's state, taps and buttons. Player events go to the
 * page callback or, failing that, the floating-player callback, while window events are queued
 * until a floating-player callback is set. destroyPlayer keeps everything alive while the floating
 * window is open.
 */
package com.velrotor.floatplayer.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.ViewStateListener;
import com.velrotor.floatplayer.R;
import com.velrotor.floatplayer.view.TXPlayerControlView;
import com.velrotor.floatplayer.window.FloatWindowView;
import com.velrotor.floatplayer.window.util.ScreenUtil;
import com.velrotor.floatplayer.window.util.SharedPreUtil;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class FloatVideoPlayerManager implements ITXVodPlayListener, ViewStateListener, View.OnClickListener {

    /**
     * Created lazily by getInstance(); every caller shares this one player and window state.
     */
    private static FloatVideoPlayerManager instance = null;

    /**
     * Non-null only between openFloatPlayer and closeFloatPlayer; the handler and the progress
     * updates check it before touching the window's controls.
     */
    private FloatWindowView mFloatWindowView = null;
    private TXCloudVideoView mPlayerView = null;
    private TXPlayerControlView mControlView = null;
    /**
     * Created once in initVodPlayer and released only by destroyPlayer when no floating window is
     * open.
     */
    private TXVodPlayer mVodPlayer = null;

    // 悬浮窗口打开后的回调
    private UniJSCallback mFPCallback = null;
    // 不启用悬浮窗口播放器的播放事件回调
    private UniJSCallback mPlayerCallback = null;
    // 打开悬浮播放器的回调
    private UniJSCallback mOpenFPCallback = null;

    /**
     * Last URL handed to the player; startPlay ignores a repeat of it, so calling it again does
     * not restart the video.
     */
    private String mPlayUrl = null;

    /**
     * Set by the PREPARED event, cleared on a new URL or destroy; lets setControlView bring a
     * late-attached control view up to date.
     */
    private boolean isPlayPrepared = false;

    /**
     * Floating-window events raised while mFPCallback is null, kept in order until setFPCallback
     * flushes them.
     */
    private JSONArray mCallbackDataList = new JSONArray();
    /**
     * The extInfo passed to openFloatPlayer, handed back to the script with the close and restore
     * events.
     */
    private JSONObject mExtInfo = null;

    /**
     * Runs on the main looper. Message 1 toggles the window's controls after a delayed single tap,
     * and message 3 hides them, posted 5 seconds after playback is seen running.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages still pending after the window closes become no-ops here, because
            // closeFloatPlayer clears mFloatWindowView.
            if (mFloatWindowView == null) {
                return false;
            }

            if (msg.what == 1) {
                // A pending auto-hide is cancelled first, so hiding by tap is final and showing by
                // tap starts a fresh 5-second countdown.
                mHandler.removeMessages(3);
                if (mFloatWindowView.getControlView().getVisibility() == View.VISIBLE) {
                    mFloatWindowView.getControlView().setVisibility(View.INVISIBLE);
                } else {
                    mFloatWindowView.getControlView().setVisibility(View.VISIBLE);
                    if (isPlaying()) {
                        // The auto-hide is only scheduled while playing; when paused, the controls
                        // stay visible until tapped.
                        mHandler.sendEmptyMessageDelayed(3, 5 * 1000);
                    }
                }
            } else if (msg.what == 3) {
                mFloatWindowView.getControlView().setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });

    private FloatVideoPlayerManager() {

    }

    /**
     * Checks, locks on the class, then checks again, so concurrent first calls still share a
     * single instance.
     */
    public static FloatVideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (FloatVideoPlayerManager.class) {
                if (instance == null) {
                    instance = new FloatVideoPlayerManager();
                }
            }
        }
        return instance;
    }

    public void initVodPlayer(TXCloudVideoView playerView) {
        // Only the first non-null view is adopted; later calls are ignored until destroyPlayer
        // clears mPlayerView. The player is built with the application context rather than the
        // view's own context.
        if (mPlayerView == null && playerView != null) {
            mPlayerView = playerView;
            if (mVodPlayer == null) {
                mVodPlayer = new TXVodPlayer(mPlayerView.getContext().getApplicationContext());
                mVodPlayer.setPlayerView(mPlayerView);
                mVodPlayer.setLoop(true);
                mVodPlayer.setVodListener(this);
                // 视频铺满显示，竖屏方向
                mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
                mVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
            }
        }
    }

    public void destroyPlayer() {
        // The page-side callback and control view are dropped even when the floating window is
        // open, so the page detaches while playback carries on in the window.
        mPlayerCallback = null;
        mControlView = null;
        // While the floating window is showing, the player and view are kept; the window's close
        // button closes the window first and then calls this again.
        if (isOpenFloatPlayer()) {
            return;
        }
        if (mVodPlayer != null) {
            mVodPlayer.pause();
            mVodPlayer.stopPlay(true);
            mVodPlayer.setVodListener(null);
            mVodPlayer = null;
        }
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        // Clearing the URL lets the same video be started again after the player is re-created.
        mPlayUrl = null;
        mExtInfo = null;
        isPlayPrepared = false;
    }

    public void setControlView(TXPlayerControlView controlView) {
        mControlView = controlView;
        // If the video is already prepared (for example, the page attaches while the window holds
        // the player), the new controls are enabled and synced at once; otherwise the PREPARED
        // event enables them later.
        if (isPlayPrepared && mControlView != null && mVodPlayer != null) {
            mControlView.setEnablePlay(true);
            mControlView.setPlayState(mVodPlayer.isPlaying());
            mControlView.setProgress(mVodPlayer.getCurrentPlaybackTime(), mVodPlayer.getDuration());
        }
    }

    public void setFPCallback(UniJSCallback callback) {
        mFPCallback = callback;
        // Queued events are replayed in the order raised, each through invokeAndKeepAlive so the
        // callback stays usable, and then the queue is emptied.
        if (mFPCallback != null && mCallbackDataList.size() > 0) {
            for (int i = 0; i < mCallbackDataList.size(); i++) {
                mFPCallback.invokeAndKeepAlive(mCallbackDataList.getJSONObject(i));
            }
            mCallbackDataList.clear();
        }
    }

    public void startPlay(String url) {
        // A null URL, the current URL, or a missing player all leave state unchanged; mPlayUrl is
        // only recorded when playback was actually started.
        if (url != null && !url.equals(mPlayUrl)) {
            if (mVodPlayer != null) {
                mVodPlayer.startVodPlay(url);
                mPlayUrl = url;
                isPlayPrepared = false;
            }
        }
    }

    public void pause() {
        if (mVodPlayer != null) {
            mVodPlayer.pause();
        }
    }

    public void resume() {
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
    }

    public void seek(final int time) {
        if (mVodPlayer != null) {
            mVodPlayer.seek(time);
        }
    }

    /**
     * These getters return false or 0 when no player exists, so callers such as the rewind and
     * forward buttons never need a null check.
     */
    public boolean isPlaying() {
        if (mVodPlayer != null) {
            return mVodPlayer.isPlaying();
        }
        return false;
    }

    public float getDuration() {
        if (mVodPlayer != null) {
            return mVodPlayer.getDuration();
        }
        return 0;
    }

    public float getCurrentTime() {
        if (mVodPlayer != null) {
            return mVodPlayer.getCurrentPlaybackTime();
        }
        return 0;
    }

    public void openFloatPlayer(Context context, JSONObject extInfo, UniJSCallback callback) {
        // Stored before the checks, so even a refused open replaces the previous extInfo.
        mExtInfo = extInfo;
        // Refused when a window is already open, when the player or view is missing, or while the
        // video size is still unknown (width or height 0). The callback then gets false
        // immediately.
        if (isOpenFloatPlayer() || mPlayerView == null || mVodPlayer == null
                || mVodPlayer.getWidth() == 0 || mVodPlayer.getHeight() == 0) {
            if (callback != null) {
                callback.invoke(false);
            }
            return;
        }
        // Kept until onShow answers it with true.
        mOpenFPCallback = callback;
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        // The base side is the shorter screen edge, cut to 60% unless the enlarged state is saved.
        // Example: on a 1080x2340 screen, unscaled gives 648; a landscape video then gets 648x364
        // (648*9/16), a portrait video gets 364x648, and a square one 648x648.
        int width = Math.min(screenWidth, screenHeight);
        boolean isScale = SharedPreUtil.isScale(context);
        if (!isScale) {
            // 未放大时缩小到6/10
            width = (int)(width * 6f / 10f);
        }
        int height = width;
        // 调整窗口比例
        if (mVodPlayer.getWidth() > mVodPlayer.getHeight()) {
            // 宽视频，窗口16:9
            height = (int)(width * 9f / 16f);
        } else if (mVodPlayer.getWidth() < mVodPlayer.getHeight()) {
            // 长视频，窗口9:16
            int temp = width;
            width = (int)(width * 9f / 16f);
            height = temp;
        }
        // 悬浮窗口
        mFloatWindowView = new FloatWindowView(context);
        mFloatWindowView.addPlayerView(mPlayerView);
        FloatWindow.B builder = FloatWindow.with(context.getApplicationContext());
        builder.setView(mFloatWindowView);
        builder.setWidth(width);
        builder.setHeight(height);
        // The window is placed in the saved corner: x=0 or screenWidth-width, and y=0 or
        // screenHeight-height.
        builder.setX(SharedPreUtil.isLeft(context) ? 0 : screenWidth - width);
        builder.setY(SharedPreUtil.isTop(context) ? 0 : screenHeight - height);
        builder.setDesktopShow(true);
        builder.setMoveType(2);
        // Registers this object, so onShow, onDismiss, taps and drag-end come back to the
        // overrides below.
        builder.setViewStateListener(this);
        builder.build();
        // FloatWindow.get() here refers to the window just built.
        FloatWindow.get().show();
        // The window's buttons report to onClick(View) below.
        for (int id : new int[]{R.id.btn_close_icon, R.id.btn_switch_icon, R.id.btn_kuaitui_icon, R.id.btn_play_pause_icon, R.id.btn_kuaijin_icon}) {
            mFloatWindowView.findViewById(id).setOnClickListener(this);
        }

        // The control-view scale is adjusted only for windows taller than wide.
        if (width < height) {
            mFloatWindowView.getControlView().setControlViewScale(isScale);
        }

        // Syncs the play button with the player, and starts the 5-second auto-hide if playback is
        // already running.
        boolean isPlaying = isPlaying();
        mFloatWindowView.getControlView().setPlayState(isPlaying);
        if (isPlaying) {
            mHandler.sendEmptyMessageDelayed(3, 5 * 1000);
        }
    }

    public void closeFloatPlayer() {
        // The window is destroyed only when it is showing, but the view reference is cleared
        // either way.
        if (isOpenFloatPlayer()) {
            FloatWindow.destroy();
        }
        mFloatWindowView = null;
    }

    public boolean isOpenFloatPlayer() {
        // "Open" means FloatWindow currently has a window and that window is showing.
        return FloatWindow.get() != null && FloatWindow.get().isShowing();
    }

    public void switchFloatWindowScale(Context context) {
        if (isOpenFloatPlayer()) {
            int width;
            int height;
            // Flips the saved scale flag and resizes from the current size by 6/10 or 10/6.
            // Example: enlarging 648x364 gives 1080x606, because float results are truncated.
            if (SharedPreUtil.isScale(context)) {
                // 缩小窗口
                SharedPreUtil.saveScale(context, false);
                width = (int)(FloatWindow.get().getWidth() * 6f / 10f);
                height = (int)(FloatWindow.get().getHeight() * 6f / 10f);
            } else {
                // 放大窗口
                SharedPreUtil.saveScale(context, true);
                width = (int)(FloatWindow.get().getWidth() / 6f * 10f);
                height = (int)(FloatWindow.get().getHeight() / 6f * 10f);
            }
            // The resized window is pinned to the same saved corner, computed with its new size.
            int x = SharedPreUtil.isLeft(context) ? 0 : ScreenUtil.getScreenWidth(context) - width;
            int y = SharedPreUtil.isTop(context) ? 0 : ScreenUtil.getScreenHeight(context) - height;
            FloatWindow.get().updateFrame(x, y, width, height, false);
            // Uses the flag just saved, and only for portrait windows, matching openFloatPlayer.
            if (mFloatWindowView != null && width < height) {
                mFloatWindowView.getControlView().setControlViewScale(SharedPreUtil.isScale(context));
            }
        }
    }

    public void openApp(Context context) {
        // 启动App
        Intent intent = new Intent(context, PandoraEntryActivity.class);
        context.startActivity(intent);
    }

    public void onPlayerCallback(String type, Object data) {
        // The page callback wins. Without it, player events go to the floating-player callback,
        // and with neither they are dropped, not queued.
        if (mPlayerCallback != null) {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("data", data);
            mPlayerCallback.invokeAndKeepAlive(json);
        } else if (mFPCallback != null) {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("data", data);
            mFPCallback.invokeAndKeepAlive(json);
        }
    }

    public void onFPCallback(String type, Object data) {
        // Unlike onPlayerCallback, window events are queued when no callback is registered, so the
        // script receives them once setFPCallback runs.
        if (mFPCallback != null) {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("data", data);
            mFPCallback.invokeAndKeepAlive(json);
        } else {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("data", data);
            mCallbackDataList.add(json);
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // The script is told "onPlayPrepared" before isPlayPrepared is set and the page controls
        // are enabled.
        if (event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) {
            // 点播准备完成
            onPlayerCallback("onPlayPrepared", null);
            isPlayPrepared = true;
            if (mControlView != null) {
                mControlView.setEnablePlay(true);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN){
            // 开始播放
            if (mControlView != null) {
                mControlView.setPlayState(true);
            }
            onPlayerCallback("onPlayBegin", null);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // 播放进度
            float progress = param.getInt("EVT_PLAY_PROGRESS_MS") / 1000f;
            float duration = param.getInt("EVT_PLAY_DURATION_MS") / 1000f;
            if (mFloatWindowView != null) {
                mFloatWindowView.getControlView().setProgress(progress, duration);
            }
            if (mControlView != null) {
                mControlView.setProgress(progress, duration);
            }
            onPlayerCallback("onPlayProgress", progress);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            // 加载中
            onPlayerCallback("onPlayLoading", null);
        } else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
            // 加载结束
            onPlayerCallback("onPlayLoadingEnd", null);
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END
                || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            // 播放结束或网络断开
            onPlayerCallback("onPlayEnd", event);
        } else {
            // Any other player event reaches the script as its raw numeric code.
            onPlayerCallback("onPlayEvent", event);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer player, Bundle status) {
    }

    @Override
    public void onPositionUpdate(int x, int y) {
    }

    /**
     * On drag release the window snaps to the nearer edge on each axis by comparing with the
     * midpoint of its travel. Example: screen width 1080 and window 648 give a threshold of 216,
     * so x=200 snaps to 0 and x=300 to 432. The chosen side is saved for later opens and resizes.
     */
    @Override
    public void onPositionUpdateEnd(int x, int y) {
        if (mFloatWindowView != null) {
            Context context = mFloatWindowView.getContext();
            int screenWidth = ScreenUtil.getScreenWidth(context);
            int screenHeight = ScreenUtil.getScreenHeight(context);
            int newX;
            int newY;

            if (x < (screenWidth - FloatWindow.get().getWidth()) / 2) {
                newX = 0;
                SharedPreUtil.saveLeft(context, true);
            } else {
                newX = screenWidth - FloatWindow.get().getWidth();
                SharedPreUtil.saveLeft(context, false);
            }

            if (y < (screenHeight - FloatWindow.get().getHeight()) / 2) {
                newY = 0;
                SharedPreUtil.saveTop(context, true);
            } else {
                newY = screenHeight - FloatWindow.get().getHeight();
                SharedPreUtil.saveTop(context, false);
            }
            FloatWindow.get().updateXY(newX, newY, true);
        }
    }

    @Override
    public void onShow() {
        // The open event goes through onFPCallback, so it is queued if no callback is set, and the
        // pending open callback is answered once and then cleared.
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
        // The close event carries the extInfo given when the window was opened.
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
        // A single tap waits 500 ms before toggling the controls, giving onDoubleClick time to
        // cancel it.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void onDoubleClick() {
        // Cancelling message 1 means a double tap only resizes the window and does not also toggle
        // the controls.
        mHandler.removeMessages(1);
        if (mFloatWindowView != null) {
            // 切换窗口大小
            switchFloatWindowScale(mFloatWindowView.getContext());
        }
    }

    @Override
    public void onClick(View view) {
        // The window is closed before destroyPlayer, whose release steps are skipped while
        // isOpenFloatPlayer() is true.
        if (view.getId() == R.id.btn_close_icon) {
            // 关闭
            closeFloatPlayer();
            destroyPlayer();
        } else if (view.getId() == R.id.btn_switch_icon) {
            // 切换回App
            openApp(view.getContext());

            // The window stays open here; the script receives the restore event with extInfo and
            // decides what to do next.
            onFPCallback("onRestoreFloatPlayer", mExtInfo);
        } else if (view.getId() == R.id.btn_kuaitui_icon) {
            // 快退15秒
            float currentTime = Math.max(getCurrentTime() - 15, 0);
            mFloatWindowView.getControlView().setProgress(currentTime, getDuration());
            seek((int)currentTime);
        } else if (view.getId() == R.id.btn_play_pause_icon) {
            // 播放/暂停
            mHandler.removeMessages(3);
            if (isPlaying()) {
                pause();
                mFloatWindowView.getControlView().setPlayState(false);
            } else {
                resume();
                mFloatWindowView.getControlView().setPlayState(true);

                mHandler.sendEmptyMessageDelayed(3, 5 * 1000);
            }
        } else if (view.getId() == R.id.btn_kuaijin_icon) {
            // 快进15秒
            float duration = getDuration();
            // Jumps forward 15 seconds, clamped at the duration. The displayed progress keeps the
            // fraction, while the seek truncates to whole seconds.
            float currentTime = Math.min(getCurrentTime() + 15, duration);
            mFloatWindowView.getControlView().setProgress(currentTime, duration);
            seek((int)currentTime);
        }
    }

    public TXCloudVideoView getPlayerView() {
        return mPlayerView;
    }

    public TXVodPlayer getVodPlayer() {
        return mVodPlayer;
    }

    /**
     * While set, player events go here instead of to the floating-player callback; destroyPlayer
     * clears it.
     */
    public void setPlayerCallback(UniJSCallback callback) {
        mPlayerCallback = callback;
    }
}
