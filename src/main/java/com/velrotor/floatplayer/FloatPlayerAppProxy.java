/*
 * Registers the float player's script modules and components with the uni-app SDK engine when the
 * host application starts, then initialises the activity lifecycle manager singleton with that
 * application. Any exception from registration is caught and printed, so lifecycle tracking is
 * still set up even if registration fails partway.
 */
package com.velrotor.floatplayer;

import android.app.Application;

import com.velrotor.floatplayer.liveplayer.FloatLivePlayerComponent;
import com.velrotor.floatplayer.liveplayer.FloatLivePlayerModule;
import com.velrotor.floatplayer.manager.ActivityLifecycleManager;
import com.velrotor.floatplayer.videoplayer.FloatVideoPlayerComponent;
import com.velrotor.floatplayer.videoplayer.FloatVideoPlayerModule;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class FloatPlayerAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            // These string names are what script code uses to require a module or declare a
            // component tag, so renaming one breaks every script that refers to it.
            UniSDKEngine.registerModule("Float-VideoPlayer", FloatVideoPlayerModule.class);
            UniSDKEngine.registerComponent("velrotor_float_video_player", FloatVideoPlayerComponent.class);
            UniSDKEngine.registerModule("Float-LivePlayer", FloatLivePlayerModule.class);
            UniSDKEngine.registerComponent("velrotor_float_live_player", FloatLivePlayerComponent.class);
            UniSDKEngine.registerComponent("velrotor_float_player", FloatPlayerComponent.class);
            UniSDKEngine.registerModule("Float-Player", FloatPlayerModule.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sits outside the try block, so it runs even when one of the registration calls above
        // throws.
        ActivityLifecycleManager.getInstance().init(application);
    }


    /**
     * Left empty, so nothing is registered in sub-processes.
     */
    @Override
    public void onSubProcessCreate(Application application) {

    }
}
