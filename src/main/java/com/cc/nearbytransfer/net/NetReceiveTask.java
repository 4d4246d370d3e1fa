/*
 * Adds the receiving role to the send engine it extends. Inbound file requests arrive through the
 * SendSide adapter and are kept as a single pending request, which can then be accepted, refused
 * or withdrawn by the sender. Accepting passes the items to startInboundReceive with a
 * PullSession, which forwards callbacks only while it is still activePull. Commands 3, 9, 5 and 7
 * are intercepted before the superclass sees them. A command 7 is routed by comparing its sender
 * with receivingIp and with the volatile sendTargetIp, which the send side also clears.
 */
package com.cc.nearbytransfer.net;

import android.text.TextUtils;
import android.util.Log;

import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.model.PeerDevice;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.protocol.IpMessage;
import com.cc.nearbytransfer.util.MainThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 统一页的 Wi-Fi 引擎：在 {@link NetSendTask}（发现、心跳、发送）之上加上接收方的一侧——
 * 记录对端的文件请求，接受时经 {@link TcpPullFiles} 逐个拉取，拒绝时回 6，停止时回 7。
 * 所有回调都在主线程。
 */
public class NetReceiveTask extends NetSendTask {
    private static final String TAG = "NetReceiveTask";

    public interface NetReceiveTaskCallback {

        void onLog(String log);

        void onOnlineDevicesChanged(List<PeerDevice> devices);

        void onPeerOffline(String peerIp);

        void onSendingFilesRequestRefused();

        void onFileSendCompleted(String errorMessage);

        void onFileReceiveRequest(NetReceiveTask task, String peerIp, String peerName,
                                  List<ReceiveFileItem> files);

        void onFileSendingStarted();

        void onFileSendingInterrupted();

        void onSendProgress(long trans, long total, String name);

        void onSendingSpeed(long bytesPerSecond);

        void onFileReceiveInterrupted();

        void onSendSiteCanceled(String lastRecvDeviceName);

        void onFileReceiveStarted();

        void onFileReceiveProgress(long trans, long total, String name);

        void onSpeed(long bytesPerSecond);

        void onFileReceivedCompleted(String errorMessage, ArrayList<String> paths);
    }

    /** 对端请求中的一个文件：名称与声明的长度。 */
    public static class ReceiveFileItem {
        private String fileName;
        /**
         * The length the sender declared in its request; PullSession sums these to tell a complete
         * pull from one that was cut short.
         */
        private long length;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public long getLength() {
            return length;
        }

        public void setLength(long length) {
            this.length = length;
        }
    }

    /**
     * Supplies the device name for the unicast online query.
     */
    private final NearbyTransferConfig config;
    private final NetReceiveTaskCallback callback;

    // Main-thread state: the last request not yet answered, and the pull in progress.
    private String requestIp;
    private String requestDeviceName;
    private List<ReceiveFileItem> requestItems;
    private String receivingIp;
    /**
     * Compared by reference in PullSession.current(): replacing or nulling it silences the earlier
     * session's callbacks.
     */
    private PullSession activePull;
    /** Peer of the send in progress; cleared when it ends or is cleared. */
    private volatile String sendTargetIp;

    public NetReceiveTask(NearbyTransferConfig config, NetReceiveTaskCallback callback) throws Exception {
        // The SendSide has to exist before super() because the superclass takes it as its
        // callback; the private constructor links it back to this object afterwards.
        this(config, callback, new SendSide(callback));
    }

    private NetReceiveTask(NearbyTransferConfig config, NetReceiveTaskCallback callback, SendSide sendSide)
            throws Exception {
        super(config, sendSide);
        this.config = config;
        this.callback = callback;
        // The send side posts to the main thread, so it only runs once construction is done.
        sendSide.owner = this;
    }

    public void sendOnlineBroadcastUdp() {
        sendRequestOnlineDevicesBroadcast();
    }

    /** 单播一条"谁在线"，对方会回应并把本机加入列表。 */
    public void sendOnlineToTargetIp(String ip) {
        // A null target is ignored, so no datagram is built.
        if (ip == null) {
            return;
        }
        IpMessage m = new IpMessage();
        m.setDeviceName(config.deviceName);
        // Sent with an empty additional message, so for device name "Pad" the datagram is
        // "NT1:1:Pad:" to the configured port.
        m.setCommand(1);
        sendUdp(m.toProtocolString(), ip, config.port, null);
    }

    public void switchApMode(boolean apMode) {
        setApMode(apMode);
    }

    /** 接受最近一次请求：逐个从发送方拉取文件。 */
    public void startReceiveTask() {
        // There is nothing to accept unless a request is pending; a repeated call returns here
        // because clearRequest has already run.
        if (requestIp == null || requestItems == null) {
            return;
        }
        String ip = requestIp;
        List<ReceiveFileItem> items = requestItems;
        // Clearing the request first means a later cancel (command 5) from this sender finds
        // nothing pending and is ignored. From then on the pull ends only through command 7,
        // stopTask or its own completion.
        clearRequest();
        receivingIp = ip;
        // The session totals the declared lengths now; items of 100 and 250 bytes give 350
        // expected bytes.
        PullSession session = new PullSession(items);
        activePull = session;
        log("accept " + items.size() + " file(s) from " + ip);
        startInboundReceive(ip, items, session);
    }

    /** 拒绝最近一次请求（命令 6）。 */
    public void sendRefuseReceivingFilesUdp() {
        // Without a pending request there is no peer to answer, so nothing is sent.
        if (requestIp == null) {
            return;
        }
        sendIpMessageByCommandToTargetIp(6, requestIp);
        log("refuse " + requestIp);
        // Runs only after the log line, which still reads requestIp.
        clearRequest();
    }

    /** 接收方停止（命令 7）；此后这次拉取的进度与结果不再回调。 */
    public void sendStopReceivingFilesCommand() {
        // Only a pull in progress has a peer to notify.
        if (receivingIp == null) {
            return;
        }
        sendIpMessageByCommandToTargetIp(7, receivingIp);
        receivingIp = null;
        // With activePull null, the running session drops its later callbacks and deletes whatever
        // files it reports at the end.
        activePull = null;
    }

    @Override
    public void sendFileRequestIpMessage(List<TransferFile> sendingTcpFiles, String targetIp) {
        super.sendFileRequestIpMessage(sendingTcpFiles, targetIp);
        // Recorded after the request goes out, so that a command 7 from this peer is later passed
        // to the superclass as a stop of this send.
        sendTargetIp = targetIp;
    }

    @Override
    public void clearTcpFileSendTask() {
        // Cleared before the superclass teardown so that a command 7 arriving from now on is no
        // longer treated as a stop of this send.
        sendTargetIp = null;
        super.clearTcpFileSendTask();
    }

    @Override
    public void stopTask(boolean fastTeardown) {
        // Drops the pending request and the active pull without sending command 6 or 7; any later
        // callbacks of the pull are ignored.
        clearRequest();
        receivingIp = null;
        activePull = null;
        super.stopTask(fastTeardown);
    }

    @Override
    public void onIpMessageReceived(String targetIpAddress, int targetPort, IpMessage ipMessage) {
        switch (ipMessage.getCommand()) {
            // The superclass handles these first, then the UI is told on the main thread that the
            // peer went offline.
            case 3:
            case 9:
                super.onIpMessageReceived(targetIpAddress, targetPort, ipMessage);
                MainThread.post(() -> callback.onPeerOffline(targetIpAddress));
                break;
            // Command 5 never reaches the superclass; it can only withdraw a pending request from
            // the same address.
            case 5:
                MainThread.post(() -> onSenderCanceled(targetIpAddress));
                break;
            case 7:
                // One engine plays both roles: a stop from the peer we pull from ends our
                // receive, one from the peer we send to ends our send; any other is stale.
                MainThread.post(() -> {
                    // receivingIp is checked first, so if one address is both the pull source and
                    // the send target, the stop ends only the receive.
                    if (targetIpAddress.equals(receivingIp)) {
                        receivingIp = null;
                        activePull = null;
                        callback.onFileReceiveInterrupted();
                    } else if (targetIpAddress.equals(sendTargetIp)) {
                        // The superclass handling runs inside the main-thread post, after the
                        // sendTargetIp check.
                        super.onIpMessageReceived(targetIpAddress, targetPort, ipMessage);
                    }
                });
                break;
            default:
                super.onIpMessageReceived(targetIpAddress, targetPort, ipMessage);
                break;
        }
    }

    private void onSenderCanceled(String ip) {
        // A cancel from any other address is ignored, and so is one that arrives after the request
        // was accepted or refused.
        if (requestIp == null || !requestIp.equals(ip)) {
            return;
        }
        // The name is read before clearRequest nulls it.
        String name = requestDeviceName;
        clearRequest();
        callback.onSendSiteCanceled(name);
    }

    private void onRequest(String ip, String deviceName, List<ReceiveFileItem> items) {
        // A new request replaces any unanswered one, and the earlier sender is sent no refusal.
        requestIp = ip;
        requestDeviceName = deviceName;
        requestItems = items;
        log("request from " + ip + " files=" + items.size());
        // The task itself is passed along so that the receiver of the callback can answer this
        // request.
        callback.onFileReceiveRequest(this, ip, deviceName, items);
    }

    private void clearRequest() {
        requestIp = null;
        requestDeviceName = null;
        requestItems = null;
    }

    private void log(String text) {
        // Every line goes both to logcat and to the UI callback.
        Log.d(TAG, text);
        callback.onLog(text);
    }

    /** 把发送任务的回调转给接收回调；文件请求在这里记下。 */
    private static final class SendSide implements NetSendTaskCallback {
        private final NetReceiveTaskCallback cb;
        /**
         * Null until the private constructor sets it; onFileSendCompleted and onInboundFileRequest
         * both dereference it.
         */
        private NetReceiveTask owner;

        SendSide(NetReceiveTaskCallback cb) {
            this.cb = cb;
        }

        @Override
        public void onProgress(long progress, long total, String filePath) {
            cb.onSendProgress(progress, total, filePath);
        }

        @Override
        public void onFileSendingStarted(NetSendTask netSendTask) {
            cb.onFileSendingStarted();
        }

        @Override
        public void onFileSendingInterrupted() {
            cb.onFileSendingInterrupted();
        }

        @Override
        public void onFileSendCompleted(String errorInfo) {
            // Clearing the send target before notifying means a later command 7 from that peer is
            // dropped as stale.
            owner.sendTargetIp = null;
            cb.onFileSendCompleted(errorInfo);
        }

        @Override
        public void onOnlineDevicesChanged(List<PeerDevice> devices) {
            cb.onOnlineDevicesChanged(devices);
        }

        @Override
        public void onSendingFilesRequestRefused() {
            cb.onSendingFilesRequestRefused();
        }

        @Override
        public void onSendingSpeed(long speed) {
            cb.onSendingSpeed(speed);
        }

        @Override
        public void onInboundFileRequest(String peerIp, String nickname, List<ReceiveFileItem> items) {
            // Goes into the owner's pending-request state rather than straight to the UI callback.
            owner.onRequest(peerIp, nickname, items);
        }
    }

    /** 一次拉取的回调；被停止（不再是 activePull）后静默。 */
    private final class PullSession implements NetReceiveTaskCallback {
        /**
         * The total of the lengths announced in the request, compared at completion with the bytes
         * actually on disk.
         */
        private final long declaredBytes;

        PullSession(List<ReceiveFileItem> items) {
            long sum = 0;
            for (ReceiveFileItem item : items) {
                sum += item.getLength();
            }
            declaredBytes = sum;
        }

        private boolean current() {
            // Reference comparison: a newer session or a null activePull marks this one as stale.
            return activePull == this;
        }

        @Override
        public void onFileReceiveStarted() {
            if (current()) callback.onFileReceiveStarted();
        }

        @Override
        public void onFileReceiveProgress(long trans, long total, String name) {
            if (current()) callback.onFileReceiveProgress(trans, total, name);
        }

        @Override
        public void onSpeed(long bytesPerSecond) {
            if (current()) callback.onSpeed(bytesPerSecond);
        }

        @Override
        public void onFileReceivedCompleted(String errorMessage, ArrayList<String> paths) {
            if (!current()) {
                // A stopped pull's files are cut short: none of them stays as received.
                deleteAll(paths);
                return;
            }
            // Both fields are cleared before any user callback, so a command 7 arriving afterwards
            // is dropped as stale.
            activePull = null;
            receivingIp = null;
            // A sender that stops closes its connection, which reads as a normal end of file:
            // fewer bytes than announced mean the transfer was stopped, whichever news came first.
            long got = 0;
            for (String p : paths) {
                // File.length() is 0 for a missing path, so a file that disappeared counts as
                // short.
                got += new File(p).length();
            }
            // Declared 350 bytes with 200 on disk and no error: the files are deleted and an
            // interruption is reported. A non-empty error message skips this check and is passed
            // on together with the paths.
            if (TextUtils.isEmpty(errorMessage) && got < declaredBytes) {
                deleteAll(paths);
                callback.onFileReceiveInterrupted();
                return;
            }
            callback.onFileReceivedCompleted(errorMessage, paths);
        }

        private void deleteAll(List<String> paths) {
            for (String p : paths) {
                new File(p).delete();
            }
        }

        @Override
        public void onLog(String log) {
            // Log lines still pass through after the session goes stale, unlike progress and
            // results.
            callback.onLog(log);
        }

        @Override
        public void onOnlineDevicesChanged(List<PeerDevice> devices) {
        }

        @Override
        public void onPeerOffline(String peerIp) {
        }

        @Override
        public void onSendingFilesRequestRefused() {
        }

        @Override
        public void onFileSendCompleted(String errorMessage) {
        }

        @Override
        public void onFileReceiveRequest(NetReceiveTask task, String peerIp, String peerName,
                                         List<ReceiveFileItem> files) {
        }

        @Override
        public void onFileSendingStarted() {
        }

        @Override
        public void onFileSendingInterrupted() {
        }

        @Override
        public void onSendProgress(long trans, long total, String name) {
        }

        @Override
        public void onSendingSpeed(long bytesPerSecond) {
        }

        @Override
        public void onFileReceiveInterrupted() {
        }

        @Override
        public void onSendSiteCanceled(String lastRecvDeviceName) {
        }
    }
}
