/*
 * Hosts a Tencent VOD player inside a control overlay and relays playback events to a uni-app JS
 * callback. On construction it builds the control view, a full-screen manager bound to it, and a
 * player view. When the floating window holds a player of the right type, it takes over that
 * player so playback carries on. Public methods such as startPlay, pause, seek and fullScreen act
 * on both the player and the controls, and control clicks come back through the listener methods.
 * SDK events arrive in onPlayEvent, update the controls and are sent to JS as objects with a type
 * and data. openFloatPlayer hands the player back to the floating window, while removePlayerView
 * tears everything down.
 */
package com.velrotor.floatplayer.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.velrotor.floatplayer.manager.FullScreenManager;
import com.velrotor.floatplayer.videoplayer.vod.TXVodPlayerView;
import com.velrotor.floatplayer.view.TXPlayerControlView;
import com.velrotor.floatplayer.window.FloatWindowManager;
import com.velrotor.floatplayer.window.FloatWindowPlayerView;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The three view and manager references can all be null after removePlayerView or a successful
 * openFloatPlayer, so every public method checks them before use.
 */
public class FloatVideoPlayerView extends FrameLayout implements TXPlayerControlView.TXPlayerControlListener, ITXVodPlayListener {
	//播放控制界面
	private TXPlayerControlView mControlView = null;
	//腾讯点播播放器视图
	private TXVodPlayerView mPlayerView = null;
	//全屏播放管理对象
	private FullScreenManager mFullScreen = null;
	//播放器回调方法
	private UniJSCallback mPlayerCallback = null;

	public FloatVideoPlayerView(Context context) {
		this(context, null);
	}

	public FloatVideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FloatVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		createPlayerView();
	}

	/**
	 * 创建播放器视图
	 */
	public void createPlayerView() {
		// Each part is built only when its field is null, so calling this again after
		// removePlayerView or openFloatPlayer rebuilds just the parts that were dropped. The
		// control view must come first because the full-screen manager and the player both attach
		// to it.
		if (mControlView == null) {
			//初始化控制界面
			mControlView = new TXPlayerControlView(getContext());
			mControlView.setControlListener(this);
			addView(mControlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		if (mFullScreen == null) {
			//初始化全屏管理对象
			mFullScreen = new FullScreenManager();
			mFullScreen.setFullScreenId("velrotor_float_video_player_fullscreen_view");
			mFullScreen.setPlayerView(mControlView);
		}

		if (mPlayerView == null) {
			//管理悬浮播放视图
			FloatWindowPlayerView playerView = FloatWindowManager.getInstance().getPlayerView();
			if (playerView == null) {
				//如果没有悬浮播放的视图，则创建新的播放器
				mPlayerView = new TXVodPlayerView(getContext());
				mControlView.addPlayerView(mPlayerView);
			} else {
				if (playerView instanceof TXVodPlayerView) {
					//使用悬浮播放中的视图
					mPlayerView = (TXVodPlayerView) playerView;
					// A view can have only one parent, so the floating player is detached from its
					// current container before the control view adopts it.
					ViewGroup playerParent = (ViewGroup) mPlayerView.getParent();
					playerParent.removeView(mPlayerView);
					//取消视图的轮廓裁剪
					mPlayerView.setClipToOutline(false);
					mControlView.addPlayerView(mPlayerView);
					// The reused player is not restarted here, so the controls are enabled and
					// synced to its current play state and position directly rather than waiting
					// for SDK events.
					mControlView.setEnablePlay(true);
					mControlView.setPlayState(mPlayerView.isPlaying());
					mControlView.showControlView();
					mControlView.setProgress(mPlayerView.getCurrentTime(), mPlayerView.getDuration());
					//关闭悬浮窗口，播放器继续使用
					FloatWindowManager.getInstance().closeFloatPlayer(false);
				} else {
					//如果悬浮播放的视图不是腾讯点播视图，则使用新的，并关闭悬浮窗口
					mPlayerView = new TXVodPlayerView(getContext());
					mControlView.addPlayerView(mPlayerView);
					//关闭悬浮窗口
					FloatWindowManager.getInstance().closeFloatPlayer(true);
				}
			}
			// Set after every branch so SDK events from the player, new or reused, reach
			// onPlayEvent.
			mPlayerView.setVodPlayListener(this);
		}
	}

	/**
	 * 销毁播放器
	 */
	public void removePlayerView() {
		if (mFullScreen != null) {
			if (mFullScreen.isFullScreen()) {
				mFullScreen.quitFullScreen();
			}
			mFullScreen = null;
		}
		if (mPlayerView != null) {
			// The listener is cleared first so no further events reach this view once it is torn
			// down.
			mPlayerView.setVodPlayListener(null);
			FloatWindowPlayerView playerView = FloatWindowManager.getInstance().getPlayerView();
			// A player that the floating window currently holds is only detached, not destroyed,
			// so floating playback is left running.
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
	}

	/**
	 * 获取点播播放实例对象
	 *
	 * @return
	 */
	public TXVodPlayer getVodPlayer() {
		return mPlayerView != null ? mPlayerView.getVodPlayer() : null;
	}

	/**
	 * 开始播放视频
	 */
	public void startPlay(String playUrl) {
		if (mPlayerView != null) {
			// isPlayingUrl treats an empty or null URL as the current one, so startPlay("") or a
			// repeat of the same URL does not reload. Instead the prepared and begin callbacks are
			// replayed so JS sees the same sequence as a fresh load.
			if (!mPlayerView.isPlayingUrl(playUrl)) {
				mPlayerView.startPlay(playUrl);
				if (mControlView != null) {
					mControlView.startLoadingAnim();
				}
			} else {
				//如果是播放的当前视频，则跳过加载
				onPlayerCallback("onPlayPrepared", null);
				if (mControlView != null) {
					mControlView.setEnablePlay(true);
					mControlView.stopLoadingAnim();
					mControlView.setPlayState(mPlayerView.isPlaying());
					mControlView.showControlView();
				}
				onPlayerCallback("onPlayBegin", null);
			}
		}
	}

	/**
	 * 是否正在播放
	 *
	 * @return
	 */
	public boolean isPlaying() {
		if (mPlayerView != null) {
			return mPlayerView.isPlaying();
		}
		return false;
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (mPlayerView != null) {
			mPlayerView.pause();
		}
		if (mControlView != null) {
			mControlView.setPlayState(false);
		}
	}

	/**
	 * 恢复继续播放
	 */
	public void resume() {
		if (mPlayerView != null) {
			mPlayerView.resume();
		}
		if (mControlView != null) {
			mControlView.setPlayState(true);
		}
	}

	/**
	 * 进度定位
	 *
	 * @param progress
	 */
	public void seek(float progress) {
		if (mPlayerView != null) {
			mPlayerView.seek(progress);
		}
	}

	/**
	 * 获取当前播放进度
	 *
	 * @return
	 */
	public float getCurrentTime() {
		return mPlayerView != null ? mPlayerView.getCurrentTime() : 0;
	}

	/**
	 * 获取视频总时长
	 *
	 * @return
	 */
	public float getDuration() {
		return mPlayerView != null ? mPlayerView.getDuration() : 0;
	}

	/**
	 * 设置视频标题
	 *
	 * @param title
	 */
	public void setTitle(String title) {
		if (mControlView != null) {
			mControlView.setTitle(title);
		}
	}

	/**
	 * 是否全屏状态
	 *
	 * @return
	 */
	public boolean isFullScreen() {
		return mFullScreen != null ? mFullScreen.isFullScreen() : false;
	}

	/**
	 * 进入全屏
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

	/**
	 * 退出全屏
	 */
	public void quitFullScreen() {
		if (mControlView != null) {
			mControlView.setFullScreen(false);
			mControlView.showControlView();
		}
		if (mFullScreen != null) {
			mFullScreen.quitFullScreen();
		}
	}

	/**
	 * 开启悬浮窗口播放
	 * @param playerConfig 播放器配置参数
	 * @param playerCallback 播放回调
	 */
	public void openFloatPlayer(JSONObject playerConfig, UniJSCallback playerCallback) {
		if (mFullScreen != null && mFullScreen.isFullScreen()) {
			mFullScreen.quitFullScreen();
		}
		// Only when the floating window manager accepts the view does this view give it up. The
		// listener is cleared and the reference dropped so a later removePlayerView will not
		// destroy it, and the controls and full-screen manager are discarded.
		if (FloatWindowManager.getInstance().openFloatPlayer(mPlayerView, playerConfig, playerCallback)) {
			if (mPlayerView != null) {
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
		// Toggles on the player's actual state rather than on what the controls display.
		if (isPlaying()) {
			pause();
		} else {
			resume();
		}
	}

	@Override
	public void onSeekBar(int progress) {
		// progress is a percentage of the bar. With progress 40 and a 120 s duration this seeks to
		// 40 * 120 / 100 = 48 s, and the float duration keeps the division from truncating.
		seek(progress * getDuration() / 100);
	}

	@Override
	public void onClickPip() {
		//点击悬浮，通知JS层执行悬浮窗口操作
		onPlayerCallback("onPlayToFloat", null);
	}

	@Override
	public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
		// Prepared only enables the play control; loading animation stops and the play state is
		// shown on begin.
		if (event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED) {
			onPlayerCallback("onPlayPrepared", null);
			if (mControlView != null) {
				mControlView.setEnablePlay(true);
			}
		} else if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
			if (mControlView != null) {
				mControlView.stopLoadingAnim();
				mControlView.setPlayState(true);
				mControlView.showControlView();
			}
			onPlayerCallback("onPlayBegin", null);
		} else if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
			// The SDK reports milliseconds. For example, 15500 ms becomes 15.5 s, which is what
			// the controls and JS receive.
			float duration = (float) param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS) / 1000;
			float progress = (float) param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS) / 1000;
			if (mControlView != null) {
				mControlView.setProgress(progress, duration);
			}
			onPlayerCallback("onPlayProgress", progress);
		} else if (event == TXLiveConstants.PLAY_EVT_PLAY_LOADING) {
			onPlayerCallback("onPlayLoading", null);
		} else if (event == TXLiveConstants.PLAY_EVT_VOD_LOADING_END) {
			onPlayerCallback("onPlayLoadingEnd", null);
		} else if (event == TXLiveConstants.PLAY_EVT_PLAY_END
			|| event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
			onPlayerCallback("onPlayEnd", event);
		} else {
			// Any other event is passed to JS with its raw code as data.
			onPlayerCallback("onPlayEvent", event);
		}
	}

	@Override
	public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

	}

	/**
	 * 视频播放过程回调给ui层接口
	 *
	 * @param type
	 * @param data
	 */
	private void onPlayerCallback(String type, Object data) {
		// Events are dropped when no callback is set. invokeAndKeepAlive keeps the JS callback
		// usable for the repeated events sent here.
		if (mPlayerCallback != null) {
			JSONObject result = new JSONObject();
			result.put("type", type);
			result.put("data", data);
			mPlayerCallback.invokeAndKeepAlive(result);
		}
	}

	/**
	 * 设置播放器事件回调接收对象
	 *
	 * @param callback
	 */
	public void setPlayerCallback(UniJSCallback callback) {
		// Events raised while this is null are not queued, so setting it late misses earlier ones.
		mPlayerCallback = callback;
	}
}
