/*
 * Runs the nearby-transfer screen under Robolectric over real loopback sockets, Robolectric's
 * Bluetooth shadows and a custom Wi-Fi shadow. NtTestSupport.init supplies the config whose port
 * and save directory the tests use. open builds the screen and drains the main looper; openSend
 * goes through NearbyTransfer.openSend and opens the intent it started. Tests then wait on private
 * fields read by reflection, on dialogs and on toasts. They check received bytes, transfer
 * history, the activity result and NtTestSupport's recorded events. NtTestSupport's gate hook
 * covers denied access, and HotspotWifiShadow makes a local-only hotspot start so the guide dialog
 * appears.
 */
package com.cc.nearbytransfer;

import static com.cc.nearbytransfer.NtTestSupport.await;
import static com.cc.nearbytransfer.NtTestSupport.click;
import static com.cc.nearbytransfer.NtTestSupport.dialogText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.ImageView;

import com.cc.nearbytransfer.util.HotspotHostIp;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.discovery.BleAdvertiser;
import com.cc.nearbytransfer.history.TransferHistoryRecord;
import com.cc.nearbytransfer.history.TransferHistoryStore;
import com.cc.nearbytransfer.model.DiscoveredDevice;
import com.cc.nearbytransfer.model.DiscoverySource;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.ui.NearbyTransferActivity;
import com.cc.nearbytransfer.ui.RadarView;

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
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NearbyTransferActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NearbyTransferConfig config;
    private ActivityController<NearbyTransferActivity> controller;

    @Before
    public void setUp() throws Exception {
        config = NtTestSupport.init();
    }

    @After
    public void tearDown() {
        // A test may end with the screen already destroyed, so the lifecycle is run down only when
        // the screen is still alive.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        NearbyTransfer.destroy();
    }

    /**
     * The main looper is drained after setup so work posted during creation has run before the
     * test looks at the screen.
     */
    private NearbyTransferActivity open(Intent intent) {
        controller = Robolectric.buildActivity(NearbyTransferActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The screen as NearbyTransfer.openSend starts it, with files prepared. */
    private NearbyTransferActivity openSend(List<TransferFile> files) {
        // openSend starts the screen from the application; the test takes the started intent from
        // the shadow and builds it, so the screen gets the same extras as a launch from openSend.
        NearbyTransfer.openSend(app, files);
        return open(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Reads RadarView's private devices list by reflection; it is read again on each call, so
     * polled conditions see new entries.
     */
    private static List<DiscoveredDevice> radar(NearbyTransferActivity a) {
        RadarView radar = a.findViewById(R.id.nt_radar);
        return ReflectionHelpers.getField(radar, "devices");
    }

    /**
     * The fixed seed 7 makes the content repeatable, and each call gets its own temp directory, so
     * equal names never clash.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(Files.createTempDirectory("nt-send").toFile(), name);
        byte[] data = new byte[size];
        new Random(7).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Sends one UTF-8 text datagram to loopback on the configured port, where the test expects the
     * screen's discovery to pick it up.
     */
    private void send(DatagramSocket from, String text) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        from.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), config.port));
    }

    @Test
    public void peersReachTheRadarOverUdpAndBle() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        // BLE support, the three Bluetooth permissions, an enabled adapter and multi-advertisement
        // support are all set before the screen opens, so it can both scan and advertise.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        android.bluetooth.BluetoothAdapter adapter =
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        // A BLE advert nearby: service data = 4 address bytes + 2 port bytes. The shadow scanner
        // hands it to the scan that the screen starts.
        int blePort = config.port + 1;
        byte[] uuid = new byte[16];
        java.util.UUID u = BleAdvertiser.SERVICE_DATA_UUID.getUuid();
        // A 128-bit UUID in advertising data is little-endian: the low 64 bits come first, then
        // the high 64 bits, each with its bytes reversed.
        ByteBuffer.wrap(uuid).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits());
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        // Two AD structures. The first has length 2, type 0x01 (flags) and value 0x06. The second
        // has length 23, type 0x21 (service data with a 128-bit UUID): 1 type byte + 16 UUID bytes
        // + 6 payload bytes = 23.
        adv.write(new byte[]{2, 0x01, 0x06, 23, 0x21});
        adv.write(uuid);
        adv.write(new byte[]{127, 0, 0, 1, (byte) (blePort >> 8), (byte) blePort});
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(
                adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(adv.toByteArray()), -50, 0L));
        NearbyTransferActivity a = open(new Intent(app, NearbyTransferActivity.class));
        // The scan result reaches the radar asynchronously, so the test waits until there is
        // exactly one entry.
        await("ble peer on radar", () -> radar(a).size() == 1);
        assertEquals(DiscoverySource.BLE, radar(a).get(0).source);
        assertEquals(blePort, radar(a).get(0).port);
        assertEquals("127.0.0.1", radar(a).get(0).ip);

        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The message has 'NT1', a number, the URL-encoded name and an empty last field, and
            // %20 decodes to a space. A message whose number is 8 puts the peer on the radar; 3
            // removes it, as shown below.
            send(peer, "NT1:8:Peer%20tablet:");
            await("udp peer on radar", () -> radar(a).size() == 2);
            // The test does not rely on radar order, so it picks the UDP entry by its source.
            DiscoveredDevice udp = radar(a).get(0).source == DiscoverySource.UDP ? radar(a).get(0) : radar(a).get(1);
            assertEquals("Peer tablet", udp.deviceName);
            // The UDP peer's radar port is the configured port, not the ephemeral port its socket
            // was bound to.
            assertEquals(config.port, udp.port);

            // Our own advert carries this device's address and port (when it has a LAN address).
            if (HotspotHostIp.findAnyNonLoopbackIpv4() != null) {
                byte[] ours = shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData()
                        .getServiceData().get(BleAdvertiser.SERVICE_DATA_UUID);
                // Our service data holds 4 address bytes and then the port big-endian in bytes 4
                // and 5; masking each byte with 0xFF undoes Java's signed bytes.
                assertEquals(config.port, ((ours[4] & 0xFF) << 8) | (ours[5] & 0xFF));
            }

            // The peer logs off: it leaves the radar.
            send(peer, "NT1:3:Peer%20tablet:");
            // An empty radar means the BLE entry is gone as well, not only the UDP one.
            await("radar empty", () -> radar(a).isEmpty());
        }
    }

    @Test
    public void sendToSelfOverWifiIsAcceptedPulledAndRecorded() throws Exception {
        // 250,000 seeded random bytes, compared byte for byte with the received copy below.
        File apk = file("game.apk", 250_000);
        NearbyTransferActivity a = openSend(NearbyTransfer.filesOf(apk));
        // Waiting for the private netReceiveTask field keeps the send from starting before the
        // screen's receiving side exists.
        await("engine", () -> ReflectionHelpers.getField(a, "netReceiveTask") != null);
        // A tap on a radar peer ends here once the peer is on the LAN; a loopback peer never is.
        ReflectionHelpers.callInstanceMethod(a, "sendWifiFilesTo",
                ClassParameter.from(String.class, "127.0.0.1"),
                ClassParameter.from(String.class, "Test phone"),
                ClassParameter.from(List.class, new ArrayList<>(NearbyTransfer.filesOf(apk))));
        // Because the target is loopback, the same screen receives the request and shows a dialog
        // naming the sender, its address and the files.
        await("request dialog", () -> dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.nt_receive_request_title)));
        String request = dialogText(ShadowDialog.getLatestDialog());
        // Each label resource is followed directly by its value in the dialog text.
        assertTrue(request, request.contains(app.getString(R.string.nt_receive_device) + "Test phone")
                && request.contains(app.getString(R.string.nt_receive_ip) + "127.0.0.1")
                && request.contains("game.apk"));
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_accept));

        // This one screen is both sender and receiver, so both toasts must appear.
        await("both toasts", () -> ShadowToast.showedToast(app.getString(R.string.nt_toast_send_ok))
                && ShadowToast.showedToast(app.getString(R.string.nt_toast_recv_ok)));
        File got = new File(config.saveDirectory, "game.apk");
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(got.toPath()));
        TransferHistoryStore history = new TransferHistoryStore(app);
        assertEquals("game.apk", history.getSent().get(0).fileName);
        assertEquals(got.getAbsolutePath(), history.getReceived().get(0).path);
        // The screen's result intent lists the received paths under EXTRA_RECEIVED_PATHS.
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(got.getAbsolutePath(),
                result.getStringArrayListExtra(NearbyTransferActivity.EXTRA_RECEIVED_PATHS).get(0));
        // After the transfer, NtTestSupport's event list must contain the string "result:tr_ok".
        assertTrue(NtTestSupport.events.contains("result:tr_ok"));
    }

    @Test
    public void denyingARequestTellsTheSender() throws Exception {
        File doc = file("doc.pdf", 1000);
        NearbyTransferActivity a = openSend(NearbyTransfer.filesOf(doc));
        await("engine", () -> ReflectionHelpers.getField(a, "netReceiveTask") != null);
        ReflectionHelpers.callInstanceMethod(a, "sendWifiFilesTo",
                ClassParameter.from(String.class, "127.0.0.1"),
                ClassParameter.from(String.class, "Test phone"),
                ClassParameter.from(List.class, new ArrayList<>(NearbyTransfer.filesOf(doc))));
        await("request dialog", () -> dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.nt_receive_request_title)));
        // After a denial the sender must show the refusal toast, keep no sent record and leave the
        // save directory empty.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_deny));
        await("refusal", () -> ShadowToast.showedToast(app.getString(R.string.nt_toast_refuse)));
        assertTrue(new TransferHistoryStore(app).getSent().isEmpty());
        assertTrue(config.saveDirectory.list().length == 0);
    }

    @Test
    public void deniedAccessLeavesForTheClassicScreen() throws Exception {
        // This gate receives the activity and two callbacks, and here it always runs the denied
        // one.
        NtTestSupport.gate = (activity, allowed, denied) -> denied.run();
        NearbyTransferActivity a = open(new Intent(app, NearbyTransferActivity.class));
        // classicOpened counts openings of the classic screen; exactly one must have happened.
        assertEquals(1, NtTestSupport.classicOpened);
        assertTrue(a.isFinishing());
        // When access is denied, the screen never creates its receive task.
        assertEquals(null, ReflectionHelpers.getField(a, "netReceiveTask"));
    }

    /** Robolectric's Wi-Fi service never answers a local-only hotspot request: this one starts it. */
    @Implements(WifiManager.class)
    public static class HotspotWifiShadow extends ShadowWifiManager {
        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            // Builds a reservation from a fixed configuration through the inner-class constructor
            // and posts onStarted to the caller's handler, so the callback runs on that handler's
            // looper.
            WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            SoftApConfiguration ap = new SoftApConfiguration.Builder().setSsid("NT-Test")
                    .setPassphrase("pa;ss:word", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
            WifiManager.LocalOnlyHotspotReservation reservation = wm.new LocalOnlyHotspotReservation(ap);
            handler.post(() -> callback.onStarted(reservation));
        }
    }

    @Test
    @Config(shadows = HotspotWifiShadow.class)
    public void hotspotSenderShowsTheGuide() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
        NearbyTransferActivity a = openSend(NearbyTransfer.filesOf(file("a.apk", 10)));
        a.findViewById(R.id.nt_btn_hotspot_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_role_sender));
        await("guide", () -> dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.nt_hotspot_guide_title)));

        Dialog guide = ShadowDialog.getLatestDialog();
        String text = dialogText(guide);
        assertTrue(text, text.contains("NT-Test") && text.contains("pa;ss:word"));
        // The host address is checked only when the machine running the test has a non-loopback
        // IPv4 address.
        String hostIp = HotspotHostIp.findAnyNonLoopbackIpv4();
        if (hostIp != null) {
            assertTrue(text, text.contains(hostIp));
        }
        ImageView qr = findQr(guide.getWindow().getDecorView());
        // The QR bitmap's pixels are decoded with ZXing, so the check covers the encoded content,
        // not only the text around it.
        Bitmap bmp = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
        // Wi-Fi QR payload: T is the auth type, S the SSID and P the password, with ';' and ':' in
        // the password escaped by a backslash, ending in ';;'. Each doubled backslash in the Java
        // literal is one backslash.
        assertEquals("WIFI:T:WPA;S:NT-Test;P:pa\\;ss\\:word;;", decoded);
        // While the hotspot runs, the start button is hidden and the stop button is shown.
        assertEquals(View.GONE, a.findViewById(R.id.nt_btn_hotspot_start).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nt_btn_hotspot_stop).getVisibility());

        // Closing the hotspot from the guide brings the start button back.
        click(guide, app.getString(R.string.nt_hotspot_close));
        assertEquals(View.VISIBLE, a.findViewById(R.id.nt_btn_hotspot_start).getVisibility());
    }

    /**
     * Depth-first search for the ImageView whose content description equals the QR description
     * string. Appending "" turns a null description into the text "null", so contentEquals never
     * receives null.
     */
    private static ImageView findQr(View v) {
        if (v instanceof ImageView && RuntimeEnvironment.getApplication().getString(R.string.nt_hotspot_qr_cd).contentEquals(v.getContentDescription() + "")) {
            return (ImageView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ImageView found = findQr(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
