/*
 * Decides whether a peer IPv4 address is probably on the same subnet as this device. canReachPeer
 * rejects invalid, zero and own addresses and takes the mask from the active network's prefix
 * length, or else from Wi-Fi DHCP. It then tests each local address against the peer; if none
 * matches, it still allows a private-range peer that shares the first three octets with a local
 * address. Addresses and masks are ints in DhcpInfo's little-endian order, so both sides of each
 * AND must use the same conversion.
 */
package com.cc.nearbytransfer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Set;

/**
 * 判断是否可能在同一子网内与目标 IPv4 通信（用于 WebSocket 等）。
 * 掩码使用与 {@code android.net.DhcpInfo#netmask} 相同的小端 int；
 * 优先取活动网络 {@link LinkAddress#getPrefixLength()} 换算的掩码，取不到时用 DHCP 掩码。
 */
public final class LanReachability {

    private static final String TAG = "LanReachability";

    /** 0x00FFFFFF：小端 /24 掩码 */
    private static final int MASK_24_LE = 0x00FFFFFF;

    private LanReachability() {
    }

    /**
     * 若本机某 IPv4 与 {@code peerIpv4} 在当前适用的掩码下为同一子网则返回 true。
     * 非 IPv4、本机为空、对端与自身相同等情形返回 false。
     */
    public static boolean canReachPeer(Context context, String peerIpv4) {
        if (context == null || peerIpv4 == null || peerIpv4.isEmpty() || !isValidIpv4(peerIpv4)) {
            return false;
        }
        if ("0.0.0.0".equals(peerIpv4)) {
            return false;
        }
        // Peers that SelfAddress.isSelfIpv4 accepts are rejected before any mask test.
        if (SelfAddress.isSelfIpv4(context, peerIpv4)) {
            return false;
        }
        Set<String> locals = SelfAddress.collectLocalIpv4(context);
        if (locals.isEmpty()) {
            Log.d(TAG, "no local ipv4, peer=" + peerIpv4);
            return false;
        }
        int mLink = getMaskFromLinkProperties(context);
        int mDhcp = getNetmaskLittleEndian(context);
        // The link prefix wins over DHCP; when both are 0 the subnet loop matches nothing and only
        // the /24 fallback below can allow the peer.
        int mask = mLink != 0 ? mLink : mDhcp;
        for (String local : locals) {
            if (!isValidIpv4(local) || "0.0.0.0".equals(local)) {
                continue;
            }
            if (mask != 0 && sameSubnet(local, peerIpv4, mask)) {
                return true;
            }
        }
        if (isLikelySoftApPeer(locals, peerIpv4)) {
            // 掩码不可用或不匹配时，与本机同一 /24 私网段的对端仍放行
            Log.d(TAG, "softap fallback allow peer=" + peerIpv4 + " locals=" + locals);
            return true;
        }
        Log.d(TAG, "unreachable peer=" + peerIpv4 + " locals=" + locals
                + " linkMask=" + Integer.toHexString(mLink) + " dhcpMask=" + Integer.toHexString(mDhcp));
        return false;
    }

    /**
     * 对端为常见私网前缀、且与本机某地址前三段相同时视为可达。
     */
    private static boolean isLikelySoftApPeer(Set<String> locals, String peerV4) {
        String[] p = peerV4.split("\\.");
        if (p.length != 4) {
            return false;
        }
        String prefix24 = p[0] + "." + p[1] + "." + p[2] + ".";
        // Only these listed prefixes qualify; any other peer fails the fallback.
        if (!(peerV4.startsWith("192.168.") || peerV4.startsWith("172.16.") || peerV4.startsWith("172.20.") || peerV4.startsWith("172.22.") || peerV4.startsWith("10."))) {
            return false;
        }
        for (String l : locals) {
            if (l != null && l.startsWith(prefix24)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 小端约定下按给定 {@code maskLe} 做按位与比较是否同网段。{@code maskLe} 通常来自 {@link android.net.DhcpInfo#netmask}。
     */
    public static boolean sameSubnet(String localV4, String peerV4, int maskLe) {
        int a = ipv4ToLittleEndian(localV4);
        int b = ipv4ToLittleEndian(peerV4);
        // 0 marks an unparsable address or a missing mask; a zero mask would make every pair
        // equal, so these cases return false.
        if (a == 0 || b == 0 || maskLe == 0) {
            return false;
        }
        return (a & maskLe) == (b & maskLe);
    }

    /**
     * 取活动网络首个非回环 IPv4 地址的前缀长度，换算为小端掩码；取不到返回 0。
     */
    private static int getMaskFromLinkProperties(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return 0;
            }
            Network an = cm.getActiveNetwork();
            if (an == null) {
                return 0;
            }
            LinkProperties lp = cm.getLinkProperties(an);
            if (lp == null) {
                return 0;
            }
            // The first IPv4 non-loopback address with a prefix from 1 to 32 decides the mask; the
            // rest are ignored.
            for (LinkAddress la : lp.getLinkAddresses()) {
                InetAddress ia = la.getAddress();
                if (ia instanceof Inet4Address && !ia.isLoopbackAddress()) {
                    int p = la.getPrefixLength();
                    if (p > 0 && p <= 32) {
                        return prefixLengthToLittleEndianMask(p);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getMaskFromLinkProperties", e);
        }
        return 0;
    }

    private static int prefixLengthToLittleEndianMask(int prefixLen) {
        if (prefixLen <= 0) {
            return 0;
        }
        if (prefixLen >= 32) {
            return 0xFFFFFFFF;
        }
        // Builds the big-endian mask and byte-swaps it; e.g. prefix 24 gives 0xFFFFFF00, swapped
        // to 0x00FFFFFF, and prefix 20 gives 0x00F0FFFF, read as 255.255.240.0.
        int net = 0xFFFFFFFF << (32 - prefixLen);
        return Integer.reverseBytes(net);
    }

    private static int getNetmaskLittleEndian(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return 0;
            }
            DhcpInfo d = wm.getDhcpInfo();
            // A zero DHCP mask is passed on as 0, meaning unknown.
            if (d == null || d.netmask == 0) {
                return 0;
            }
            return d.netmask;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static boolean isValidIpv4(String s) {
        if (s == null) {
            return false;
        }
        // Requires four dot-separated parts, each parsing to 0–255; a non-numeric part makes
        // parseInt throw and the result false.
        String[] p = s.split("\\.");
        if (p.length != 4) {
            return false;
        }
        try {
            for (String part : p) {
                int v = Integer.parseInt(part);
                if (v < 0 || v > 255) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 点分十进制转小端 int：{@code b0|(b1<<8)|(b2<<16)|(b3<<24)}；无效时返回 0。
     */
    private static int ipv4ToLittleEndian(String v4) {
        try {
            // Fewer than four parts throw an index exception, which returns 0 just as a parse
            // failure does.
            String[] p = v4.split("\\.");
            int b0 = Integer.parseInt(p[0]) & 0xFF;
            int b1 = Integer.parseInt(p[1]) & 0xFF;
            int b2 = Integer.parseInt(p[2]) & 0xFF;
            int b3 = Integer.parseInt(p[3]) & 0xFF;
            return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
        } catch (Exception e) {
            return 0;
        }
    }
}
