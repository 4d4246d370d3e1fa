/*
 * Runs the app launch under Robolectric against a local config server built with status 200 and a
 * JSON body. It covers three cases: accepting the splash agreement and visiting the four tabs, a
 * repeat launch that shows no dialog, and declining. shownDialog and launchThroughSplash are
 * shared helpers. Each test gets a fresh server that is closed afterwards. The server's hit count
 * checks that the first agreeing launch fetches the config once and that declining fetches
 * nothing.
 */
package com.calneno.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calneno.cc.fragemnt.AboutFragment;
import com.calneno.cc.fragemnt.ApkExpandedFragment;
import com.calneno.cc.fragemnt.ApkExtractorFragment;
import com.calneno.cc.fragemnt.ApkFragment;
import com.cc.common.LocalConfigServer;
import com.cc.common.ui.BaseActivity;
import com.cc.membership.MembershipSDK;
import com.cc.nearbytransfer.NearbyTransfer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launch as Android runs it: MainApplication, SplashActivity's agreement, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private LocalConfigServer config;

    @Before
    public void serveConfig() throws Exception {
        // The server is given status 200 and a one-flag JSON body; its hits counter records the
        // requests it receives.
        config = new LocalConfigServer(200, "{\"channel_gdt\":true}");
    }

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed.
        config.close();
    }

    static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; the cast assumes the latest dialog is an
        // AlertDialog.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Launches the splash and returns the main screen it opens once the (unfilled) ads are done. */
    static Intent launchThroughSplash(boolean agree) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (agree) {
            // With agree true, the agreement dialog must be showing; otherwise shownDialog()
            // returns null and this line throws.
            shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The splash finishes asynchronously, so the test waits on isFinishing instead of checking
        // at once.
        assertTrue(LocalConfigServer.await(splash::isFinishing));
        // The intent the splash started, or null if it started none.
        return shadowOf(splash).getNextStartedActivity();
    }

    static Fragment shownTab(MainNewActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Returns the first visible fragment, or null when none is visible.
            if (fragment.isVisible()) return fragment;
        }
        return null;
    }

    @Test
    public void firstLaunchAgreesThenOpensTheMainScreenWithItsFourTabs() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = shownDialog();
        // The tips text is a Spanned, which carries the link spans checked below.
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(com.cc.common.R.id.tips)).getText();
        assertTrue(tips.toString().contains(splash.getString(R.string.app_name)));
        // At least two URL spans are expected, in order: the user agreement, then the privacy
        // policy.
        URLSpan[] links = tips.getSpans(0, tips.length(), URLSpan.class);
        assertTrue(links[0].getURL().startsWith("https://docs.example/login/zqUser_Login.html"));
        assertTrue(links[1].getURL().startsWith("https://docs.example/login/zprivacy_Login.html"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before initialization is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // startInit: membership, nearby transfer and the agreement addresses are set up.
        assertTrue(MembershipSDK.isInitialized());
        assertTrue(NearbyTransfer.isInitialized());
        assertTrue(MembershipSDK.getUserAgreementUrl().startsWith("https://docs.example/login/zqUser_Login.html"));
        assertTrue(LocalConfigServer.await(splash::isFinishing));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one request reached the config server during this launch.
        assertEquals(1, config.hits.get());

        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, next).setup().get();
        assertTrue(shownTab(main) instanceof ApkFragment);
        BottomNavigationView tabs = main.findViewById(R.id.bnv_menu);
        // expected[i] pairs with items[i]; the loop ends on action_0, which brings back the first
        // tab.
        Class<?>[] expected = {ApkExtractorFragment.class, ApkExpandedFragment.class, AboutFragment.class, ApkFragment.class};
        int[] items = {R.id.action_1, R.id.action_2, R.id.action_3, R.id.action_0};
        for (int i = 0; i < items.length; i++) {
            tabs.setSelectedItemId(items[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(expected[i], shownTab(main).getClass());
        }
        // The launch must have stored an address under KEY_GRGX_QD in the PREFS_URLS preferences.
        assertTrue(main.getSharedPreferences(BaseActivity.PREFS_URLS, 0)
                .getString(BaseActivity.KEY_GRGX_QD, "").startsWith("https://docs.example/grxxsjqd.html"));
    }

    @Test
    public void laterLaunchesSkipTheAgreement() throws Exception {
        launchThroughSplash(true);
        // Forgets the first launch's dialog, so shownDialog can only see one opened by the second
        // launch.
        ShadowDialog.reset();
        Intent next = launchThroughSplash(false);
        assertNull(shownDialog());
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void declineEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Presses the decline button instead of the accept button.
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Declining must not fetch the config.
        assertEquals(0, config.hits.get());
    }
}
