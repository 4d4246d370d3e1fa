/*
 * Parses a JSON configuration string into ad placement IDs, per-channel ad switches, interval and
 * ratio settings, channel whitelists and feature switches, and keeps the result as one static
 * instance for the process. The two-argument constructor runs the parser and stores the parsed
 * object statically. Callers then read it through getInstance or replace it with setConfig. Each
 * key is read in its own try block, so a missing or mistyped key leaves only that field at its
 * default while parsing goes on. The channel passed in decides adOpen and the two whitelist flags,
 * and the feature switch text fills three maps that isFeatureEnabled and isFeatureReady query.
 */
package com.cc.common.help;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    /**
     * Channel names that checkAdOpen compares with exact, case-sensitive equals against the
     * channel string given to the parser.
     */
    public static String CHANNEL_GDT = "gdt";//广点通渠道
    public static String CHANNEL_BD = "bd";//百度渠道
    public static String CHANNEL_360 = "360";//360渠道
    public static String CHANNEL_XIAOMI = "xiaomi";//小米渠道
    public static String CHANNEL_ALI = "ali";//阿里渠道
    public static String CHANNEL_AZ = "anzhi";//安智市场渠道
    public static String ChANNEL_OPPO = "oppo";//oppo渠道
    public static String ChANNEL_HUAWEI = "huawei";//华为渠道
    public static String ChANNEL_HONOR = "honor";//荣耀渠道
    public static String ChANNEL_VIVO = "vivo";//vivo渠道

    public String gdtId;
    public String gdtCp;
    public String gdtBanner;
    public String gdtKp;
    public String gdtNativeId;
    public String gdtNativeId2;
    public String gdtNativeId3;
    public String gdtNativeId4;
    public String gdtNativeId5;
    public String gdtNativeId6;
    public String gdtNativeId7;
    public String gdtNativeId8;
    public String gdtNativeId9;
    public String gdtNativeId10;
    public String gdtRewardId;
    public String hwId;
    public String hwBanner;
    public String hwCp;
    public String hwKp;
    public String hwNative;
    public String gdtKpHW;
    public String gdtCpHW;
    public String gdtNativeIdHW1;
    public String gdtNativeIdHW2;
    public String gdtNativeIdHW3;
    public String gdtNativeIdHW4;
    public String hwNative1;
    public String hwNative2;
    public String hwNative3;
    //穿山甲
    public String csjId;
    public String csjCp;
    public String csjKp;
    public String csjNativeId0;
    public String csjNativeId1;
    public String csjNativeId2;
    public String csjNativeId3;
    public boolean adOpen;
    /**
     * Set by the parsing constructor or setConfig and read by getInstance; it stays null until one
     * of those runs.
     */
    private static Config instance;

    /**
     * Per-channel ad switches read from keys of the same name; any key that is absent keeps false,
     * so that channel gets adOpen false.
     */
    public boolean channel_ali,channel_gdt,channel_baidu,channel_360,channel_xiaomi,channel_anzhi,channel_oppo,channel_huawei,channel_vivo,channel_honor;
    public int versionCode;

    public String ad_channel_anzhi,ad_channel_gdt,ad_channel_bd,ad_channel_360,ad_channel_xiaomi,
            ad_channel_ali,ad_channel_oppo,ad_channel_huawei,ad_channel_vivo,ad_channel_honor;

    public int scale;
    public String scale_completion;
    public int cp_scale = 30;//cp广告概率 默认30%
    //首页横幅比例
    public int showW = 0;//1 2
    //是否开启全屏广告
    public int fullA = 0;
    public int reward_interval = 24 * 60 * 60 * 1000;//激励广告间隔默认24小时
    public int cp_interval = 30;//cp广告间隔默认30次
    public int interval_time;//广告点击间隔
    public int interval_count;//广告点击次数
    public String check_text_url;
    public String elm_url;
    public String mt_url;
    //添加渠道标识，控制广告位的开关和比例
    public String currentChannel;//当前渠道
    public String specialChannels;//支持的渠道(华为|荣耀)
    /**
     * Starts empty rather than null, so callers can loop over it even when the specialChannels key
     * is missing or blank.
     */
    public String[] specialChannelsArray = new String[]{};//分割渠道
    /**
     * True only when the current channel exactly equals one of the whitelist entries.
     */
    public boolean isSpecialChannel = false;
    public String check_key;
    public String featureSwitches;
    public String fsOpenChannel;
    /**
     * Same rule as isSpecialChannel, but checked against the fsOpenChannels whitelist.
     */
    public boolean isFsOpen = false;
    public String[] fsOpenChannelsArray = new String[]{};
    /**
     * Feature name to on/off state, filled by parseFeatureSwitches from the first value of each
     * entry.
     */
    public Map<String, Boolean> featureSwitchMap = new HashMap<>();
    /**
     * Feature name to the least open count that isFeatureReady requires; only filled for entries
     * with an open=N value.
     */
    public Map<String, Integer> featureOpenCountMap = new HashMap<>();
    /**
     * Feature name to a duration in milliseconds from a time=D value; only positive durations are
     * stored.
     */
    public Map<String, Long> featureInstallTimeoutMap = new HashMap<>();

    /**
     * Leaves every field at its declared default; getInstance also returns one of these when
     * nothing has been parsed.
     */
    public Config(){};

    /**
     * The parsed values go into a separate Config that becomes the static instance; the object
     * this constructor builds keeps only its declared defaults.
     */
    public Config(String config, String channel){
        instance = formatFromString(config, channel);
    }

    /**
     * Builds a fresh Config rather than filling this one, so the declared field defaults apply to
     * every key the JSON lacks.
     */
    private Config formatFromString(String config, String channel){
        Config entity = new Config();
            try{
                // If the whole string is not valid JSON, the outer catch returns the entity with
                // declared defaults only; interval_time and interval_count then stay 0, because
                // their fallback values are set only in the inner catches, and adOpen stays false.
                JSONObject json = new JSONObject(config);
                // getString throws JSONException when the key is absent, and the empty catch
                // leaves the field null.
                try{entity.gdtId = json.getString("gdtId");}catch (JSONException e){ }
                try{entity.gdtCp = json.getString("gdtCp");}catch (JSONException e){ }
                try{entity.gdtBanner = json.getString("gdtBanner");}catch (JSONException e){ }
                try{entity.gdtKp = json.getString("gdtKp");}catch (JSONException e){ }
                try{entity.gdtNativeId = json.getString("gdtNativeId");}catch (JSONException e){ }
                try{entity.gdtNativeId2 = json.getString("gdtNativeId2");}catch (JSONException e){ }
                try{entity.gdtNativeId3 = json.getString("gdtNativeId3");}catch (JSONException e){ }
                try{entity.gdtNativeId4 = json.getString("gdtNativeId4");}catch (JSONException e){ }
                try{entity.gdtNativeId5 = json.getString("gdtNativeId5");}catch (JSONException e){ }
                try{entity.gdtNativeId6 = json.getString("gdtNativeId6");}catch (JSONException e){ }
                try{entity.gdtNativeId7 = json.getString("gdtNativeId7");}catch (JSONException e){ }
                try{entity.gdtNativeId8 = json.getString("gdtNativeId8");}catch (JSONException e){ }
                try{entity.gdtNativeId9 = json.getString("gdtNativeId9");}catch (JSONException e){ }
                try{entity.gdtNativeId10 = json.getString("gdtNativeId10");}catch (JSONException e){ }
                try{entity.gdtRewardId = json.getString("gdtRewardId");}catch (JSONException e){ }
                //华为
                try{entity.gdtKpHW = json.getString("gdtKpHW");}catch (JSONException e){ }
                try{entity.gdtCpHW = json.getString("gdtCpHW");}catch (JSONException e){ }
                try{entity.gdtNativeIdHW1 = json.getString("gdtNativeIdHW1");}catch (JSONException e){ }
                try{entity.gdtNativeIdHW2 = json.getString("gdtNativeIdHW2");}catch (JSONException e){ }
                try{entity.gdtNativeIdHW3 = json.getString("gdtNativeIdHW3");}catch (JSONException e){ }
                try{entity.gdtNativeIdHW4 = json.getString("gdtNativeIdHW4");}catch (JSONException e){ }
                try{entity.hwId = json.getString("hwId");}catch (JSONException e){ }
                try{entity.hwCp = json.getString("hwCp");}catch (JSONException e){ }
                try{entity.hwBanner = json.getString("hwBanner");}catch (JSONException e){ }
                try{entity.hwKp = json.getString("hwKp");}catch (JSONException e){ }
                try{entity.hwNative = json.getString("hwNative");}catch (JSONException e){ }
                try{entity.hwNative1 = json.getString("hwNative1");}catch (JSONException e){ }
                try{entity.hwNative2 = json.getString("hwNative2");}catch (JSONException e){ }
                try{entity.hwNative3 = json.getString("hwNative3");}catch (JSONException e){ }
                //穿山甲
                try{entity.csjId = json.getString("csjId");}catch (JSONException e){}
                try{entity.csjKp = json.getString("csjKp");}catch (JSONException e){}
                try{entity.csjCp = json.getString("csjCp");}catch (JSONException e){}
                try{entity.csjNativeId0 = json.getString("csjNativeId0");}catch (JSONException e){}
                try{entity.csjNativeId1 = json.getString("csjNativeId1");}catch (JSONException e){}
                try{entity.csjNativeId2 = json.getString("csjNativeId2");}catch (JSONException e){}
                try{entity.csjNativeId3 = json.getString("csjNativeId3");}catch (JSONException e){}

                try{entity.channel_ali = json.getBoolean("channel_ali");}catch (JSONException e){ }
                try{entity.channel_gdt = json.getBoolean("channel_gdt");}catch (JSONException e){ }
                try{entity.channel_baidu = json.getBoolean("channel_baidu");}catch (JSONException e){ }
                try{entity.channel_360 = json.getBoolean("channel_360");}catch (JSONException e){ }
                try{entity.channel_xiaomi = json.getBoolean("channel_xiaomi");}catch (JSONException e){ }
                try{entity.channel_anzhi = json.getBoolean("channel_anzhi");}catch (JSONException e){ }
                try{entity.channel_oppo = json.getBoolean("channel_oppo");}catch (JSONException e){ }
                try{entity.channel_huawei = json.getBoolean("channel_huawei");}catch (JSONException e){ }
                try{entity.channel_honor = json.getBoolean("channel_honor");}catch (JSONException e){ }
                try{entity.channel_vivo = json.getBoolean("channel_vivo");}catch (JSONException e){ }
                //广告间隔
                try{entity.reward_interval = json.getInt("reward_interval");}catch (JSONException e){ }
                // The catch puts back 30, the same value as the declared default.
                try{entity.cp_interval = json.getInt("cp_interval");}catch (JSONException e){ entity.cp_interval = 30;}
                try{entity.scale = json.getInt("scale");}catch (JSONException e){ }
                try{entity.scale_completion = json.getString("scale_completion");}catch (JSONException e){ }
                //首页横幅比例 1:1 1:2
                try{entity.showW = json.getInt("showW");}catch (JSONException e){ }
                //cp广告比例
                try{entity.cp_scale = json.getInt("cp_scale");}catch (JSONException e){ entity.cp_scale = 30;}
                //是否开启全屏广告
                try{entity.fullA = json.getInt("fullA");}catch (JSONException e){ entity.fullA = 0;}

                //广告时间间隔，默认1小时
                try{entity.interval_time = json.getInt("interval_time");}catch (JSONException e){ entity.interval_time = 60 * 60 * 1000;}
                //广告点击次数间隔，默认2次
                try{entity.interval_count = json.getInt("interval_count");}catch (JSONException e){ entity.interval_count = 2;}

                try{entity.check_text_url = json.getString("check_text_url");}catch (JSONException e){}

                try{entity.mt_url = json.getString("mt_url");}catch (JSONException e){}
                try{entity.elm_url = json.getString("elm_url");}catch (JSONException e){}
                try{entity.check_key = json.getString("check_key");}catch (JSONException e){}

                //输入参数标识的渠道
                entity.currentChannel = channel;
                // currentChannel must be assigned before this block and the next, because both
                // compare it against the whitelist entries.
                try {
                    //请求中的渠道白名单渠道
                    entity.specialChannels = json.getString("specialChannels");
                    // A blank or missing value leaves specialChannelsArray empty and
                    // isSpecialChannel false.
                    if (!TextUtils.isEmpty(entity.specialChannels)) {
                        //分割渠道白名单
                        String[] Ids = entity.specialChannels.split("\\|");
                        entity.specialChannelsArray = Ids;
                        for (int i = 0; i < entity.specialChannelsArray.length; i++) {
                            String id = entity.specialChannelsArray[i];
                            // The loop does not stop at a match; a null or empty channel never
                            // matches.
                            if (!TextUtils.isEmpty(entity.currentChannel) && entity.currentChannel.equals(id)) {
                                //白名单渠道
                                entity.isSpecialChannel = true;
                            }
                        }
                    }
                } catch (JSONException ex) {
                }

                // Same parsing as the block above, read from the fsOpenChannels key and setting
                // isFsOpen.
                try {
                    //请求中的渠道白名单渠道（开关是否开启的渠道白名单）
                    entity.fsOpenChannel = json.getString("fsOpenChannels");
                    if (!TextUtils.isEmpty(entity.fsOpenChannel)) {
                        //分割渠道白名单
                        String[] Ids = entity.fsOpenChannel.split("\\|");
                        entity.fsOpenChannelsArray = Ids;
                        for (int i = 0; i < entity.fsOpenChannelsArray.length; i++) {
                            String id = entity.fsOpenChannelsArray[i];
                            if (!TextUtils.isEmpty(entity.currentChannel) && entity.currentChannel.equals(id)) {
                                //白名单渠道
                                entity.isFsOpen = true;
                            }
                        }
                    }
                } catch (JSONException ex) {
                }

                try {
                    entity.featureSwitches = json.getString("featureSwitches");
                    // Called on the new entity, so the three feature maps filled are the ones on
                    // the parsed object, not on this one.
                    entity.parseFeatureSwitches(entity.featureSwitches);
                } catch (JSONException e) { }
                // Runs after every channel_* flag is read, since it picks one of them by channel
                // name.
                entity.adOpen = checkAdOpen(entity, channel);
            }catch (JSONException e){

            }
        return entity;
    }

    /**
     * Maps the channel string to its matching channel_* flag; a null or unknown channel, or a null
     * config, gives false.
     */
    private boolean checkAdOpen(Config config, String channel){
        if (config == null) return false;

        if (CHANNEL_360.equals(channel)){
            return config.channel_360 ? true : false;
        }else if (CHANNEL_BD.equals(channel)){
            return config.channel_baidu ? true : false;
        }else if (CHANNEL_GDT.equals(channel)){
            return config.channel_gdt ? true : false;
        }else if (CHANNEL_XIAOMI.equals(channel)){
            return config.channel_xiaomi ? true : false;
        }else if (CHANNEL_ALI.equals(channel)){
            return config.channel_ali ? true : false;
        }else if (CHANNEL_AZ.equals(channel)){
            return config.channel_anzhi ? true : false;
        }else if (ChANNEL_OPPO.equals(channel)){
            return config.channel_oppo ? true : false;
        }else if (ChANNEL_HUAWEI.equals(channel)){
            return config.channel_huawei ? true : false;
        }else if (ChANNEL_HONOR.equals(channel)){
            return config.channel_honor ? true : false;
        }else if (ChANNEL_VIVO.equals(channel)){
            return config.channel_vivo ? true : false;
        }
        return false;
    }

    /**
     * Lists only part of the fields; the IDs and flags left out do not appear in the output.
     */
    @Override
    public String toString() {
        return "Config{" +
                "  gdtId='" + gdtId + '\'' +
                ", gdtCp='" + gdtCp + '\'' +
                ", gdtBanner='" + gdtBanner + '\'' +
                ", gdtKp='" + gdtKp + '\'' +
                ", gdtNativeId='" + gdtNativeId + '\'' +
                ", gdtNativeId2='" + gdtNativeId2 + '\'' +
                ", gdtNativeId3='" + gdtNativeId3 + '\'' +
                ", gdtNativeId4='" + gdtNativeId4 + '\'' +
                ", gdtRewardId='" + gdtRewardId + '\'' +
                ", hwId='" + hwId + '\'' +
                ", hwBanner='" + hwBanner + '\'' +
                ", hwCp='" + hwCp + '\'' +
                ", hwKp='" + hwKp + '\'' +
                ", hwNative='" + hwNative + '\'' +
                ", channel_ali=" + channel_ali +
                ", channel_gdt=" + channel_gdt +
                ", channel_baidu=" + channel_baidu +
                ", channel_360=" + channel_360 +
                ", channel_xiaomi=" + channel_xiaomi +
                ", channel_anzhi=" + channel_anzhi +
                ", channel_oppo=" + channel_oppo +
                ", channel_huawei=" + channel_huawei +
                ", channel_honor=" + channel_honor +
                ", channel_vivo=" + channel_vivo +
                ", versionCode=" + versionCode +
                ", ad_channel_anzhi='" + ad_channel_anzhi + '\'' +
                ", ad_channel_gdt='" + ad_channel_gdt + '\'' +
                ", ad_channel_bd='" + ad_channel_bd + '\'' +
                ", ad_channel_360='" + ad_channel_360 + '\'' +
                ", ad_channel_xiaomi='" + ad_channel_xiaomi + '\'' +
                ", ad_channel_ali='" + ad_channel_ali + '\'' +
                ", ad_channel_oppo='" + ad_channel_oppo + '\'' +
                ", ad_channel_huawei='" + ad_channel_huawei + '\'' +
                ", ad_channel_vivo='" + ad_channel_vivo + '\'' +
                ", ad_channel_honor='" + ad_channel_honor + '\'' +
                ", scale='" + scale + '\'' +
                ", scale_completion='" + scale_completion + '\'' +
                ", cp_scale=" + cp_scale +
                ", showW=" + showW +
                ", reward_interval=" + reward_interval +
                ", cp_interval=" + cp_interval +
                ", interval_time=" + interval_time +
                ", interval_count=" + interval_count +
                ", featureSwitches=" + featureSwitches +
                ", check_key=" + check_key +
                ", check_text_url=" + check_text_url +
                '}';
    }

    public String getGdtId() {
        return gdtId;
    }

    public String getGdtCp() {
        return gdtCp;
    }

    public String getGdtBanner() {
        return gdtBanner;
    }

    public String getGdtNativeId() {
        return gdtNativeId;
    }

    public String getGdtNativeId2() {
        return gdtNativeId2;
    }

    public String getGdtNativeId3() {
        return gdtNativeId3;
    }

    public String getGdtNativeId4() {
        return gdtNativeId4;
    }

    public boolean isChannel_ali() {
        return channel_ali;
    }

    public boolean isChannel_gdt() {
        return channel_gdt;
    }

    public boolean isChannel_baidu() {
        return channel_baidu;
    }

    public boolean isChannel_360() {
        return channel_360;
    }

    public boolean isChannel_xiaomi() {
        return channel_xiaomi;
    }

    public boolean isChannel_anzhi() {
        return channel_anzhi;
    }

    public boolean isChannel_oppo() {
        return channel_oppo;
    }

    public boolean isChannel_huawei() {
        return channel_huawei;
    }

    public boolean isChannel_vivo() {
        return channel_vivo;
    }

    public boolean isChannel_honor() {
        return channel_honor;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getAd_channel_anzhi() {
        return ad_channel_anzhi;
    }

    public String getAd_channel_gdt() {
        return ad_channel_gdt;
    }

    public String getAd_channel_bd() {
        return ad_channel_bd;
    }

    public String getAd_channel_360() {
        return ad_channel_360;
    }

    public String getAd_channel_xiaomi() {
        return ad_channel_xiaomi;
    }

    public String getAd_channel_ali() {
        return ad_channel_ali;
    }

    public String getAd_channel_oppo() {
        return ad_channel_oppo;
    }

    public String getAd_channel_huawei() {
        return ad_channel_huawei;
    }

    public String getAd_channel_honor() {
        return ad_channel_honor;
    }

    public String getAd_channel_vivo() {
        return ad_channel_vivo;
    }

    public int getScale() {
        return scale;
    }

    public String getScale_completion() {
        return scale_completion;
    }

    public int getCp_scale() {
        return cp_scale;
    }

    public String getGdtKp() {
        return gdtKp;
    }

    /**
     * Returns the parsed switch for the key; an empty or null key, or a key not listed in
     * featureSwitches, gives defaultValue.
     */
    public boolean isFeatureEnabled(String key, boolean defaultValue){
        if (TextUtils.isEmpty(key)) return defaultValue;
        Boolean value = featureSwitchMap.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Features not listed in featureSwitches count as off.
     */
    public boolean isFeatureEnabled(String key){
        return isFeatureEnabled(key, false);
    }

    /**
     * The default is used only when the key has no switch entry; a listed feature that is off
     * always gives false. Example: "demo:1,open=3,time=2h" stores true, 3 and 7,200,000, so (demo,
     * 2, 7,200,000) is false and (demo, 3, 7,200,000) is true.
     */
    public boolean isFeatureReady(String key, int openCount, long installTime, boolean defaultValue){
        Boolean enabled = featureSwitchMap.get(key);
        if (enabled == null) return defaultValue;
        if (!enabled) return false;

        Integer minOpenCount = featureOpenCountMap.get(key);
        // A feature with no open=N value skips this check.
        if (minOpenCount != null && openCount < minOpenCount) return false;

        Long installTimeout = featureInstallTimeoutMap.get(key);
        // installTime is compared with the stored duration in milliseconds, so callers must pass
        // it in the same unit; a feature with no time value skips this check.
        if (installTimeout != null && installTime < installTimeout) return false;

        return true;
    }

    /**
     * Expects entries such as "key:flag,open=N,time=D" separated by pipes; the maps are cleared
     * first, so a blank string leaves every feature unlisted.
     */
    private void parseFeatureSwitches(String fs){
        featureSwitchMap.clear();
        featureOpenCountMap.clear();
        featureInstallTimeoutMap.clear();
        if (TextUtils.isEmpty(fs)) return;

        String[] items = fs.split("\\|");
        for (String item : items){
            if (TextUtils.isEmpty(item)) continue;

            // Limit 2 keeps any further colons inside the value part; an entry with no colon is
            // skipped.
            String[] entry = item.split(":", 2);
            if (entry.length != 2) continue;

            String key = entry[0].trim();
            if (TextUtils.isEmpty(key)) continue;

            // An empty value part still gives one empty element, which parseFeatureEnabled reads
            // as off.
            String[] values = entry[1].split(",");
            // A key that appears twice takes the later flag, but open or time values set by the
            // earlier entry stay unless the later one replaces them.
            featureSwitchMap.put(key, parseFeatureEnabled(values[0].trim()));

            for (int i = 1; i < values.length; i++){
                String[] valueKV = values[i].split("=", 2);
                // Pieces without an equals sign are ignored, as are keys other than open and time.
                if (valueKV.length != 2) continue;

                String valueKey = valueKV[0].trim();
                String valueText = valueKV[1].trim();
                try {
                    if ("open".equals(valueKey)){
                        featureOpenCountMap.put(key, Integer.parseInt(valueText));
                    } else if ("time".equals(valueKey)){
                        long duration = parseDurationToMillis(valueText);
                        // A zero, negative or unreadable duration is not stored, so the time check
                        // is skipped for that feature.
                        if (duration > 0){
                            featureInstallTimeoutMap.put(key, duration);
                        }
                    }
                } catch (NumberFormatException ignore){ }
            }
        }
    }

    /**
     * "1" must match exactly; true, open, on and yes match in any letter case. Anything else,
     * including "0", counts as off.
     */
    private boolean parseFeatureEnabled(String value){
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "open".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
    }

    /**
     * A number with no suffix is read as minutes. Examples: "30s" gives 30,000, "2h" gives
     * 7,200,000, "90" gives 5,400,000, and "1d" gives 86,400,000.
     */
    private long parseDurationToMillis(String value){
        if (TextUtils.isEmpty(value)) return 0;
        String text = value.trim();
        // The last character is taken as the unit before the number is read, so a bare suffix such
        // as "h" leaves an empty number and returns 0.
        char unit = Character.toLowerCase(text.charAt(text.length() - 1));
        long multiplier = 60 * 1000;
        if (unit == 's'){
            multiplier = 1000;
            text = text.substring(0, text.length() - 1);
        } else if (unit == 'm'){
            multiplier = 60 * 1000;
            text = text.substring(0, text.length() - 1);
        } else if (unit == 'h'){
            multiplier = 60 * 60 * 1000;
            text = text.substring(0, text.length() - 1);
        } else if (unit == 'd'){
            multiplier = 24 * 60 * 60 * 1000;
            text = text.substring(0, text.length() - 1);
        }

        try {
            // A negative number parses and gives a negative result, which the caller drops because
            // it is not greater than 0.
            return Long.parseLong(text.trim()) * multiplier;
        } catch (NumberFormatException e){
            return 0;
        }
    }

    /**
     * With nothing stored, each call returns a new default Config that is not kept, so changes
     * made to it are lost.
     */
    public static Config getInstance(){
        return instance != null ? instance : new Config();
    }

    /**
     * Replaces the shared instance directly, with no parsing; passing null makes getInstance go
     * back to returning new defaults.
     */
    public static void setConfig(Config config){
        instance = config;
    }
}
