/*
 * Listens for BleAdvertiser's broadcasts and turns each one into a DiscoveredDevice. start runs a
 * low-latency scan filtered on SERVICE_DATA_UUID, and every matching result, single or batched,
 * passes through parse before it reaches Listener.onDevice. Failures carry either the system scan
 * codes or BleAdvertiser's negative codes. start calls stop first, so an instance runs one scan at
 * a time; a peer is reported again for each advertisement it sends, because nothing here removes
 * repeats.
 */
package com.cc.nearbytransfer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.cc.nearbytransfer.model.DiscoveredDevice;
import com.cc.nearbytransfer.model.DiscoverySource;

import java.util.Collections;
import java.util.List;

/**
 * 扫描 {@link BleAdvertiser} 发出的广播，解析出对端 IPv4 与端口。
 */
public final class BleScanner {

    private static final String TAG = "BleScanner";

    public interface Listener {
        void onDevice(DiscoveredDevice device);

        void onFailed(int code);
    }

    private final Context appContext;
    private BluetoothLeScanner scanner;
    private ScanCallback callback;

    public BleScanner(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void start(Listener listener) {
        stop();
        BluetoothAdapter adapter = BlePermissionChecker.adapter(appContext);
        BluetoothLeScanner s = adapter != null ? adapter.getBluetoothLeScanner() : null;
        if (s == null) {
            listener.onFailed(BleAdvertiser.ERROR_UNSUPPORTED);
            return;
        }
        // Service data with an empty prefix matches any payload under the UUID, so the filter
        // checks only that the UUID is present; parse checks the length.
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceData(BleAdvertiser.SERVICE_DATA_UUID, new byte[0])
                .build();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        ScanCallback cb = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                DiscoveredDevice d = parse(result);
                if (d != null) {
                    listener.onDevice(d);
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batched results go through onScanResult one at a time, so they take the same
                // parse and listener path as single results.
                for (ScanResult r : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.w(TAG, "scan failed " + errorCode);
                listener.onFailed(errorCode);
            }
        };
        try {
            s.startScan(Collections.singletonList(filter), settings, cb);
            // Both are set only after startScan returns; a SecurityException leaves them null, and
            // stop then skips stopScan.
            scanner = s;
            callback = cb;
        } catch (SecurityException e) {
            Log.w(TAG, "scan permission", e);
            listener.onFailed(BleAdvertiser.ERROR_PERMISSION);
        }
    }

    public void stop() {
        if (scanner != null && callback != null) {
            try {
                scanner.stopScan(callback);
            } catch (Exception e) {
                Log.w(TAG, "stopScan", e);
            }
        }
        scanner = null;
        callback = null;
    }

    /** 没有本服务数据或数据不足 6 字节时返回 null；名称取广播名或蓝牙名，都没有时用 IP。 */
    static DiscoveredDevice parse(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return null;
        }
        byte[] data = record.getServiceData(BleAdvertiser.SERVICE_DATA_UUID);
        // Bytes after the sixth are ignored, so a longer payload still parses.
        if (data == null || data.length < 6) {
            return null;
        }
        // & 0xFF turns a signed Java byte into 0 to 255: the byte 0xC0, which Java reads as -64,
        // gives 192.
        String ip = (data[0] & 0xFF) + "." + (data[1] & 0xFF) + "."
                + (data[2] & 0xFF) + "." + (data[3] & 0xFF);
        // Big-endian, as encode writes it: bytes 0x09 and 0x79 give 9 * 256 + 121 = 2425.
        int port = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        BluetoothDevice device = result.getDevice();
        // The Bluetooth address is the id when a device is known; otherwise the IP is used.
        String address = device != null ? device.getAddress() : ip;
        String name = record.getDeviceName();
        // getName can throw SecurityException without the connect permission; it is ignored and
        // the name then falls back to the IP.
        if (name == null && device != null) {
            try {
                name = device.getName();
            } catch (SecurityException ignored) {
            }
        }
        // The timestamp is the moment this result was parsed, in wall-clock milliseconds.
        return new DiscoveredDevice(address, name != null ? name : ip, ip, port,
                DiscoverySource.BLE, System.currentTimeMillis());
    }
}
