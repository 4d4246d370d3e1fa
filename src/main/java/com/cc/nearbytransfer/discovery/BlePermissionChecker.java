/*
 * Answers what BLE discovery needs before it starts: whether the device has BLE hardware, whether
 * Bluetooth is on, and which runtime permissions are still missing on the running Android version.
 * The package-private adapter lookup is shared with BleAdvertiser and BleScanner, so all three
 * obtain the adapter the same way.
 */
package com.cc.nearbytransfer.discovery;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE 发现所需的硬件、开关与运行时权限检查。
 */
public final class BlePermissionChecker {

    private BlePermissionChecker() {
    }

    public static boolean isBleHardwarePresent(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = adapter(context);
        // A SecurityException from isEnabled is reported as Bluetooth being off instead of being
        // passed on.
        try {
            return adapter != null && adapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean hasAllPermissions(Context context) {
        return missingRuntimePermissions(context).isEmpty();
    }

    /**
     * Android 12+ needs scan, advertise and connect; before that BLE scanning needs location.
     */
    public static List<String> missingRuntimePermissions(Context context) {
        List<String> wanted = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
            wanted.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Only the permissions not yet granted are kept, in the order they were added, ready to
        // pass to a permission request.
        List<String> missing = new ArrayList<>();
        for (String p : wanted) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /**
     * Prefers the BluetoothManager service and falls back to the deprecated default adapter only
     * when that service is null; either path can give null on a device without Bluetooth.
     */
    static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }
}
