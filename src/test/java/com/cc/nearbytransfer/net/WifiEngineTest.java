package com.cc.nearbytransfer.net;

import static com.cc.nearbytransfer.NtTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.NtTestSupport;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.discovery.DeviceDiscoverer;
import com.cc.nearbytransfer.model.DiscoveredDevice;
import com.cc.nearbytransfer.model.DiscoverySource;
import com.cc.nearbytransfer.model.PeerDevice;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.protocol.IpMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/** The Wi-Fi engine whole on loopback: one NetReceiveTask sends to 127.0.0.1 and pulls from itself. */
@RunWith(RobolectricTestRunner.class)
public class WifiEngineTest {

    private NearbyTransferConfig config;
    private final Recorder rec = new Recorder();
    private NetReceiveTask task;

    @Before
    public void setUp() throws Exception {
        config = NtTestSupport.init();
        // Built per test on the freshly initialised config, whose port freePort found free for
        // both UDP and TCP.
        task = new NetReceiveTask(config, rec);
    }

    @After
    public void tearDown() {
        task.stopTask(true);
        NearbyTransfer.destroy();
    }

    private File file(String name, int size) throws Exception {
        File dir = Files.createTempDirectory("nt-send").toFile();
        byte[] data = new byte[size];
        // Seeding Random with the size makes the contents repeatable for a given size.
        new Random(size).nextBytes(data);
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void sentFilesArriveByteForByteUnderUniqueNames() throws Exception {
        File big = file("app.apk", 300_000);
        File colon = file("a:b.txt", 10);
        // A file of the same name already waits in the save directory.
        Files.write(new File(config.saveDirectory, "app.apk").toPath(), new byte[]{1});

        // Both files are offered to this same device, which reports the request through
        // onFileReceiveRequest with the sender's device name from config.
        task.sendFileRequestIpMessage(NearbyTransfer.filesOf(big, colon), "127.0.0.1");
        await("request", () -> rec.requestItems != null);
        assertEquals("127.0.0.1", rec.requestIp);
        assertEquals("Test phone", rec.requestName);
        assertEquals("app.apk", rec.requestItems.get(0).getFileName());
        assertEquals(300_000, rec.requestItems.get(0).getLength());
        // The colon is already replaced in the offered item: a:b.txt becomes a_b.txt.
        assertEquals("a_b.txt", rec.requestItems.get(1).getFileName());

        // Accepting starts the pull; sending and receiving then run at once inside this one task.
        task.startReceiveTask();
        await("both ends done", () -> rec.receivedPaths != null && rec.sendResult != null);
        // An empty string, not null, marks success at both ends.
        assertEquals("", rec.sendResult);
        assertEquals("", rec.receiveError);
        assertTrue(rec.log.contains("receiveStarted") && rec.log.contains("sendStarted"));
        // app.apk already existed, so the received copy gets (1) before the extension: app(1).apk.
        assertEquals(Arrays.asList(new File(config.saveDirectory, "app(1).apk").getAbsolutePath(),
                new File(config.saveDirectory, "a_b.txt").getAbsolutePath()), rec.receivedPaths);
        assertArrayEquals(Files.readAllBytes(big.toPath()), Files.readAllBytes(new File(rec.receivedPaths.get(0)).toPath()));
        assertArrayEquals(Files.readAllBytes(colon.toPath()), Files.readAllBytes(new File(rec.receivedPaths.get(1)).toPath()));
        // Progress reached at least the full 300000 bytes of the larger file.
        assertTrue(rec.progressPeak >= 300_000);
    }

    @Test
    public void refusedAndCancelledRequests() throws Exception {
        List<TransferFile> files = NearbyTransfer.filesOf(file("x.bin", 100));
        task.sendFileRequestIpMessage(files, "127.0.0.1");
        await("request", () -> rec.requestItems != null);
        // The receiving end refuses; the sending end, being the same task, reports it.
        task.sendRefuseReceivingFilesUdp();
        await("refusal", () -> rec.log.contains("refused"));

        rec.requestItems = null;
        task.sendFileRequestIpMessage(files, "127.0.0.1");
        await("request", () -> rec.requestItems != null);
        // The sender cancels before the receiver answers (the waiting dialog's cancel).
        task.sendIpMessageByCommandToTargetIp(5, "127.0.0.1");
        // After command 5 goes out, the pending send is cleared as well; the receiving end then
        // reports the cancel with the sender's device name, Test phone.
        task.clearTcpFileSendTask();
        await("cancel", () -> rec.log.contains("canceled:Test phone"));
        // The request is gone: accepting now pulls nothing.
        task.startReceiveTask();
        // Idling gives any start callback the chance to run; none comes, as no request is pending.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rec.log.contains("receiveStarted"));
    }

    @Test
    public void stopFromEitherSideInterruptsTheOther() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        Uri uri = Uri.parse("content://test.files/slow.bin");
        // The sender's file blocks mid-way until the test lets it go.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new InputStream() {
            int sent;

            @Override
            public int read() {
                // The first 1000 reads return 'x'; the next one blocks on the latch, and after
                // release the stream ends.
                if (sent++ < 1000) {
                    return 'x';
                }
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
                return -1;
            }
        });
        List<TransferFile> files = new ArrayList<>();
        // The file is read through the content resolver, so the stream registered above is what
        // the sender sends.
        files.add(new TransferFile(RuntimeEnvironment.getApplication(), uri, "slow.bin"));

        // The receiver stops: the sender hears 7 and is interrupted; the pull reports nothing.
        task.sendFileRequestIpMessage(files, "127.0.0.1");
        await("request", () -> rec.requestItems != null);
        task.startReceiveTask();
        await("receiving", () -> rec.log.contains("receiveStarted"));
        task.sendStopReceivingFilesCommand();
        await("sender interrupted", () -> rec.log.contains("sendInterrupted"));

        // The sender stops while this end pulls: its 7 ends the receive.
        rec.requestItems = null;
        task.sendFileRequestIpMessage(files, "127.0.0.1");
        await("request", () -> rec.requestItems != null);
        task.startReceiveTask();
        // Counting to 2 marks the second pull's start, as the first receiveStarted is still in the
        // log.
        await("receiving again", () -> rec.log.stream().filter("receiveStarted"::equals).count() == 2);
        // A separate socket plays the sender, since the task's own sender is still blocked inside
        // the stream.
        try (DatagramSocket sender = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            send(sender, "NT1:7::");
            await("receiver interrupted", () -> rec.log.contains("receiveInterrupted"));
        }
        // Releasing the latch lets the blocked read return end of stream, so the sending side can
        // finish and report its result.
        release.countDown();
        await("send end", () -> rec.sendResult != null);
        // The pull that was stopped reports nothing, and neither cut-short file stays.
        assertNull(rec.receivedPaths);
        // Polled, since the removal may come later than the callbacks.
        await("partial files removed", () -> config.saveDirectory.list().length == 0);
    }

    @Test
    public void peersComeOnHeartbeatAndGoOnSilenceOrLogout() throws Exception {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // Bounds each receive below to 5 seconds, so a missing answer throws instead of
            // hanging.
            peer.setSoTimeout(5000);
            // A malformed datagram is skipped and the listener keeps going.
            send(peer, "garbage");
            // Command 8 with a percent-encoded name adds a peer, and %20 decodes to a space; the
            // peer's IP is the datagram's source address.
            send(peer, "NT1:8:Peer%20tablet:");
            await("peer", () -> rec.peers.size() == 1);
            assertEquals("Peer tablet", rec.peers.get(0).name);
            assertEquals("127.0.0.1", rec.peers.get(0).ip);

            // Silent for more than 9 s: the next heartbeat round drops it.
            Map<String, Long> lastSeen = ReflectionHelpers.getField(task, "lastSeenMs");
            // Moves every last-seen time 9.5 s back, past the 9 s limit, without waiting in real
            // time.
            lastSeen.replaceAll((ip, t) -> t - 9_500);
            // Advances the main looper's clock by 3 s so a periodic heartbeat round runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(rec.peers.isEmpty());

            // "Who is online" adds the peer and is answered with 2 to its own port.
            send(peer, "NT1:1::");
            DatagramPacket answer = new DatagramPacket(new byte[1500], 1500);
            // Other datagrams reaching this socket are skipped until one with command 2 arrives.
            do {
                peer.receive(answer);
            } while (new IpMessage(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8)).getCommand() != 2);
            await("peer again", () -> rec.peers.size() == 1);
            // Command 3 from the peer reports it offline and removes it from the list.
            send(peer, "NT1:3:Peer:");
            await("offline", () -> rec.log.contains("offline:127.0.0.1") && rec.peers.isEmpty());
        }
    }

    @Test
    public void discovererDropsPeersUnseenFor9Seconds() throws Exception {
        DeviceDiscoverer discoverer = new DeviceDiscoverer(config);
        List<List<DiscoveredDevice>> updates = new ArrayList<>();
        discoverer.start(new DeviceDiscoverer.Listener() {
            @Override public void onDevicesUpdated(List<DiscoveredDevice> devices) { updates.add(devices); }
            @Override public void onBleUnavailable(String message) { }
        });
        long now = System.currentTimeMillis();
        // Both devices come from UDP on different ports; Stale was last seen 9.5 s ago, past the 9
        // s limit.
        discoverer.mergeUdpDevices(Arrays.asList(
                new DiscoveredDevice("127.0.0.1", "Fresh", "127.0.0.1", config.port, DiscoverySource.UDP, now),
                new DiscoveredDevice("127.0.0.1", "Stale", "127.0.0.1", config.port + 1, DiscoverySource.UDP, now - 9_500)));
        // Idling delivers the posted updates, and only the last one is checked.
        shadowOf(Looper.getMainLooper()).idle();
        List<DiscoveredDevice> last = updates.get(updates.size() - 1);
        assertEquals(1, last.size());
        assertEquals("Fresh", last.get(0).deviceName);
        discoverer.stop();
    }

    @Test
    public void pullKeepsEveryFileInsideTheSaveDirectory() throws Exception {
        List<NetReceiveTask.ReceiveFileItem> items = new ArrayList<>();
        // Names that would climb out of the save directory or use backslashes as separators.
        for (String name : new String[]{"../../etc/passwd", "..", "a\\..\\b.txt"}) {
            NetReceiveTask.ReceiveFileItem item = new NetReceiveTask.ReceiveFileItem();
            item.setFileName(name);
            item.setLength(5);
            items.add(item);
        }
        // The task is stopped first so that config.port is free for this test's own TCP server
        // below.
        task.stopTask(true);
        try (ServerSocket sender = new ServerSocket(config.port)) {
            Thread serve = new Thread(() -> {
                // One connection per item, each answered with the 5 bytes of "hello", matching the
                // length of 5 set on every item.
                for (int i = 0; i < items.size(); i++) {
                    try (Socket s = sender.accept(); OutputStream os = s.getOutputStream()) {
                        os.write("hello".getBytes(StandardCharsets.UTF_8));
                    } catch (Exception ignored) {
                    }
                }
            });
            serve.start();
            TcpPullFiles.pull(config, "127.0.0.1", items, rec);
            serve.join(5000);
        }
        await("pull result", () -> rec.receivedPaths != null);
        assertEquals("", rec.receiveError);
        List<String> expected = new ArrayList<>();
        // ../../etc/passwd keeps only passwd, .. has no usable name and becomes file, and
        // a\..\b.txt treats backslashes as separators and keeps b.txt.
        for (String leaf : new String[]{"passwd", "file", "b.txt"}) {
            expected.add(new File(config.saveDirectory, leaf).getAbsolutePath());
        }
        assertEquals(expected, rec.receivedPaths);
    }

    @Test
    public void malformedMessagesThrowOnlyIllegalArgument() {
        // Null, empty, no prefix, too few colons, another prefix, a non-numeric or empty command
        // and a bad percent escape must all raise IllegalArgumentException; any other exception
        // escapes the catch and fails the test.
        for (String raw : new String[]{null, "", "hello", "NT1:1:", "NT2:1::", "NT1:x:a:", "NT1:4:%zz:a/1", "NT1::a:"}) {
            try {
                new IpMessage(raw);
                fail("accepted " + raw);
            } catch (IllegalArgumentException expected) {
            }
        }
        IpMessage m = new IpMessage();
        m.setCommand(4);
        m.setDeviceName("Ann's: 100% 手机");
        // The name's colon, percent sign and non-ASCII characters survive the round trip, and a
        // missing extra part reads back as an empty string.
        IpMessage back = new IpMessage(m.toProtocolString());
        assertEquals(4, back.getCommand());
        assertEquals("Ann's: 100% 手机", back.getDeviceName());
        assertEquals("", back.getAdditionalMessage());
        // A message with no name set reads back with a null name.
        IpMessage anonymous = new IpMessage(new IpMessage().toProtocolString());
        assertNull(anonymous.getDeviceName());
        // Everything after the third colon is the extra part, colons included.
        assertEquals("a/1:b/2", new IpMessage("NT1:4::a/1:b/2").getAdditionalMessage());
    }

    /**
     * Sends to the port the task listens on, from whichever socket plays the peer.
     */
    private void send(DatagramSocket from, String text) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        from.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), config.port));
    }

    /**
     * Keeps the last value of each callback; fields stay null until their callback fires, which is
     * what the awaits poll, and log records events whose order or count matters.
     */
    static final class Recorder implements NetReceiveTask.NetReceiveTaskCallback {
        final List<String> log = new ArrayList<>();
        List<PeerDevice> peers = new ArrayList<>();
        String requestIp;
        String requestName;
        List<NetReceiveTask.ReceiveFileItem> requestItems;
        String sendResult;
        String receiveError;
        ArrayList<String> receivedPaths;
        /**
         * Largest received byte count reported so far.
         */
        long progressPeak;

        @Override public void onLog(String l) { }
        @Override public void onOnlineDevicesChanged(List<PeerDevice> d) { peers = d; }
        @Override public void onPeerOffline(String ip) { log.add("offline:" + ip); }
        @Override public void onSendingFilesRequestRefused() { log.add("refused"); }
        @Override public void onFileSendCompleted(String e) { sendResult = e; }

        @Override
        public void onFileReceiveRequest(NetReceiveTask t, String ip, String name, List<NetReceiveTask.ReceiveFileItem> files) {
            requestIp = ip;
            requestName = name;
            requestItems = files;
        }

        @Override public void onFileSendingStarted() { log.add("sendStarted"); }
        @Override public void onFileSendingInterrupted() { log.add("sendInterrupted"); }
        @Override public void onSendProgress(long trans, long total, String name) { }
        @Override public void onSendingSpeed(long b) { }
        @Override public void onFileReceiveInterrupted() { log.add("receiveInterrupted"); }
        @Override public void onSendSiteCanceled(String name) { log.add("canceled:" + name); }
        @Override public void onFileReceiveStarted() { log.add("receiveStarted"); }
        @Override public void onFileReceiveProgress(long trans, long total, String name) { progressPeak = Math.max(progressPeak, trans); }
        @Override public void onSpeed(long b) { }

        @Override
        public void onFileReceivedCompleted(String e, ArrayList<String> paths) {
            receiveError = e;
            receivedPaths = paths;
        }
    }
}
