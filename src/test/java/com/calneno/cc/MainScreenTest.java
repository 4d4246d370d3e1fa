/*
 * Robolectric tests of the main screen as reached by the real launch: each test opens it through
 * the splash flow, then drives the toolbar menu, the bottom tabs, the About rows, the account
 * actions and the ad banner. A local config server supplies the ad settings; it is started before
 * every test and closed after it, and one test replaces it before opening the screen. The
 * membership server exists only when openMain is asked for it, and it is started after the splash
 * step but before the main screen is built. Clicks post their work to the main looper, so checks
 * follow idle(), while results from background threads are polled for.
 */
package com.calneno.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.calneno.cc.fragemnt.ApkExpandedFragment;
import com.calneno.cc.fragemnt.ApkExtractorFragment;
import com.calneno.cc.fragemnt.ApkFragment;
import com.calneno.cc.fragemnt.BaseFragment;
import com.calneno.cc.fragemnt.dialog.ExpandedDialog;
import com.calneno.cc.util.CommonSettings;
import com.cc.common.LocalConfigServer;
import com.cc.membership.MembershipTestHost;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.auth.LoginActivity;
import com.cc.membership.standin.MembershipStandInServer;
import com.cc.nearbytransfer.ui.NearbyTransferActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** The main screen reached from the launch: its toolbar, the About rows, and ads for members. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * A test that wants other ad settings closes this and puts a new instance here; stop closes
     * whichever instance is current at the end.
     */
    private LocalConfigServer config;
    /**
     * Stays null unless openMain(true) ran; a test that closes the server itself must set this
     * back to null, or stop would close it a second time.
     */
    private MembershipStandInServer membership;

    @Before
    public void launch() throws Exception {
        // Registers an external storage directory with Robolectric before any screen looks for
        // one.
        ShadowEnvironment.addExternalDir("storage");
        // The default config turns the ad channel on and gives ad ids, so a free user's main
        // screen goes on to add a banner.
        config = new LocalConfigServer(200, "{\"channel_gdt\":true,\"gdtId\":\"1\",\"gdtBanner\":\"2\"}");
    }

    @After
    public void stop() {
        config.close();
        if (membership != null) membership.close();
    }

    /**
     * Runs the splash through AppStartTest, takes the intent it started and builds MainNewActivity
     * from it; setup() takes the screen through create, start and resume.
     */
    private ActivityController<MainNewActivity> openMain(boolean signInService) throws Exception {
        Intent next = AppStartTest.launchThroughSplash(true);
        if (signInService) {
            // The sign-in and billing service is the stand-in's from here on.
            membership = MembershipTestHost.start();
        }
        return Robolectric.buildActivity(MainNewActivity.class, next).setup();
    }

    /**
     * Runs every task queued on the main looper, such as fragment transactions and posted click
     * handlers, so the next check sees their effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Selecting the item fires the navigation view's listener, which switches the tab; idling lets
     * that transaction finish.
     */
    private static void selectTab(MainNewActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bnv_menu)).setSelectedItemId(item);
        idle();
    }

    /**
     * Robolectric removes the intent it returns, so each call yields the next activity started
     * after the last one read, or null when none is left.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Gives null for a dialog of another type or one already dismissed; callers use the result at
     * once, so a missing alert fails the test with an exception.
     */
    private static AlertDialog latestAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * Depth-first walk of the view tree that returns true as soon as any TextView's text contains
     * the given text, and false when no view in the subtree matches.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * The package file is created empty, only so sourceDir points at a file that exists; the
     * PackageManager entry carries the name, version 1.0 and label.
     */
    private static void install(String pkg, String label, File dir) throws Exception {
        File apk = new File(dir, pkg + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void toolbarSearchesReceivesAndEditsSuffixes() throws Exception {
        // Two apps, of which only Alpha's name holds "alp", so the search below has one match.
        install("com.example.alpha", "Alpha", RuntimeEnvironment.getApplication().getFilesDir());
        install("com.example.beta", "Beta", RuntimeEnvironment.getApplication().getFilesDir());
        ActivityController<MainNewActivity> controller = openMain(false);
        MainNewActivity main = controller.get();

        // Search filters the current tab's list by name.
        selectTab(main, R.id.action_1);
        ApkExtractorFragment export = (ApkExtractorFragment) AppStartTest.shownTab(main);
        // The list loads in the background, and counting before the status reaches completed would
        // see a partial list.
        assertTrue(LocalConfigServer.await(() -> export.status == BaseFragment.STATUS_COMPLETED));
        // The full count, kept to show that closing the search brings every row back.
        int all = export.newList.size();
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_layout).getVisibility());
        ((EditText) main.findViewById(R.id.ed_search)).setText("alp");
        // Lets the text change reach the filter before the adapter is counted.
        idle();
        assertEquals(1, export.adapter.getItemCount());
        // Tapping the search icon hides the search bar and lifts the filter.
        main.findViewById(R.id.iv_search).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
        assertEquals(all, export.adapter.getItemCount());

        // Receive opens nearby transfer.
        shadowOf(main).clickMenuItem(R.id.action_receive);
        // The intent started by the receive item must target the nearby-transfer screen.
        assertEquals(NearbyTransferActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The suffix tab's help and add, also once the screen is turned.
        selectTab(main, R.id.action_2);
        // recreate() destroys and rebuilds the activity as a rotation does, so main is reassigned
        // to the new instance, and the selected tab must survive the rebuild.
        main = controller.recreate().get();
        idle();
        assertTrue(AppStartTest.shownTab(main) instanceof ApkExpandedFragment);
        assertEquals(R.id.action_2, ((BottomNavigationView) main.findViewById(R.id.bnv_menu)).getSelectedItemId());
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(main.getString(R.string.help_expanded),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        shadowOf(main).clickMenuItem(R.id.action_add);
        // The add item shows the tab's own ExpandedDialog rather than an AlertDialog, so the
        // latest dialog of any kind is checked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExpandedDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // openPackageScanner's extra lands on the scan tab, scanning.
        main.onNewIntent(new Intent(main, MainNewActivity.class).putExtra("open_find_apk", true));
        // onNewIntent is called directly on the live activity; idling lets its tab switch and scan
        // start run.
        idle();
        assertTrue(AppStartTest.shownTab(main) instanceof ApkFragment);
        ApkFragment scan = (ApkFragment) AppStartTest.shownTab(main);
        assertTrue(scan.status != BaseFragment.STATUS_DEAFULT);
    }

    @Test
    public void aboutRowsOpenTheirScreensAndPremiumRowsStayLocked() throws Exception {
        // Without the membership server no one is signed in, so the account card is in its
        // signed-out state.
        MainNewActivity main = openMain(false).get();
        selectTab(main, R.id.action_3);

        main.findViewById(R.id.rate).performClick();
        // Each row starts one activity, and nextStarted consumes it, so every check reads the
        // intent of the row just clicked.
        assertEquals("market://details?id=com.calneno.cc", nextStarted(main).getData().toString());
        main.findViewById(R.id.feedback).performClick();
        assertEquals("mailto:" + main.getString(com.cc.common.R.string.mail_address), nextStarted(main).getData().toString());
        main.findViewById(R.id.share).performClick();
        Intent share = nextStarted(main);
        // The share row wraps its intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        main.findViewById(R.id.beian).performClick();
        assertEquals("https://beian.miit.gov.cn/", nextStarted(main).getData().toString());
        main.findViewById(R.id.grxxsjqd).performClick();
        // Only the start of the address is compared, so anything the app appends after it passes.
        assertTrue(nextStarted(main).getData().toString().startsWith("https://docs.example/grxxsjqd.html"));
        main.findViewById(R.id.dsfxxgxqd).performClick();
        assertTrue(nextStarted(main).getData().toString().startsWith("https://docs.example/dsfxxgxqd.html"));
        main.findViewById(R.id.account_card).performClick();
        // While signed out, the account card leads to the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The agreement again, and the list of collected information.
        main.findViewById(R.id.pp).performClick();
        assertTrue(((TextView) latestAlert().findViewById(R.id.content)).getText().toString()
                .contains("https://docs.example/login/zprivacy_Login.html"));
        // Closes the agreement with its negative button so it is no longer showing when the next
        // row opens its own dialog.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        main.findViewById(R.id.list_name).performClick();
        // The expected entry is searched for in every view of the dialog's window, not only in its
        // message.
        assertTrue(showsText(latestAlert().getWindow().getDecorView(), "已安装应用列表"));

        // The custom background is for members: the gate's dialog instead of the choice.
        main.findViewById(R.id.background_setting).performClick();
        // The membership gate's dialog is shown through the main looper, so its title is read
        // after idling.
        idle();
        assertEquals("会员专属功能",
                ((TextView) latestAlert().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // Common settings: the auto-scan switch is stored.
        main.findViewById(R.id.common_settings).performClick();
        Intent settings = nextStarted(main);
        assertEquals(CommonSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen is built from the intent the row started, as the system would build
        // it.
        CommonSettingsActivity settingsScreen = Robolectric.buildActivity(CommonSettingsActivity.class, settings).setup().get();
        ((SwitchCompat) settingsScreen.findViewById(R.id.switch_auto_start_scan)).performClick();
        // The value is read back through CommonSettings rather than from the switch, so this
        // checks that it was stored.
        assertTrue(CommonSettings.isAutoStartScanOnEnter(main));
    }

    @Test
    public void signedInUserLogsOutAndDeletesTheAccount() throws Exception {
        ActivityController<MainNewActivity> controller = openMain(true);
        MainNewActivity main = controller.get();
        AuthSession session = MembershipTestHost.signInBySms(membership, "13800000000");
        selectTab(main, R.id.action_3);
        // Pausing and resuming the screen lets the About tab pick up the account signed in above.
        controller.pause().resume();
        idle();
        // The same title view is checked after logout and after deletion, so the screen must
        // update it in place.
        TextView title = main.findViewById(R.id.account_title);
        assertEquals(session.getDisplayName(), title.getText().toString());

        main.findViewById(R.id.setting_logout).performClick();
        // Confirms the logout in its alert; idling lets the sign-out and the title update run.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A new AuthSession reads the stored state, so this shows the session itself was cleared,
        // not just the view.
        assertFalse(new AuthSession(main).isLoggedIn());
        assertEquals("登录账号", title.getText().toString());

        // A second account, so that deletion is tried after the logout above.
        MembershipTestHost.signInBySms(membership, "13800000001");
        controller.pause().resume();
        main.findViewById(R.id.setting_delete_account).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion waits for the membership server's answer off the main thread, so the stored
        // session is polled.
        MembershipTestHost.await(() -> !new AuthSession(main).isLoggedIn());
        assertEquals("登录账号", title.getText().toString());
    }

    @Test
    public void deletionAnsweredAfterTheScreenClosedStillSignsOut() throws Exception {
        ActivityController<MainNewActivity> controller = openMain(true);
        MainNewActivity main = controller.get();
        MembershipTestHost.signInBySms(membership, "13800000003");
        selectTab(main, R.id.action_3);
        controller.pause().resume();
        main.findViewById(R.id.setting_delete_account).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The user leaves before the service answers.
        controller.pause().stop().destroy();
        // The session is read without the destroyed activity: the sign-out has to happen even
        // though no screen is left to show it.
        MembershipTestHost.await(() -> !new AuthSession(main).isLoggedIn());
    }

    @Test
    public void avatarThatCannotBeFetchedLeavesTheInitials() throws Exception {
        ActivityController<MainNewActivity> controller = openMain(true);
        MembershipTestHost.signInBySms(membership, "13800000004");
        // The service is gone after sign-in, so the avatar's address fails to load.
        membership.close();
        // Set to null so stop does not close the server again.
        membership = null;
        selectTab(controller.get(), R.id.action_3);
        controller.pause().resume();
        TextView initials = controller.get().findViewById(R.id.account_avatar_text);
        // The initials view turns visible only after the avatar load has failed, which happens off
        // the main thread.
        MembershipTestHost.await(() -> initials.getVisibility() == View.VISIBLE);
        // The expected initials equal the last four digits of the number signed in with above.
        assertEquals("0004", initials.getText().toString());
    }

    @Test
    public void aConfigWithGdtOffAddsNoBanner() throws Exception {
        // The default config from launch is closed and replaced before the screen opens, so the
        // screen reads the ad channel as off.
        config.close();
        config = new LocalConfigServer(200, "{\"channel_gdt\":false,\"gdtId\":\"1\",\"gdtBanner\":\"2\"}");
        MainNewActivity main = openMain(false).get();
        // The real sleep gives the background config fetch time to finish; idleFor then moves the
        // looper clock on by one second so any delayed banner work runs before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.banner_ad_container)).getChildCount());
    }

    @Test
    public void paidMembersGetNoBannerAndChooseTheBackground() throws Exception {
        // A free user: the membership server runs, but no one has signed in yet.
        MainNewActivity free = openMain(true).get();
        ViewGroup banner = free.findViewById(R.id.banner_ad_container);
        // The banner is added after the config arrives, so the test polls for it; its first child
        // must be the banner view class.
        assertTrue(LocalConfigServer.await(() -> banner.getChildCount() > 0));
        assertTrue(banner.getChildAt(0) instanceof UnifiedBannerView);

        AuthSession session = MembershipTestHost.signInBySms(membership, "13800000002");
        MembershipTestHost.buyPaidMembership(membership, session, "vip_month");
        // The open screen's banner goes as soon as the membership is paid.
        idle();
        // The same container read earlier, now emptied without the screen being reopened.
        assertEquals(0, banner.getChildCount());
        // A second main screen, built without the splash's intent, for the user who has now paid.
        MainNewActivity paid = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        ViewGroup paidBanner = paid.findViewById(R.id.banner_ad_container);
        // The free path above added its banner within this time.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Within the same time in which the free screen added its banner, the paid screen's
        // container stays empty.
        assertEquals(0, paidBanner.getChildCount());

        // The custom background opens its choice for members instead of the gate.
        selectTab(paid, R.id.action_3);
        paid.findViewById(R.id.background_setting).performClick();
        // A member gets the list of background choices, checked by its first two items, where the
        // signed-out user got the gate's dialog.
        idle();
        assertEquals("默认背景", latestAlert().getListView().getAdapter().getItem(0));
        assertEquals("选择图片", latestAlert().getListView().getAdapter().getItem(1));
    }
}
