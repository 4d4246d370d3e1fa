package com.cc.nearbytransfer.model;

/** How a device was discovered. */
public enum DiscoverySource {
    /** Found via UDP on the local network. */
    UDP,
    /** Found via Bluetooth Low Energy. */
    BLE,
    /** Found via both UDP and BLE. */
    HYBRID,
    /** Found via Bluetooth Classic. */
    BT_CLASSIC
}
