/*
 * Sends and receives batches of files over an RFCOMM Bluetooth link with a small framed protocol,
 * and reports progress, speed, errors and idle states to a Callback on the main thread.
 * startServer runs a listening loop on one of two executor threads and handles each accepted
 * connection with receiveOnSocket; sendTo connects with connectWithRetry, then streams files with
 * sendOnSocket. A stream starts with the magic bytes, a version byte of 3, a file count and the
 * length-prefixed UTF-8 names. Each file follows as int-length chunks ended by a zero length, and
 * the receiver replies with one ACK byte. The running and cancel flags and the volatile socket
 * fields are shared between callers and worker threads, so stop and cancel calls work by closing
 * sockets that another thread is blocked on.
 */
package com.cc.nearbytransfer.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.util.FileNameUtils;
import com.cc.nearbytransfer.util.MainThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BtFileTransfer {

    private static final String TAG = "BtFileTransfer";
    private static final String SDP_NAME = "NearbyTransfer";
    /**
     * Sender chunk size. The receiver accepts any chunk up to MAX_CHUNK_ACCEPT, so this value can
     * change without breaking the peer.
     */
    private static final int CHUNK = 512;
    private static final int MAX_CHUNK_ACCEPT = 64 * 1024;
    private static final byte ACK_OK = 0x01;
    private static final long CONNECT_WAIT_MS = 45_000;
    private static final long CONNECT_RETRY_DELAY_MS = 1200;
    private static final long FLUSH_INTERVAL_MS = 100;

    public interface Callback {
        void onIncomingFrom(String deviceName);

        void onProgress(long current, long total, String name);

        void onSpeed(long bytesPerSecond);

        void onReceiveComplete(List<String> paths);

        void onSendComplete(int fileCount);

        void onError(String message);

        void onListening();

        void onIdle();
    }

    private final NearbyTransferConfig config;
    /**
     * Two threads let one listening loop and one send task run at the same time without blocking
     * each other.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Context appContext;
    /**
     * True while a listening loop is wanted. The compareAndSet in startServer lets only one loop
     * start until this is cleared.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Abort flag checked by the send, receive and connect loops. It is reset by startServer and
     * sendTo, so a cancel only affects work already running.
     */
    private final AtomicBoolean cancel = new AtomicBoolean(false);

    private volatile BluetoothServerSocket serverSocket;
    /**
     * The socket currently connecting or transferring. Keeping it here lets cancelTransfer and
     * stopServer close it from another thread, which makes blocked connect or read calls fail.
     */
    private volatile BluetoothSocket activeSocket;
    private volatile Callback callback;

    public BtFileTransfer(Context context, NearbyTransferConfig config) {
        this.appContext = context.getApplicationContext();
        this.config = config;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Prefers the adapter from BluetoothManager and falls back to the legacy default adapter when
     * the service lookup returns null.
     */
    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) appContext.getSystemService(
                Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void startServer() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        cancel.set(false);
        executor.execute(() -> {
            BluetoothAdapter bt = adapter();
            // Running is cleared before returning so a later startServer call can try again once
            // Bluetooth is on.
            if (bt == null || !bt.isEnabled()) {
                running.set(false);
                notifyError("蓝牙不可用，请先打开蓝牙");
                return;
            }
            BluetoothServerSocket serverSocket = null;
            try {
                serverSocket = bt.listenUsingInsecureRfcommWithServiceRecord(
                        SDP_NAME, BtTransferConstants.SERVICE_UUID);
                this.serverSocket = serverSocket;
                Callback cb = callback;
                if (cb != null) {
                    MainThread.post(cb::onListening);
                }
                // Handles one connection at a time: the next accept only happens after the current
                // receive has finished and its socket is closed.
                while (running.get() && !cancel.get()) {
                    BluetoothSocket socket;
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        if (running.get()) {
                            Log.d(TAG, "accept ended", e);
                        }
                        break;
                    }
                    if (socket == null) {
                        continue;
                    }
                    activeSocket = socket;
                    String deviceName = "蓝牙设备";
                    // getName can throw SecurityException when the Bluetooth connect permission is
                    // missing, so the default label is kept in that case.
                    try {
                        BluetoothDevice device = socket.getRemoteDevice();
                        if (device != null && device.getName() != null) {
                            deviceName = device.getName();
                        }
                    } catch (SecurityException ignored) {
                    }
                    Callback ic = callback;
                    if (ic != null) {
                        String name = deviceName;
                        MainThread.post(() -> ic.onIncomingFrom(name));
                    }
                    try {
                        receiveOnSocket(socket);
                    } catch (Exception e) {
                        Log.w(TAG, "receive failed", e);
                        notifyError("蓝牙接收失败：" + e.getMessage());
                    } finally {
                        closeQuietly(socket);
                        if (activeSocket == socket) {
                            activeSocket = null;
                        }
                        Callback after = callback;
                        if (after != null) {
                            MainThread.post(after::onIdle);
                        }
                    }
                }
            } catch (IOException e) {
                Log.w(TAG, "listen failed", e);
                notifyError("蓝牙等待连接失败：" + e.getMessage());
            } catch (SecurityException e) {
                notifyError("缺少蓝牙权限");
            } finally {
                // If this.serverSocket still holds this loop's socket, nobody replaced or cleared
                // it, so the field is cleared and running reset here. Otherwise a stop call
                // already nulled the field, and only the local socket is closed. When listening
                // failed, both are null, and running is still reset.
                if (this.serverSocket == serverSocket) {
                    closeServerSocket();
                    running.set(false);
                } else if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException ignored) {
                    }
                }
                Callback end = callback;
                if (end != null) {
                    MainThread.post(end::onIdle);
                }
            }
        });
    }

    /**
     * Sets cancel as well as clearing running, so an in-progress receive aborts at its next check.
     * stopListeningOnly leaves cancel alone.
     */
    public void stopServer() {
        running.set(false);
        cancel.set(true);
        closeActive();
        closeServerSocket();
    }

    /**
     * Closes only the listening socket; a transfer in progress stays alive.
     */
    public void stopListeningOnly() {
        running.set(false);
        closeServerSocket();
    }

    /**
     * Closing the active socket unblocks any pending read, write or connect, and the cancel flag
     * makes the loops throw instead of continuing.
     */
    public void cancelTransfer() {
        cancel.set(true);
        closeActive();
    }

    /**
     * Runs on the executor. A pending listener is stopped first, so this device stops accepting
     * while it sends; the 150 ms pause gives the listening loop time to exit.
     */
    public void sendTo(BluetoothDevice device, List<TransferFile> files) {
        if (files.isEmpty()) {
            notifyError("没有可发送的文件");
            return;
        }
        // Cleared before the task is queued, so a cancel issued during an earlier transfer does
        // not abort this one.
        cancel.set(false);
        executor.execute(() -> {
            if (serverSocket != null || running.get()) {
                stopListeningOnly();
                try {
                    Thread.sleep(150);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            BluetoothAdapter bt = adapter();
            if (bt == null || !bt.isEnabled()) {
                notifyError("蓝牙不可用，请先打开蓝牙");
                return;
            }
            // Discovery is cancelled because an ongoing device scan competes with the connection
            // attempt. Any exception from that call is ignored.
            try {
                bt.cancelDiscovery();
            } catch (Exception ignored) {
            }

            BluetoothSocket socket = null;
            boolean success = false;
            try {
                socket = connectWithRetry(device);
                activeSocket = socket;
                sendOnSocket(socket, files);
                success = true;
                Callback cb = callback;
                if (cb != null) {
                    int count = files.size();
                    MainThread.post(() -> cb.onSendComplete(count));
                }
            } catch (Exception e) {
                Log.w(TAG, "send failed", e);
                // No error is reported after a cancel, because cancelling closes the socket and
                // the resulting IOException is expected. Messages that look like connection
                // failures get an extra hint about keeping the receiver waiting.
                if (!success && !cancel.get()) {
                    String hint = e.getMessage() != null ? e.getMessage() : e.toString();
                    if (hint.contains("read failed") || hint.contains("connect")
                            || hint.contains("socket closed")) {
                        String relay = "连接失败或中断。请双方保持传输页打开，接收方处于「等待蓝牙接收中」。\n" + hint;
                        notifyError(relay);
                    } else {
                        notifyError(hint);
                    }
                }
            } finally {
                try {
                    Thread.sleep(80);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                closeQuietly(socket);
                if (activeSocket == socket) {
                    activeSocket = null;
                }
                Callback idle = callback;
                if (idle != null) {
                    MainThread.post(idle::onIdle);
                }
            }
        });
    }

    /**
     * Each attempt tries an insecure and then a secure socket, pausing CONNECT_RETRY_DELAY_MS
     * between rounds until CONNECT_WAIT_MS has passed. The deadline is checked only after an
     * attempt, so at least one attempt runs unless cancel is already set. With 1.2 s pauses,
     * roughly 30 or more rounds fit into 45 s, depending on how long each connect takes to fail.
     */
    private BluetoothSocket connectWithRetry(BluetoothDevice device) throws IOException {
        long deadline = System.currentTimeMillis() + CONNECT_WAIT_MS;
        IOException last = null;
        int attempt = 0;
        while (!cancel.get()) {
            attempt++;
            try {
                return connectWithFallback(device);
            } catch (IOException e) {
                last = e;
                Log.d(TAG, "connect attempt " + attempt + " failed", last);
            }
            if (System.currentTimeMillis() >= deadline) {
                break;
            }
            try {
                Thread.sleep(CONNECT_RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("连接等待已中断", e);
            }
        }
        // A cancel is reported as its own error rather than as a timeout. The last connect
        // failure's message is appended to the timeout error so the cause stays visible.
        if (cancel.get()) {
            throw new IOException("已取消");
        }
        String extra = last != null && last.getMessage() != null
                ? "\n" + last.getMessage() : "";
        throw new IOException("等待接收方超时。请让对方进入“等待蓝牙接收中”后重试" + extra, last);
    }

    private BluetoothSocket connectWithFallback(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = null;
        try {
            socket = device.createInsecureRfcommSocketToServiceRecord(
                    BtTransferConstants.SERVICE_UUID);
            // Published before connect() so a cancel from another thread can close the socket and
            // end a blocking connect.
            activeSocket = socket;
            socket.connect();
            return socket;
        } catch (IOException e) {
            Log.w(TAG, "insecure connect failed, try secure", e);
            closeQuietly(socket);
            if (activeSocket == socket) {
                activeSocket = null;
            }
            // Skips the secure fallback when the failure was caused by a cancel.
            if (cancel.get()) {
                throw new IOException("已取消", e);
            }
        }
        BluetoothSocket secure = null;
        try {
            secure = device.createRfcommSocketToServiceRecord(BtTransferConstants.SERVICE_UUID);
            activeSocket = secure;
            secure.connect();
            return secure;
        } catch (IOException e2) {
            Log.w(TAG, "secure connect failed", e2);
            closeQuietly(secure);
            if (activeSocket == secure) {
                activeSocket = null;
            }
            throw e2;
        }
    }

    private void sendOnSocket(BluetoothSocket socket, List<TransferFile> files) throws Exception {
        InputStream rawIn = socket.getInputStream();
        OutputStream rawOut = socket.getOutputStream();
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(rawOut, 4096));
        DataInputStream in = new DataInputStream(rawIn);

        // Header layout must match receiveOnSocket: magic, version byte 3, int count, then for
        // each name an unsigned-short length and that many UTF-8 bytes.
        out.write(BtTransferConstants.MAGIC);
        out.writeByte(3);
        out.writeInt(files.size());
        long totalBytes = 0;
        for (TransferFile f : files) {
            // Only positive lengths count, so a file reporting an unknown or negative length adds
            // nothing to the progress total.
            long len = f.length();
            if (len > 0) {
                totalBytes += len;
            }
        }
        for (TransferFile f : files) {
            byte[] name = f.getName().getBytes(StandardCharsets.UTF_8);
            // The length field is 16 bits, so longer encoded names are cut to 65535 bytes.
            int nameLen = Math.min(name.length, 0xFFFF);
            out.writeShort(nameLen);
            out.write(name, 0, nameLen);
        }
        out.flush();

        long sent = 0;
        long speedWindowBytes = 0;
        long speedWindowStart = System.currentTimeMillis();
        // Starting at 0 makes the first chunk flush right away. After that, flushes happen at most
        // every 100 ms, in addition to the automatic flush when the 4096-byte buffer fills.
        long lastFlush = 0;
        byte[] buf = new byte[CHUNK];

        for (TransferFile file : files) {
            if (cancel.get()) {
                throw new IOException("已取消");
            }
            reportProgress(sent, totalBytes, file.getName());
            try (InputStream in0 = new BufferedInputStream(file.openInputStream(), 8192)) {
                int n;
                while ((n = in0.read(buf)) != -1) {
                    if (cancel.get()) {
                        throw new IOException("已取消");
                    }
                    // A zero-length chunk would be read by the receiver as the end-of-file marker,
                    // so empty reads are never framed.
                    if (n == 0) {
                        continue;
                    }
                    // Each chunk is an int length followed by the bytes. For example, a 1200-byte
                    // file typically goes out as 512, 512 and 176, then the 0 terminator written
                    // after the loop.
                    out.writeInt(n);
                    out.write(buf, 0, n);
                    long now = System.currentTimeMillis();
                    if (now - lastFlush >= FLUSH_INTERVAL_MS) {
                        out.flush();
                        lastFlush = now;
                    }
                    sent += n;
                    speedWindowBytes += n;
                    // Speed is the byte count of the window that has just closed, reported about
                    // once per second and then reset.
                    if (now - speedWindowStart >= 1000) {
                        Callback cb = callback;
                        if (cb != null) {
                            long speed = speedWindowBytes;
                            MainThread.post(() -> cb.onSpeed(speed));
                        }
                        speedWindowBytes = 0;
                        speedWindowStart = now;
                    }
                    // The total is raised to at least sent, so a file that grew after sizing never
                    // shows more than 100%. When every length was unknown, the total equals sent.
                    reportProgress(sent, totalBytes > 0 ? Math.max(totalBytes, sent) : sent,
                            file.getName());
                }
            }
            // Zero length marks the end of this file for the receiver. Flushing here pushes the
            // tail of each file out even when the 100 ms interval has not passed.
            out.writeInt(0);
            out.flush();
            lastFlush = System.currentTimeMillis();
        }
        out.flush();
        // Math.max(sent, 1) keeps the final total above zero. For example, with totalBytes 0 and
        // sent 0, the report is 0 of 1.
        reportProgress(sent, totalBytes > 0 ? Math.max(totalBytes, sent) : Math.max(sent, 1),
                null);
        try {
            // Waits for the receiver's single ACK byte. A missing or wrong byte, or a read
            // failure, is only logged, and the send still counts as successful.
            int ack = in.read();
            if (ack == ACK_OK) {
                Log.d(TAG, "got ACK ok, bytes=" + sent);
            } else {
                Log.w(TAG, "ACK missing or unexpected=" + ack + ", treat send as ok");
            }
        } catch (IOException e) {
            Log.w(TAG, "wait ACK failed after full send, treat as ok", e);
        }
    }

    /**
     * Reads and checks the header, writes each file into config.saveDirectory, deletes a partly
     * written file on any failure inside its chunk loop, and sends the ACK only after every file
     * is stored.
     */
    private void receiveOnSocket(BluetoothSocket socket) throws IOException {
        InputStream rawIn = socket.getInputStream();
        OutputStream rawOut = socket.getOutputStream();
        DataInputStream in = new DataInputStream(new BufferedInputStream(rawIn, 4096));

        byte[] magic = new byte[4];
        in.readFully(magic);
        for (int i = 0; i < 4; i++) {
            if (magic[i] != BtTransferConstants.MAGIC[i]) {
                throw new IOException("协议不匹配（请双方都使用最新版）");
            }
        }
        int version = in.readUnsignedByte();
        if (version != 3) {
            throw new IOException("协议版本不支持："
                    + version + "（请双方安装同一版本）");
        }

        int count = in.readInt();
        // Rejects counts outside 1 to 500, which also rules out a negative int allocating the
        // names array.
        if (count <= 0 || count > 500) {
            throw new IOException("文件数量异常：" + count);
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            int nameLen = in.readUnsignedShort();
            if (nameLen < 0 || nameLen > 0xFFFF) {
                throw new IOException("文件名长度异常");
            }
            byte[] nameBytes = new byte[nameLen];
            in.readFully(nameBytes);
            // Only the part after the last slash or backslash is kept. For example, "a/b\\c.txt"
            // becomes "c.txt".
            names[i] = lastPathSegment(new String(nameBytes, StandardCharsets.UTF_8));
        }

        File dir = config.saveDirectory;
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        List<String> saved = new ArrayList<>();
        long totalReceived = 0;
        long speedWindowBytes = 0;
        long speedWindowStart = System.currentTimeMillis();
        // Sized to the largest accepted chunk, so readFully below always fits any chunk that
        // passed the range check.
        byte[] buf = new byte[MAX_CHUNK_ACCEPT];

        for (int i = 0; i < count; i++) {
            if (cancel.get()) {
                throw new IOException("已取消");
            }
            String unique = FileNameUtils.uniqueName(dir, names[i]);
            File outFile = new File(dir, unique);
            // The canonical-path check rejects a name that would resolve outside the save
            // directory once combined with it.
            if (!isInsideDirectory(dir, outFile)) {
                throw new IOException("文件名异常：" + names[i]);
            }
            String outPath = outFile.getAbsolutePath();
            String displayName = names[i];
            // The receiver does not know file sizes, so progress is always reported with a total
            // of 0.
            reportProgress(totalReceived, 0, displayName);
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                while (true) {
                    if (cancel.get()) {
                        outFile.delete();
                        throw new IOException("已取消");
                    }
                    int chunkLen;
                    try {
                        chunkLen = in.readInt();
                    } catch (IOException e) {
                        outFile.delete();
                        throw new IOException("连接中断（读块长度）：" + names[i] + " — " + e.getMessage(), e);
                    }
                    if (chunkLen == 0) {
                        break;
                    }
                    // A negative or oversized length means the stream is out of sync, so the file
                    // is deleted and the whole receive fails.
                    if (chunkLen < 0 || chunkLen > MAX_CHUNK_ACCEPT) {
                        outFile.delete();
                        throw new IOException("块大小异常：" + chunkLen);
                    }
                    try {
                        in.readFully(buf, 0, chunkLen);
                    } catch (IOException e) {
                        outFile.delete();
                        throw new IOException("连接中断（读数据）：" + names[i] + " — " + e.getMessage(), e);
                    }
                    fos.write(buf, 0, chunkLen);
                    totalReceived += chunkLen;
                    speedWindowBytes += chunkLen;
                    long now = System.currentTimeMillis();
                    if (now - speedWindowStart >= 1000) {
                        Callback cb = callback;
                        if (cb != null) {
                            long speed = speedWindowBytes;
                            MainThread.post(() -> cb.onSpeed(speed));
                        }
                        speedWindowBytes = 0;
                        speedWindowStart = now;
                    }
                    reportProgress(totalReceived, 0, displayName);
                }
                // sync forces the written data to storage before the path is added to the saved
                // list and reported.
                fos.getFD().sync();
                fos.flush();
            }
            saved.add(outPath);
            try {
                // Asks the media scanner to index each saved file. Failures are ignored because
                // the file itself is already stored.
                MediaScannerConnection.scanFile(appContext, new String[]{outPath}, null, null);
            } catch (Exception ignored) {
            }
        }

        try {
            // Written to the raw stream because the input side is buffered but the output side is
            // not. A failed ACK write is only logged, so the receive still completes.
            rawOut.write(ACK_OK);
            rawOut.flush();
        } catch (IOException e) {
            Log.w(TAG, "write ACK failed", e);
        }

        Callback cb = callback;
        if (cb != null) {
            MainThread.post(() -> cb.onReceiveComplete(saved));
        }
    }

    private static String lastPathSegment(String name) {
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return sep >= 0 ? name.substring(sep + 1) : name;
    }

    /**
     * The trailing separator stops a sibling with a shared prefix from passing. For example, with
     * base "/data/save", "/data/saved/x" does not match "/data/save/".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * The callback is read once into a local, so the null check and the posted call use the same
     * instance even if setCallback runs at the same time.
     */
    private void reportProgress(long current, long total, String name) {
        Callback cb = callback;
        if (cb == null) {
            return;
        }
        MainThread.post(() -> cb.onProgress(current, total, name));
    }

    private void notifyError(String message) {
        Callback cb = callback;
        if (cb != null) {
            MainThread.post(() -> cb.onError(message));
        }
    }

    /**
     * Reads the volatile field once, closes that socket, then clears the field.
     */
    private void closeActive() {
        closeQuietly(activeSocket);
        activeSocket = null;
    }

    /**
     * The field is cleared before closing so the listening loop's finally sees a changed value and
     * does not treat the socket as its own.
     */
    private void closeServerSocket() {
        BluetoothServerSocket s = serverSocket;
        serverSocket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Stopping first closes the sockets so blocked accept, read and connect calls fail and the
     * worker tasks can end. The pool then gets 500 ms to finish before running tasks are
     * interrupted.
     */
    public void shutdown() {
        cancel.set(true);
        stopServer();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
