/*
 * Shows a dialog of classic Bluetooth devices, lets the user pick one, and reports the pick or a
 * cancel through Listener. show first lists bonded devices, then registers a receiver for found
 * and discovery-finished broadcasts and starts discovery. Each finished inquiry schedules another
 * after 2.5 s, so scanning repeats while the dialog is open. Found devices are merged into
 * devicesByAddr, and rebuildLabels re-sorts that map and rewrites labels in the same order, which
 * lets a list position map back to a device. The dismissed flag, set by dismiss or by the dialog's
 * dismiss listener, stops further scans and broadcast handling.
 */
package com.cc.nearbytransfer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cc.nearbytransfer.R;
import com.cc.nearbytransfer.ui.NtAlert;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 经典蓝牙直连配对选择器：
 * <ul>
 *   <li>列出已配对设备，并持续扫描附近新设备。</li>
 *   <li>点选后回调 {@link Listener#onDeviceChosen(BluetoothDevice)}，由调用方决定下一步。</li>
 *   <li>关闭即停止扫描。</li>
 * </ul>
 */
public final class BtPeerPicker {

    /**
     * onCancelled is also called without any dialog when Bluetooth is off or the bonded-device
     * list cannot be read.
     */
    public interface Listener {
        void onDeviceChosen(BluetoothDevice device);
        void onCancelled();
    }

    private static final String TAG = "BtPeerPicker";
    private static final long RESCAN_DELAY_MS = 2_500L; // 发现完成后再次扫描的间隔

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Taken from BluetoothManager when available, otherwise from the default adapter; it can still
     * be null, which show treats like Bluetooth being off.
     */
    private final BluetoothAdapter adapter;
    private final Listener listener;

    // UI
    private AlertDialog dialog;
    private TextView statusView;
    private ProgressBar progressBar;
    /**
     * Wraps the labels list itself, so changes to labels appear after notifyDataSetChanged.
     */
    private ArrayAdapter<String> listAdapter;

    // 候选设备：地址 -> 设备
    private final LinkedHashMap<String, BluetoothDevice> devicesByAddr = new LinkedHashMap<>();
    // adapter 显示文本
    private final ArrayList<String> labels = new ArrayList<>();

    /**
     * True while an inquiry is believed to be running; it selects the status text and the progress
     * bar visibility.
     */
    private boolean scanning;
    /**
     * Cleared by show and set on close; startScan, rescanRunnable and the receiver check it so
     * that late callbacks do nothing.
     */
    private boolean dismissed;
    /**
     * Tracks registration so that unregistering is attempted only after a successful register, and
     * only once.
     */
    private boolean receiverRegistered;

    public BtPeerPicker(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        BluetoothManager mgr = (BluetoothManager) activity.getSystemService(Activity.BLUETOOTH_SERVICE);
        BluetoothAdapter fromManager = mgr != null ? mgr.getAdapter() : null;
        this.adapter = fromManager != null ? fromManager : BluetoothAdapter.getDefaultAdapter();
    }

    public void show() {
        dismissed = false;
        // With no adapter or Bluetooth disabled, no dialog is built and the pick counts as
        // cancelled.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(activity, R.string.nt_bt_enable, Toast.LENGTH_LONG).show();
            listener.onCancelled();
            return;
        }

        // 16 dp converted to pixels and reused, halved or quartered, for every padding in the
        // dialog.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, 0, pad, pad / 2);

        statusView = new TextView(activity);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        statusView.setTextColor(0xFF8E8E93);
        statusView.setGravity(Gravity.CENTER_HORIZONTAL);
        statusView.setPadding(0, 0, 0, pad / 2);
        root.addView(statusView);

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 0, pad / 2);
        root.addView(progressBar);

        ListView lv = new ListView(activity);
        listAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener((parent, view, position, id) -> {
            if (position < 0 || position >= labels.size()) return;
            // positions 与 labels 同一顺序；从 devicesByAddr 中按位置取
            String addr = addressAt(position);
            // An unknown position leaves the dialog open; a hit cancels discovery and closes the
            // picker before the listener runs.
            BluetoothDevice d = addr != null ? devicesByAddr.get(addr) : null;
            if (d == null) {
                return;
            }
            stopDiscoveryQuietly();
            dismiss();
            listener.onDeviceChosen(d);
        });
        // 给列表一个固定高度
        LinearLayout.LayoutParams lvp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, activity.getResources().getDisplayMetrics()));
        root.addView(lv, lvp);

        // 底部小提示 + 重新扫描
        TextView hint = new TextView(activity);
        hint.setText(R.string.nt_bt_picker_tip);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hint.setTextColor(0xFF78909C);
        hint.setPadding(0, pad / 2, 0, 0);
        root.addView(hint);

        TextView btStat = new TextView(activity);
        btStat.setText(R.string.nt_bt_rescan);
        btStat.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btStat.setTextColor(0xFF007AFF);
        btStat.setGravity(Gravity.CENTER_HORIZONTAL);
        btStat.setPadding(0, pad / 2, 0, pad / 4);
        // A manual rescan removes any pending automatic one, so restarts do not pile up.
        btStat.setOnClickListener(v -> {
            handler.removeCallbacks(rescanRunnable);
            startScan();
        });
        root.addView(btStat);

        // 先把已配对设备加进来
        try {
            // Bonded devices go through shouldListDevice with fromBondList true, so only the
            // excluded major classes filter them out.
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice d : bonded) {
                    if (shouldListDevice(d, true)) {
                        addDevice(d);
                    }
                }
            }
        } catch (SecurityException e) {
            // Aborts before any receiver or dialog exists, so there is nothing to tear down.
            Toast.makeText(activity, R.string.nt_bt_need_permission, Toast.LENGTH_SHORT).show();
            listener.onCancelled();
            return;
        }

        // Back press, outside tap and the cancel button all stop discovery and report onCancelled;
        // the remaining teardown is left to the dismiss listener.
        dialog = NtAlert.build(activity)
                .title(R.string.nt_bt_pick_device)
                .customView(root)
                .cancelable(true)
                .onCancel(() -> { stopDiscoveryQuietly(); listener.onCancelled(); })
                .cancel(R.string.nt_cancel, () -> { stopDiscoveryQuietly(); listener.onCancelled(); })
                .create();
        // Runs on every way the dialog closes, so the rescan timer, discovery and receiver are
        // released even when dismiss() was never called.
        dialog.setOnDismissListener(d -> {
            dismissed = true;
            handler.removeCallbacks(rescanRunnable);
            stopDiscoveryQuietly();
            unregisterReceiverQuietly();
        });
        dialog.show();
        // Registering before the first startScan ensures FOUND broadcasts from that first inquiry
        // are received.
        registerReceiver();
        startScan();
        updateStatus();
    }

    /**
     * Posted after an inquiry finishes or fails to start; it skips the scan if the picker was
     * closed in the meantime.
     */
    private final Runnable rescanRunnable = new Runnable() {
        @Override public void run() {
            if (dismissed || dialog == null || !dialog.isShowing()) return;
            startScan();
        }
    };

    private void startScan() {
        if (adapter == null || dismissed) return;
        try {
            // A running inquiry is cancelled first so startDiscovery starts a fresh one.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            scanning = adapter.startDiscovery();
            android.util.Log.d(TAG, "startDiscovery=" + scanning);
            // When startDiscovery returns false, a retry is scheduled after RESCAN_DELAY_MS, and
            // each failed attempt shows the toast again.
            if (!scanning) {
                Toast.makeText(activity, R.string.nt_bt_scan_failed_hint, Toast.LENGTH_LONG).show();
                handler.removeCallbacks(rescanRunnable);
                handler.postDelayed(rescanRunnable, RESCAN_DELAY_MS);
            }
        } catch (SecurityException e) {
            // A permission error stops scanning with no retry scheduled.
            scanning = false;
            Toast.makeText(activity, R.string.nt_bt_need_permission, Toast.LENGTH_SHORT).show();
        }
        updateStatus();
    }

    /**
     * Also removes any pending rescan, so callers need not do so separately.
     */
    private void stopDiscoveryQuietly() {
        handler.removeCallbacks(rescanRunnable);
        if (adapter == null) return;
        try {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (Exception ignored) {}
        scanning = false;
        updateStatus();
    }

    private void addDevice(BluetoothDevice device) {
        String addr = device.getAddress();
        // Devices without an address are skipped; a repeated address replaces the stored instance,
        // so a device appears once however often it is found.
        if (TextUtils.isEmpty(addr)) return;
        devicesByAddr.put(addr, device);
        rebuildLabels();
    }

    private void rebuildLabels() {
        // 重新按设备排序：未配对在前，已配对在后，再按名称字典序
        ArrayList<Map.Entry<String, BluetoothDevice>> entries = new ArrayList<>(devicesByAddr.entrySet());
        // Non-bonded devices (including BONDING) come before bonded ones, then names are compared
        // ignoring case. For example, bonded Alpha, new Zed and new beta sort as beta, Zed, Alpha.
        entries.sort((a, b) -> {
            int va = safeBond(a.getValue());
            int vb = safeBond(b.getValue());
            if ((va == BluetoothDevice.BOND_BONDED) != (vb == BluetoothDevice.BOND_BONDED)) {
                return (va != BluetoothDevice.BOND_BONDED) ? -1 : 1;
            }
            // safeName falls back to the address, so unnamed devices sort by their address string.
            return safeName(a.getValue()).compareToIgnoreCase(safeName(b.getValue()));
        });
        labels.clear();
        LinkedHashMap<String, BluetoothDevice> reordered = new LinkedHashMap<>();
        for (Map.Entry<String, BluetoothDevice> e : entries) {
            reordered.put(e.getKey(), e.getValue());
            BluetoothDevice d = e.getValue();
            String base = safeName(d);
            int bond = safeBond(d);
            String tag;
            if (bond == BluetoothDevice.BOND_BONDED) {
                tag = activity.getString(R.string.nt_bt_tag_bonded);
            } else if (bond == BluetoothDevice.BOND_BONDING) {
                tag = activity.getString(R.string.nt_bt_tag_bonding);
            } else {
                tag = activity.getString(R.string.nt_bt_tag_new);
            }
            labels.add(base + "  " + tag);
        }
        // The map is refilled in sorted order, so its iteration order matches labels index for
        // index.
        devicesByAddr.clear();
        devicesByAddr.putAll(reordered);
        if (listAdapter != null) listAdapter.notifyDataSetChanged();
        updateStatus();
    }

    /**
     * Linear walk over the keys that returns null past the end; it is correct only because
     * rebuildLabels keeps the map order equal to the labels order.
     */
    private String addressAt(int position) {
        int pos = 0;
        for (String addr : devicesByAddr.keySet()) {
            if (pos == position) return addr;
            pos++;
        }
        return null;
    }

    private void updateStatus() {
        if (statusView == null) return;
        // newCount counts every device not yet bonded, including those in the middle of bonding.
        // For example, 3 bonded and 2 found gives total 5 and new 2.
        int total = devicesByAddr.size();
        int newCount = 0;
        for (BluetoothDevice d : devicesByAddr.values()) {
            if (safeBond(d) != BluetoothDevice.BOND_BONDED) newCount++;
        }
        if (scanning) {
            statusView.setText(activity.getString(R.string.nt_bt_scanning_detail, total, newCount));
        } else {
            statusView.setText(activity.getString(R.string.nt_bt_scan_done_detail, total, newCount));
        }
        // INVISIBLE keeps the bar's space, so the list does not shift when scanning stops.
        if (progressBar != null) progressBar.setVisibility(scanning ? View.VISIBLE : View.INVISIBLE);
    }

    /** {@code fromBondList=true} 时，对已配对设备放行；未配对的新设备需用类别/名称启发式再过滤。 */
    private static boolean shouldListDevice(BluetoothDevice device, boolean fromBondList) {
        // Any unexpected exception falls through to returning fromBondList, so a bonded device is
        // kept and a found one is dropped.
        try {
            BluetoothClass bc = device.getBluetoothClass();
            if (bc != null) {
                int major = bc.getMajorDeviceClass();
                // These major classes are excluded even for bonded devices, because this check
                // runs before the fromBondList shortcut.
                if (major == 0x0400 || major == 0x0500 || major == 0x0900 || major == 0x0800
                        || major == 0x0700) {
                    return false; // 音视频 / 外设 / 健康 / 玩具 / 可穿戴
                }
                if (fromBondList) {
                    return true;
                }
                // Found phones and computers are listed whether or not they report a name.
                if (major == BluetoothClass.Device.Major.PHONE
                        || major == BluetoothClass.Device.Major.COMPUTER) {
                    return true;
                }
                if (major == BluetoothClass.Device.Major.UNCATEGORIZED
                        || major == BluetoothClass.Device.Major.MISC
                        || major == 0) {
                    String n1 = null;
                    try { n1 = device.getName(); } catch (SecurityException ignored) {}
                    return !TextUtils.isEmpty(n1);
                }
                // 其余类别同样以有无名称判断
                String n2 = null;
                try { n2 = device.getName(); } catch (SecurityException ignored) {}
                return !TextUtils.isEmpty(n2);
            } else if (!fromBondList) {
                String nm = null;
                try { nm = device.getName(); } catch (SecurityException ignored) {}
                return !TextUtils.isEmpty(nm);
            }
        } catch (Exception ignored) {}
        return fromBondList;
    }

    /**
     * Never returns null: it gives the name, otherwise the address, otherwise "?".
     */
    private static String safeName(BluetoothDevice d) {
        try {
            String n = d.getName();
            if (!TextUtils.isEmpty(n)) return n;
        } catch (SecurityException ignored) {}
        return d.getAddress() != null ? d.getAddress() : "?";
    }

    private static int safeBond(BluetoothDevice d) {
        // Any failure counts as BOND_NONE, which sorts the device among the new ones and labels it
        // as new.
        try { return d.getBondState(); } catch (Exception e) { return BluetoothDevice.BOND_NONE; }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (dismissed || intent == null || intent.getAction() == null) return;
            String act = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(act)) {
                BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Found devices get the stricter filter (fromBondList false), so unnamed ones of
                // other classes are dropped.
                if (d != null && shouldListDevice(d, false)) {
                    android.util.Log.d(TAG, "FOUND " + safeName(d) + " bond=" + safeBond(d));
                    addDevice(d);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(act)) {
                // A finish from a cancelled inquiry can arrive after a new one has started.
                boolean stillDiscovering = false;
                // The scan is marked done, and the next one scheduled, only when no inquiry is
                // running.
                try { stillDiscovering = adapter != null && adapter.isDiscovering(); } catch (SecurityException ignored) {}
                if (stillDiscovering) return;
                scanning = false;
                updateStatus();
                handler.removeCallbacks(rescanRunnable);
                // This keeps discovery repeating every 2.5 s after each finished inquiry for as
                // long as the dialog stays open.
                handler.postDelayed(rescanRunnable, RESCAN_DELAY_MS);
            }
        }
    };

    private void registerReceiver() {
        // Prevents double registration if show runs again on the same picker.
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        int priority = 1000;
        filter.setPriority(priority);
        try {
            // API 33+ 注册时显式传入导出标志
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
            // If both the flagged and the plain registration fail, receiverRegistered stays false
            // and the list never gains found devices or leaves the scanning state.
            receiverRegistered = true;
        } catch (Exception e) {
            Log.w(TAG, "registerReceiver", e);
            try {
                activity.registerReceiver(receiver, filter);
                receiverRegistered = true;
            } catch (Exception ex) {
                Log.w(TAG, "registerReceiver fallback", ex);
            }
        }
    }

    private void unregisterReceiverQuietly() {
        if (!receiverRegistered) return;
        try { activity.unregisterReceiver(receiver); } catch (Exception ignored) {}
        receiverRegistered = false;
    }

    /**
     * Sets dismissed first so callbacks arriving during teardown are ignored. dialog.dismiss()
     * then triggers the dismiss listener, whose repeated cleanup steps are all guarded and do
     * nothing the second time.
     */
    public void dismiss() {
        dismissed = true;
        handler.removeCallbacks(rescanRunnable);
        stopDiscoveryQuietly();
        unregisterReceiverQuietly();
        if (dialog != null && dialog.isShowing()) {
            try { dialog.dismiss(); } catch (Exception ignored) {}
        }
        dialog = null;
    }
}
