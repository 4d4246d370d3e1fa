/*
 * Drives system pairing with one Bluetooth device and reports at most one outcome per ensureBonded
 * call through Callback. If the device is already bonded, ensureBonded reports success at once.
 * Otherwise it registers a bond-state receiver, schedules a 60 s timeout and a 500 ms bond-state
 * poll on the main looper, and then calls createBond unless bonding is already under way. The
 * first of the receiver, poll, timeout or createBond result to settle goes through complete.
 * complete uses the shared finished flag to drop later signals, and it tears down all three
 * watchers before the callback runs.
 */
package com.cc.nearbytransfer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 与目标设备发起系统配对（createBond）。
 */
public final class BtBondHelper {

    /**
     * These methods can run synchronously inside ensureBonded (already bonded, permission errors,
     * createBond failing) or later on the main thread from the receiver, poll or timeout.
     */
    public interface Callback {
        void onBonded(BluetoothDevice device);
        void onFailed(String reason);
    }

    private static final String TAG = "BtBondHelper";
    /**
     * Upper bound on waiting for the user to confirm the system pairing dialog; when it expires,
     * the timeout task re-reads the bond state once before reporting failure.
     */
    private static final long BOND_TIMEOUT_MS = 60_000L;
    /**
     * Period of the bond-state poll, which catches a BONDED state even when no matching broadcast
     * arrives.
     */
    private static final long POLL_INTERVAL_MS = 500L;

    // 按地址比较广播中的设备与目标设备，任一为空即视为不同
    private static boolean sameDevice(String targetAddr, BluetoothDevice eventDevice) {
        if (targetAddr == null || eventDevice == null || eventDevice.getAddress() == null) return false;
        return targetAddr.equalsIgnoreCase(eventDevice.getAddress());
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BroadcastReceiver receiver;
    private Runnable timeout;
    private Runnable poll;
    /**
     * Reset at the start of each ensureBonded and set by complete or the already-bonded shortcut;
     * every watcher checks it, so late broadcasts and poll ticks do nothing.
     */
    private boolean finished;

    public BtBondHelper(Activity activity) {
        this.activity = activity;
    }

    public void ensureBonded(BluetoothDevice device, Callback callback) {
        finished = false;
        
        int state;
        try {
            // Read before any watcher exists, so a missing permission fails immediately with
            // nothing to clean up.
            state = device.getBondState();
        } catch (SecurityException e) {
            callback.onFailed("缺少蓝牙权限");
            return;
        }
        if (state == BluetoothDevice.BOND_BONDED) {
            finished = true;
            callback.onBonded(device);
            return;
        }

        // 注册广播前先取得目标设备地址
        final String targetAddr = device.getAddress();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (finished || intent == null) return;
                if (!BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) return;
                BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                
                // The bond-state broadcast is system-wide, so events for other devices are dropped
                // by comparing addresses.
                if (!sameDevice(targetAddr, changed)) return;
                
                int newState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,
                        BluetoothDevice.BOND_NONE);
                Log.d(TAG, "bond state=" + newState + " for " + targetAddr);
                if (newState == BluetoothDevice.BOND_BONDED) {
                    // Prefers the device instance carried by the broadcast and falls back to the
                    // one passed in.
                    complete(() -> callback.onBonded(changed != null ? changed : device));
                } else if (newState == BluetoothDevice.BOND_NONE) {
                    int prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                            BluetoothDevice.BOND_NONE);
                    // Only a BONDING to NONE transition counts as failure; a NONE report with any
                    // other previous state is ignored and left to the poll or the timeout.
                    if (prev == BluetoothDevice.BOND_BONDING) {
                        complete(() -> callback.onFailed("配对失败或已取消，请在系统弹窗中确认配对码"));
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        try {
            // On API 33+ the export flag is passed explicitly; if either call throws, the plain
            // two-argument form is tried once more before giving up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            try {
                activity.registerReceiver(receiver, filter);
            } catch (Exception ex) {
                // No timeout or poll has been scheduled yet, so this failure needs no cleanup.
                callback.onFailed("无法监听配对状态");
                return;
            }
        }

        // A final bond-state read means a pairing that finished without any broadcast still counts
        // as success.
        timeout = () -> {
            int s = BluetoothDevice.BOND_NONE;
            try {
                s = device.getBondState();
            } catch (SecurityException ignored) {
            }
            if (s == BluetoothDevice.BOND_BONDED) {
                complete(() -> callback.onBonded(device));
            } else {
                complete(() -> callback.onFailed("配对超时，请到系统蓝牙设置中手动配对后再试"));
            }
        };
        handler.postDelayed(timeout, BOND_TIMEOUT_MS);

        poll = new Runnable() {
            @Override
            public void run() {
                if (finished) return;
                int s = BluetoothDevice.BOND_NONE;
                try {
                    s = device.getBondState();
                } catch (SecurityException ignored) {
                }
                if (s == BluetoothDevice.BOND_BONDED) {
                    complete(() -> callback.onBonded(device));
                    return;
                }
                // Reschedules itself until finished or bonded; complete also removes it from the
                // handler.
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        };
        handler.postDelayed(poll, POLL_INTERVAL_MS);

        boolean ok;
        // When bonding is already in progress, createBond is skipped and the watchers just wait
        // for its result.
        if (state == BluetoothDevice.BOND_BONDING) {
            ok = true;
        } else {
            try {
                ok = device.createBond();
            } catch (SecurityException e) {
                complete(() -> callback.onFailed("缺少蓝牙权限，无法配对"));
                return;
            } catch (Exception e) {
                Log.w(TAG, "createBond", e);
                complete(() -> callback.onFailed("发起配对失败：" + e.getMessage()));
                return;
            }
        }
        // A false result is not final: the bond state is read once more, and BONDED still counts
        // as success.
        if (!ok) {
            int s = BluetoothDevice.BOND_NONE;
            try {
                s = device.getBondState();
            } catch (SecurityException ignored) {
            }
            if (s == BluetoothDevice.BOND_BONDED) {
                complete(() -> callback.onBonded(device));
                return;
            }
            complete(() -> callback.onFailed("无法发起配对，请到系统蓝牙设置中手动配对"));
        }
    }

    /**
     * Ends a pending attempt through complete with an empty action, so the caller gets neither
     * onBonded nor onFailed; it does nothing if the attempt has already finished.
     */
    public void cancel() {
        complete(() -> {
        });
    }

    /**
     * The first call wins. It removes the timeout and poll, unregisters the receiver, and then
     * runs the outcome, with callback exceptions logged instead of propagating into the handler or
     * receiver.
     */
    private void complete(Runnable afterCleanup) {
        if (finished) return;
        finished = true;
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            timeout = null;
        }
        if (poll != null) {
            handler.removeCallbacks(poll);
            poll = null;
        }
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
            receiver = null;
        }
        
        try {
            afterCleanup.run();
        } catch (Exception e) {
            Log.w(TAG, "callback error", e);
        }
    }
}
