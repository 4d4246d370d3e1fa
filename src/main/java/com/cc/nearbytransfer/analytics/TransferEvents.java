/*
 * Holds the event codes reported through TransferAnalytics.onEvent and onResult. They cover the
 * send or receive choice, which UI is shown or switched to, the outcome, the discovery channel
 * (UDP or BLE), taps, and the handshake wait, success and failure. The class only holds constants
 * and cannot be instantiated.
 */
package com.cc.nearbytransfer.analytics;

/** 试传统计事件码。 */
public final class TransferEvents {

    public static final String SEND = "tr_s";
    public static final String UI_SWITCH_NEW = "tr_ui_sw_n";
    public static final String RECEIVE = "tr_r";
    public static final String UI_SWITCH_OLD = "tr_ui_sw_o";
    public static final String UI_NEW = "tr_ui_new";
    public static final String UI_OLD = "tr_ui_old";
    public static final String OK = "tr_ok";
    public static final String FAIL = "tr_fail";

    public static final String DISCOVER_UDP = "tr_d_u";
    public static final String DISCOVER_BLE = "tr_d_b";

    public static final String UI_TAP = "tr_ui_tap";
    public static final String HS_WAIT = "tr_hs_wait";
    public static final String HS_OK = "tr_hs_ok";
    public static final String HS_FAIL = "tr_hs_fail";

    private TransferEvents() {
    }
}
