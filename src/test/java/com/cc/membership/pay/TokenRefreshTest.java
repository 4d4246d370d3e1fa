/*
 * Checks how the pay repository's membership-status call handles tokens that the test server's
 * clock has made stale. setUp signs in by SMS to get a live session and builds the repository on
 * the Robolectric application. Each test moves the server clock past one token lifetime, then
 * calls membershipStatus, which waits until the callback fills its reference. Past the
 * access-token lifetime the call must succeed with new tokens; past the refresh-token lifetime it
 * must fail and sign the session out.
 */
package com.cc.membership.pay;

import static com.cc.membership.MembershipTestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cc.membership.MembershipTestHost;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.standin.MembershipStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A pay call answered 401 refreshes the session once and is retried. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    /**
     * A new server is started in setUp and closed in tearDown, so a clock move in one test never
     * carries into the next.
     */
    private MembershipStandInServer server;
    private AuthSession session;
    private WeChatPayRepository repository;

    @Before
    public void setUp() throws Exception {
        server = MembershipTestHost.start();
        // The test expects the repository to change tokens on this same session object, because
        // the assertions read them from here after each call.
        session = MembershipTestHost.signInBySms(server, "13600003333");
        repository = new WeChatPayRepository(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        String oldAccess = session.getAccessToken();
        String oldRefresh = session.getRefreshToken();
        // One minute past the access-token lifetime expires the access token, while the test still
        // expects the refresh token to be accepted.
        server.advanceClock(MembershipStandInServer.ACCESS_TOKEN_TTL_MS + 60_000L);

        Object answer = membershipStatus();

        // The answer's text is the assertion message, so a failure shows the error string instead
        // of a bare false.
        assertTrue(String.valueOf(answer), answer instanceof WeChatPayModels.AndroidMembership);
        assertTrue(session.isLoggedIn());
        assertNotEquals(oldAccess, session.getAccessToken());
        // The refresh token must change too, not only the access token.
        assertNotEquals(oldRefresh, session.getRefreshToken());
        // The new tokens work without another refresh.
        assertTrue(membershipStatus() instanceof WeChatPayModels.AndroidMembership);
    }

    @Test
    public void refusedRefreshEndsTheSession() {
        // Past the refresh-token lifetime both tokens are stale, so the refresh attempt that
        // follows the 401 is refused.
        server.advanceClock(MembershipStandInServer.REFRESH_TOKEN_TTL_MS + 60_000L);

        Object answer = membershipStatus();

        // A failure reaches the callback as a string: "invalid: " followed by the message text.
        assertEquals("invalid: 登录已过期，请重新登录", answer);
        assertFalse(session.isLoggedIn());
        // After a refused refresh the stored refresh token is the empty string, not the old value.
        assertEquals("", session.getRefreshToken());
    }

    /**
     * Turns the callback call into a blocking one: payCallback stores either a membership model or
     * a failure string, and await holds until the reference is non-null.
     */
    private Object membershipStatus() {
        AtomicReference<Object> answer = new AtomicReference<>();
        repository.getMembershipStatus(session, MembershipTestHost.payCallback(answer));
        await(() -> answer.get() != null);
        return answer.get();
    }
}
