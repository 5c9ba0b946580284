package com.lanvelor.sdk.demo;

public final class R {

    public static final class xml {

        public static final int hw_file_paths  = 0x7F0F0009;

        public static final int network_security_config  = 0x7F0F0002;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7F0D0162;

        public static final int AppTheme = 0x7F0D0006;

        public static final int FullScreenTheme = 0x7F0D016F;
    }

    public static final class string {

        public static final int facebook_client_token = 0x7f0c00b1;

        public static final int fb_app_id = 0x7f0c00b5;

        public static final int firebase_database_url = 0x7f0c00be;

        public static final int gcm_defaultSenderId = 0x7f0c00ca;

        public static final int google_api_key = 0x7f0c00ce;

        public static final int google_app_id = 0x7f0c00cf;

        public static final int google_crash_reporting_api_key = 0x7f0c00d0;

        public static final int google_game_app_id = 0x7f0c00d1;

        public static final int google_storage_bucket = 0x7f0c00d3;

        public static final int kakao_app_key = 0x7f0c00df;

        public static final int kakao_scheme = 0x7f0c00e0;

        public static final int kakaolink_host = 0x7f0c00e1;

        public static final int project_id = 0x7f0c015e;

        public static final int welvaren_push_api_key = 0x7f0c016d;

        public static final int welvaren_push_app_id = 0x7f0c016e;

        public static final int welvaren_push_db_url = 0x7f0c016f;

        public static final int welvaren_push_send_id = 0x7f0c0170;

        public static final int thirdSdkConfig = 0x7f0c0178;
    }

    public static final class integer {

        public static final int com_vk_sdk_AppId = 0x7f080006;
    }
}
