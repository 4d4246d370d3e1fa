/*
 * Wraps the platform local-only hotspot so a caller can start it, learn its SSID, passphrase and a
 * host IPv4 address, and stop it. start() asks WifiManager for a reservation. The platform replies
 * through an anonymous callback on platformHandler, and extractInfo() turns the reply into a
 * HotspotInfo that is posted to the Callback on mainHandler. The reservation and lastInfo fields
 * are the shared state: they are set while a hotspot is held and cleared by stop() or by a
 * platform stop or failure. stop() bumps stopGeneration so that replies to older requests are
 * discarded.
 */
package com.cc.nearbytransfer.hotspot;

import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cc.nearbytransfer.util.HotspotHostIp;

import java.lang.reflect.Method;

/**
 * 本地热点控制器（使用 {@link WifiManager#startLocalOnlyHotspot}）。
 */
public final class HotspotController {

    private static final String TAG = "HotspotController";

    /**
     * Delay before maybeRefreshHostIp() repeats the host IPv4 lookup when extractInfo() found no
     * address.
     */
    private static final long HOST_IP_RETRY_MS = 800L;

    /**
     * onFailed carries -1 when there is no WifiManager, -2 when the SSID or passphrase cannot be
     * read, -3 for a SecurityException, -4 for any other exception thrown by the request, or else
     * the platform's own reason code.
     */
    public interface Callback {
        void onStarted(@NonNull HotspotInfo info);

        void onStopped();

        void onFailed(int reasonCode, String message);
    }

    private final Context appContext;
    private final WifiManager wifiManager;
    /**
     * Every Callback method is posted to this main-thread handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The platform hotspot callbacks are delivered on this main-thread handler, so stop() does
     * not drop them.
     */
    private final Handler platformHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented by stop(). A platform callback from a request made before the latest stop()
     * is ignored, and its reservation is closed.
     */
    private int stopGeneration;

    /**
     * isRunning() is true exactly while this is non-null; closing it releases the hotspot.
     */
    private WifiManager.LocalOnlyHotspotReservation reservation;
    private Callback callback;
    private HotspotInfo lastInfo;

    public HotspotController(@NonNull Context context) {
        appContext = context.getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isSupported() {
        return wifiManager != null;
    }

    public boolean isRunning() {
        return reservation != null;
    }

    @Nullable
    public HotspotInfo getLastInfo() {
        return lastInfo;
    }

    /**
     * Each call replaces the stored callback, so only the latest caller hears later results. If a
     * reservation is already held, its info is re-read and reported again instead of making a
     * second platform request; if that read fails, nothing is reported.
     */
    public void start(@NonNull Callback callback) {
        this.callback = callback;
        if (wifiManager == null) {
            notifyFailed(-1, "WifiManager null");
            return;
        }
        if (reservation != null) {
            HotspotInfo info = extractInfo(reservation);
            if (info != null) {
                lastInfo = info;
                notifyStarted(info);
                maybeRefreshHostIp(info);
            }
            return;
        }
        // Captured at request time; a stop() before the platform replies makes this request stale.
        final int generation = stopGeneration;
        try {
            wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation res) {
                    // A stale reservation is closed at once, because nothing keeps a reference to
                    // it after this return.
                    if (generation != stopGeneration) {
                        res.close();
                        return;
                    }
                    reservation = res;
                    HotspotInfo info = extractInfo(res);
                    if (info != null) {
                        lastInfo = info;
                        notifyStarted(info);
                        maybeRefreshHostIp(info);
                    } else {
                        // The reservation stays stored when parsing fails, so isRunning() remains
                        // true until stop() closes it.
                        notifyFailed(-2, "cannot parse hotspot ssid/password");
                    }
                }

                @Override
                public void onStopped() {
                    if (generation != stopGeneration) {
                        return;
                    }
                    reservation = null;
                    lastInfo = null;
                    if (callback != null) {
                        // Here callback is the start() argument captured by this anonymous class,
                        // not the field.
                        mainHandler.post(() -> callback.onStopped());
                    }
                }

                @Override
                public void onFailed(int reason) {
                    if (generation != stopGeneration) {
                        return;
                    }
                    reservation = null;
                    lastInfo = null;
                    notifyFailed(reason, "LocalOnlyHotspot failed reason=" + reason);
                }
            }, platformHandler);
        } catch (SecurityException e) {
            // Failures thrown by the request itself are reported right away, and no platform
            // callback follows them.
            Log.w(TAG, "startLocalOnlyHotspot permission", e);
            notifyFailed(-3, e.getMessage());
        } catch (Exception e) {
            Log.w(TAG, "startLocalOnlyHotspot error", e);
            notifyFailed(-4, e.getMessage());
        }
    }

    public void stop() {
        // Clearing mainHandler first drops any queued Callback posts and a pending host-IP
        // refresh, so no result from before stop() reaches the listener afterwards; late platform
        // replies are filtered by the generation check instead.
        mainHandler.removeCallbacksAndMessages(null);
        stopGeneration++;
        try {
            if (reservation != null) {
                reservation.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "stop hotspot", e);
        } finally {
            // Cleared in finally so the controller reads as stopped even if close() throws.
            reservation = null;
            lastInfo = null;
        }
    }

    /**
     * Schedules a single delayed retry, and only when the first lookup found no address. The retry
     * re-checks that the hotspot is still held and, on success, swaps lastInfo for a copy carrying
     * the IP. The Callback is not told again, so callers see the new address only through
     * getLastInfo().
     */
    private void maybeRefreshHostIp(@NonNull HotspotInfo base) {
        if (base.hostIp != null && !base.hostIp.isEmpty()) {
            return;
        }
        mainHandler.postDelayed(() -> {
            if (reservation == null || lastInfo == null) {
                return;
            }
            String ip = HotspotHostIp.findAnyNonLoopbackIpv4();
            if (ip != null && !ip.isEmpty()) {
                lastInfo = new HotspotInfo(lastInfo.ssid, lastInfo.password, ip);
                Log.d(TAG, "hostIp refreshed: " + ip);
            }
        }, HOST_IP_RETRY_MS);
    }

    /**
     * 优先读取 {@link SoftApConfiguration}（Android 11+），字段缺失时回退到旧的 {@link WifiConfiguration}。
     */
    @Nullable
    private HotspotInfo extractInfo(@NonNull WifiManager.LocalOnlyHotspotReservation res) {
        String ssid = null;
        String password = null;
        try {
            // On Android 11 and later the SoftApConfiguration is read first; whatever it leaves
            // null falls through to the WifiConfiguration branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SoftApConfiguration cfg = res.getSoftApConfiguration();
                if (cfg != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        try {
                            // On Android 13 and later getWifiSsid is tried by reflection, then
                            // getSsid if that fails or yields null; double quotes are stripped, so
                            // "MyAp" becomes MyAp.
                            Method m = cfg.getClass().getMethod("getWifiSsid");
                            Object obj = m.invoke(cfg);
                            if (obj != null) {
                                ssid = obj.toString().replace("\"", "");
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "getWifiSsid", e);
                        }
                    }
                    if (ssid == null) {
                        try {
                            Method m = cfg.getClass().getMethod("getSsid");
                            Object obj = m.invoke(cfg);
                            if (obj != null) {
                                ssid = obj.toString().replace("\"", "");
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "getSsid", e);
                        }
                    }
                    password = cfg.getPassphrase();
                }
            }

            // Only fields that are still missing are taken from the legacy configuration, so a
            // SoftApConfiguration value is never overwritten.
            if (ssid == null || password == null) {
                WifiConfiguration old = res.getWifiConfiguration();
                if (old != null) {
                    if (ssid == null && old.SSID != null) {
                        ssid = old.SSID.replace("\"", "");
                    }
                    if (password == null && old.preSharedKey != null) {
                        password = old.preSharedKey.replace("\"", "");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading either configuration nulls the whole result, which the
            // platform onStarted path reports as -2.
            Log.w(TAG, "extractInfo", e);
            return null;
        }

        // An empty SSID or passphrase is treated as unreadable, the same as null.
        if (ssid == null || password == null
                || ssid.isEmpty() || password.isEmpty()) {
            return null;
        }
        String hostIp = HotspotHostIp.findAnyNonLoopbackIpv4();
        return new HotspotInfo(ssid, password, hostIp);
    }

    private void notifyStarted(@NonNull HotspotInfo info) {
        Log.d(TAG, "hotspot started ssid=" + info.ssid + " hostIp=" + info.hostIp);
        if (callback != null) {
            mainHandler.post(() -> callback.onStarted(info));
        }
    }

    private void notifyFailed(int code, String msg) {
        Log.w(TAG, "hotspot failed " + code + " " + msg);
        if (callback != null) {
            mainHandler.post(() -> callback.onFailed(code, msg));
        }
    }
}
