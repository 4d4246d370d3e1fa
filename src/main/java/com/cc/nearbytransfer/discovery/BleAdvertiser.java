/*
 * Announces this device over BLE so that BleScanner can read its IPv4 address and port. encode
 * packs both into six service-data bytes under SERVICE_DATA_UUID, and start broadcasts them in a
 * non-connectable, low-latency advertisement with no time limit. Results reach the Listener either
 * at once, with this class's negative codes, or later from the system callback. Because start
 * calls stop first, an instance runs at most one advertisement; stop ends it and clears the saved
 * advertiser and callback.
 */
package com.cc.nearbytransfer.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.UUID;

/**
 * 以 BLE 广播本机的 IPv4 与端口：服务数据为 4 字节地址 + 2 字节端口（大端）。
 */
public final class BleAdvertiser {

    private static final String TAG = "BleAdvertiser";

    /** 服务数据的 UUID，扫描端按它识别附近传输设备。 */
    public static final ParcelUuid SERVICE_DATA_UUID =
            new ParcelUuid(UUID.fromString("8a1f3c2e-6b4d-4e9a-9c1f-2d7e5a0b8f32"));

    /** 本类自己的失败码：无适配器/不支持广播、地址无效、没有权限。 */
    public static final int ERROR_UNSUPPORTED = -1;
    public static final int ERROR_BAD_ADDRESS = -2;
    public static final int ERROR_PERMISSION = -3;

    /**
     * onFailed receives either one of this class's negative codes or the positive code passed by
     * AdvertiseCallback.onStartFailure.
     */
    public interface Listener {
        void onStarted();

        void onFailed(int code);
    }

    private final Context appContext;
    /**
     * Both are set only after startAdvertising returns without throwing; stop needs both to end
     * the advertisement.
     */
    private BluetoothLeAdvertiser advertiser;
    private AdvertiseCallback callback;

    public BleAdvertiser(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void start(int port, String ip, Listener listener) {
        // Ends any earlier advertisement first, so calling start twice leaves no old callback
        // running.
        stop();
        byte[] payload = encode(ip, port);
        // The address is checked before Bluetooth is touched, so a bad address is reported even on
        // devices without BLE.
        if (payload == null) {
            listener.onFailed(ERROR_BAD_ADDRESS);
            return;
        }
        BluetoothAdapter adapter = BlePermissionChecker.adapter(appContext);
        // getBluetoothLeAdvertiser returns null when Bluetooth is off or the chip cannot
        // advertise; both cases map to ERROR_UNSUPPORTED.
        BluetoothLeAdvertiser adv = adapter != null ? adapter.getBluetoothLeAdvertiser() : null;
        if (adv == null) {
            listener.onFailed(ERROR_UNSUPPORTED);
            return;
        }
        // A timeout of 0 means no time limit, so the advertisement runs until stop is called.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                .setConnectable(false)
                .setTimeout(0)
                .build();
        // With the name and TX power left out, the packet holds the flags (3 bytes) plus the
        // service data (2 header bytes, a 16-byte UUID and the 6-byte payload), 27 of the 31
        // legacy bytes.
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .addServiceData(SERVICE_DATA_UUID, payload)
                .build();
        AdvertiseCallback cb = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                listener.onStarted();
            }

            @Override
            public void onStartFailure(int errorCode) {
                Log.w(TAG, "advertise failed " + errorCode);
                listener.onFailed(errorCode);
            }
        };
        try {
            adv.startAdvertising(settings, data, cb);
            // A successful call here only means the request was accepted; success or failure still
            // arrives later through the callback.
            advertiser = adv;
            callback = cb;
        } catch (SecurityException e) {
            Log.w(TAG, "advertise permission", e);
            // A SecurityException, as when the advertise permission is not granted, is reported as
            // ERROR_PERMISSION and leaves the fields null.
            listener.onFailed(ERROR_PERMISSION);
        }
    }

    public void stop() {
        if (advertiser != null && callback != null) {
            try {
                advertiser.stopAdvertising(callback);
            } catch (Exception e) {
                Log.w(TAG, "stopAdvertising", e);
            }
        }
        // Cleared even when stopAdvertising threw, so a later stop does nothing.
        advertiser = null;
        callback = null;
    }

    /** 4 字节 IPv4 + 2 字节端口；地址不是有效 IPv4（或为 0.0.0.0）时返回 null。 */
    static byte[] encode(String ip, int port) {
        if (ip == null || "0.0.0.0".equals(ip)) {
            return null;
        }
        String[] p = ip.split("\\.");
        if (p.length != 4) {
            return null;
        }
        byte[] out = new byte[6];
        try {
            for (int i = 0; i < 4; i++) {
                int v = Integer.parseInt(p[i]);
                if (v < 0 || v > 255) {
                    return null;
                }
                out[i] = (byte) v;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Big-endian port: 2425 is 0x0979, so byte 4 is 0x09 and byte 5 is 0x79. Only the low 16
        // bits are kept, so higher bits are dropped.
        out[4] = (byte) ((port >> 8) & 0xFF);
        out[5] = (byte) (port & 0xFF);
        return out;
    }
}
