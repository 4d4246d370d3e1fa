/*
 * Tests for the classic FileReceiveActivity and for the membership gate of NearbyTransferActivity,
 * with nearby transfer set up the way the application does it. setUp writes a free port and a
 * temporary save path into the "settings" preferences, then calls the application's
 * initNearbyTransfer, which builds the config that NearbyTransfer.requireConfig returns. Every
 * activity is opened through open, so tearDown can destroy those still alive and then call
 * NearbyTransfer.destroy before the next test sets it up again.
 */
package com.calneno.cc.extractor.transport;

import static com.cc.nearbytransfer.NtTestSupport.await;
import static com.cc.nearbytransfer.NtTestSupport.click;
import static com.cc.nearbytransfer.NtTestSupport.dialogText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calneno.cc.R;
import com.calneno.cc.extractor.FileReceiveActivity;
import com.calneno.cc.extractor.utils.SPUtil;
import com.cc.membership.auth.LoginActivity;
import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.NtTestSupport;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.history.TransferHistoryStore;
import com.cc.nearbytransfer.net.NetReceiveTask;
import com.cc.nearbytransfer.ui.NearbyTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The classic receive screen and the membership gate, with MainApplication's own nearby-transfer setup. */
@RunWith(RobolectricTestRunner.class)
public class TransferScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each controller made by open, so tearDown can take every screen down.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** MainApplication.initNearbyTransfer, on a free port and under a temporary backup root. */
    @Before
    public void setUp() throws Exception {
        // NtTestSupport.freePort picks the port, and commit writes the values synchronously,
        // before initNearbyTransfer runs.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putInt(SPUtil.KEY_PORT_NUMBER, NtTestSupport.freePort())
                .putString(SPUtil.KEY_INTERNAL_SAVE_PATH, Files.createTempDirectory("backup").toString())
                .commit();
        // Called on the application instance through ReflectionHelpers; it reads the preferences
        // written above.
        ReflectionHelpers.callInstanceMethod(app, "initNearbyTransfer");
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : opened) {
            // A screen that is already destroyed is skipped, so each controller goes through
            // destroy at most once.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        NearbyTransfer.destroy();
    }

    /**
     * Builds the screen with an explicit intent, runs setup and idles the main looper, so dialogs
     * posted while the screen starts are showing before the caller checks them.
     */
    private <A extends Activity> A open(Class<A> type) {
        ActivityController<A> c = Robolectric.buildActivity(type, new Intent(app, type)).setup();
        opened.add(c);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * Gives false while there is no dialog yet or the latest one is dismissed, so await can poll
     * it.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && dialogText(d).contains(text);
    }

    @Test
    public void classicScreenReceivesAFileThenSwitchesToTheNewScreen() throws Exception {
        NearbyTransferConfig config = NearbyTransfer.requireConfig();
        File apk = new File(Files.createTempDirectory("send").toFile(), "game.apk");
        // 200,000 bytes from a Random seeded with 5: the same contents on every run, compared byte
        // for byte after the transfer.
        byte[] data = new byte[200_000];
        new Random(5).nextBytes(data);
        Files.write(apk.toPath(), data);
        FileReceiveActivity screen = open(FileReceiveActivity.class);

        // The screen's own engine sends to 127.0.0.1: it gets the request and pulls from itself.
        NetReceiveTask engine = ReflectionHelpers.getField(screen, "netReceiveTask");
        engine.sendFileRequestIpMessage(NearbyTransfer.filesOf(apk), "127.0.0.1");
        // The request dialog appears in response to a network message, so the test waits for its
        // title.
        await("request dialog", () -> dialogShows(app.getString(R.string.dialog_file_receive_title)));
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("game.apk"));
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.dialog_button_accept));
        // The completion toast marks the end of the pull.
        await("received", () -> ShadowToast.showedToast(app.getString(R.string.receive_log_receiving_files_completed)));

        File got = new File(config.saveDirectory, "game.apk");
        // The save directory is derived from the stored internal save path with "Received"
        // appended.
        assertEquals(new File(app.getSharedPreferences("settings", 0)
                .getString(SPUtil.KEY_INTERNAL_SAVE_PATH, null), "Received"), config.saveDirectory);
        assertArrayEquals(data, Files.readAllBytes(got.toPath()));
        // The history store lists the new file first.
        assertEquals(got.getAbsolutePath(), new TransferHistoryStore(app).getReceived().get(0).path);
        // The screen's result carries the received paths under NearbyTransferActivity's extra.
        assertEquals(got.getAbsolutePath(), shadowOf(screen).getResultIntent()
                .getStringArrayListExtra(NearbyTransferActivity.EXTRA_RECEIVED_PATHS).get(0));

        // The banner: this screen lets the port go at once and the new screen opens.
        screen.findViewById(R.id.activity_file_receive_upgrade_banner).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(NearbyTransferActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Each constructor throws if the port is still bound, so these lines succeed only if the
        // banner released both the UDP and the TCP socket; both close at once.
        new DatagramSocket(config.port).close();
        new ServerSocket(config.port).close();
    }

    @Test
    public void nonMemberGetsTheMemberDialogLeadingToClassicOrSignIn() {
        NearbyTransferActivity screen = open(NearbyTransferActivity.class);
        // With no member signed in, the screen opens with the member-only dialog.
        assertTrue(dialogShows(app.getString(R.string.transfer_member_only_title)));
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.transfer_use_classic));
        // The classic option finishes this screen and starts FileReceiveActivity.
        assertTrue(screen.isFinishing());
        assertEquals(FileReceiveActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        NearbyTransferActivity again = open(NearbyTransferActivity.class);
        // A null netReceiveTask shows the screen starts no receiving engine while the gate is up.
        assertNull(ReflectionHelpers.getField(again, "netReceiveTask"));
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.transfer_member_open_and_use));
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent asks for the membership page to open after sign-in.
        assertTrue(login.getBooleanExtra("open_membership_after_login", false));
    }
}
