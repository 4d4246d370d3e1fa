/*
 * Finds APK and XAPK package files on shared storage, reads their metadata into AppInfo objects
 * and starts installs. ScanApps walks the storage roots breadth-first through scanAppFileInSdcard,
 * sorts the hits newest first and resolves each through getAppInfo. getAppInfo first checks a
 * JSON-plus-PNG cache keyed by getFileCacheKey, and on a miss it parses the package and writes the
 * cache back. Instances share a Context and the cache folder made in the constructor. The temp-APK
 * helpers all resolve names under one folder of the external cache dir, and installApk either runs
 * pm install through su or hands the file to the system installer.
 */
package com.calneno.cc.xapkb;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AppUtils {

    /**
     * Subfolder of the app's external files dir that holds the .info/.icon cache pairs.
     */
    public static final String AppInfoCachePath = "info_cache";
    /**
     * Subfolder of the external cache dir where temp APK files and split-APK folders are named.
     */
    public static final String TempApkPath = "temp_apk";


    public static String LogTag = "AppUtils";

    public static Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    public Context ctx;
    /**
     * getAppInfoFormCache, saveAppInfoToFile and deleteCache all resolve their files here.
     */
    public File AppInfoCacheDir;

    public AppUtils(Context context) {
        this.ctx = context;
        // getExternalFilesDir(null) can be null when shared storage is unavailable, and File(File,
        // String) then treats the child as a relative path. mkdirs creates the folder ahead of the
        // first cache write and leaves an existing one as is.
        this.AppInfoCacheDir = new File(this.ctx.getExternalFilesDir(null), AppInfoCachePath);
        this.AppInfoCacheDir.mkdirs();
    }

    /**
     * Runs cmd as a process and returns its standard output with each line ended by '\n', so a
     * single line Success comes back as "Success\n". Standard error is not read. On an IOException
     * it returns "", which installApk treats as no answer. The reader and process are released in
     * both cases.
     */
    public static String RunCmd(String[] cmd) {
        Process process = null;
        BufferedReader in = null;
        try {
            process = Runtime.getRuntime().exec(cmd);

            in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            StringBuilder stringBuilder = new StringBuilder();
            String s;
            while ((s = in.readLine()) != null) {
                stringBuilder.append(s).append('\n');
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            release(in, process);
        }
        return "";
    }

    /** Closes the command's output reader and ends the process; either may be null. */
    private static void release(BufferedReader reader, Process process) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
            }
        }
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * Deletes each entry in the temp APK folder whose last change is more than 30 minutes old
     * (30*60*1000 = 1,800,000 ms), recursing into split-APK folders through deleteDir. A file
     * touched 10 minutes ago survives. A null listing ends the call.
     */
    public void CleanTempApkFiles() {

        File tempDir = GetTempApkDir();
        File[] files = tempDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            if (System.currentTimeMillis() - file.lastModified() > (30 * 60 * 1000)) {
                Log.d(LogTag, "CleanTempApkFile:" + file.getAbsolutePath());
                deleteDir(file);
            }
        }
    }

    /**
     * Targets the name NewTempApkFile builds, so suffix "abc" gives temp_apk/abc.apk. The log line
     * only appears when the file exists, but delete is attempted either way and its result is
     * ignored.
     */
    public void DeleteTempApkFile(String suffix) {
        File file = NewTempApkFile(suffix);
        if (file.exists())
            Log.d(LogTag, "DeleteTempApkFile:" + file.getAbsolutePath());
        file.delete();
    }

    /**
     * Creates the folder on each call so callers can write into the result right away.
     */
    public File GetTempApkDir() {

        File targetDir = new File(ctx.getExternalCacheDir(), TempApkPath);
        targetDir.mkdirs();
        return targetDir;
    }

    /**
     * Only names the file; nothing is created on disk except the parent folder.
     */
    public File NewTempApkFile(String suffix) {

        File tempDir = GetTempApkDir();

        return new File(tempDir, suffix + ".apk");
    }

    /**
     * Collects candidate files down to depth levels and orders them by lastModified descending,
     * comparing o2 against o1. Each file is then resolved through the cache-aware getAppInfo.
     * Files whose metadata can't be read give null and are dropped, so the result can be shorter
     * than the file list.
     */
    public List<AppInfo> ScanApps(int depth) {

        List<File> files = scanAppFileInSdcard(depth);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                return Long.valueOf(o2.lastModified()).compareTo(o1.lastModified());
            }
        });

        List<AppInfo> apps = new ArrayList<>(files.size());
        for (File file : files) {
            AppInfo appInfo = getAppInfo(file);
            if (appInfo != null) {
                apps.add(appInfo);
            }
        }

        return apps;
    }

    public void cleanInvalidationAppInfoCache() {

        File[] files = AppInfoCacheDir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            // Subfolders are skipped; only plain files ending in .info are parsed, and a parse
            // failure is printed before the loop moves on.
            if (!file.isFile()) {
                continue;
            }

            AppInfo appInfo = null;

            String fileName = file.getName();
            if (file.getPath().endsWith(".info")) {
                String flieNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."));

                {
                    FileReader fileReader = null;
                    try {
                        fileReader = new FileReader(file);
                        appInfo = gson.fromJson(fileReader, AppInfo.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fileReader != null) {
                            try {
                                fileReader.close();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Uri sources go straight to XApkOreo parsing, with no cache lookup or cache write.
     */
    public AppInfo getAppInfo(Uri uri) {
        AppInfo appInfo = getXApkInfo(uri);

        return appInfo;
    }

    /**
     * Same dispatch as getAppInfo(File) but without touching the cache. A name ending in .apk
     * (case-insensitive) goes to PackageManager; anything else, including .xapk, .apks and .apkm,
     * goes to XApk.
     */
    public AppInfo getAppInfoOnlyShow(File file) {
        AppInfo apkInfo = null;
        if (file != null && file.exists()) {
            String filename = file.getName().toLowerCase();
            if (filename.endsWith(".apk")) {
                apkInfo = getApkInfo(file);
            } else {
                apkInfo = getXApkInfo(file);
            }
        }
        return apkInfo;
    }

    /**
     * Returns cached metadata when an .info entry matches the file's current path, mtime and size.
     * Otherwise it parses the file by extension and saves a fresh entry. A null or missing file,
     * or an unparseable package, gives null.
     */
    public AppInfo getAppInfo(File file) {
        AppInfo apkInfo = null;
        if (file != null && file.exists()) {

            apkInfo = getAppInfoFormCache(file);
            if (apkInfo != null) {
                return apkInfo;
            }

            String filename = file.getName().toLowerCase();
            if (filename.endsWith(".apk")) {
                apkInfo = getApkInfo(file);
            } else {
                apkInfo = getXApkInfo(file);
            }

            // Failed parses are not cached, so the next call tries the parse again.
            if (apkInfo == null) {
                return apkInfo;
            }

            saveAppInfoToFile(apkInfo);
        }
        return apkInfo;
    }

    /**
     * With useRoot it runs pm install -r through su -c and maps output containing Success or
     * Failure to those results, checking Success first. Empty output, or output with neither word,
     * falls through to the installer intent. That path returns Pending at once, because the system
     * installer UI decides the outcome, and a failure to start the activity is only printed.
     */
    public InstallResult installApk(String filePath, boolean useRoot) {
        if (useRoot) {
            String r;
            // Single-quote the path so the shell does not interpret it
            String cmd = String.format("pm install -r '%s'", String.valueOf(filePath).replace("'", "'\\''"));
            r = RunCmd(new String[]{"su", "-c", cmd});
            if (TextUtils.isEmpty(r)) {

            } else if (r.contains("Success")) {
                return InstallResult.Success;
            } else if (r.contains("Failure")) {
                return InstallResult.Failure;
            }
        }

        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile prefers a FileProvider content URI, which is why read permission is
            // granted to the receiving installer.
            intent.setDataAndType(FsUtils.getUriForFile(ctx, filePath), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is needed to start an activity from a Context that may not be an Activity.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ctx.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return InstallResult.Pending;
        }
    }

    /**
     * Opens the XAPK from fileUri, reads its manifest and closes it again, printing any exception.
     * It ends by returning Pending whether or not the manifest read succeeded.
     */
    public InstallResult installXApk(String fileUri, ProgressListener progressListener) {

        {
            try {
                XApk xApk = new XApkOreo(ctx, Uri.parse(((fileUri))));
                XApk.XApkManifest manifest = xApk.getManifest();
                String fileName = String.format("%s (%s)", manifest.VersionName, manifest.VersionCode);
                xApk.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return InstallResult.Pending;
    }

    /**
     * Unlike NewTempApkFile, this creates temp_apk/<suffix>_split_apks on disk on each call.
     */
    public File newTempSplitApksDir(String suffix) {
        File targetDir = GetTempApkDir();
        File tempDir = new File(targetDir, suffix + "_split_apks");
        tempDir.mkdirs();
        return tempDir;
    }

    /**
     * Resolves the folder through newTempSplitApksDir, which recreates it if it is absent, so the
     * log normally fires. deleteDir then removes the folder and its contents.
     */
    public void deleteTempSplitApksDir(String suffix) {
        File tempDir = newTempSplitApksDir(suffix);

        if (tempDir.exists())
            Log.d(LogTag, "deleteTempSplitApksDir:" + tempDir.getAbsolutePath());

        deleteDir(tempDir);
    }

    /**
     * Pending means the outcome is left to the system installer UI.
     */
    public enum InstallResult {
        Success,
        Failure,
        Pending
    }

    /**
     * Reads the archive with getPackageArchiveInfo and no flags; null package or application info
     * gives null.
     */
    private AppInfo getApkInfo(File file) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (appInfo != null) {
                AppInfo appMeta = new AppInfo();
                appMeta.type = "APK";
                appMeta.packageName = packageInfo.packageName;
                appMeta.filePath = file.getAbsolutePath();
                appMeta.size = file.length();
                appMeta.versionCode = packageInfo.versionCode;
                appMeta.versionName = packageInfo.versionName;

                // Archive info carries no source paths. Pointing sourceDir and publicSourceDir at
                // the file lets getApplicationLabel and loadIcon read the label and icon from the
                // APK's own resources.
                appInfo.publicSourceDir = appInfo.sourceDir = appMeta.filePath;

                appMeta.name = (String) pm.getApplicationLabel(appInfo);
                appMeta.setIcon(appInfo.loadIcon(pm));
                return appMeta;
            }
        }
        return null;
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * folder. A plain file has a null listing and is deleted directly.
     */
    private void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    /**
     * Any exception from opening the archive is printed and becomes null.
     */
    private AppInfo getXApkInfo(File apkFile) {
        try {
            return getXApkInfo(new XApk(apkFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Maps the manifest into an AppInfo tagged XAPK. VersionCode is a string parsed with
     * Integer.parseInt, so a non-numeric value throws and the method returns null. The finally
     * block closes xApk on every path, including success, so callers must not use it afterwards.
     */
    private AppInfo getXApkInfo(XApk xApk) {
        try {

            XApk.XApkManifest appManifest = xApk.getManifest();
            if (null == appManifest) {
                return null;
            }

            AppInfo appMeta = new AppInfo();

            appMeta.type = "XAPK";
            appMeta.packageName = appManifest.PackageName;
            appMeta.name = appManifest.getLabel();
            appMeta.versionName = appManifest.VersionName;
            appMeta.versionCode = Integer.parseInt(appManifest.VersionCode);
            appMeta.setIcon(xApk.getIcon(ctx.getResources()));
            appMeta.filePath = xApk.getFilePath();
            appMeta.size = xApk.getFileSize();

            return appMeta;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                xApk.close();
            } catch (Exception ex) {
            }
        }

        return null;
    }

    private AppInfo getXApkInfo(Uri apkFile) {
        try {
            return getXApkInfo(new XApkOreo(ctx, apkFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the JSON to <key>.info and then the icon as PNG to <key>.icon under the same key. If
     * either step fails, deleteCache removes both files so no half pair is left. The key depends
     * on the file's path, mtime and size, so a later change to the file makes the old entry
     * unreachable.
     */
    private void saveAppInfoToFile(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }

        String fileCacheKey = getFileCacheKey(new File(appInfo.filePath));
        File infoFile = new File(AppInfoCacheDir, fileCacheKey + ".info");
        File iconFile = new File(AppInfoCacheDir, fileCacheKey + ".icon");

        String json = gson.toJson(appInfo);
        // An empty JSON string clears any older entry under this key instead of writing a new one.
        if (("").equals(json)) {
            deleteCache(fileCacheKey);
            return;
        }

        {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(infoFile);
                fileWriter.write(json);
                // Closed here so the JSON is on disk before the icon step; the second close in
                // finally then has no effect.
                fileWriter.close();

                {
                    try {
                        boolean writeSucessed = false;
                        try {
                            // The cast expects a BitmapDrawable. Any other drawable throws
                            // ClassCastException, which the outer catch handles by deleting the
                            // entry.
                            BitmapDrawable bd = (BitmapDrawable) appInfo.getIcon();
                            FileOutputStream iconOut = new FileOutputStream(iconFile);
                            try {
                                // compress returns false when encoding fails, which leaves
                                // writeSucessed false so the pair is deleted.
                                writeSucessed = bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, iconOut);
                            } finally {
                                iconOut.close();
                            }
                        } catch (FileNotFoundException fnfe) {
                            fnfe.printStackTrace();
                        }

                        if (!writeSucessed) {
                            deleteCache(fileCacheKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteCache(fileCacheKey);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                deleteCache(fileCacheKey);
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }

    }

    /**
     * Removes both halves of an entry; files that don't exist are simply not deleted.
     */
    private void deleteCache(String fileCacheKey) {
        File infoFile = new File(AppInfoCacheDir, fileCacheKey + ".info");
        infoFile.delete();

        File iconFile = new File(AppInfoCacheDir, fileCacheKey + ".icon");
        iconFile.delete();
    }

    /**
     * Returns null when the key can't be computed, no .info file exists, or parsing throws. Only
     * the .info file is read here; the .icon file is not read.
     */
    private AppInfo getAppInfoFormCache(File sourceFile) {
        AppInfo appInfo = null;

        String fileCacheKey = getFileCacheKey(sourceFile);
        if (null == fileCacheKey) {
            return null;
        }

        File cacheFile = new File(AppInfoCacheDir, fileCacheKey + ".info");
        if (!cacheFile.exists()) {
            return null;
        }

        {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(cacheFile);
                appInfo = gson.fromJson(fileReader, AppInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        return appInfo;
    }

    /**
     * Formats the canonical path, lastModified and length (both in hex) into one string, so a
     * 1024-byte file contributes :400 for its length. It hashes that string with MD5 and prints
     * the digest as unsigned hex. BigInteger.toString(16) drops leading zeros, so a key can be
     * shorter than 32 characters, but it stays the same for the same input. An IOException from
     * getCanonicalPath gives null.
     */
    public static String getFileCacheKey(File file) {
        String key = null;
        try {
            String unkeyed = String.format("%s:%x:%x", file.getCanonicalPath(), file.lastModified(), file.length());
            byte[] digest = MessageDigest.getInstance("MD5").digest(unkeyed.getBytes("UTF-8"));
            BigInteger b = new BigInteger(1, digest);
            key = b.toString(16);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Returns "" unless external storage is mounted read-write or read-only. On API level 29 and
     * up it takes the parent of the public Downloads folder rather than
     * getExternalStorageDirectory, which is deprecated from that level.
     */
    public static String getStorageDir() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)
                && !Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY)) {
            Log.e(LogTag, "SDCard is not mounted.");
            return "";
        }

        String pathname;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().getAbsolutePath();
        } else {
            File file = Environment.getExternalStorageDirectory();
            pathname = file.getAbsolutePath();
        }

        return pathname;
    }

    /**
     * Looks for a second storage volume by parsing the output of mount. Lines mentioning secure or
     * asec are skipped. Any other fat or fuse line containing /mnt/ whose second column differs
     * from the primary root sets the result, so the last such line wins. "" means none was found
     * or mount failed.
     */
    public static String getStorageDir2() {
        String result = "";

        String pathname;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            pathname = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().getAbsolutePath();
        } else {
            File file = Environment.getExternalStorageDirectory();
            pathname = file.getAbsolutePath();
        }
        // Trailing slash removed so the path can equal a mount-point column exactly.
        if (pathname.endsWith("/")) {
            pathname = pathname.substring(0, pathname.length() - 1);
        }

        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;
                if (line.contains("fat") && line.contains("/mnt/")) {
                    // In a line like "/dev/block/vold/1 /mnt/sdcard2 vfat rw 0 0", splitting on
                    // spaces puts the mount point /mnt/sdcard2 in column 1.
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        if (!pathname.trim().equals(columns[1].trim())) {
                            result = columns[1];
                        }
                    }
                } else if (line.contains("fuse") && line.contains("/mnt/")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        if (!pathname.trim().equals(columns[1].trim())) {
                            result = columns[1];
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(bufferedReader, process);
        }

        return result;
    }

    /**
     * Decodes the whole stream as UTF-8 in 4096-char chunks. A read error stops the loop and
     * returns the text decoded so far. The stream is not closed here.
     */
    public static String getStringFromInputStream(InputStream stream) {
        char[] buffer = new char[4096];
        int written;
        try {
            final InputStreamReader input = new InputStreamReader(stream, "UTF8");
            final StringWriter output = new StringWriter();
            while (true) {
                written = 0;
                try {
                    int sz = input.read(buffer);
                    written = sz;

                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                if (-1 == written) {
                    break;
                }
                output.write(buffer, 0, written);
            }
            return output.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks breadth-first from the primary and secondary storage roots, collecting files ending in
     * .xapk, .apk, .apks or .apkm (case-insensitive). Entries with a leading dot are skipped.
     * Depth counts folder levels: 0 lists only the roots' own entries, 1 adds their subfolders,
     * and so on. With no roots it returns an empty list.
     */
    public static List<File> scanAppFileInSdcard(int depth) {

        List<String> exclude = Arrays.asList(
                "Alarms",
                "Android",
                "DCIM",
                "Movies",
                "Music",
                "Notifications",
                "Pictures",
                "Podcasts",
                "Ringtones"
        );

        ArrayList<File> files = new ArrayList<File>(10);

        LinkedList<File> pathQueue = new LinkedList<>();

        {
            String sd1 = getStorageDir();
            if (!TextUtils.isEmpty(sd1)) {
                Log.d(LogTag, "SD1=" + sd1);
                pathQueue.addLast(new File(sd1));
            }
        }

        {
            String sd2 = getStorageDir2();
            if (!TextUtils.isEmpty(sd2)) {
                Log.d(LogTag, "SD2=" + sd2);
                pathQueue.addLast(new File(sd2));
            }
        }

        if (pathQueue.isEmpty()) {
            return files;
        }

        // Counts the folders queued for the level after the one being listed.
        int nextDirCount = 0;
        int dirDepth = 0;
        // A level ends after dirCount directories have been listed. Starting at the number of
        // roots, every root is listed before dirDepth becomes 1.
        int dirCount = pathQueue.size();
        while (!pathQueue.isEmpty()) {

            File file = pathQueue.removeFirst();
            File[] children = file.listFiles();
            if (children != null) {
                for (File f : children) {
                    if (f.getName().startsWith(".")) {

                    } else if (f.isDirectory()) {

                        // The exclusion applies only to folders directly under a root, so a Music
                        // folder deeper down is still scanned.
                        if (dirDepth == 0 && exclude.contains(f.getName())) {

                        } else {
                            ++nextDirCount;
                            pathQueue.addLast(f);
                        }

                    } else {

                        String filename = f.getName().toLowerCase();
                        if (filename.endsWith(".xapk")
                                || filename.endsWith(".apk")
                                || filename.endsWith(".apks")
                                || filename.endsWith(".apkm")
                        ) {
                            files.add(f);
                        }

                    }
                }
            }

            // Trace with one root holding 3 subfolders and depth 1: after the root is listed
            // dirCount reaches 0 and dirDepth becomes 1, and the next 3 passes list the
            // subfolders. Then dirDepth becomes 2, exceeds depth, and the walk stops with the
            // grandchildren queued but never listed.
            if (--dirCount > 0) {
                continue;
            }
            if (++dirDepth > depth) {
                break;
            }
            dirCount = nextDirCount;
            nextDirCount = 0;
        }

        return files;
    }
}
