/*
 * Wraps one TXCloudVideoView together with either a live player or a VOD player, and exposes them
 * through the floating-window player API of its base class. Creating either player tears down the
 * other, so at most one of mLivePlayer and mVodPlayer is set, and every control method checks VOD
 * first. The wrapper registers itself as both SDK listeners. It keeps the live video size reported
 * in net-status bundles, converts VOD progress events to seconds for the inherited
 * mPlayerListener, and forwards every event to the optional outside listeners. destroyPlayer
 * releases everything, and the create methods rebuild the video view if it is gone.
 */
package com.velrotor.floatplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.velrotor.floatplayer.window.FloatWindowPlayerView;

public class TXPlayerView extends FloatWindowPlayerView
        implements ITXLivePlayListener, ITXVodPlayListener {

    private TXCloudVideoView mPlayerView = null;
    private TXLivePlayer mLivePlayer = null;
    private TXVodPlayer mVodPlayer = null;
    /**
     * The last URL passed to either start method. Removing a player keeps it; only destroyPlayer
     * clears it.
     */
    private String mPlayUrl = null;
    /**
     * The live player reports no size directly, so width and height are cached from net-status
     * bundles. They stay 0 until the first bundle arrives and reset when the live player is
     * removed.
     */
    private int mLiveWidth = 0;
    private int mLiveHeight = 0;
    /**
     * Set by the create methods; removing a player does not reset it.
     */
    private boolean isLive = false;

    private ITXLivePlayListener mLivePlayListener = null;
    private ITXVodPlayListener mVodPlayListener = null;


    public TXPlayerView(Context context) {
        this(context, null);
    }

    public TXPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXPlayerView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPlayerView = new TXCloudVideoView(getContext());
        mPlayerView.setBackgroundColor(Color.BLACK);
        addView(mPlayerView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes any VOD player first so only one player drives the shared video view. The view is
     * recreated here only after destroyPlayer has cleared it.
     */
    public void createLivePlayer() {
        removeVodPlayer();
        if (mPlayerView == null) {
            mPlayerView = new TXCloudVideoView(getContext());
            addView(mPlayerView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(getContext());
            mLivePlayer.setPlayerView(mPlayerView);
            mLivePlayer.setPlayListener(this);
            mLivePlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            mLivePlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);

            TXLivePlayConfig config = new TXLivePlayConfig();
            // With both the minimum and maximum auto-adjusted cache time at 1.0 s, the cache stays
            // at one second.
            config.setAutoAdjustCacheTime(true);
            config.setMinAutoAdjustCacheTime(1.0F);
            config.setMaxAutoAdjustCacheTime(1.0F);
            mLivePlayer.setConfig(config);
        }
        isLive = true;
    }

    public void removeLivePlayer() {
        if (mLivePlayer != null) {
            // Pauses and stops before detaching the listener, so no further events reach this view
            // once the player is dropped.
            mLivePlayer.pause();
            mLivePlayer.stopPlay(true);
            mLivePlayer.setPlayListener(null);
            mLivePlayer = null;
        }
        mLiveWidth = 0;
        mLiveHeight = 0;
    }

    public void createVodPlayer() {
        removeLivePlayer();
        if (mPlayerView == null) {
            mPlayerView = new TXCloudVideoView(getContext());
            mPlayerView.setBackgroundColor(Color.BLACK);
            addView(mPlayerView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (mVodPlayer == null) {
            mVodPlayer = new TXVodPlayer(getContext());
            mVodPlayer.setPlayerView(mPlayerView);
            // VOD playback loops, so reaching the end starts the same URL again.
            mVodPlayer.setLoop(true);
            mVodPlayer.setVodListener(this);
            mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
            mVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        }
        isLive = false;
    }

    public void removeVodPlayer() {
        if (mVodPlayer != null) {
            mVodPlayer.pause();
            mVodPlayer.stopPlay(true);
            mVodPlayer.setVodListener(null);
            mVodPlayer = null;
        }
    }

    /**
     * A null or empty URL never matches. Otherwise it is compared with the last URL started, even
     * if that player has since been removed.
     */
    public boolean isPlayingUrl(String playUrl) {
        if (!TextUtils.isEmpty(playUrl)) {
            return playUrl.equals(mPlayUrl);
        }
        return false;
    }

    /**
     * Building the player also removes any VOD player, so switching from VOD to live needs no
     * separate teardown.
     */
    public void startLivePlay(String playUrl, int livePlayType) {
        createLivePlayer();
        if (mLivePlayer != null) {
            mLivePlayer.startLivePlay(playUrl, livePlayType);
            mPlayUrl = playUrl;
        }
    }

    public void startPlay(String url) {
        createVodPlayer();
        if (mVodPlayer != null) {
            mVodPlayer.startVodPlay(url);
            mPlayUrl = url;
        }
    }

    /**
     * VOD is checked first, though only one player can exist at a time; with neither created the
     * call is a no-op.
     */
    public void setRenderMode(int mode) {
        if (mVodPlayer != null) {
            mVodPlayer.setRenderMode(mode);
        } else if (mLivePlayer != null) {
            mLivePlayer.setRenderMode(mode);
        }
    }

    public void setRenderRotation(int rotation) {
        if (mVodPlayer != null) {
            mVodPlayer.setRenderRotation(rotation);
        } else if (mLivePlayer != null) {
            mLivePlayer.setRenderRotation(rotation);
        }
    }

    public void setMute(boolean mute) {
        if (mVodPlayer != null) {
            mVodPlayer.setMute(mute);
        } else if (mLivePlayer != null) {
            mLivePlayer.setMute(mute);
        }
    }

    @Override
    public int getVideoWidth() {
        Log.e("###", "getVideoWidth 111");
        if (mVodPlayer != null) {
            Log.e("###", "this.mVodPlayer != null");
            return mVodPlayer.getWidth();
        } else if (mLivePlayer != null) {
            Log.e("###", "this.mLivePlayer != null");
            return mLiveWidth;
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (mVodPlayer != null) {
            return mVodPlayer.getHeight();
        } else if (mLivePlayer != null) {
            return mLiveHeight;
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (mVodPlayer != null) {
            return mVodPlayer.isPlaying();
        } else if (mLivePlayer != null) {
            return mLivePlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (mVodPlayer != null) {
            mVodPlayer.pause();
        } else if (mLivePlayer != null) {
            mLivePlayer.pause();
        }
    }

    @Override
    public void resume() {
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        } else if (mLivePlayer != null) {
            mLivePlayer.resume();
        }
    }

    /**
     * Seeking and both time getters apply only to VOD; for live or no player they do nothing or
     * return 0.
     */
    @Override
    public void seek(float time) {
        if (mVodPlayer != null) {
            mVodPlayer.seek(time);
        }
    }

    @Override
    public float getCurrentTime() {
        if (mVodPlayer != null) {
            return mVodPlayer.getCurrentPlaybackTime();
        }
        return 0.0f;
    }

    @Override
    public float getDuration() {
        if (mVodPlayer != null) {
            return mVodPlayer.getDuration();
        }
        return 0.0f;
    }

    /**
     * Players are stopped before their shared view is detached and destroyed. Listeners and the
     * URL are cleared, so a later create and start begins from an empty state.
     */
    @Override
    public void destroyPlayer() {
        removeLivePlayer();
        removeVodPlayer();
        if (mPlayerView != null) {
            removeView(mPlayerView);
            mPlayerView.onDestroy();
            mPlayerView = null;
        }
        mLivePlayListener = null;
        mVodPlayListener = null;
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
     * Width and height are updated only when the bundle carries them, so a bundle without them
     * keeps the previous values.
     */
    @Override
    public void onNetStatus(Bundle bundle) {
        if (bundle.containsKey(TXLiveConstants.NET_STATUS_VIDEO_WIDTH)) {
            mLiveWidth = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH);
        }
        if (bundle.containsKey(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT)) {
            mLiveHeight = bundle.getInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT);
        }
        Log.e("######", "onNetStatus" + mLiveWidth + "    " + mLiveHeight);
        if (mLivePlayListener != null) {
            mLivePlayListener.onNetStatus(bundle);
        }
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int playState, Bundle bundle) {
        // Only progress events are converted. For example 90500 ms becomes 90.5 s, and it is
        // passed as (progress, duration) in seconds. Every event, including progress, is still
        // forwarded to the VOD listener afterwards.
        if (playState == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            int duration = bundle.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS);
            float durationSecond = duration / 1000f;
            int progress = bundle.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS);
            float progressSecond = progress / 1000f;
            if (mPlayerListener != null) {
                mPlayerListener.onPlayProgress(progressSecond, durationSecond);
            }
        }
        if (mVodPlayListener != null) {
            mVodPlayListener.onPlayEvent(txVodPlayer, playState, bundle);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
        if (mVodPlayListener != null) {
            mVodPlayListener.onNetStatus(txVodPlayer, bundle);
        }
    }

    /**
     * Returns null unless a live player is current.
     */
    public TXLivePlayer getLivePlayer() {
        return mLivePlayer;
    }

    public TXVodPlayer getVodPlayer() {
        return mVodPlayer;
    }

    @Override
    public boolean isLive() {
        return isLive;
    }

    public void setLivePlayListener(ITXLivePlayListener livePlayListener) {
        mLivePlayListener = livePlayListener;
    }

    public void setVodPlayListener(ITXVodPlayListener vodPlayListener) {
        mVodPlayListener = vodPlayListener;
    }
}
