/*
 * Static helpers: compare the device clock with a timestamp string, check whether an active
 * network is available, and read an application meta-data entry as text.
 */
package com.cc.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    /**
     * 判断系统时间是否在指定时间的后面
     *
     * @param msgTime 指定时间
     */
    public static boolean isTodayAfter(String msgTime) {
        boolean isTodayAfter = false;
        try {
            // Parsed in the device's default time zone, so the result depends on the phone's zone
            // setting.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");// 秒级
            Date now = new Date(); // 当前手机时间
            Date date = dateFormat.parse(msgTime); // 指定时间
            isTodayAfter = now.after(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isTodayAfter;
    }

    public static boolean isNetConnected(Context context) {
        // Reading the active network needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // No active network gives null, which is reported as not connected.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

    /**
     * Any meta-data type is returned through toString; for example, integer 5 becomes "5". A
     * missing key, a missing bundle or a failed lookup returns defaultValue.
     */
    public static String getMetaDataValue(Context context, String key, String defaultValue) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (null != value) ? value.toString() : defaultValue;
    }
}
