package com.cc.nearbytransfer.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Wi-Fi / 热点 / 蓝牙名称的查询。IPv4 按 {@link BroadcastAddress#intToIpv4String} 的小端约定转换，
 * 取不到时为 "0.0.0.0"。
 */
public final class WifiHelpers {

    private static final String TAG = "WifiHelpers";
    /**
     * Fallback text for any address that cannot be read; SelfAddress compares against the same
     * text.
     */
    private static final String NO_IP = "0.0.0.0";

    private WifiHelpers() {
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** 网关（路由器或热点主机）地址。 */
    public static String getRouterIp(Context context) {
        try {
            WifiManager wm = wifi(context);
            DhcpInfo d = wm != null ? wm.getDhcpInfo() : null;
            // A zero gateway means none is known, so the fallback is returned.
            if (d != null && d.gateway != 0) {
                return BroadcastAddress.intToIpv4String(d.gateway);
            }
        } catch (Exception e) {
            Log.w(TAG, "getRouterIp", e);
        }
        return NO_IP;
    }

    /** 本机在 Wi-Fi 上的地址：先取连接信息，再取 DHCP。 */
    public static String getSelfIp(Context context) {
        try {
            WifiManager wm = wifi(context);
            if (wm == null) {
                return NO_IP;
            }
            WifiInfo info = wm.getConnectionInfo();
            // The connection info is tried first; the DHCP info is used only when it reports 0.
            if (info != null && info.getIpAddress() != 0) {
                return BroadcastAddress.intToIpv4String(info.getIpAddress());
            }
            DhcpInfo d = wm.getDhcpInfo();
            if (d != null && d.ipAddress != 0) {
                return BroadcastAddress.intToIpv4String(d.ipAddress);
            }
        } catch (Exception e) {
            Log.w(TAG, "getSelfIp", e);
        }
        return NO_IP;
    }

    /** 本机蓝牙名称；Android 12 起需要 BLUETOOTH_CONNECT，否则抛 SecurityException。 */
    public static String getBluetoothName(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // Uses the default adapter when the BluetoothManager service is unavailable, and returns
        // null on a device without an adapter.
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        return adapter != null ? adapter.getName() : null;
    }

    /** 本机热点是否开启（系统接口为隐藏方法，取不到时为 false）。 */
    public static boolean isApEnabled(Context context) {
        try {
            WifiManager wm = wifi(context);
            if (wm == null) {
                return false;
            }
            // Looked up by reflection because the method is hidden. Any failure, including a
            // missing method or a denied call, is caught as Throwable and gives false.
            Method m = wm.getClass().getMethod("isWifiApEnabled");
            Object r = m.invoke(wm);
            return r instanceof Boolean && (Boolean) r;
        } catch (Throwable e) {
            return false;
        }
    }

    /** 是否连着 Wi-Fi。 */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            // On API 23 and later only the active network counts, so Wi-Fi that is connected but
            // not the active network returns false. Older versions ask the per-type NetworkInfo
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network n = cm.getActiveNetwork();
                NetworkCapabilities nc = n != null ? cm.getNetworkCapabilities(n) : null;
                return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            }
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return ni != null && ni.isConnected();
        } catch (Exception e) {
            Log.w(TAG, "isWifiConnected", e);
            return false;
        }
    }
}
