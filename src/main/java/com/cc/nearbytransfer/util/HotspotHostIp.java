/*
 * Finds a local IPv4 address that other hosts can connect to by walking every up, non-loopback
 * network interface and sorting each usable address into one of three slots by interface name. The
 * first address to reach each slot keeps it. The slots are returned in the order AP, then wlan,
 * then any.
 */
package com.cc.nearbytransfer.util;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

/**
 * 热点主机本机 IPv4（点分十进制）。
 * <p>
 * 以 {@link NetworkInterface} 枚举为准（接口名多为 {@code ap0}、{@code swlan0}、{@code wlan0} 等）。
 */
public final class HotspotHostIp {

    private static final String TAG = "HotspotHostIp";

    private HotspotHostIp() {
    }

    /**
     * 从所有已启用的非回环网卡中取可用于 other 端连入的 IPv4。
     * 优先热点/AP 类接口名，其次 wlan，最后任意外网 IPv4。
     */
    public static String findAnyNonLoopbackIpv4() {
        String preferredAp = null;
        String preferredWlan = null;
        String anyLan = null;
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces == null) {
                return null;
            }
            for (NetworkInterface ni : Collections.list(ifaces)) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                // Names are lowercased so matching ignores case; a missing name matches no
                // category.
                String name = ni.getName() != null ? ni.getName().toLowerCase() : "";
                boolean isAp = name.contains("ap") || name.contains("softap")
                        || name.contains("swlan") || name.contains("wlan-ap");
                boolean isWlan = name.startsWith("wlan") || name.contains("wifi");
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!(addr instanceof Inet4Address) || addr.isLoopbackAddress()) {
                        continue;
                    }
                    String host = addr.getHostAddress();
                    // Loopback-range 127.x and link-local 169.254.x addresses are skipped.
                    if (host == null || host.startsWith("127.") || host.startsWith("169.254.")) {
                        continue;
                    }
                    // Once a slot is filled, later addresses fall through to the next empty one,
                    // so a second AP address can land in the catch-all slot.
                    if (isAp && preferredAp == null) {
                        preferredAp = host;
                    } else if (isWlan && preferredWlan == null) {
                        preferredWlan = host;
                    } else if (anyLan == null) {
                        anyLan = host;
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "findAnyNonLoopbackIpv4", e);
            // Any exception discards addresses already collected and returns null, as does finding
            // no usable address.
            return null;
        }
        if (preferredAp != null) {
            return preferredAp;
        }
        if (preferredWlan != null) {
            return preferredWlan;
        }
        return anyLan;
    }
}
