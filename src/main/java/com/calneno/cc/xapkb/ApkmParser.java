/*
 * Reads an APKM zip archive into an XApk.XApkManifest. parseApkm looks up the root info.json
 * entry, and parseInfoJson reads it as UTF-8 text and hands it to JsonUtils to fill an InfoJson.
 * convertInfoJsonToManifest then copies its fields onto a manifest, using placeholder values for
 * missing ones. If info.json is absent or yields nothing, a placeholder manifest is used instead,
 * so the split list is still filled from every ".apk" entry. isValidApkm is a separate check,
 * requiring info.json plus at least one ".apk" entry, and parseApkm does not call it.
 */
package com.calneno.cc.xapkb;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * APKM 文件解析器
 * APKM 格式包含 info.json 文件的包信息
 */
public class ApkmParser {
    private static final String TAG = "ApkmParser";

    /**
     * APKM info.json 文件的数据结构
     */
    public static class InfoJson implements Jsonable {
        /**
         * pname and package_name carry the same value under two key spellings; getPackageName
         * prefers pname.
         */
        @SerializedName("pname")
        @Expose
        public String pname;

        @SerializedName("package_name")
        @Expose
        public String package_name;

        @SerializedName("app_name")
        @Expose
        public String appName;

        /**
         * release_version and version_name are alternative keys for one value, as are
         * versioncode/version_code and min_api/min_sdk_version; each getter below picks the first
         * non-null of its pair.
         */
        @SerializedName("release_version")
        @Expose
        public String release_version;

        @SerializedName("version_name")
        @Expose
        public String version_name;

        @SerializedName("version_code")
        @Expose
        public String version_code;

        @SerializedName("versioncode")
        @Expose
        public String versioncode;

        @SerializedName("min_api")
        @Expose
        public String min_api;

        @SerializedName("min_sdk_version")
        @Expose
        public String min_sdk_version;

        /**
         * Unlike the other fields this is an Integer, so a missing key leaves it null rather than
         * 0; the conversion into a manifest does not read it.
         */
        @SerializedName("target_sdk_version")
        @Expose
        public Integer targetSdkVersion;

        /**
         * 获取包名（优先使用 pname，回退到 package_name）
         */
        public String getPackageName() {
            // Example: {"package_name":"a.b"} has no pname, so "a.b" is returned; null comes back
            // only when both keys are missing.
            return pname != null ? pname : package_name;
        }

        /**
         * 获取版本名称（优先使用 release_version，回退到 version_name）
         */
        public String getVersionName() {
            return release_version != null ? release_version : version_name;
        }

        /**
         * 获取版本号（优先使用 versioncode，回退到 version_code）
         */
        public String getVersionCode() {
            return versioncode != null ? versioncode : version_code;
        }

        /**
         * 获取最小 SDK 版本（优先使用 min_api，回退到 min_sdk_version）
         */
        public String getMinSdkVersion() {
            return min_api != null ? min_api : min_sdk_version;
        }

        @Override
        public String toJson() {
            // Serializes through the same JsonUtils helper that parseInfoJson uses to read the
            // file.
            return JsonUtils.objectToJson(this);
        }
    }

    /**
     * 解析 APKM 文件
     *
     * @param zipFile APKM 文件
     * @return XApkManifest 实例，解析失败返回 null
     */
    public static XApk.XApkManifest parseApkm(ZipFile zipFile) {
        // A null archive gets the same null result as any exception caught below, so callers must
        // handle null.
        if (zipFile == null) {
            Log.e(TAG, "ZipFile 为 null");
            return null;
        }

        try {
            // 1. 尝试读取 info.json
            XApk.XApkManifest manifest = null;
            // getEntry matches the exact entry name, so only a root-level "info.json" is found,
            // not "sub/info.json".
            ZipArchiveEntry infoEntry = zipFile.getEntry("info.json");

            if (infoEntry != null) {
                try {
                    InfoJson infoJson = parseInfoJson(zipFile, infoEntry);
                    if (infoJson != null) {
                        manifest = convertInfoJsonToManifest(infoJson);
                    } else {
                        Log.w(TAG, "parseInfoJson 返回 null");
                    }
                } catch (Exception e) {
                    // Exceptions raised while converting are caught here so the placeholder
                    // manifest below is still built; parseInfoJson already turns its own failures
                    // into null.
                    Log.e(TAG, "解析 info.json 失败，使用降级方案", e);
                    e.printStackTrace();
                }
            } else {
                Log.w(TAG, "未找到 info.json");
            }

            // 2. 如果 info.json 解析失败，创建默认的 manifest
            if (manifest == null) {
                // Same defaults the conversion uses per field, except Label, which is "APKM
                // Application" here and "Unknown" there.
                manifest = new XApk.XApkManifest();
                manifest.Label = "APKM Application";
                manifest.VersionName = "1.0";
                manifest.VersionCode = "1";
                manifest.PackageName = "com.unknown.package";
                manifest.XApkVersion = 1;
            }

            // 3. 添加 split APKs
            manifest.splitApks = new ArrayList<>();

            // Scans every entry and keeps names ending in ".apk"; the test is case-sensitive,
            // names keep their directory prefix (e.g. "splits/config.en.apk"), and order follows
            // the archive's enumeration. With no .apk entries the manifest is still returned, with
            // an empty list.
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                String name = entry.getName();

                if (name.endsWith(".apk")) {
                    XApk.SplitApk split = new XApk.SplitApk();
                    split.file = name;
                    manifest.splitApks.add(split);
                }
            }

            return manifest;

        } catch (Exception e) {
            Log.e(TAG, "解析 APKM 失败", e);
            return null;
        }
    }

    /**
     * 解析 info.json 文件
     */
    private static InfoJson parseInfoJson(ZipFile zipFile, ZipArchiveEntry entry) {
        try {
            // try-with-resources closes the reader and with it the entry stream; the text is
            // decoded as UTF-8 whatever the platform default charset is.
            try (InputStreamReader reader = new InputStreamReader(
                zipFile.getInputStream(entry), "UTF-8")) {

                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[1024];
                int len;
                // read returns -1 at end of stream; appending only len chars keeps stale data from
                // the previous 1024-char chunk out of the result.
                while ((len = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }

                return JsonUtils.objectFromJson(sb.toString(), InfoJson.class);
            }
        } catch (Exception e) {
            // Any read or parse error becomes null, which parseApkm treats like a missing
            // info.json.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将 InfoJson 转换为 XApkManifest
     */
    private static XApk.XApkManifest convertInfoJsonToManifest(InfoJson infoJson) {
        // Each field falls back independently: info.json with only app_name "Foo" yields Label
        // "Foo", PackageName "com.unknown.package", VersionName "1.0", VersionCode "1". splitApks
        // is left for parseApkm to fill.
        XApk.XApkManifest manifest = new XApk.XApkManifest();

        // 优先使用 pname，然后是 package_name
        manifest.PackageName = infoJson.getPackageName() != null
            ? infoJson.getPackageName()
            : "com.unknown.package";

        // 优先使用 release_version，然后是 version_name
        manifest.VersionName = infoJson.getVersionName() != null
            ? infoJson.getVersionName()
            : "1.0";

        // 优先使用 versioncode，然后是 version_code
        manifest.VersionCode = infoJson.getVersionCode() != null
            ? infoJson.getVersionCode()
            : "1";

        // 使用 app_name
        manifest.Label = infoJson.appName != null
            ? infoJson.appName
            : "Unknown";

        // XApkVersion 设为 1
        manifest.XApkVersion = 1;

        return manifest;
    }

    /**
     * 验证 APKM 文件是否有效
     */
    public static boolean isValidApkm(ZipFile zipFile) {
        // The cheap name lookup runs first; the entry scan then stops at the first ".apk" name it
        // meets.
        if (zipFile == null) return false;

        // APKM 文件必须包含 info.json
        ZipArchiveEntry infoEntry = zipFile.getEntry("info.json");
        if (infoEntry == null) return false;

        // 并且包含至少一个 .apk 文件
        Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        while (entries.hasMoreElements()) {
            ZipArchiveEntry entry = entries.nextElement();
            if (entry.getName().endsWith(".apk")) {
                return true;
            }
        }

        return false;
    }
}
