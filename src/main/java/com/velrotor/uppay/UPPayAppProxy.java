/*
 * Hooks into uni-app startup. onCreate sets CheckUtil.enable to true and starts a check whose
 * callback overwrites the flag. It then registers lifecycle callbacks that pass any activity whose
 * class name ends in ".wxapi.WXEntryActivity" to UPPayManager.handleIntent, on both create and
 * resume. Sub-process creation does nothing.
 */
package com.velrotor.uppay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velrotor.uppay.util.CheckUtil;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class UPPayAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        //激活校验
        CheckUtil.enable = true;//true表示默认有权限
        // Until the listener is called, the flag keeps the true set just above.
        CheckUtil.getInstance().check(application, new CheckUtil.OnResultListener() {
            @Override
            public void onResult(boolean enable, String msg) {
                CheckUtil.enable = enable;
            }
        });
        // Only activities created after this registration reach the callbacks below.
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }

    /**
     * Created when the proxy is constructed, so it already exists when onCreate registers it.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Matching on the suffix accepts the entry activity under any package name.
            if (activity != null && activity.getClass().getName().endsWith(".wxapi.WXEntryActivity")) {
                UPPayManager.getInstance().handleIntent(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume usually passes the same intent already handled on create, and handleIntent
            // ignores it then. A new intent set on the activity is processed here.
            if (activity != null && activity.getClass().getName().endsWith(".wxapi.WXEntryActivity")) {
                UPPayManager.getInstance().handleIntent(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
