/* Stand-in for the Tencent player SDK (a renderer; its native libraries can't load here): the live player. */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays a live stream. Nothing is fetched here: the stream a URL stands for has the size in its
 * query (width, height; 1280 and 720 when absent). On the main looper it reports begin (2004) once
 * connected, then its status with the video size every two seconds while not paused.
 */
public class TXLivePlayer {
    private static final int CONNECT_MS = 100;
    private static final int STATUS_MS = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private TXLivePlayConfig config;
    private boolean mute;
    private int renderMode;
    private int renderRotation;
    private String url;
    private int playType;
    private boolean begun;
    private boolean playing;

    private final Runnable status = new Runnable() {
        @Override
        public void run() {
            if (!begun) {
                begun = true;
                if (listener != null) {
                    listener.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
                }
            }
            Bundle b = new Bundle();
            b.putInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH, TXVodPlayer.query(url, "width", 1280));
            b.putInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT, TXVodPlayer.query(url, "height", 720));
            if (listener != null) {
                listener.onNetStatus(b);
            }
            handler.postDelayed(this, STATUS_MS);
        }
    };

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public int startLivePlay(String playUrl, int type) {
        stopPlay(false);
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        url = playUrl;
        playType = type;
        playing = true;
        handler.postDelayed(status, CONNECT_MS);
        return 0;
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(status);
    }

    public void resume() {
        if (url != null && !playing) {
            playing = true;
            handler.postDelayed(status, CONNECT_MS);
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacks(status);
        url = null;
        begun = playing = false;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }
}
