/*
 * Exercises the premium and paid-membership gates and the stored server membership against a test
 * server whose clock can be moved. Each test starts a server and signs in by SMS where needed. It
 * fills the stored membership either by buying one through MembershipTestHost or by fetching
 * status through the pay repository. It then reads ServerMembershipStore, PremiumGate and
 * PaidMembershipGate back. Expiry is judged against ServerClock, which one test re-anchors
 * directly to probe the exact end instant. Logout is checked by clearing local state and then
 * proving that the old refresh token is refused.
 */
package com.cc.membership.premium;

import static com.cc.membership.MembershipTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cc.membership.MembershipTestHost;
import com.cc.membership.auth.AuthRepository;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.auth.LoginActivity;
import com.cc.membership.pay.BuyForMembershipActivity;
import com.cc.membership.pay.WeChatPayModels;
import com.cc.membership.pay.WeChatPayRepository;
import com.cc.membership.standin.MembershipStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/** PremiumGate, PaidMembershipGate and the stored membership, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class PremiumGateTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000. The long literals keep products
     * such as 400 days in long arithmetic.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    /**
     * The same number is used for every sign-in, so a repeat sign-in within a test reaches the
     * account that bought the membership.
     */
    private static final String PHONE = "13700002222";

    private MembershipStandInServer server;
    private android.app.Application app;

    @Before
    public void setUp() throws Exception {
        server = MembershipTestHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void lockedForSignedOutAndUnpaidUsersAndTheDialogLeadsToSignInOrPurchase() {
        // A bare AppCompatActivity hosts the gate's dialog and records the activity that dialog
        // starts; at this point nobody is signed in.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertFalse(PremiumGate.isPremium(host));
        assertFalse(PaidMembershipGate.isPaidMember(host));
        // guard returns false for a locked feature and leaves its dialog showing, which
        // clickOpenMembership then reads.
        assertFalse(PremiumGate.guard(host, PremiumFeatures.KEY_COMPASS_CLARITY));
        Intent next = clickOpenMembership(host);
        // When signed out, the dialog's positive button leads to sign-in, with a flag asking to go
        // on to membership afterwards.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(LoginActivity.EXTRA_OPEN_MEMBERSHIP_AFTER_LOGIN, false));

        AuthSession session = MembershipTestHost.signInBySms(server, PHONE);
        // Fetching status makes the store hold the server's answer for a new account that has
        // bought nothing.
        refreshMembership(session);
        assertFalse(new ServerMembershipStore(app).isActive());
        assertFalse(PremiumGate.isPremium(host));
        assertFalse(PaidMembershipGate.isPaidMember(host));
        assertFalse(PremiumGate.guard(host, PremiumFeatures.KEY_COMPASS_CLARITY));
        next = clickOpenMembership(host);
        // When signed in but unpaid, the same button leads straight to the purchase screen.
        assertEquals(BuyForMembershipActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void membershipIsJudgedByServerTimeUntilItExpires() {
        // The service's clock runs 400 days behind the device: a year's membership bought now
        // ends before the device's date, and is still active by the server's.
        server.advanceClock(-400 * DAY_MS);
        AuthSession session = MembershipTestHost.signInBySms(server, PHONE);
        MembershipTestHost.buyPaidMembership(server, session, "vip_year");
        ServerMembershipStore store = new ServerMembershipStore(app);
        // The membership is active even though the device date is past its end, so the store
        // compares the expiry with the server's clock, not the device's.
        assertTrue(store.isActive());
        assertTrue(PremiumGate.isPremium(app));
        assertTrue(PaidMembershipGate.isPaidMember(app));

        long expireAt = store.getExpireAtMs();
        // anchorForTest pairs a server time with the current elapsed-realtime reading, so the
        // server clock now reads expireAt - 1; one millisecond before the end still counts as
        // active.
        ServerClock.anchorForTest(expireAt - 1, SystemClock.elapsedRealtime());
        assertTrue(store.isActive());
        // At exactly expireAt the membership is inactive, so the end instant itself is excluded.
        ServerClock.anchorForTest(expireAt, SystemClock.elapsedRealtime());
        assertFalse(store.isActive());

        // A year later by the server's clock the user signs in again.
        server.advanceClock(366 * DAY_MS);
        // The server clock started 400 days back and has moved 366 days forward, so the year
        // bought above has lapsed. The fresh status must report inactive and that result must
        // reach the store, the session's subscribed flag and both gates.
        session = MembershipTestHost.signInBySms(server, PHONE);
        WeChatPayModels.AndroidMembership membership = refreshMembership(session);
        assertFalse(membership.isActive);
        assertFalse(store.isActive());
        assertFalse(session.isSubscribed());
        assertFalse(PremiumGate.isPremium(app));
        assertFalse(PaidMembershipGate.isPaidMember(app));
    }

    @Test
    public void logoutClearsTheSessionAndTheStoredMembership() {
        AuthSession session = MembershipTestHost.signInBySms(server, PHONE);
        MembershipTestHost.buyPaidMembership(server, session, "vip_month");
        assertTrue(PremiumGate.isPremium(app));
        String refreshToken = session.getRefreshToken();

        // As AboutFragment logs out.
        AtomicReference<Object> loggedOut = new AtomicReference<>();
        AuthRepository repository = new AuthRepository(app);
        // Logout is sent with both tokens, and the session and cached paid membership are cleared
        // right away without waiting for the answer; the wait comes after.
        repository.logout(session.getAccessToken(), refreshToken, MembershipTestHost.callback(loggedOut));
        session.clear();
        PaidMembershipGate.clearCachedPaidMembership(app);
        await(() -> loggedOut.get() != null);
        // The plain callback reports a successful logout as the string "ok".
        assertEquals("ok", loggedOut.get());

        assertFalse(session.isLoggedIn());
        assertFalse(new ServerMembershipStore(app).isActive());
        assertFalse(PremiumGate.isPremium(app));
        assertFalse(PaidMembershipGate.isPaidMember(app));
        AtomicReference<Object> refreshed = new AtomicReference<>();
        // The refresh token saved before logout must now be refused by the server, not merely
        // forgotten on the device.
        repository.refreshToken(refreshToken, MembershipTestHost.callback(refreshed));
        await(() -> refreshed.get() != null);
        assertTrue(String.valueOf(refreshed.get()).startsWith("invalid: "));
    }

    /**
     * Waits until the status callback fills the reference and then casts it; a failure string
     * instead of a membership would throw ClassCastException here.
     */
    private WeChatPayModels.AndroidMembership refreshMembership(AuthSession session) {
        AtomicReference<Object> status = new AtomicReference<>();
        new WeChatPayRepository(app).getMembershipStatus(session, MembershipTestHost.payCallback(status));
        await(() -> status.get() != null);
        return (WeChatPayModels.AndroidMembership) status.get();
    }

    /**
     * Takes the latest dialog, checks its fixed message, presses the positive button and drains
     * the main looper so the click's work runs. It then returns the intent the host started.
     */
    private static Intent clickOpenMembership(AppCompatActivity host) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("此功能为会员专属，开通会员即可使用",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }
}
