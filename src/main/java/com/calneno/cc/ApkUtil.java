/*
 * Reads app details from an APK file on disk and compares a package with what the device has
 * installed. getApkFileInfo parses the archive through PackageManager, fills an AppInfoData record
 * and sets its installed flag from that record's own getAppState result. getApkStateInOS walks the
 * installed package list by name and returns one of the three state codes declared here.
 */
package com.calneno.cc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.calneno.cc.model.AppInfoData;

import java.io.File;
import java.util.List;

public class ApkUtil {
    public static final int INSTALLED = 0;
    public static final int UNINSTALLED = 1;
    public static final int INSTALLED_UPDATE = 2;

    public static AppInfoData getApkFileInfo(Context context, String apkFilePath) {
        File apkFile = new File(apkFilePath);
        // Returns null for a missing path or a name without the ".apk" suffix; the suffix check
        // lowercases first, so "App.APK" passes.
        if (!apkFile.exists() || !apkFilePath.toLowerCase().endsWith(".apk")) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
        AppInfoData appInfoData = new AppInfoData();
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing both source paths at the archive lets the label and icon lookups below read
            // resources from the APK file itself.
            appInfo.sourceDir = apkFilePath;
            appInfo.publicSourceDir = apkFilePath;
            String appName = pm.getApplicationLabel(appInfo).toString();
            String packageName = appInfo.packageName;
            String version = packageInfo.versionName;
            Drawable icon = null;
            // An out-of-memory error while decoding the icon is only logged, and the record keeps
            // a null icon.
            try {
                icon = appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
            appInfoData.appName = appName;
            appInfoData.appIcon = icon;
            appInfoData.appPackageName = packageName;
            appInfoData.appVersion = version;
            appInfoData.appPath = apkFilePath;
            appInfoData.appLength = apkFile.length();

            // Any other state, such as INSTALLED_UPDATE, leaves the installed flag untouched.
            if (appInfoData.getAppState() == ApkUtil.INSTALLED) {
                appInfoData.setInstalled(true);
            } else if (ApkUtil.UNINSTALLED == appInfoData.getAppState()) {
                appInfoData.setInstalled(false);
            }
        } else {
            // A file the package manager cannot parse also yields null.
            return null;
        }
        return appInfoData;
    }

    public static int getApkStateInOS(PackageManager pm, String apkPkgName, int apkVersionCode) {
        List<PackageInfo> packlist = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (int i = 0; i < packlist.size(); i++) {
            PackageInfo pak = packlist.get(i);
            String packageName = pak.packageName;
            int versionCode = pak.versionCode;
            // The first package with a matching name decides the result: equal version codes give
            // INSTALLED, a newer file (12 against an installed 10) gives INSTALLED_UPDATE, and an
            // older file still counts as INSTALLED.
            if (apkPkgName.equals(packageName)) {
                if (apkVersionCode == versionCode) {
                    return INSTALLED;
                } else if (apkVersionCode > versionCode) {
                    return INSTALLED_UPDATE;
                }else {
                    return INSTALLED;
                }
            }
        }
        // Reached only when no installed package has the given name.
        return UNINSTALLED;
    }
}
