package com.cc.membership;

public final class R {
    private R() {
    }

    public static final class color {
        public static int gray_200 = 2131099798;
        public static int gray_500 = 2131099799;
        public static int gray_700 = 2131099800;
        public static int mb_backgroundColor = 2131100404;
        public static int mb_buttonDisabled = 2131100405;
        public static int mb_buttonNormal = 2131100406;
        public static int mb_buttonPressed = 2131100407;
        public static int mb_cardBackground = 2131100408;
        public static int mb_cardWarm = 2131100409;
        public static int mb_colorPrimary = 2131100410;
        public static int mb_colorPrimaryDark = 2131100411;
        public static int mb_cream = 2131100412;
        public static int mb_dividerColor = 2131100413;
        public static int mb_gold = 2131100414;
        public static int mb_goldDeep = 2131100415;
        public static int mb_goldLight = 2131100416;
        public static int mb_priceRed = 2131100417;
        public static int mb_redBright = 2131100418;
        public static int mb_redDeep = 2131100419;
        public static int mb_selectedFill = 2131100420;
        public static int mb_textColorHint = 2131100421;
        public static int mb_textColorPrimary = 2131100422;
        public static int mb_textColorSecondary = 2131100423;
        public static int mb_white = 2131100424;
        public static int my_colorAccent = 2131100481;
        public static int my_colorPrimary = 2131100482;
        public static int my_colorPrimaryDark = 2131100483;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_account_avatar = 2131230845;
        public static int bg_btn_membership_outline = 2131230847;
        public static int edit_text_shape_content = 2131230886;
        public static int ic_menu_box = 2131230947;
        public static int ic_menu_feedback = 2131230949;
        public static int ic_menu_home = 2131230950;
        public static int ic_menu_kf = 2131230951;
        public static int ic_menu_logout = 2131230953;
        public static int ic_menu_mail = 2131230954;
        public static int ic_menu_member = 2131230955;
        public static int ic_menu_noad = 2131230956;
        public static int ic_menu_pp = 2131230958;
        public static int ic_menu_rate = 2131230959;
        public static int ic_menu_read = 2131230960;
        public static int ic_menu_settings = 2131230961;
        public static int ic_menu_star = 2131230963;
        public static int ic_menu_upeate = 2131230965;
        public static int ic_menu_warning = 2131230966;
        public static int ic_menu_zs = 2131230967;
        public static int mb_bg_bottom_pay_btn = 2131231037;
        public static int mb_bg_button_primary = 2131231038;
        public static int mb_bg_button_secondary = 2131231039;
        public static int mb_bg_buy_header = 2131231040;
        public static int mb_bg_card = 2131231041;
        public static int mb_bg_discount_badge = 2131231042;
        public static int mb_bg_membership_offer_card = 2131231043;
        public static int mb_bg_package_card = 2131231044;
        public static int mb_bg_privilege_card_warm = 2131231045;
        public static int mb_bg_recommend_ribbon = 2131231046;
        public static int mb_bg_savings_pill = 2131231047;
        public static int mb_button_outline_light = 2131231048;
        public static int mb_button_primary_fixed = 2131231049;
        public static int mb_button_primary_light = 2131231050;
        public static int mb_button_primary_theme = 2131231051;
        public static int mb_button_wx = 2131231052;
        public static int mb_ic_check_circle = 2131231053;

        private drawable() {
        }
    }

    public static final class id {
        public static int account_avatar_container = 2131296319;
        public static int account_avatar_image = 2131296320;
        public static int account_avatar_text = 2131296321;
        public static int btnPay = 2131296475;
        public static int btnRenew = 2131296476;
        public static int buy_agreement_checkbox = 2131296487;
        public static int buy_agreement_row = 2131296488;
        public static int buy_agreement_text = 2131296489;
        public static int buy_bottom_bar = 2131296490;
        public static int buy_empty_retry = 2131296491;
        public static int buy_empty_state = 2131296492;
        public static int buy_empty_text = 2131296493;
        public static int buy_pending_card = 2131296494;
        public static int buy_pending_info = 2131296495;
        public static int buy_scroll = 2131296496;
        public static int ivCheck = 2131296770;
        public static int layoutExpireTime = 2131296779;
        public static int layoutMemberInfo = 2131296780;
        public static int login_agreement_checkbox = 2131296797;
        public static int login_agreement_row = 2131296798;
        public static int login_agreement_text = 2131296799;
        public static int login_code = 2131296800;
        public static int login_loading_cancel = 2131296801;
        public static int login_loading_hint = 2131296802;
        public static int login_loading_overlay = 2131296803;
        public static int login_loading_text = 2131296804;
        public static int login_mobile = 2131296805;
        public static int login_mobile_container = 2131296806;
        public static int login_mobile_submit = 2131296807;
        public static int login_mobile_toggle = 2131296808;
        public static int login_send_code = 2131296810;
        public static int login_wechat = 2131296811;
        public static int login_wechat_tips = 2131296812;
        public static int mb_agreement_msg = 2131296850;
        public static int membership_pending_card = 2131296853;
        public static int membership_pending_info = 2131296854;
        public static int privilege_icon = 2131297046;
        public static int privilege_label = 2131297047;
        public static int privilege_list_container = 2131297048;
        public static int rvPackages = 2131297070;
        public static int tvBottomPrice = 2131297216;
        public static int tvBottomSelected = 2131297217;
        public static int tvDiscount = 2131297218;
        public static int tvExpireTime = 2131297219;
        public static int tvExpireTimeLabel = 2131297220;
        public static int tvMemberStatus = 2131297222;
        public static int tvMemberType = 2131297223;
        public static int tvOriginalPrice = 2131297224;
        public static int tvPackageDesc = 2131297225;
        public static int tvPackageName = 2131297227;
        public static int tvPrice = 2131297229;
        public static int tvRecommend = 2131297230;
        public static int tvSavings = 2131297231;
        public static int tvUserName = 2131297232;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_buy_for_membership = 2131492893;
        public static int activity_login = 2131492898;
        public static int activity_membership = 2131492901;
        public static int item_mb_package = 2131492956;
        public static int item_privilege = 2131492958;
        public static int mb_dialog_agreement = 2131492988;

        private layout() {
        }
    }

    public static final class style {
        public static int Mb_AgreementDialog = 2131886405;
        public static int Mb_AgreementDialog_ButtonBar_Negative = 2131886406;
        public static int Mb_AgreementDialog_ButtonBar_Neutral = 2131886407;
        public static int Mb_AgreementDialog_ButtonBar_Positive = 2131886408;
        public static int Mb_ButtonOutlineLight = 2131886409;
        public static int Mb_ButtonPrimary = 2131886410;
        public static int Mb_ButtonPrimaryFixed = 2131886411;
        public static int Mb_ButtonPrimaryLight = 2131886412;
        public static int Mb_ButtonWx = 2131886414;
        public static int MembershipTheme = 2131886415;
        public static int Theme_Transparent = 2131886787;

        private style() {
        }
    }
}
