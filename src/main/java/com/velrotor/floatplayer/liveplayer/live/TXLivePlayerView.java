/*
 * Shows live streams inside the floating-window player view by wrapping a TXLivePlayer and the
 * TXCloudVideoView it renders into. The constructors build both through initPlayerView and
 * register this view as the play listener. startPlay starts a URL and records it for isPlayingUrl.
 * Player events are passed on to one optional external listener, and the video size is cached from
 * net-status bundles. destroyPlayer tears both objects down, after which every control call does
 * nothing until initPlayerView runs again.
 */
package com.velrotor.floatplayer.liveplayer.live;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.velrotor.floatplayer.window.FloatWindowPlayerView;

public class TXLivePlayerView extends FloatWindowPlayerView implements ITXLivePlayListener {

    private TXCloudVideoView mPlayerView = null;
    private TXLivePlayer mLivePlayer = null;
    private String mPlayUrl = null;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private ITXLivePlayListener mLivePlayListener = null;


    public TXLivePlayerView(Context context) {
        this(context, null);
    }

    public TXLivePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXLivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayerView();
    }

    /**
     * Each half runs only while its field is null, so calling it again after destroyPlayer
     * rebuilds the view and player, and calling it otherwise changes nothing.
     */
    public void initPlayerView() {
        if (mPlayerView == null) {
            mPlayerView = new TXCloudVideoView(getContext());
            mPlayerView.setBackgroundColor(Color.BLACK);
            addView(mPlayerView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(getContext());
            mLivePlayer.setPlayerView(mPlayerView);
            mLivePlayer.setPlayListener(this);

            // 模式设置
            mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            mLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);

            // 缓存策略 (自动)
            TXLivePlayConfig config = new TXLivePlayConfig();
            // Minimum and maximum are both 1, so the auto-adjusted cache time has no range to move
            // within and stays at that single value.
            config.setAutoAdjustCacheTime(true);
            config.setMinAutoAdjustCacheTime(1);
            config.setMaxAutoAdjustCacheTime(1);
            mLivePlayer.setConfig(config);
        }
    }

    /**
     * Returns true for a null or empty URL as well as for the URL last given to startPlay.
     */
    public boolean isPlayingUrl(String url) {
        return TextUtils.isEmpty(url) || url.equals(mPlayUrl);
    }

    /**
     * The URL is recorded only when a player exists, so after destroyPlayer this call is ignored
     * and mPlayUrl stays null.
     */
    public void startPlay(String playUrl, int playType) {
        if (mLivePlayer != null) {
            mLivePlayer.startLivePlay(playUrl, playType);
            mPlayUrl = playUrl;
        }
    }

    @Override
    public boolean isPlaying() {
        if (mLivePlayer != null) {
            return mLivePlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (mLivePlayer != null) {
            mLivePlayer.resume();
        }
    }

    @Override
    public void destroyPlayer() {
        // The play listener is detached before the reference is dropped, so no further events
        // reach this view or the external listener after teardown.
        if (mLivePlayer != null) {
            mLivePlayer.pause();
            mLivePlayer.stopPlay(true);
            mLivePlayer.setPlayListener(null);
            mLivePlayer = null;
        }
        if (mPlayerView != null) {
            // The video view is taken out of the layout before onDestroy releases it;
            // mPlayerListener is an inherited field and is cleared here too.
            removeView(mPlayerView);
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        mLivePlayListener = null;
        mPlayUrl = null;
        mPlayerListener = null;
    }


    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        if (mLivePlayListener != null) {
            mLivePlayListener.onPlayEvent(event, bundle);
        }
    }

    /**
     * Width and height keep their last reported values (0 before any report) when a bundle lacks
     * those keys, then the bundle is passed on unchanged.
     */
    @Override
    public void onNetStatus(Bundle bundle) {
        if (bundle.containsKey("VIDEO_WIDTH")) {
            mVideoWidth = bundle.getInt("VIDEO_WIDTH");
        }
        if (bundle.containsKey("VIDEO_HEIGHT")) {
            mVideoHeight = bundle.getInt("VIDEO_HEIGHT");
        }
        if (mLivePlayListener != null) {
            mLivePlayListener.onNetStatus(bundle);
        }
    }

    public TXLivePlayer getLivePlayer() {
        return mLivePlayer;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public void seek(float nPos) {

    }

    @Override
    public boolean isLive() {
        return true;
    }

    /**
     * Only one external listener is held, so each call replaces the previous one, and null stops
     * forwarding.
     */
    public void setLivePlayListener(ITXLivePlayListener livePlayListener) {
        this.mLivePlayListener = livePlayListener;
    }

}
