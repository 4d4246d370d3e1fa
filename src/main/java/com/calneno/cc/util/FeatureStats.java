/*
 * Sends feature-usage analytics through Umeng's MobclickAgent. Every event uses one of two event
 * ids, a click id or a result id, and carries one short code from the public constants as its
 * value. send drops null or empty codes, skips silently when the application instance is null, and
 * swallows any Throwable so that analytics never interrupt the caller. trackTab keeps the last
 * reported tab position in a static field, so repeated reports of the same tab send nothing until
 * the position changes or resetTabState clears it.
 */
package com.calneno.cc.util;

import com.calneno.cc.MainApplication;
import com.umeng.analytics.MobclickAgent;

public final class FeatureStats {

    /**
     * Event id used by track for user actions; trackResult uses EVENT_RESULT instead, so the same
     * value code can be counted under either event.
     */
    private static final String EVENT_CLICK = "fc";
    private static final String EVENT_RESULT = "fr";

    public static final String TAB_SCAN = "t0";
    public static final String TAB_EXPORT = "t1";
    public static final String TAB_SUFFIX = "t2";
    public static final String TAB_ABOUT = "t3";

    public static final String SC_START = "sc_go";
    public static final String SC_IMPORT = "sc_in";
    public static final String SC_SHARE = "sc_sh";
    public static final String SC_DELETE = "sc_dl";

    public static final String SC_SOURCE_EXPORT = "sc_se";
    public static final String SC_SOURCE_GATE = "sc_sg";
    public static final String SC_SOURCE_ALL = "sc_sa";
    public static final String SC_SOURCE_RECV = "sc_sr";

    public static final String SC_SUFFIX_FILTER = "sc_sf";
    public static final String SC_DETAIL = "sc_dt";

    public static final String EX_EXPORT = "ex_go";
    public static final String EX_SHARE = "ex_sh";
    public static final String EX_COPY_PKG = "ex_cp";
    public static final String EX_MORE = "ex_mo";

    public static final String SX_SHARE = "sx_sh";
    public static final String SX_DELETE = "sx_dl";

    public static final String TB_SUFFIX_HELP = "tb_h";  // title bar: 格式说明
    public static final String TB_SUFFIX_ADD = "tb_a";   // title bar: 添加自定义
    public static final String TB_SEARCH = "tb_s";       // title bar: 搜索
    public static final String TB_RECEIVE = "tb_r";      // title bar: 接收模式

    public static final String AB_SHARE_APP = "ab_sa";
    public static final String AB_FEEDBACK = "ab_fb";
    public static final String AB_COMMON_SETTINGS = "ab_cs";
    public static final String AB_BG = "ab_bg";
    public static final String AB_BUY = "ab_by";
    public static final String AB_RATE = "ab_rt";
    public static final String AB_PRIVACY = "ab_pp";
    public static final String AB_LOGIN_CARD = "ab_lg_card";
    public static final String AB_MEMBER_CARD = "ab_mc_card";

    public static final String AB_LOGIN_BTN = "ab_lg_btn";
    public static final String AB_MEMBER_ROW = "ab_mc_row";
    public static final String AB_LOGIN_MB = "ab_lg_mb";

    public static final String AB_LOGOUT = "ab_lo";
    public static final String AB_DELETE_ACCOUNT = "ab_da";
    public static final String AB_SETTINGS_AUTO_SCAN_ON = "ab_as_on";
    public static final String AB_SETTINGS_AUTO_SCAN_OFF = "ab_as_off";

    public static final String TR_SEND = "tr_s";
    public static final String TR_RECEIVE = "tr_r";
    public static final String TR_OK = "tr_ok";
    public static final String TR_FAIL = "tr_fail";

    public static final String TR_D_U = "tr_d_u";
    public static final String TR_D_B = "tr_d_b";
    // 握手结果
    public static final String TR_HS_WAIT = "tr_hs_wait";
    public static final String TR_HS_OK = "tr_hs_ok";
    public static final String TR_HS_FAIL = "tr_hs_fail";
    // 传输选择界面
    public static final String TR_UI_OLD = "tr_ui_old";
    public static final String TR_UI_NEW = "tr_ui_new";
    public static final String TR_UI_SW_OLD = "tr_ui_sw_o";  // 切到旧版
    public static final String TR_UI_SW_NEW = "tr_ui_sw_n";  // 切到新版
    public static final String TR_UI_TAP = "tr_ui_tap";      // 点击发送 / 接收

    /**
     * Index i holds the code sent for tab position i: for example, position 2 sends "t2"
     * (TAB_SUFFIX).
     */
    private static final String[] TABS = {TAB_SCAN, TAB_EXPORT, TAB_SUFFIX, TAB_ABOUT};
    /**
     * -1 means no tab has been reported yet. The field is static, so it is shared by every caller
     * in the process.
     */
    private static int lastTabPosition = -1;

    private FeatureStats() {}

    public static void track(String eventValue) {
        send(EVENT_CLICK, eventValue);
    }

    public static void trackResult(String eventValue) {
        send(EVENT_RESULT, eventValue);
    }

    private static void send(String eventId, String eventValue) {
        if (eventValue == null || eventValue.isEmpty()) return;
        try {
            MainApplication app = MainApplication.getInstance();
            if (app == null) return;
            // The value code is passed as the single string argument of onEvent under the chosen
            // event id.
            MobclickAgent.onEvent(app, eventId, eventValue);
        } catch (Throwable ignored) {
            // 统计失败不影响主流程
        }
    }

    public static void trackTab(int position) {
        // Out-of-range positions return early and leave lastTabPosition unchanged.
        if (position < 0 || position >= TABS.length) return;
        // Reports 1, 1, 2, 1 send "t1", "t2" and "t1": the second 1 is dropped because it matches
        // the last one sent.
        if (position == lastTabPosition) return;
        lastTabPosition = position;
        track(TABS[position]);
    }

    public static void resetTabState() {
        // After a reset, the next trackTab with a valid position always sends, even if that
        // position matches the one sent before the reset.
        lastTabPosition = -1;
    }
}
