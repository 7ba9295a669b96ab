/* Stand-in for the Tencent player SDK (a renderer; its native libraries can't load here): the VOD player. */
package com.tencent.rtmp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Plays a video on demand. Nothing is fetched or decoded here: the video a URL stands for is read
 * from its query (width, height, duration in seconds; 1280, 720 and 60 when absent). Playback is a
 * clock on the main looper that reports as the SDK does: prepared (2013, size known), begin (2004),
 * progress (2005) every second, end (2006) at the duration, then begin again when looping. A seek
 * reports loading (2007), then loading end (2014) and the new position.
 */
public class TXVodPlayer {
    private static final int LOAD_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private TXCloudVideoView view;
    private boolean loop;
    private boolean autoPlay = true;
    private boolean mute;
    private int renderMode;
    private int renderRotation;
    private float rate = 1;
    private String url;
    private boolean prepared;
    private boolean begun;
    private boolean playing;
    private int width;
    private int height;
    private int durationMs;
    /** The position at uptime `since`; while playing it runs on from there at the rate. */
    private long positionMs;
    private long since;

    /** A second of playback: the position moves on by the rate, is reported, and may reach the end. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            positionMs = Math.min(durationMs, positionMs + (long) (1000 * rate));
            since = SystemClock.uptimeMillis();
            progress();
            if (positionMs < durationMs) {
                schedule();
                return;
            }
            report(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
            playing = loop;
            if (loop) {
                positionMs = 0;
                begin();
            }
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Whether playback begins once prepared; otherwise resume() begins it. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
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

    public void setRate(float rate) {
        anchor();
        this.rate = rate;
        if (playing && begun) {
            schedule();
        }
    }

    public int startVodPlay(String playUrl) {
        stopPlay(false);
        if (TextUtils.isEmpty(playUrl)) {
            return -1;
        }
        url = playUrl;
        playing = autoPlay;
        handler.postDelayed(() -> {
            width = query(url, "width", 1280);
            height = query(url, "height", 720);
            durationMs = query(url, "duration", 60) * 1000;
            prepared = true;
            report(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, new Bundle());
            if (playing) {
                begin();
            }
        }, LOAD_MS);
        return 0;
    }

    private void begin() {
        begun = true;
        since = SystemClock.uptimeMillis();
        report(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        schedule();
    }

    /** The next tick, a second of playback after the last change (or after loading ends). */
    private void schedule() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, Math.max(0, since - SystemClock.uptimeMillis()) + 1000);
    }

    private void progress() {
        Bundle b = new Bundle();
        b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) position());
        b.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, durationMs);
        report(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, b);
    }

    public void pause() {
        if (playing) {
            anchor();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    public void resume() {
        if (url == null || playing || prepared && positionMs >= durationMs) {
            return;
        }
        playing = true;
        if (!prepared) {
            return;
        }
        if (!begun) {
            begin();
            return;
        }
        since = Math.max(since, SystemClock.uptimeMillis());
        schedule();
    }

    /** Moves to a time in seconds; the clock stands still while the new data loads. */
    public void seek(float seconds) {
        if (!prepared) {
            return;
        }
        positionMs = Math.max(0, Math.min(durationMs, (long) (seconds * 1000)));
        since = SystemClock.uptimeMillis() + LOAD_MS;
        handler.removeCallbacks(tick);
        report(TXLiveConstants.PLAY_EVT_PLAY_LOADING, new Bundle());
        handler.postDelayed(() -> {
            report(TXLiveConstants.PLAY_EVT_VOD_LOADING_END, new Bundle());
            progress();
            if (playing && begun) {
                schedule();
            }
        }, LOAD_MS);
    }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        url = null;
        prepared = begun = playing = false;
        width = height = durationMs = 0;
        positionMs = 0;
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getCurrentPlaybackTime() {
        return position() / 1000f;
    }

    public float getDuration() {
        return durationMs / 1000f;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private long position() {
        long run = playing && begun ? Math.max(0, SystemClock.uptimeMillis() - since) : 0;
        return Math.min(durationMs, positionMs + (long) (run * rate));
    }

    private void anchor() {
        if (playing && begun) {
            positionMs = position();
            since = Math.max(since, SystemClock.uptimeMillis());
        }
    }

    private void report(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(this, event, param);
        }
    }

    /** A whole number from the URL's query, or def. */
    static int query(String url, String key, int def) {
        try {
            return Integer.parseInt(Uri.parse(url).getQueryParameter(key));
        } catch (RuntimeException e) {
            return def;
        }
    }
}
