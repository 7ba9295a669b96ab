package com.velrotor.floatplayer;

public final class R {

    public static final class drawable {
        public static int float_player_close_icon = 2131165432;
        public static int float_player_kuaijin_icon = 2131165433;
        public static int float_player_kuaitui_icon = 2131165434;
        public static int float_player_pause_icon = 2131165435;
        public static int float_player_pip_icon = 2131165436;
        public static int float_player_play_icon = 2131165437;
        public static int float_player_progressbar = 2131165438;
        public static int txplayer_btn_back_play = 2131165491;
        public static int txplayer_fullscreen = 2131165492;
        public static int txplayer_fullscreen_exit = 2131165493;
        public static int txplayer_ic_vod_pause_normal = 2131165494;
        public static int txplayer_ic_vod_play_normal = 2131165495;
        public static int txplayer_ic_vod_thumb = 2131165496;
        public static int txplayer_loading_icon = 2131165497;
        public static int txplayer_sound_off = 2131165498;
        public static int txplayer_sound_on = 2131165499;

        private drawable() {
        }
    }

    public static final class id {
        public static int bottom_Layout = 2131230831;
        public static int btn_back_icon = 2131230834;
        public static int btn_close_icon = 2131230837;
        public static int btn_fullscreen_icon = 2131230842;
        public static int btn_kuaijin_icon = 2131230843;
        public static int btn_kuaitui_icon = 2131230844;
        public static int btn_pip_icon = 2131230845;
        public static int btn_play_pause_icon = 2131230846;
        public static int btn_switch_icon = 2131230850;
        public static int container = 2131230883;
        public static int duration_textView = 2131230943;
        public static int loading_imageView = 2131231055;
        public static int progressBar = 2131231134;
        public static int progress_seekBar = 2131231137;
        public static int progress_textView = 2131231138;
        public static int title_textView = 2131231304;

        private id() {
        }
    }

    public static final class layout {
        public static int float_player_controls_layout = 2131427428;
        public static int txplayer_control_layout = 2131427464;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131623965;

        private string() {
        }
    }

    private R() {
    }
}
