/*
 * Receives UDP datagrams on a fixed port in a loop, decodes each into an IpMessage and hands it
 * with the sender's address and port to a callback on this thread. The constructor opens the
 * socket; stopUdp clears the flag and closes it, which makes a blocked receive throw and ends the
 * loop. A nested thread sends one message through a caller-supplied socket with retries and
 * reports the outcome.
 */
package com.cc.nearbytransfer.net;

import android.util.Log;

import com.cc.nearbytransfer.protocol.IpMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP 套接字的接收线程与发送任务。
 */
public class UdpThread extends Thread {

    private static final String TAG = "UdpThread";

    private DatagramSocket datagramSocket;
    private boolean workFlag;
    /**
     * One packet is reused for every receive, so its length must be reset to the full buffer
     * afterwards; otherwise it would keep the last datagram's size and truncate later ones.
     */
    private final DatagramPacket datagramPacket;
    private final int portNumber;
    private final UdpThreadCallback callback;

    /** 接收缓冲区大小，须足够容纳单个 UDP ipmsg 报文。 */
    private static final int RECV_BUFFER_SIZE = 8192;
    /** 单个 UDP ipmsg 允许发送的最大字节长度。 */
    public static final int MAX_SEND_PAYLOAD = 1200;
    private static final int SEND_MAX_RETRY = 3;


    /**
     * Binding happens here, so a port already in use makes construction throw before the thread
     * can start.
     */
    public UdpThread(int portNumber, UdpThreadCallback callback) throws Exception {
        super("UdpThread");
        workFlag = true;
        datagramPacket = new DatagramPacket(new byte[RECV_BUFFER_SIZE], RECV_BUFFER_SIZE);
        this.callback = callback;
        this.portNumber = portNumber;
        openUdpSocket(portNumber);
    }

    @Override
    public void run() {
        // 套接字不可用或接收失败时结束循环。
        while (workFlag) {
            DatagramSocket s = datagramSocket;
            if (s == null || s.isClosed()) {
                workFlag = false;
                break;
            }
            try {
                s.receive(datagramPacket);
                // Decoded with the platform default charset, matching getBytes in the send task.
                String str = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
                IpMessage ipMsg = new IpMessage(str);
                if (callback != null) {
                    callback.onIpMessageReceived(
                            datagramPacket.getAddress().getHostAddress(),
                            datagramPacket.getPort(),
                            ipMsg
                    );
                }
                datagramPacket.setLength(RECV_BUFFER_SIZE);
            } catch (IllegalArgumentException ex) {
                Log.w(TAG, "skip malformed udp packet", ex);
                try {
                    datagramPacket.setLength(RECV_BUFFER_SIZE);
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                // Logged only while still meant to run, so a deliberate stop stays quiet.
                if (workFlag) {
                    Log.w(TAG, "udp receive loop end", e);
                }
                workFlag = false;
                break;
            }
        }
    }

    public DatagramSocket getDatagramSocket() {
        return datagramSocket;
    }

    public void stopUdp() {
        workFlag = false;
        // Interrupting does not unblock a DatagramSocket receive; closing the socket is what makes
        // it return with an exception.
        this.interrupt();
        closeUdpSocket();
    }

    private void openUdpSocket(int port) throws Exception {
        closeUdpSocket();
        datagramSocket = new DatagramSocket(port);
    }

    private void closeUdpSocket() {
        if (datagramSocket != null) {
            try {
                datagramSocket.close();
            } catch (Exception ignored) {
            }
            datagramSocket = null;
        }
    }

    public interface UdpThreadCallback {
        void onIpMessageReceived(String senderIp, int senderPort, IpMessage ipMessage);
    }

    public static class UdpSendTask extends Thread {
        private final DatagramSocket socket;
        private final InetAddress targetInetAddress;
        private final int targetPort;
        private final String ipMsgStr;
        private final UdpSendTaskCallback callback;

        public UdpSendTask(String ipMsgStr,
                           InetAddress targetInetAddress,
                           int targetPort,
                           DatagramSocket socket,
                           UdpSendTaskCallback callback) {
            super("UdpSendTask");
            this.ipMsgStr = ipMsgStr;
            this.targetInetAddress = targetInetAddress;
            this.targetPort = targetPort;
            this.socket = socket;
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean boom = false;
            try {
                DatagramSocket s = socket;
                // These early returns still reach finally, so the callback reports boom false when
                // the socket is closed or the encoded message exceeds MAX_SEND_PAYLOAD bytes.
                if (s == null || s.isClosed()) {
                    return;
                }
                byte[] data = ipMsgStr.getBytes();
                if (data.length > MAX_SEND_PAYLOAD) {
                    return;
                }
                DatagramPacket packet = new DatagramPacket(data, 0, data.length, targetInetAddress, targetPort);
                // Up to three attempts, sleeping 50, 100 and 150 ms after each failure; an
                // interrupt during a sleep stops retrying and restores the interrupt flag.
                for (int attempt = 1; attempt <= SEND_MAX_RETRY; attempt++) {
                    try {
                        socket.send(packet);
                        boom = true;
                        break;
                    } catch (Exception e) {
                        try {
                            // 线性退避后重试。
                            Thread.sleep(50L * attempt);
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    if (callback != null) {
                        // Runs on this sender thread; the message is re-parsed from the original
                        // string and any exception from parsing or the callback is swallowed.
                        callback.onUdpSentCompleted(new IpMessage(ipMsgStr), boom);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        public interface UdpSendTaskCallback {
            void onUdpSentCompleted(IpMessage ipMessage, boolean boom);
        }
    }

}
