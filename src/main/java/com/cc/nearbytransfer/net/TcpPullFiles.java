/*
 * Downloads a list of files from one sender address, opening a fresh TCP connection per item and
 * treating everything read until the peer closes the stream as that file's content. Byte counts
 * accumulate across all items, so progress is measured against the summed declared lengths, and
 * speed is sampled about once a second. Failed files are deleted and described in a text report,
 * completed ones are passed to the media scanner, and one final callback receives both. Every
 * callback is posted through MainThread.post rather than called on the pulling thread.
 */
package com.cc.nearbytransfer.net;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.util.FileNameUtils;
import com.cc.nearbytransfer.util.MainThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 逐个连接发送方并拉取待接收的文件，每个文件使用一条 TCP 连接。
 */
final class TcpPullFiles {
    private static final String TAG = "TcpPullFiles";
    private static final int IO_BUFFER = 65536;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int SO_READ_TIMEOUT_MS = 30000;

    private TcpPullFiles() {
    }

    /**
     * Compares canonical paths so that "..", separators or symlinks in a name cannot place the
     * file outside the save directory; appending the separator keeps a sibling such as "/data/in2"
     * from matching the base "/data/in".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Blocks until every item has been tried, one at a time in list order, all against the same IP
     * and the configured port.
     */
    static void pull(NearbyTransferConfig config, String targetIp, List<NetReceiveTask.ReceiveFileItem> items,
                     NetReceiveTask.NetReceiveTaskCallback callback) {
        // 计算总大小
        long totalFileSize = 0;
        for (NetReceiveTask.ReceiveFileItem receiveFileItem : items) {
            // Declared lengths serve only as the progress total; the read loop below does not stop
            // at them.
            totalFileSize += receiveFileItem.getLength();
        }
        long processedBytes = 0;
        long lastProgressBytes = 0;
        long totalBytesInSecond = 0;
        // Starting at zero makes the first read report speed at once, since the current time is
        // far more than 1000 ms past zero.
        long lastSpeedTime = 0;
        StringBuilder failed = new StringBuilder();
        ArrayList<String> savedPaths = new ArrayList<>();
        File rootDir = config.saveDirectory;
        if (!rootDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            rootDir.mkdirs();
        }
        // 1.开始接收文件
        for (NetReceiveTask.ReceiveFileItem fileItem : items) {
            Socket socket = null;
            InputStream is = null;
            OutputStream fos = null;
            File destFile = null;
            boolean completedSuccessfully = false;
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(targetIp, config.port), CONNECT_TIMEOUT_MS);
                // The timeout applies to each blocking read, so a sender that stalls for 30
                // seconds mid-file ends that item with a timeout entry.
                socket.setSoTimeout(SO_READ_TIMEOUT_MS);
                if (callback != null) {
                    MainThread.post(callback::onFileReceiveStarted);
                }
                is = socket.getInputStream();

                // destFile stays null until the name passes the containment check, so a rejected
                // name is reported by the sender's name and nothing is deleted for it in finally.
                String finalName = FileNameUtils.uniqueName(rootDir, fileItem.getFileName());
                File candidate = new File(rootDir, finalName);
                if (!isInsideDirectory(rootDir, candidate)) {
                    throw new IOException("invalid file name: " + fileItem.getFileName());
                }
                destFile = candidate;
                fos = new FileOutputStream(destFile);
                String fullPath = destFile.getAbsolutePath();
                if (callback != null) {
                    final long snapshotProcessed = processedBytes;
                    final long snapshotTotal = totalFileSize;
                    final String snapshotPath = fullPath;
                    MainThread.post(() -> callback.onFileReceiveProgress(snapshotProcessed, snapshotTotal, snapshotPath));
                }

                byte[] buffer = new byte[IO_BUFFER];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    processedBytes += len;
                    totalBytesInSecond += len;
                    // Fires after more than 100 KiB since the last report; with full 65536-byte
                    // reads, the second read reaches 131072 > 102400 and triggers it.
                    if (processedBytes - lastProgressBytes > 100 * 1024) {
                        if (callback != null) {
                            final long snapshotProcessed = processedBytes;
                            final long snapshotTotal = totalFileSize;
                            final String snapshotPath = fullPath;
                            MainThread.post(() -> callback.onFileReceiveProgress(snapshotProcessed, snapshotTotal, snapshotPath));
                        }
                        lastProgressBytes = processedBytes;
                    }

                    // 统计一秒的速度
                    long now = System.currentTimeMillis();
                    if (now - lastSpeedTime > 1000) {
                        if (callback != null) {
                            final long snapshotTotalBytesInSec = totalBytesInSecond;
                            MainThread.post(() -> callback.onSpeed(snapshotTotalBytesInSec));
                        }
                        lastSpeedTime = now;
                        totalBytesInSecond = 0;
                    }
                }
                fos.flush();
                // Set only after the stream ended normally and was flushed; finally uses it to
                // decide whether to delete the partial file.
                completedSuccessfully = true;
                savedPaths.add(fullPath);
            } catch (Exception e) {
                if (destFile != null) {
                    failed.append(destFile.getAbsolutePath());
                } else {
                    failed.append(fileItem.getFileName());
                }
                failed.append(" : ");
                // Timeouts from either connect or read get a fixed message instead of the
                // exception text, and entries are separated by a blank line.
                if (e instanceof SocketTimeoutException) {
                    failed.append("connect/read timeout");
                } else {
                    failed.append(e.toString());
                }
                failed.append("\n\n");
                Log.w(TAG, "pull failed ip=" + targetIp, e);
            } finally {
                // Each close sits in its own try so one failing close cannot skip the others or
                // the cleanup of an incomplete file.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    // 未完整接收的文件不保留
                    if (!completedSuccessfully && destFile != null && destFile.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        destFile.delete();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        // 通知 MediaStore 对保存的文件进行扫描
        if (!savedPaths.isEmpty()) {
            try {
                MediaScannerConnection.scanFile(config.appContext, savedPaths.toArray(new String[0]),
                        null, null);
            } catch (Exception ignored) {
            }
        }

        if (callback != null) {
            String report = failed.toString();
            // Posted even when every item failed or the list is empty, so the caller always gets
            // one completion.
            MainThread.post(() -> callback.onFileReceivedCompleted(report, savedPaths));
        }
    }
}
