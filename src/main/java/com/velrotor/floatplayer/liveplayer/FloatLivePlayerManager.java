/*
 * Keeps one process-wide TXLivePlayer and its render view, and can move that view into a desktop
 * float window built with the FloatWindow library. initLivePlayer must run with a view before
 * startPlay, pause, resume or openFloatPlayer have any effect. openFloatPlayer also needs the
 * video size, which arrives only through onNetStatus once playback reports it. Player events go to
 * the page callback when one is set, otherwise to the float-player callback; float-window events
 * go only to the float-player callback and are queued until it exists. Window scale and corner are
 * saved through SharedPreUtil, so a reopened window uses the last choices.
 */
package com.velrotor.floatplayer.liveplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.ViewStateListener;
import com.velrotor.floatplayer.R;
import com.velrotor.floatplayer.window.FloatWindowView;
import com.velrotor.floatplayer.window.util.ScreenUtil;
import com.velrotor.floatplayer.window.util.SharedPreUtil;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class FloatLivePlayerManager implements ITXLivePlayListener, ViewStateListener, View.OnClickListener {
    /**
     * Created on the first getInstance call; all pages share this one player state.
     */
    private static FloatLivePlayerManager instance = null;
    private FloatWindowView mFloatWindowView = null;
    private TXCloudVideoView mPlayerView = null;
    private TXLivePlayer mLivePlayer = null;
    private UniJSCallback mFPCallback = null;
    private UniJSCallback mPlayerCallback = null;
    private UniJSCallback mOpenFPCallback = null;
    private String mPlayUrl = null;
    /**
     * Last reported stream size. Both stay 0 until onNetStatus reports them, and openFloatPlayer
     * refuses to open while either is 0.
     */
    private int mVideoWidth = 0, mVideoHeight = 0;
    /**
     * Float-player events raised while no mFPCallback is set; setFPCallback replays them in order
     * and then empties the list.
     */
    private JSONArray mCallbackDataList = new JSONArray();
    /**
     * Caller data given to openFloatPlayer, sent back with the close and restore events;
     * destroyPlayer clears it.
     */
    private JSONObject mExtInfo = null;

    /**
     * Main-thread handler for the window's control layer: message 0x1 toggles it and message 0x3
     * hides it. Both are ignored when no float window exists.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(mFloatWindowView != null) {
                if(msg.what == 0x1) {
                    // A pending auto-hide is dropped first, so a hide scheduled earlier cannot
                    // undo the toggle a moment later.
                    mHandler.removeMessages(0x3);
                    if(mFloatWindowView.getControlView().getVisibility() == View.VISIBLE) {
                        mFloatWindowView.getControlView().setVisibility(View.INVISIBLE);
                    } else {
                        mFloatWindowView.getControlView().setVisibility(View.VISIBLE);
                        // When the layer is shown while playing, it hides itself after 5 s; when
                        // paused it stays until the next tap.
                        if(isPlaying()) {
                            //5秒后，如果播放中，则隐藏控制层
                            mHandler.sendEmptyMessageDelayed(0x3, 5000);
                        }
                    }
                } else if(msg.what == 0x3) {
                    //隐藏控制层
                    mFloatWindowView.getControlView().setVisibility(View.INVISIBLE);
                }
            }            
            return false;
        }
    });

    private FloatLivePlayerManager() { }

    public static FloatLivePlayerManager getInstance() {
        if (instance == null) {
            synchronized (FloatLivePlayerManager.class) {
                if (instance == null) {
                    instance = new FloatLivePlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first non-null view is taken. Later calls are ignored until destroyPlayer clears
     * mPlayerView, so the player stays bound to that one view.
     */
    public void initLivePlayer(TXCloudVideoView playerView) {
        if(mPlayerView == null && playerView != null) {
            mPlayerView = playerView;
            if(mLivePlayer == null) {
                mLivePlayer = new TXLivePlayer(mPlayerView.getContext().getApplicationContext());
                mLivePlayer.setPlayerView(mPlayerView);
                mLivePlayer.setPlayListener(this);
                mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
                mLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
                TXLivePlayConfig config = new TXLivePlayConfig();
                config.setAutoAdjustCacheTime(true);
                // Min and max are set to the same value, so automatic cache adjustment has no
                // range to move within.
                config.setMinAutoAdjustCacheTime(1f);
                config.setMaxAutoAdjustCacheTime(1f);
                mLivePlayer.setConfig(config);
            }
        }
    }

    /**
     * The page callback is always dropped. While the float window is showing, the player and view
     * are kept so the window keeps its picture.
     */
    public void destroyPlayer() {
        mPlayerCallback = null;
        if(isOpenFloatPlayer()) {
            return;
        }
        if(mLivePlayer != null) {
            mLivePlayer.pause();
            // true asks the SDK to clear the last rendered frame from the view.
            mLivePlayer.stopPlay(true);
            mLivePlayer.setPlayListener(null);
            mLivePlayer = null;
        }
        if(mPlayerView != null) {
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        // Resetting the URL lets startPlay play the same address again on a new player.
        mPlayUrl = null;
        mExtInfo = null;
    }

    public void setFPCallback(UniJSCallback fpCallback) {
        this.mFPCallback = fpCallback;
        // Passing null only clears the callback and leaves the queue for the next callback set.
        if(fpCallback != null && mCallbackDataList.size() > 0) {
            for(int i = 0; i < mCallbackDataList.size(); i++) {
                this.mFPCallback.invokeAndKeepAlive(mCallbackDataList.getJSONObject(i));
            }
            mCallbackDataList.clear();
        }
    }

    public void setRenderMode(int mode) {
        if(mLivePlayer != null) {
            mLivePlayer.setRenderMode(mode);
        }
    }

    public void startPlay(String url, int playType) {
        // A URL equal to the one already playing is ignored, so repeating the call does not
        // restart the stream. A call made before initLivePlayer is dropped, and mPlayUrl stays
        // unchanged.
        if(url != null && !url.equals(mPlayUrl) && mLivePlayer != null) {
            mLivePlayer.startLivePlay(url, playType);
            mPlayUrl = url;
        }
    }

    public boolean isPlaying() {
        if(mLivePlayer != null) {
            return mLivePlayer.isPlaying();
        }
        return false;
    }

    public void pause() {
        if(mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    public void resume() {
        if(mLivePlayer != null) {
            mLivePlayer.resume();
        }
    }

    public void openFloatPlayer(Context context, JSONObject extInfo, UniJSCallback openFPCallback) {
        // mExtInfo is stored even when opening is refused. The caller gets false when a window is
        // already showing, when there is no player or view, or when the video size is still
        // unknown.
        mExtInfo = extInfo;
        if(isOpenFloatPlayer() || mPlayerView == null || mLivePlayer == null || mVideoWidth == 0 || mVideoHeight == 0) {
            if(openFPCallback != null) {
                openFPCallback.invoke(false);
            }
            return;
        }
        // Kept until onShow reports the window visible; only then does the caller get true.
        mOpenFPCallback = openFPCallback;

        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        int minSideLength = Math.min(screenWidth, screenHeight);

        boolean isScale = SharedPreUtil.isScale(context);
        // Start from a square on the shorter screen side, cut to 60% when the saved scale is off.
        // Example: a 1080x2340 screen gives 1080, or 648 when not scaled.
        int width = minSideLength, height = minSideLength;
        if(!isScale) {
            width = (int)(width * 6f / 10f);
            height = width;
        }

        // Landscape video keeps the width and takes 9/16 of it as height: 648 wide gives 364 tall.
        // Portrait video keeps the square's side as height and takes 9/16 of it as width: 648
        // tall, 364 wide. A square video keeps the square.
        if(mVideoWidth > mVideoHeight) {
            height = (int)(width * 9f / 16f);
        } else if(mVideoWidth < mVideoHeight) {
            int tempWidth = width;
            width = (int)(height * 9f / 16f);
            height = tempWidth;
        }

        // Places the window at the saved corner, flush with the left or right edge and the top or
        // bottom edge.
        int x = SharedPreUtil.isLeft(context) ? 0 : screenWidth - width;
        int y = SharedPreUtil.isTop(context) ? 0 : screenHeight - height;

        mFloatWindowView = new FloatWindowView(context);
        mFloatWindowView.addPlayerView(mPlayerView);
        FloatWindow.B builder = FloatWindow.with(context.getApplicationContext());
        builder.setView(mFloatWindowView);
        builder.setWidth(width);
        builder.setHeight(height);
        builder.setX(x);
        builder.setY(y);
        builder.setDesktopShow(true);
        builder.setMoveType(2);
        builder.setViewStateListener(this);
        builder.build();

        FloatWindow.get().show();
        // The window's close and restore buttons report to onClick(View) below.
        mFloatWindowView.findViewById(R.id.btn_close_icon).setOnClickListener(this);
        mFloatWindowView.findViewById(R.id.btn_switch_icon).setOnClickListener(this);

        // Only windows narrower than tall pass the scale flag to the control layer.
        if(width < height) {
            mFloatWindowView.getControlView().setControlViewScale(isScale);
        }

        mFloatWindowView.getControlView().setVideoOrLive(true);
        if(isPlaying()) {
            //5秒后隐藏控制层
            mHandler.sendEmptyMessageDelayed(0x3, 5000);
        }
    }

    /**
     * The library window is destroyed only if it is showing; the view reference is cleared either
     * way, and the player itself is untouched.
     */
    public void closeFloatPlayer() {
        if(isOpenFloatPlayer()) {
            FloatWindow.destroy();
        }
        mFloatWindowView = null;
    }

    /**
     * destroyPlayer, openFloatPlayer and switchFloatWindowScale all decide by this: true only
     * while a FloatWindow exists and reports showing.
     */
    public boolean isOpenFloatPlayer() {
        return FloatWindow.get() != null && FloatWindow.get().isShowing();
    }

    /**
     * Toggles the saved scale and resizes the showing window by 60% or by its inverse, keeping it
     * at the saved corner. Example: 1080 wide shrinks to 648, and 648 grows back to 1080. Does
     * nothing when no window shows.
     */
    public void switchFloatWindowScale(Context context) {
        if(isOpenFloatPlayer()) {
            boolean isScale = SharedPreUtil.isScale(context);
            int width, height;
            if(isScale) {
                SharedPreUtil.saveScale(context, false);
                width = (int)(FloatWindow.get().getWidth() * 6F / 10F);
                height = (int)(FloatWindow.get().getHeight() * 6F / 10F);
            } else {
                SharedPreUtil.saveScale(context, true);
                width = (int)(FloatWindow.get().getWidth() / 6F * 10F);
                height = (int)(FloatWindow.get().getHeight() / 6F * 10F);
            }
            int x = SharedPreUtil.isLeft(context) ? 0 : ScreenUtil.getScreenWidth(context) - width;
            int y = SharedPreUtil.isTop(context) ? 0 : ScreenUtil.getScreenHeight(context) - height;
            FloatWindow.get().updateFrame(x, y, width, height, false);
            if(mFloatWindowView != null) {
                if(width < height) {
                    // Reads back the flag that was just saved above.
                    mFloatWindowView.getControlView().setControlViewScale(SharedPreUtil.isScale(context));
                }
            }
        }
    }

    public void openApp(Context context) {
        Intent intent = new Intent(context, PandoraEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * The page callback comes first. The float-player callback gets player events only when no
     * page callback is set, and with neither set the event is dropped, not queued.
     */
    public void onPlayerCallback(String type, Object data) {
        if(mPlayerCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", type);
            ret.put("data", data);
            mPlayerCallback.invokeAndKeepAlive(ret);
        } else if(mFPCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", type);
            ret.put("data", data);
            mFPCallback.invokeAndKeepAlive(ret);
        }
    }

    /**
     * Unlike onPlayerCallback, an event with no listener is queued for setFPCallback to replay.
     */
    public void onFPCallback(String type, Object data) {
        if(mFPCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put("type", type);
            ret.put("data", data);
            mFPCallback.invokeAndKeepAlive(ret);
        } else {
            JSONObject ret = new JSONObject();
            ret.put("type", type);
            ret.put("data", data);
            mCallbackDataList.add(ret);
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        if(event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
            onPlayerCallback("onPlayBegin", null);
        } else if(event == TXLiveConstants.PLAY_EVT_PLAY_END || event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            onPlayerCallback("onPlayEnd", event);
        } else if(event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
            onPlayerCallback("onPlayLoadingEnd", null);
        } else if(event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
            onPlayerCallback("onPlayLoading", null);
        } else if(event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            onPlayerCallback("onPlayProgress", null);
        } else {
            onPlayerCallback("onPlayEvent", event);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        // Keys are checked first because Bundle.getInt returns 0 for a missing key, which would
        // wipe a known size.
        if(bundle.containsKey(TXLiveConstants.NET_STATUS_VIDEO_WIDTH)) {
            mVideoWidth = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH);
        }
        if(bundle.containsKey(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT)) {
            mVideoHeight = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT);
        }
    }

    @Override
    public void onPositionUpdate(int x, int y) {

    }

    @Override
    public void onPositionUpdateEnd(int x, int y) {
        if(mFloatWindowView != null) {
            Context context = mFloatWindowView.getContext();
            int screenWidth = ScreenUtil.getScreenWidth(context);
            int screenHeight = ScreenUtil.getScreenHeight(context);

            // After a drag ends, the window snaps to the nearer side on each axis and the side is
            // saved for the next open. Example: screen 1080 wide, window 648, free range 432,
            // midpoint 216; x=300 snaps right to 432.
            if(x < (screenWidth - FloatWindow.get().getWidth()) / 2) {
                x = 0;
                SharedPreUtil.saveLeft(context, true);
            } else {
                x = screenWidth - FloatWindow.get().getWidth();
                SharedPreUtil.saveLeft(context, false);
            }

            if(y < (screenHeight - FloatWindow.get().getHeight()) / 2) {
                y = 0;
                SharedPreUtil.saveTop(context, true);
            } else {
                y = screenHeight - FloatWindow.get().getHeight();
                SharedPreUtil.saveTop(context, false);
            }
            FloatWindow.get().updateXY(x, y, true);
        }
    }

    @Override
    public void onShow() {
        // Every show reports onOpenFloatPlayer; the open callback is answered once and then
        // cleared.
        onFPCallback("onOpenFloatPlayer", null);
        if(mOpenFPCallback != null) {
            mOpenFPCallback.invoke(true);
            mOpenFPCallback = null;
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onClick() {
        mHandler.removeMessages(0x1);
        // The 500 ms delay gives onDoubleClick time to remove the pending toggle, so a double tap
        // resizes without also toggling the controls.
        mHandler.sendEmptyMessageDelayed(0x1, 500);
    }

    @Override
    public void onDoubleClick() {
        mHandler.removeMessages(0x1);
        if(mFloatWindowView != null) {
            switchFloatWindowScale(mFloatWindowView.getContext());
        }
    }

    @Override
    public void onDismiss() {
        // Reports the close together with the caller's data from openFloatPlayer.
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
    public void onClick(View view) {
        if (view.getId() == R.id.btn_close_icon) {
            //关闭悬浮窗
            closeFloatPlayer();
            // The window is closed first because destroyPlayer returns early while a window is
            // showing; in this order it releases the player.
            destroyPlayer();
        } else if(view.getId() == R.id.btn_switch_icon) {
            //返回APP
            openApp(view.getContext());
            // Restoring keeps the window and player as they are and only brings the app forward
            // and reports the event.
            onFPCallback("onRestoreFloatPlayer", mExtInfo);
        }
    }

    public TXLivePlayer getLivePlayer() {
        return mLivePlayer;
    }

    public TXCloudVideoView getPlayerView() {
        return mPlayerView;
    }

    /**
     * While set, this page listener receives player events ahead of mFPCallback; destroyPlayer
     * clears it.
     */
    public void setPlayerCallback(UniJSCallback playerCallback) {
        this.mPlayerCallback = playerCallback;
    }
}
