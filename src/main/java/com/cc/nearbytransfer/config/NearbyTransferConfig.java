/*
 * Holds the fixed settings for nearby transfer: the port, a device name, a save directory, the
 * page colours, an analytics sink and four host callbacks for the classic page, access checks and
 * known files. A Builder collects the values, fills defaults at build time for the theme,
 * analytics and directory, and passes itself to the private constructor, which copies every field
 * once. The fields are public and final, so other code reads them directly and nothing can change
 * them after build.
 */
package com.cc.nearbytransfer.config;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.cc.nearbytransfer.analytics.TransferAnalytics;
import com.cc.nearbytransfer.model.KnownTransferFile;

import java.io.File;
import java.util.List;

/**
 * 附近传输的全局配置，经 {@link Builder} 构造后交给 {@code NearbyTransfer.init}。
 */
public final class NearbyTransferConfig {

    /** UDP 与 TCP 共用的默认端口。 */
    public static final int DEFAULT_PORT = 2425;

    /** 打开宿主的经典传输页。 */
    public interface ClassicUiBridge {
        void openClassicTransfer(Activity activity);
    }

    /** 新版传输页的访问检查：允许时调 onAllowed，否则调 onDenied。 */
    public interface NewTransferAccessBridge {
        /**
         * The host decides which of the two runnables to run; this config only stores the bridge.
         */
        void checkAccess(Activity activity, Runnable onAllowed, Runnable onDenied);
    }

    /** 宿主已知的可发送文件（如安装包）。 */
    public interface KnownFilesProvider {
        List<KnownTransferFile> getFiles();
    }

    /** 没有已知文件时打开宿主的扫描页。 */
    public interface KnownFilesUiBridge {
        void openPackageScanner(Activity activity);
    }

    /**
     * Always the application context, taken in the Builder constructor.
     */
    public final Context appContext;
    /**
     * DEFAULT_PORT unless setPort changed it; setPort stores any int without a range check.
     */
    public final int port;
    /**
     * Build.MODEL unless setDeviceName replaced it; the setter stores what it gets, null included.
     */
    public final String deviceName;
    /**
     * Set on every built config: when unset, build uses a Received folder under app-specific
     * external storage, or under internal files when that is unavailable. The folder itself is not
     * created here.
     */
    public final File saveDirectory;
    /**
     * Set on every built config; build falls back to materialBlue, and analytics falls back to
     * TransferAnalytics.NOOP.
     */
    public final TransferUiTheme uiTheme;
    public final TransferAnalytics analytics;
    /**
     * These four stay null when the host never set them, because build fills no default for any of
     * them.
     */
    public final ClassicUiBridge classicUiBridge;
    public final NewTransferAccessBridge newTransferAccessBridge;
    public final KnownFilesProvider knownFilesProvider;
    public final KnownFilesUiBridge knownFilesUiBridge;

    private NearbyTransferConfig(Builder b) {
        this.appContext = b.appContext;
        this.port = b.port;
        this.deviceName = b.deviceName;
        this.saveDirectory = b.saveDirectory;
        this.uiTheme = b.uiTheme;
        this.analytics = b.analytics;
        this.classicUiBridge = b.classicUiBridge;
        this.newTransferAccessBridge = b.newTransferAccessBridge;
        this.knownFilesProvider = b.knownFilesProvider;
        this.knownFilesUiBridge = b.knownFilesUiBridge;
    }

    /**
     * Each setter stores its argument as given and returns the builder for chaining; nothing is
     * checked before build, and build only fills defaults.
     */
    public static final class Builder {
        private final Context appContext;
        private int port = DEFAULT_PORT;
        private String deviceName = Build.MODEL;
        private File saveDirectory;
        private TransferUiTheme uiTheme;
        private TransferAnalytics analytics;
        private ClassicUiBridge classicUiBridge;
        private NewTransferAccessBridge newTransferAccessBridge;
        private KnownFilesProvider knownFilesProvider;
        private KnownFilesUiBridge knownFilesUiBridge;

        /**
         * The builder needs only a context; every other value has a default or is allowed to stay
         * null.
         */
        public Builder(Context context) {
            // The application context, so the config never keeps an Activity alive.
            this.appContext = context.getApplicationContext();
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setSaveDirectory(File saveDirectory) {
            this.saveDirectory = saveDirectory;
            return this;
        }

        public Builder setUiTheme(TransferUiTheme uiTheme) {
            this.uiTheme = uiTheme;
            return this;
        }

        public Builder setAnalytics(TransferAnalytics analytics) {
            this.analytics = analytics;
            return this;
        }

        public Builder setClassicUiBridge(ClassicUiBridge bridge) {
            this.classicUiBridge = bridge;
            return this;
        }

        public Builder setNewTransferAccessBridge(NewTransferAccessBridge bridge) {
            this.newTransferAccessBridge = bridge;
            return this;
        }

        public Builder setKnownFilesProvider(KnownFilesProvider provider) {
            this.knownFilesProvider = provider;
            return this;
        }

        public Builder setKnownFilesUiBridge(KnownFilesUiBridge bridge) {
            this.knownFilesUiBridge = bridge;
            return this;
        }

        /**
         * Defaults are written into the builder's own fields, so a second build reuses them, and
         * two configs built from one builder share the same theme object.
         */
        public NearbyTransferConfig build() {
            // Unset theme, analytics and save directory get their defaults.
            if (uiTheme == null) {
                uiTheme = TransferUiTheme.materialBlue();
            }
            if (analytics == null) {
                analytics = TransferAnalytics.NOOP;
            }
            if (saveDirectory == null) {
                // getExternalFilesDir returns null when shared storage is unavailable, for example
                // when it is unmounted; internal getFilesDir is then used. Either way the result
                // is a child named Received under that root.
                File ext = appContext.getExternalFilesDir(null);
                saveDirectory = new File(ext != null ? ext : appContext.getFilesDir(), "Received");
            }
            return new NearbyTransferConfig(this);
        }
    }
}
