/*
 * Stores the order currently being paid in private SharedPreferences so it outlasts the process.
 * savePendingOrder writes the order's trade number, product ID, amount, a pending flag and the
 * save time. getPendingOrder reads them back with empty or zero defaults, and clearPendingOrder
 * removes them all.
 */
package com.cc.membership.pay;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class WeChatPaySession {

    private static final String PREFS = "wechat_pay_session";
    private static final String KEY_OUT_TRADE_NO = "out_trade_no";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_AMOUNT_TOTAL = "amount_total";
    private static final String KEY_PENDING = "pending";
    private static final String KEY_LAST_PAY_AT = "last_pay_at";

    private final SharedPreferences preferences;

    public WeChatPaySession(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void savePendingOrder(WeChatPayModels.PrepayOrder order) {
        // A null order leaves any stored order untouched.
        if (order == null) {
            return;
        }
        // Null strings are stored as empty text. apply writes to disk in the background, but
        // readers see the new values at once.
        preferences.edit()
                .putString(KEY_OUT_TRADE_NO, safe(order.outTradeNo))
                .putString(KEY_PRODUCT_ID, safe(order.productId))
                .putInt(KEY_AMOUNT_TOTAL, order.amountTotal)
                .putBoolean(KEY_PENDING, true)
                .putLong(KEY_LAST_PAY_AT, System.currentTimeMillis())
                .apply();
    }

    /**
     * Always returns an object; with nothing saved, its fields are empty strings, 0 and false.
     */
    public PendingOrder getPendingOrder() {
        PendingOrder pendingOrder = new PendingOrder();
        pendingOrder.outTradeNo = preferences.getString(KEY_OUT_TRADE_NO, "");
        pendingOrder.productId = preferences.getString(KEY_PRODUCT_ID, "");
        pendingOrder.amountTotal = preferences.getInt(KEY_AMOUNT_TOTAL, 0);
        pendingOrder.pending = preferences.getBoolean(KEY_PENDING, false);
        pendingOrder.lastPayAt = preferences.getLong(KEY_LAST_PAY_AT, 0L);
        return pendingOrder;
    }

    public boolean hasPendingOrder() {
        PendingOrder pending = getPendingOrder();
        // Needs both the flag and a non-empty trade number, so an order saved without outTradeNo
        // does not count.
        return pending.pending && !TextUtils.isEmpty(pending.outTradeNo);
    }

    public void clearPendingOrder() {
        preferences.edit()
                .remove(KEY_OUT_TRADE_NO)
                .remove(KEY_PRODUCT_ID)
                .remove(KEY_AMOUNT_TOTAL)
                .remove(KEY_PENDING)
                .remove(KEY_LAST_PAY_AT)
                .apply();
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * A snapshot of the stored values; changing its fields does not write them back.
     */
    public static class PendingOrder {
        public String outTradeNo;
        public String productId;
        public int amountTotal;
        public boolean pending;
        public long lastPayAt;
    }
}
