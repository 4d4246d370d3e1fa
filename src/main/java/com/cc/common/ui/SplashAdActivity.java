/*
 * Runs the launch-screen flow: a full-screen splash ad from the com.qq.e ad SDK, then hand-off to
 * the next screen through startMainActivity. startInit downloads remote config, and only a
 * successful download with a timed-out special-channel check leads into splashADRequest. Every
 * other outcome hands off directly: download failure, ad blocking, ads switched off, no app id,
 * SDK start failure, no ready splash feature or no fill. The class is its own SplashADListener, so
 * the SDK's load, dismiss and no-ad callbacks drive the rest. canJump, flipped by onPause and
 * onResume, makes sure the hand-off after a dismissed ad happens only while the activity is in the
 * foreground.
 */
package com.cc.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cc.common.R;
import com.cc.common.help.AdDisplayPolicies;
import com.cc.common.help.DownloadConfigImp;
import com.cc.common.help.HelperManager;
import com.cc.common.util.TaskExecutor;
import com.cc.common.util.Util;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class SplashAdActivity extends SplashBaseActivity implements SplashADListener {

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 127;

    /**
     * Set true in onResume and false in onPause; next() reads it to tell whether the activity is
     * visible when the ad closes, or whether the jump must wait until onResume.
     */
    public boolean canJump = false;
    public Dialog perDialog;

    private ViewGroup container;
    private SplashAD splashAD;
    private long lastCheckPer = 0;
    private StringBuilder mustGrantedPer = new StringBuilder();
    private int minSplashTimeWhenNoAD = 2000;
    private long fetchSplashADTime = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean mLoadSuccess;
    private boolean isNotchAdaptation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The ad request is only attempted from the config download's success callback, so splash
     * settings come from freshly downloaded config; a failed download goes straight to
     * startMainActivity(100).
     */
    protected void startInit() {
        super.startInit();

        HelperManager.getInstance(this).downloadConfig(this, null, null, new DownloadConfigImp() {
            @Override
            public void downloadSucess() {

                if (HelperManager.getInstance(SplashAdActivity.this).isSpecialChannelTimeOut(true)) {
                    splashADRequest();
                } else {
                    startMainActivity(100);
                }
            }

            @Override
            public void downloadFaild() {
                startMainActivity(100);
            }
        });
    }

    protected String getUserUrl() {
        return "";
    }

    protected String gePrivateUrl() {
        return "";
    }

    /**
     * Each early exit calls startMainActivity(10), and the path that reaches the SDK returns
     * before the fallback at the end, so exactly one hand-off is started per call.
     */
    protected void splashADRequest() {
        if (AdDisplayPolicies.shouldBlockAds(this)) {
            startMainActivity(10);
            return;
        }
        Util.getMetaDataValue(this, "UMENG_CHANNEL", "");
        if (HelperManager.getInstance(this).isAdOpen()) {

            String appID = HelperManager.getInstance(this).getKpParamsWithGDTID();
            String splanshCD = HelperManager.getInstance(this).getKpParamsWithGDTKP();

            boolean hasSplash = false;
            // hasSplash stays false when there is no splash position id, so the SDK can still be
            // initialised but onStartSuccess will skip fetching.
            if (!TextUtils.isEmpty(splanshCD)) {
                hasSplash = HelperManager.getInstance(this).isFeatureReady("splash_ad", true);
            }

            if (!TextUtils.isEmpty(appID)) {
                // Each listed privacy item is mapped to false before the SDK is initialised, and
                // install-status collection is disabled, so these settings are already in place
                // when start runs.
                Map<String, Boolean> configMap = new HashMap<>();
                configMap.put("ssid", false);
                configMap.put("bssid", false);
                configMap.put("mac_address", false);
                configMap.put("mipaddr", false);
                configMap.put("wipaddr", false);
                GlobalSetting.setAgreeReadPrivacyInfo(configMap);
                GlobalSetting.setEnableCollectAppInstallStatus(false);

                // initWithoutStart only registers the app id; start is then posted to the UI
                // thread, and the ad itself is fetched in its success callback.
                GDTAdSdk.initWithoutStart(getApplication(), appID);
                // Copied into a final local because the anonymous listener below can only capture
                // effectively final variables.
                boolean finalHasSplash = hasSplash;
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                            @Override
                            public void onStartSuccess() {
                                // 广点通SDK初始化成功
                                if (!finalHasSplash) {
                                    startMainActivity(10);
                                    return;
                                }

                                // The container is looked up and made visible here, before
                                // fetching, because onADLoaded later shows the ad into this same
                                // field.
                                container = SplashAdActivity.this.findViewById(R.id.splash_container);
                                container.setVisibility(View.VISIBLE);
                                // 4000 is passed as fetchDelay and the token is null, so
                                // getSplashAd uses the constructor without a token.
                                splashAD = getSplashAd(SplashAdActivity.this, splanshCD, SplashAdActivity.this, 4000, null);
                                splashAD.fetchFullScreenAdOnly();
                            }

                            @Override
                            public void onStartFailed(Exception e) {
                                // 广点通SDK初始化失败
                                Log.e("gdt onStartFailed:", e.toString());
                                startMainActivity(10);
                            }
                        });
                    }
                });
                // Returning here keeps the fallback startMainActivity(10) below from firing while
                // the SDK is still starting.
                return;

            }
        }

        startMainActivity(10);
    }

    /**
     * A non-empty token selects the token-taking constructor; a null fetchDelay becomes 0 rather
     * than being unboxed and throwing.
     */
    protected SplashAD getSplashAd(Activity activity, String posId, SplashADListener listener,
                                   Integer fetchDelay, String token) {
        SplashAD splashAD;
        if (!TextUtils.isEmpty(token)) {
            splashAD = new SplashAD(activity, posId, listener,
                    fetchDelay != null ? fetchDelay : 0, token);
        } else {
            splashAD = new SplashAD(activity, posId, listener,
                    fetchDelay != null ? fetchDelay : 0);
        }
        splashAD.setDeveloperLogo(R.mipmap.ic_launcher);
        splashAD.setLoadAdParams(getLoadAdParams("splash"));
        return splashAD;
    }

    /**
     * Builds a fresh map on each call: key goes under custom_key, and the two other entries are
     * fixed literals.
     */
    public LoadAdParams getLoadAdParams(String key) {
        Map<String, String> extraInfo = new HashMap<>();
        extraInfo.put("custom_key", key);
        extraInfo.put("staIn", "com.qq.e.demo");
        extraInfo.put("thrmei", "29232329");
        LoadAdParams loadAdParams = new LoadAdParams();
        loadAdParams.setDevExtra(extraInfo);

        return loadAdParams;
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        mLoadSuccess = true;
        // Only called after fetchFullScreenAdOnly from onStartSuccess, so splashAD and container
        // are both assigned by then.
        splashAD.showFullScreenAd(container);
    }

    @Override
    public void onADExposure() {

    }

    @Override
    public void onADClicked() {

    }


    @Override
    public void onADTick(long millisUntilFinished) {
    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.d(">>>>>>", adError.getErrorMsg());

        // No fill hands off with 2000 instead of the 10 used on the skip paths.
        startMainActivity(2000);
    }

    @Override
    public void onADPresent() {
    }

    /**
     * Example: the user taps the ad, so onPause clears canJump; dismissal then only sets it true,
     * and the following onResume sees true and calls startMainActivity(300).
     */
    private void next() {
        if (canJump) {
            startMainActivity(300);
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            startMainActivity(300);
        }
        // Set after the check, so the first onResume only arms the flag and never jumps by itself.
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 开屏期间屏蔽返回键和 Home 键
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes the key, so the back key cannot leave the splash screen
            // through the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Class FinishAndStartActivity() {
        return null;
    }
}
