/*
 * Base player view that the float window manager drives through these methods; every body here is
 * a placeholder that does nothing or returns 0 or false. The protected listener field receives
 * progress and playback-end events. Because the default video size is 0, opening a float window
 * with this base class depends on the width and height supplied in extInfo.
 */
package com.velrotor.floatplayer.window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class FloatWindowPlayerView extends FrameLayout {

    /**
     * Null until setPlayerListener is called; the manager sets itself when opening and sets null
     * when closing.
     */
    protected FloatWindowPlayerListener mPlayerListener = null;

    public FloatWindowPlayerView(Context context) {
        this(context, null);
    }

    public FloatWindowPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void destroyPlayer() {

    }

    public void setPlayerListener(FloatWindowPlayerListener listener) {
        mPlayerListener = listener;
    }

    public void seek(float seekTime) {

    }

    public float getCurrentTime() {
        return 0;
    }

    public float getDuration() {
        return 0;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isLive() {
        return false;
    }

    public void resume() {

    }

    public void pause() {

    }

    public interface FloatWindowPlayerListener {
        void onPlayProgress(float currentTime, float duration);

        void onPlayEnd();
    }

    public int getVideoWidth() {
        Log.e("####","父类 getVideoWidth   = 0");
        return 0;

    }

    public int getVideoHeight() {
        return 0;
    }

}
