/*
 * Gathers this device's non-loopback IPv4 addresses from every interface that is up, plus the
 * address Wi-Fi reports, and checks a given address against that set. The set is rebuilt on every
 * check, so an address change is picked up on the next call.
 */
package com.cc.nearbytransfer.util;

import android.content.Context;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 本机在局域网上的 IPv4 地址（不含回环），用于过滤自己发出的广播。
 */
public final class SelfAddress {

    private static final String TAG = "SelfAddress";

    private SelfAddress() {
    }

    /** ip 是否为本机某个网卡的地址。 */
    public static boolean isSelfIpv4(Context context, String ip) {
        // A null or empty address never matches.
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        return collectLocalIpv4(context).contains(ip);
    }

    /** 所有已启用的非回环网卡上的 IPv4，加上 Wi-Fi 报告的本机地址。 */
    public static Set<String> collectLocalIpv4(Context context) {
        // The set merges an address that both sources report, keeping interface addresses first.
        Set<String> out = new LinkedHashSet<>();
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces != null) {
                for (NetworkInterface ni : Collections.list(ifaces)) {
                    if (!ni.isUp() || ni.isLoopback()) {
                        continue;
                    }
                    for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                        if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                            out.add(addr.getHostAddress());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing interfaces keeps the addresses gathered so far, and the
            // Wi-Fi address is still added.
            Log.w(TAG, "collectLocalIpv4", e);
        }
        if (context != null) {
            String wifiIp = WifiHelpers.getSelfIp(context);
            if (wifiIp != null && !wifiIp.isEmpty() && !"0.0.0.0".equals(wifiIp)) {
                out.add(wifiIp);
            }
        }
        return out;
    }
}
