/*
 * Application class that installs MultiDex, keeps a static reference to itself and splits SDK
 * setup into two stages. onCreate reads the channel from manifest metadata and only
 * pre-initializes Umeng analytics. startInit then completes analytics setup, initializes the
 * membership SDK, binds the ad bridge and configures nearby transfer, reusing the channel stored
 * by onCreate, so it relies on onCreate having run. Transfer events from the nearby library are
 * forwarded to FeatureStats.
 */
package com.calneno.cc;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.calneno.cc.extractor.FileReceiveActivity;
import com.calneno.cc.extractor.transport.TransferEntry;
import com.calneno.cc.extractor.utils.BackupPaths;
import com.calneno.cc.extractor.utils.SPUtil;
import com.calneno.cc.util.FeatureStats;
import com.cc.bridge.ads.AdMembershipBridge;
import com.cc.common.BaseApp;
import com.cc.common.util.Util;
import com.cc.membership.MembershipConfig;
import com.cc.membership.MembershipSDK;
import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.analytics.TransferAnalytics;
import com.cc.nearbytransfer.config.NearbyTransferConfig;
import com.cc.nearbytransfer.config.TransferUiTheme;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

public class MainApplication extends BaseApp {

    private String currentChannel;
    /**
     * Assigned in onCreate, so getInstance returns null before that point.
     */
    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    //在Attach中初始化Multidex
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes from secondary dex files are already loadable there.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Kept in a field because startInit must pass the same channel to UMConfigure.init.
        currentChannel = Util.getMetaDataValue(this, "UMENG_CHANNEL", "");
        UMConfigure.preInit(this, Constants.UM_KEY, currentChannel);
    }

    private void initNearbyTransfer() {

        // Nearby transfers save into the same received-files folder the backup code uses.
        File nearbyDir = BackupPaths.ensureReceivedDir(this);

        // App resource colors are reused, while the background and secondary-text colors are fixed
        // ARGB values.
        TransferUiTheme theme = new TransferUiTheme.Builder(ContextCompat.getColor(this, R.color.colorPrimary))
                .setColorPrimaryDark(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                .setColorOnPrimary(ContextCompat.getColor(this, R.color.white))
                .setColorBackground(0xFFF2F3F5)
                .setColorSecondaryText(0xFF78909C)
                .setColorAccent(ContextCompat.getColor(this, R.color.colorPrimary))
                .build();

        // The bridges route library callbacks back into app code: the classic UI opens
        // FileReceiveActivity, while access checks, the known package file list and the scanner
        // screen all go through TransferEntry.
        NearbyTransfer.init(new NearbyTransferConfig.Builder(this)
                .setDeviceName(SPUtil.getDeviceName(this))
                .setPort(SPUtil.getPortNumber(this))
                .setSaveDirectory(nearbyDir)
                .setUiTheme(theme)
                .setClassicUiBridge(activity -> activity.startActivity(new Intent(activity, FileReceiveActivity.class)))
                .setNewTransferAccessBridge((activity, onAllowed, onDenied) -> TransferEntry.checkAccessOnTransferPage(activity, onAllowed, onDenied))
                .setKnownFilesProvider(() -> TransferEntry.getKnownPackageFiles(this))
                .setKnownFilesUiBridge(activity -> TransferEntry.openPackageScanner(activity))
                .setAnalytics(new TransferAnalytics() {
                    @Override
                    public void onEvent(String event) {
                        // Plain events and results map to separate FeatureStats calls.
                        FeatureStats.track(event);
                    }

                    @Override
                    public void onResult(String result) {
                        FeatureStats.trackResult(result);
                    }
                })
                .build());
    }

    @Override
    public void startInit() {

        UMConfigure.init(this, Constants.UM_KEY, currentChannel, UMConfigure.DEVICE_TYPE_PHONE, "");

        UMConfigure.enableImsiCollection(false);//是否采集IMSI
        UMConfigure.enableIccidCollection(false);//是否采集ICCID
        UMConfigure.enableImeiCollection(false);//是否采集IMEI
        UMConfigure.enableWiFiMacCollection(false);//是否采集WiFi MAC

        // Pages are tracked automatically instead of being reported screen by screen.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        MembershipSDK.init(new MembershipConfig()
                .setContext(this)
                .setWxAppId("YOUR_WX_APP_ID")
                .setApiAppKey("YOUR_API_APP_KEY")
                .setThemeColor(R.color.colorPrimary)
                .setDebug(false));

        // Ads are blocked for paid members from here on.
        AdMembershipBridge.bind(this);

        // Nearby transfer is configured last, after analytics, membership and the ad bridge are in
        // place.
        initNearbyTransfer();
    }
}
