/*
 * Packages an installed app into an XAPK zip archive. The builder looks the package up through
 * PackageManager, gathers its base and split APK paths and, optionally, OBB files. It writes a
 * manifest.json into a timestamped cache directory, then streams the manifest, APKs and OBBs into
 * one archive. buildXapk runs these steps in that order because packXapk needs the manifest on
 * disk to size and copy it, and a finally block removes the temporary directory whether packing
 * succeeds or not. Progress is a fraction of the combined byte size, and a listener that returns
 * true aborts the build.
 */
package com.calneno.cc.xapkb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calneno.cc.extractor.utils.StorageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;

/**
 * XAPK 构建器
 * 从已安装的应用构建 XAPK 文件
 */
public class XApkBuilder {
    private static final String TAG = "XApkBuilder";

    /**
     * Used for the PackageManager lookup, the cache directory that holds the temporary manifest,
     * and loading the app label.
     */
    private final Context context;
    /**
     * May stay null; only addFileToZip reads it, so it must be set before buildXapk for callbacks
     * to arrive.
     */
    private ProgressListener progressListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public XApkBuilder(Context context) {
        this.context = context;
    }

    /**
     * 设置进度监听器
     *
     * @param listener 进度监听器
     */
    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 构建 XAPK
     *
     * @param packageName 包名
     * @param outputFile 输出文件
     * @param includeObb 是否包含 OBB 文件
     * @return true 表示成功，false 表示失败
     */
    public boolean buildXapk(String packageName, File outputFile, boolean includeObb) {
        // Turns the flag into the list overload's convention: true passes null, meaning OBBs are
        // collected from storage, while false passes an empty list so no expansions reach the
        // manifest or the archive.
        return buildXapk(packageName, outputFile, includeObb ? null : new ArrayList<>());
    }

    /**
     * 构建 XAPK（指定 OBB 文件列表）
     *
     * @param packageName 包名
     * @param outputFile 输出文件
     * @param obbFiles OBB 文件列表，null 表示自动收集
     * @return true 表示成功，false 表示失败
     */
    public boolean buildXapk(String packageName, File outputFile, List<File> obbFiles) {
        Log.i(TAG, "开始构建 XAPK: " + packageName);

        try {
            // 1. 获取应用信息
            PackageManager pm = context.getPackageManager();
            // Flags 0 request no extra data; an unknown package throws NameNotFoundException,
            // which the outer catch turns into false.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;

            // 2. 创建临时目录
            File tempDir = new File(context.getCacheDir(), "xapk_build_" + System.currentTimeMillis());
            // mkdirs also returns false when the directory already exists, so a timestamp
            // collision aborts the build rather than sharing a directory.
            if (!tempDir.mkdirs()) {
                Log.e(TAG, "创建临时目录失败");
                return false;
            }

            try {
                // 3. 收集 APK 文件
                List<File> apkFiles = collectApkFiles(appInfo);
                // Returning here still runs the finally below, so the empty temporary directory is
                // removed.
                if (apkFiles.isEmpty()) {
                    Log.e(TAG, "未找到 APK 文件");
                    return false;
                }

                // 4. 收集 OBB 文件
                List<File> collectedObbFiles = (obbFiles == null)
                        ? collectObbFiles(packageName)
                        : new ArrayList<>(obbFiles);

                // 5. 生成 manifest.json
                File manifestFile = generateManifest(
                        tempDir, packageInfo, apkFiles, collectedObbFiles);

                // 6. 打包成 XAPK (ZIP)
                return packXapk(outputFile, manifestFile, apkFiles, collectedObbFiles, packageInfo.packageName);

            } finally {
                // 清理临时目录
                deleteRecursive(tempDir);
            }

        } catch (Exception e) {
            // Lookup and manifest-writing failures end here as a false result instead of
            // propagating to the caller.
            Log.e(TAG, "构建 XAPK 失败", e);
            return false;
        }
    }

    /**
     * 收集 APK 文件
     */
    private List<File> collectApkFiles(ApplicationInfo appInfo) {
        // The base APK from sourceDir comes first, then the splits in splitSourceDirs order; the
        // manifest's splitApks and the zip entries keep this same order. Paths that do not exist
        // are skipped without error.
        List<File> apkFiles = new ArrayList<>();

        // 主 APK
        File mainApk = new File(appInfo.sourceDir);
        if (mainApk.exists()) {
            apkFiles.add(mainApk);
            Log.d(TAG, "找到主 APK: " + mainApk.getPath());
        }

        // Split APK（配置分离）
        if (appInfo.splitSourceDirs != null) {
            // Reached only when splitSourceDirs is non-null, which Android sets only for apps
            // installed with split APKs.
            for (String splitPath : appInfo.splitSourceDirs) {
                File splitApk = new File(splitPath);
                if (splitApk.exists()) {
                    apkFiles.add(splitApk);
                    Log.d(TAG, "找到 Split APK: " + splitApk.getPath());
                }
            }
        }

        return apkFiles;
    }

    /**
     * 收集 OBB 文件
     */
    private List<File> collectObbFiles(String packageName) {
        List<File> obbFiles = new ArrayList<>();

        // StorageUtil supplies the per-package OBB directory; a missing path, or one that is not a
        // directory, gives an empty list rather than a failure.
        File obbDir = StorageUtil.getObbDirectory(packageName);
        if (!obbDir.exists() || !obbDir.isDirectory()) {
            return obbFiles;
        }

        File[] files = obbDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Takes only regular files whose name ends in .obb, ignoring case, and does not
                // descend into subdirectories.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".obb")) {
                    obbFiles.add(file);
                    Log.d(TAG, "找到 OBB 文件: " + file.getPath());
                }
            }
        }

        return obbFiles;
    }

    /**
     * 生成 manifest.json
     */
    private File generateManifest(File tempDir, PackageInfo info,
                                   List<File> apkFiles, List<File> obbFiles) throws IOException {
        // Only fields carrying Gson's @Expose annotation are serialized, because of
        // excludeFieldsWithoutExposeAnnotation below.
        XApk.XApkManifest manifest = new XApk.XApkManifest();

        // 基本信息
        manifest.XApkVersion = 2;  // 使用版本 2
        manifest.PackageName = info.packageName;
        manifest.Label = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
        manifest.VersionName = info.versionName;
        // Reads the int versionCode field, so only the lower 32 bits of a long version code are
        // written.
        manifest.VersionCode = String.valueOf(info.versionCode);
        manifest.MinSdkVersion = String.valueOf(info.applicationInfo.minSdkVersion);
        manifest.TargetSdkVersion = String.valueOf(info.applicationInfo.targetSdkVersion);

        // Split APK 列表
        manifest.splitApks = new ArrayList<>();
        for (File apkFile : apkFiles) {
            XApk.SplitApk splitApk = new XApk.SplitApk();
            // Stores just the bare name, such as base.apk, which is the same entry name packXapk
            // gives that APK at the archive root.
            splitApk.file = apkFile.getName();
            manifest.splitApks.add(splitApk);
        }

        // OBB 文件列表
        if (!obbFiles.isEmpty()) {
            manifest.Expansions = new ArrayList<>();
            for (File obbFile : obbFiles) {
                XApk.XApkExpansion expansion = new XApk.XApkExpansion();
                // The same string is the archive entry name and the install path, e.g.
                // Android/obb/com.example.game/main.7.com.example.game.obb, and packXapk builds it
                // the same way.
                expansion.File = "Android/obb/" + info.packageName + "/" + obbFile.getName();
                expansion.InstallLocation = "EXTERNAL_STORAGE";
                expansion.InstallPath = expansion.File;
                manifest.Expansions.add(expansion);
            }
        }

        // 写入 manifest.json
        File manifestFile = new File(tempDir, "manifest.json");
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create();

        String json = gson.toJson(manifest);

        try (FileOutputStream fos = new FileOutputStream(manifestFile)) {
            // The JSON is encoded as UTF-8 so non-ASCII labels survive.
            fos.write(json.getBytes("UTF-8"));
        }

        Log.i(TAG, "生成 manifest.json: " + manifestFile.getPath());
        return manifestFile;
    }

    /**
     * 打包成 XAPK（ZIP 格式）
     */
    private boolean packXapk(File outputFile, File manifestFile,
                             List<File> apkFiles, List<File> obbFiles, String packageName) {
        Log.i(TAG, "开始打包 XAPK: " + outputFile.getPath());

        // 计算总大小用于进度报告
        long totalSize = manifestFile.length();
        for (File apk : apkFiles) {
            totalSize += apk.length();
        }
        for (File obb : obbFiles) {
            totalSize += obb.length();
        }

        try (ZipArchiveOutputStream zipOut = new ZipArchiveOutputStream(outputFile)) {
            long processedSize = 0;

            // 1. 添加 manifest.json
            processedSize += addFileToZip(zipOut, manifestFile, "manifest.json", totalSize, processedSize);

            // 2. 添加 APK 文件
            for (File apkFile : apkFiles) {
                processedSize += addFileToZip(zipOut, apkFile, apkFile.getName(), totalSize, processedSize);
            }

            // 3. 添加 OBB 文件
            for (File obbFile : obbFiles) {
                String entryName = "Android/obb/" +
                        packageName +  // 与 manifest 中的路径一致
                        "/" + obbFile.getName();
                processedSize += addFileToZip(zipOut, obbFile, entryName, totalSize, processedSize);
            }

            // finish writes the zip central directory; without it the archive could not be opened.
            zipOut.finish();
            Log.i(TAG, "XAPK 打包完成: " + outputFile.getPath());
            return true;

        } catch (IOException e) {
            Log.e(TAG, "打包 XAPK 失败", e);
            // Reached on write errors and on a listener cancel, which addFileToZip raises as an
            // IOException. The try-with-resources has already closed the stream, so the partial
            // file can be deleted.
            outputFile.delete();  // 删除不完整的文件
            return false;
        }
    }

    /**
     * 添加文件到 ZIP，返回写入的字节数
     */
    private long addFileToZip(ZipArchiveOutputStream zipOut, File sourceFile,
                             String entryName, long totalSize, long processedSize) throws IOException {
        // The entry takes its metadata from the source file but is stored under entryName, so the
        // archive layout comes only from the names chosen by the caller.
        ZipArchiveEntry entry = new ZipArchiveEntry(sourceFile, entryName);
        zipOut.putArchiveEntry(entry);

        try (FileInputStream fis = new FileInputStream(sourceFile)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            long fileSize = 0;

            while ((bytesRead = fis.read(buffer)) != -1) {
                zipOut.write(buffer, 0, bytesRead);
                fileSize += bytesRead;

                // 报告进度
                if (progressListener != null) {
                    // Worked example: 41 MB already written, 2 MB into the current file, 100 MB in
                    // total gives 0.43.
                    float progress = (float) (processedSize + fileSize) / totalSize;
                    if (progressListener.OnProgress(progress)) {
                        // Cancellation is signalled as an exception so it unwinds through
                        // packXapk's catch, which deletes the partial archive.
                        throw new IOException("XAPK build canceled");
                    }
                }
            }

            zipOut.closeArchiveEntry();
            return fileSize;
        }
    }

    /**
     * 递归删除目录
     */
    private void deleteRecursive(File dir) {
        // Children are removed first because File.delete cannot remove a non-empty directory;
        // every delete result is ignored.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        dir.delete();
    }
}
