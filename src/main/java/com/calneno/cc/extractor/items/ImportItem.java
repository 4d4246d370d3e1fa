package com.calneno.cc.extractor.items;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneno.cc.R;
import com.calneno.cc.extractor.DisplayItem;
import com.calneno.cc.xapkb.XApk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A file of the package-files or custom-suffix list. A package file is read once, when the item is
 * made (on the scanning thread): an .apk through PackageManager, an .xapk, .apks or .apkm through
 * xapkb's XApk. A package file that can't be read keeps its file name, has no PackageInfo and is
 * marked red.
 */
public class ImportItem implements DisplayItem {

    public enum ImportType {
        /** A single .apk file. */
        APK,
        /** A bundle of APKs: .xapk, .apks or .apkm. */
        XAPK,
        /** Any other suffix the custom-suffix tab lists. */
        OTHER
    }

    private final FileItem fileItem;
    private final ImportType importType;
    private final String fileTypeLabel;
    private final long size;
    private final long lastModified;
    private PackageInfo packageInfo;
    private String itemName;
    private Drawable iconDrawable;

    public ImportItem(@NonNull Context context, @NonNull FileItem fileItem) {
        this.fileItem = fileItem;
        String name = fileItem.getName();
        int dot = name.lastIndexOf('.');
        String suffix = dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
        this.fileTypeLabel = suffix.toUpperCase(Locale.ROOT);
        this.size = fileItem.length();
        this.lastModified = fileItem.lastModified();
        this.itemName = name;
        if ("apk".equals(suffix)) {
            importType = ImportType.APK;
            readApk(context);
        } else if ("xapk".equals(suffix) || "apks".equals(suffix) || "apkm".equals(suffix)) {
            importType = ImportType.XAPK;
            readXApk(context);
        } else {
            importType = ImportType.OTHER;
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.icon_file);
        }
    }

    private void readApk(Context context) {
        PackageManager pm = context.getPackageManager();
        String path = fileItem.getPath();
        try {
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                // Label and icon load from sourceDir, which must name the archive itself.
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
                itemName = info.applicationInfo.loadLabel(pm).toString();
                iconDrawable = info.applicationInfo.loadIcon(pm);
                packageInfo = info;
            }
        } catch (RuntimeException ignored) {
            // A broken archive is listed as unreadable.
        }
        if (iconDrawable == null) {
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.icon_apk);
        }
    }

    private void readXApk(Context context) {
        XApk xApk = new XApk(fileItem.getFile());
        try {
            XApk.XApkManifest manifest = xApk.getManifest();
            if (manifest != null) {
                PackageInfo info = new PackageInfo();
                info.packageName = manifest.PackageName;
                info.versionName = manifest.VersionName;
                try {
                    info.versionCode = Integer.parseInt(String.valueOf(manifest.VersionCode).trim());
                } catch (NumberFormatException ignored) {
                }
                ApplicationInfo applicationInfo = new ApplicationInfo();
                applicationInfo.packageName = manifest.PackageName;
                applicationInfo.nonLocalizedLabel = manifest.getLabel();
                applicationInfo.sourceDir = fileItem.getPath();
                info.applicationInfo = applicationInfo;
                packageInfo = info;
                if (manifest.getLabel() != null && !manifest.getLabel().trim().isEmpty()) {
                    itemName = manifest.getLabel();
                }
                try {
                    iconDrawable = xApk.getIcon(context.getResources());
                } catch (RuntimeException ignored) {
                    // No usable icon.png: the type's own icon below.
                }
            }
        } finally {
            if (xApk.xapkFile != null) {
                xApk.close();
            }
        }
        if (iconDrawable == null) {
            iconDrawable = ContextCompat.getDrawable(context, R.drawable.icon_xapk);
        }
    }

    public ImportType getImportType() {
        return importType;
    }

    public FileItem getFileItem() {
        return fileItem;
    }

    /** The app's label for a readable package file, else the file name. */
    public String getItemName() {
        return itemName;
    }

    public String getLastModifiedDisplayText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(lastModified));
    }

    /** The suffix in capitals ("APK", "XAPK", "APKS"...), empty for a name without one. */
    public String getFileTypeLabel() {
        return fileTypeLabel;
    }

    /** "versionName (versionCode)" for a readable package file, else empty. */
    public String getVersionDisplayText() {
        if (packageInfo == null) {
            return "";
        }
        String versionName = packageInfo.versionName == null ? "" : packageInfo.versionName;
        return versionName + " (" + packageInfo.versionCode + ")";
    }

    @Nullable
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    @Override
    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    @Override
    public String getDescription() {
        return getLastModifiedDisplayText();
    }

    @Override
    public String getTitle() {
        return itemName;
    }

    @Override
    public String getPath() {
        return fileItem.getPath();
    }

    /** A package file that could not be read. */
    @Override
    public boolean isRedMarked() {
        return importType != ImportType.OTHER && packageInfo == null;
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
