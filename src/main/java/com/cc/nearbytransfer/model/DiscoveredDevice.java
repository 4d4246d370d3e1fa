package com.cc.nearbytransfer.model;

/**
 * Discovery result describing a nearby device and how it was found.
 *
 * Use {@link #toPeer()} to convert to a {@link PeerDevice}.
 */
public final class DiscoveredDevice {

    public final String deviceId;
    public final String deviceName;    // human-readable label
    public final String ip;
    public final int port;
    public final DiscoverySource source;
    public final long lastSeenMs;

    public DiscoveredDevice(String deviceId, String deviceName, String ip, int port,
                            DiscoverySource source, long lastSeenMs) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.ip = ip;
        this.port = port;
        this.source = source;
        this.lastSeenMs = lastSeenMs;
    }

    /** Build from UDP LAN discovery; the IP doubles as ID and as name fallback. */
    public static DiscoveredDevice fromPeer(PeerDevice peer, int port) {
        return new DiscoveredDevice(
                peer.ip,
                peer.name != null ? peer.name : peer.ip,
                peer.ip,
                port,
                DiscoverySource.UDP,
                System.currentTimeMillis());
    }

    /** Convert to PeerDevice. */
    public PeerDevice toPeer() {
        // Drops ID, port, source and timestamp; the name may be the IP fallback.
        return new PeerDevice(deviceName, ip);
    }
}
