/*
 * Builds the ad Config from JSON that comes either from a remote download with delayed retries or
 * from the bundled adConfig.json asset, then gates interstitial and banner display on it. Each
 * show path asks AdDisplayPolicies first, then applies per-call checks: for interstitials the
 * app-level veto, the interval, a sample on the clock's last digit and the special-channel age
 * check. It then hops to a background task and then to the UI thread, checking the block state
 * again at each hop so a change in between still stops the ad. The ad helper comes from getHelper,
 * which returns null here, and the id and number getters read the shared Config with defaults when
 * it is null.
 */
package com.cc.common.help;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cc.common.BaseApp;
import com.cc.common.SharePrefInstance;
import com.cc.common.util.DownloadConfig;
import com.cc.common.util.SharedPreferencesUtil;
import com.cc.common.util.TaskExecutor;
import com.cc.common.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class BaseHelperManager {

    private static final String TAG = "BaseHelperManager";
    /**
     * Used for preferences, channel metadata and the first-init and use-count records; showCp and
     * showBanner show ads on the activity passed to them.
     */
    private Activity activity;
    private DownloadConfig downloadConfig = null;
    /**
     * Shared by every retry of this instance and never reset, so a later download starts with
     * whatever is left. From 3, failures leave 2, 1 and 0 and each schedules a retry; the fourth
     * failure drops it to -1 and reports downloadFaild.
     */
    private int retryCount = 3;
    private SharedPreferencesUtil spUtil;

    public BaseHelperManager(Activity activity) {
        this.activity = activity;
        spUtil = new SharedPreferencesUtil(activity);
    }

    public boolean isAdOpen() {
        return getCurrentConfig().adOpen;
    }

    public Config getCurrentConfig() {
        return Config.getInstance();
    }

    public void setCurrentConfig(Config config) {
        Config.setConfig(config);
    }

    public void downloadConfig(final Context context,final String configPath,final String
            configName, final DownloadConfigImp downloadConfigImp) {
        // Created lazily and reused by the retries.
        if (downloadConfig == null) {
            downloadConfig = new DownloadConfig();
        }
        downloadConfig.downloadConfig(context,new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStr) {
                // With a null body neither the success nor the failure callback fires.
                if(jsonStr == null) {
                    return;
                }

                // The channel is read from the manifest meta-data key, with "" as the default, and
                // passed to Config, which may use it for channel-specific settings.
                String channel = Util.getMetaDataValue(activity, "UMENG_CHANNEL", "");
                new Config(jsonStr, channel);

                if(downloadConfigImp != null) {
                    downloadConfigImp.downloadSucess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        retryCount--;
                        if(retryCount <0) {
                            if(downloadConfigImp != null) {
                                downloadConfigImp.downloadFaild();
                            }
                        } else {
                            downloadConfig(context, configPath, configName, downloadConfigImp);
                        }
                    }
                };
                // Each retry waits 1000 ms and calls downloadConfig again with the same arguments.
                TaskExecutor.scheduleTask(1000, runnable);
            }
        });
    }

    public boolean initConfigFromFile(Context context) {
        boolean result = false;
        try {
            AssetManager assetManager = context.getAssets();
            // Lines are appended without their line breaks, which is harmless for JSON. Any
            // exception, such as a missing asset or a Config constructor that throws, is printed
            // and leads to a false return.
            InputStreamReader inputReader = new InputStreamReader(assetManager.open("adConfig.json"),"UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            StringBuilder Result=new StringBuilder();
            while((line = bufReader.readLine()) != null) {
               Result.append(line);
            }
            bufReader.close();
            inputReader.close();
            String jsonStr = Result.toString();

            String channel = Util.getMetaDataValue(activity, "UMENG_CHANNEL", "");
            new Config(jsonStr, channel);
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Subclasses override this to supply the ad SDK helper. Returning null makes showCp,
     * showBanner and destroyCb do nothing.
     */
    protected AdHelper getHelper(Config config, Activity activity) {
        return null;
    }

    /**
     * isCheck enforces the interval kept by BaseApp, and isEvery skips the random sampling below.
     */
    public void showCp(final Activity activity,boolean isCheck,boolean isEvery) {

        if(activity == null) {
            return;
        }

        //全局广告屏蔽
        if (AdDisplayPolicies.shouldBlockAds(activity)) {
            return;
        }

        Application app = activity.getApplication();
        // A second application-level veto that applies only to interstitials.
        if (app instanceof CpDisplayPolicy && ((CpDisplayPolicy) app).shouldBlockCp(activity)) {
            return;
        }

        long now = System.currentTimeMillis();

        if(isCheck) {
            if(app instanceof BaseApp) {
                // When checkCpTime returns false, the interstitial is skipped. Apps that do not
                // extend BaseApp are never limited here.
                if(!((BaseApp) app).checkCpTime(now, getCpInterval())) {
                    return;
                }
            }
        }
        String ts = now+"";
        // The last decimal digit of the millisecond clock, 0 to 9, serves as a cheap random draw.
        // It passes when the digit is at most cp_scale. For example, cp_scale 3 lets digits 0 to 3
        // through, about 4 calls in 10. A value of 9 or more always passes, and a negative value
        // never does.
        int tmp = Integer.parseInt(ts.substring(ts.length()-1, ts.length()));
        if(!isEvery) {
            if(getCurrentConfig() != null) {
                if(tmp > getCurrentConfig().cp_scale) {
                    return;
                }
            } else {
                return;
            }
        }

        // For special channels, the interstitial waits until both the age and the use-count
        // thresholds have passed.
        if(!isSpecialChannelTimeOut(true)) {
            return;
        }

        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // The block state is checked again on the background thread.
                if(getCurrentConfig().adOpen && !AdDisplayPolicies.shouldBlockAds(activity)) {
                    final AdHelper adHelper = getHelper(getCurrentConfig(), activity);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if(adHelper != null) {
                                // It is checked once more on the UI thread, right before the
                                // helper is used.
                                if (AdDisplayPolicies.shouldBlockAds(activity)) {
                                    return;
                                }
                                adHelper.preloadIntersitialAd(activity);
                            }
                        }
                    };
                    TaskExecutor.runTaskOnUiThread(runnable);
                }
            }
        });
    }

    public boolean isFsOpen() {
        return getCurrentConfig().isFsOpen;
    }

    public boolean isFeatureEnabled(String key, boolean defaultValue) {
        return getCurrentConfig().isFeatureEnabled(key, defaultValue);
    }

    public boolean isFeatureEnabled(String key) {
        return getCurrentConfig().isFeatureEnabled(key);
    }

    /**
     * Returns true when ads may show. If the caller asks for the channel check and the channel is
     * not special, it returns true at once. Otherwise it needs both conditions strictly: now must
     * be later than the first init time plus interval_time, and the use count must exceed
     * interval_count. Example: interval_count 3 and a first init two days ago with interval_time
     * of one day gives true with 4 uses and false with 3. Passing false applies the thresholds to
     * every channel.
     */
    public boolean isSpecialChannelTimeOut(boolean isNeedCheckChannel) {
        if(isNeedCheckChannel && !getCurrentConfig().isSpecialChannel) {
            return true;
        }
        boolean result = true;
        long time = SharePrefInstance.getInstance(activity).getFirstInitTime();
        int count = SharePrefInstance.getInstance(activity).getUseCount();

        long now = System.currentTimeMillis();
        long timeOut = time + getCurrentConfig().interval_time;
        int countTimeOut = getCurrentConfig().interval_count;
        if(now > timeOut && count > countTimeOut) {
            //表示 过期
            result = true;
        } else {
            //表示 未过期
            result = false;
        }
        return result;
    }

    public boolean isFeatureReady(String key, boolean defaultValue) {
        Config config = getCurrentConfig();
        if (config == null) {
            return defaultValue;
        }
        long firstInitTime = SharePrefInstance.getInstance(activity).getFirstInitTime();
        int useCount = SharePrefInstance.getInstance(activity).getUseCount();
        // If no first-init time has been recorded (0 or less), the elapsed time is treated as 0
        // instead of the whole epoch.
        long elapsedTime = firstInitTime > 0 ? System.currentTimeMillis() - firstInitTime : 0;
        // Config decides readiness from the use count and the elapsed milliseconds, and falls back
        // to defaultValue.
        return config.isFeatureReady(key, useCount, elapsedTime, defaultValue);
    }

    /**
     * Only asks for a helper when ads are enabled, and does nothing when getHelper returns null.
     */
    public void destroyCb() {
        if(getCurrentConfig().adOpen) {
            AdHelper adHelper = getHelper(getCurrentConfig(), activity);
            if(adHelper != null) {
                adHelper.destroyCb();
            }
        }
    }

    public void showBanner(final ViewGroup viewGroup, final Activity activity) {
        // A null activity makes AdDisplayPolicies return true, so the method also returns here
        // when activity is null.
        if (AdDisplayPolicies.shouldBlockAds(activity)) {
            return;
        }

        if(!isSpecialChannelTimeOut(true)) {
            return;
        }

        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                if(getCurrentConfig().adOpen && !AdDisplayPolicies.shouldBlockAds(activity)) {
                    final AdHelper adHelper = getHelper(getCurrentConfig(), activity);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Both adOpen and the block state are checked again on the UI thread,
                            // because either may have changed since the background check.
                            if(getCurrentConfig().adOpen && !AdDisplayPolicies.shouldBlockAds(activity)) {
                                if(adHelper != null) {
                                    adHelper.showBanner(viewGroup);
                                }
                            }
                        }
                    };
                    TaskExecutor.runTaskOnUiThread(runnable);
                }
            }
        });
    }

    /**
     * Builds a JavaBean getter name, for example "count" becomes "getCount", and invokes it. An
     * empty name, a missing method or a failure in the getter all yield null.
     */
    private Object getFieldValueByName(String fieldName, Object object) {
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = object.getClass().getMethod(getter, new Class[] {});
            Object value = method.invoke(object, new Object[] {});
            return value;
        } catch(Exception e) {
            return null;
        }
    }

    public String getKpParamsWithGDTID() {
        String result = null;
        if(getCurrentConfig() != null) {
            result = getCurrentConfig().gdtId;
        }

        return result;
    }

    public String getKpParamsWithGDTKP() {
        String result = null;
        if(getCurrentConfig() != null) {
            // The HW id wins when it is non-empty. Otherwise the plain id is used, so an empty
            // gdtKpHW falls back to gdtKp. The native-id getters below follow the same pattern.
            result = TextUtils.isEmpty(getCurrentConfig().gdtKpHW) ? getCurrentConfig().gdtKp : getCurrentConfig().gdtKpHW;
        }
        return result;
    }

    public String getKpParamsWithGDTBANNER() {
        String result = null;
        if(getCurrentConfig() != null) {
            result = getCurrentConfig().gdtBanner;
        }

        return result;
    }

    public String getKpParamsWithGDTNativeId() {
        String result = null;
        if(getCurrentConfig() != null) {
            result = TextUtils.isEmpty(getCurrentConfig().gdtNativeIdHW1) ? getCurrentConfig().gdtNativeId : getCurrentConfig().gdtNativeIdHW1;
        }

        return result;
    }

    public String getKpParamsWithGDTNativeId2() {
        String result = null;
        if(getCurrentConfig() != null) {
            result =TextUtils.isEmpty(getCurrentConfig().gdtNativeIdHW2) ? getCurrentConfig().gdtNativeId2 : getCurrentConfig().gdtNativeIdHW2;
        }

        return result;
    }

    public String getKpParamsWithGDTNativeId3() {
        String result = null;
        if(getCurrentConfig() != null) {
            result = TextUtils.isEmpty(getCurrentConfig().gdtNativeIdHW3) ?  getCurrentConfig().gdtNativeId3 : getCurrentConfig().gdtNativeIdHW3;
        }

        return result;
    }

    public String getKpParamsWithGDTNativeId4() {
        String result = null;
        if(getCurrentConfig() != null) {
            result = TextUtils.isEmpty(getCurrentConfig().gdtNativeIdHW4) ?  getCurrentConfig().gdtNativeId4 : getCurrentConfig().gdtNativeIdHW4;
        }

        return result;
    }

    public String getRewardIdWithGDT() {
        String result = null;
        if(getCurrentConfig() != null) {
            result = getCurrentConfig().gdtRewardId;
        }

        return result;
    }

    public int getRewardInterval() {
        // 86,400,000 ms, one day, is used only when there is no Config. Otherwise the configured
        // value is returned as is, even 0.
        int result = 24 * 60 * 60 * 1000;
        if(getCurrentConfig() != null) {
            result = getCurrentConfig().reward_interval;
        }

        return result;
    }

    public int getCpInterval() {
        // The configured cp_interval replaces the default whenever a Config exists.
        int result = 30; //默认间隔30
        if(getCurrentConfig() != null) {
            result = getCurrentConfig().cp_interval;
        }

        return result;
    }

    public void setCpInterval(int interval) {
        // Only values strictly above 30 are accepted, so 30 or lower leaves the current value in
        // place. The change goes to the shared in-memory Config that every reader sees.
        if(getCurrentConfig() != null && interval > 30) {
            getCurrentConfig().cp_interval = interval;
        }
    }

    public int getShowW() {
        // Returns 0 when no Config exists. getFullA below behaves the same way.
        int result = 0;
        if(getCurrentConfig() != null) {
            result = getCurrentConfig().showW;
        }

        return result;
    }

    public int getFullA() {
        int result = 0;
        if(getCurrentConfig() != null) {
            result = getCurrentConfig().fullA;
        }

        return result;
    }
}
