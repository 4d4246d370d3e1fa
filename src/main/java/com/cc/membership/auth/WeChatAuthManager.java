/*
 * Starts a WeChat OAuth login with a random state token, stored in private SharedPreferences
 * together with a mode. The code handling WeChat's reply can check a returned state with
 * validateState and drop it with clearState. Errors are sent to the caller's callback, whose
 * success only means the request was handed to WeChat.
 */
package com.cc.membership.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cc.membership.MembershipSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

public class WeChatAuthManager {
    public static final String SCOPE = "snsapi_userinfo";
    private static final String PREFS = "wechat_auth";
    private static final String KEY_STATE = "state";
    private static final String KEY_MODE = "mode";
    private static final String MODE_LOGIN = "login";

    public static IWXAPI createApi(Context context) {
        // A fresh API object is created and registered under the configured app id on every call.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), MembershipSDK.getWxAppId(), true);
        api.registerApp(MembershipSDK.getWxAppId());
        return api;
    }

    public static boolean canUseWeChat() {
        return !TextUtils.isEmpty(MembershipSDK.getWxAppId());
    }

    public static void startLogin(Context context, AuthRepository.Callback<Void> callback) {
        if (!canUseWeChat()) {
            callback.onError("请先配置 WX_APP_ID");
            return;
        }
        IWXAPI api = createApi(context);
        if (!api.isWXAppInstalled()) {
            callback.onError("请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = createState(context, MODE_LOGIN);
        // A false return means the request was not dispatched, so the state just stored is
        // removed, as no reply can match it.
        if (api.sendReq(req)) {
            callback.onSuccess(null);
        } else {
            clearState(context);
            callback.onError("无法拉起微信登录");
        }
    }

    public static boolean validateState(Context context, String state) {
        if (TextUtils.isEmpty(state)) return false;
        SharedPreferences prefs = prefs(context);
        // Missing keys read as an empty string, which cannot match here because an empty state was
        // rejected above; both the token and the login mode must match.
        return state.equals(prefs.getString(KEY_STATE, ""))
                && MODE_LOGIN.equals(prefs.getString(KEY_MODE, ""));
    }

    public static void clearState(Context context) {
        prefs(context).edit().remove(KEY_STATE).remove(KEY_MODE).apply();
    }

    private static String createState(Context context, String mode) {
        // The UUID without dashes is 32 hex characters, making each token unique per login
        // attempt.
        String state = "fscompass_" + mode + "_" + UUID.randomUUID().toString().replace("-", "");
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so validateState sees the new token immediately.
        prefs(context).edit().putString(KEY_STATE, state).putString(KEY_MODE, mode).apply();
        return state;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
