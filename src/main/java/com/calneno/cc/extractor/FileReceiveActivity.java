package com.calneno.cc.extractor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.cc.R;
import com.calneno.cc.databinding.ActivityFileReceiveBinding;
import com.calneno.cc.databinding.ExtraItemReceiveLogBinding;
import com.calneno.cc.extractor.transport.TransferEntry;
import com.calneno.cc.extractor.utils.SPUtil;
import com.calneno.cc.util.FeatureStats;
import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.analytics.TransferEvents;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.history.TransferHistoryStore;
import com.cc.nearbytransfer.model.PeerDevice;
import com.cc.nearbytransfer.net.NetReceiveTask;
import com.cc.nearbytransfer.transport.TransportRetryPolicy;
import com.cc.nearbytransfer.transport.WifiTransport;
import com.cc.nearbytransfer.ui.NearbyTransferActivity;
import com.cc.nearbytransfer.ui.TransferProgressDialog;
import com.cc.nearbytransfer.util.NetworkAvailability;
import com.cc.nearbytransfer.util.WifiHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 经典接收页：以日志列表展示局域网接收过程，与统一页共用同一 Wi-Fi 引擎（{@link NetReceiveTask}）。
 */
public class FileReceiveActivity extends AppCompatActivity implements NetReceiveTask.NetReceiveTaskCallback {

    private ActivityFileReceiveBinding binding;
    private final LogAdapter logAdapter = new LogAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WifiTransport wifiTransport;
    private NetReceiveTask netReceiveTask;
    private NetworkAvailability networkAvailability;
    private TransferHistoryStore historyStore;
    private AlertDialog requestDialog;
    private TransferProgressDialog progressDialog;
    private String requestIp;
    private String requestName;
    private int startAttempts;
    private boolean released;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityFileReceiveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.activity_receive_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        historyStore = new TransferHistoryStore(this);

        binding.activityFileReceiveRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        binding.activityFileReceiveRecyclerview.setAdapter(logAdapter);
        binding.activityFileReceiveApmode.setOnCheckedChangeListener((button, checked) -> {
            if (wifiTransport != null) {
                wifiTransport.setApMode(checked);
            }
            log(getString(R.string.receive_log_send_online_broadcast));
        });
        binding.activityFileReceiveRefresh.setOnClickListener(v -> refresh());
        binding.activityFileReceiveUpgradeBanner.setOnClickListener(v -> {
            FeatureStats.track(TransferEvents.UI_SWITCH_NEW);
            TransferEntry.switchToNewFromClassic(this);
        });

        log(getString(R.string.activity_receive_att));
        NearbyTransferConfig config = config();
        log(getString(R.string.receive_log_self_ip, WifiHelpers.getSelfIp(this)));
        log(getString(R.string.receive_log_port, config.port));
        startTransport();
        startNetworkMonitor();
    }

    /** 使用全局配置；未初始化时按应用设置构造一份。 */
    private NearbyTransferConfig config() {
        NearbyTransferConfig config = NearbyTransfer.getConfig();
        if (config == null) {
            config = new NearbyTransferConfig.Builder(this)
                    .setDeviceName(SPUtil.getDeviceName(this))
                    .setPort(SPUtil.getPortNumber(this))
                    .setSaveDirectory(new File(SPUtil.getInternalSavePath(this), "Received"))
                    .build();
            NearbyTransfer.init(config);
        }
        return config;
    }

    private void startTransport() {
        if (released || wifiTransport != null) {
            return;
        }
        try {
            wifiTransport = WifiTransport.startReceiver(this);
            netReceiveTask = wifiTransport.getReceiveTask();
            if (binding.activityFileReceiveApmode.isChecked()) {
                wifiTransport.setApMode(true);
            }
            if (startAttempts > 0) {
                log(getString(R.string.lan_receive_recovered));
            }
            startAttempts = 0;
            log(getString(R.string.receive_log_send_online_broadcast));
        } catch (Exception e) {
            startAttempts++;
            log(getString(TransportRetryPolicy.isRecovering(startAttempts)
                    ? R.string.lan_receive_recovering : R.string.lan_receive_preparing));
            handler.postDelayed(this::startTransport, TransportRetryPolicy.delayMs(startAttempts));
        }
    }

    private void startNetworkMonitor() {
        networkAvailability = new NetworkAvailability(this);
        networkAvailability.start(online -> {
            if (released) {
                return;
            }
            if (online) {
                log(getString(R.string.lan_receive_online_again));
                refresh();
            } else {
                log(getString(R.string.lan_receive_waiting_network) + "\n"
                        + getString(R.string.lan_receive_no_network_extra));
            }
        });
    }

    private void refresh() {
        if (wifiTransport != null) {
            wifiTransport.refreshDiscovery();
            log(getString(R.string.receive_log_send_online_broadcast));
        }
    }

    private void log(String text) {
        logAdapter.add(text);
        binding.activityFileReceiveRecyclerview.scrollToPosition(logAdapter.getItemCount() - 1);
    }

    /** 切换到新版页面：立即释放端口（不发下线广播）并关闭本页。 */
    public void finishForTransferSwitch() {
        release(true);
        finish();
    }

    private void release(boolean fast) {
        if (released) {
            return;
        }
        released = true;
        handler.removeCallbacksAndMessages(null);
        dismissDialogs();
        if (networkAvailability != null) {
            networkAvailability.stop();
            networkAvailability = null;
        }
        if (wifiTransport != null) {
            if (!fast) {
                log(getString(R.string.receive_log_send_offline_broadcast));
            }
            wifiTransport.stop(fast);
            wifiTransport = null;
        }
        netReceiveTask = null;
    }

    private void dismissDialogs() {
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
        requestDialog = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        release(false);
        super.onDestroy();
    }

    // ---------------- NetReceiveTaskCallback ----------------

    @Override
    public void onFileReceiveRequest(NetReceiveTask task, String peerIp, String peerName,
                                     List<NetReceiveTask.ReceiveFileItem> files) {
        if (netReceiveTask == null) {
            return;
        }
        requestIp = peerIp;
        requestName = peerName;
        log(getString(R.string.receive_log_received_file_request, peerName, peerIp));
        StringBuilder info = new StringBuilder();
        for (NetReceiveTask.ReceiveFileItem f : files) {
            info.append(f.getFileName()).append(" (")
                    .append(Formatter.formatFileSize(this, f.getLength())).append(")\n");
        }
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
        requestDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_file_receive_title)
                .setMessage(getString(R.string.dialog_file_receive_device_name) + peerName + "\n"
                        + getString(R.string.dialog_file_receive_ip) + peerIp + "\n\n"
                        + getString(R.string.dialog_file_receive_files_info) + "\n" + info)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_accept, (d, w) -> {
                    if (netReceiveTask != null) {
                        log(getString(R.string.receive_log_starting_receiving_files));
                        netReceiveTask.startReceiveTask();
                    }
                })
                .setNegativeButton(R.string.dialog_button_deny, (d, w) -> {
                    if (netReceiveTask != null) {
                        netReceiveTask.sendRefuseReceivingFilesUdp();
                        log(getString(R.string.receive_log_send_refuse_broadcast));
                    }
                })
                .create();
        requestDialog.show();
    }

    @Override
    public void onSendSiteCanceled(String lastRecvDeviceName) {
        if (requestDialog != null && requestDialog.isShowing()) {
            requestDialog.dismiss();
        }
        requestDialog = null;
        log(getString(R.string.receive_log_received_send_cancel, String.valueOf(lastRecvDeviceName)));
    }

    @Override
    public void onFileReceiveStarted() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new TransferProgressDialog(this, getString(R.string.activity_receive_title));
            progressDialog.setNegativeButton(getString(com.cc.nearbytransfer.R.string.nt_stop), () -> {
                if (netReceiveTask != null) {
                    netReceiveTask.sendStopReceivingFilesCommand();
                    log(getString(R.string.receive_log_send_stop_broadcast));
                }
            });
            progressDialog.show();
        }
        setResult(RESULT_OK);
    }

    @Override
    public void onFileReceiveProgress(long trans, long total, String name) {
        if (progressDialog != null) {
            progressDialog.setProgressOfSending(trans, total);
            progressDialog.setCurrentFileInfo(name);
        }
    }

    @Override
    public void onSpeed(long bytesPerSecond) {
        if (progressDialog != null) {
            progressDialog.setSpeed(bytesPerSecond);
        }
    }

    @Override
    public void onFileReceivedCompleted(String errorMessage, ArrayList<String> paths) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (paths != null) {
            for (String p : paths) {
                File f = new File(p);
                historyStore.addReceived(f.getName(), p, f.length(), requestName, requestIp);
            }
        }
        if (errorMessage == null || errorMessage.isEmpty()) {
            log(getString(R.string.receive_log_receiving_files_completed));
            Toast.makeText(this, R.string.receive_log_receiving_files_completed, Toast.LENGTH_SHORT).show();
        } else {
            log(getString(R.string.receive_log_receiving_file_exception) + "\n" + errorMessage);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_receive_error_title)
                    .setMessage(getString(R.string.dialog_receive_error_message) + "\n\n" + errorMessage)
                    .setPositiveButton(R.string.dialog_button_confirm, null)
                    .show();
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(NearbyTransferActivity.EXTRA_RECEIVED_PATHS, paths);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onFileReceiveInterrupted() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        log(getString(R.string.receive_log_received_transfer_interrupt));
        Toast.makeText(this, R.string.toast_receive_interrupt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLog(String log) {
    }

    @Override
    public void onOnlineDevicesChanged(List<PeerDevice> devices) {
    }

    @Override
    public void onPeerOffline(String peerIp) {
    }

    // This screen only receives: the send-side callbacks stay silent.

    @Override
    public void onSendingFilesRequestRefused() {
    }

    @Override
    public void onFileSendCompleted(String errorMessage) {
    }

    @Override
    public void onFileSendingStarted() {
    }

    @Override
    public void onFileSendingInterrupted() {
    }

    @Override
    public void onSendProgress(long trans, long total, String name) {
    }

    @Override
    public void onSendingSpeed(long bytesPerSecond) {
    }

    /** 日志列表：每行内容 + 时间。 */
    private static final class LogAdapter extends RecyclerView.Adapter<LogAdapter.Holder> {
        private final List<String> lines = new ArrayList<>();
        private final List<Long> times = new ArrayList<>();

        void add(String line) {
            lines.add(line);
            times.add(System.currentTimeMillis());
            notifyItemInserted(lines.size() - 1);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(ExtraItemReceiveLogBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.binding.itemReceiveLogContent.setText(lines.get(position));
            holder.binding.itemReceiveLogTime.setText(DateFormat.format("HH:mm:ss", times.get(position)));
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final ExtraItemReceiveLogBinding binding;

            Holder(ExtraItemReceiveLogBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
