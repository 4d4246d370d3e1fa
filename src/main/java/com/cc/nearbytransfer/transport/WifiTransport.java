/*
 * Wraps either a send task or a receive task created through NearbyTransfer, and forwards
 * discovery, access-point mode, sending and cancel calls to whichever one is present. Each static
 * start method fills exactly one of the two fields, so the null checks turn every call for the
 * missing side into a no-op. After stop clears both fields, every forwarding call does nothing and
 * both getters return null.
 */
package com.cc.nearbytransfer.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.model.DiscoveredDevice;
import com.cc.nearbytransfer.model.PeerDevice;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.net.NetReceiveTask;
import com.cc.nearbytransfer.net.NetSendTask;

import java.util.ArrayList;
import java.util.List;

public final class WifiTransport {
    private NetSendTask sendTask;
    private NetReceiveTask receiveTask;

    private WifiTransport() {
    }

    public static WifiTransport startSender(@NonNull NetSendTask.NetSendTaskCallback callback) throws Exception {
        WifiTransport transport = new WifiTransport();
        // If createSender throws, the exception reaches the caller and no transport is returned.
        transport.sendTask = NearbyTransfer.createSender(callback);
        return transport;
    }

    public static WifiTransport startReceiver(@NonNull NetReceiveTask.NetReceiveTaskCallback callback) throws Exception {
        WifiTransport transport = new WifiTransport();
        transport.receiveTask = NearbyTransfer.createReceiver(callback);
        return transport;
    }

    @Nullable
    public NetSendTask getSendTask() {
        return sendTask;
    }

    @Nullable
    public NetReceiveTask getReceiveTask() {
        return receiveTask;
    }

    public void refreshDiscovery() {
        if (sendTask != null) {
            sendTask.sendRequestOnlineDevicesBroadcast();
        }
        if (receiveTask != null) {
            receiveTask.sendOnlineBroadcastUdp();
        }
    }

    public void setApMode(boolean apMode) {
        if (sendTask != null) {
            sendTask.setApMode(apMode);
        }
        if (receiveTask != null) {
            receiveTask.switchApMode(apMode);
        }
    }

    public void sendFiles(@NonNull List<TransferFile> files, @NonNull String targetIp) {
        if (sendTask != null) {
            sendTask.sendFileRequestIpMessage(files, targetIp);
        }
    }

    public void cancelSend() {
        if (sendTask != null) {
            sendTask.clearTcpFileSendTask();
        }
    }

    @NonNull
    public List<DiscoveredDevice> mapPeers(@NonNull List<PeerDevice> source) {
        // The config is read once per call, so every mapped device in the result gets the same
        // configured port.
        int port = NearbyTransfer.requireConfig().port;
        List<DiscoveredDevice> result = new ArrayList<>(source.size());
        for (PeerDevice peerDevice : source) {
            result.add(DiscoveredDevice.fromPeer(peerDevice, port));
        }
        return result;
    }

    public void stop() {
        stop(false);
    }

    /**
     * Stop errors are swallowed so that the field is still cleared and the receive task is still
     * stopped after a failing send task; force is passed unchanged to stopTask.
     */
    public void stop(boolean force) {
        if (sendTask != null) {
            try {
                sendTask.stopTask(force);
            } catch (Exception ignored) {
            }
            sendTask = null;
        }
        if (receiveTask != null) {
            try {
                receiveTask.stopTask(force);
            } catch (Exception ignored) {
            }
            receiveTask = null;
        }
    }
}
