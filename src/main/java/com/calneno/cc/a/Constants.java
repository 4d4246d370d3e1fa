/*
 * Shared compile-time constants for the app: asset URI prefixes, key strings for stored values and
 * Intent extras, on/off flag values, ad identifiers and a fixed timestamp string. It holds no
 * state or behaviour; other code reads these values by name.
 */
package com.calneno.cc.a;

public class Constants {
    public static final String URI_ASSETS = "assets://img/";
    public static final String URI_ASSETS_IMG = "img/";
    public static final String URI_ASSETS_ROLE = "assets://role/";
    public static final String URI_ASSETS_SUFFIX = "assets://";
    public static final String CURRENT_PIC = "current_pic";


    public static final int MAX_IMAGE_NUM = 70;
    public static final String FINAL = "finish";
    public static final String MARK = "mark";
    public static final String LEVEL_MODE = "level_mode";
    public static final String LEVEL_NUM = "level_num";
    public static final String OPEN_SOUND = "sound";

    /**
     * Key names for values placed in and read from Intent extras, so sender and receiver use the
     * same string.
     */
    public static final String INTENT_KEY_COL = "col";
    public static final String INTENT_KEY_LIST = "list";
    public static final String INTENT_KEY_PIC_PATH = "picPath";
    public static final String INTENT_KEY_CUR_KEY = "cur_key";
    public static final String INTENT_KEY_CUR_MODE = "cur_mode";
    public static final String IS_FIRST = "IS_FIRST";
    /**
     * Short flag keys grouped under SHOW_; they are plain strings and carry no logic here.
     */
    public static final String SHOW_WDJ = "wdj";
    public static final String SHOW_GDT = "gdt";
    public static final String SHOW_SJ = "sj";
    public static final String SHOW_BD = "bd";
    public final static String SHOW_AM = "am";
    /**
     * CLOSE is 1 and OPEN is 0, so an int flag that was never set (default 0) compares equal to
     * OPEN.
     */
    public static final int CLOSE = 1;
    public static final int OPEN = 0;
    public static final int SHOW_AD_NUM = 1;
    public static final int COUNT_DOWN_SECEND = 5;//开屏广告的倒计时秒数
    /**
     * Ad identifiers are plain strings and are not checked here.
     */
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH = "YOUR_GDT_SPLASH_ID";//开屏广告编号
    public static final String GDT_BANNER = "YOUR_GDT_BANNER_ID";//bann横幅ad
    public static final String GDT_CP ="YOUR_GDT_CP_ID";//插屏广告

    public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";//百度API
    public static final String BAIDU_BANNER = "YOUR_BAIDU_BANNER_ID";//百度Banner编号
    public static final String BAIDU_CP = "YOUR_BAIDU_CP_ID";//插屏编号



    public static final String ADS_APP_ID = "YOUR_ADS_APP_ID";
    public static final String ADS_SECRET_KEY = "YOUR_ADS_SECRET_KEY";
    public static final String ADS_BANNER = "YOUR_ADS_BANNER_ID";

    public static final String ADS_interstitial = "YOUR_ADS_INTERSTITIAL_ID";

    public static final String ADS_appwall = "YOUR_ADS_APPWALL_ID";

    public static final String AIMENG_APP_KEY = "YOUR_AIMENG_APP_KEY";
    public static final String JUYOU_APP_KEY = "YOUR_JUYOU_APP_KEY";

    /**
     * Written in the "yyyy-MM-dd HH:mm:ss" pattern that Util.isTodayAfter parses, so it can be
     * compared with the device clock.
     */
    public static final String OPEN_TIME = "2016-11-04 18:00:00";
}
