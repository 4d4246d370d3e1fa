/*
 * Exercises LoginActivity against MembershipStandInServer as configured by
 * MembershipTestHost.start. The tests cover SMS sign-in, which is blocked until the agreement row
 * is ticked, a wrong SMS code, WeChat sign-in through WXEntryActivity with its state check, and a
 * deleted account's dialog. setUp builds a fresh server and LoginActivity for each test, and
 * tearDown ends both. Asynchronous replies are awaited with MembershipTestHost.await, and results
 * are read back through a new AuthSession on the same context.
 */
package com.cc.membership.auth;

import static com.cc.membership.MembershipTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.cc.membership.MembershipTestHost;
import com.cc.membership.R;
import com.cc.membership.standin.MembershipStandInServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** SMS and WeChat sign-in on LoginActivity against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The session later shows this number masked to its first three and last four digits.
     */
    private static final String PHONE = "13800000000";

    private MembershipStandInServer server;
    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = MembershipTestHost.start();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle, then closes the server before the next test starts a new
        // one.
        controller.pause().stop().destroy();
        server.close();
    }

    @Test
    public void smsSignInNeedsTheAgreementThenSavesTheSession() {
        openMobilePanel(PHONE);
        login.findViewById(R.id.login_send_code).performClick();
        // Without the agreement ticked, the send button only shows the agree-first toast, and the
        // server issues no code.
        assertEquals("请先同意《用户协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(server.smsCodeFor(PHONE));

        // Clicking the row ticks the agreement.
        login.findViewById(R.id.login_agreement_row).performClick();
        login.findViewById(R.id.login_send_code).performClick();
        // Waits for both the server's recorded code and the code-sent toast, so the reply has
        // reached the main thread.
        await(() -> server.smsCodeFor(PHONE) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        this.<EditText>view(R.id.login_code).setText(server.smsCodeFor(PHONE));
        login.findViewById(R.id.login_mobile_submit).performClick();
        // On success the activity finishes with RESULT_OK.
        await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AuthSession session = new AuthSession(login);
        assertTrue(session.isLoggedIn());
        // The display name masks the phone: 13800000000 becomes 138****0000.
        assertEquals("138****0000", session.getDisplayName());
        assertEquals("手机号登录", session.getLoginTypeText());
        // A new SMS user has no subscription.
        assertFalse(session.isSubscribed());
    }

    @Test
    public void wrongSmsCodeShowsTheServerMessage() {
        openMobilePanel(PHONE);
        login.findViewById(R.id.login_agreement_row).performClick();
        login.findViewById(R.id.login_send_code).performClick();
        await(() -> server.smsCodeFor(PHONE) != null);
        // Picks a code that always differs from the issued one: 000000, or 111111 when 000000 is
        // the issued code.
        String wrong = server.smsCodeFor(PHONE).equals("000000") ? "111111" : "000000";
        this.<EditText>view(R.id.login_code).setText(wrong);
        View submit = login.findViewById(R.id.login_mobile_submit);
        submit.performClick();
        // Waiting for submit to be enabled again marks the end of the failed request.
        await(submit::isEnabled);

        // The server's error text becomes the toast, the user stays signed out and the activity
        // stays open.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(new AuthSession(login).isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatSignInExchangesWeChatsCodeAndFinishesSignedIn() throws Exception {
        // The SDK only hands requests to a WeChat installed with its expected certificate.
        MembershipTestHost.installWeChat();
        login.findViewById(R.id.login_agreement_row).performClick();
        login.findViewById(R.id.login_wechat).performClick();

        SendAuth.Req req = new SendAuth.Req();
        // Reads back the SendAuth request the activity handed to WeChat; its state is copied into
        // the reply.
        req.fromBundle(MembershipTestHost.requestToWeChat());
        assertEquals(WeChatAuthManager.SCOPE, req.scope);
        // The WeChat button stays disabled while the sign-in is outstanding.
        assertFalse(login.findViewById(R.id.login_wechat).isEnabled());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The server issues a code tied to this nickname, which later becomes the display name.
        resp.code = server.issueWeChatCode("微信用户");
        resp.state = req.state;
        // Delivers the reply as WeChat would, by launching WXEntryActivity with the response
        // extras.
        Robolectric.buildActivity(com.calneno.cc.wxapi.WXEntryActivity.class,
                MembershipTestHost.responseFromWeChat(com.calneno.cc.wxapi.WXEntryActivity.class, resp)).setup();
        await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AuthSession session = new AuthSession(login);
        assertTrue(session.isLoggedIn());
        assertEquals("微信用户", session.getDisplayName());
        assertEquals("微信登录", session.getLoginTypeText());
        assertTrue(session.getUser().hasWechat);
    }

    @Test
    public void weChatAnswerWithAnotherStateIsRefused() throws Exception {
        MembershipTestHost.installWeChat();
        login.findViewById(R.id.login_agreement_row).performClick();
        login.findViewById(R.id.login_wechat).performClick();
        // Consumes the request to WeChat without using its state.
        MembershipTestHost.requestToWeChat();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        String code = server.issueWeChatCode("微信用户");
        resp.code = code;
        // A state that differs from the request's, so LoginActivity must refuse the reply.
        resp.state = "fscompass_login_forged";
        Robolectric.buildActivity(com.calneno.cc.wxapi.WXEntryActivity.class,
                MembershipTestHost.responseFromWeChat(com.calneno.cc.wxapi.WXEntryActivity.class, resp)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The refusal shows a toast, leaves the user signed out, keeps the activity open and
        // enables the WeChat button again.
        assertEquals("微信登录状态无效", ShadowToast.getTextOfLatestToast());
        assertFalse(new AuthSession(login).isLoggedIn());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.login_wechat).isEnabled());
        // The code was never sent to the server: it is still unused.
        AtomicReference<Object> result = new AtomicReference<>();
        // Redeeming the same code directly now succeeds, which shows that the refused reply never
        // reached the server.
        new AuthRepository(login).loginWithWeChatCode(code, "any", MembershipTestHost.callback(result));
        await(() -> result.get() != null);
        assertTrue(result.get() instanceof AuthSession.AuthResult);
    }

    @Test
    public void deletedAccountGetsItsDialog() {
        // Signs in first so there is an access token for the account deletion.
        AuthSession session = MembershipTestHost.signInBySms(server, PHONE);
        AtomicReference<Object> deleted = new AtomicReference<>();
        // As AboutFragment deletes an account.
        new AuthRepository(login).deleteAccount(session.getAccessToken(), MembershipTestHost.callback(deleted));
        await(() -> deleted.get() != null);
        assertEquals("ok", deleted.get());
        // Clears the local session so the later login starts signed out.
        session.clear();

        openMobilePanel(PHONE);
        login.findViewById(R.id.login_agreement_row).performClick();
        login.findViewById(R.id.login_send_code).performClick();
        // For a deleted account, sending a code shows a dialog rather than a toast.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号已注销", shadowOf(dialog).getTitle().toString());
        // The message is the repository's fixed deleted-account text.
        assertEquals(AuthRepository.DELETED_ACCOUNT_MESSAGE, shadowOf(dialog).getMessage().toString());
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(session.isLoggedIn());
    }

    /**
     * Opens the phone panel with its toggle, checks that it is visible and types the number.
     */
    private void openMobilePanel(String phone) {
        login.findViewById(R.id.login_mobile_toggle).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_mobile_container).getVisibility());
        this.<EditText>view(R.id.login_mobile).setText(phone);
    }

    /**
     * The unchecked cast lets each caller pick the view type.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) login.findViewById(id);
    }
}
