/*
 * Tests BtFileTransfer's wire format through Robolectric's Bluetooth shadows. Bytes fed into a
 * shadow socket's input stream play the remote peer, and its output sink shows what BtFileTransfer
 * wrote. A frame is MAGIC, a version byte, a file count, then each name as an unsigned short
 * length plus UTF-8 bytes. After that comes each file's body as int-length chunks ended by a zero
 * length, and the receiver answers a whole frame with the byte 0x01. Incoming tests start the
 * server and wait for its listening callback before connecting; the send test connects to a bonded
 * peer and reads the frame back.
 */
package com.cc.nearbytransfer.bluetooth;

import static com.cc.nearbytransfer.NtTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.NtTestSupport;
import com.cc.nearbytransfer.config.NearbyTransferConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** BtFileTransfer's framing over Robolectric's RFCOMM socket streams. */
@RunWith(RobolectricTestRunner.class)
public class BtFileTransferTest {

    private NearbyTransferConfig config;
    private BluetoothAdapter adapter;
    private BtFileTransfer bt;
    /**
     * Callback events in order: "incoming", "listening", "sent:" plus the file count, and "error:"
     * plus the message.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * Paths from onReceiveComplete; null until a receive finishes.
     */
    private List<String> saved;

    @Before
    public void setUp() throws Exception {
        config = NtTestSupport.init();
        Context app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        bt = new BtFileTransfer(app, config);
        bt.setCallback(new BtFileTransfer.Callback() {
            @Override public void onIncomingFrom(String deviceName) { log.add("incoming"); }
            @Override public void onProgress(long current, long total, String name) { }
            @Override public void onSpeed(long bytesPerSecond) { }
            @Override public void onReceiveComplete(List<String> paths) { saved = paths; }
            @Override public void onSendComplete(int fileCount) { log.add("sent:" + fileCount); }
            @Override public void onError(String message) { log.add("error:" + message); }
            @Override public void onListening() { log.add("listening"); }
            @Override public void onIdle() { }
        });
    }

    @After
    public void tearDown() {
        // The transfer is shut down before the global config it was built with is destroyed.
        bt.shutdown();
        NearbyTransfer.destroy();
    }

    /**
     * Builds the part of a frame before the first body chunk. With the 4-byte MAGIC that the send
     * test reads, header(3, "a.txt") is 4 + 1 + 4 + 2 + 5 = 16 bytes.
     */
    private static byte[] header(int version, String... names) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.write(BtTransferConstants.MAGIC);
        out.writeByte(version);
        out.writeInt(names.length);
        for (String n : names) {
            byte[] nb = n.getBytes(StandardCharsets.UTF_8);
            out.writeShort(nb.length);
            out.write(nb);
        }
        return b.toByteArray();
    }

    private BluetoothSocket incoming() throws Exception {
        // A peer connects to the listening RFCOMM server socket.
        BluetoothServerSocket server = ReflectionHelpers.getField(bt, "serverSocket");
        // serverSocket is the private listener opened by startServer, read by reflection.
        // deviceConnected hands it a connection from this address and returns the accepted socket,
        // whose input the test feeds and whose output it reads.
        return shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
    }

    @Test
    public void serverReceivesFramedFilesAndAcks() throws Exception {
        bt.startServer();
        // startServer returns before listening; the callback marks the point from which
        // connections can be made.
        await("listening", () -> log.contains("listening"));
        BluetoothSocket socket = incoming();
        DataOutputStream feed = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        // The first name's directory part is dropped, so the file lands as notes.txt directly in
        // the save directory; the second name checks non-ASCII UTF-8 names.
        feed.write(header(3, "../notes.txt", "日志.bin"));
        // The first file's body is one 5-byte chunk then the zero terminator; the second file
        // follows with one 3-byte chunk.
        feed.writeInt(5);
        feed.write("hello".getBytes(StandardCharsets.UTF_8));
        feed.writeInt(0);
        feed.writeInt(3);
        feed.write(new byte[]{1, 2, 3});
        feed.writeInt(0);
        feed.flush();
        // read blocks until the server writes its answer, so 0x01 here confirms the whole frame
        // was taken.
        assertEquals(0x01, shadowOf(socket).getOutputStreamSink().read());
        // saved is set by a separate callback, so it is awaited apart from the ack.
        await("saved", () -> saved != null);
        assertEquals(new File(config.saveDirectory, "notes.txt").getAbsolutePath(), saved.get(0));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(saved.get(0)).toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(config.saveDirectory, "日志.bin").toPath()));
    }

    @Test
    public void badFramesAreRejectedWithoutLeavingFiles() throws Exception {
        bt.startServer();
        await("listening", () -> log.contains("listening"));
        // Another protocol version.
        BluetoothSocket old = incoming();
        // The accepted version is 3; a frame saying 2 must produce an error naming that version.
        shadowOf(old).getInputStreamFeeder().write(header(2, "a.txt"));
        await("version error", () -> log.stream().anyMatch(l -> l.startsWith("error:") && l.contains("2")));
        // A chunk longer than 64 KiB: the half-written file is removed.
        log.clear();
        // A second connection on the same server, showing it keeps accepting after a rejected one.
        BluetoothSocket big = incoming();
        DataOutputStream feed = new DataOutputStream(shadowOf(big).getInputStreamFeeder());
        feed.write(header(3, "b.txt"));
        // One 1-byte chunk is written to b.txt, then a length of 70000, above the 65536 bytes of
        // 64 KiB, triggers the error.
        feed.writeInt(1);
        feed.write('x');
        feed.writeInt(70_000);
        feed.flush();
        await("chunk error", () -> log.stream().anyMatch(l -> l.startsWith("error:") && l.contains("70000")));
        // Neither b.txt nor anything else stays in the save directory.
        assertEquals(0, config.saveDirectory.list().length);
    }

    @Test
    public void sendToBondedPeerWritesTheFrame() throws Exception {
        File f = new File(Files.createTempDirectory("nt-bt").toFile(), "photo.jpg");
        // 1300 bytes whose values run 0 to 255 and wrap, so a reordered or dropped byte shows in
        // the comparison.
        byte[] data = new byte[1300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(f.toPath(), data);
        BluetoothDevice peer = adapter.getRemoteDevice("00:11:22:33:44:66");
        // The peer is marked bonded before the send to it.
        shadowOf(peer).setBondState(BluetoothDevice.BOND_BONDED);
        bt.sendTo(peer, NearbyTransfer.filesOf(f));
        // activeSocket is private and set once the connection to the peer is open, so it is polled
        // by reflection.
        await("connected", () -> ReflectionHelpers.getField(bt, "activeSocket") != null);
        BluetoothSocket socket = ReflectionHelpers.getField(bt, "activeSocket");

        // The output sink carries what BtFileTransfer wrote, read here as the peer would read it.
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        byte[] magic = new byte[4];
        in.readFully(magic);
        assertArrayEquals(BtTransferConstants.MAGIC, magic);
        assertEquals(3, in.readUnsignedByte());
        assertEquals(1, in.readInt());
        byte[] name = new byte[in.readUnsignedShort()];
        in.readFully(name);
        assertEquals("photo.jpg", new String(name, StandardCharsets.UTF_8));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int len;
        // Chunks are read until the zero-length terminator; each length must be positive and at
        // most MAX_CHUNK.
        while ((len = in.readInt()) != 0) {
            assertTrue(len > 0 && len <= BtTransferConstants.MAX_CHUNK);
            byte[] chunk = new byte[len];
            in.readFully(chunk);
            body.write(chunk);
        }
        assertArrayEquals(data, body.toByteArray());
        // Sending is not complete until the peer acks: the 0x01 fed below is what brings
        // onSendComplete with a count of 1.
        assertFalse(log.contains("sent:1"));
        shadowOf(socket).getInputStreamFeeder().write(0x01);
        await("send complete", () -> log.contains("sent:1"));
    }
}
