package com.linecorp.trident.android;

public final class R {
  private R() {
    // Prevent instantiation of this class
  }

  public static final class color {
    private color() {
      // Prevent instantiation of this class
    }

    public static int auth_line_game_terms_allow_button_text_shadow = 0x7f060035;
    public static int auth_line_game_terms_bottom = 0x7f060036;
    public static int auth_line_game_terms_button_text = 0x7f060037;
    public static int auth_line_game_terms_cancel_button_text_shadow = 0x7f060038;
    public static int auth_line_game_terms_topbar_text = 0x7f060039;
    public static int auth_line_game_welcome_background_land = 0x7f06003a;
    public static int auth_line_game_welcome_background_port = 0x7f06003b;
    public static int auth_line_game_welcome_guest_connect_button_shadow = 0x7f06003c;
    public static int auth_line_game_welcome_guest_connect_button_text = 0x7f06003d;
    public static int auth_line_game_welcome_line_connect_button_shadow = 0x7f06003e;
    public static int auth_line_game_welcome_line_connect_button_text = 0x7f06003f;
    public static int auth_line_lead_message_1 = 0x7f060040;
    public static int auth_line_lead_message_2 = 0x7f060041;
    public static int black = 0x7f060047;
    public static int gray = 0x7f0600a8;
    public static int white = 0x7f060182;
  }

  public static final class dimen {
    private dimen() {
      // Prevent instantiation of this class
    }

    public static int activity_horizontal_margin = 0x7f070051;
    public static int activity_vertical_margin = 0x7f070052;
  }

  public static final class drawable {
    private drawable() {
      // Prevent instantiation of this class
    }

    public static int auth_line_guest_play_terms_bottom_line = 0x7f080095;
    public static int auth_line_guest_play_terms_button_allow = 0x7f080096;
    public static int auth_line_guest_play_terms_button_cancel = 0x7f080097;
    public static int auth_line_guest_play_terms_navbar_bg = 0x7f080098;
    public static int auth_line_welcome_bg_land = 0x7f080099;
    public static int auth_line_welcome_bg_port = 0x7f08009a;
    public static int ic_launcher = 0x7f080169;
    public static int ic_stat = 0x7f080175;
    public static int lead_line_btn_small_normal = 0x7f080181;
    public static int lead_line_btn_small_pressed = 0x7f080182;
    public static int li_login_img = 0x7f080183;
    public static int li_login_img_w = 0x7f080184;
    public static int login_btn_guest = 0x7f08018b;
    public static int login_btn_icon_line = 0x7f08018c;
    public static int login_btn_login_line_01g = 0x7f08018d;
    public static int trident_close = 0x7f08026e;
  }

  public static final class id {
    private id() {
      // Prevent instantiation of this class
    }

    public static int auth_line_game_terms_bottom = 0x7f0a0070;
    public static int auth_line_game_terms_content = 0x7f0a0071;
    public static int auth_line_game_terms_progressbar = 0x7f0a0072;
    public static int auth_line_game_terms_topbar = 0x7f0a0073;
    public static int auth_line_game_terms_webview = 0x7f0a0074;
    public static int termAgree = 0x7f0a0353;
    public static int termDisagree = 0x7f0a0354;
  }

  public static final class layout {
    private layout() {
      // Prevent instantiation of this class
    }

    public static int line_game_kr_terms = 0x7f0d0066;
    public static int line_game_terms = 0x7f0d0067;
  }

  public static final class string {
    private string() {
      // Prevent instantiation of this class
    }

    public static int auth_line_button_cancel = 0x7f12003f;
    public static int auth_line_button_close = 0x7f120040;
    public static int auth_line_button_ok = 0x7f120041;
    public static int auth_line_game_terms_allow = 0x7f120042;
    public static int auth_line_game_terms_cancel = 0x7f120043;
    public static int auth_line_game_terms_loading = 0x7f120044;
    public static int auth_line_game_terms_reload = 0x7f120045;
    public static int auth_line_game_terms_timeout = 0x7f120046;
    public static int auth_line_game_terms_title = 0x7f120047;
  }

  public static final class style {
    private style() {
      // Prevent instantiation of this class
    }

    public static int AppBaseTheme = 0x7f130006;
    public static int AppTheme = 0x7f130007;
  }
}
