package com.caltabex.astove.wbb;

public final class R {
   private R() {
   }

   public static final class array {
      public static int trident_deps = 2130903041;
      public static int trident_modules = 2130903042;

      private array() {
      }
   }

   public static final class color {
      public static int color_notif_text = 2131099746;
      public static int color_notif_title = 2131099747;
      public static int staticSplashScreenBackgroundColor = 2131099996;

      private color() {
      }
   }

   public static final class drawable {
      public static int app_banner = 2131230818;
      public static int app_icon_round = 2131230819;
      public static int ic_notif = 2131231085;
      public static int ic_notif_large = 2131231086;
      public static int ic_notif_white = 2131231087;
      public static int notif_background = 2131231287;

      private drawable() {
      }
   }

   public static final class id {
      public static int notif_image = 2131362444;
      public static int notif_message = 2131362445;
      public static int notif_title = 2131362446;
      public static int notification_background = 2131362447;
      public static int unitySurfaceView = 2131362677;

      private id() {
      }
   }

   public static final class layout {
      public static int notification_default = 2131558579;

      private layout() {
      }
   }

   public static final class mipmap {
      public static int app_icon = 2131689472;

      private mipmap() {
      }
   }

   public static final class string {
      public static int FreeformWindowOrientation_landscape = 2131886088;
      public static int FreeformWindowOrientation_portrait = 2131886089;
      public static int FreeformWindowSize_maximize = 2131886090;
      public static int FreeformWindowSize_phone = 2131886091;
      public static int FreeformWindowSize_tablet = 2131886092;
      public static int app_name = 2131886129;
      public static int com_google_firebase_crashlytics_mapping_file_id = 2131886168;
      public static int default_web_client_id = 2131886221;
      public static int firebase_database_url = 2131886302;
      public static int game_view_content_description = 2131886303;
      public static int gcm_defaultSenderId = 2131886304;
      public static int google_api_key = 2131886305;
      public static int google_app_id = 2131886306;
      public static int google_crash_reporting_api_key = 2131886307;
      public static int google_storage_bucket = 2131886308;
      public static int project_id = 2131886428;

      private string() {
      }
   }

   public static final class style {
      public static int BaseUnityTheme = 2131951817;
      public static int NotificationText = 2131951866;
      public static int NotificationTitle = 2131951867;
      public static int UnityThemeSelector = 2131952095;
      public static int UnityThemeSelector_Translucent = 2131952096;

      private style() {
      }
   }

   public static final class xml {
      public static int filepaths = 2132082692;
      public static int network_security_config = 2132082694;

      private xml() {
      }
   }
}
