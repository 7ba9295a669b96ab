/* Stand-in for the uni-app host (not served by any registry): only the members the plug-ins call. */
package io.dcloud.feature.uniapp;

import android.app.Application;

/** A plug-in's start-up hook; the host calls onCreate once the Application exists. */
public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
