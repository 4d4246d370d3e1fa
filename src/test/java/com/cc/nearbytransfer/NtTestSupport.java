/*
 * Builds and installs a NearbyTransfer configuration for tests, and offers helpers that drive
 * Robolectric's main looper and walk view trees. init wires the config's bridges and analytics to
 * the static fields here. A test can therefore read what the library reported from events,
 * knownFiles and classicOpened, and can swap gate after init to change how access checks answer.
 * await, click and layout each idle the main looper, so work the library posts there runs before
 * the test looks. findText and dialogText search a window's or dialog's views by their displayed
 * text.
 */
package com.cc.nearbytransfer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.nearbytransfer.analytics.TransferAnalytics;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.config.TransferUiTheme;
import com.cc.nearbytransfer.model.KnownTransferFile;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test configuration built the way MainApplication.initNearbyTransfer builds it, with test values. */
public final class NtTestSupport {

    /**
     * Collects analytics events as given, results as "result:" plus the result, and "scanner" each
     * time the known-files screen is asked for; init clears it.
     */
    public static final List<String> events = new ArrayList<>();
    public static final List<KnownTransferFile> knownFiles = new ArrayList<>();
    /**
     * The config's access bridge calls this on every check, so reassigning it after init changes
     * the outcome; the default runs the allowed callback at once.
     */
    public static NearbyTransferConfig.NewTransferAccessBridge gate = (a, allowed, denied) -> allowed.run();
    /**
     * Counts calls of the classic UI bridge.
     */
    public static int classicOpened;

    private NtTestSupport() {
    }

    /**
     * Each call resets the shared state, so nothing a previous test recorded leaks into the next
     * one.
     */
    public static NearbyTransferConfig init() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        events.clear();
        knownFiles.clear();
        classicOpened = 0;
        gate = (a, allowed, denied) -> allowed.run();
        // A fresh temporary directory per init keeps one test's received files from clashing with
        // another's.
        File saveDir = Files.createTempDirectory("nt-recv").toFile();
        TransferUiTheme theme = new TransferUiTheme.Builder(0xFF3F51B5)
                .setColorPrimaryDark(0xFF303F9F)
                .setColorOnPrimary(0xFFFFFFFF)
                .setColorBackground(0xFFF2F3F5)
                .setColorSecondaryText(0xFF78909C)
                .setColorAccent(0xFF3F51B5)
                .build();
        // The bridges are lambdas that read the static fields when called rather than capturing
        // their values, which is why later changes to gate or knownFiles take effect; the provider
        // hands out a copy of knownFiles.
        NearbyTransferConfig config = new NearbyTransferConfig.Builder(app)
                .setDeviceName("Test phone")
                .setPort(freePort())
                .setSaveDirectory(saveDir)
                .setUiTheme(theme)
                .setClassicUiBridge(activity -> classicOpened++)
                .setNewTransferAccessBridge((activity, onAllowed, onDenied) -> gate.checkAccess(activity, onAllowed, onDenied))
                .setKnownFilesProvider(() -> new ArrayList<>(knownFiles))
                .setKnownFilesUiBridge(activity -> events.add("scanner"))
                .setAnalytics(new TransferAnalytics() {
                    @Override
                    public void onEvent(String event) {
                        events.add(event);
                    }

                    @Override
                    public void onResult(String result) {
                        events.add("result:" + result);
                    }
                })
                .build();
        // Installs the config globally; tests pair this with NearbyTransfer.destroy in teardown.
        NearbyTransfer.init(config);
        return config;
    }

    /** A port free for both UDP and TCP. */
    public static int freePort() throws Exception {
        // Up to 20 tries. Port 0 lets the system pick a free TCP port, the socket is closed, then
        // a UDP bind on that number checks the port is free for datagrams too; a failed bind moves
        // on to another candidate.
        for (int i = 0; i < 20; i++) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            try (DatagramSocket d = new DatagramSocket(port)) {
                return port;
            } catch (Exception ignored) {
            }
        }
        // Reached only when all 20 candidates failed the UDP bind.
        throw new IllegalStateException("no free port");
    }

    /** Runs the main looper until the condition holds, while the engine's threads work. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 second deadline measured with nanoTime, which is monotonic, so wall-clock changes
        // don't shift it.
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            // Runs tasks posted to the main looper, such as callbacks handed over from the
            // engine's threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Gives background threads real time to progress between polls.
            Thread.sleep(10);
        }
    }
    public static TextView findText(View v, String text) {
        // Only a shown view matches, so hidden copies of the same label are skipped; contentEquals
        // compares a styled CharSequence by its characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        // Searches depth-first in child order and returns the first match; buttons match too, as
        // they extend TextView.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    public static String dialogText(Dialog d) {
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Every TextView's text is appended with a newline, shown or not, so failure messages
            // carry the whole dialog.
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Clicks the button with this text in the dialog. */
    public static void click(Dialog d, String button) {
        TextView b = findText(d.getWindow().getDecorView(), button);
        // Fails with the dialog's full text when no shown view carries this label.
        assertNotNull("no button " + button + " in " + dialogText(d), b);
        b.performClick();
        // Lets work posted by the click, such as a follow-up dialog, run before the caller looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a window out at phone size, so lists create their rows. */
    public static void layout(View root) {
        // Exact specs of 1080 by 1920 pixels, then layout at the same size; without this pass,
        // lists create no rows for findText to reach.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
