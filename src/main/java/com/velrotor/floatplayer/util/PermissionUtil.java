package com.velrotor.floatplayer.util;

import android.content.Intent;

/**
 * Answers to permission requests that come back as activity results. The plug-in starts no such
 * request through this class (the overlay permission is handled by FloatPlayerModule), so no
 * result is waited for here.
 */
public class PermissionUtil {

    private static final PermissionUtil instance = new PermissionUtil();

    public static PermissionUtil getInstance() {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
