package com.cc.common;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int angle = 2130968628;
        public static int auto_start = 2130968650;
        public static int base_alpha = 2130968686;
        public static int dropoff = 2130968992;
        public static int duration = 2130968993;
        public static int fixed_height = 2130969069;
        public static int fixed_width = 2130969070;
        public static int intensity = 2130969173;
        public static int relative_height = 2130969553;
        public static int relative_width = 2130969554;
        public static int repeat_count = 2130969556;
        public static int repeat_delay = 2130969557;
        public static int repeat_mode = 2130969558;
        public static int rlRoundAsCircle = 2130969561;
        public static int rlRoundBottomLeft = 2130969562;
        public static int rlRoundBottomRight = 2130969563;
        public static int rlRoundTopLeft = 2130969564;
        public static int rlRoundTopRight = 2130969565;
        public static int rlRoundedCornerRadius = 2130969566;
        public static int rlRoundingBorderColor = 2130969567;
        public static int rlRoundingBorderWidth = 2130969568;
        public static int rlRoundingElevation = 2130969569;
        public static int shape = 2130969591;
        public static int tilt = 2130969804;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int colorAccent = 2131099704;
        public static int colorPrimary = 2131099711;
        public static int colorPrimaryDark = 2131099712;
        public static int loading_tv_color = 2131099807;
        public static int purple_200 = 2131100504;
        public static int purple_500 = 2131100505;
        public static int purple_700 = 2131100506;
        public static int seek_bar_color_1 = 2131100516;
        public static int seek_bar_color_2 = 2131100517;
        public static int seek_bar_color_3 = 2131100518;
        public static int teal_200 = 2131100528;
        public static int teal_700 = 2131100529;
        public static int text_color_1 = 2131100531;
        public static int title_color = 2131100535;
        public static int transparent = 2131100539;
        public static int white = 2131100541;

        private color() {
        }
    }

    public static final class dimen {
        public static int card_margin = 2131165266;
        public static int dialog_padding = 2131165329;
        public static int dp_16 = 2131165332;
        public static int dp_2 = 2131165333;
        public static int dp_200 = 2131165334;
        public static int dp_24 = 2131165335;
        public static int dp_32 = 2131165336;
        public static int dp_4 = 2131165337;
        public static int dp_48 = 2131165338;
        public static int dp_56 = 2131165339;
        public static int dp_64 = 2131165340;
        public static int dp_8 = 2131165341;
        public static int fbutton_default_conner_radius = 2131165345;
        public static int fbutton_default_padding_bottom = 2131165346;
        public static int fbutton_default_padding_left = 2131165347;
        public static int fbutton_default_padding_right = 2131165348;
        public static int fbutton_default_padding_top = 2131165349;
        public static int fbutton_default_shadow_height = 2131165350;
        public static int px_1 = 2131166001;
        public static int sp_12 = 2131166003;
        public static int sp_14 = 2131166004;
        public static int sp_16 = 2131166005;
        public static int sp_18 = 2131166006;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background_circle_splash = 2131230844;
        public static int bg_gradient = 2131230852;
        public static int float_bottom = 2131230910;
        public static int float_btn = 2131230911;
        public static int float_btn_bg = 2131230912;
        public static int float_close = 2131230913;
        public static int float_top = 2131230914;
        public static int ic_cadpa_12 = 2131230926;
        public static int ic_cadpa_16 = 2131230927;
        public static int ic_cadpa_8 = 2131230928;
        public static int ic_launcher_background = 2131230938;
        public static int ic_launcher_foreground = 2131230939;
        public static int ic_menu_beian = 2131230945;
        public static int ic_menu_beian_black = 2131230946;
        public static int list_item_ad_bg = 2131231013;
        public static int splash_bg_color = 2131231119;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_layout = 2131296367;
        public static int ads_widget_container = 2131296369;
        public static int close = 2131296524;
        public static int cw_0 = 2131296550;
        public static int cw_180 = 2131296551;
        public static int cw_270 = 2131296552;
        public static int cw_90 = 2131296553;
        public static int express_ad_container = 2131296678;
        public static int float_bottom = 2131296694;
        public static int float_close = 2131296695;
        public static int float_more = 2131296696;
        public static int float_top = 2131296697;
        public static int icon = 2131296721;
        public static int linear = 2131296786;
        public static int menu = 2131296855;
        public static int menu_mask = 2131296856;
        public static int ppp = 2131297043;
        public static int radial = 2131297053;
        public static int remember = 2131297059;
        public static int restart = 2131297061;
        public static int reverse = 2131297062;
        public static int slts_icon = 2131297109;
        public static int splash_bg = 2131297120;
        public static int splash_container = 2131297121;
        public static int splash_layout = 2131297122;
        public static int splash_title = 2131297123;
        public static int textView = 2131297173;
        public static int tips = 2131297191;
        public static int tips2 = 2131297192;
        public static int title = 2131297193;
        public static int tv_img = 2131297234;
        public static int tv_tips = 2131297241;
        public static int web = 2131297266;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_pp = 2131492904;
        public static int activity_splash_base = 2131492906;
        public static int copy_dialog = 2131492910;
        public static int exit_dialog = 2131492928;
        public static int feedback_tips_dialog = 2131492947;
        public static int float_v = 2131492948;
        public static int fragment_ad_layout = 2131492953;
        public static int native_ad_layout = 2131493021;
        public static int permissions_camera_dialog = 2131493033;
        public static int permissions_dialog = 2131493034;
        public static int permissions_read_dialog = 2131493035;
        public static int private_dialog = 2131493040;
        public static int private_dialog22 = 2131493041;
        public static int private_dialog_tips = 2131493042;
        public static int private_dialog_tips_remember = 2131493043;
        public static int rate_dialog = 2131493044;
        public static int reward_dialog = 2131493046;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689474;
        public static int ic_launcher_round = 2131689477;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_desc = 2131820640;
        public static int click_to_skip = 2131820677;
        public static int mail_address = 2131820877;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886091;
        public static int MyDialog = 2131886416;
        public static int MyDialogTheme = 2131886417;
        public static int Theme_AppCompat_Light_NoActionBar_FullScreen = 2131886701;
        public static int buttonBarNegative = 2131887280;
        public static int buttonBarNeutral = 2131887281;
        public static int buttonBarPositive = 2131887282;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] RoundedLayout = {2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569};
        public static int RoundedLayout_rlRoundAsCircle = 0;
        public static int RoundedLayout_rlRoundBottomLeft = 1;
        public static int RoundedLayout_rlRoundBottomRight = 2;
        public static int RoundedLayout_rlRoundTopLeft = 3;
        public static int RoundedLayout_rlRoundTopRight = 4;
        public static int RoundedLayout_rlRoundedCornerRadius = 5;
        public static int RoundedLayout_rlRoundingBorderColor = 6;
        public static int RoundedLayout_rlRoundingBorderWidth = 7;
        public static int RoundedLayout_rlRoundingElevation = 8;
        public static int[] ShimmerFrameLayout = {2130968628, 2130968650, 2130968686, 2130968992, 2130968993, 2130969069, 2130969070, 2130969173, 2130969553, 2130969554, 2130969556, 2130969557, 2130969558, 2130969591, 2130969804};
        public static int ShimmerFrameLayout_angle = 0;
        public static int ShimmerFrameLayout_auto_start = 1;
        public static int ShimmerFrameLayout_base_alpha = 2;
        public static int ShimmerFrameLayout_dropoff = 3;
        public static int ShimmerFrameLayout_duration = 4;
        public static int ShimmerFrameLayout_fixed_height = 5;
        public static int ShimmerFrameLayout_fixed_width = 6;
        public static int ShimmerFrameLayout_intensity = 7;
        public static int ShimmerFrameLayout_relative_height = 8;
        public static int ShimmerFrameLayout_relative_width = 9;
        public static int ShimmerFrameLayout_repeat_count = 10;
        public static int ShimmerFrameLayout_repeat_delay = 11;
        public static int ShimmerFrameLayout_repeat_mode = 12;
        public static int ShimmerFrameLayout_shape = 13;
        public static int ShimmerFrameLayout_tilt = 14;

        private styleable() {
        }
    }

    public static final class xml {
        public static int common_file_path = 2132017152;
        public static int file_paths = 2132017153;
        public static int gdt_file_path = 2132017154;
        public static int pangle_file_paths = 2132017155;

        private xml() {
        }
    }
}
