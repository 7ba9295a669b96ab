/*
 * A player control overlay: it inflates its own layout, puts the video view at the back and sends
 * taps on play, seek, picture-in-picture, full screen and back to one listener. It never changes
 * playback or full-screen state itself. The owner pushes state in through setEnablePlay,
 * setFullScreen, setLive, setPlayState and setProgress, and the flags take effect at the next
 * showControlView or tap. The bottom bar's visibility doubles as the shown/hidden state that
 * clickControlView toggles.
 */
package com.velrotor.floatplayer.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velrotor.floatplayer.R;

public class TXPlayerControlView extends FrameLayout {
    /**
     * Gates the tap-to-toggle on the whole view, so taps do nothing until the owner enables it.
     */
    private boolean enablePlay = false;
    /**
     * Read by showControlView to choose back/title visibility and the full-screen icon, and
     * inverted to form the full-screen request.
     */
    private boolean fullScreen = false;
    /**
     * When set, showControlView hides the progress text, seek bar and duration but keeps their
     * space.
     */
    private boolean live = false;

    private View mPlayerView = null;
    private ObjectAnimator mObjectAnimator = null;
    private ImageView mLoadingImageView = null;
    private ImageView mBtnBack = null;
    private TextView mTitleView = null;
    private LinearLayout mBottomLayout = null;
    private ImageView mPlayPauseView = null;
    private TextView mProgressTextView = null;
    private SeekBar mProgressSeekBar = null;
    private TextView mDurationTextView = null;
    private ImageView mPipImageView = null;
    private ImageView mFullScreenView = null;

    private TXPlayerControlListener mControlListener = null;
    /**
     * Runs on the main looper so a message with what == 1 can hide the controls from any thread.
     * Returning false lets the Handler's own handleMessage run too.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                hideControlView();
            }
            return false;
        }
    });

    public TXPlayerControlView(Context context) {
        this(context, null);
    }

    public TXPlayerControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TXPlayerControlView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before any findViewById below, so every lookup
        // depends on these ids existing in that layout.
        LayoutInflater.from(context).inflate(R.layout.txplayer_control_layout, this);
        mLoadingImageView = findViewById(R.id.loading_imageView);
        mBtnBack = findViewById(R.id.btn_back_icon);
        mTitleView = findViewById(R.id.title_textView);

        mBottomLayout = findViewById(R.id.bottom_Layout);
        mPlayPauseView = findViewById(R.id.btn_play_pause_icon);
        mProgressTextView = findViewById(R.id.progress_textView);
        mProgressSeekBar = findViewById(R.id.progress_seekBar);
        mDurationTextView = findViewById(R.id.duration_textView);
        mPipImageView = findViewById(R.id.btn_pip_icon);
        mFullScreenView = findViewById(R.id.btn_fullscreen_icon);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enablePlay) {
                    clickControlView();
                }
            }
        });

        // The back button only asks to leave full screen, passing false whatever the current flag
        // is.
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlListener != null) {
                    mControlListener.onClickFullScreen(false);
                }
            }
        });

        mPlayPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlListener != null) {
                    mControlListener.onClickPlay();
                }
            }
        });

        mProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks are reported only when the drag ends, with the bar's raw progress; setProgress
            // fills the bar as a percentage of the duration.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mControlListener != null) {
                    mControlListener.onSeekBar(seekBar.getProgress());
                }
            }
        });

        mPipImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlListener != null) {
                    mControlListener.onClickPip();
                }
            }
        });

        mFullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControlListener != null) {
                    // Requests the opposite of the stored flag; the icon and flag change only
                    // after the owner calls setFullScreen and then showControlView.
                    mControlListener.onClickFullScreen(!fullScreen);
                }
            }
        });
    }

    public void addPlayerView(View view) {
        if (mPlayerView != null) {
            removeView(mPlayerView);
            mPlayerView = null;
        }

        // Index 0 places the video behind the inflated controls, since later children draw on top.
        // Any earlier player view is removed first, so at most one is attached.
        addView(view, 0,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
        mPlayerView = view;
    }

    public void startLoadingAnim() {
        if (mLoadingImageView != null) {
            mLoadingImageView.setVisibility(VISIBLE);
            // The animator is built only once, so repeated calls while loading neither restart nor
            // stack rotations. It turns the image from 0 to 350 degrees every 2000 ms, forever.
            if (mObjectAnimator == null) {
                mObjectAnimator = ObjectAnimator.ofFloat(mLoadingImageView, "rotation", 0F,
                        350.0F);
                mObjectAnimator.setDuration(2000);
                mObjectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                mObjectAnimator.setRepeatMode(ObjectAnimator.RESTART);
                mObjectAnimator.start();
            }
        }
    }

    public void stopLoadingAnim() {
        if (mObjectAnimator != null) {
            // Ending the animator and dropping it lets the next startLoadingAnim build a fresh
            // one.
            mObjectAnimator.end();
            mObjectAnimator = null;
        }
        mLoadingImageView.setVisibility(GONE);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setProgress(float progress, float duration) {
        // For example, progress 30 and duration 120 give 30 / 120 * 100 = 25. With both at 0 the
        // float result is NaN, which the int cast turns into 0. The times are truncated to whole
        // seconds for the labels.
        mProgressSeekBar.setProgress((int) (progress / duration * 100));
        mProgressTextView.setText(formatTime((int) progress));
        mDurationTextView.setText(formatTime((int) duration));
    }

    /**
     * Turns whole seconds into hh:mm:ss, for example 3725 gives 01:02:05. Hours are taken modulo
     * 60.
     */
    private String formatTime(int seconds) {
        return String.format("%02d:%02d:%02d",
                seconds / 3600 % 60,
                seconds / 60 % 60,
                seconds % 60);
    }

    public void setPlayState(boolean play) {
        if (play) {
            mPlayPauseView.setImageResource(R.drawable.txplayer_ic_vod_pause_normal);
        } else {
            mPlayPauseView.setImageResource(R.drawable.txplayer_ic_vod_play_normal);
        }
    }

    public void clickControlView() {
        // The bottom bar's visibility is the only record of whether the controls are showing.
        if (mBottomLayout.getVisibility() == VISIBLE) {
            hideControlView();
        } else {
            showControlView();
        }
    }

    /**
     * Rebuilds the visible set from the current flags each time, so calling it again after
     * setFullScreen or setLive refreshes the icon and the progress widgets.
     */
    public void showControlView() {
        if (fullScreen) {
            mBtnBack.setVisibility(VISIBLE);
            mTitleView.setVisibility(VISIBLE);
            mFullScreenView.setImageResource(R.drawable.txplayer_fullscreen_exit);
        } else {
            mBtnBack.setVisibility(GONE);
            mTitleView.setVisibility(GONE);
            mFullScreenView.setImageResource(R.drawable.txplayer_fullscreen);
        }
        mBottomLayout.setVisibility(VISIBLE);
        mPlayPauseView.setVisibility(VISIBLE);
        if (live) {
            mProgressTextView.setVisibility(INVISIBLE);
            mProgressSeekBar.setVisibility(INVISIBLE);
            mDurationTextView.setVisibility(INVISIBLE);
        } else {
            mProgressTextView.setVisibility(VISIBLE);
            mProgressSeekBar.setVisibility(VISIBLE);
            mDurationTextView.setVisibility(VISIBLE);
        }
        mPipImageView.setVisibility(VISIBLE);
        mFullScreenView.setVisibility(VISIBLE);
    }

    public void hideControlView() {
        mBtnBack.setVisibility(GONE);
        mTitleView.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the bar's space in the layout while it is hidden.
        mBottomLayout.setVisibility(INVISIBLE);
        mPlayPauseView.setVisibility(GONE);
        mProgressSeekBar.setVisibility(INVISIBLE);
        mPipImageView.setVisibility(GONE);
        mFullScreenView.setVisibility(GONE);
    }

    public boolean isEnablePlay() {
        return enablePlay;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setControlListener(TXPlayerControlListener controlListener) {
        mControlListener = controlListener;
    }

    /**
     * The setters only store flags and redraw nothing.
     */
    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * Callbacks for user actions on the overlay. onSeekBar gets the seek bar's progress value, not
     * a time.
     */
    public interface TXPlayerControlListener {
        void onClickPlay();

        void onSeekBar(int progress);

        void onClickPip();

        void onClickFullScreen(boolean fullScreen);
    }
}
