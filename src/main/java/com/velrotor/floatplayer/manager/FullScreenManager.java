/*
 * Moves a player view from its layout parent into a new FrameLayout added over the activity
 * content, then switches the window to full screen and landscape. quitFullScreen moves the view
 * back and restores portrait. setPlayerView must be called first, and the player's context must be
 * an Activity or nothing happens. An nvue WXFrameLayout whose weex id attribute matches
 * mFullScreenId is looked up in the content tree, and its first child moves along with the player
 * so it draws above it. mFullScreenFlag stops a second entry and makes quitting a no-op when not
 * in full screen.
 */
package com.velrotor.floatplayer.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.taobao.weex.dom.WXAttr;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXFrameLayout;

public class FullScreenManager implements View.OnClickListener {
    private FrameLayout mContainer;
    private View mPlayerView;
    private ViewGroup mParentView;
    private WXFrameLayout mFullScreenParentView;
    private WXFrameLayout mFullScreenChildView;
    /**
     * Set only after the container has been added, so an aborted entry leaves it false.
     */
    private boolean mFullScreenFlag = false;
    private String mFullScreenId = "player_fullscreen_view";

    @Override
    public void onClick(View view) {

    }

    /**
     * 全屏播放
     */
    public void showFullScreen() {
        if (mPlayerView != null && !mFullScreenFlag) {
            // 获取父容器
            mParentView = (ViewGroup) mPlayerView.getParent();
            if(mPlayerView.getContext() instanceof Activity) {
                mParentView.removeView(mPlayerView);
                Activity activity = ((Activity) mPlayerView.getContext());
                // 切换为全屏
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // 切换为横向
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mContainer = new FrameLayout(activity);
                // The player is added before the nvue child, so the child is drawn on top of the
                // video.
                mContainer.addView(mPlayerView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mContainer.setOnClickListener(this);
                // 添加nvue全屏
                View contentView = activity.findViewById(android.R.id.content);
                // 根据nvue的ID找到containerView
                WXFrameLayout nvueContainer = getFullScreenContainer(contentView);
                // 获取nvue的全屏组件
                if (nvueContainer != null && mFullScreenChildView != null) {
                    // The child must be detached from its nvue parent first, because Android
                    // rejects adding a view that already has a parent.
                    nvueContainer.removeView(mFullScreenChildView);
                    mContainer.addView(mFullScreenChildView);
                }
                // 添加全屏容器
                activity.addContentView(mContainer, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                mFullScreenFlag = true;
            }
        }
    }

    /**
     * 退出全屏播放
     */
    public void quitFullScreen() {
        // 退出全屏
        if (!mFullScreenFlag) {
            return;
        }
        if (mContainer != null) {
            Context context = mContainer.getContext();
            // 切换回来
            if (mFullScreenParentView != null && mFullScreenChildView != null) {
                // Views go back in reverse: the nvue child first, then the player. The player gets
                // fresh MATCH_PARENT params and is appended as the last child of its saved parent.
                mContainer.removeView(mFullScreenChildView);
                mFullScreenParentView.addView(mFullScreenChildView);
            }
            if (mParentView != null && mPlayerView != null) {
                mContainer.removeView(mPlayerView);
                mParentView.addView(mPlayerView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // 退出全屏
            ViewGroup containerParent = (ViewGroup) mContainer.getParent();
            mContainer.setOnClickListener(null);
            containerParent.removeView(mContainer);
            mContainer = null;
            if(context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // Cleared even when no container exists, so the next showFullScreen can run.
        mFullScreenFlag = false;
    }

    /**
     * 查找nvue全屏容器
     */
    private WXFrameLayout getFullScreenContainer(View containerView) {
        // 获取nvue的全屏组件
        if (mFullScreenParentView == null) {
            // If nothing matches, the field stays null and the search repeats on the next entry.
            // Once found, the first child present at that moment is kept as the view to move.
            mFullScreenParentView = getNvueView(containerView, mFullScreenId);
            if (mFullScreenParentView != null && mFullScreenParentView.getChildCount() > 0) {
                mFullScreenChildView = (WXFrameLayout) mFullScreenParentView.getChildAt(0);
            }
        }
        return mFullScreenParentView;
    }

    /**
     * Depth-first search that checks the view itself, then its children in index order, and
     * returns the first match. For content with children [A, B], where B matches, B is returned;
     * the children of a matching view are not searched.
     */
    private WXFrameLayout getNvueView(View parentView, String wxId) {
        if (parentView != null && !TextUtils.isEmpty(wxId)) {
            if (parentView instanceof WXFrameLayout) {
                WXFrameLayout wxFrameLayout = (WXFrameLayout) parentView;
                if (wxFrameLayout.getComponent() != null) {
                    BasicComponentData basicComponentData = wxFrameLayout.getComponent().getBasicComponentData();
                    if (basicComponentData != null) {
                        WXAttr attrs = basicComponentData.getAttrs();
                        if (attrs != null) {
                            Object id = attrs.get("id");
                            if (wxId.equals((String) id)) {
                                return wxFrameLayout;
                            }
                        }
                    }
                }
            }
            if (parentView instanceof ViewGroup && ((ViewGroup) parentView).getChildCount() > 0 ) {
                WXFrameLayout nvueView;
                for (int i = 0; i < ((ViewGroup) parentView).getChildCount(); i++) {
                    nvueView = getNvueView(((ViewGroup) parentView).getChildAt(i), wxId);
                    if (nvueView != null) {
                        return nvueView;
                    }
                }
            }
        }
        return null;
    }

    public boolean isFullScreen() {
        return mFullScreenFlag;
    }

    /**
     * The cached container is not reset, so changing the id after the first successful lookup has
     * no effect.
     */
    public void setFullScreenId(String fullScreenId) {
        this.mFullScreenId = fullScreenId;
    }

    public void setPlayerView(View view) {
        this.mPlayerView = view;
    }


}
