/*
 * Identifies which split-package archive format a file holds. detectFormat first guesses from the
 * file extension, then opens the file as a ZIP and asks detectFormatByContent to look for marker
 * entries. A format found from content wins over the extension, which is used only when the
 * content gives no answer. Read failures yield UNKNOWN rather than an exception, and once opened
 * the ZIP is closed in the finally block. The remaining methods wrap detection for callers and
 * give display text for each format.
 */
package com.calneno.cc.xapkb;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class UniversalPackageParser {
    private static final String TAG = "UniversalPackageParser";

    public static PackageFormat detectFormat(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            Log.e(TAG, "文件不存在或无效: " + file);
            return PackageFormat.UNKNOWN;
        }

        // Extension matching is case-insensitive, so App.XAPK counts as XAPK.
        String filename = file.getName().toLowerCase();
        PackageFormat formatByExtension = PackageFormat.UNKNOWN;

        if (filename.endsWith(".xapk")) {
            formatByExtension = PackageFormat.XAPK;
        } else if (filename.endsWith(".apks")) {
            formatByExtension = PackageFormat.APKS;
        } else if (filename.endsWith(".apkm")) {
            formatByExtension = PackageFormat.APKM;
        }

        ZipFile zipFile = null;
        try {
            // Opening throws IOException for a file that is not a readable ZIP. That lands in the
            // catch below and returns UNKNOWN even if the extension was recognised.
            zipFile = new ZipFile(file);
            PackageFormat formatByContent = detectFormatByContent(zipFile);
            
            if (formatByContent != PackageFormat.UNKNOWN) {
                if (formatByExtension != PackageFormat.UNKNOWN && 
                    formatByExtension != formatByContent) {
                    Log.w(TAG, String.format(
                        "文件扩展名 (%s) 与实际内容 (%s) 不匹配，以内容为准",
                        formatByExtension, formatByContent
                    ));
                }
                return formatByContent;
            }
            
            // Reached when content detection returns UNKNOWN, for example a .apks file with no
            // marker and no .apk entry, which is still reported as APKS.
            if (formatByExtension != PackageFormat.UNKNOWN) {
                Log.i(TAG, "根据文件扩展名识别为: " + formatByExtension);
                return formatByExtension;
            }
            
            return PackageFormat.UNKNOWN;
        } catch (IOException e) {
            Log.e(TAG, "读取文件失败: " + file.getName(), e);
            return PackageFormat.UNKNOWN;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Log.e(TAG, "关闭 ZipFile 失败", e);
                }
            }
        }
    }

    /**
     * Marker files are checked in priority order, so an archive holding both manifest.json and
     * info.json is reported as XAPK. getEntry looks up exact names, so a marker stored inside a
     * folder is not seen.
     */
    private static PackageFormat detectFormatByContent(ZipFile zipFile) {
        try {
            if (zipFile.getEntry("manifest.json") != null) {
                Log.i(TAG, "检测到 manifest.json，识别为 XAPK 格式");
                return PackageFormat.XAPK;
            }

            if (zipFile.getEntry("BundleConfig.pb") != null) {
                Log.i(TAG, "检测到 BundleConfig.pb，识别为 APKS 格式");
                return PackageFormat.APKS;
            }

            if (zipFile.getEntry("info.json") != null) {
                Log.i(TAG, "检测到 info.json，识别为 APKM 格式");
                return PackageFormat.APKM;
            }

            // Without markers, any entry ending in .apk, at any depth and in any letter case, is
            // enough to treat the archive as XAPK.
            boolean hasApk = false;
            boolean hasObb = false;
            Enumeration<? extends ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                String name = entry.getName().toLowerCase();
                
                if (name.endsWith(".apk")) {
                    hasApk = true;
                }
                if (name.endsWith(".obb")) {
                    hasObb = true;
                }
            }

            if (hasApk) {
                Log.i(TAG, "检测到 APK 文件但无标准 manifest，按 XAPK 格式处理");
                return PackageFormat.XAPK;
            }

            Log.w(TAG, "ZIP 文件中未检测到有效的 APK 包结构");
            return PackageFormat.UNKNOWN;

        } catch (Exception e) {
            Log.e(TAG, "检测文件格式时出错", e);
            return PackageFormat.UNKNOWN;
        }
    }

    /**
     * Opens and scans the file on every call; no result is cached.
     */
    public static boolean isFormatSupported(File file) {
        PackageFormat format = detectFormat(file);
        return format.isSupported();
    }

    public static String getFormatDescription(PackageFormat format) {
        switch (format) {
            case XAPK:
                return "XAPK 格式 (APKPure 标准)";
            case APKS:
                return "APKS 格式 (Google App Bundle)";
            case APKM:
                return "APKM 格式 (APKMirror 标准)";
            case UNKNOWN:
            default:
                return "未知格式";
        }
    }
}
