/*
 * Keeps one process-wide NearbyTransferConfig and builds the transfer objects and screens that
 * need it. init must run before createSender, createReceiver, createDiscoverer, openSend or
 * openReceive. Each of these calls requireConfig and throws IllegalStateException if the config
 * was never set or destroy has cleared it. createHotspotController does not read the config. The
 * filesOf helpers wrap local files or content Uris into TransferFile lists for openSend.
 */
package com.cc.nearbytransfer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.discovery.DeviceDiscoverer;
import com.cc.nearbytransfer.hotspot.HotspotController;
import com.cc.nearbytransfer.model.TransferFile;
import com.cc.nearbytransfer.net.NetReceiveTask;
import com.cc.nearbytransfer.net.NetSendTask;
import com.cc.nearbytransfer.ui.NearbyTransferActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 附近传输 SDK 的对外入口。
 *
 * <p>对外只暴露这个薄门面 + {@link com.cc.nearbytransfer.config.NearbyTransferConfig} +
 * {@link com.cc.nearbytransfer.model.TransferFile}，
 * 以及四个功能入口（{@code NetSendTask} / {@code NetReceiveTask} / {@code DeviceDiscoverer} /
 * {@code HotspotController}）供需要自定义 UI 的宿主直接使用。</p>
 */
public final class NearbyTransfer {

    /**
     * volatile so that a config set by init on one thread is seen by calls on another.
     */
    private static volatile NearbyTransferConfig config;

    private NearbyTransfer() { }

    /** 设置全局配置。应在首次使用前调用。 */
    public static void init(NearbyTransferConfig cfg) {
        // Calling init again replaces the config for everything created afterwards; a null
        // argument leaves the SDK uninitialized.
        config = cfg;
    }

    /** 是否已初始化。 */
    public static boolean isInitialized() { return config != null; }

    /** 释放配置。 */
    public static void destroy() { config = null; }

    /** 取配置；未初始化时抛 IllegalStateException。 */
    public static NearbyTransferConfig requireConfig() {
        // Reads the field once into a local, so a concurrent destroy cannot make the null check
        // and the return see different values.
        NearbyTransferConfig c = config;
        if (c == null) {
            throw new IllegalStateException(
                    "NearbyTransfer not initialized. Call NearbyTransfer.init() first.");
        }
        return c;
    }

    /** 返回当前配置（可能为 null）。 */
    public static NearbyTransferConfig getConfig() { return config; }

    // ── 功能入口（暴露给需要自定义任务/Activity 的宿主） ──────────────

    /** 创建发送任务。 */
    public static NetSendTask createSender(NetSendTask.NetSendTaskCallback callback) throws Exception {
        // requireConfig is evaluated before the constructor, so a missing config fails before any
        // task is built.
        return new NetSendTask(requireConfig(), callback);
    }

    /** 创建接收任务。 */
    public static NetReceiveTask createReceiver(NetReceiveTask.NetReceiveTaskCallback callback) throws Exception {
        return new NetReceiveTask(requireConfig(), callback);
    }

    /** 创建设备发现器。 */
    public static DeviceDiscoverer createDiscoverer() {
        return new DeviceDiscoverer(requireConfig());
    }

    /** 创建该设备热点的控制器。 */
    public static HotspotController createHotspotController(Context context) {
        // Needs only a context, so it works before init or after destroy.
        return new HotspotController(context);
    }

    // ── TransferFile 构造工具 ─────────────────────────────────────────

    /** 根据本地 File 列表构造 TransferFile 列表，跳过 null。 */
    public static List<TransferFile> filesOf(List<File> files) {
        // Sized to the input, so with nulls skipped the result can be shorter: [a, null, b] gives
        // two entries. A null list throws NullPointerException.
        List<TransferFile> out = new ArrayList<>(files.size());
        for (File f : files) if (f != null) out.add(new TransferFile(f));
        return out;
    }

    /** 可变参数版本。 */
    public static List<TransferFile> filesOf(File... files) {
        List<TransferFile> out = new ArrayList<>(files.length);
        for (File f : files) if (f != null) out.add(new TransferFile(f));
        return out;
    }

    /** 根据 Uri 列表构造 TransferFile 列表，跳过 null。 */
    public static List<TransferFile> filesOfUris(Context context, Collection<Uri> uris) {
        List<TransferFile> out = new ArrayList<>(uris.size());
        // Uses the same null skipping as filesOf; the given context is passed to each Uri-based
        // TransferFile.
        for (Uri u : uris) if (u != null) out.add(new TransferFile(context, u));
        return out;
    }

    // ── 直接打开传输 Activity ─────────────────────────────────────────

    /**
     * 打开「发送」界面。传入已构造好的 {@link TransferFile} 列表；列表为空时不打开。
     */
    public static void openSend(Context context, List<TransferFile> files) {
        // Checked before the empty test, so an uninitialized SDK throws even for an empty list.
        requireConfig();
        if (files.isEmpty()) return;
        NearbyTransferActivity.launchSend(context, files);
    }

    /**
     * 打开「接收」界面。
     */
    public static void openReceive(Activity activity, int requestCode) {
        requireConfig();
        // Only the config is verified here; receiving needs no files up front.
        NearbyTransferActivity.launchReceive(activity, requestCode);
    }
}
