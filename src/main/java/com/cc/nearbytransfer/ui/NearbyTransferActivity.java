/*
 * Runs one screen for nearby file transfer: files come from launch extras, a known-files list or
 * the system picker, peers appear on a radar, and transfers go over a Wi-Fi receive task
 * (optionally through a local-only hotspot) or a Bluetooth engine. onCreate binds views and posts
 * an access check, and only onAccessGranted starts the Wi-Fi transport, discovery and the network
 * monitor. onStop suspends these engines and onStart rebuilds them, while finish, onDestroy and
 * the switch to the classic screen all go through one cleanup that runs at most once. Bluetooth
 * follows a chain: role picker, runtime permissions, an enable wait, then either peer picking with
 * bonding and sending, or a discoverable request followed by listening. Flags, snapshots, dialogs
 * and delayed runnables on uiHandler are shared across all of these paths, and the start methods
 * check cleanedUp and sessionSuspended so late callbacks do nothing.
 */
package com.cc.nearbytransfer.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.R;
import com.cc.nearbytransfer.bluetooth.BtBondHelper;
import com.cc.nearbytransfer.bluetooth.BtFileTransfer;
import com.cc.nearbytransfer.bluetooth.BtPeerPicker;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.config.TransferUiTheme;
import com.cc.nearbytransfer.discovery.BlePermissionChecker;
import com.cc.nearbytransfer.discovery.DeviceDiscoverer;
import com.cc.nearbytransfer.history.TransferHistoryRecord;
import com.cc.nearbytransfer.history.TransferHistoryStore;
import com.cc.nearbytransfer.hotspot.HotspotController;
import com.cc.nearbytransfer.hotspot.HotspotGuideDialog;
import com.cc.nearbytransfer.hotspot.HotspotInfo;
import com.cc.nearbytransfer.model.DiscoveredDevice;
import com.cc.nearbytransfer.model.KnownTransferFile;
import com.cc.nearbytransfer.model.PeerDevice;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.net.NetReceiveTask;
import com.cc.nearbytransfer.transport.TransportRetryPolicy;
import com.cc.nearbytransfer.transport.WifiTransport;
import com.cc.nearbytransfer.util.HotspotHostIp;
import com.cc.nearbytransfer.util.LanReachability;
import com.cc.nearbytransfer.util.NetworkAvailability;
import com.cc.nearbytransfer.util.SelfAddress;
import com.cc.nearbytransfer.util.WifiHelpers;
import com.google.android.material.appbar.MaterialToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 单页式统一传送页：通过 Wi-Fi/热点或蓝牙发送、接收文件，并在雷达上展示附近设备。
 */
public class NearbyTransferActivity extends AppCompatActivity implements NetReceiveTask.NetReceiveTaskCallback {

    /**
     * Log tag used for transport start retries and hotspot start failures.
     */
    private static final String TAG = "NearbyTransfer";

    /**
     * Key in the PREF_HOTSPOT preferences. The rationale checkbox writes it, and when it is true
     * startHotspotManually skips the explanation and requests the permission directly.
     */
    private static final String KEY_HOTSPOT_PERM_TIPS_SKIP = "hotspot_perm_tips_skip";

    /**
     * @deprecated 已忽略。
     */
    @Deprecated
    public static final String EXTRA_MODE = "nt_mode";

    /** @deprecated 已忽略 */
    @Deprecated
    public static final int MODE_SEND = 1;

    /** @deprecated 已忽略 */
    @Deprecated
    public static final int MODE_RECEIVE = 2;

    /**
     * Request code matched in onRequestPermissionsResult. There, full grant plus a fresh check
     * leads to proceedStartLocalOnlyHotspot, and anything else shows a denial toast.
     */
    private static final int REQ_HOTSPOT_PERMS = 18515;

    /**
     * Request code for the discovery runtime permissions. Its result is not inspected: the panel,
     * discoverer and Bluetooth engine are simply retried.
     */
    private static final int REQ_BLE = 2846;

    /** 蓝牙传输权限请求码 */
    private static final int REQ_BT_TRANSFER = 2928;

    /** 选为发送方且无预置文件时，打开文件选择并在 {@link #applyPickedFiles(List)} 后继续热点 */
    private static final int PICK_HOTSPOT_SEND = 3;

    /** 预置发送文件 */
    public static final String EXTRA_SEND_URIS = "nt_send_uris";

    /**
     * Parallel to EXTRA_SEND_URIS: entry i is the display name for URI i. putSendFilesExtra keeps
     * both lists the same length, and the reader tolerates a missing or shorter list by using a
     * null name.
     */
    public static final String EXTRA_SEND_NAMES = "nt_send_names";

    /**
     * Cap on URIs written and read through the intent and on known files kept for the picker. For
     * example, 150 prepared files leave only the first 100 candidates.
     */
    private static final int MAX_SEND_URIS = 100;

    /** 接收完成后通过 setResult 回传给宿主的路径列表。 */
    public static final String EXTRA_RECEIVED_PATHS = "nt_received_paths";

    /**
     * applyDevices stops adding peers once this many pass the self-address filters, so the radar
     * shows at most five entries.
     */
    private static final int MAX_PEERS = 5;

    /**
     * SharedPreferences file that holds the hotspot rationale skip flag.
     */
    private static final String PREF_HOTSPOT = "nt_hotspot_ui";

    /**
     * Channel codes are stored in pendingChannel and passed to showRolePicker to choose the title
     * text and the follow-up flow.
     */
    private static final int CHANNEL_HOTSPOT = 1;

    private static final int CHANNEL_BLUETOOTH = 2;

    /**
     * Role codes are stored in pendingRole. A zero pendingRole means no role was recorded, and
     * callers fall back to a default role.
     */
    private static final int ROLE_SENDER = 1;

    private static final int ROLE_RECEIVER = 2;

    /**
     * Purpose codes for pickFilesReason. applyPickedFiles reads the code to decide which flow
     * resumes after files are chosen. PICK_NONE stores the files without any follow-up;
     * PICK_HOTSPOT_SEND uses the next value, 3.
     */
    private static final int PICK_NONE = 0;
    private static final int PICK_WIFI_TO_PEER = 1;
    private static final int PICK_BT_SEND = 2;

    /** 监听系统蓝牙开关广播，兼容未收到开启回调或从系统设置返回后状态已变 */
    private final BroadcastReceiver btStateReceiver = new BroadcastReceiver() {
        // Acts only on ACTION_STATE_CHANGED broadcasts whose new state is STATE_ON. Turning-on,
        // turning-off and off transitions are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            if (state != BluetoothAdapter.STATE_ON) {
                return;
            }
            // Posted to the main looper rather than run inline. tryContinueAfterBtEnabled rechecks
            // waitingBtEnable, so this broadcast, the launcher result checks and the onResume
            // polls can all fire without continuing twice.
            uiHandler.post(() -> tryContinueAfterBtEnabled("state_on"));
        }
    };

    // ---------------- Views ----------------
    private RadarView radarView;

    /**
     * The two hint lines act as the screen's status text. Each flow overwrites them, and finishing
     * or stopping a flow restores the unified primary and secondary hints.
     */
    private TextView hintPrimaryView;

    private TextView hintSecondaryView;

    private TextView infoBtName;

    private TextView infoDeviceName;

    private TextView infoIp;

    private TextView infoPort;
    private TextView infoNetwork;
    private TextView infoSave;
    private TextView infoFiles;
    private TextView infoFilesLabel;

    /**
     * Start, QR and stop hotspot buttons: updateHotspotButtons toggles their visibility from the
     * hotspot state, and applyHotspotButtonStyles restyles them.
     */
    private TextView btnHotspotStart;

    private TextView btnHotspotQr;
    private TextView btnHotspotStop;

    /**
     * Text and style of this button follow the Bluetooth flags in a fixed priority: enable wait,
     * then sending, then send session, then receive waiting, then idle.
     */
    private TextView btnBluetooth;

    /**
     * Main-looper handler for every delayed retry and poll. suspendTransferSession and
     * cleanupTransfer remove all its callbacks at once, which cancels pending transport retries
     * and Bluetooth checks.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Filtered radar list, holding at most MAX_PEERS entries. It is also the target list for
     * sendOnline pings and the peer count compared when deciding to auto-close the hotspot guide.
     */
    private final List<DiscoveredDevice> latestDevices = new ArrayList<>();

    /**
     * Bare file names from the most recent completed receive; each completion clears and refills
     * the list.
     */
    private final List<String> lastReceivedNames = new ArrayList<>();

    // ---------------- 引擎 ----------------
    private DeviceDiscoverer deviceDiscoverer;

    /**
     * A null value means the Wi-Fi transport is not running. startWifiTransport relies on this,
     * and suspend and cleanup reset it to null.
     */
    private WifiTransport wifiTransport;

    /**
     * Receive task taken from wifiTransport. Wi-Fi entry points such as peer taps and incoming
     * requests return early while it is null.
     */
    private NetReceiveTask netReceiveTask;

    /**
     * Built lazily by ensureBtTransferEngine. It stays null when Bluetooth permissions or an
     * enabled adapter are missing, and after receive waiting stops or the session is suspended.
     */
    private BtFileTransfer btTransfer;

    // ---------------- 热点 ----------------
    private HotspotController hotspotController;

    /**
     * The hotspot counts as active only while this is non-null and the controller reports running.
     * onStarted sets it; stop, failure and cleanup clear it.
     */
    private HotspotInfo lastHotspotInfo;

    private AlertDialog hotspotGuideDialog;

    /**
     * Number of radar peers when the guide opened. A later peer count above it closes the guide
     * automatically.
     */
    private int peerCountAtGuideOpen;

    // ---------------- 待发送 ----------------
    private final List<TransferFile> sendFiles = new ArrayList<>();

    /**
     * Peer tapped while no files were prepared. applyPickedFiles uses it for PICK_WIFI_TO_PEER
     * once the user has picked files.
     */
    private String reversePeerIp;

    private String reversePeerName;

    /**
     * Copy of the last list sent, written to history by recordSentHistory; null falls back to
     * sendFiles. It is cleared after a successful transfer.
     */
    private List<TransferFile> lastReverseSendFiles;

    /**
     * Peer labels passed to the history store. For Bluetooth transfers the ip fields hold the
     * literal "bluetooth" instead of an address.
     */
    private String lastSendPeerIp;
    private String lastSendPeerName;
    private String lastRecvPeerIp;
    private String lastRecvPeerName;
    private TransferHistoryStore historyStore;

    /**
     * One progress dialog shared by the Wi-Fi and Bluetooth flows. dismissProgress closes it and
     * resets it to null, so the callbacks check it for null before updating.
     */
    private TransferProgressDialog progressDiag;

    /**
     * Non-cancelable dialog shown while waiting for the peer to accept a Wi-Fi send; the first
     * send-side callback closes it.
     */
    private AlertDialog waitRespDiag;

    /**
     * Incoming request dialog, closed when reception starts, when the sender cancels, or on
     * suspend.
     */
    private AlertDialog receiveRequestDiag;

    /**
     * Last channel and role chosen; kept so the permission result and the Bluetooth enable wait
     * can resume the same flow.
     */
    private int pendingChannel;

    private int pendingRole;

    /**
     * The three activity-result launchers are registered in onCreate, before the activity starts,
     * as the result API requires.
     */
    private ActivityResultLauncher<String> pickFilesLauncher;

    /** 当前文件选择用途 */
    private int pickFilesReason = PICK_NONE;

    /** 蓝牙发送文件快照 */
    private List<TransferFile> pendingBtSendFiles;

    /**
     * At most one bonding attempt at a time: any previous helper is cancelled before a new one is
     * created, and its callbacks reset this field.
     */
    private BtBondHelper btBondHelper;

    private BtPeerPicker btPeerPicker;

    /** 蓝牙发送进行中 */
    private boolean btSending;

    /** 发送会话：已准备文件，等待选择设备 */
    private boolean btSendSessionActive;

    /** 接收会话：已进入监听，等待对方发送 */
    private boolean btReceiveWaiting;

    /**
     * Launches the discoverable request; onBtDiscoverableResult handles its result.
     */
    private ActivityResultLauncher<Intent> btDiscoverableLauncher;

    private ActivityResultLauncher<Intent> btEnableLauncher;

    /** 已请求开启系统蓝牙，开启后自动继续 */
    private boolean waitingBtEnable;

    /**
     * Stops double registration or unregistration of btStateReceiver, which would otherwise throw.
     */
    private boolean btStateReceiverRegistered;

    // ---------------- 新版访问权限 ----------------
    private boolean accessGranted;

    /** onCreate 中已投递访问检查且尚未执行 */
    private boolean accessCheckPosted;

    // ---------------- Transport 启动重试 / cleanup 幂等 ----------------
    private int transportStartAttempts;

    /**
     * Set once by cleanupTransfer and never reset, so start methods and late callbacks do nothing
     * after finish or destroy.
     */
    private boolean cleanedUp;

    /**
     * True between onStop and onStart. Transport, discovery and network monitor starts refuse to
     * run while it is set.
     */
    private boolean sessionSuspended;

    // ---------------- 宿主注册入口 ----------------
    /**
     * 预置文件后打开统一页。
     */
    public static void launchSend(Context context, List<TransferFile> files) {
        // Extras carry at most MAX_SEND_URIS files. Entries without a URI are dropped by
        // putSendFilesExtra.
        Intent intent = new Intent(context, NearbyTransferActivity.class);
        putSendFilesExtra(intent, files);
        // A non-activity context has no task to join, so the new-task flag is required to start an
        // activity from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 从宿主打开接收入口；接收完成后结果中带 {@link #EXTRA_RECEIVED_PATHS}。
     * 可在 {@link Activity#onActivityResult} 中读取返回路径。
     */
    public static void launchReceive(Activity host, int requestCode) {
        // Only the Wi-Fi completion path attaches EXTRA_RECEIVED_PATHS; a Bluetooth receive sets
        // RESULT_OK with no data intent.
        host.startActivityForResult(new Intent(host, NearbyTransferActivity.class), requestCode);
    }

    /**
     * Writes the URI and name lists together, so index i in one always matches index i in the
     * other. For example, three files whose middle one has no URI produce two entries in each
     * list.
     */
    private static void putSendFilesExtra(Intent intent, List<TransferFile> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        // The cap applies to input positions, so skipped null or URI-less entries still use up
        // slots and fewer than 100 may be written.
        int max = Math.min(files.size(), MAX_SEND_URIS);
        for (int i = 0; i < max; i++) {
            TransferFile f = files.get(i);
            if (f == null) {
                continue;
            }
            Uri u = f.toUri();
            if (u != null) {
                uris.add(u);
                names.add(f.getName());
            }
        }
        intent.putParcelableArrayListExtra(EXTRA_SEND_URIS, uris);
        intent.putStringArrayListExtra(EXTRA_SEND_NAMES, names);
    }

    /**
     * 从 Intent 读取预置发送文件。
     */
    private List<TransferFile> readSendFilesFromIntent(Intent intent) {
        // Returns an empty list, never null, when the intent or its URI extra is missing.
        List<TransferFile> out = new ArrayList<>();
        if (intent == null) {
            return out;
        }
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(EXTRA_SEND_URIS);
        if (uris == null || uris.isEmpty()) {
            return out;
        }
        ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_SEND_NAMES);
        int max = Math.min(uris.size(), MAX_SEND_URIS);
        for (int i = 0; i < max; i++) {
            Uri u = uris.get(i);
            if (u == null) {
                continue;
            }
            // A name is used only if the list exists and reaches index i; otherwise null is passed
            // and TransferFile chooses its own name.
            String display = names != null && i < names.size() ? names.get(i) : null;
            // file:// is attached directly by path;
            // otherwise stream content through the ContentResolver
            if ("file".equalsIgnoreCase(u.getScheme())) {
                // A file URI with an empty path is not attached by path; it falls through to the
                // ContentResolver constructor below.
                String path = u.getPath();
                if (path != null && !path.isEmpty()) {
                    out.add(new TransferFile(new File(path)));
                    continue;
                }
            }
            out.add(new TransferFile(this, u, display));
        }
        return out;
    }

    // ---------------- 生命周期 ----------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without library initialization, requireConfig calls below cannot be made, so the screen
        // shows a toast and closes before registering anything.
        super.onCreate(savedInstanceState);
        if (!NearbyTransfer.isInitialized()) {
            Toast.makeText(this, R.string.nt_not_initialized, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Each picked URI list is routed to onFilesPicked, which resumes whichever flow
        // pickFilesReason names.
        pickFilesLauncher = registerForActivityResult(
                new ActivityResultContracts.GetMultipleContents(),
                this::onFilesPicked);

        btDiscoverableLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onBtDiscoverableResult(result.getResultCode()));

        // The result code is ignored; the adapter state is checked twice, at 300 ms and 1000 ms,
        // and tryContinueAfterBtEnabled does nothing unless the adapter is on and a wait is
        // pending.
        btEnableLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // 系统回调后广播可能滞后，分两次补查
                    uiHandler.postDelayed(
                            () -> tryContinueAfterBtEnabled("enable_result"),
                            300);
                    uiHandler.postDelayed(
                            () -> tryContinueAfterBtEnabled("enable_result_delay"),
                            1000);
                });

        // Created before any history reads; updateFilesInfoRow treats a null store as having no
        // records.
        historyStore = new TransferHistoryStore(this);

        setContentView(R.layout.nt_activity_nearby_transfer);
        // Preloaded files from the launching intent become the initial send list, so the role
        // picker can skip file selection.
        sendFiles.clear();
        sendFiles.addAll(readSendFilesFromIntent(getIntent()));

        // Theme colors are applied before the views are bound; applyUiTheme looks up the toolbar
        // and content root on its own.
        TransferUiTheme theme = NearbyTransfer.requireConfig().uiTheme;
        applyUiTheme(theme);

        MaterialToolbar toolbar = findViewById(R.id.nt_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nt_title_unified);
        }
        // MaterialToolbar 1.2.1 has no setNavigationIconTint: the up arrow set above is tinted.
        if (toolbar != null && toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().mutate().setTint(theme.colorOnPrimary);
        }

        radarView = findViewById(R.id.nt_radar);
        hintPrimaryView = findViewById(R.id.nt_hint_primary);
        hintSecondaryView = findViewById(R.id.nt_hint_secondary);
        infoBtName = findViewById(R.id.nt_info_bt_name);
        infoDeviceName = findViewById(R.id.nt_info_device_name);
        infoIp = findViewById(R.id.nt_info_ip);
        infoPort = findViewById(R.id.nt_info_port);
        infoNetwork = findViewById(R.id.nt_info_network);
        infoFiles = findViewById(R.id.nt_info_files);
        infoFilesLabel = findViewById(R.id.nt_info_files_label);
        infoSave = findViewById(R.id.nt_info_save);
        // infoSaveRow is declared further down in the class; here it only gets bound and, below,
        // made visible.
        infoSaveRow = findViewById(R.id.nt_info_row_save);

        btnHotspotStart = findViewById(R.id.nt_btn_hotspot_start);
        btnHotspotQr = findViewById(R.id.nt_btn_hotspot_qr);
        btnHotspotStop = findViewById(R.id.nt_btn_hotspot_stop);
        btnBluetooth = findViewById(R.id.nt_btn_bluetooth);

        // Radar taps are routed to onPeerClicked, which decides between a direct send, asking for
        // files, or an unreachable dialog.
        radarView.setSelfLabel(getString(R.string.nt_self_label));
        radarView.applyTheme(theme);
        bindLocalInfoPanel();
        radarView.setOnDeviceClickListener(this::onPeerClicked);

        // Click handlers are attached and initial styles applied before access is granted, so taps
        // can open dialogs even while the transport is still starting.
        setupHotspotButtons(theme);

        // Entry analytics: "tr_s" when launched with files, "tr_r" otherwise.
        track("tr_ui_new");
        if (!sendFiles.isEmpty()) {
            track("tr_s");
        } else {
            track("tr_r");
        }

        if (hintPrimaryView != null) {
            hintPrimaryView.setText(R.string.nt_hint_unified_primary);
        }
        if (hintSecondaryView != null) {
            hintSecondaryView.setText(R.string.nt_hint_unified_secondary);
        }

        if (infoSaveRow != null) {
            infoSaveRow.setVisibility(View.VISIBLE);
        }

        updateFilesInfoRow();

        // Set before posting so onResume, which runs before the posted runnable, does not start a
        // second access check.
        accessCheckPosted = true;
        uiHandler.post(this::ensureNewTransferAccess);
    }

    /**
     * 启动 Wi-Fi 传输；失败时按 {@link TransportRetryPolicy} 延迟重试。
     */
    private void startWifiTransport() {
        // Guards against retries that fire after cleanup, during suspension, or while finishing.
        if (cleanedUp || sessionSuspended || isFinishing()) {
            return;
        }
        // Already running: repeated calls from retries, resume and access grant do not open a
        // second receiver.
        if (wifiTransport != null) {
            return;
        }
        try {
            // May throw; the catch below counts attempts and reschedules, so a failed start is
            // retried rather than treated as final.
            wifiTransport = WifiTransport.startReceiver(this);
            netReceiveTask = wifiTransport.getReceiveTask();
            // If the hotspot was already up, for example before a suspend and resume, AP mode is
            // set again on the new transport.
            if (hotspotController != null && hotspotController.isRunning() && lastHotspotInfo != null) {
                wifiTransport.setApMode(true);
            }
            // A success that follows failed attempts restores the normal hints, which the catch
            // branch had replaced, and re-announces to known peers.
            boolean wasRetrying = transportStartAttempts > 0;
            transportStartAttempts = 0;
            if (wasRetrying) {
                if (hintPrimaryView != null) {
                    hintPrimaryView.setText(R.string.nt_hint_unified_primary);
                }
                if (hintSecondaryView != null) {
                    hintSecondaryView.setText(R.string.nt_hint_unified_secondary);
                }
                refreshDiscovery();
            }
        } catch (Exception e) {
            // Example: the first failure sets attempts to 1; TransportRetryPolicy then gives the
            // delay for attempt 1 and decides whether to show the recovering or the preparing
            // hints.
            transportStartAttempts++;
            Log.w(TAG, "transport start retry=" + transportStartAttempts, e);
            boolean recovering = TransportRetryPolicy.isRecovering(transportStartAttempts);
            // 多次失败后切到 recovering 提示
            if (hintPrimaryView != null) {
                hintPrimaryView.setText(recovering ? R.string.nt_transport_recovering
                        : R.string.nt_transport_preparing);
            }
            if (hintSecondaryView != null) {
                hintSecondaryView.setText(recovering ? R.string.nt_transport_recovering_hint
                        : R.string.nt_transport_preparing_hint);
            }
            long delay = TransportRetryPolicy.delayMs(transportStartAttempts);
            // Retry runs on uiHandler, so suspend and cleanup cancel it. After that, the guards at
            // the top stop any retry that slips through.
            uiHandler.postDelayed(this::startWifiTransport, delay);
        }
    }

    /**
     * Row holding the save directory; bound and made visible in onCreate.
     */
    private View infoSaveRow;

    private void ensureNewTransferAccess() {
        // Cleared first so a later onResume can start a new check if this one is skipped or access
        // stays ungranted.
        accessCheckPosted = false;
        if (cleanedUp || isFinishing()) {
            return;
        }
        if (accessGranted) {
            return;
        }
        // With no initialized config or no access bridge, access is granted immediately.
        if (!NearbyTransfer.isInitialized()) {
            onAccessGranted();
            return;
        }
        NearbyTransferConfig.NewTransferAccessBridge bridge =
                NearbyTransfer.requireConfig().newTransferAccessBridge;
        if (bridge == null) {
            onAccessGranted();
            return;
        }
        // The bridge decides asynchronously: grant runs onAccessGranted, and denial switches to
        // the classic screen and closes this one.
        bridge.checkAccess(this, this::onAccessGranted, this::switchToClassicUi);
    }

    private void onAccessGranted() {
        // One-shot: accessGranted blocks repeat grants from the bridge or from onResume rechecks.
        if (cleanedUp || isFinishing() || accessGranted) {
            return;
        }
        accessGranted = true;
        // Engines start only after access is granted; before that the screen shows views but runs
        // no transport, discovery or monitor.
        startWifiTransport();
        startBleDiscoveryWithPermission();
        startNetworkMonitor();
        updateHotspotButtons();
    }

    private void setupHotspotButtons(TransferUiTheme theme) {
        if (btnHotspotStart != null) {
            // One tap opens the role picker directly.
            btnHotspotStart.setOnClickListener(v -> showRolePicker(CHANNEL_HOTSPOT));
        }
        if (btnHotspotQr != null) {
            btnHotspotQr.setOnClickListener(v -> showHotspotGuideDialog());
        }
        if (btnHotspotStop != null) {
            btnHotspotStop.setOnClickListener(v -> stopHotspotManually());
        }
        if (btnBluetooth != null) {
            btnBluetooth.setOnClickListener(v -> onBluetoothButtonClick());
        }
        // Buttons are styled after the listeners are attached, then the Bluetooth label is synced
        // to the current flags.
        applyHotspotButtonStyles(theme);
        updateBluetoothButtonUi();
    }

    /**
     * Checks states in the same priority as updateBluetoothButtonUi, so the dialog shown always
     * matches the button label.
     */
    private void onBluetoothButtonClick() {
        if (waitingBtEnable) {
            Toast.makeText(this, R.string.nt_bt_waiting_enable_hint, Toast.LENGTH_SHORT).show();
            // A click while waiting for enable also rechecks at once, in case the adapter came on
            // without a broadcast.
            tryContinueAfterBtEnabled("btn_click");
            return;
        }
        if (btSending) {
            NtAlert.build(this)
                    .title(R.string.nt_bt_stop_send_title)
                    .message(R.string.nt_bt_stop_send_message)
                    .destructive(R.string.nt_bt_stop_send_confirm, () -> stopBtSendSession(true))
                    .cancel(R.string.nt_cancel, null)
                    .show();
            return;
        }
        if (btSendSessionActive) {
            NtAlert.build(this)
                    .title(R.string.nt_bt_action_send_ready)
                    .action(R.string.nt_bt_pick_device, this::showBtPeerPicker)
                    .destructive(R.string.nt_bt_stop_send_confirm, () -> stopBtSendSession(false))
                    .cancel(R.string.nt_cancel, null)
                    .show();
            return;
        }
        if (btReceiveWaiting) {
            NtAlert.build(this)
                    .title(R.string.nt_bt_stop_waiting_title)
                    .message(R.string.nt_bt_stop_waiting_message)
                    .destructive(R.string.nt_bt_stop_waiting_confirm, this::stopBtReceiveWaiting)
                    .cancel(R.string.nt_bt_keep_waiting, null)
                    .show();
            return;
        }
        // Idle state: each button click starts a new role choice for Bluetooth.
        showRolePicker(CHANNEL_BLUETOOTH);
    }

    /**
     * Called with true from the sending dialog and false from the send-ready dialog. Either way
     * the bond attempt, picker, progress dialog and file snapshot are dropped, and the engine
     * itself is kept.
     */
    private void stopBtSendSession(boolean cancelTransfer) {
        // Only an active transfer is cancelled. The engine stays in place; only the session flags,
        // picker, bonding, progress and snapshot are reset.
        if (cancelTransfer && btTransfer != null) {
            btTransfer.cancelTransfer();
        }
        dismissBtPeerPicker();
        if (btBondHelper != null) {
            btBondHelper.cancel();
            btBondHelper = null;
        }
        dismissProgress();
        btSending = false;
        btSendSessionActive = false;
        pendingBtSendFiles = null;
        if (hintPrimaryView != null) {
            hintPrimaryView.setText(R.string.nt_hint_unified_primary);
        }
        if (hintSecondaryView != null) {
            hintSecondaryView.setText(R.string.nt_hint_unified_secondary);
        }
        updateBluetoothButtonUi();
    }

    /**
     * Unlike stopBtSendSession, this stops the listener, shuts the engine down and drops it; the
     * next Bluetooth use builds a fresh engine.
     */
    private void stopBtReceiveWaiting() {
        btReceiveWaiting = false;
        if (btTransfer != null) {
            btTransfer.stopServer();
            btTransfer.shutdown();
            btTransfer = null;
        }
        if (hintPrimaryView != null) {
            hintPrimaryView.setText(R.string.nt_hint_unified_primary);
        }
        if (hintSecondaryView != null) {
            hintSecondaryView.setText(R.string.nt_hint_unified_secondary);
        }
        updateBluetoothButtonUi();
    }

    /**
     * Label priority is enable wait, then sending, then send ready, then receive waiting, then
     * idle. The style is reapplied from the same flags.
     */
    private void updateBluetoothButtonUi() {
        if (btnBluetooth == null) {
            return;
        }
        if (waitingBtEnable) {
            btnBluetooth.setText(R.string.nt_bt_waiting_enable);
        } else if (btSending) {
            btnBluetooth.setText(R.string.nt_bt_action_sending);
        } else if (btSendSessionActive) {
            btnBluetooth.setText(R.string.nt_bt_action_send_ready);
        } else if (btReceiveWaiting) {
            btnBluetooth.setText(R.string.nt_bt_action_waiting);
        } else {
            btnBluetooth.setText(R.string.nt_bt_action);
        }
        if (NearbyTransfer.isInitialized()) {
            applyHotspotButtonStyles(NearbyTransfer.requireConfig().uiTheme);
        }
    }

    /**
     * The title depends on the channel. When files are already prepared, a line with their count
     * is appended so the sender choice needs no new pick.
     */
    private void showRolePicker(int channel) {
        int title = channel == CHANNEL_HOTSPOT
                ? R.string.nt_role_title_hotspot
                : R.string.nt_role_title_bluetooth;
        String msg = getString(R.string.nt_role_message);
        if (!sendFiles.isEmpty()) {
            // 已有预置文件时给出提示，避免用户误以为要重新选
            msg = msg + "\n"
                    + getString(R.string.nt_role_has_files_hint, sendFiles.size());
        }
        NtAlert.build(this)
                .title(title)
                .message(msg)
                .action(R.string.nt_role_sender, () -> onRoleChosen(channel, ROLE_SENDER))
                .action(R.string.nt_role_receiver, () -> onRoleChosen(channel, ROLE_RECEIVER))
                .cancel(R.string.nt_cancel, null)
                .show();
    }

    /**
     * Records channel and role first, so permission and enable callbacks can resume this choice
     * later.
     */
    private void onRoleChosen(int channel, int role) {
        pendingChannel = channel;
        pendingRole = role;
        if (channel == CHANNEL_HOTSPOT) {
            if (role == ROLE_SENDER) {
                // 先确保有待发送文件，再启动热点
                ensureFilesThen(() -> {
                    pickFilesReason = PICK_NONE;
                    startHotspotAsSender();
                }, PICK_HOTSPOT_SEND);
            } else {
                startHotspotAsReceiver();
            }
            return;
        }
        // 蓝牙
        if (role == ROLE_SENDER) {
            // Bluetooth sender: a copy of sendFiles becomes the snapshot, so later list changes do
            // not alter what is sent.
            ensureFilesThen(() -> {
                pickFilesReason = PICK_NONE;
                pendingBtSendFiles = new ArrayList<>(sendFiles);
                continueBtAfterReady(ROLE_SENDER);
            }, PICK_BT_SEND);
        } else {
            continueBtAfterReady(ROLE_RECEIVER);
        }
    }

    /**
     * With files present the callback runs synchronously and the reason is not stored. Otherwise
     * the reason is kept until applyPickedFiles consumes it.
     */
    private void ensureFilesThen(Runnable onFiles, int reason) {
        if (!sendFiles.isEmpty()) {
            onFiles.run();
            return;
        }
        // 无预置文件时让用户选择文件来源
        showFileSourcePicker(reason);
    }

    private void showFileSourcePicker(int reason) {
        // Stored before any dialog, so any later pick, whether from the system picker or the known
        // list, resumes the matching flow; cancel paths reset it.
        pickFilesReason = reason;
        NearbyTransferConfig config = NearbyTransfer.requireConfig();
        // Without a known-files provider the system picker opens directly and no source dialog is
        // shown.
        if (config.knownFilesProvider == null) {
            launchSystemFilePicker();
            return;
        }
        List<KnownTransferFile> known = new ArrayList<>();
        int totalAvailable = 0;
        // Provider failures are swallowed; files gathered before the failure are kept and counted,
        // and with none the dialog shows the empty message.
        try {
            List<KnownTransferFile> packageFiles = config.knownFilesProvider.getFiles();
            if (packageFiles != null) {
                for (KnownTransferFile item : packageFiles) {
                    if (item == null) {
                        continue;
                    }
                    // Every non-null item is counted, but only the first MAX_SEND_URIS are kept.
                    // For example, 130 items show a count of 130 while the list offers 100.
                    totalAvailable++;
                    if (known.size() < MAX_SEND_URIS) {
                        known.add(item);
                    }
                }
            }
        } catch (Exception ignored) {
        }

        CharSequence intro;
        int knownCount = totalAvailable;
        if (knownCount <= 0) {
            intro = getString(R.string.nt_file_source_message_empty);
        } else {
            String prefix = getString(R.string.nt_file_source_message);
            String tipLine = getString(R.string.nt_file_source_message_count, knownCount);
            SpannableStringBuilder builder = new SpannableStringBuilder(tipLine);
            String numberText = String.valueOf(knownCount);
            // Colors the first occurrence of the count digits in the tip line with a fixed color.
            // If the formatted text does not contain the digits, no span is added.
            int numberStart = tipLine.indexOf(numberText);
            if (numberStart >= 0) {
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3B30")),
                        numberStart, numberStart + numberText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The intro is the plain prefix, a blank line, then the tip with the highlighted
            // count.
            intro = TextUtils.concat(prefix, "\n\n", builder);
        }

        NtAlert.Builder alertBuilder = NtAlert.build(this)
                .title(R.string.nt_file_source_title)
                .message(intro);
        // Offers the package scanner only when nothing is available and a UI bridge exists;
        // otherwise the known-files action is offered, even with a count of zero.
        if (knownCount <= 0 && config.knownFilesUiBridge != null) {
            alertBuilder.action(R.string.nt_open_package_scanner, () -> {
                pickFilesReason = PICK_NONE;
                config.knownFilesUiBridge.openPackageScanner(this);
            });
        } else {
            alertBuilder.action(
                    getString(R.string.nt_file_source_known,
                            knownCount),
                    () -> showKnownFilesPicker(known));
        }
        // Browse is always offered. Cancel and back both reset the reason, so a later pick is not
        // routed into an abandoned flow.
        alertBuilder.action(R.string.nt_file_source_browse, this::launchSystemFilePicker)
                .cancel(R.string.nt_cancel, () -> pickFilesReason = PICK_NONE)
                .onCancel(() -> pickFilesReason = PICK_NONE)
                .show();
    }

    /**
     * If the launcher is missing the reason is reset, since no result will ever arrive to consume
     * it.
     */
    private void launchSystemFilePicker() {
        if (pickFilesLauncher != null) {
            pickFilesLauncher.launch("*/*");
        } else {
            pickFilesReason = PICK_NONE;
        }
    }

    /**
     * The list height is the smallest of 320 dp, 42% of screen height and an estimate of about 88
     * dp per row plus 8 dp. For example, 2 items at density 2 give 368 px against 640 px and 840
     * px on a 2000 px screen, so 368 px.
     */
    private void showKnownFilesPicker(List<KnownTransferFile> items) {
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setItemAnimator(null);
        KnownFilesAdapter adapter = new KnownFilesAdapter(items,
                NearbyTransfer.requireConfig().uiTheme.colorAccent);
        list.setAdapter(adapter);

        // 列表高度按内容估算，同时给一个上限，避免占满全屏。
        int desired = (int) (320 * dp);
        int maxByScreen = (int) (getResources().getDisplayMetrics().heightPixels * 0.42f);
        // 按每行约 88dp 估算内容高度。
        int estimateContent = (int) ((items.size() * 88 + 8) * dp);
        int h = Math.min(desired, Math.min(maxByScreen, estimateContent));
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                h);
        root.addView(list, lp);

        // One-element array so the action lambdas can reach the dialog, which exists only after
        // create() returns.
        final AlertDialog[] holder = new AlertDialog[1];
        holder[0] = NtAlert.build(this)
                .title(R.string.nt_known_files_title)
                .message(R.string.nt_known_files_message)
                .customView(root)
                // 不直接关闭：避免"未选也关闭"；由按钮自行 dismiss (仅成功选到时)。
                .dismissOnAction(false)
                .action(R.string.nt_confirm_selection, () -> {
                    // An empty selection shows a separate alert and leaves this dialog open,
                    // because actions do not auto-dismiss here.
                    List<TransferFile> picked = adapter.getSelectedFiles();
                    if (picked.isEmpty()) {
                        // 未选中时给明确弹窗，并且不关闭 dialog。
                        NtAlert.build(this)
                                .title(R.string.nt_no_package_selected_title)
                                .message(R.string.nt_select_at_least_one_file)
                                .action(R.string.nt_got_it, null)
                                .show();
                        return;
                    }
                    if (holder[0] != null) {
                        holder[0].dismiss();
                    }
                    // pickFilesReason is still set from showFileSourcePicker, so applyPickedFiles
                    // resumes the right flow.
                    applyPickedFiles(picked);
                })
                .cancel(R.string.nt_cancel, () -> {
                    pickFilesReason = PICK_NONE;
                    if (holder[0] != null) {
                        holder[0].dismiss();
                    }
                })
                .onCancel(() -> pickFilesReason = PICK_NONE)
                .create();
        holder[0].show();
    }

    /** 发送方确认文件后开启热点 */
    private void startHotspotAsSender() {
        // The files are already in sendFiles; starting the hotspot is all that remains for the
        // sender.
        startHotspotManually();
    }

    /**
     * Receiver role only gives instructions: it offers Wi-Fi settings and rewrites the hints, and
     * starts no hotspot or transfer here.
     */
    private void startHotspotAsReceiver() {
        NtAlert.build(this)
                .title(R.string.nt_role_hotspot_recv_title)
                .message(R.string.nt_role_hotspot_recv_message)
                .action(R.string.nt_role_open_wifi, () -> {
                    // Falls back to the wireless settings screen when no activity handles the
                    // Wi-Fi settings action; a second failure is ignored.
                    try {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } catch (Exception ignored) {
                        try {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        } catch (Exception ignored2) {
                            // ignore
                        }
                    }
                })
                .cancel(R.string.nt_confirm, null)
                .show();
        if (hintPrimaryView != null) {
            hintPrimaryView.setText(R.string.nt_role_hotspot_recv_title);
        }
        if (hintSecondaryView != null) {
            hintSecondaryView.setText(R.string.nt_role_hotspot_recv_message);
        }
    }

    // =====================================================================
    //  蓝牙通路入口：发送方使用已准备的文件并选择设备；接收方请求可被发现后进入监听。
    // =====================================================================

    private void continueBtAfterReady(int role) {
        // Records role and channel so a permission result or the enable broadcast can call back
        // into this same method.
        pendingRole = role;
        pendingChannel = CHANNEL_BLUETOOTH;
        // Below Android 12 no runtime permissions are listed, so this branch passes straight
        // through.
        if (!hasBluetoothTransferPermission()) {
            String[] missing = missingBluetoothTransferPermissions();
            if (missing.length > 0) {
                ActivityCompat.requestPermissions(this, missing, REQ_BT_TRANSFER);
                return;
            }
        }
        BluetoothAdapter adapter = bluetoothAdapter();
        if (adapter == null) {
            Toast.makeText(this, R.string.nt_ble_no_hardware, Toast.LENGTH_SHORT).show();
            return;
        }
        // A disabled adapter starts the enable wait; tryContinueAfterBtEnabled re-enters this
        // method once the adapter is on.
        if (!adapter.isEnabled()) {
            beginWaitForBtEnable();
            return;
        }
        // Reaching here means the adapter is on, so any pending wait and its receiver are cleared.
        clearWaitForBtEnable();
        if (role == ROLE_SENDER) {
            // Reuses an existing snapshot; otherwise copies sendFiles. An empty result stops with
            // a toast and does not enter the send session.
            if (pendingBtSendFiles == null || pendingBtSendFiles.isEmpty()) {
                // 创建快照，避免发送期间列表被清空
                pendingBtSendFiles = new ArrayList<>(sendFiles);
            }
            if (pendingBtSendFiles.isEmpty()) {
                Toast.makeText(this, R.string.nt_no_files, Toast.LENGTH_SHORT).show();
                return;
            }
            // Send session is ready but not sending; the flag becomes true only in
            // startBtSendAfterBond.
            btSendSessionActive = true;
            btSending = false;
            if (hintPrimaryView != null) {
                hintPrimaryView.setText(R.string.nt_bt_send_hint_primary);
            }
            if (hintSecondaryView != null) {
                hintSecondaryView.setText(R.string.nt_bt_send_hint_secondary);
            }
            updateBluetoothButtonUi();
            showBtPeerPicker();
        } else {
            // Receiver path: any send picker or session is dropped before asking to become
            // discoverable.
            dismissBtPeerPicker();
            btSendSessionActive = false;
            btSending = false;
            requestDiscoverableThenListen();
        }
    }

    /**
     * The flag is set and the receiver registered before the enable request, so a STATE_ON that
     * arrives early is still caught.
     */
    private void beginWaitForBtEnable() {
        waitingBtEnable = true;
        updateBluetoothButtonUi();
        if (hintPrimaryView != null) {
            hintPrimaryView.setText(R.string.nt_bt_waiting_enable);
        }
        if (hintSecondaryView != null) {
            hintSecondaryView.setText(R.string.nt_bt_waiting_enable_hint);
        }
        Toast.makeText(this, R.string.nt_bt_waiting_enable_hint, Toast.LENGTH_LONG).show();
        registerBtStateReceiver();
        try {
            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // 无法发起开启请求时改为打开蓝牙设置
            btEnableLauncher.launch(enable);
        } catch (Exception e) {
            try {
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            } catch (Exception ignored) {
                waitingBtEnable = false;
                updateBluetoothButtonUi();
                Toast.makeText(this, R.string.nt_bt_enable, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Ends the wait without continuing; used when the adapter is already on at entry.
     */
    private void clearWaitForBtEnable() {
        waitingBtEnable = false;
        unregisterBtStateReceiver();
        updateBluetoothButtonUi();
    }

    /**
     * 系统开启蓝牙后，主动检测并继续发送/接收。
     */
    private void tryContinueAfterBtEnabled(String reason) {
        // Several triggers can call this; the first that finds the adapter on clears
        // waitingBtEnable, and later calls return at this guard.
        if (!waitingBtEnable || cleanedUp || isFinishing()) {
            return;
        }
        BluetoothAdapter adapter = bluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        waitingBtEnable = false;
        unregisterBtStateReceiver();
        if (hintPrimaryView != null) {
            hintPrimaryView.setText(R.string.nt_hint_unified_primary);
        }
        if (hintSecondaryView != null) {
            hintSecondaryView.setText(R.string.nt_hint_unified_secondary);
        }
        updateBluetoothButtonUi();
        // A missing role defaults to sender here, while the Bluetooth permission result defaults
        // to receiver.
        int role = pendingRole == 0 ? ROLE_SENDER : pendingRole;
        // 发送方：没有快照时从当前待发送列表补一份
        if (role == ROLE_SENDER && (pendingBtSendFiles == null || pendingBtSendFiles.isEmpty())) {
            if (sendFiles != null && !sendFiles.isEmpty()) {
                pendingBtSendFiles = new ArrayList<>(sendFiles);
            }
        }
        continueBtAfterReady(role);
    }

    /**
     * From Android 13 a receiver flag is required; RECEIVER_NOT_EXPORTED keeps other apps from
     * delivering to it, and system broadcasts still arrive.
     */
    private void registerBtStateReceiver() {
        if (btStateReceiverRegistered) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(btStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(btStateReceiver, filter);
            }
            btStateReceiverRegistered = true;
        } catch (Exception ignored) {
            // 注册失败依赖 onResume 主动轮询
        }
    }

    /**
     * Safe to call repeatedly: the registration flag resets even when unregistering throws.
     */
    private void unregisterBtStateReceiver() {
        if (!btStateReceiverRegistered) {
            return;
        }
        try {
            unregisterReceiver(btStateReceiver);
        } catch (Exception ignored) {
        }
        btStateReceiverRegistered = false;
    }

    /**
     * onResume：等待开启蓝牙时多次补查（系统状态可能滞后于返回 App）。
     */
    private void maybeResumeBtAfterSettings() {
        // After returning from settings the adapter state may lag, so it is checked at 0, 300, 800
        // and 1500 ms; at 1600 ms a toast says it is still off if the wait remains.
        if (!waitingBtEnable || cleanedUp || isFinishing()) {
            return;
        }
        tryContinueAfterBtEnabled("onResume");
        uiHandler.postDelayed(() -> tryContinueAfterBtEnabled("onResume_300"), 300);
        uiHandler.postDelayed(() -> tryContinueAfterBtEnabled("onResume_800"), 800);
        uiHandler.postDelayed(() -> tryContinueAfterBtEnabled("onResume_1500"), 1500);
        uiHandler.postDelayed(() -> {
            if (!waitingBtEnable || isFinishing()) {
                return;
            }
            BluetoothAdapter a = bluetoothAdapter();
            if (a == null || !a.isEnabled()) {
                Toast.makeText(this, R.string.nt_bt_enable_still_off, Toast.LENGTH_SHORT).show();
            }
        }, 1600);
    }

    /**
     * Active hotspot hides start and shows stop. QR is shown only while active and while the guide
     * dialog is not already on screen.
     */
    private void updateHotspotButtons() {
        boolean active = hotspotController != null
                && hotspotController.isRunning()
                && lastHotspotInfo != null;
        if (btnHotspotStart != null) {
            btnHotspotStart.setVisibility(active ? View.GONE : View.VISIBLE);
        }
        if (btnHotspotQr != null) {
            boolean guideOpen = hotspotGuideDialog != null && hotspotGuideDialog.isShowing();
            btnHotspotQr.setVisibility(active && !guideOpen ? View.VISIBLE : View.GONE);
        }
        if (btnHotspotStop != null) {
            btnHotspotStop.setVisibility(active ? View.VISIBLE : View.GONE);
        }
        if (NearbyTransfer.isInitialized()) {
            applyHotspotButtonStyles(NearbyTransfer.requireConfig().uiTheme);
        }
    }

    /**
     * 按钮风格：
     * <ul>
     *   <li>启动热点：主题色填充</li>
     *   <li>二维码：主题色边框；停止：红色边框、白底</li>
     *   <li>蓝牙：按当前状态切换</li>
     * </ul>
     */
    private void applyHotspotButtonStyles(TransferUiTheme theme) {
        // Radius is 10 dp and stroke 1.5 dp converted with the display density. For example,
        // density 2 gives 20 px and 3 px, where the int cast drops any fraction.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                getResources().getDisplayMetrics());
        int strokePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                getResources().getDisplayMetrics());

        if (btnHotspotStart != null) {
            btnHotspotStart.setBackground(
                    makeFilledRoundRect(theme.colorPrimary, radius));
            btnHotspotStart.setTextColor(theme.colorOnPrimary);
        }
        if (btnHotspotQr != null) {
            btnHotspotQr.setBackground(
                    makeOutlineRoundRect(theme.colorPrimary, theme.colorBackground,
                            radius, strokePx));
            btnHotspotQr.setTextColor(theme.colorPrimary);
        }
        if (btnHotspotStop != null) {
            // Fixed stop color for the stop outline, also used for the receive-waiting Bluetooth
            // state.
            int stopRed = 0xFFC62828;
            btnHotspotStop.setBackground(
                    makeOutlineRoundRect(stopRed, Color.WHITE, radius, strokePx));
            btnHotspotStop.setTextColor(stopRed);
        }
        // Bluetooth style uses the same flag priority as its label: enable wait gets a warning
        // outline, a send session a filled primary, receive waiting the stop outline.
        if (btnBluetooth != null) {
            if (waitingBtEnable) {
                int warnOrange = 0xFFEF6C00;
                btnBluetooth.setBackground(
                        makeOutlineRoundRect(warnOrange, Color.WHITE, radius, strokePx));
                btnBluetooth.setTextColor(warnOrange);
            } else if (btSending || btSendSessionActive) {
                btnBluetooth.setBackground(
                        makeFilledRoundRect(theme.colorPrimary, radius));
                btnBluetooth.setTextColor(theme.colorOnPrimary);
            } else if (btReceiveWaiting) {
                int stopRed = 0xFFC62828;
                btnBluetooth.setBackground(
                        makeOutlineRoundRect(stopRed, Color.WHITE, radius, strokePx));
                btnBluetooth.setTextColor(stopRed);
            } else {
                btnBluetooth.setBackground(
                        makeOutlineRoundRect(theme.colorPrimary, theme.colorBackground, radius, strokePx));
                btnBluetooth.setTextColor(theme.colorPrimary);
            }
        }
    }

    /**
     * A new drawable is built each time, so buttons never share a mutable background.
     */
    private static GradientDrawable makeFilledRoundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    private static GradientDrawable makeOutlineRoundRect(int strokeColor, int fillColor,
                                                         float radius, int strokePx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokePx, strokeColor);
        return drawable;
    }

    /**
     * The whole panel is skipped when the first info view is missing; the other views are then
     * assumed present.
     */
    private void bindLocalInfoPanel() {
        if (infoBtName == null) {
            return;
        }
        String btName = null;
        try {
            // The Bluetooth name is read only below Android 12 or with BLUETOOTH_CONNECT granted;
            // failures show the unknown label. The permission result calls this again so the name
            // can appear after a grant.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED) {
                btName = WifiHelpers.getBluetoothName(this);
            }
        } catch (Exception ignore) {
        }
        infoBtName.setText(TextUtils.isEmpty(btName) ? getString(R.string.nt_info_unknown) : btName);

        String devName = NearbyTransfer.requireConfig().deviceName;
        infoDeviceName.setText(TextUtils.isEmpty(devName) ? getString(R.string.nt_info_unknown) : devName);

        infoPort.setText(getString(R.string.nt_info_label_port) + ":"
                + NearbyTransfer.requireConfig().port);

        // Absolute path where received files are stored.
        if (infoSave != null) {
            // Shows the absolute save directory, or the unknown label when none is configured.
            File saveDir = NearbyTransfer.requireConfig().saveDirectory;
            String absPath = saveDir != null ? saveDir.getAbsolutePath() : null;
            infoSave.setText(TextUtils.isEmpty(absPath)
                    ? getString(R.string.nt_info_unknown) : absPath);
        }

        refreshLocalNetworkInfo();
        updateFilesInfoRow();
    }

    /**
     * Shows only the newest history record; a null store or empty history shows the none text.
     */
    private void updateFilesInfoRow() {
        if (infoFiles == null) {
            return;
        }
        if (infoFilesLabel != null) {
            infoFilesLabel.setText(R.string.nt_info_label_files);
        }
        if (historyStore == null) {
            infoFiles.setText(R.string.nt_info_files_none);
            return;
        }
        List<TransferHistoryRecord> recent = historyStore.getRecent(1);
        if (recent.isEmpty()) {
            infoFiles.setText(R.string.nt_info_files_none);
            return;
        }
        // Direction 1 is shown as sent; any other value is shown as received.
        TransferHistoryRecord record = recent.get(0);
        // direction 1 = 已发送
        String dirTag = record.direction == 1
                ? getString(R.string.nt_info_recent_sent_tag)
                : getString(R.string.nt_info_recent_recv_tag);
        infoFiles.setText(getString(R.string.nt_info_recent_line, dirTag, record.fileName));
    }

    private void refreshLocalNetworkInfo() {
        if (infoIp == null || infoNetwork == null) {
            return;
        }
        String ip = WifiHelpers.getSelfIp(this);
        if (TextUtils.isEmpty(ip) || "0.0.0.0".equals(ip)) {
            String fallback = HotspotHostIp.findAnyNonLoopbackIpv4();
            if (!TextUtils.isEmpty(fallback)) {
                ip = fallback;
            }
        }
        infoIp.setText(TextUtils.isEmpty(ip) ? getString(R.string.nt_info_unknown) : ip);

        // Network label priority: hotspot on, then Wi-Fi connected, then none.
        if (WifiHelpers.isApEnabled(this)) {
            infoNetwork.setText(R.string.nt_info_network_ap);
        } else if (WifiHelpers.isWifiConnected(this)) {
            infoNetwork.setText(R.string.nt_info_network_wifi);
        } else {
            infoNetwork.setText(R.string.nt_info_network_none);
        }
    }

    private void applyUiTheme(TransferUiTheme theme) {
        View root = findViewById(android.R.id.content);
        if (root != null) {
            root.setBackgroundColor(theme.colorBackground);
        }
        // Paints the toolbar's parent too, so the area behind the toolbar matches the theme
        // background.
        View rootLayout = findViewById(R.id.nt_toolbar);
        if (rootLayout != null && rootLayout.getParent() instanceof View) {
            ((View) rootLayout.getParent()).setBackgroundColor(theme.colorBackground);
        }
        MaterialToolbar toolbar = findViewById(R.id.nt_toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(theme.colorPrimary);
            toolbar.setTitleTextColor(theme.colorOnPrimary);
        }
        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(theme.colorPrimaryDark);
            View decor = window.getDecorView();
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(window, decor);
            // Dark status bars get light icons. For example, luminance 0.2 is below 0.5, so light
            // status bars are off and icons turn light.
            boolean darkBar = ColorUtils.calculateLuminance(theme.colorPrimaryDark) < 0.5;
            controller.setAppearanceLightStatusBars(!darkBar);
        }
    }

    /**
     * Both analytics helpers go through requireConfig; callers run only after initialization has
     * been checked.
     */
    private void track(String event) {
        NearbyTransfer.requireConfig().analytics.onEvent(event);
    }

    private void trackResult(String event) {
        NearbyTransfer.requireConfig().analytics.onResult(event);
    }

    // ========== 发现 ==========
    private void startBleDiscoveryWithPermission() {
        // Missing permissions are requested, but discovery starts at once without waiting. The
        // REQ_BLE result restarts it with whatever was granted.
        List<String> missing = BlePermissionChecker.missingRuntimePermissions(this);
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    missing.toArray(new String[0]), REQ_BLE);
        }
        startDiscoverer();
    }

    /**
     * Any previous discoverer is stopped before a new one is created, so repeated calls replace it
     * instead of stacking listeners.
     */
    private void startDiscoverer() {
        if (cleanedUp || sessionSuspended || isFinishing()) {
            return;
        }
        if (deviceDiscoverer != null) {
            deviceDiscoverer.stop();
        }
        deviceDiscoverer = NearbyTransfer.createDiscoverer();
        deviceDiscoverer.start(new DeviceDiscoverer.Listener() {
            @Override
            public void onDevicesUpdated(List<DiscoveredDevice> devices) {
                applyDevices(devices);
            }

            // BLE being unavailable does not block the screen; Wi-Fi peer messages still feed the
            // radar through mergePeersToRadar.
            @Override
            public void onBleUnavailable(String reason) {
                // 此处不阻断
            }
        });
    }

    /**
     * Rebuilds the list from scratch each time, dropping nulls and own addresses, and keeps at
     * most MAX_PEERS entries in discovery order.
     */
    private void applyDevices(List<DiscoveredDevice> devices) {
        latestDevices.clear();
        // 同时排除 UI 上已显示的本机 IP
        String selfFromUi = infoIp != null ? String.valueOf(infoIp.getText()) : null;
        for (DiscoveredDevice dev : devices) {
            if (dev == null) {
                continue;
            }
            if (SelfAddress.isSelfIpv4(this, dev.ip)) {
                continue;
            }
            if (selfFromUi != null && selfFromUi.equals(dev.ip)) {
                continue;
            }
            latestDevices.add(dev);
            if (latestDevices.size() >= MAX_PEERS) {
                break;
            }
        }
        radarView.setDevices(latestDevices);
        // After each update the guide may close, once a peer has joined since it opened.
        maybeAutoCloseHotspotGuideOnPeer();
    }

    /**
     * 事件驱动的网络监听：网络变化时刷新本地信息，恢复在线时重新广播并重启发现。
     */
    private void startNetworkMonitor() {
        // Replaces any running monitor so only one callback chain is active.
        if (cleanedUp || sessionSuspended || isFinishing()) {
            return;
        }
        if (networkAvailability != null) {
            networkAvailability.stop();
        }
        networkAvailability = new NetworkAvailability(this);
        networkAvailability.start(online -> {
            if (isFinishing()) {
                return;
            }
            // 任何网络状态变化都刷新一次本地信息
            refreshLocalNetworkInfo();
            // Offline events only refresh the panel. Coming back online re-announces to known
            // peers and restarts discovery when all BLE permissions are held.
            if (!online) {
                return;
            }
            // 网络恢复后立即触发一次 sendOnline
            refreshDiscovery();
            if (BlePermissionChecker.hasAllPermissions(this)) {
                startDiscoverer();
            }
        });
    }

    private NetworkAvailability networkAvailability;

    /**
     * Iterates a copy, because sendOnline callbacks may change latestDevices while the loop runs.
     */
    private void refreshDiscovery() {
        if (wifiTransport != null) {
            wifiTransport.refreshDiscovery();
        }
        if (netReceiveTask != null) {
            for (DiscoveredDevice d : new ArrayList<>(latestDevices)) {
                if (d != null) netReceiveTask.sendOnlineToTargetIp(d.ip);
            }
        }
    }

    // =====================================================================
    //  热点通路：Android 13 以下提示手动开热点；13+ 先申请附近设备权限（可勾选跳过说明），再启动本地热点
    // =====================================================================

    private void startHotspotManually() {
        // Below Android 13 no local-only hotspot is started; the user gets manual steps or the
        // Bluetooth alternative.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            showManualHotspotOrBluetoothDialog();
            return;
        }
        String[] missing = missingHotspotPermissions();
        if (missing.length > 0) {
            SharedPreferences sp = getSharedPreferences(PREF_HOTSPOT, MODE_PRIVATE);
            // With the skip flag set, the permission request goes out without the explanation
            // dialog.
            if (sp.getBoolean(KEY_HOTSPOT_PERM_TIPS_SKIP, false)) {
                ActivityCompat.requestPermissions(this, missing, REQ_HOTSPOT_PERMS);
                return;
            }
            showHotspotPermissionRationale(missing);
            return;
        }
        proceedStartLocalOnlyHotspot();
    }

    /**
     * Styles only the first occurrence of the settings path inside the message: bold, 1.25x size
     * and black. No match leaves the text plain.
     */
    private void showManualHotspotOrBluetoothDialog() {
        String path = getString(R.string.nt_hotspot_manual_path);
        String fullMessage = getString(R.string.nt_hotspot_manual_message, path);
        SpannableStringBuilder message = new SpannableStringBuilder(fullMessage);
        int pathStart = message.toString().indexOf(path);
        if (pathStart >= 0) {
            int pathEnd = pathStart + path.length();
            message.setSpan(new StyleSpan(Typeface.BOLD), pathStart, pathEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new RelativeSizeSpan(1.25f), pathStart, pathEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            message.setSpan(new ForegroundColorSpan(Color.BLACK), pathStart, pathEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        NtAlert.build(this)
                .title(R.string.nt_hotspot_manual_title)
                .message(message)
                .action(R.string.nt_hotspot_use_bluetooth,
                        () -> showRolePicker(CHANNEL_BLUETOOTH))
                .cancel(R.string.nt_got_it, null)
                .show();
    }

    /**
     * The dialog cannot be dismissed by back or outside tap. The checkbox state is saved only on
     * confirm, so cancelling leaves the previous choice in place.
     */
    private void showHotspotPermissionRationale(String[] missing) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        CheckBox skipCheck = new CheckBox(this);
        skipCheck.setText(R.string.nt_hotspot_perm_remember);
        skipCheck.setPadding(pad, pad / 2, pad, pad / 2);

        NtAlert.build(this)
                .message(R.string.nt_hotspot_perm_rationale)
                .customView(skipCheck)
                .cancelable(false)
                .action(R.string.nt_hotspot_perm_confirm, () -> {
                    getSharedPreferences(PREF_HOTSPOT, MODE_PRIVATE).edit()
                            .putBoolean(KEY_HOTSPOT_PERM_TIPS_SKIP, skipCheck.isChecked())
                            .apply();
                    ActivityCompat.requestPermissions(this, missing, REQ_HOTSPOT_PERMS);
                })
                .cancel(R.string.nt_hotspot_perm_cancel, null)
                .show();
    }

    /**
     * The controller is created once and reused, so a running hotspot is detected and only its
     * guide is shown.
     */
    private void proceedStartLocalOnlyHotspot() {
        if (hotspotController == null) {
            hotspotController = NearbyTransfer.createHotspotController(this);
        }
        if (!hotspotController.isSupported()) {
            Toast.makeText(this, R.string.nt_hotspot_unsupported, Toast.LENGTH_SHORT).show();
            return;
        }
        // 热点已在运行：直接展示引导
        if (hotspotController.isRunning() && lastHotspotInfo != null) {
            showHotspotGuideDialog();
            return;
        }
        Toast.makeText(this, R.string.nt_hotspot_starting, Toast.LENGTH_SHORT).show();
        // The controller reports back through onStarted, onFailed and onStopped; each updates
        // lastHotspotInfo, the transport AP mode and the buttons.
        hotspotController.start(new HotspotController.Callback() {
            @Override
            public void onStarted(HotspotInfo info) {
                trackResult("tr_hs_ok");
                // Stored before the guide opens, because showHotspotGuideDialog returns early
                // without hotspot info.
                lastHotspotInfo = info;
                if (wifiTransport != null) {
                    wifiTransport.setApMode(true);
                }
                refreshLocalNetworkInfo();
                // 热点启动后延迟两次重启发现并刷新网络信息
                uiHandler.postDelayed(() -> {
                    if (isFinishing() || cleanedUp) {
                        return;
                    }
                    startDiscoverer();
                    refreshDiscovery();
                    refreshLocalNetworkInfo();
                }, 800);
                uiHandler.postDelayed(() -> {
                    if (isFinishing() || cleanedUp) {
                        return;
                    }
                    startDiscoverer();
                    refreshDiscovery();
                    refreshLocalNetworkInfo();
                }, 2000);
                if (!isFinishing()) {
                    showHotspotGuideDialog();
                    updateHotspotButtons();
                }
            }

            @Override
            public void onFailed(int reason, String detail) {
                trackResult("tr_hs_fail");
                lastHotspotInfo = null;
                updateHotspotButtons();
                Log.w(TAG, "startLocalOnlyHotspot failed reason=" + reason + " " + detail);
                if (!isFinishing()) {
                    int messageId;
                    // Failure codes 2 and 3 get their own message strings; any other code uses the
                    // generic message.
                    switch (reason) {
                        case 2:
                            messageId = R.string.nt_hotspot_fail_unsupported;
                            break;
                        case 3:
                            messageId = R.string.nt_hotspot_fail_busy;
                            break;
                        default:
                            messageId = R.string.nt_hotspot_fail_generic;
                            break;
                    }
                    NtAlert.build(NearbyTransferActivity.this)
                            .title(R.string.nt_error)
                            .message(getString(R.string.nt_hotspot_failed,
                                    getString(messageId)))
                            .action(R.string.nt_hotspot_manual_steps,
                                    () -> showManualHotspotOrBluetoothDialog())
                            .action(R.string.nt_hotspot_use_bluetooth,
                                    () -> showRolePicker(CHANNEL_BLUETOOTH))
                            .cancel(R.string.nt_cancel, null)
                            .show();
                }
            }

            @Override
            public void onStopped() {
                // The hotspot was stopped elsewhere, so the transport leaves AP mode and any open
                // guide closes quietly.
                lastHotspotInfo = null;
                if (wifiTransport != null) {
                    wifiTransport.setApMode(false);
                }
                dismissHotspotGuideQuietly();
                updateHotspotButtons();
                refreshLocalNetworkInfo();
            }
        });
    }

    private void showHotspotGuideDialog() {
        // Does nothing without hotspot info, and does not open a second guide while one is
        // showing.
        if (lastHotspotInfo == null || isFinishing()) {
            return;
        }
        if (hotspotGuideDialog != null && hotspotGuideDialog.isShowing()) {
            return;
        }
        // The peer count is snapshotted so only peers joining after this moment trigger the
        // auto-close.
        peerCountAtGuideOpen = latestDevices.size();
        hotspotGuideDialog = HotspotGuideDialog.show(this, lastHotspotInfo,
                new HotspotGuideDialog.Listener() {
                    @Override
                    public void onDialogClosed() {
                        // Closing the guide re-shows the QR button and re-announces to peers that
                        // may have joined.
                        hotspotGuideDialog = null;
                        updateHotspotButtons();
                        refreshDiscovery();
                    }

                    @Override
                    public void onCloseHotspot() {
                        hotspotGuideDialog = null;
                        stopHotspotManually();
                    }
                });
        updateHotspotButtons();
    }

    /**
     * Dismiss errors are swallowed, and the reference resets so the QR button logic sees no guide.
     */
    private void dismissHotspotGuideQuietly() {
        if (hotspotGuideDialog != null) {
            try {
                if (hotspotGuideDialog.isShowing()) {
                    hotspotGuideDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            hotspotGuideDialog = null;
        }
        updateHotspotButtons();
    }

    /**
     * Clears hotspot info before restoring buttons, so updateHotspotButtons sees the hotspot as
     * inactive even if the controller stops asynchronously.
     */
    private void stopHotspotManually() {
        dismissHotspotGuideQuietly();
        if (hotspotController != null) {
            hotspotController.stop();
        }
        lastHotspotInfo = null;
        if (wifiTransport != null) {
            wifiTransport.setApMode(false);
        }
        updateHotspotButtons();
        refreshLocalNetworkInfo();
        refreshDiscovery();
    }

    /**
     * Closes the guide only when the radar count exceeds the count at opening. For example, opened
     * with 1 peer and now 2, it closes and shows a toast.
     */
    private void maybeAutoCloseHotspotGuideOnPeer() {
        if (lastHotspotInfo == null) {
            return;
        }
        if (hotspotGuideDialog == null || !hotspotGuideDialog.isShowing()) {
            return;
        }
        if (latestDevices.size() <= peerCountAtGuideOpen) {
            return;
        }
        if (latestDevices.isEmpty()) {
            return;
        }
        dismissHotspotGuideQuietly();
        Toast.makeText(this, R.string.nt_hotspot_peer_joined, Toast.LENGTH_SHORT).show();
        refreshDiscovery();
    }

    // ========== 统一页点击雷达条目 ==========
    private void onPeerClicked(DiscoveredDevice device) {
        // Checks reachability first. Without a running hotspot an unreachable peer gets the
        // hotspot or Bluetooth choice; with one, the panel refreshes and discovery restarts, then
        // the peer is checked once more.
        track("tr_ui_tap");

        boolean apRunning = hotspotController != null
                && hotspotController.isRunning()
                && lastHotspotInfo != null;

        boolean reachable = LanReachability.canReachPeer(this, device.ip);
        if (!reachable) {
            if (!apRunning) {
                NtAlert.build(this)
                        .title(R.string.nt_unreachable_title)
                        .message(R.string.nt_unreachable_message)
                        .action(R.string.nt_check_hotspot, () -> showRolePicker(CHANNEL_HOTSPOT))
                        .action(R.string.nt_hotspot_use_bluetooth,
                                () -> showRolePicker(CHANNEL_BLUETOOTH))
                        .cancel(R.string.nt_cancel, null)
                        .show();
                return;
            }
            // 本机开着热点：刷新网络信息并重启发现后再判断一次
            refreshLocalNetworkInfo();
            startDiscoverer();
            reachable = LanReachability.canReachPeer(this, device.ip);
            if (!reachable) {
                NtAlert.build(this)
                        .title(R.string.nt_unreachable_title)
                        .message(R.string.nt_unreachable_hotspot_host)
                        .action(R.string.nt_hotspot_use_bluetooth,
                                () -> showRolePicker(CHANNEL_BLUETOOTH))
                        .cancel(R.string.nt_confirm, null)
                        .show();
                return;
            }
        }

        String displayName = !TextUtils.isEmpty(device.deviceName)
                ? device.deviceName : device.ip;
        // Without a receive task nothing is sent and no message is shown.
        if (netReceiveTask == null) {
            return;
        }
        // Prepared files go straight to the peer; otherwise the peer is remembered and a file
        // source is requested with PICK_WIFI_TO_PEER.
        if (!sendFiles.isEmpty()) {
            sendWifiFilesTo(device.ip, displayName, sendFiles);
            return;
        }
        reversePeerIp = device.ip;
        reversePeerName = displayName;
        showFileSourcePicker(PICK_WIFI_TO_PEER);
    }

    private void sendWifiFilesTo(String ip, String displayName, List<TransferFile> files) {
        // An empty list or missing task sends nothing and shows no wait dialog.
        if (netReceiveTask == null || files.isEmpty()) {
            return;
        }
        lastSendPeerIp = ip;
        lastSendPeerName = displayName;
        // Peer and file copy are stored before the request so completion can write history for
        // this exact send.
        lastReverseSendFiles = new ArrayList<>(files);
        netReceiveTask.sendFileRequestIpMessage(files, ip);
        waitRespDiag = NtAlert.build(this)
                .title(R.string.nt_send_title)
                .message(getString(R.string.nt_send_waiting, displayName))
                .cancelable(false)
                .cancel(R.string.nt_cancel, () -> {
                    if (netReceiveTask != null) {
                        netReceiveTask.sendIpMessageByCommandToTargetIp(5, ip);
                        netReceiveTask.clearTcpFileSendTask();
                    }
                })
                .create();
        waitRespDiag.show();
    }

    // ========== 文件选择 ==========
    private void onFilesPicked(List<Uri> uris) {
        // An empty or cancelled pick resets the reason so no flow continues.
        if (uris == null || uris.isEmpty()) {
            pickFilesReason = PICK_NONE;
            return;
        }
        List<TransferFile> picked = new ArrayList<>();
        for (Uri u : uris) {
            if (u == null) {
                continue;
            }
            // Each URI becomes a content-backed file named by queryDisplayName; null URIs are
            // skipped.
            picked.add(new TransferFile(this, u, queryDisplayName(u)));
        }
        if (picked.isEmpty()) {
            pickFilesReason = PICK_NONE;
            return;
        }
        applyPickedFiles(picked);
    }

    /**
     * 设置待发送列表并按选择用途继续后续流程。
     */
    private void applyPickedFiles(List<TransferFile> picked) {
        // The reason is read and cleared before any follow-up, so a flow that opens the picker
        // again sets a fresh reason.
        int reason = pickFilesReason;
        pickFilesReason = PICK_NONE;
        sendFiles.clear();
        sendFiles.addAll(picked);
        // The picked list also becomes the history source, so recordSentHistory logs these files
        // even after sendFiles changes.
        lastReverseSendFiles = new ArrayList<>(picked);
        updateFilesInfoRow();

        if (reason == PICK_BT_SEND) {
            pendingBtSendFiles = new ArrayList<>(picked);
            continueBtAfterReady(ROLE_SENDER);
        } else if (reason == PICK_HOTSPOT_SEND) {
            startHotspotAsSender();
        } else if (reason == PICK_WIFI_TO_PEER && reversePeerIp != null && netReceiveTask != null) {
            String ip = reversePeerIp;
            String name = reversePeerName != null ? reversePeerName : ip;
            sendWifiFilesTo(ip, name, picked);
        }
    }

    /**
     * Reads the provider's display name and falls back to the URI's last path segment when the
     * query fails or returns no row. The try-with-resources closes the cursor and accepts null.
     */
    private String queryDisplayName(Uri uri) {
        try {
            Cursor c = getContentResolver().query(
                    uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            try (Cursor cur = c) {
                if (cur != null && cur.moveToFirst()) {
                    int idx = cur.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx >= 0) {
                        return cur.getString(idx);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return uri.getLastPathSegment();
    }

    private String[] missingHotspotPermissions() {
        // 本地热点仅需 NEARBY_WIFI_DEVICES（Android 13+）
        List<String> missing = new ArrayList<>();
        // Below Android 13 nothing is reported missing, though startHotspotManually branches away
        // before this for those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.NEARBY_WIFI_DEVICES)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.NEARBY_WIFI_DEVICES);
            }
        }
        return missing.toArray(new String[0]);
    }

    // =====================================================================
    //  蓝牙文件传输
    // =====================================================================

    /**
     * 有权限且系统蓝牙已开启时创建传输引擎（不启动监听）。
     */
    private void ensureBtTransferEngine() {
        // Creates the engine only once, and only with permissions and an enabled adapter; callers
        // check for null afterwards. No listening starts here.
        if (cleanedUp || btTransfer != null) {
            return;
        }
        if (!hasBluetoothTransferPermission()) {
            return;
        }
        BluetoothAdapter adapter = bluetoothAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        btTransfer = new BtFileTransfer(this, NearbyTransfer.requireConfig());
        btTransfer.setCallback(new BtFileTransfer.Callback() {
            @Override
            public void onListening() {
                // 等待状态在 finishBtReceiveReady 中记录
            }

            @Override
            public void onIncomingFrom(String deviceName) {
                lastRecvPeerName = deviceName;
                lastRecvPeerIp = "bluetooth";
                // An incoming connection opens a receive progress dialog only when none is
                // showing, so a send dialog in progress is reused.
                if (progressDiag == null || !progressDiag.isShowing()) {
                    progressDiag = new TransferProgressDialog(NearbyTransferActivity.this,
                            getString(R.string.nt_bt_receiving));
                    progressDiag.setNegativeButton(getString(R.string.nt_stop), () -> {
                        if (btTransfer != null) {
                            btTransfer.cancelTransfer();
                        }
                    });
                    progressDiag.setCurrentFileInfo(getString(R.string.nt_bt_hint));
                    progressDiag.show();
                }
            }

            @Override
            public void onProgress(long trans, long total, String name) {
                if (progressDiag != null) {
                    progressDiag.setProgressOfSending(trans, total);
                    if (name != null) {
                        // Progress label is chosen by btSending, since this one callback serves
                        // both directions.
                        String tip = btSending
                                ? getString(R.string.nt_sending)
                                : getString(R.string.nt_receiving);
                        progressDiag.setCurrentFileInfo(tip + name);
                    }
                }
            }

            @Override
            public void onSpeed(long bytesPerSecond) {
                if (progressDiag != null) {
                    progressDiag.setSpeed(bytesPerSecond);
                }
            }

            @Override
            public void onSendComplete(int count) {
                dismissProgress();
                trackResult("tr_ok");
                Toast.makeText(NearbyTransferActivity.this, R.string.nt_bt_send_ok,
                        Toast.LENGTH_SHORT).show();
                // The Bluetooth snapshot becomes the history source before recording, then every
                // prepared list is cleared.
                if (pendingBtSendFiles != null) {
                    lastReverseSendFiles = pendingBtSendFiles;
                }
                lastSendPeerIp = "bluetooth";
                recordSentHistory();
                clearPreparedFilesAfterSuccess();
                btSending = false;
                btSendSessionActive = false;
                if (btBondHelper != null) {
                    btBondHelper.cancel();
                    btBondHelper = null;
                }
                if (hintPrimaryView != null) {
                    hintPrimaryView.setText(R.string.nt_hint_unified_primary);
                }
                if (hintSecondaryView != null) {
                    hintSecondaryView.setText(R.string.nt_hint_unified_secondary);
                }
                updateBluetoothButtonUi();
                // 仍在等待接收时重启监听
                if (btReceiveWaiting) {
                    restartBtServerQuietly();
                }
            }

            @Override
            public void onReceiveComplete(List<String> savedPaths) {
                dismissProgress();
                trackResult("tr_ok");
                Toast.makeText(NearbyTransferActivity.this, R.string.nt_bt_recv_ok,
                        Toast.LENGTH_SHORT).show();
                lastReceivedNames.clear();
                for (String p : savedPaths) {
                    if (p == null) {
                        continue;
                    }
                    // Takes the text after the last forward slash or backslash. For example,
                    // "/sdcard/in/a.txt" gives "a.txt" and a path without separators is kept
                    // whole.
                    int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
                    lastReceivedNames.add(slash >= 0
                            ? p.substring(slash + 1)
                            : p);
                }
                if (historyStore != null) {
                    for (String p : savedPaths) {
                        if (p == null) {
                            continue;
                        }
                        File f = new File(p);
                        // File size comes from the saved file on disk; the peer name is the one
                        // reported by onIncomingFrom.
                        historyStore.addReceived(f.getName(), p, f.length(),
                                lastRecvPeerName, "bluetooth");
                    }
                }
                updateFilesInfoRow();
                // Bluetooth receives report success to the host without a paths intent.
                setResult(RESULT_OK);
                // 仍在等待接收时重启监听并更新按钮
                if (btReceiveWaiting) {
                    restartBtServerQuietly();
                    updateBluetoothButtonUi();
                }
            }

            @Override
            public void onError(String message) {
                dismissProgress();
                trackResult("tr_fail");
                if (!isFinishing()) {
                    NtAlert.build(NearbyTransferActivity.this)
                            .title(R.string.nt_error)
                            .message(getString(R.string.nt_bt_failed, message))
                            .cancel(R.string.nt_confirm, null)
                            .show();
                }
                // Sending stops, but the send session stays active so the user can pick a device
                // again from the button.
                btSending = false;
                if (btSendSessionActive) {
                    updateBluetoothButtonUi();
                }
                if (btReceiveWaiting) {
                    restartBtServerQuietly();
                    updateBluetoothButtonUi();
                }
            }

            @Override
            public void onIdle() {
            }
        });
    }

    /**
     * Builds the engine if possible, then starts its listener; a null engine, from missing
     * permission or adapter, is left for the caller to report.
     */
    private void ensureBtTransferStarted() {
        ensureBtTransferEngine();
        if (btTransfer != null) {
            btTransfer.startServer();
        }
    }

    /** 会话内重建引擎并重启监听。 */
    private void restartBtServerQuietly() {
        // Skipped after cleanup or finish so a late completion does not reopen a Bluetooth server.
        if (cleanedUp || isFinishing()) {
            return;
        }
        if (btTransfer != null) {
            // The server is stopped, the engine shut down and the reference dropped;
            // ensureBtTransferStarted then builds a fresh engine and starts listening.
            btTransfer.stopServer();
            btTransfer.shutdown();
            btTransfer = null;
        }
        ensureBtTransferStarted();
    }

    /**
     * 接收方：先请求系统可被发现，返回后再启动监听与提示。
     */
    private void requestDiscoverableThenListen() {
        Intent d = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Requests discoverability for 300 seconds.
        d.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        try {
            btDiscoverableLauncher.launch(d);
        } catch (Exception e) {
            // If the request cannot be launched, listening still starts, reported as not
            // discoverable.
            finishBtReceiveReady(false);
        }
    }

    private void onBtDiscoverableResult(int resultCode) {
        // The system returns the granted duration as the result code, so any value other than
        // RESULT_CANCELED counts as granted.
        boolean discoverableOk = resultCode != Activity.RESULT_CANCELED;
        if (!discoverableOk) {
            Toast.makeText(this, R.string.nt_bt_discoverable_denied, Toast.LENGTH_LONG).show();
        }
        finishBtReceiveReady(discoverableOk);
    }

    private void finishBtReceiveReady(boolean discoverableGranted) {
        ensureBtTransferStarted();
        // Without an engine, which needs permission and an enabled adapter, the waiting state is
        // never entered.
        if (btTransfer == null) {
            Toast.makeText(this, R.string.nt_bt_need_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        btReceiveWaiting = true;
        if (hintPrimaryView != null) {
            hintPrimaryView.setText(R.string.nt_bt_waiting_hint_primary);
        }
        if (hintSecondaryView != null) {
            hintSecondaryView.setText(R.string.nt_bt_waiting_hint_secondary);
        }
        updateBluetoothButtonUi();

        String body = getString(R.string.nt_bt_recv_ready_message);
        // Denial is shown both in the dialog body and as a long toast.
        if (!discoverableGranted) {
            body = getString(R.string.nt_bt_discoverable_denied) + "\n\n" + body;
        }
        NtAlert.build(this)
                .title(R.string.nt_bt_recv_ready_title)
                .message(body)
                .cancel(R.string.nt_bt_recv_ready_ok, null)
                .show();
        if (!discoverableGranted) {
            Toast.makeText(this, R.string.nt_bt_discoverable_denied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Prefers the BluetoothManager adapter and falls back to the default adapter; either may be
     * null on devices without Bluetooth.
     */
    private BluetoothAdapter bluetoothAdapter() {
        BluetoothManager manager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            return manager.getAdapter();
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    private boolean hasBluetoothTransferPermission() {
        return missingBluetoothTransferPermissions().length == 0;
    }

    private String[] missingBluetoothTransferPermissions() {
        List<String> missing = new ArrayList<>();
        // From Android 12, CONNECT and SCAN are both required; earlier versions need no runtime
        // grant here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.BLUETOOTH_SCAN);
            }
        }
        return missing.toArray(new String[0]);
    }

    private void showBtPeerPicker() {
        // Any old picker is closed first so only one picker listener is live.
        dismissBtPeerPicker();
        btPeerPicker = new BtPeerPicker(this, new BtPeerPicker.Listener() {
            @Override
            public void onDeviceChosen(android.bluetooth.BluetoothDevice device) {
                beginBtSendTo(device);
            }

            @Override
            public void onCancelled() {
            }
        });
        btPeerPicker.show();
    }

    private void dismissBtPeerPicker() {
        if (btPeerPicker != null) {
            btPeerPicker.dismiss();
            btPeerPicker = null;
        }
    }

    /**
     * 连接前确保已配对；未配对时提示并尝试绑定。
     */
    private void beginBtSendTo(android.bluetooth.BluetoothDevice device) {
        // The picker is closed before bonding or sending. The snapshot is captured into a final
        // local so bonding callbacks send the same files.
        dismissBtPeerPicker();
        final List<TransferFile> files = pendingBtSendFiles;
        if (files == null || files.isEmpty()) {
            Toast.makeText(this, R.string.nt_no_files, Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceName;
        try {
            // Reading the name may need BLUETOOTH_CONNECT; on SecurityException or an empty name
            // the hardware address labels the peer.
            deviceName = device.getName();
        } catch (SecurityException e) {
            deviceName = device.getAddress();
        }
        final String peerName = TextUtils.isEmpty(deviceName)
                ? device.getAddress() : deviceName;
        lastSendPeerName = peerName;
        lastSendPeerIp = "bluetooth";

        int bondState;
        try {
            // Without permission to read the bond state the send is abandoned with a permission
            // toast.
            bondState = device.getBondState();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.nt_bt_need_permission, Toast.LENGTH_SHORT).show();
            return;
        }

        // A pending bond attempt for another device is cancelled before this one proceeds.
        if (btBondHelper != null) {
            btBondHelper.cancel();
            btBondHelper = null;
        }

        if (bondState == BluetoothDevice.BOND_BONDED) {
            startBtSendAfterBond(device, peerName, files);
            return;
        }

        Toast.makeText(this, getString(R.string.nt_bt_bonding, peerName), Toast.LENGTH_LONG).show();
        final String nameForUi = peerName;
        btBondHelper = new BtBondHelper(this);
        // Not bonded: bonding is requested and sending continues on success with the same
        // snapshot.
        btBondHelper.ensureBonded(device, new BtBondHelper.Callback() {
            @Override
            public void onBonded(BluetoothDevice bonded) {
                btBondHelper = null;
                startBtSendAfterBond(bonded, nameForUi, files);
            }

            @Override
            public void onFailed(String message) {
                btBondHelper = null;
                // Bond failure is not shown when a send already started, the screen is closing, or
                // a progress dialog is up.
                if (btSending || isFinishing() || cleanedUp) {
                    return;
                }
                if (progressDiag != null && progressDiag.isShowing()) {
                    return;
                }
                NtAlert.build(NearbyTransferActivity.this)
                        .title(R.string.nt_bt_title)
                        .message(message)
                        .action(R.string.nt_bt_open_pair_settings, () -> {
                            try {
                                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                            } catch (Exception ignored) {
                                // 无法打开系统设置
                            }
                        })
                        .cancel(R.string.nt_cancel, null)
                        .show();
            }
        });
    }

    private void startBtSendAfterBond(BluetoothDevice device, String peerName,
                                      List<TransferFile> files) {
        // The engine may not exist yet on the sender side, since listening is never required to
        // send.
        ensureBtTransferEngine();
        if (btTransfer == null) {
            Toast.makeText(this, R.string.nt_bt_need_permission, Toast.LENGTH_SHORT).show();
            return;
        }
        if (progressDiag != null && progressDiag.isShowing()) {
            progressDiag.dismiss();
        }
        // Marks sending before the dialog, so the button label and callbacks report the sending
        // state.
        btSending = true;
        updateBluetoothButtonUi();
        progressDiag = new TransferProgressDialog(this, getString(R.string.nt_bt_sending));
        // Stop cancels the transfer and resets the sending flag locally, without waiting for an
        // engine callback.
        progressDiag.setNegativeButton(getString(R.string.nt_stop), () -> {
            if (btTransfer != null) {
                btTransfer.cancelTransfer();
            }
            btSending = false;
            updateBluetoothButtonUi();
        });
        progressDiag.setCurrentFileInfo(getString(R.string.nt_bt_wait_receiver, peerName));
        progressDiag.show();
        // The actual transfer runs in the engine; results come back through the callback set in
        // ensureBtTransferEngine.
        btTransfer.sendTo(device, files);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are not inspected. Panel, discovery and the Bluetooth engine are simply
        // retried, and each checks its own permissions.
        if (requestCode == REQ_BLE) {
            bindLocalInfoPanel();
            startDiscoverer();
            ensureBtTransferEngine();
        } else if (requestCode == REQ_HOTSPOT_PERMS) {
            // Every result must be a grant and a fresh check must find nothing missing before the
            // hotspot starts.
            boolean ok = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    ok = false;
                    break;
                }
            }
            if (ok && missingHotspotPermissions().length == 0) {
                proceedStartLocalOnlyHotspot();
            } else {
                Toast.makeText(this, R.string.nt_hotspot_nearby_denied,
                        Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == REQ_BT_TRANSFER) {
            boolean allGranted = true;
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                // A missing role defaults to receiver here, then the Bluetooth chain runs again
                // with permissions in place.
                int role = pendingRole == 0 ? ROLE_RECEIVER : pendingRole;
                continueBtAfterReady(role);
            } else {
                Toast.makeText(this, R.string.nt_bt_need_permission, Toast.LENGTH_LONG).show();
            }
        }
    }

    // =====================================================================
    //  NetReceiveTaskCallback 实现 (Wi-Fi 通路)
    // =====================================================================

    @Override
    public void onLog(String log) {
        // Intentionally silent.
    }

    /**
     * Wi-Fi peer lists merge into the same radar as BLE discovery.
     */
    @Override
    public void onOnlineDevicesChanged(List<PeerDevice> devices) {
        mergePeersToRadar(devices);
    }

    @Override
    public void onPeerOffline(String peerIp) {
        // 对端下线时清除已发现设备
        if (deviceDiscoverer != null) {
            // Removal goes through the discoverer, whose listener then rebuilds the radar via
            // applyDevices.
            deviceDiscoverer.removeByIp(peerIp);
        }
    }

    /**
     * The transport maps peers when available; otherwise each peer is converted with the
     * configured port. With a discoverer the result merges there, without one it goes to the radar
     * directly.
     */
    private void mergePeersToRadar(List<PeerDevice> peers) {
        int port = NearbyTransfer.requireConfig().port;
        List<DiscoveredDevice> converted = new ArrayList<>();
        if (wifiTransport != null) {
            converted.addAll(wifiTransport.mapPeers(peers));
        } else {
            for (PeerDevice p : peers) {
                converted.add(DiscoveredDevice.fromPeer(p, port));
            }
        }
        if (deviceDiscoverer != null) {
            deviceDiscoverer.mergeUdpDevices(converted);
        } else {
            applyDevices(converted);
        }
    }

    @Override
    public void onSendingFilesRequestRefused() {
        // A refusal closes the waiting dialog and keeps the prepared files for another attempt.
        dismissWait();
        trackResult("tr_fail");
        Toast.makeText(this, R.string.nt_toast_refuse, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileSendCompleted(String errorMessage) {
        dismissWait();
        dismissProgress();
        // Success writes history and clears prepared files; failure keeps them and shows the
        // error.
        if (TextUtils.isEmpty(errorMessage)) {
            trackResult("tr_ok");
            Toast.makeText(this, R.string.nt_toast_send_ok, Toast.LENGTH_SHORT).show();
            recordSentHistory();
            clearPreparedFilesAfterSuccess();
        } else {
            trackResult("tr_fail");
            // An error containing "accept/read timeout" gets an explanatory line above the raw
            // message.
            String detail = errorMessage.contains("accept/read timeout")
                    ? getString(R.string.nt_accept_timeout) + "\n\n" + errorMessage
                    : errorMessage;
            NtAlert.build(this)
                    .title(R.string.nt_send_error_title)
                    .message(getString(R.string.nt_send_error_message, detail))
                    .cancel(R.string.nt_confirm, null)
                    .show();
        }
    }

    private void recordSentHistory() {
        if (historyStore == null) {
            return;
        }
        // Prefers the copy saved at send time, since sendFiles may have changed during the
        // transfer.
        List<TransferFile> files = lastReverseSendFiles != null
                ? lastReverseSendFiles : sendFiles;
        for (TransferFile file : files) {
            if (file == null) {
                continue;
            }
            historyStore.addSent(file.getName(), file.getPathHint(), file.length(),
                    lastSendPeerName, lastSendPeerIp);
        }
    }

    @Override
    public void onFileReceiveRequest(NetReceiveTask task, String peerIp, String peerName,
                                     List<NetReceiveTask.ReceiveFileItem> files) {
        // Requests arriving without a live receive task are ignored, with no reply sent.
        if (netReceiveTask == null) {
            return;
        }
        lastRecvPeerIp = peerIp;
        lastRecvPeerName = peerName;
        showPendingReceiveFiles(files);

        StringBuilder sb = new StringBuilder();
        // Lists each file as "name (size)", with the size formatted by the platform formatter.
        for (NetReceiveTask.ReceiveFileItem f : files) {
            sb.append(f.getFileName())
                    .append(" (")
                    .append(android.text.format.Formatter.formatFileSize(this, f.getLength()))
                    .append(")\n");
        }
        String msg = getString(R.string.nt_receive_device) + peerName + "\n\n"
                + getString(R.string.nt_receive_ip) + peerIp + "\n\n"
                + getString(R.string.nt_receive_files) + "\n\n" + sb;
        // The dialog cannot be dismissed without a choice. Accept starts the receive task; deny
        // sends the refusal and refreshes the recent-file row.
        receiveRequestDiag = NtAlert.build(this)
                .title(R.string.nt_receive_request_title)
                .message(msg)
                .cancelable(false)
                .action(R.string.nt_accept, () -> {
                    if (netReceiveTask != null) {
                        netReceiveTask.startReceiveTask();
                    }
                })
                .destructive(R.string.nt_deny, () -> {
                    if (netReceiveTask != null) {
                        netReceiveTask.sendRefuseReceivingFilesUdp();
                    }
                    updateFilesInfoRow();
                })
                .create();
        receiveRequestDiag.show();
    }

    private void showPendingReceiveFiles(List<NetReceiveTask.ReceiveFileItem> files) {
        // Intentionally empty.
    }

    @Override
    public void onFileSendingStarted() {
        // The peer accepted, so the waiting dialog gives way to a send progress dialog unless one
        // is already showing.
        dismissWait();
        if (progressDiag == null || !progressDiag.isShowing()) {
            progressDiag = new TransferProgressDialog(this, getString(R.string.nt_send_title));
            progressDiag.setNegativeButton(getString(R.string.nt_stop), () -> {
                if (netReceiveTask != null) {
                    // Stop asks the receive task to send the stop command; the dialog stays open
                    // until an interrupt or completion callback closes it.
                    netReceiveTask.sendStoppingSendingFilesCommand();
                }
            });
            progressDiag.show();
        }
    }

    @Override
    public void onFileSendingInterrupted() {
        dismissProgress();
        trackResult("tr_fail");
        Toast.makeText(this, R.string.nt_toast_send_interrupt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendProgress(long trans, long total, String name) {
        if (progressDiag != null) {
            progressDiag.setProgressOfSending(trans, total);
            progressDiag.setCurrentFileInfo(getString(R.string.nt_sending) + name);
        }
    }

    @Override
    public void onSendingSpeed(long bytesPerSecond) {
        if (progressDiag != null) {
            progressDiag.setSpeed(bytesPerSecond);
        }
    }

    @Override
    public void onFileReceiveInterrupted() {
        dismissProgress();
        trackResult("tr_fail");
        Toast.makeText(this, R.string.nt_toast_recv_interrupt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendSiteCanceled(String lastRecvDeviceName) {
        // The sender withdrew, so any open request dialog is closed before the toast.
        if (receiveRequestDiag != null && receiveRequestDiag.isShowing()) {
            receiveRequestDiag.dismiss();
            receiveRequestDiag = null;
        }
        trackResult("tr_fail");
        Toast.makeText(this, R.string.nt_toast_send_canceled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileReceiveStarted() {
        if (receiveRequestDiag != null && receiveRequestDiag.isShowing()) {
            receiveRequestDiag.dismiss();
            receiveRequestDiag = null;
        }
        // Reuses a showing progress dialog; otherwise opens one whose stop button sends the
        // stop-receiving command.
        if (progressDiag == null || !progressDiag.isShowing()) {
            progressDiag = new TransferProgressDialog(this, getString(R.string.nt_receive_title));
            progressDiag.setNegativeButton(getString(R.string.nt_stop), () -> {
                if (netReceiveTask != null) {
                    netReceiveTask.sendStopReceivingFilesCommand();
                }
            });
            progressDiag.show();
        }
        // The result is OK as soon as reception starts; completion replaces it with a paths
        // intent.
        setResult(RESULT_OK);
    }

    @Override
    public void onFileReceiveProgress(long trans, long total, String name) {
        if (progressDiag != null) {
            progressDiag.setProgressOfSending(trans, total);
            progressDiag.setCurrentFileInfo(getString(R.string.nt_receiving) + name);
        }
    }

    @Override
    public void onSpeed(long bytesPerSecond) {
        if (progressDiag != null) {
            progressDiag.setSpeed(bytesPerSecond);
        }
    }

    @Override
    public void onFileReceivedCompleted(String errorMessage, ArrayList<String> paths) {
        dismissProgress();
        if (TextUtils.isEmpty(errorMessage)) {
            trackResult("tr_ok");
            Toast.makeText(this, R.string.nt_toast_recv_ok, Toast.LENGTH_SHORT).show();
            lastReceivedNames.clear();
            if (paths != null) {
                for (String p : paths) {
                    if (p == null) continue;
                    int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
                    // Takes the text after the last separator; a path ending in a separator keeps
                    // the whole path as its name.
                    String name = slash >= 0 && slash + 1 < p.length()
                            ? p.substring(slash + 1)
                            : p;
                    lastReceivedNames.add(name);
                    long size = 0L;
                    try {
                        File f = new File(p);
                        // Size stays 0 when the file is missing or cannot be read.
                        if (f.exists()) size = f.length();
                    } catch (Exception ignore) {}
                    if (historyStore != null) {
                        historyStore.addReceived(name, p, size, lastRecvPeerName, lastRecvPeerIp);
                    }
                }
            }
            updateFilesInfoRow();
            Intent data = new Intent();
            // The host reads these paths from the result; the list is passed through as received,
            // even if null.
            data.putStringArrayListExtra(EXTRA_RECEIVED_PATHS, paths);
            setResult(RESULT_OK, data);
        } else {
            trackResult("tr_fail");
            NtAlert.build(this)
                    .title(R.string.nt_receive_error_title)
                    .message(getString(R.string.nt_receive_error_message, errorMessage))
                    .cancel(R.string.nt_confirm, null)
                    .show();
        }
    }

    /**
     * Both dismiss helpers reset the field to null so later callbacks do not update a closed
     * dialog.
     */
    private void dismissWait() {
        if (waitRespDiag != null && waitRespDiag.isShowing()) {
            waitRespDiag.dismiss();
        }
        waitRespDiag = null;
    }

    private void dismissProgress() {
        if (progressDiag != null && progressDiag.isShowing()) {
            progressDiag.dismiss();
        }
        progressDiag = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nt_menu_transfer, menu);
        MenuItem classic = menu.findItem(R.id.nt_action_classic);
        if (classic != null) {
            // The classic-screen entry shows only with an initialized config that provides a
            // classic bridge.
            classic.setVisible(NearbyTransfer.isInitialized()
                    && NearbyTransfer.requireConfig().classicUiBridge != null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation goes through finish, which runs cleanup.
            finish();
            return true;
        }
        if (item.getItemId() == R.id.nt_action_classic) {
            switchToClassicUi();
            return true;
        }
        if (item.getItemId() == R.id.nt_action_history) {
            startActivity(new Intent(this, TransferHistoryActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the access check only when none is pending, for example after a bridge callback
        // never granted access.
        if (!accessGranted && !accessCheckPosted) {
            ensureNewTransferAccess();
        }
        updateFilesInfoRow();
        if (accessGranted && !cleanedUp) {
            refreshLocalNetworkInfo();
            refreshDiscovery();
            // A discoverer is started here only if none exists; an existing one is kept even
            // without full permissions.
            if (deviceDiscoverer == null || !BlePermissionChecker.hasAllPermissions(this)) {
                if (deviceDiscoverer == null && !cleanedUp) {
                    startDiscoverer();
                }
            }
            // Returning from Bluetooth settings resumes any pending enable wait.
            maybeResumeBtAfterSettings();
        }
    }

    /** 收发完成后清空已选文件，避免下次沿用上次列表 */
    private void clearPreparedFilesAfterSuccess() {
        // Called after a successful send so the next action starts without preselected files.
        sendFiles.clear();
        pendingBtSendFiles = null;
        lastReverseSendFiles = null;
        updateFilesInfoRow();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds engines only when a suspend happened and cleanup has not.
        if (sessionSuspended && !cleanedUp && !isFinishing()) {
            resumeTransferSession();
        }
    }

    @Override
    protected void onStop() {
        // A finishing activity has already run cleanup through finish, so no suspend is needed.
        if (!cleanedUp && !isFinishing()) {
            suspendTransferSession();
        }
        super.onStop();
    }

    /**
     * 退到后台时释放网络/发现/蓝牙资源。
     */
    private void suspendTransferSession() {
        // Runs once per stop. Dialogs and engines are released, but the hotspot controller, the
        // send list and waitingBtEnable survive for resume.
        if (sessionSuspended || cleanedUp) {
            return;
        }
        sessionSuspended = true;
        // Removing every pending runnable also cancels a posted access check, so the flag is
        // cleared to let onResume post a new one.
        uiHandler.removeCallbacksAndMessages(null);
        accessCheckPosted = false;
        dismissWait();
        dismissProgress();
        if (receiveRequestDiag != null && receiveRequestDiag.isShowing()) {
            receiveRequestDiag.dismiss();
        }
        receiveRequestDiag = null;
        if (networkAvailability != null) {
            networkAvailability.stop();
            networkAvailability = null;
        }
        if (wifiTransport != null) {
            wifiTransport.stop(false);
            wifiTransport = null;
        }
        netReceiveTask = null;
        if (deviceDiscoverer != null) {
            deviceDiscoverer.stop();
            deviceDiscoverer = null;
        }
        // The Bluetooth engine is released and all Bluetooth session flags reset, so an
        // interrupted send or receive wait must be started again.
        if (btTransfer != null) {
            btTransfer.shutdown();
            btTransfer = null;
        }
        dismissBtPeerPicker();
        btReceiveWaiting = false;
        btSendSessionActive = false;
        btSending = false;
        unregisterBtStateReceiver();
        // The radar is emptied; discovery fills it again after resume.
        latestDevices.clear();
        if (radarView != null) {
            radarView.setDevices(latestDevices);
        }
    }

    private void resumeTransferSession() {
        // Engines restart only if access was granted; otherwise the pending access check grants it
        // later.
        sessionSuspended = false;
        if (!accessGranted) {
            return;
        }
        startWifiTransport();
        startDiscoverer();
        startNetworkMonitor();
        refreshLocalNetworkInfo();
        refreshDiscovery();
        // A pending enable wait gets its receiver back, since suspend unregistered it.
        if (waitingBtEnable) {
            registerBtStateReceiver();
        }
        updateBluetoothButtonUi();
    }

    /**
     * 统一的资源释放入口，finish() 和 onDestroy() 都经过这里；cleanedUp 标志保证幂等。
     *
     * @param killReceiveForExit 切换经典页时为 true，传给 {@link WifiTransport#stop}；正常退出为 false
     */
    private void cleanupTransfer(boolean killReceiveForExit) {
        // The first call sets cleanedUp, so finish then onDestroy, or a classic switch then
        // finish, release resources only once.
        if (cleanedUp) {
            return;
        }
        cleanedUp = true;
        sessionSuspended = false;
        // Pending retries and polls are dropped before engines stop, so none restarts an engine
        // after release.
        uiHandler.removeCallbacksAndMessages(null);
        dismissHotspotGuideQuietly();
        if (networkAvailability != null) {
            networkAvailability.stop();
            networkAvailability = null;
        }
        if (wifiTransport != null) {
            wifiTransport.stop(killReceiveForExit);
            wifiTransport = null;
        }
        netReceiveTask = null;
        if (deviceDiscoverer != null) {
            deviceDiscoverer.stop();
            deviceDiscoverer = null;
        }
        // Unlike suspend, cleanup stops the hotspot and drops the controller.
        if (hotspotController != null) {
            hotspotController.stop();
            hotspotController = null;
            lastHotspotInfo = null;
        }
        if (btTransfer != null) {
            btTransfer.shutdown();
            btTransfer = null;
        }
        dismissBtPeerPicker();
        btReceiveWaiting = false;
        waitingBtEnable = false;
        btSendSessionActive = false;
        btSending = false;
        unregisterBtStateReceiver();
        // Also cancels any pending bond attempt, which suspend leaves in place.
        if (btBondHelper != null) {
            btBondHelper.cancel();
            btBondHelper = null;
        }
    }

    private void switchToClassicUi() {
        // Does nothing if already cleaned up, closing, uninitialized or without a bridge.
        if (cleanedUp || isFinishing() || !NearbyTransfer.isInitialized()) {
            return;
        }
        NearbyTransferConfig.ClassicUiBridge bridge =
                NearbyTransfer.requireConfig().classicUiBridge;
        if (bridge == null) {
            return;
        }
        // Cleanup passes true so the Wi-Fi receiver is fully stopped before the classic screen
        // opens; finish afterwards finds cleanup already done.
        cleanupTransfer(true);
        bridge.openClassicTransfer(this);
        finish();
    }

    @Override
    public void finish() {
        // Cleanup runs before the platform finish, so engines stop even if onDestroy is delayed.
        cleanupTransfer(false);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction without finish, such as a system kill; after an earlier cleanup this
        // call returns at once.
        cleanupTransfer(false);
        super.onDestroy();
    }
}
