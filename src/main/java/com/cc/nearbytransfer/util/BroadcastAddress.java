/*
 * Derives the IPv4 broadcast address as a dotted string, working on ints in the little-endian byte
 * order DhcpInfo uses, where the lowest byte is the first octet. fromWifiDhcp reads the Wi-Fi DHCP
 * address and mask, and forApMode falls back to the router IP with a /24 mask. Every failure path
 * returns the limited broadcast address.
 */
package com.cc.nearbytransfer.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * 根据 IP 与子网掩码计算 IPv4 广播地址。
 */
public final class BroadcastAddress {

    private static final String TAG = "BroadcastAddress";

    /** 受限广播地址，无法计算子网广播时使用 */
    public static final String LIMITED_BROADCAST = "255.255.255.255";

    private BroadcastAddress() {
    }

    /**
     * Android {@code DhcpInfo} 的 ipAddress/netmask 多为小端序 int；本方法按同一约定做掩码与取反。
     */
    public static String fromIpAndMask(int ipLe, int netmaskLe) {
        // An address of 0 means none is known, so no subnet can be derived.
        if (ipLe == 0) {
            return LIMITED_BROADCAST;
        }
        // 未填掩码时按 /24 兜底
        int maskBe = netmaskLe == 0 ? 0x00FFFFFF : netmaskLe;
        int inv = ~maskBe;
        int networkLe = ipLe & maskBe;
        int broadcastLe = networkLe | inv;
        return intToIpv4String(broadcastLe);
    }

    /**
     * 尝试从当前 Wi-Fi DHCP 信息得到广播地址；失败时返回 255.255.255.255。
     */
    public static String fromWifiDhcp(Context context) {
        if (context == null) {
            return LIMITED_BROADCAST;
        }
        try {
            // The system service is fetched through the application context; any exception from it
            // or from DhcpInfo ends in the limited broadcast.
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) {
                return LIMITED_BROADCAST;
            }
            DhcpInfo d = wm.getDhcpInfo();
            if (d == null || d.ipAddress == 0) {
                return LIMITED_BROADCAST;
            }
            int mask = d.netmask != 0 ? d.netmask : 0x00FFFFFF;
            String broadcast = fromIpAndMask(d.ipAddress, mask);
            Log.d(TAG, "broadcast=" + broadcast + " ip=" + intToIpv4String(d.ipAddress)
                    + " mask=" + intToIpv4String(mask));
            return broadcast;
        } catch (Exception e) {
            Log.w(TAG, "fromWifiDhcp failed", e);
            return LIMITED_BROADCAST;
        }
    }

    /**
     * 热点模式优先：{@link #fromWifiDhcp} 失败时用路由小端序 int + 兜底掩码算广播。
     */
    public static String forApMode(Context context) {
        String dhcp = fromWifiDhcp(context);
        // Only the limited broadcast signals a DHCP failure, so any other value is returned as it
        // is.
        if (!LIMITED_BROADCAST.equals(dhcp)) {
            return dhcp;
        }
        try {
            String router = WifiHelpers.getRouterIp(context);
            int routerLe = ipv4StringToLittleEndianInt(router);
            if (routerLe != 0) {
                int fallbackMask = 0x00FFFFFF;
                return fromIpAndMask(routerLe, fallbackMask);
            }
        } catch (Exception e) {
            Log.w(TAG, "forApMode router fallback failed", e);
        }
        return LIMITED_BROADCAST;
    }

    /** 将 DhcpInfo 类小端 int IPv4 转为点分十进制。 */
    public static String intToIpv4String(int ipLe) {
        // Reads the low byte first, so 0xFF01A8C0 prints as 192.168.1.255.
        return ((ipLe) & 0xFF) + "."
                + ((ipLe >> 8) & 0xFF) + "."
                + ((ipLe >> 16) & 0xFF) + "."
                + ((ipLe >> 24) & 0xFF);
    }

    /**
     * 点分十进制转为与 DhcpInfo 相同的小端 int；无效输入返回 0。
     */
    private static int ipv4StringToLittleEndianInt(String dotted) {
        if (dotted == null || dotted.isEmpty() || "0.0.0.0".equals(dotted)) {
            return 0;
        }
        try {
            String[] p = dotted.split("\\.");
            if (p.length != 4) {
                return 0;
            }
            int b0 = Integer.parseInt(p[0]) & 0xFF;
            int b1 = Integer.parseInt(p[1]) & 0xFF;
            int b2 = Integer.parseInt(p[2]) & 0xFF;
            int b3 = Integer.parseInt(p[3]) & 0xFF;
            // Masking each part with 0xFF keeps it to one byte before it is shifted into place,
            // with the first octet lowest.
            return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
        } catch (Exception e) {
            return 0;
        }
    }
}
