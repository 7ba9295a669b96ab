/* Replacement for com.yhao.floatwindow (not served by any registry): one overlay window on WindowManager. */
package com.yhao.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A view shown over other apps at a position and size. Touches the view's children leave to it
 * are the window's: a tap is a click, a second tap within the double-tap time a double click, and
 * a move beyond the touch slop drags the window (unless its move type is 0, fixed).
 */
public class FloatWindow {
    private static FloatWindow sWindow;

    private final WindowManager wm;
    private final View view;
    private final WindowManager.LayoutParams lp;
    private final ViewStateListener listener;
    private final int moveType;
    private boolean showing;

    private FloatWindow(B b) {
        wm = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        view = b.view;
        listener = b.listener;
        moveType = b.moveType;
        lp = new WindowManager.LayoutParams(b.width, b.height,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        lp.x = b.x;
        lp.y = b.y;
        view.setOnTouchListener(new Touch(ViewConfiguration.get(b.context)));
    }

    public static B with(Context context) {
        return new B(context);
    }

    /** The window built last, until destroyed; null when there is none. */
    public static FloatWindow get() {
        return sWindow;
    }

    /** Removes the window and forgets it. */
    public static void destroy() {
        FloatWindow w = sWindow;
        sWindow = null;
        if (w != null && w.showing) {
            w.showing = false;
            w.wm.removeView(w.view);
            if (w.listener != null) {
                w.listener.onDismiss();
            }
        }
    }

    public void show() {
        if (!showing) {
            wm.addView(view, lp);
            showing = true;
            if (listener != null) {
                listener.onShow();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public int getWidth() {
        return lp.width;
    }

    public int getHeight() {
        return lp.height;
    }

    /** Moves the window; animated, it slides there in 200 ms between onMoveAnimStart and onMoveAnimEnd. */
    public void updateXY(int x, int y, boolean animate) {
        if (!animate) {
            updateFrame(x, y, lp.width, lp.height, false);
            return;
        }
        final int x0 = lp.x, y0 = lp.y;
        ValueAnimator a = ValueAnimator.ofFloat(0, 1).setDuration(200);
        a.addUpdateListener(v -> {
            float f = (float) v.getAnimatedValue();
            updateFrame(Math.round(x0 + (x - x0) * f), Math.round(y0 + (y - y0) * f), lp.width, lp.height, false);
        });
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onMoveAnimEnd();
                }
            }
        });
        if (listener != null) {
            listener.onMoveAnimStart();
        }
        a.start();
    }

    public void updateFrame(int x, int y, int width, int height, boolean animate) {
        lp.x = x;
        lp.y = y;
        lp.width = width;
        lp.height = height;
        if (showing) {
            wm.updateViewLayout(view, lp);
        }
    }

    private class Touch implements View.OnTouchListener {
        private final int slop;
        private final int doubleTapMs = ViewConfiguration.getDoubleTapTimeout();
        private float downX, downY;
        private int startX, startY;
        private boolean dragging;
        private long lastTap = -1;

        Touch(ViewConfiguration config) {
            slop = config.getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getRawX();
                    downY = e.getRawY();
                    startX = lp.x;
                    startY = lp.y;
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                    if (moveType != 0 && (dragging || Math.hypot(dx, dy) > slop)) {
                        dragging = true;
                        updateFrame(startX + (int) dx, startY + (int) dy, lp.width, lp.height, false);
                        if (listener != null) {
                            listener.onPositionUpdate(lp.x, lp.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener == null) {
                        break;
                    }
                    if (dragging) {
                        listener.onPositionUpdateEnd(lp.x, lp.y);
                    } else if (lastTap >= 0 && e.getEventTime() - lastTap <= doubleTapMs) {
                        lastTap = -1;
                        listener.onDoubleClick();
                    } else {
                        lastTap = e.getEventTime();
                        listener.onClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /** Builds the window: view, size, position, move type and listener. */
    public static class B {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private int moveType = 1;
        private boolean desktopShow;
        private ViewStateListener listener;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int y) {
            this.y = y;
            return this;
        }

        /** Whether the window stays over other apps; an application overlay here always does. */
        public B setDesktopShow(boolean show) {
            desktopShow = show;
            return this;
        }

        /** 0 keeps the window fixed; any other type lets a drag move it. */
        public B setMoveType(int type) {
            moveType = type;
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            this.listener = listener;
            return this;
        }

        /** Makes this the window get() returns, in place of any earlier one, which is destroyed. */
        public void build() {
            destroy();
            sWindow = new FloatWindow(this);
        }
    }
}
