/*
 * Starts a WeChat payment through the OpenSDK from a prepay order issued by the server. pay checks
 * that an app ID is configured, that the order has payment parameters and that WeChat is
 * installed. It then builds a PayReq, fills default values for appId and packageValue, rejects the
 * request if a required field is empty, and sends it.
 */
package com.cc.membership.pay;

import android.content.Context;
import android.text.TextUtils;

import com.cc.membership.MembershipSDK;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayManager {

    public interface Callback<T> {
        void onSuccess(T result);
        void onError(String message);
    }

    /**
     * Builds the API on the application context and registers the configured app ID on every call;
     * pay calls this each time.
     */
    public static IWXAPI createApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), MembershipSDK.getWxAppId(), true);
        api.registerApp(MembershipSDK.getWxAppId());
        return api;
    }

    public static boolean canUseWeChatPay() {
        return !TextUtils.isEmpty(MembershipSDK.getWxAppId());
    }

    /**
     * Every path reports through callback exactly once, on the calling thread.
     */
    public static void pay(Context context, WeChatPayModels.PrepayOrder order, Callback<Void> callback) {
        if (!canUseWeChatPay()) {
            callback.onError("请先配置 WX_APP_ID");
            return;
        }
        if (order == null || order.payParams == null) {
            callback.onError("支付参数不存在");
            return;
        }
        IWXAPI api = createApi(context);
        if (!api.isWXAppInstalled()) {
            callback.onError("请先安装微信");
            return;
        }
        PayReq req = new PayReq();
        // A blank appId or packageValue from the server falls back to the configured ID or the
        // standard app-payment value.
        req.appId = TextUtils.isEmpty(order.payParams.appId) ? MembershipSDK.getWxAppId() : order.payParams.appId;
        req.partnerId = order.payParams.partnerId;
        req.prepayId = order.payParams.prepayId;
        req.packageValue = TextUtils.isEmpty(order.payParams.packageValue) ? "Sign=WXPay" : order.payParams.packageValue;
        req.nonceStr = order.payParams.nonceStr;
        req.timeStamp = order.payParams.timeStamp;
        req.sign = order.payParams.sign;
        // Runs after the defaults are applied, so a blank appId or packageValue from the server
        // alone does not fail.
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.nonceStr) || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            callback.onError("支付参数不完整，请检查服务端返回的 pay_params");
            return;
        }
        // True means the request was handed to WeChat, not that the payment succeeded.
        boolean ok = api.sendReq(req);
        if (ok) {
            callback.onSuccess(null);
        } else {
            callback.onError("无法拉起微信支付");
        }
    }
}
