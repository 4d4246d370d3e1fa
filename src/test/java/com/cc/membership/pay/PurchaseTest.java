/*
 * Runs BuyForMembershipActivity and MembershipActivity against MembershipStandInServer, with
 * WeChat installed and a user signed in by SMS before each test. openPurchase waits for the
 * package list, and payWithConsent clicks pay, accepts the consent dialog and returns the PayReq
 * handed to WeChat. answerFromWeChat pauses the purchase screen, delivers a PayResp through
 * WXPayEntryActivity and resumes the screen. After each WeChat result the tests check the server's
 * trade state, the local pending order and the premium and paid-member gates. Further tests cover
 * the signed-out guard and the member centre's avatar.
 */
package com.cc.membership.pay;

import static com.cc.membership.MembershipTestHost.await;
import static com.cc.membership.MembershipTestHost.awaitWhileTimePasses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cc.membership.MembershipTestHost;
import com.cc.membership.R;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.premium.PaidMembershipGate;
import com.cc.membership.premium.PremiumGate;
import com.cc.membership.premium.ServerMembershipStore;
import com.cc.membership.standin.MembershipStandInServer;
import com.calneno.cc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a membership with WeChat Pay, and the member centre, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private MembershipStandInServer server;
    private AuthSession session;
    /**
     * Set only by tests that open the purchase screen; tearDown skips it when it is null.
     */
    private ActivityController<BuyForMembershipActivity> controller;
    private BuyForMembershipActivity buy;

    @Before
    public void setUp() throws Exception {
        server = MembershipTestHost.start();
        MembershipTestHost.installWeChat();
        // Every test starts signed in with this number; the member centre shows it as 139****1111.
        session = MembershipTestHost.signInBySms(server, "13900001111");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.close();
    }

    @Test
    public void unpaidOrderStaysUnpaidAndIsClosed() throws Exception {
        openPurchase();
        LinearLayout list = buy.findViewById(R.id.rvPackages);
        // The disabled product is hidden; the highest sort order comes first and is selected.
        assertEquals(3, list.getChildCount());
        // The first row is the yearly plan, and only that row shows the check mark.
        assertEquals("年度会员", text(list.getChildAt(0), R.id.tvPackageName));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivCheck).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivCheck).getVisibility());
        // The bottom bar names the selected plan.
        assertEquals("已选 年度会员", text(buy.getWindow().getDecorView(), R.id.tvBottomSelected));

        // The agreement is unticked, so paying goes through the consent dialog.
        PayReq req = payWithConsent();
        assertEquals(MembershipTestHost.WX_APP_ID, req.appId);
        // Sign=WXPay is WeChat Pay's fixed package value for app payments.
        assertEquals("Sign=WXPay", req.packageValue);
        String order = server.lastOrderNo();
        // The order is saved locally as pending under the server's order number before WeChat
        // answers.
        assertEquals(order, new WeChatPaySession(buy).getPendingOrder().outTradeNo);

        // WeChat reports success, but the order was never marked paid on the server.
        answerFromWeChat(BaseResp.ErrCode.ERR_OK);
        // Moves the looper clock forward so posted delayed work can run, until the server shows
        // the order CLOSED.
        awaitWhileTimePasses(() -> "CLOSED".equals(server.tradeState(order)));

        // The user is told the order was not completed, the pending order is cleared and no
        // membership is granted.
        assertEquals("订单未完成，可重新选择套餐", ShadowToast.getTextOfLatestToast());
        assertFalse(new WeChatPaySession(buy).hasPendingOrder());
        assertFalse(buy.isFinishing());
        assertFalse(PremiumGate.isPremium(buy));
        assertFalse(PaidMembershipGate.isPaidMember(buy));
    }

    @Test
    public void orderTheServerReportsPaidMakesThePremiumMember() throws Exception {
        openPurchase();
        payWithConsent();
        // Prepay alone grants no membership.
        assertFalse(PremiumGate.isPremium(buy));
        // The user pays in WeChat: the test marks its own order paid on the stand-in.
        server.markPaid(server.lastOrderNo());

        answerFromWeChat(BaseResp.ErrCode.ERR_OK);
        // With the order paid, the activity finishes with RESULT_OK and puts the membership in its
        // result intent.
        await(buy::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        WeChatPayModels.AndroidMembership membership =
                BuyForMembershipActivity.membershipFromResult(shadowOf(buy).getResultIntent());
        assertNotNull(membership);
        assertTrue(membership.isActive);
        // vip_year is the product of the preselected first row.
        assertEquals("vip_year", membership.productId);
        assertTrue(new ServerMembershipStore(buy).isActive());
        assertTrue(PremiumGate.isPremium(buy));
        assertTrue(PaidMembershipGate.isPaidMember(buy));
        // The saved session also becomes subscribed.
        assertTrue(session.isSubscribed());
        assertFalse(new WeChatPaySession(buy).hasPendingOrder());
    }

    @Test
    public void userCancelInWeChatClosesTheOrder() throws Exception {
        openPurchase();
        payWithConsent();
        String order = server.lastOrderNo();

        // A plain await is enough here, because closing on cancel needs no posted delay to run.
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL);
        await(() -> "CLOSED".equals(server.tradeState(order)));

        assertEquals("支付已取消，可重新选择套餐", ShadowToast.getTextOfLatestToast());
        assertFalse(new WeChatPaySession(buy).hasPendingOrder());
        // The pay button is enabled again for another attempt.
        assertTrue(buy.findViewById(R.id.btnPay).isEnabled());
        assertFalse(PremiumGate.isPremium(buy));
    }

    @Test
    public void signedOutUserIsSentAway() {
        // With the session cleared, the purchase screen finishes at once and asks the user to sign
        // in.
        session.clear();
        controller = Robolectric.buildActivity(BuyForMembershipActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberCentreShowsTheUserAndServerStatusAndOpensPurchase() {
        ActivityController<MembershipActivity> centre = Robolectric.buildActivity(MembershipActivity.class).setup();
        MembershipActivity activity = centre.get();
        View root = activity.getWindow().getDecorView();
        // Waits for the server's status to fill in as not yet opened.
        await(() -> "未开通".equals(text(root, R.id.tvMemberStatus)));

        // Shows the masked phone, the ordinary-user type and the open-now label.
        assertEquals("139****1111", text(root, R.id.tvUserName));
        assertEquals("普通用户", text(root, R.id.tvMemberType));
        assertEquals("立即开通", text(root, R.id.btnRenew));
        // The avatar comes from the address the server gave, in place of the initials.
        ImageView avatar = activity.findViewById(R.id.account_avatar_image);
        // The avatar loads asynchronously from the address the server returned.
        await(() -> avatar.getDrawable() != null);
        assertEquals(View.VISIBLE, avatar.getVisibility());

        activity.findViewById(R.id.btnRenew).performClick();
        // Renew starts the purchase screen for a result.
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BuyForMembershipActivity.class.getName(), next.getComponent().getClassName());
        // This controller is local to the test, so the test destroys it itself.
        centre.pause().stop().destroy();
    }

    @Test
    public void avatarThatCannotBeFetchedLeavesTheInitials() {
        // The service is gone after sign-in, so the avatar's address fails to load.
        server.close();
        // The activity is built after the server is closed, so the avatar request fails.
        ActivityController<MembershipActivity> centre = Robolectric.buildActivity(MembershipActivity.class).setup();
        View root = centre.get().getWindow().getDecorView();
        await(() -> root.findViewById(R.id.account_avatar_text).getVisibility() == View.VISIBLE);
        // The initials fallback shows the phone's last four digits.
        assertEquals("1111", text(root, R.id.account_avatar_text));
        assertEquals(View.GONE, root.findViewById(R.id.account_avatar_image).getVisibility());
        centre.pause().stop().destroy();
    }

    private void openPurchase() {
        controller = Robolectric.buildActivity(BuyForMembershipActivity.class).setup();
        buy = controller.get();
        LinearLayout list = buy.findViewById(R.id.rvPackages);
        // The list fills only after the product request returns, so the test waits for at least
        // one row.
        await(() -> list.getChildCount() > 0);
    }

    /** Pay with the agreement unticked: consent in the dialog, then prepay and WeChat. */
    private PayReq payWithConsent() {
        buy.findViewById(R.id.btnPay).performClick();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until both the local pending order and the server's order number exist.
        await(() -> new WeChatPaySession(buy).hasPendingOrder() && server.lastOrderNo() != null);
        PayReq req = new PayReq();
        req.fromBundle(MembershipTestHost.requestToWeChat());
        // Prepay ids from the server begin with wx.
        assertTrue(req.prepayId.startsWith("wx"));
        return req;
    }

    /** The user leaves for WeChat; WeChat's pay callback arrives; the user comes back. */
    private void answerFromWeChat(int errCode) throws Exception {
        // Pausing mirrors the user leaving for WeChat, and resuming afterwards mirrors the user's
        // return.
        controller.pause();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class,
                MembershipTestHost.responseFromWeChat(WXPayEntryActivity.class, resp)).setup();
        controller.resume();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
