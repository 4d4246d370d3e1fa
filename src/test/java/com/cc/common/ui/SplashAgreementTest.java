/*
 * Drives SplashAdActivity under Robolectric through a first launch and checks several things in
 * order. The privacy dialog must show the app name and the user and privacy links, and startInit
 * must wait for the positive button. After that the activity must open MainScreen once, make one
 * config request to LocalConfigServer and store the grgx URL, and a second launch must skip the
 * dialog. TestSplash overrides the activity's hooks to count startInit calls and to supply fixed
 * URLs and a target class. Each test opens its own LocalConfigServer before it runs and closes it
 * afterwards.
 */
package com.cc.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cc.common.LocalConfigServer;
import com.cc.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The privacy agreement on first launch, through SplashAdActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashAgreementTest {

    /**
     * Empty target activity, so the started intent's class name can be compared against one known
     * name.
     */
    public static class MainScreen extends Activity {
    }

    /**
     * Subclass that counts startInit runs and returns fixed values from the URL and next-screen
     * hooks, so the test can check the dialog's links and the next activity.
     */
    public static class TestSplash extends SplashAdActivity {
        /**
         * The test expects 0 before consent and exactly 1 afterwards, and also exactly 1 on a
         * second launch.
         */
        int startInitCalls;

        @Override
        protected void startInit() {
            startInitCalls++;
            // Calls through so the real initialisation still runs; the counter only observes it.
            super.startInit();
        }

        @Override
        protected Class FinishAndStartActivity() {
            // opensMainScreen compares the started activity against this class.
            return MainScreen.class;
        }

        @Override
        protected String getUserUrl() {
            return "https://docs.example/user.html";
        }

        @Override
        protected String gePrivateUrl() {
            return "https://docs.example/privacy.html";
        }

        @Override
        protected String getGrgxQd() {
            // After agreement this value is expected in the PREFS_URLS preferences under
            // KEY_GRGX_QD.
            return "https://docs.example/grgx.html";
        }
    }

    /**
     * Answers config requests with HTTP 200 and channel_gdt set to true; its hits counter shows
     * how many requests arrived.
     */
    private LocalConfigServer server;

    @Before
    public void serveConfig() throws Exception {
        server = new LocalConfigServer(200, "{\"channel_gdt\":true}");
    }

    @After
    public void stop() {
        // Closed after every test, so the next test starts with a new server and its own hit
        // count.
        server.close();
    }

    private static AlertDialog shownDialog() {
        // Returns the latest dialog only while it is showing, so a dismissed dialog reads as none;
        // the cast assumes an AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static boolean opensMainScreen(TestSplash splash) throws InterruptedException {
        // Waits until the splash is finishing, then checks that the next started activity is
        // MainScreen; reading the started activity also takes it off Robolectric's queue.
        return LocalConfigServer.await(splash::isFinishing)
                && MainScreen.class.getName().equals(
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeStartsOnceThenLaterLaunchesSkipTheDialog() throws Exception {
        TestSplash splash = Robolectric.buildActivity(TestSplash.class).setup().get();
        AlertDialog dialog = shownDialog();
        // The agreement text is a Spanned in the dialog's tips view; its URLSpans hold the user
        // link first and the privacy link second.
        Spanned tips = (Spanned) ((TextView) dialog.findViewById(R.id.tips)).getText();
        assertTrue(tips.toString().contains(splash.getAppName()));
        URLSpan[] links = tips.getSpans(0, tips.length(), URLSpan.class);
        assertEquals("https://docs.example/user.html", links[0].getURL());
        assertEquals("https://docs.example/privacy.html", links[1].getURL());
        // Before consent, startInit must not have run.
        assertEquals(0, splash.startInitCalls);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, splash.startInitCalls);
        assertTrue(opensMainScreen(splash));
        // Exactly one config request reached the server.
        assertEquals(1, server.hits.get());
        // Still one after the main screen opened, so initialisation did not run a second time.
        assertEquals(1, splash.startInitCalls);
        assertEquals("https://docs.example/grgx.html", splash.getSharedPreferences(
                BaseActivity.PREFS_URLS, Activity.MODE_PRIVATE).getString(BaseActivity.KEY_GRGX_QD, null));

        // Asked for the main screen again (e.g. an ad's callbacks): nothing more happens.
        splash.startMainActivity(0);
        // A second of looper time lets any delayed start run; none should follow, because the main
        // screen was already opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Clears Robolectric's dialog record so shownDialog cannot return the first launch's
        // dialog.
        ShadowDialog.reset();
        TestSplash second = Robolectric.buildActivity(TestSplash.class).setup().get();
        assertNull(shownDialog());
        // With the agreement already stored, the second launch runs startInit once without any
        // click.
        assertEquals(1, second.startInitCalls);
        assertTrue(opensMainScreen(second));
    }
}
