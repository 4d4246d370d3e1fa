/*
 * Receives the WeChat login callback, shows a loading overlay, and turns the returned
 * authorization code into a saved session before reporting the outcome through AuthResultBus.
 * onCreate and onNewIntent hand the intent to the WeChat API, which calls back onReq or onResp.
 * Only a successful auth response with a valid state and a non-empty code reaches exchangeCode.
 * Failed or invalid auth responses dispatch a failure, clear the stored state and finish, while
 * non-auth messages just finish. The network callbacks and the cancel button share the
 * cancelledByUser flag, so a cancelled login is not reported a second time by a late network
 * result.
 */
package com.cc.membership.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cc.membership.MembershipSDK;
import com.cc.membership.R;
import com.cc.membership.auth.AuthRepository;
import com.cc.membership.auth.AuthResultBus;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.auth.LocalAvatarStore;
import com.cc.membership.auth.WeChatAuthManager;
import com.cc.membership.pay.WeChatPayRepository;
import com.cc.membership.utils.ThemeHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录回调页面：承接微信回调，展示加载状态并分发登录结果。
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String USER_AGREEMENT_LABEL = "《用户协议》";
    private static final String PRIVACY_POLICY_LABEL = "《隐私政策》";
    private static final String AGREEMENT_TEXT = "我已同意《用户协议》和《隐私政策》";
    /**
     * Delay after which showSlowHint reveals the slow-network hint and the cancel button.
     */
    private static final long SLOW_NETWORK_MS = 5000L;

    private IWXAPI api;
    /**
     * Bound to the main looper so the delayed hint touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by cancelByUser and checked at the top of each repository callback; volatile keeps
     * the write visible if those callbacks run on another thread.
     */
    private volatile boolean cancelledByUser;
    private final Runnable showSlowHint = new Runnable() {
        @Override
        public void run() {
            // 这个回调就是“5 秒没返回”的兜底提示，同时提供用户主动取消登录的入口，避免页面看起来卡死。
            View hint = findViewById(R.id.login_loading_hint);
            View cancel = findViewById(R.id.login_loading_cancel);
            if (hint != null) {
                hint.setVisibility(View.VISIBLE);
            }
            if (cancel != null) {
                cancel.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 登录页只负责承接微信回调，并在后台完成 code 换取登录结果、头像预下载和结果分发。
        ThemeHelper.applyThemeToActionBar(this);
        bindAgreementText();

        // 默认将协议复选框置为已勾选状态
        CheckBox agreementCheckbox = findViewById(R.id.login_agreement_checkbox);
        if (agreementCheckbox != null) {
            agreementCheckbox.setChecked(true);
        }

        // Shown at once, because the page serves as a waiting screen while the WeChat result is
        // processed.
        View loadingOverlay = findViewById(R.id.login_loading_overlay);
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }

        Button loadingCancel = findViewById(R.id.login_loading_cancel);
        if (loadingCancel != null) {
            loadingCancel.setOnClickListener(view -> cancelByUser());
        }
        // Posted once; if a result finishes the activity within 5000 ms, onDestroy removes it
        // before it can show.
        handler.postDelayed(showSlowHint, SLOW_NETWORK_MS);

        api = WeChatAuthManager.createApi(this);
        // A false return means the intent was not handled; the activity closes here without
        // dispatching any result.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest callback when the activity is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending hint so it cannot run after the views are gone.
        handler.removeCallbacks(showSlowHint);
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only login responses are processed; other response types close silently without
        // dispatching anything.
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            finish();
            return;
        }

        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // 先校验 state，再拿 code 去服务器换取登录结果。
            if (!WeChatAuthManager.validateState(this, authResp.state) || TextUtils.isEmpty(authResp.code)) {
                deliverResult(false, "微信登录状态无效");
                WeChatAuthManager.clearState(this);
                finish();
                return;
            }

            // Returns without finishing: the overlay stays up until a repository callback or the
            // cancel button closes the page.
            exchangeCode(authResp.code, authResp.state);
            return;
        }

        // Any other error code, or an OK response that is not a SendAuth.Resp, lands here; a user
        // cancel gets its own message.
        deliverResult(false, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消微信登录" : "微信登录失败");
        WeChatAuthManager.clearState(this);
        finish();
    }

    /**
     * 用户在等待微信回跳或等待网络返回时主动取消：
     * 清理本地登录回调状态，并把取消结果分发给等待登录的页面。
     */
    private void cancelByUser() {
        // Set before dispatching, so a network callback arriving afterwards returns early instead
        // of reporting a second result.
        cancelledByUser = true;
        handler.removeCallbacks(showSlowHint);
        deliverResult(false, "已取消微信登录");
        WeChatAuthManager.clearState(this);
        finish();
    }

    private void exchangeCode(String code, String expectedState) {
        // The application context is used because these callbacks may run after this activity has
        // finished.
        Context appContext = getApplicationContext();
        AuthRepository repository = new AuthRepository(appContext);
        repository.loginWithWeChatCode(code, expectedState, new AuthRepository.Callback<AuthSession.AuthResult>() {
            @Override
            public void onSuccess(AuthSession.AuthResult authResult) {
                if (cancelledByUser) {
                    return;
                }
                // The session is stored before the success dispatch, so listeners reacting to it
                // find the logged-in user already saved.
                new AuthSession(appContext).save(authResult);
                WeChatPayRepository.refreshMembershipInBackground(appContext);
                prefetchAvatar(appContext, authResult == null ? null : authResult.user);
                WeChatAuthManager.clearState(appContext);
                deliverResult(true, "登录成功");
                finish();
            }

            @Override
            public void onError(String message) {
                if (cancelledByUser) {
                    return;
                }
                WeChatAuthManager.clearState(appContext);
                deliverResult(false, message);
                finish();
            }

            @Override
            public void onAccountDeleted(String message) {
                if (cancelledByUser) {
                    return;
                }
                WeChatAuthManager.clearState(appContext);
                // The third argument flags the account as deleted, so listeners can tell this case
                // apart from an ordinary failure.
                deliverResult(false, message, true);
                finish();
            }
        });
    }

    private void deliverResult(boolean success, String message) {
        deliverResult(success, message, false);
    }

    private void deliverResult(boolean success, String message, boolean accountDeleted) {
        AuthResultBus.dispatch(success, message, accountDeleted);
    }

    /**
     * 登录成功后预下载用户头像到本地。
     */
    private static void prefetchAvatar(Context context, AuthSession.AuthUser user) {
        // Both an id and a URL are required; without either, the prefetch is skipped silently.
        if (user == null || TextUtils.isEmpty(user.id) || TextUtils.isEmpty(user.avatarUrl)) {
            return;
        }
        // The download is not awaited, so the login success is dispatched whatever its outcome.
        new LocalAvatarStore(context).downloadRemoteAvatar(user.id, user.avatarUrl, null);
    }

    private void bindAgreementText() {
        TextView agreementText = findViewById(R.id.login_agreement_text);
        if (agreementText == null) return;

        SpannableStringBuilder spannable = new SpannableStringBuilder(AGREEMENT_TEXT);
        String userAgreementUrl = MembershipSDK.getUserAgreementUrl();
        String privacyPolicyUrl = MembershipSDK.getPrivacyPolicyUrl();

        applyAgreementSpan(spannable, USER_AGREEMENT_LABEL, userAgreementUrl);
        applyAgreementSpan(spannable, PRIVACY_POLICY_LABEL, privacyPolicyUrl);

        agreementText.setText(spannable);
    }

    private void applyAgreementSpan(SpannableStringBuilder spannable, String label, String url) {
        // Finds the label in the fixed text: 《用户协议》 spans 4 to 10 and 《隐私政策》 spans 11 to 17. A
        // label absent from the text is left unstyled.
        int start = spannable.toString().indexOf(label);
        if (start < 0) return;

        int end = start + label.length();
        // Both labels are tinted with the SDK's primary color resource, not with the host theme
        // color from ThemeHelper.
        int color = ContextCompat.getColor(this, R.color.my_colorPrimary);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
