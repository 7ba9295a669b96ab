/*
 * Gives uni-app script access to the floating-window player: checking the system overlay
 * permission and sending the user to the settings screen to grant it, registering a callback with
 * the FloatWindowManager singleton, closing the floating player and asking whether it is open.
 * When permission is missing, the check starts the settings screen with request code 188 and parks
 * the script callback in a field. When onActivityResult later sees that code, it rechecks the
 * permission, invokes the callback and clears it. Every activity result is first passed to
 * PermissionUtil.
 */
package com.velrotor.floatplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.velrotor.floatplayer.util.PermissionUtil;
import com.velrotor.floatplayer.window.FloatWindowManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class FloatPlayerModule extends UniModule {

    /**
     * Holds at most one pending callback; a second checkDrawOverlays call before the result
     * arrives replaces the first, which is then never invoked.
     */
    private UniJSCallback mCanDrawOverlaysCallback = null;
    private static final int REQ_FW_CODE = 188;

    //activity返回结果会，统一在这里处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //动态权限申请时的回调
        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        //检查浮层窗口的权限回调
        if(requestCode == REQ_FW_CODE && mCanDrawOverlaysCallback != null){
            // The permission is read again instead of relying on resultCode, so the answer
            // reflects the actual setting after the user returns.
            mCanDrawOverlaysCallback.invoke(Settings.canDrawOverlays(mUniSDKInstance.getContext()));
            // Cleared so a later result carrying the same request code does not invoke the same
            // callback again.
            mCanDrawOverlaysCallback = null;
        }
    }

    /**
     * 检查悬浮窗权限，没有权限时跳转到设置页申请
     *
     * @param callback 返回是否有权限
     */
    @UniJSMethod
    public void checkDrawOverlays(UniJSCallback callback) {
        // Defaults to true, so a context that is not an Activity reports the permission as granted
        // without any check.
        boolean canDrawOverlays = true;
        if (mUniSDKInstance.getContext() instanceof Activity){
            Activity activity = (Activity)mUniSDKInstance.getContext();
            //判断是否有权限
            canDrawOverlays = Settings.canDrawOverlays(activity);
            if (!canDrawOverlays){
                mCanDrawOverlaysCallback = callback;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQ_FW_CODE);
                // Returns without invoking the callback; the answer arrives later through
                // onActivityResult.
                return;
            }
        }
        if (callback != null) {
            callback.invoke(canDrawOverlays);
        }
    }

    @UniJSMethod
    public void setFPCallback(UniJSCallback callback) {
        FloatWindowManager.getInstance().setFPCallback(callback);
    }

    @UniJSMethod
    public void closeFloatPlayer(UniJSCallback callback) {
        // Passes true to closeFloatPlayer, and the script is always told true whatever the close
        // did.
        FloatWindowManager.getInstance().closeFloatPlayer(true);
        if (callback != null) {
            callback.invoke(true);
        }
    }

    /**
     * uiThread = false lets script get the boolean back synchronously instead of through a
     * callback.
     */
    @UniJSMethod(uiThread = false)
    public boolean isOpenFloatPlayer() {
        return FloatWindowManager.getInstance().isOpenFloatPlayer();
    }

}
