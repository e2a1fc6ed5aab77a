package com.google.android.gms.vision;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int circleCrop = 2130903153;
        public static final int imageAspectRatio = 2130903234;
        public static final int imageAspectRatioAdjust = 2130903235;
    }

    public static final class color {
        private color() {}
        public static final int common_action_bar_splitter = 2131034263;
        public static final int common_signin_btn_dark_text_default = 2131034265;
        public static final int common_signin_btn_dark_text_disabled = 2131034266;
        public static final int common_signin_btn_dark_text_focused = 2131034267;
        public static final int common_signin_btn_dark_text_pressed = 2131034268;
        public static final int common_signin_btn_default_background = 2131034269;
        public static final int common_signin_btn_light_text_default = 2131034270;
        public static final int common_signin_btn_light_text_disabled = 2131034271;
        public static final int common_signin_btn_light_text_focused = 2131034272;
        public static final int common_signin_btn_light_text_pressed = 2131034273;
        public static final int common_signin_btn_text_dark = 2131034274;
        public static final int common_signin_btn_text_light = 2131034275;
    }

    public static final class drawable {
        private drawable() {}
        public static final int common_full_open_on_phone = 2131165503;
        public static final int common_ic_googleplayservices = 2131165504;
        public static final int common_signin_btn_icon_dark = 2131165510;
        public static final int common_signin_btn_icon_disabled_dark = 2131165511;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2131165512;
        public static final int common_signin_btn_icon_disabled_focus_light = 2131165513;
        public static final int common_signin_btn_icon_disabled_light = 2131165514;
        public static final int common_signin_btn_icon_focus_dark = 2131165515;
        public static final int common_signin_btn_icon_focus_light = 2131165516;
        public static final int common_signin_btn_icon_light = 2131165517;
        public static final int common_signin_btn_icon_normal_dark = 2131165518;
        public static final int common_signin_btn_icon_normal_light = 2131165519;
        public static final int common_signin_btn_icon_pressed_dark = 2131165520;
        public static final int common_signin_btn_icon_pressed_light = 2131165521;
        public static final int common_signin_btn_text_dark = 2131165522;
        public static final int common_signin_btn_text_disabled_dark = 2131165523;
        public static final int common_signin_btn_text_disabled_focus_dark = 2131165524;
        public static final int common_signin_btn_text_disabled_focus_light = 2131165525;
        public static final int common_signin_btn_text_disabled_light = 2131165526;
        public static final int common_signin_btn_text_focus_dark = 2131165527;
        public static final int common_signin_btn_text_focus_light = 2131165528;
        public static final int common_signin_btn_text_light = 2131165529;
        public static final int common_signin_btn_text_normal_dark = 2131165530;
        public static final int common_signin_btn_text_normal_light = 2131165531;
        public static final int common_signin_btn_text_pressed_dark = 2131165532;
        public static final int common_signin_btn_text_pressed_light = 2131165533;
    }

    public static final class id {
        private id() {}
        public static final int adjust_height = 2131230933;
        public static final int adjust_width = 2131230934;
        public static final int none = 2131232215;
        public static final int normal = 2131232217;
        public static final int wrap_content = 2131233540;
    }

    public static final class integer {
        private integer() {}
        public static final int google_play_services_version = 2131296259;
    }

    public static final class string {
        private string() {}
        public static final int auth_google_play_services_client_facebook_display_name = 2131493066;
        public static final int auth_google_play_services_client_google_display_name = 2131493067;
        public static final int common_android_wear_notification_needs_update_text = 2131493227;
        public static final int common_android_wear_update_text = 2131493228;
        public static final int common_android_wear_update_title = 2131493229;
        public static final int common_google_play_services_api_unavailable_text = 2131493248;
        public static final int common_google_play_services_enable_button = 2131493249;
        public static final int common_google_play_services_enable_text = 2131493250;
        public static final int common_google_play_services_enable_title = 2131493251;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131493252;
        public static final int common_google_play_services_install_button = 2131493253;
        public static final int common_google_play_services_install_text_phone = 2131493254;
        public static final int common_google_play_services_install_text_tablet = 2131493255;
        public static final int common_google_play_services_install_title = 2131493256;
        public static final int common_google_play_services_invalid_account_text = 2131493257;
        public static final int common_google_play_services_invalid_account_title = 2131493258;
        public static final int common_google_play_services_needs_enabling_title = 2131493259;
        public static final int common_google_play_services_network_error_text = 2131493260;
        public static final int common_google_play_services_network_error_title = 2131493261;
        public static final int common_google_play_services_notification_needs_update_title = 2131493262;
        public static final int common_google_play_services_notification_ticker = 2131493263;
        public static final int common_google_play_services_sign_in_failed_text = 2131493264;
        public static final int common_google_play_services_sign_in_failed_title = 2131493265;
        public static final int common_google_play_services_unknown_issue = 2131493266;
        public static final int common_google_play_services_unsupported_text = 2131493267;
        public static final int common_google_play_services_unsupported_title = 2131493268;
        public static final int common_google_play_services_update_button = 2131493269;
        public static final int common_google_play_services_update_text = 2131493270;
        public static final int common_google_play_services_update_title = 2131493271;
        public static final int common_google_play_services_updating_text = 2131493272;
        public static final int common_google_play_services_updating_title = 2131493273;
        public static final int common_open_on_phone = 2131493286;
        public static final int common_signin_button_text = 2131493298;
        public static final int common_signin_button_text_long = 2131493299;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] LoadingImageView = { 2130903153, 2130903234, 2130903235 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    }
}
