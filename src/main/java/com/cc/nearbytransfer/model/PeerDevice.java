/*
 * Immutable name and IP pair; DiscoveredDevice.toPeer builds one from its label and address.
 */
package com.cc.nearbytransfer.model;

public final class PeerDevice {
    public final String name;
    public final String ip;

    public PeerDevice(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }
}
