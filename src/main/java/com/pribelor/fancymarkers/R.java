package com.pribelor.fancymarkers;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;

        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiTiltGestures = 18;
        public static final int MapAttrs_uiZoomControls = 19;
        public static final int MapAttrs_uiZoomGestures = 20;
        public static final int MapAttrs_useViewLifecycle = 21;
        public static final int MapAttrs_zOrderOnTop = 22;

        public static final int[] LoadingImageView = new int[]{
                2130968713,
                2130968927,
                2130968928
        };

        public static final int[] MapAttrs = new int[]{
                2130968621,
                2130968668,
                2130968669,
                2130968670,
                2130968671,
                2130968672,
                2130968673,
                2130968674,
                2130968943,
                2130968944,
                2130968945,
                2130968946,
                2130968974,
                2130968977,
                2130969232,
                2130969233,
                2130969234,
                2130969235,
                2130969236,
                2130969237,
                2130969238,
                2130969252,
                2130969273
        };

        private styleable() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131820768;
        public static final int common_google_play_services_enable_text = 2131820769;
        public static final int common_google_play_services_enable_title = 2131820770;
        public static final int common_google_play_services_install_button = 2131820771;
        public static final int common_google_play_services_install_title = 2131820773;
        public static final int common_google_play_services_notification_ticker = 2131820775;
        public static final int common_google_play_services_unknown_issue = 2131820776;
        public static final int common_google_play_services_unsupported_text = 2131820777;
        public static final int common_google_play_services_update_button = 2131820778;
        public static final int common_google_play_services_update_text = 2131820779;
        public static final int common_google_play_services_update_title = 2131820780;
        public static final int common_open_on_phone = 2131820783;
        public static final int common_signin_button_text = 2131820784;
        public static final int common_signin_button_text_long = 2131820785;

        private string() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;

        private integer() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296303;
        public static final int adjust_width = 2131296304;
        public static final int hybrid = 2131296551;
        public static final int none = 2131296730;
        public static final int normal = 2131296731;
        public static final int satellite = 2131296834;
        public static final int terrain = 2131296891;

        private id() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230920;
        public static final int ic_plusone_medium_off_client = 2131231125;
        public static final int ic_plusone_small_off_client = 2131231126;
        public static final int ic_plusone_standard_off_client = 2131231127;
        public static final int ic_plusone_tall_off_client = 2131231128;
        public static final int powered_by_google_dark = 2131231202;
        public static final int powered_by_google_light = 2131231203;

        private drawable() {
        }
    }

    public static final class attr {
        public static final int cameraBearing = 2130968668;
        public static final int cameraTargetLat = 2130968671;
        public static final int cameraTargetLng = 2130968672;
        public static final int cameraTilt = 2130968673;
        public static final int cameraZoom = 2130968674;
        public static final int circleCrop = 2130968713;
        public static final int imageAspectRatio = 2130968927;
        public static final int imageAspectRatioAdjust = 2130968928;
        public static final int liteMode = 2130968974;
        public static final int mapType = 2130968977;
        public static final int uiCompass = 2130969232;
        public static final int uiMapToolbar = 2130969233;
        public static final int uiRotateGestures = 2130969234;
        public static final int uiScrollGestures = 2130969235;
        public static final int uiTiltGestures = 2130969236;
        public static final int uiZoomControls = 2130969237;
        public static final int uiZoomGestures = 2130969238;
        public static final int useViewLifecycle = 2130969252;
        public static final int zOrderOnTop = 2130969273;

        private attr() {
        }
    }
}
