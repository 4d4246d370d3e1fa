/*
 * Drives the Bluetooth path of the transfer screen under Robolectric's Bluetooth shadows, with
 * permissions granted and the adapter enabled in setUp. openAndChoose opens the screen, taps the
 * Bluetooth button and picks a role from the dialog. Tests then reach the screen's BtFileTransfer
 * by reflection to get at its sockets. Sending is checked by reading the frame the screen writes
 * to a shadow socket and feeding back an acknowledgement byte. Receiving is checked by accepting a
 * shadow connection, feeding it a frame and reading the reply byte. Each path ends in a toast and
 * a history record, which the tests wait for and read back.
 */
package com.cc.nearbytransfer;

import static com.cc.nearbytransfer.NtTestSupport.await;
import static com.cc.nearbytransfer.NtTestSupport.click;
import static com.cc.nearbytransfer.NtTestSupport.dialogText;
import static com.cc.nearbytransfer.NtTestSupport.layout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.nearbytransfer.bluetooth.BtFileTransfer;
import com.cc.nearbytransfer.bluetooth.BtTransferConstants;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.history.TransferHistoryStore;
import com.cc.nearbytransfer.model.KnownTransferFile;
import com.cc.nearbytransfer.ui.NearbyTransferActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Bluetooth channel of the transfer screen, on Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NearbyTransferConfig config;
    private BluetoothAdapter adapter;
    private ActivityController<NearbyTransferActivity> controller;
    private NearbyTransferActivity screen;

    @Before
    public void setUp() throws Exception {
        // init returns the library config; the receive test reads its save directory.
        config = NtTestSupport.init();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Every test starts with the adapter enabled.
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Every test sets controller before this runs, either directly or through openAndChoose; a
        // test that left it null would fail here with NullPointerException.
        controller.pause().stop().destroy();
        NearbyTransfer.destroy();
    }

    /**
     * role is a string resource id; click matches its text against the role dialog's buttons. The
     * looper is drained after building the screen and again after the tap, so posted work,
     * including showing the dialog, has run.
     */
    private void openAndChoose(int role) {
        controller = Robolectric.buildActivity(NearbyTransferActivity.class,
                new Intent(app, NearbyTransferActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen = controller.get();
        screen.findViewById(R.id.nt_btn_bluetooth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), app.getString(role));
    }

    /**
     * Depth-first search of the view tree that returns the first view of the given type, the root
     * included, or null if there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void sendsAKnownPackageToABondedPeer() throws Exception {
        // The transfer reads a real file: nine bytes of text in a fresh temp directory.
        File apk = new File(Files.createTempDirectory("nt-bt").toFile(), "game.apk");
        Files.write(apk.toPath(), "APK-BYTES".getBytes(StandardCharsets.UTF_8));
        // Registering the file as known makes the source dialog offer the known-files entry,
        // formatted with a count of 1 below.
        NtTestSupport.knownFiles.add(new KnownTransferFile(NearbyTransfer.filesOf(apk).get(0),
                "Game", "today", "APK", "1.0", null));
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(peer).setName("Peer phone");
        shadowOf(peer).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set is what the device picker lists, so one peer gives exactly one row, at
        // position 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(peer));

        openAndChoose(R.string.nt_role_sender);
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_file_source_known, 1));
        // The dialog's view tree is laid out before its rows are looked up, so the RecyclerView
        // has a child at index 0 to click.
        layout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        RecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_confirm_selection));

        // The device picker lists the bonded peer.
        layout(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ListView devices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // btTransfer and activeSocket are private fields read by reflection; renaming either one
        // breaks this test.
        BtFileTransfer bt = ReflectionHelpers.getField(screen, "btTransfer");
        await("connected", () -> ReflectionHelpers.getField(bt, "activeSocket") != null);
        BluetoothSocket socket = ReflectionHelpers.getField(bt, "activeSocket");
        // The sink of the shadow socket's output stream yields the bytes the screen wrote, in
        // order.
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        // The first five bytes are skipped unchecked. Then come a file count of 1, a two-byte name
        // length with the UTF-8 name, a four-byte body length with the body, and an int that must
        // be 0.
        in.readFully(new byte[5]);
        assertEquals(1, in.readInt());
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        assertEquals("game.apk", new String(name, StandardCharsets.UTF_8));
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        assertArrayEquals("APK-BYTES".getBytes(StandardCharsets.UTF_8), body);
        assertEquals(0, in.readInt());
        // Writes 0x01 back as the peer's acknowledgement, the same byte the receive test expects
        // from a receiver; the send toast is awaited only after this.
        shadowOf(socket).getInputStreamFeeder().write(0x01);

        await("sent toast", () -> ShadowToast.showedToast(app.getString(R.string.nt_bt_send_ok)));
        // The history record keeps the peer's Bluetooth name, set on the shadow device above, as
        // its peer name.
        assertEquals("game.apk", new TransferHistoryStore(app).getSent().get(0).fileName);
        assertEquals("Peer phone", new TransferHistoryStore(app).getSent().get(0).peerName);
    }

    @Test
    public void answeringTheStartupPermissionsLeavesTheServerIdle() {
        // The screen is built without choosing a role, so only the permission request made at
        // start-up has happened.
        controller = Robolectric.buildActivity(NearbyTransferActivity.class,
                new Intent(app, NearbyTransferActivity.class)).setup();
        screen = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is answered as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // Listening starts only once the user chooses to receive.
        BtFileTransfer bt = ReflectionHelpers.getField(screen, "btTransfer");
        // running is the transfer's private AtomicBoolean, read by reflection.
        assertFalse(((AtomicBoolean) ReflectionHelpers.getField(bt, "running")).get());
    }

    @Test
    public void receivesAsADiscoverableServer() throws Exception {
        openAndChoose(R.string.nt_role_receiver);
        // The system grants 300 s of discoverability.
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
        // Answering with result code 300 and no data must lead the screen to show its ready
        // dialog.
        shadowOf(screen).receiveResult(ask, 300, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, dialogText(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.nt_bt_recv_ready_title)));

        BtFileTransfer bt = ReflectionHelpers.getField(screen, "btTransfer");
        // The server socket appears asynchronously after the ready dialog, so the test polls the
        // private field until it is set.
        await("listening", () -> ReflectionHelpers.getField(bt, "serverSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(bt, "serverSocket");
        // deviceConnected makes the shadow server socket accept a client and returns the socket
        // the screen reads from.
        BluetoothSocket socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        // Frame fields in order: the magic bytes, a byte 3, a file count of 1, name length 6 with
        // the six UTF-8 bytes of the name, body length 4 with the body, then an int 0.
        out.write(BtTransferConstants.MAGIC);
        out.writeByte(3);
        out.writeInt(1);
        out.writeShort(6);
        out.write("pic.jp".getBytes(StandardCharsets.UTF_8));
        out.writeInt(4);
        out.write(new byte[]{9, 8, 7, 6});
        out.writeInt(0);
        shadowOf(socket).getInputStreamFeeder().write(frame.toByteArray());
        // The first byte the screen writes back after reading the frame must be 0x01.
        assertEquals(0x01, shadowOf(socket).getOutputStreamSink().read());

        await("received toast", () -> ShadowToast.showedToast(app.getString(R.string.nt_bt_recv_ok)));
        // The file is saved inside the config's save directory under the name carried in the
        // frame.
        File got = new File(config.saveDirectory, "pic.jp");
        assertArrayEquals(new byte[]{9, 8, 7, 6}, Files.readAllBytes(got.toPath()));
        assertEquals(got.getAbsolutePath(), new TransferHistoryStore(app).getReceived().get(0).path);
        // Bluetooth receipts store the literal "bluetooth" in the peerIp field.
        assertEquals("bluetooth", new TransferHistoryStore(app).getReceived().get(0).peerIp);
    }
}
