/*
 * Tracks nearby peers in one map keyed by "ip:port", fed by BLE scan results and by UDP lists
 * passed in through mergeUdpDevices, and merges an entry into HYBRID when the other channel
 * reports the same key. A main-looper Handler drives everything timed: every 1.5 s entries not
 * seen for 9 s are pruned, and 5 minutes after start the BLE advertiser and scanner are stopped
 * while UDP merging and pruning go on. Each change posts a copied snapshot to the listener on the
 * main thread. start() first calls stop(), which clears the map and listener, so each start begins
 * with an empty list.
 */
package com.cc.nearbytransfer.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cc.nearbytransfer.R;
import com.cc.nearbytransfer.analytics.TransferAnalytics;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.model.DiscoveredDevice;
import com.cc.nearbytransfer.model.DiscoverySource;
import com.cc.nearbytransfer.util.HotspotHostIp;
import com.cc.nearbytransfer.util.SelfAddress;
import com.cc.nearbytransfer.util.WifiHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 合并 UDP 与 BLE 发现的设备。BLE 约 5 分钟后自动停，UDP 结果仍保留。
 */
public final class DeviceDiscoverer {

    private static final String TAG = "DeviceDiscoverer";
    /** 设备超过此时长未再出现即移除 */
    private static final long DEVICE_STALE_MS = 9000L;
    /** BLE 前台发现的最长时长 */
    private static final long MAX_FOREGROUND_MS = 300000L;
    /**
     * With a 9000 ms stale limit checked every 1500 ms, a device disappears between about 9 and
     * 10.5 s after its last sighting.
     */
    private static final long PRUNE_INTERVAL_MS = 1500L;

    /**
     * onDevicesUpdated always arrives through a main-looper post; onBleUnavailable is called
     * straight from start() on the caller's thread, from the timeout on the main thread, or from
     * the BLE listeners.
     */
    public interface Listener {
        void onDevicesUpdated(List<DiscoveredDevice> devices);
        void onBleUnavailable(String message);
    }

    private final NearbyTransferConfig config;
    /**
     * All timers and listener posts share this main-thread Handler, so stop() can cancel the
     * timers through it.
     */
    private final Handler h = new Handler(Looper.getMainLooper());
    /**
     * LinkedHashMap keeps first-insertion order in snapshots, and put() on an existing key keeps
     * that key's original place.
     */
    private final Map<String, DiscoveredDevice> byKey = new LinkedHashMap<>();
    /**
     * Kept as a field so stop() can remove this exact instance from the Handler.
     */
    private final Runnable stopTimeout = this::onDiscoveryTimeout;

    /**
     * Reschedules itself after each pass, so one post in start() keeps pruning until stop()
     * removes it or running turns false.
     */
    private final Runnable pruneRunnable = new Runnable() {
        @Override
        public void run() {
            // Guards a run that was already dequeued when stop() ran, so the loop does not
            // restart.
            if (!running) {
                return;
            }
            if (pruneStaleInternal()) {
                emit();
            }
            h.postDelayed(this, PRUNE_INTERVAL_MS);
        }
    };

    private BleAdvertiser advertiser;
    private BleScanner scanner;
    private Listener listener;
    /**
     * True between start() and stop(); the timeout and prune loop do nothing while it is false.
     */
    private boolean running;

    public DeviceDiscoverer(NearbyTransferConfig config) {
        this.config = config;
    }

    /**
     * Only BLE stops here: the map and the prune loop keep going, so UDP entries stay and BLE-only
     * entries age out 9 s after their last sighting.
     */
    private void onDiscoveryTimeout() {
        if (!running) {
            return;
        }
        Log.d(TAG, "BLE foreground timeout");
        stopBleOnly();
        if (listener != null) {
            listener.onBleUnavailable(config.appContext.getString(R.string.nt_ble_discovery_paused));
        }
    }

    public void start(Listener l) {
        // Stopping first drops any earlier BLE objects, timer posts and entries, so calling start
        // twice does not double the timers.
        stop();
        listener = l;
        running = true;

        // Checks run in order hardware, enabled, permissions, and only the first failure is
        // reported; the timers below are scheduled either way, so UDP pruning and the timeout
        // message happen even without BLE.
        Context ctx = config.appContext;
        if (!BlePermissionChecker.isBleHardwarePresent(ctx)) {
            l.onBleUnavailable(ctx.getString(R.string.nt_ble_no_hardware));
        } else if (!BlePermissionChecker.isBluetoothEnabled(ctx)) {
            l.onBleUnavailable(ctx.getString(R.string.nt_ble_disabled));
        } else if (!BlePermissionChecker.hasAllPermissions(ctx)) {
            l.onBleUnavailable(ctx.getString(R.string.nt_ble_permission_denied));
        } else {
            startBle();
        }

        h.postDelayed(stopTimeout, MAX_FOREGROUND_MS);
        h.postDelayed(pruneRunnable, PRUNE_INTERVAL_MS);
    }

    private void startBle() {
        int port = config.port;
        String ip = WifiHelpers.getSelfIp(config.appContext);
        if (ip == null || ip.isEmpty() || "0.0.0.0".equals(ip)) {
            String hs = HotspotHostIp.findAnyNonLoopbackIpv4();
            if (hs != null) {
                ip = hs;
            }
        }
        advertiser = new BleAdvertiser(config.appContext);
        scanner = new BleScanner(config.appContext);
        // Advertising and scanning fail independently; each failure is only reported through
        // onBleUnavailable and is not retried.
        advertiser.start(port, ip, new BleAdvertiser.Listener() {
            @Override
            public void onStarted() {
                Log.d(TAG, "ble advertise ok");
            }

            @Override
            public void onFailed(int code) {
                if (listener != null) {
                    listener.onBleUnavailable(config.appContext.getString(R.string.nt_ble_advertise_failed));
                }
            }
        });
        scanner.start(new BleScanner.Listener() {
            @Override
            public void onDevice(DiscoveredDevice d) {
                // Scan hits go through upsert, which merges, counts and emits.
                upsert(d, true);
            }

            @Override
            public void onFailed(int code) {
                if (listener != null) {
                    listener.onBleUnavailable(config.appContext.getString(R.string.nt_ble_scan_failed));
                }
            }
        });
    }

    public void mergeUdpDevices(List<DiscoveredDevice> udpList) {
        // The list is taken as the full current UDP view: UDP or HYBRID entries whose IP is absent
        // are dropped, while BLE-only entries are left to the stale timer.
        Set<String> seenIps = new HashSet<>();
        for (DiscoveredDevice d : udpList) {
            // Skipping our own address here also keeps it out of seenIps.
            if (SelfAddress.isSelfIpv4(config.appContext, d.ip)) {
                continue;
            }
            seenIps.add(d.ip);
            upsert(d, false);
        }
        boolean removed = false;
        // An empty list, or one holding only our own address, removes nothing, so a UDP round that
        // finds nobody does not wipe the map.
        if (!seenIps.isEmpty()) {
            for (Iterator<Map.Entry<String, DiscoveredDevice>> it = byKey.entrySet().iterator(); it.hasNext(); ) {
                DiscoveredDevice v = it.next().getValue();
                // Matching is by IP only, so an entry for the same IP on another port also
                // survives.
                if (seenIps.contains(v.ip)) {
                    continue;
                }
                if (v.source == DiscoverySource.UDP || v.source == DiscoverySource.HYBRID) {
                    it.remove();
                    removed = true;
                    Log.d(TAG, "remove offline peer " + v.ip);
                }
            }
        }
        // Each upsert already emitted; this emit covers the removals and stale pruning.
        if (pruneStaleInternal() || removed) {
            emit();
        }
    }

    /**
     * 按 IP 移除，不停 BLE。
     */
    public void removeByIp(String ip) {
        // Every entry with this IP is removed, whatever its port or source.
        if (ip.isEmpty()) {
            return;
        }
        boolean removed = false;
        for (Iterator<Map.Entry<String, DiscoveredDevice>> it = byKey.entrySet().iterator(); it.hasNext(); ) {
            if (ip.equals(it.next().getValue().ip)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            emit();
        }
    }

    /**
     * Merge decisions use d.source, while fromBle only selects the analytics event.
     */
    private void upsert(DiscoveredDevice d, boolean fromBle) {
        if (SelfAddress.isSelfIpv4(config.appContext, d.ip)) {
            return;
        }
        String k = d.ip + ":" + d.port;
        DiscoveredDevice prev = byKey.get(k);
        // A missing or non-positive lastSeenMs becomes now, so every stored entry has a fresh
        // timestamp that holds off pruning.
        long ls = d.lastSeenMs > 0 ? d.lastSeenMs : System.currentTimeMillis();
        DiscoveredDevice merged;
        if (prev != null && (prev.source == DiscoverySource.BLE || prev.source == DiscoverySource.HYBRID)
                && d.source == DiscoverySource.UDP) {
            String mergedName = d.deviceName;
            if (mergedName == null || mergedName.equals(d.ip)) {
                mergedName = prev.deviceName;
            }
            merged = new DiscoveredDevice(prev.deviceId, mergedName, d.ip, d.port, DiscoverySource.HYBRID, ls);
        } else if (prev != null && (prev.source == DiscoverySource.UDP || prev.source == DiscoverySource.HYBRID)
                && d.source == DiscoverySource.BLE) {
            // A BLE sighting of a UDP-known key becomes HYBRID with the BLE deviceId but the
            // earlier name.
            merged = new DiscoveredDevice(d.deviceId, prev.deviceName, d.ip, d.port, DiscoverySource.HYBRID, ls);
        } else {
            merged = new DiscoveredDevice(d.deviceId, d.deviceName, d.ip, d.port, d.source, ls);
        }
        byKey.put(k, merged);
        TransferAnalytics an = config.analytics;
        // An event fires the first time each channel adds to a key; HYBRID counts as seen by both,
        // e.g. a UDP entry later seen by BLE fires the BLE event once.
        boolean isNewBle = prev == null || (prev.source != DiscoverySource.BLE && prev.source != DiscoverySource.HYBRID);
        boolean isNewUdp = prev == null || (prev.source != DiscoverySource.UDP && prev.source != DiscoverySource.HYBRID);
        if (fromBle && isNewBle) {
            an.onResult("tr_d_b");
        } else if (!fromBle && isNewUdp) {
            an.onResult("tr_d_u");
        }
        // Emits on every upsert, including a plain timestamp refresh.
        emit();
    }

    /**
     * Returns whether anything was removed so callers emit once after the whole pass; an entry
     * with no timestamp counts as seen at time 0 and is removed.
     */
    private boolean pruneStaleInternal() {
        long now = System.currentTimeMillis();
        boolean removed = false;
        for (Iterator<Map.Entry<String, DiscoveredDevice>> it = byKey.entrySet().iterator(); it.hasNext(); ) {
            DiscoveredDevice v = it.next().getValue();
            long last = v.lastSeenMs > 0 ? v.lastSeenMs : 0L;
            long age = now - last;
            if (age > DEVICE_STALE_MS) {
                it.remove();
                removed = true;
                Log.d(TAG, "prune stale " + v.ip + " ageMs=" + age);
            }
        }
        return removed;
    }

    private void emit() {
        if (listener == null) {
            return;
        }
        // The copy fixes the contents at this moment, so later map changes do not alter what the
        // listener receives.
        final List<DiscoveredDevice> snap = new ArrayList<>(byKey.values());
        h.post(() -> {
            // Rechecked at delivery time, so a stop() between posting and running suppresses the
            // update.
            if (listener != null) {
                listener.onDevicesUpdated(snap);
            }
        });
    }

    /**
     * Nulling both makes repeated calls no-ops and lets startBle build fresh instances.
     */
    private void stopBleOnly() {
        if (advertiser != null) {
            advertiser.stop();
            advertiser = null;
        }
        if (scanner != null) {
            scanner.stop();
            scanner = null;
        }
    }

    public void stop() {
        running = false;
        h.removeCallbacks(stopTimeout);
        h.removeCallbacks(pruneRunnable);
        stopBleOnly();
        // Pending emit posts are not removed, but they deliver nothing once listener is null.
        byKey.clear();
        listener = null;
    }
}
