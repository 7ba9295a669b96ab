/*
 * Tracks whether the app is in the foreground by counting started activities through Application
 * lifecycle callbacks. Registered listeners hear onBecomeActive when the count goes from 0 to 1
 * and onEnterBackground when it drops back to 0. The manager is a singleton, and init must be
 * given the Application before any transition can be seen. When the activity whose class name is
 * io.dcloud.PandoraEntryActivity is destroyed, it also clears the FloatWindowManager callback.
 */
package com.velrotor.floatplayer.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.velrotor.floatplayer.window.FloatWindowManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleManager {

    public interface OnActivityLifecycleListener {
        void onBecomeActive();
        void onEnterBackground();
    }

    private static ActivityLifecycleManager instance = null;

    /**
     * Number of activities between onActivityStarted and onActivityStopped; 0 means none is
     * visible.
     */
    private int mActivityCount = 0;

    private List<OnActivityLifecycleListener> mListeners = new ArrayList<>();

    private ActivityLifecycleManager() {}

    /**
     * Creates the single instance lazily, with double-checked locking on FloatWindowManager.class
     * rather than on this class.
     */
    public static ActivityLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new ActivityLifecycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is counted or reported until this registration is made.
     */
    public void init(Application app) {
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    if (activity != null && "io.dcloud.PandoraEntryActivity".equals(activity.getClass().getName())) {

                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The check comes before the increment, so listeners fire only on 0 to 1.
                    // Starting A (0 to 1) notifies; starting B over it (1 to 2) does not. When
                    // switching activities, the new one starts before the old one stops (1 to 2 to
                    // 1), so no background event fires.
                    if (mActivityCount == 0) {
                        // 处于前台
                        for (OnActivityLifecycleListener listener: mListeners) {
                            listener.onBecomeActive();
                        }
                    }
                    mActivityCount++;
                    if (activity != null && "io.dcloud.PandoraEntryActivity".equals(activity.getClass().getName())) {

                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (activity != null && "io.dcloud.PandoraEntryActivity".equals(activity.getClass().getName())) {

                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (activity != null && "io.dcloud.PandoraEntryActivity".equals(activity.getClass().getName())) {

                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The decrement comes first, so listeners fire when the last started activity
                    // stops (1 to 0).
                    mActivityCount--;
                    if (mActivityCount == 0) {
                        // 处于后台
                        for (OnActivityLifecycleListener listener: mListeners) {
                            listener.onEnterBackground();
                        }
                    }
                    if (activity != null && "io.dcloud.PandoraEntryActivity".equals(activity.getClass().getName())) {

                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    if (activity != null && "io.dcloud.PandoraEntryActivity".equals(activity.getClass().getName())) {

                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // When the entry activity is destroyed, the window manager drops its callback.
                    if (activity != null && "io.dcloud.PandoraEntryActivity".equals(activity.getClass().getName())) {
                        FloatWindowManager.getInstance().setFPCallback(null);
                    }
                }
            };

    /**
     * Duplicates are skipped by an equals check, so a listener added twice is notified once per
     * transition.
     */
    public void addActivityLifecycleListener(OnActivityLifecycleListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * The listener is removed only if present, so removing one that was never added is a no-op.
     */
    public void removeActivityLifecycleListener(OnActivityLifecycleListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }
}
