/*
 * Discovers nearby peers over UDP and sends files to one chosen peer over TCP. The constructor
 * opens a UDP listener and a TCP server socket on the same configured port, broadcasts an online
 * request and starts a heartbeat on the main thread. Incoming UDP messages reach
 * onIpMessageReceived, which keeps onlineDevices and lastSeenMs current and posts callbacks on the
 * main thread. sendFileRequestIpMessage sends a file request to one peer, then starts a thread
 * that accepts one TCP connection per file from that peer and streams the file into it. stopTask
 * ends the heartbeat, interrupts any transfer, broadcasts logout messages and closes the sockets.
 */
package com.cc.nearbytransfer.net;

import android.content.Context;
import android.util.Log;

import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.model.PeerDevice;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.protocol.IpMessage;
import com.cc.nearbytransfer.util.BroadcastAddress;
import com.cc.nearbytransfer.util.MainThread;
import com.cc.nearbytransfer.util.MulticastHelper;
import com.cc.nearbytransfer.util.SelfAddress;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as the UdpThread callback, so every parsed UDP message arrives through
 * onIpMessageReceived.
 */
public class NetSendTask implements UdpThread.UdpThreadCallback {
    private static final String TAG = "NetSendTask";

    /**
     * Each file waits up to two minutes for the receiver to connect before accept throws
     * SocketTimeoutException.
     */
    private static final int ACCEPT_SO_TIMEOUT_MS = 120_000;
    /**
     * Set on each accepted socket.
     */
    private static final int SO_READ_TIMEOUT_MS = 30_000;
    /**
     * Heartbeats go out every 3 s.
     */
    private static final long HEARTBEAT_INTERVAL_MS = 3000;
    /**
     * A peer is dropped after 9 s of silence, three heartbeat intervals. Pruning only runs with
     * the heartbeat, so a silent peer can stay listed for about 12 s.
     */
    private static final long DEVICE_STALE_MS = 9000;

    private final NetSendTaskCallback callback;

    private final NearbyTransferConfig config;
    private final Context context;
    private NetTcpFileSendTask sendTask;
    private final MulticastHelper multicastHelper = new MulticastHelper();

    /**
     * Both maps are keyed by peer IP. lastSeenMs drives pruning, and removing an entry there also
     * removes the matching device here.
     */
    private final ConcurrentHashMap<String, PeerDevice> onlineDevices = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> lastSeenMs = new ConcurrentHashMap<>();

    /**
     * Volatile because the send thread reads it while caller threads close or replace it.
     */
    private volatile ServerSocket serverSocket;
    private UdpThread udpThread;
    /**
     * Set on each file request. Refuse and stop messages are only accepted from this address, and
     * a new NetTcpFileSendTask copies it when it is constructed.
     */
    private String targetIp = null;
    private boolean isApMode = false;
    /**
     * Checked by the heartbeat so that a run already queued does not reschedule itself after
     * stopTask.
     */
    private boolean stopped = false;

    /**
     * Broadcasts, prunes and then reposts itself, forming a chain that only MainThread.remove or
     * the stopped flag ends.
     */
    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            sendHeartbeatBroadcast();
            pruneStaleDevices();
            MainThread.postDelayed(this, HEARTBEAT_INTERVAL_MS);
        }
    };

    public interface NetSendTaskCallback {

        void onProgress(long progress, long total, String filePath);

        void onFileSendingStarted(NetSendTask netSendTask);

        void onFileSendingInterrupted();

        void onFileSendCompleted(String errorInfo);

        void onOnlineDevicesChanged(List<PeerDevice> devices);

        void onSendingFilesRequestRefused();

        void onSendingSpeed(long speed);

        default void onInboundFileRequest(String peerIp, String nickname, List<NetReceiveTask.ReceiveFileItem> items) {
        }
    }

    /**
     * If the UDP thread or the server socket fails, shutdownSockets releases the multicast helper
     * and closes whatever did open before the exception is rethrown. The first broadcast is sent
     * only after udpThread exists, because sendUdp sends through its socket.
     */
    public NetSendTask(NearbyTransferConfig config, NetSendTaskCallback callback) throws Exception {
        this.config = config;
        this.context = config.appContext;
        this.callback = callback;
        multicastHelper.acquire(this.context);
        try {
            udpThread = new UdpThread(config.port, this);
            ensureServerSocket();
            udpThread.start();
        } catch (Exception e) {
            shutdownSockets();
            throw e;
        }
        sendRequestOnlineDevicesBroadcast();
        MainThread.postDelayed(heartbeatRunnable, HEARTBEAT_INTERVAL_MS);
    }

    /**
     * Skips this device's own address so its own broadcasts never list itself. A non-empty
     * nickname replaces the entry. An empty or null nickname keeps any existing name, or creates
     * an entry that uses the IP as its name.
     */
    private void touchDevice(String ip, String nick) {
        if (SelfAddress.isSelfIpv4(context, ip)) {
            return;
        }
        long now = System.currentTimeMillis();
        lastSeenMs.put(ip, now);
        if (nick != null && !nick.isEmpty()) {
            onlineDevices.put(ip, new PeerDevice(nick, ip));
        } else {
            if (!onlineDevices.containsKey(ip)) {
                onlineDevices.put(ip, new PeerDevice(ip, ip));
            }
        }
    }

    private void sendHeartbeatBroadcast() {
        IpMessage m = new IpMessage();
        m.setDeviceName(config.deviceName);
        m.setCommand(8);
        // Command 8 is the heartbeat, sent to the broadcast address for the current mode.
        sendUdp(m.toProtocolString(), getBroadcastIp(), config.port, null);
    }

    /**
     * Replies to an online request with command 2, unicast back to the sender's address and port.
     */
    private void answerOnlineRequest(String ip, int port) {
        IpMessage ipMessageAnswer = new IpMessage();
        ipMessageAnswer.setDeviceName(config.deviceName);
        ipMessageAnswer.setCommand(2);
        sendUdp(ipMessageAnswer.toProtocolString(), ip, port, null);
    }

    /**
     * The one-element array lets the lambda record a removal. Removal needs strictly more than
     * 9000 ms: a device last seen at t=0 survives a prune at t=9000 and is removed at t=9001.
     * Listeners are notified only when something was removed.
     */
    private void pruneStaleDevices() {
        long now = System.currentTimeMillis();
        final boolean[] removed = {false};
        lastSeenMs.entrySet().removeIf(e -> {
            if (now - e.getValue() > DEVICE_STALE_MS) {
                onlineDevices.remove(e.getKey());
                removed[0] = true;
                Log.d(TAG, "prune stale device " + e.getKey());
                return true;
            }
            return false;
        });
        if (removed[0]) {
            postDeviceChangesToCallback();
        }
    }

    /**
     * Sends through udpThread's datagram socket, which is null after shutdown. A host that cannot
     * be resolved is only logged, and the message is dropped.
     */
    void sendUdp(String ipMessage, String address, int port, UdpThread.UdpSendTask.UdpSendTaskCallback cb) {
        try {
            new UdpThread.UdpSendTask(ipMessage, InetAddress.getByName(address), port,
                    udpThread != null ? udpThread.getDatagramSocket() : null, cb).start();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an open server socket. Otherwise it closes any stale one and binds a new one. It runs
     * again before each transfer because setInterrupted closes the server socket.
     */
    private void ensureServerSocket() throws Exception {
        if (serverSocket != null && !serverSocket.isClosed()) {
            return;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception ignored) {
            }
        }
        serverSocket = new ServerSocket(config.port);
        serverSocket.setSoTimeout(ACCEPT_SO_TIMEOUT_MS);
        Log.d(TAG, "ServerSocket open port=" + config.port + " acceptTimeoutMs=" + ACCEPT_SO_TIMEOUT_MS);
    }

    public void sendRequestOnlineDevicesBroadcast() {
        IpMessage broadcastMsg = new IpMessage();
        broadcastMsg.setDeviceName(config.deviceName);
        // Command 1 asks peers to announce themselves. Their command 2 answers go through
        // touchDevice.
        broadcastMsg.setCommand(1);
        sendUdp(broadcastMsg.toProtocolString(), getBroadcastIp(), config.port, null);
    }

    public void setApMode(boolean isApMode) {
        this.isApMode = isApMode;
        // The mode changes which broadcast address is used, so discovery is repeated on the new
        // one.
        sendRequestOnlineDevicesBroadcast();
    }

    private String getBroadcastIp() {
        if (isApMode) {
            return BroadcastAddress.forApMode(context);
        }
        return BroadcastAddress.fromWifiDhcp(context);
    }

    /**
     * The order matters. The previous transfer is interrupted first, which closes the server
     * socket, and the socket is then reopened. targetIp is assigned before the new task is built,
     * because the task copies it into expectedIp. Any failure is only logged, and no callback
     * reports it.
     */
    public void sendFileRequestIpMessage(List<TransferFile> sendingTcpFiles, String targetIp) {
        try {
            IpMessage ipMessage = IpMessage.getSendingFileRequest(config, sendingTcpFiles);
            sendUdp(ipMessage.toProtocolString(), targetIp, config.port, null);
            if (sendTask != null) {
                sendTask.setInterrupted();
            }
            ensureServerSocket();
            this.targetIp = targetIp;
            sendTask = new NetTcpFileSendTask(sendingTcpFiles);
            sendTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendStoppingSendingFilesCommand() {
        // Command 7 tells the current target that sending stopped. It is a no-op when no target
        // was ever set.
        sendIpMessageByCommandToTargetIp(7, targetIp);
        clearTcpFileSendTask();
    }

    /**
     * Sends a bare command with no device name. A null address does nothing.
     */
    public void sendIpMessageByCommandToTargetIp(int command, String targetIp) {
        if (targetIp == null) {
            return;
        }
        IpMessage ipMessage = new IpMessage();
        ipMessage.setCommand(command);
        sendUdp(ipMessage.toProtocolString(), targetIp, config.port, null);
    }

    /**
     * Interrupting also closes the shared server socket. The next file request reopens it.
     */
    public void clearTcpFileSendTask() {
        try {
            if (sendTask != null) {
                sendTask.setInterrupted();
            }
            sendTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<PeerDevice> getOnlineDevicesData() {
        // Returns a snapshot copy, so callers cannot modify the live map.
        return new ArrayList<>(onlineDevices.values());
    }

    public void stopTask() {
        stopTask(false);
    }

    /**
     * With fastTeardown the sockets close at once. Otherwise logout commands 3 and 9 are
     * broadcast, and the sockets close when the second send reports back or after 400 ms. Both
     * paths may run shutdownSockets; after the first run the fields are null, so the second skips
     * the socket closes.
     */
    public void stopTask(boolean fastTeardown) {
        stopped = true;
        MainThread.remove(heartbeatRunnable);
        clearTcpFileSendTask();
        if (fastTeardown) {
            shutdownSockets();
            return;
        }
        String bcast = getBroadcastIp();
        IpMessage logout = new IpMessage();
        logout.setDeviceName(config.deviceName);
        logout.setCommand(3);
        sendUdp(logout.toProtocolString(), bcast, config.port, null);
        IpMessage logoutConfirm = new IpMessage();
        logoutConfirm.setDeviceName(config.deviceName);
        logoutConfirm.setCommand(9);
        sendUdp(logoutConfirm.toProtocolString(), bcast, config.port, (s, success) -> shutdownSockets());
        MainThread.postDelayed(this::shutdownSockets, 400L);
    }

    /**
     * Nulls the fields after closing them, so sendUdp afterwards passes a null socket.
     */
    private void shutdownSockets() {
        if (udpThread != null) {
            try {
                udpThread.stopUdp();
            } catch (Exception ignored) {
            }
            udpThread = null;
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        serverSocket = null;
        multicastHelper.release();
    }

    @Override
    public void onIpMessageReceived(String targetIpAddress, int targetPort, IpMessage ipMessage) {
        int cmd = ipMessage.getCommand();
        switch (cmd) {

            // online request
            case 1:
                // Ignores this device's own broadcast request so it neither answers nor lists
                // itself.
                if (SelfAddress.isSelfIpv4(context, targetIpAddress)) {
                    break;
                }
                touchDevice(targetIpAddress, ipMessage.getDeviceName());
                answerOnlineRequest(targetIpAddress, targetPort);
                postDeviceChangesToCallback();
                break;

            // online answer
            case 2:
                touchDevice(targetIpAddress, ipMessage.getDeviceName());
                postDeviceChangesToCallback();
                break;

            // peer going offline
            case 3:
            // Both logout commands drop the peer at once instead of waiting for it to go stale.
            case 9:
                onlineDevices.remove(targetIpAddress);
                lastSeenMs.remove(targetIpAddress);
                postDeviceChangesToCallback();
                break;

            // heartbeat
            case 8:
                touchDevice(targetIpAddress, ipMessage.getDeviceName());
                postDeviceChangesToCallback();
                break;

            // sending request refused
            case 6:
                // A refusal counts only if it comes from the peer currently being sent to.
                if (targetIp == null || !targetIp.equals(targetIpAddress)) {
                    break;
                }
                if (callback != null) MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSendingFilesRequestRefused();
                    }
                });
                clearTcpFileSendTask();
                break;
            // peer stopped the transfer
            case 7:
                // Only the current target can stop the transfer. The local task is cleared before
                // listeners hear of it.
                if (targetIp == null || !targetIp.equals(targetIpAddress)) {
                    break;
                }
                clearTcpFileSendTask();
                if (callback != null) MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileSendingInterrupted();
                    }
                });
                break;

            // inbound file request
            case 4:
                if (callback != null) {
                    // The payload is parsed on the receiving thread. String.valueOf turns a null
                    // device name into the text "null".
                    List<NetReceiveTask.ReceiveFileItem> receiveItems = parseReceiveItems(ipMessage);
                    String hostForCb = String.valueOf(ipMessage.getDeviceName());
                    MainThread.post(() -> callback.onInboundFileRequest(targetIpAddress, hostForCb, receiveItems));
                }
                break;
            default:
                break;
        }
    }


    /**
     * Entries are separated by ":" and their fields by IpMessage.fileInfoSplit(). Field 0 is the
     * name and field 1 the length. Entries with fewer than two fields are skipped. A length that
     * fails to parse ends the loop, and the items parsed so far are returned; a null payload gives
     * an empty list.
     */
    private static List<NetReceiveTask.ReceiveFileItem> parseReceiveItems(IpMessage ipMessage) {
        List<NetReceiveTask.ReceiveFileItem> uploadingFilesList = new ArrayList<>();
        try {
            String fileInfo = ipMessage.getAdditionalMessage();
            String[] items = fileInfo.split(":");
            for (int i = 0; i < items.length; i++) {
                String itemFileInfo = items[i];
                String[] values = itemFileInfo.split(IpMessage.fileInfoSplit());
                if (values.length < 2) {
                    continue;
                }
                NetReceiveTask.ReceiveFileItem item = new NetReceiveTask.ReceiveFileItem();
                item.setFileName(values[0]);
                item.setLength(Long.parseLong(values[1]));
                uploadingFilesList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadingFilesList;
    }

    public void startInboundReceive(String fileIpAddress, List<NetReceiveTask.ReceiveFileItem> fileItems,
                                  NetReceiveTask.NetReceiveTaskCallback receiveCallback) {
        // Runs the pull on its own thread so the caller, typically the main thread, is not
        // blocked.
        new Thread(() -> TcpPullFiles.pull(config, fileIpAddress, fileItems, receiveCallback), "InboundPull").start();
    }

    private void postDeviceChangesToCallback() {
        if (callback != null) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    callback.onOnlineDevicesChanged(getOnlineDevicesData());
                }
            });
        }
    }


    /**
     * Handles one transfer. Each file needs its own accepted connection from the expected peer,
     * and the socket is closed after that file.
     */
    private class NetTcpFileSendTask extends Thread {
        /**
         * Volatile so that setInterrupted, called from another thread, is seen inside the copy
         * loop.
         */
        private volatile boolean isInterrupted = false;
        private volatile Socket s;
        /**
         * progress accumulates across all files against total, so the progress reports cover the
         * whole batch.
         */
        private long total = 0;
        private long progress = 0;
        private long progressCheck = 0;
        private long checkTime = 0;
        private long speedOfBytes = 0;
        private final StringBuilder errorInfo = new StringBuilder();
        private final ArrayList<TransferFile> fileItems = new ArrayList<>();
        /**
         * Copied from the outer targetIp when the task is built, so later changes to targetIp do
         * not affect this task.
         */
        private final String expectedIp = targetIp;

        NetTcpFileSendTask(List<TransferFile> items) {
            fileItems.addAll(items);
        }

        /**
         * Keeps accepting until the expected address connects and closes any other caller. A null
         * expectedIp accepts the first caller. Once interrupted, it returns whatever connected so
         * run can exit. accept throws when setInterrupted closes the server socket or when the
         * timeout expires.
         */
        private Socket acceptExpectedPeer() throws Exception {
            InetAddress expected = expectedIp != null ? InetAddress.getByName(expectedIp) : null;
            while (true) {
                Socket candidate = serverSocket.accept();
                if (isInterrupted || expected == null || expected.equals(candidate.getInetAddress())) {
                    return candidate;
                }
                Log.w(TAG, "ignoring connection from " + candidate.getInetAddress());
                try {
                    candidate.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void run() {
            super.run();
            for (TransferFile fileItem : fileItems) {
                total += fileItem.length();
            }
            for (int i = 0; i < fileItems.size(); i++) {
                if (isInterrupted) {
                    return;
                }
                TransferFile fileItem = fileItems.get(i);
                InputStream is = null;
                try {
                    // Reopens the server socket if it is missing or closed, unless the task has
                    // already been interrupted.
                    if (serverSocket == null || serverSocket.isClosed()) {
                        if (isInterrupted) {
                            return;
                        }
                        ensureServerSocket();
                    }
                    Log.d(TAG, "waiting accept for " + fileItem.getName());
                    s = acceptExpectedPeer();
                    if (isInterrupted) {
                        return;
                    }
                    s.setSoTimeout(SO_READ_TIMEOUT_MS);
                    // Posted once for each accepted file connection, not once per batch.
                    if (callback != null) MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFileSendingStarted(NetSendTask.this);
                        }
                    });

                    OutputStream os = new BufferedOutputStream(s.getOutputStream());
                    is = fileItem.openInputStream();
                    // Sends a progress report before any bytes are written.
                    if (callback != null) MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, total, fileItem.getPathHint());
                        }
                    });

                    // The copy uses 64 KiB chunks.
                    byte[] buf = new byte[65536];
                    int read = 0;
                    while ((read = is.read(buf)) != -1 && !isInterrupted) {
                        os.write(buf, 0, read);
                        progress += read;
                        speedOfBytes += read;
                        // Reports progress once more than 100 KiB were sent since the last report;
                        // with full 64 KiB reads that is every second read (131072 > 102400). The
                        // posted Runnable reads the progress field when it runs, not when it is
                        // posted.
                        if (progress - progressCheck > 100 * 1024) {
                            progressCheck = progress;
                            if (callback != null) MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress, total, fileItem.getPathHint());
                                }
                            });
                        }
                        long timeNow = System.currentTimeMillis();
                        // Reports the bytes written since the last report once more than 1 s has
                        // passed. checkTime starts at 0, so the first chunk is reported at once.
                        if (timeNow - checkTime > 1000) {
                            final long speed = speedOfBytes;
                            checkTime = timeNow;
                            speedOfBytes = 0;
                            if (callback != null) MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSendingSpeed(speed);
                                }
                            });
                        }
                    }
                    os.flush();
                    // The input stream is also closed in finally. Closing it twice covers the path
                    // where the copy throws before reaching here.
                    os.close();
                    is.close();
                } catch (Exception e) {
                    // Exceptions caused by an interruption end the whole batch quietly, and no
                    // completion callback is sent.
                    if (isInterrupted) {
                        Log.d(TAG, "send interrupted: " + e);
                        break;
                    }
                    e.printStackTrace();
                    errorInfo.append(fileItem.getName());
                    errorInfo.append(" : ");
                    if (e instanceof SocketTimeoutException) {
                        errorInfo.append("accept/read timeout");
                        Log.w(TAG, "accept/read timeout", e);
                        // s holds the last socket ever accepted, so this break only happens when
                        // no receiver connected during this task. A timeout after an earlier
                        // connection skips just this file.
                        if (s == null) {
                            // no receiver has connected yet: give up on the remaining files
                            break;
                        }
                    } else {
                        errorInfo.append(e.toString());
                        Log.w(TAG, "send failed", e);
                    }
                    errorInfo.append("\n\n");
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (s != null) {
                            s.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reports the collected per-file errors, which is an empty string when every file
            // succeeded. Nothing is reported if the task was interrupted.
            if (callback != null && !isInterrupted) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFileSendCompleted(errorInfo.toString());
                    }
                });
            }
        }

        /**
         * Closing the client socket and the server socket breaks a blocked write or accept, which
         * Thread.interrupt alone does not unblock for java.net sockets.
         */
        void setInterrupted() {
            isInterrupted = true;
            interrupt();
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (serverSocket != null && !serverSocket.isClosed()) {
                    serverSocket.close();
                    Log.d(TAG, "ServerSocket closed to interrupt accept");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
