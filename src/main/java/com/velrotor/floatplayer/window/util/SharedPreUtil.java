/*
 * Stores three boolean settings of the floating player window (scale, left, top) in one private
 * SharedPreferences file, with one save method and one read method per setting, each pair using
 * its own key. A read returns true when that key has never been saved, so a fresh install sees all
 * three as set.
 */
package com.velrotor.floatplayer.window.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreUtil {

    /**
     * Every method opens the same preferences file by this name, so renaming it would leave values
     * saved earlier unread.
     */
    private static final String SP_NAME = "VELROTOR_FLOAT_PLAYER";

    public static void saveScale(Context context, boolean hasScale) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("velrotor_float_player_scale", hasScale);
        // apply updates the in-memory value at once and writes to disk in the background, so the
        // caller is not blocked but gets no success result.
        edit.apply();
    }

    public static boolean isScale(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The true default must stay in step with the other readers if the first-run layout is
        // meant to be consistent.
        return sharedPreferences.getBoolean("velrotor_float_player_scale", true);
    }

    public static void saveLeft(Context context, boolean left) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("velrotor_float_player_left", left);
        edit.apply();
    }

    public static boolean isLeft(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("velrotor_float_player_left", true);
    }

    public static void saveTop(Context context, boolean top) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("velrotor_float_player_top", top);
        edit.apply();
    }

    public static boolean isTop(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("velrotor_float_player_top", true);
    }
}
