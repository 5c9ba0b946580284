package com.lanvelor.fnsdk.tool.fnadv;

public final class R {

    public static final class drawable {
        private drawable() {}

        public static int fnsdk_demo_app_icon  = 0x7F070054;
    }

    public static final class layout {
        private layout() {}

        public static int fnsdk_demo_activity_main  = 0x7F0A0007;
    }

    public static final class id {

        public static final int fn_btn_show_banner_ad  = 0x7F070165;

        public static final int fn_btn_show_interstitial_ad  = 0x7F070168;

        public static final int fn_btn_show_splash_ad  = 0x7F07016A;

        public static final int fn_btn_show_video_ad  = 0x7F07016B;

        public static final int fn_btn_had_loaded_video  = 0x7F070164;
        
        public static final int fn_btn_show_native_ad  = 0x7F070169;

        public static final int fn_btn_close_banner_ad  = 0x7F070162;

        public static final int fn_btn_close_native_ad  = 0x7F070163;
        
        public static final int fn_btn_show_google_ad  = 0x7F070167;

        public static final int fn_btn_show_full_screen_ad  = 0x7F070166;
    }
}
