package com.linecorp.trident.unity;

public final class R {
    private R() {}

    public static final class color {

        private color() {}

        public static int auth_line_game_terms_allow_button_text_shadow = 2131099701;
        public static int auth_line_game_terms_bottom = 2131099702;
        public static int auth_line_game_terms_button_text = 2131099703;
        public static int auth_line_game_terms_cancel_button_text_shadow = 2131099704;
        public static int auth_line_game_terms_topbar_text = 2131099705;
        public static int auth_line_game_welcome_background_land = 2131099706;
        public static int auth_line_game_welcome_background_port = 2131099707;
        public static int auth_line_game_welcome_guest_connect_button_shadow = 2131099708;
        public static int auth_line_game_welcome_guest_connect_button_text = 2131099709;
        public static int auth_line_game_welcome_line_connect_button_shadow = 2131099710;
        public static int auth_line_game_welcome_line_connect_button_text = 2131099711;
        public static int auth_line_lead_message_1 = 2131099712;
        public static int auth_line_lead_message_2 = 2131099713;
        public static int black = 2131099719;
        public static int gray = 2131099816;
        public static int white = 2131100034;
    }

    public static final class dimen {

        private dimen() {}

        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
    }

    public static final class drawable {

        private drawable() {}

        public static int auth_line_guest_play_terms_bottom_line = 2131230869;
        public static int auth_line_guest_play_terms_button_allow = 2131230870;
        public static int auth_line_guest_play_terms_button_cancel = 2131230871;
        public static int auth_line_guest_play_terms_navbar_bg = 2131230872;
        public static int auth_line_welcome_bg_land = 2131230873;
        public static int auth_line_welcome_bg_port = 2131230874;
        public static int ic_launcher = 2131231081;
        public static int ic_stat = 2131231093;
        public static int lead_line_btn_small_normal = 2131231105;
        public static int lead_line_btn_small_pressed = 2131231106;
        public static int li_login_img = 2131231107;
        public static int li_login_img_w = 2131231108;
        public static int login_btn_guest = 2131231115;
        public static int login_btn_icon_line = 2131231116;
        public static int login_btn_login_line_01g = 2131231117;
        public static int trident_close = 2131231342;
    }

    public static final class id {

        private id() {}

        public static int auth_line_game_terms_bottom = 2131361904;
        public static int auth_line_game_terms_content = 2131361905;
        public static int auth_line_game_terms_progressbar = 2131361906;
        public static int auth_line_game_terms_topbar = 2131361907;
        public static int auth_line_game_terms_webview = 2131361908;
        public static int termAgree = 2131362643;
        public static int termDisagree = 2131362644;
    }

    public static final class layout {

        private layout() {}

        public static int line_game_kr_terms = 2131558502;
        public static int line_game_terms = 2131558503;
    }

    public static final class string {

        private string() {}

        public static int auth_line_button_cancel = 2131886143;
        public static int auth_line_button_close = 2131886144;
        public static int auth_line_button_ok = 2131886145;
        public static int auth_line_game_terms_allow = 2131886146;
        public static int auth_line_game_terms_cancel = 2131886147;
        public static int auth_line_game_terms_loading = 2131886148;
        public static int auth_line_game_terms_reload = 2131886149;
        public static int auth_line_game_terms_timeout = 2131886150;
        public static int auth_line_game_terms_title = 2131886151;
    }

    public static final class style {

        private style() {}

        public static int AppBaseTheme = 2131951622;
        public static int AppTheme = 2131951623;
    }
}
