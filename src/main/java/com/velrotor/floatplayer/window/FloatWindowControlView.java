/*
 * Inflates a layout of five image buttons and a progress bar into this frame and forwards each
 * button click to one method of FloatWindowControlListener. The owner pushes state into the view:
 * the play/pause icon, the live or video layout, progress (which also dims the two seek buttons at
 * either end) and icon sizes for the larger or smaller window. The listener is optional, and
 * clicks that arrive before setControlListener do nothing.
 */
package com.velrotor.floatplayer.window;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velrotor.floatplayer.R;

public class FloatWindowControlView extends FrameLayout implements View.OnClickListener {
    /**
     * Looked up once in the constructor from the inflated layout; every later method uses them
     * without null checks.
     */
    private ImageView btnClose;
    private ImageView btnSwitch;
    private ImageView btnKuaitui;
    private ImageView btnPlayPause;
    private ImageView btnKuaijin;

    private ProgressBar progressBar;

    /**
     * Stays null until setControlListener is called; each branch of onClick checks for null, so
     * clicks without a listener are dropped.
     */
    private FloatWindowControlListener mControlListener = null;

    /**
     * Both shorter constructors delegate to the three-argument one, so inflation and click wiring
     * happen in one place.
     */
    public FloatWindowControlView(Context context) {
        this(context, null);
    }

    public FloatWindowControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        btnClose = null;
        btnSwitch = null;
        btnKuaitui = null;
        btnPlayPause = null;
        btnKuaijin = null;
        progressBar = null;
        mControlListener = null;

        // Inflating with this view as root attaches the layout's views as children of this frame
        // and returns this view, so the lookups below search those new children.
        View rootView = inflate(context, R.layout.float_player_controls_layout, this);

        btnClose = rootView.findViewById(R.id.btn_close_icon);
        btnSwitch = rootView.findViewById(R.id.btn_switch_icon);
        btnKuaitui = rootView.findViewById(R.id.btn_kuaitui_icon);
        btnPlayPause = rootView.findViewById(R.id.btn_play_pause_icon);
        btnKuaijin = rootView.findViewById(R.id.btn_kuaijin_icon);
        progressBar = rootView.findViewById(R.id.progressBar);

        // All five buttons share this view as click listener, and onClick tells them apart by id.
        btnClose.setOnClickListener(this);
        btnSwitch.setOnClickListener(this);
        btnKuaitui.setOnClickListener(this);
        btnPlayPause.setOnClickListener(this);
        btnKuaijin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids map to listener methods as follows: close to onClickClose, switch to onClickRestore,
        // kuaitui to onClickBack, play/pause to onClickPlay and kuaijin to onClickForward; any
        // other id is ignored.
        if (v.getId() == R.id.btn_close_icon) {
            if (mControlListener != null) {
                mControlListener.onClickClose();
            }
        } else if (v.getId() == R.id.btn_switch_icon) {
            if (mControlListener != null) {
                mControlListener.onClickRestore();
            }
        } else if (v.getId() == R.id.btn_kuaitui_icon) {
            if (mControlListener != null) {
                mControlListener.onClickBack();
            }
        } else if (v.getId() == R.id.btn_play_pause_icon) {
            if (mControlListener != null) {
                mControlListener.onClickPlay();
            }
        } else if (v.getId() == R.id.btn_kuaijin_icon) {
            if (mControlListener != null) {
                mControlListener.onClickForward();
            }
        }
    }

    public void setPlayState(boolean isPlaying) {
        // The icon reflects only the flag passed in and is not read back from any player.
        btnPlayPause.setImageResource(isPlaying ? R.drawable.float_player_pause_icon : R.drawable.float_player_play_icon);
    }

    public void setKuaituiEnable(boolean enable) {
        // Only the alpha changes, to 1.0 or 0.5; a dimmed button stays clickable and still calls
        // onClickBack.
        btnKuaitui.setAlpha(enable ? 1.0f : 0.5f);
    }

    public void setKuaijinEnable(boolean enable) {
        // Dimming is visual only; a click still reaches onClickForward.
        btnKuaijin.setAlpha(enable ? 1.0f : 0.5f);
    }

    /**
     * 直播 vs 视频的显示
     *  直播：隐藏快退、播放暂停、快进按钮和进度条
     *  正常视频：显示所有按钮 和进度条
     */
    public void setVideoOrLive(boolean isLive) {
        // GONE is used rather than INVISIBLE, so the hidden views take no space in the layout; the
        // close and switch buttons stay visible in both cases.
        if (isLive) {
            // 直播
            btnKuaitui.setVisibility(View.GONE);
            btnPlayPause.setVisibility(View.GONE);
            btnKuaijin.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            // 视频
            btnKuaitui.setVisibility(View.VISIBLE);
            btnPlayPause.setVisibility(View.VISIBLE);
            btnKuaijin.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void setProgress(float current, float total) {
        // The percent is an integer and is truncated, so current 30 of total 120 gives 25. With
        // total 0, current/total is NaN when current is 0 and infinity when current is above 0;
        // the cast turns NaN into 0 and positive infinity into Integer.MAX_VALUE.
        int finishPercent = (int)(current / total * 100.0f);
        // Back dims at 0 percent, while forward dims at 100 percent or more, or whenever total is
        // not positive; at 25 percent both buttons stay at full alpha.
        setKuaituiEnable(finishPercent > 0);
        setKuaijinEnable(total > 0 && finishPercent < 100);
        progressBar.setProgress( finishPercent ) ;
    }

    public void setControlViewScale(boolean isScale) {
        // Both branches give close and switch a 26dp square. They differ only in the three centre
        // icons: 30dp with 30dp gaps when scaled, and 24dp with 12dp gaps otherwise.
        if (isScale) {
            int closeIconWH = dp2px(26);
            // The cast requires close and switch to be direct children of a FrameLayout in the
            // inflated layout; otherwise it throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnClose.getLayoutParams();
            layoutParams.width = closeIconWH;
            layoutParams.height = closeIconWH;
            btnClose.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) btnSwitch.getLayoutParams();
            layoutParams.width = closeIconWH;
            layoutParams.height = closeIconWH;
            btnSwitch.setLayoutParams(layoutParams);

            int otherIconWH = dp2px(30);
            int iconMargin = otherIconWH;
            // New params replace whatever the layout gave these icons, so any XML margins or
            // gravity are lost; only the gap on the side facing the play/pause icon is set.
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(otherIconWH, otherIconWH);
            margin.rightMargin = iconMargin;
            btnKuaitui.setLayoutParams(margin);

            margin = new LinearLayout.LayoutParams(otherIconWH, otherIconWH);
            btnPlayPause.setLayoutParams(margin);

            margin = new LinearLayout.LayoutParams(otherIconWH, otherIconWH);
            margin.leftMargin = iconMargin;
            btnKuaijin.setLayoutParams(margin);
        } else {
            int closeIconWH = dp2px(26);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) btnClose.getLayoutParams();
            layoutParams.width = closeIconWH;
            layoutParams.height = closeIconWH;
            btnClose.setLayoutParams(layoutParams);

            layoutParams = (FrameLayout.LayoutParams) btnSwitch.getLayoutParams();
            layoutParams.width = closeIconWH;
            layoutParams.height = closeIconWH;
            btnSwitch.setLayoutParams(layoutParams);


            int otherIconWH = dp2px(24);
            // The gap is half the icon size, so 24dp gives 12dp.
            int iconMargin = otherIconWH / 2;
            LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(otherIconWH, otherIconWH);
            margin.rightMargin = iconMargin;
            btnKuaitui.setLayoutParams(margin);

            margin = new LinearLayout.LayoutParams(otherIconWH, otherIconWH);
            btnPlayPause.setLayoutParams(margin);

            margin = new LinearLayout.LayoutParams(otherIconWH, otherIconWH);
            margin.leftMargin = iconMargin;
            btnKuaijin.setLayoutParams(margin);
        }
    }

    public int dp2px(float dp) {
        // Converts using the display density and truncates toward zero; at density 3.0, 26dp gives
        // 78px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void setControlListener(FloatWindowControlListener listener) {
        // Passing null detaches the listener, after which clicks do nothing.
        mControlListener = listener;
    }

    public interface FloatWindowControlListener {
        void onClickClose();

        void onClickRestore();

        void onClickBack();

        void onClickPlay();

        void onClickForward();
    }
}
