/*
 * Wraps a Tencent TXVodPlayer and the TXCloudVideoView it renders into as a floating-window player
 * view. The constructor builds both, with looping and fill-screen rendering, and registers itself
 * as the SDK listener. It forwards every event to an optional outer listener after turning
 * progress events into seconds for the inherited player listener. Playback methods delegate to the
 * SDK and return 0 or false once destroyPlayer has released it. The last URL passed to startPlay
 * is remembered so callers can skip reloading the same video.
 */
package com.velrotor.floatplayer.videoplayer.vod;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.velrotor.floatplayer.window.FloatWindowPlayerView;

/**
 * 腾讯云点播播放器视图
 */
public class TXVodPlayerView extends FloatWindowPlayerView implements ITXVodPlayListener {
	private TXCloudVideoView mPlayerView = null;
	private TXVodPlayer mVodPlayer = null;
	/**
	 * Set only after startVodPlay is called and cleared by destroyPlayer; isPlayingUrl compares
	 * against it.
	 */
	private String mPlayUrl = null;
	/**
	 * Outer listener, such as a hosting view, that receives every SDK event after this view
	 * handles it.
	 */
	private ITXVodPlayListener mVodPlayListener = null;

	public TXVodPlayerView(Context context) {
		this(context, null);
	}

	public TXVodPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TXVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPlayerView();
	}

	public void initPlayerView() {
		// Each part is created only if null, so calling this again after destroyPlayer rebuilds
		// both. The video view must exist before the player is bound to it.
		if (mPlayerView == null) {
			mPlayerView = new TXCloudVideoView(getContext());
			mPlayerView.setBackgroundColor(Color.BLACK);
			addView(mPlayerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		if (mVodPlayer == null) {
			//初始化播放器实例
			mVodPlayer = new TXVodPlayer(getContext());
			mVodPlayer.setPlayerView(mPlayerView);
			mVodPlayer.setLoop(true);
			mVodPlayer.setVodListener(this);
			//设置播放画面铺满模式
			mVodPlayer.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
			//设置渲染角度为0
			mVodPlayer.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
		}
	}

	/**
	 * 判断是否当前播放的视频
	 *
	 * @param playUrl
	 * @return
	 */
	public boolean isPlayingUrl(String playUrl) {
		// An empty or null URL counts as already playing, so callers keep whatever is loaded.
		// Otherwise exact string equality with the last started URL decides.
		return TextUtils.isEmpty(playUrl) || playUrl.equals(mPlayUrl);
	}

	/**
	 * 开始播放视频
	 *
	 * @param playUrl 播放路径
	 */
	public void startPlay(String playUrl) {
		if (mVodPlayer != null) {
			mVodPlayer.startVodPlay(playUrl);
			mPlayUrl = playUrl;
		}
	}

	@Override
	public int getVideoWidth() {
		if (mVodPlayer != null) {
			return mVodPlayer.getWidth();
		} else {
			return 0;
		}
	}

	@Override
	public int getVideoHeight() {
		if (mVodPlayer != null) {
			return mVodPlayer.getHeight();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isPlaying() {
		if (mVodPlayer != null) {
			return mVodPlayer.isPlaying();
		} else {
			return false;
		}
	}

	@Override
	public void pause() {
		if (mVodPlayer != null) {
			mVodPlayer.pause();
		}
	}

	@Override
	public void resume() {
		if (mVodPlayer != null) {
			mVodPlayer.resume();
		}
	}

	@Override
	public void seek(float progress) {
		if (mVodPlayer != null) {
			mVodPlayer.seek(progress);
		}
	}

	@Override
	public float getCurrentTime() {
		if (mVodPlayer != null) {
			return mVodPlayer.getCurrentPlaybackTime();
		} else {
			return 0;
		}
	}

	@Override
	public float getDuration() {
		if (mVodPlayer != null) {
			return mVodPlayer.getDuration();
		} else {
			return 0;
		}
	}

	@Override
	public void destroyPlayer() {
		//销毁点播播放器
		if (mVodPlayer != null) {
			//停止播放
			mVodPlayer.pause();
			mVodPlayer.stopPlay(true);
			// The SDK listener is detached before the player reference is dropped so late events
			// no longer reach this view.
			mVodPlayer.setVodListener(null);
			mVodPlayer = null;
		}
		if (mPlayerView != null) {
			//销毁播放器视图
			removeView(mPlayerView);
			mPlayerView.onDestroy();
			mPlayerView = null;
		}
		// mPlayerListener is inherited and cleared along with the outer listener, so no listener
		// is kept after destroy.
		mVodPlayListener = null;
		mPlayUrl = null;
		mPlayerListener = null;
	}

	@Override
	public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
		// Progress is converted from milliseconds to seconds for the inherited listener, for
		// example a 90000 ms duration becomes 90 s. Every event, including progress, is then
		// passed on unchanged.
		if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
			float duration = (float) param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS) / 1000;
			float progress = (float) param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) / 1000;
			if (mPlayerListener != null) {
				mPlayerListener.onPlayProgress(progress, duration);
			}
		}
		if (mVodPlayListener != null) {
			mVodPlayListener.onPlayEvent(txVodPlayer, event, param);
		}
	}

	@Override
	public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
		if (mVodPlayListener != null) {
			mVodPlayListener.onNetStatus(txVodPlayer, bundle);
		}
	}

	public TXVodPlayer getVodPlayer() {
		return mVodPlayer;
	}

	public void setVodPlayListener(ITXVodPlayListener vodPlayListener) {
		mVodPlayListener = vodPlayListener;
	}
}
