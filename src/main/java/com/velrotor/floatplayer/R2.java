/*
 * Holds resource ids as static final ints, grouped by resource kind into nested classes. The names
 * match those in R, but each number differs from R's value for the same name.
 */
package com.velrotor.floatplayer;

/**
 * Because these fields are final they are constant expressions, usable where Java requires
 * constants, such as annotation arguments and switch labels, unlike the non-final fields in R.
 */
public final class R2 {

    /**
     * One string resource, the app name.
     */
    public static final class string {
        public static final int app_name = 2132017153;
    }

    /**
     * Both layout entries share their names with R.layout.
     */
    public static final class layout {
        public static final int float_player_controls_layout = 2131623937;
        public static final int txplayer_control_layout = 2131623938;
    }


    /**
     * View ids, with the same names as R.id.
     */
    public static final class id {
        public static final int bottom_Layout = 2131427329;
        public static final int btn_back_icon = 2131427330;
        public static final int btn_close_icon = 2131427331;
        public static final int btn_fullscreen_icon = 2131427332;
        public static final int btn_kuaijin_icon = 2131427333;
        public static final int btn_kuaitui_icon = 2131427334;
        public static final int btn_pip_icon = 2131427335;
        public static final int btn_play_pause_icon = 2131427336;
        public static final int btn_switch_icon = 2131427337;
        public static final int container = 2131427338;
        public static final int duration_textView = 2131427339;
        public static final int loading_imageView = 2131427340;
        public static final int progressBar = 2131427341;
        public static final int progress_seekBar = 2131427342;
        public static final int progress_textView = 2131427343;
        public static final int title_textView = 2131427344;
    }

    /**
     * Drawable ids, with the same names as R.drawable.
     */
    public static final class drawable {
        public static final int float_player_close_icon = 2131230721;
        public static final int float_player_kuaijin_icon = 2131230722;
        public static final int float_player_kuaitui_icon = 2131230723;
        public static final int float_player_pause_icon = 2131230724;
        public static final int float_player_pip_icon = 2131230725;
        public static final int float_player_play_icon = 2131230726;
        public static final int float_player_progressbar = 2131230727;
        public static final int txplayer_btn_back_play = 2131230728;
        public static final int txplayer_fullscreen = 2131230729;
        public static final int txplayer_fullscreen_exit = 2131230730;
        public static final int txplayer_ic_vod_pause_normal = 2131230731;
        public static final int txplayer_ic_vod_play_normal = 2131230732;
        public static final int txplayer_ic_vod_thumb = 2131230733;
        public static final int txplayer_loading_icon = 2131230734;
        public static final int txplayer_sound_off = 2131230735;
        public static final int txplayer_sound_on = 2131230736;
    }
}
