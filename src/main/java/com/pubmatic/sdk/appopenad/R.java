package com.pubmatic.sdk.appopenad;

public final class R {
   private R() {
   }

   public static final class animator {
      public static int pob_progress_animator = 2130837520;

      private animator() {
      }
   }

   public static final class color {
      public static int pob_app_name_text_color = 2131099953;
      public static int pob_app_open_header_bg = 2131099954;
      public static int pob_background_white = 2131099955;
      public static int pob_button_background = 2131099956;
      public static int pob_button_pressed = 2131099957;
      public static int pob_content_background = 2131099958;
      public static int pob_custom_page_background_color = 2131099962;
      public static int pob_forward_arrow_blue = 2131099963;
      public static int pob_forward_arrow_color = 2131099964;
      public static int pob_forward_text_color = 2131099965;
      public static int pob_forward_text_gray = 2131099966;
      public static int pob_semi_transparent_color = 2131099973;
      public static int pob_spinner_background = 2131099975;

      private color() {
      }
   }

   public static final class dimen {
      public static int pob_app_icon_margin_end = 2131165546;
      public static int pob_app_icon_size = 2131165547;
      public static int pob_app_name_max_width = 2131165548;
      public static int pob_app_name_text_size = 2131165549;
      public static int pob_content_padding = 2131165554;
      public static int pob_continue_text_margin_end = 2131165555;
      public static int pob_continue_text_size = 2131165556;
      public static int pob_forward_arrow_margin_end = 2131165626;
      public static int pob_forward_arrow_size = 2131165627;
      public static int pob_forward_btn_margin_start = 2131165628;
      public static int pob_forward_btn_padding_end = 2131165629;
      public static int pob_forward_btn_padding_start = 2131165630;
      public static int pob_forward_btn_size = 2131165631;
      public static int pob_header_bottom_margin = 2131165632;
      public static int pob_header_height = 2131165633;
      public static int pob_header_item_spacing = 2131165634;
      public static int pob_header_left_corner_radius = 2131165635;
      public static int pob_header_padding = 2131165636;
      public static int pob_header_padding_start = 2131165637;
      public static int pob_header_right_corner_radius = 2131165638;
      public static int pob_header_width = 2131165639;
      public static int pob_loading_indicator_margin_end = 2131165653;
      public static int pob_vector_icon_height = 2131165671;
      public static int pob_vector_icon_width = 2131165672;
      public static int pob_webview_corner_radius = 2131165673;

      private dimen() {
      }
   }

   public static final class drawable {
      public static int pob_circular_progress_drawable = 2131231306;
      public static int pob_header_rounded_background = 2131231311;
      public static int pob_ic_forward_arrow_blue = 2131231319;
      public static int pob_webview_rounded_background = 2131231333;

      private drawable() {
      }
   }

   public static final class id {
      public static int pob_app_icon = 2131362475;
      public static int pob_app_name = 2131362476;
      public static int pob_app_open_forward_btn = 2131362477;
      public static int pob_app_open_forward_icon = 2131362478;
      public static int pob_content_container = 2131362480;
      public static int pob_continue_to_app = 2131362481;
      public static int pob_header_action_container = 2131362493;
      public static int pob_header_container = 2131362494;
      public static int pob_loading_indicator = 2131362501;

      private id() {
      }
   }

   public static final class layout {
      public static int pob_app_open_ad_container = 2131558595;

      private layout() {
      }
   }

   public static final class string {
      public static int app_name = 2131886129;
      public static int pob_app_icon_description = 2131886421;
      public static int pob_continue_to_app = 2131886422;
      public static int pob_forward_button_description = 2131886423;
      public static int pob_loading_progress_description = 2131886424;

      private string() {
      }
   }
}
