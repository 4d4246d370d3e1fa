package com.calneno.cc.extractor.items;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.calneno.cc.extractor.DisplayItem;

import java.io.File;

/**
 * An installed app of the export list: label, icon and version as PackageManager gives them, and
 * the size of its package files (the base APK and any split APKs).
 */
public class AppItem implements DisplayItem {

    private final PackageInfo packageInfo;
    private final String title;
    private final Drawable icon;
    private final long size;

    public AppItem(@NonNull Context context, @NonNull PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = packageInfo.applicationInfo;
        this.title = info.loadLabel(pm).toString().trim();
        this.icon = info.loadIcon(pm);
        long total = info.sourceDir == null ? 0 : new File(info.sourceDir).length();
        if (info.splitSourceDirs != null) {
            for (String split : info.splitSourceDirs) {
                total += new File(split).length();
            }
        }
        this.size = total;
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    public String getVersionName() {
        return packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    public int getVersionCode() {
        return packageInfo.versionCode;
    }

    /** The base APK. */
    public String getSourcePath() {
        return packageInfo.applicationInfo.sourceDir;
    }

    /** The split APKs, or an empty array. */
    public String[] getSplitSourceDirs() {
        String[] splits = packageInfo.applicationInfo.splitSourceDirs;
        return splits == null ? new String[0] : splits;
    }

    /** Installed from split APKs: exported as one .xapk. */
    public boolean isSplitApp() {
        return getSplitSourceDirs().length > 0;
    }

    public boolean isSystemApp() {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public Drawable getIconDrawable() {
        return icon;
    }

    @Override
    public String getDescription() {
        return packageInfo.packageName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPath() {
        return getSourcePath();
    }

    /** System apps stand out by their title colour. */
    @Override
    public boolean isRedMarked() {
        return isSystemApp();
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public Object getAdView() {
        return null;
    }
}
