/* Replacement for com.yhao.floatwindow (not served by any registry): what a float window tells its owner. */
package com.yhao.floatwindow;

public interface ViewStateListener {
    void onPositionUpdate(int x, int y);

    /** A drag ended with the window at x, y. */
    void onPositionUpdateEnd(int x, int y);

    void onShow();

    void onHide();

    void onDismiss();

    void onMoveAnimStart();

    void onMoveAnimEnd();

    void onBackToDesktop();

    void onClick();

    /** A second tap came soon after the first. */
    void onDoubleClick();
}
