/*
 * Reads an XAPK, APKS or APKM archive, works out a manifest for it and copies its APKs and OBB
 * files out to disk. Constructing with a File opens the archive with Commons Compress and fills
 * manifest. It uses the format parsers, then manifest.json, and falls back to scanning the ZIP
 * entries. The extract, install and size methods then read entries through the shared xapkFile
 * handle using names taken from manifest. Those methods need a manifest that construction
 * produced, and close should be called last to release the archive. Copies report a 0..1 fraction
 * to a ProgressListener, and a true reply cancels the copy and removes the files written.
 */
package com.calneno.cc.xapkb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;

import com.calneno.cc.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * XAPK 包解析与提取
 * 
 * 功能：
 * 1. 支持 APKS/APKM 格式（通过 UniversalPackageParser）
 * 2. 统一错误处理（InstallError）
 * 3. 日志记录
 */
public class XApk {
    /**
     * The archive path given to the constructor. It is stored before validation, so it is kept
     * even when the path is not a usable file, and getFilePath and getFileSize still read it.
     */
    public File file = null;
    /**
     * Open archive handle. It stays null when the path is not a regular file or the ZIP could not
     * be opened. Every extraction and size method reads entries through it, and close releases it.
     */
    public ZipFile xapkFile = null;
    /**
     * Result of init(): parsed from the format parser or manifest.json, or built by parseFallback.
     * It stays null if the archive never opened.
     */
    public XApkManifest manifest = null;

    /**
     * Value InputStream.read returns at end of stream; every copy loop stops on it.
     */
    public static final int EOF = -1;

    /**
     * 默认构造函数
     */
    public XApk() {
        super();
    }

    /**
     * 构造函数
     * @param apk XAPK 文件
     */
    public XApk(File apk) {
        // Opening and parsing happen here, so a new XApk already holds an open ZIP handle that the
        // caller must release with close.
        this();
        init(apk);
    }

    /**
     * 初始化（支持 APKS/APKM/XAPK 格式）
     */
    private void init() {
        // 使用 UniversalPackageParser 检测格式
        PackageFormat format = UniversalPackageParser.detectFormat(file);

        // Each of the two split formats falls back to scanning entries when its parser returns
        // null, so the manifest is only left null on the XAPK path below.
        if (format == PackageFormat.APKS) {
            // 处理 .apks 文件
            manifest = ApksParser.parseApks(xapkFile);
            if (manifest == null) {
                // 如果解析失败，尝试降级模式
                manifest = parseFallback();
            }
        } else if (format == PackageFormat.APKM) {
            // 处理 .apkm 文件
            manifest = ApkmParser.parseApkm(xapkFile);
            if (manifest == null) {
                // 如果解析失败，尝试降级模式
                manifest = parseFallback();
            }
        } else {
            // 按标准 XAPK 处理
            ZipArchiveEntry manifestEntry = xapkFile.getEntry("manifest.json");
            // A null from parseXApkManifest is kept as is here. Only a missing manifest.json entry
            // or an IOException while opening its stream switches to parseFallback.
            if (manifestEntry != null) {
                try {
                    InputStream manifestStream = xapkFile.getInputStream(manifestEntry);
                    manifest = parseXApkManifest(manifestStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    // 读取 manifest 失败，尝试降级模式
                    manifest = parseFallback();
                }
            } else {
                // 没有 manifest.json，启用降级解析模式
                manifest = parseFallback();
            }
        }
    }

    /**
     * 降级解析模式：根据 ZIP 内的条目构造 manifest
     */
    private XApkManifest parseFallback() {
        // Guard for direct calls. Through init(File) this branch cannot run, because init() is
        // only reached after the ZIP opened.
        if (xapkFile == null) {
            Log.e("XApk", "xapkFile 为 null，无法执行降级解析");
            // 创建一个最小化的 manifest 防止崩溃
            XApkManifest fallback = XApkManifest.newInstance();
            fallback.Label = "Error";
            fallback.VersionName = "0.0.0";
            fallback.VersionCode = "0";
            fallback.PackageName = "com.error.package";
            return fallback;
        }

        // Placeholder label and versions stand in for the metadata a manifest.json would have
        // given, since only entry names are known here.
        XApkManifest fallback = XApkManifest.newInstance();
        fallback.Label = "Install...";
        fallback.VersionName = " ";
        fallback.VersionCode = "1";

        try {
            // Entries are visited in archive order, so splitApks ends up in that order, and
            // findMainApk's last resort picks the first .apk met here.
            for (Enumeration<ZipArchiveEntry> allEntries = xapkFile.getEntries(); allEntries.hasMoreElements();) {
                ZipArchiveEntry entry = allEntries.nextElement();
                String entryName = entry.getName();
                
                // 降级模式也支持提取 OBB
                if (entryName.endsWith(".obb")) {
                    // Only the first .obb entry inside a directory sets the package name; later OBB
                    // entries never overwrite it.
                    if ((fallback.PackageName == null || fallback.PackageName.isEmpty()) && entryName.lastIndexOf("/") > 0) {
                        // Takes the directory name just above the file. For example,
                        // "Android/obb/com.example.game/main.1.obb" has its last slash before
                        // "main", the previous slash before "com", and yields "com.example.game".
                        // With a single slash, as in "x/main.obb", start is -1 and the name
                        // becomes "x".
                        int end = entryName.lastIndexOf("/");
                        int start = entryName.lastIndexOf("/", end - 1);
                        fallback.PackageName = entryName.substring(start + 1, end);
                    }
                    if (fallback.Expansions == null) {
                        fallback.Expansions = new ArrayList<>();
                    }
                    XApkExpansion exp = new XApkExpansion();
                    exp.File = entryName;
                    // Marked as external storage to match
                    // XApkExpansion.InstallLocalExternalStorage. InstallPath is not read by
                    // getExpansionPath, which places the file from File and PackageName.
                    exp.InstallLocation = "EXTERNAL_STORAGE";
                    exp.InstallPath = entryName;
                    fallback.Expansions.add(exp);
                }

                // 添加 Split APK
                if (entryName.endsWith(".apk")) {
                    if (fallback.splitApks == null) {
                        fallback.splitApks = new ArrayList<>();
                    }
                    SplitApk apk = new SplitApk();
                    apk.file = entryName;
                    fallback.splitApks.add(apk);
                }
            }
        } catch (Exception e) {
            // An error partway through enumeration keeps whatever entries were collected before
            // it.
            Log.e("XApk", "降级解析过程中出错", e);
        }

        // 确保 PackageName 不为空
        if (fallback.PackageName == null || fallback.PackageName.isEmpty()) {
            // Placeholder package name. getExpansionPath would then place OBB files under
            // Android/obb/com.unknown.package.
            fallback.PackageName = "com.unknown.package";
        }
        
        return fallback;
    }

    /**
     * 初始化
     * @param apk XAPK 文件
     */
    private void init(File apk) {
        this.file = apk;

        // 检查文件有效性
        if (this.file == null || !this.file.exists() || !this.file.isFile()) {
            Log.e("XApk", "无效的文件: " + apk);
            return;
        }

        try {
            xapkFile = new ZipFile(this.file);
        } catch (IOException e) {
            Log.e("XApk", "打开 ZIP 文件失败: " + apk.getPath(), e);
            e.printStackTrace();
            this.xapkFile = null;
            return;
        }
        init();
    }

    /**
     * 解析 XAPK Manifest
     * @param apk Manifest 输入流
     * @return Manifest 对象
     */
    private XApkManifest parseXApkManifest(InputStream apk) {
        try {
            // Decodes the manifest.json stream as UTF-8 text and hands the reader to the JSON
            // mapper. The stream is not closed here.
            return XApkManifest.newInstance(new InputStreamReader(apk, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 关闭
     */
    public void close() {
        // Safe to call on an instance whose archive never opened. A close failure is only printed.
        if (xapkFile == null) {
            return;
        }
        try {
            xapkFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从 XAPK 中提取主 APK 文件
     * 
     * 提取逻辑：
     * 1. 支持任意包名
     * 2. 智能识别主 APK（优先选择 base.apk）
     * 3. 错误处理和日志记录
     * 
     * @param apkFile 目标 APK 文件
     * @param progress 进度监听器
     * @return 安装错误代码
     */
    public InstallError extractApk(File apkFile, ProgressListener progress) {
        // 检查 xapkFile 和 manifest 是否为 null
        if (xapkFile == null) {
            Log.e("XApk", "xapkFile 为 null，无法提取 APK");
            return InstallError.FileFormatError;
        }
        
        // A manifest without splitApks, such as a single-APK XAPK whose manifest.json omits the
        // list, is rejected here before any entry name is looked up.
        if (manifest == null || manifest.splitApks == null || manifest.splitApks.isEmpty()) {
            Log.e("XApk", "manifest 或 splitApks 为空");
            return InstallError.FileFormatError;
        }
        
        // 智能识别主 APK（支持任意包名）
        SplitApk mainApk = findMainApk(manifest.splitApks);
        if (mainApk == null) {
            Log.e("XApk", "未找到主 APK");
            return InstallError.FileFormatError;
        }

        Log.i("XApk", "选择主 APK: " + mainApk.file);

        // 提取 XAPK 中的 APK
        ZipArchiveEntry apkEntry = xapkFile.getEntry(mainApk.file);
        if (apkEntry == null) {
            Log.e("XApk", "主 APK 在 ZIP 中不存在: " + mainApk.file);
            return InstallError.FileFormatError;
        }

        boolean success = false;
        try (
                InputStream is = xapkFile.getInputStream(apkEntry);
                FileOutputStream fos = new FileOutputStream(apkFile);
        ) {
            // Copies in 16 KiB chunks, writing each chunk before adding its length to total.
            byte buffer[] = new byte[16 * 1024];
            int size = 0;
            long total = 0;
            long apkSize = apkEntry.getSize();
            while ((size = is.read(buffer)) != EOF) {
                fos.write(buffer, 0, size);
                total += size;
                if (null != progress) {
                    // Fraction of this one entry copied. For example, 8 MiB written of a 32 MiB
                    // entry gives 0.25.
                    float per = (float) total / apkSize;
                    if (progress.OnProgress(per)) {
                        // A true reply from the listener means cancel. The partial target file is
                        // removed and the copy ends with UserCanceled rather than IoError.
                        apkFile.delete();
                        return InstallError.UserCanceled;
                    }
                }
            }
            fos.flush();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // success is only set after the full copy and flush. Any IOException, from opening the
        // streams or mid-copy, leaves it false, deletes the partial file and reports IoError.
        if (!success) {
            apkFile.delete();
            return InstallError.IoError;
        }
        return InstallError.NoError;
    }

    /**
     * 智能识别主 APK（支持任意包名和结构）
     * 
     * 识别优先级：
     * 1. 精确匹配 base.apk（大小写不敏感）
     * 2. 包含 base 的文件名
     * 3. 非 config 开头的第一个 APK
     * 4. 第一个 APK（作为兜底）
     * 
     * @param splitApks APK 列表
     * @return 识别到的主 APK，如果没有返回 null
     */
    private SplitApk findMainApk(java.util.List<SplitApk> splitApks) {
        if (splitApks == null || splitApks.isEmpty()) {
            return null;
        }

        // 优先级 1: 精确匹配 base.apk（大小写不敏感）
        for (SplitApk apk : splitApks) {
            // Pass 1 compares the whole lowercased entry name, so only a top-level "base.apk" or
            // "BASE.APK" matches. A name such as "splits/base.apk" is left to the next pass.
            String fileName = apk.file.toLowerCase();
            if (fileName.equals("base.apk")) {
                Log.i("XApk", "找到标准 base.apk");
                return apk;
            }
        }

        // 优先级 2: 包含 base 的文件名
        for (SplitApk apk : splitApks) {
            String fileName = apk.file.toLowerCase();
            // Pass 2 accepts any entry whose name contains "base" anywhere, including inside a
            // directory name. The first such entry in list order wins.
            if (fileName.contains("base")) {
                Log.i("XApk", "找到包含 base 的 APK: " + apk.file);
                return apk;
            }
        }

        // 优先级 3: 非 config 开头的第一个 APK
        for (SplitApk apk : splitApks) {
            String fileName = apk.file.toLowerCase();
            // 排除 config 文件
            if (!fileName.startsWith("config.") && 
                !fileName.contains("/config.")) {
                Log.i("XApk", "找到非配置型 APK 作为主 APK: " + apk.file);
                return apk;
            }
        }

        // 优先级 4: 第一个 APK（作为兜底）
        Log.w("XApk", "未找到明确的主 APK，使用第一个 APK: " + splitApks.get(0).file);
        // Reached only when every entry looks like a config split, and the list is known to be
        // non-empty here.
        return splitApks.get(0);
    }

    /**
     * 提取分包 APK 文件
     * @param appDir 目标目录
     * @param progress 进度监听器
     * @return 分包 APK 路径列表
     */
    public List<String> extractSplitApks(File appDir, ProgressListener progress) {
        // Without a Context no filtering happens, so every split in the manifest is extracted.
        return extractSplitApks(appDir, progress, null);
    }

    /**
     * 提取分包 APK 文件（支持过滤）
     * @param appDir 目标目录
     * @param progress 进度监听器
     * @param context Android 上下文（用于过滤）
     * @return 分包 APK 路径列表
     */
    public List<String> extractSplitApks(File appDir, ProgressListener progress, Context context) {
        // 检查 xapkFile 和 manifest 是否为 null
        if (xapkFile == null) {
            Log.e("XApk", "xapkFile 为 null，无法提取 Split APK");
            return null;
        }
        
        if (manifest == null) {
            Log.e("XApk", "manifest 为 null，无法提取 Split APK");
            return null;
        }
        
        // Returns null for a manifest without splits, the same result as for a failure, so callers
        // cannot tell the two apart from the return value.
        if (manifest.splitApks == null || manifest.splitApks.isEmpty()) {
            return null;
        }

        // 使用 SplitApkFilter 过滤分包
        java.util.List<SplitApk> filteredApks = manifest.splitApks;
        // With a Context, SplitApkFilter chooses which splits to keep. Its statistics string is
        // only logged.
        if (context != null) {
            SplitApkFilter filter = new SplitApkFilter(context);
            filteredApks = filter.filterSplitApks(manifest.splitApks);
            
            // 输出过滤统计
            String stats = filter.getFilterStatistics(manifest.splitApks, filteredApks);
            Log.i("XApk", "Split 过滤: " + stats);
        }

        List<String> apkList = new ArrayList<>();
        long total = 0;
        // The progress denominator is the size of the splits kept by the filter, and the
        // numerator grows with bytes written from filteredApks.
        long apkTotal = getSplitApksSize(filteredApks);
        for (SplitApk apk : filteredApks) {
            ZipArchiveEntry apkEntry = xapkFile.getEntry(apk.file);
            if (apkEntry == null) {
                return null;
            }

            // The entry name becomes a relative path under appDir, so entries in subdirectories
            // produce matching subdirectories.
            File apkFile = new File(appDir, apk.file);
            // Canonical paths resolve "..", so an entry named like "../x.apk" resolves outside
            // appDir and stops the whole extraction.
            if (!isWithin(appDir, apkFile)) {
                Log.e("XApk", "Split APK 路径超出目标目录: " + apk.file);
                return null;
            }
            // Parent directories are created first so that FileOutputStream can open entries
            // nested in folders.
            apkFile.getParentFile().mkdirs();
            try (
                    InputStream is = xapkFile.getInputStream(apkEntry);
                    FileOutputStream fos = new FileOutputStream(apkFile);
            ) {
                byte buffer[] = new byte[16 * 1024];
                int size = 0;
                while ((size = is.read(buffer)) != EOF) {
                    fos.write(buffer, 0, size);
                    total += size;
                    if (null != progress) {
                        // Progress is cumulative across all splits. For example, with 10 MiB and
                        // 30 MiB splits, finishing the first reports 0.25.
                        float per = (float) total / apkTotal;
                        if (progress.OnProgress(per)) {
                            // Only the file being written is deleted on cancel or error. Splits
                            // already written earlier in this call stay in appDir, and apkList is
                            // discarded.
                            apkFile.delete();
                            return null;
                        }
                    }
                }
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
                apkFile.delete();
                return null;
            }
            // Absolute paths are collected in filtered-list order and returned only when every
            // split copied.
            apkList.add(apkFile.getAbsolutePath());
        }
        return apkList;
    }

    /**
     * 判断目标文件是否位于指定目录内
     * @param base 目录
     * @param target 目标文件
     * @return 是否位于目录内
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // A trailing separator is added so that a sibling such as "/data/app2" does not pass
            // as inside "/data/app". It also means target equal to base itself returns false.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be canonicalised, the target is treated as outside.
            return false;
        }
    }

    /**
     * 获取应用 APK 文件大小
     * @return 应用 APK 文件大小
     */
    public long getApkSize() {
        // Looks up an entry named after the package, such as "com.example.game.apk", and returns 0
        // when the archive has no entry by that name.
        ZipArchiveEntry apkEntry = xapkFile.getEntry(manifest.PackageName + ".apk");
        if (apkEntry == null) {
            return 0;
        }
        return apkEntry.getSize();
    }

    /**
     * 获取 OBB 文件尺寸
     * @return OBB 文件大小
     */
    public long getExpansionsSize() {
        // Sizes come from the ZIP entries, not from TotalSize. Returning 0 when any listed entry
        // is missing makes installExpansions treat that archive as a format error.
        if (manifest.Expansions == null || manifest.Expansions.isEmpty()) {
            return 0;
        }
        long total = 0;
        for (XApkExpansion expansion : manifest.Expansions) {
            ZipArchiveEntry entry = xapkFile.getEntry(expansion.File);
            if (entry == null) {
                return 0;
            }
            total += entry.getSize();
        }
        return total;
    }

    /**
     * 获取文件的规范路径
     * @return 文件的规范路径
     */
    public String getFilePath() {
        try {
            // Returns null instead of throwing when canonicalisation fails, for example when file
            // is null.
            return this.file.getCanonicalPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取文件大小
     * @return 文件大小
     */
    public long getFileSize() {
        return this.file.length();
    }

    /**
     * 获取 XAPK 的图标
     * @param resources 资源对象
     * @return 图标
     */
    public BitmapDrawable getIcon(Resources resources) {
        ZipArchiveEntry iconEntry = xapkFile.getEntry("icon.png");
        if (iconEntry == null) {
            // Without an icon.png entry, the bundled xapk_icon drawable is shown instead.
            return (BitmapDrawable) resources.getDrawable(R.drawable.xapk_icon);
        }
        try (InputStream iconStream = xapkFile.getInputStream(iconEntry)) {
            BitmapDrawable icon = new BitmapDrawable(resources, iconStream);
            return icon;
        } catch (IOException e) {
            e.printStackTrace();
            // If reading icon.png fails, the same bundled icon is decoded as a bitmap.
            Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.xapk_icon);
            return new BitmapDrawable(resources, bmp);
        }
    }

    /**
     * 获取 XAPK Manifest
     * @return Manifest
     */
    public XApkManifest getManifest() {
        return this.manifest;
    }

    /**
     * 获取分包 APK 尺寸
     * @return Split APK 大小
     */
    public long getSplitApksTotalSize() {
        // Unlike getSplitApksSize, this always sums the full manifest list, before any
        // SplitApkFilter selection.
        if (manifest.splitApks == null || manifest.splitApks.isEmpty()) {
            return 0;
        }
        return getSplitApksSize(manifest.splitApks);
    }

    private long getSplitApksSize(List<SplitApk> apks) {
        long total = 0;
        for (SplitApk apk : apks) {
            ZipArchiveEntry entry = xapkFile.getEntry(apk.file);
            if (entry == null) {
                continue;
            }
            total += entry.getSize();
        }
        return total;
    }

    /**
     * 安装 OBB 文件
     * @param progress 进度监听器
     * @return 安装错误代码
     */
    public InstallError installExpansions(ProgressListener progress) {
        // An archive with no OBB files has nothing to install, so this counts as success rather
        // than an error.
        if (manifest.Expansions == null || manifest.Expansions.isEmpty()) {
            return InstallError.NoError;
        }
        long expansionsSize = getExpansionsSize();
        if (expansionsSize <= 0) {
            return InstallError.FileFormatError;
        }

        long total = 0;
        // One buffer serves all expansions, and total runs across them, so progress spans the
        // whole OBB set.
        byte buffer[] = new byte[16 * 1024];
        try {
            for (XApkExpansion expansion : manifest.Expansions) {
                ZipArchiveEntry entry = xapkFile.getEntry(expansion.File);
                if (entry == null) {
                    return InstallError.FileFormatError;
                }
                // getExpansionPath also creates the target directory, and a null from it aborts
                // the install with FileFormatError. This happens when XApkVersion is above 2, the
                // name is not .obb, or the path escapes Android/obb.
                File obbFile = manifest.getExpansionPath(expansion);
                if (obbFile == null) {
                    return InstallError.FileFormatError;
                }

                try (
                        InputStream is = xapkFile.getInputStream(entry);
                        FileOutputStream fos = new FileOutputStream(obbFile);
                ) {
                    int size = 0;
                    while ((size = is.read(buffer)) != EOF) {
                        fos.write(buffer, 0, size);
                        total += size;
                        if (null != progress) {
                            float per = (float) total / expansionsSize;
                            if (progress.OnProgress(per)) {
                                // Cancel or an I/O error removes every listed OBB that exists at
                                // its target path, including ones fully copied before the current
                                // file.
                                deleteExpansions(manifest.Expansions);
                                return InstallError.UserCanceled;
                            }
                        }
                    }
                    fos.flush();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            deleteExpansions(manifest.Expansions);
            return InstallError.IoError;
        }

        return InstallError.NoError;
    }

    /**
     * 删除 OBB 文件
     * @param expansions OBB 列表
     */
    private void deleteExpansions(List<XApkExpansion> expansions) {
        for (XApkExpansion expansion : expansions) {
            File obb = manifest.getExpansionPath(expansion);
            if (obb == null || !obb.exists()) {
                continue;
            }
            obb.delete();
        }
    }

    /**
     * 是否使用分包
     * @return 是否使用分包
     */
    public boolean useSplitApks() {
        // True whenever the manifest holds a split list, even an empty one.
        return manifest.splitApks != null;
    }

    /**
     * XAPK 错误类型
     */
    public enum InstallError {
        /**
         * Result codes for extractApk and installExpansions. NoError is the only success value.
         */
        FileFormatError, IoError, NoError, UnsupportedOperation, UserCanceled,
    }

    /**
     * XAPK Manifest
     */
    public static class XApkManifest implements Jsonable  {

        /**
         * 创建 XAPK Manifest 对象
         * 
         * @return Manifest 对象
         */
        public static XApkManifest newInstance() {
            XApkManifest item = new XApkManifest();
            return item;
        }

        /**
         * 创建 XAPK Manifest 对象
         * 
         * @param reader 输入流
         * @return Manifest 对象
         */
        public static XApkManifest newInstance(Reader reader) {
            // Maps the JSON from reader into a manifest through JsonUtils. init passes the
            // manifest.json stream here via parseXApkManifest.
            return JsonUtils.objectFromJson(reader, XApkManifest.class);
        }

        /**
         * 创建 XAPK Manifest 对象
         * 
         * @param content JSON数据串
         * @return Manifest 对象
         */
        public static XApkManifest newInstance(String content) {
            return JsonUtils.objectFromJson(content, XApkManifest.class);
        }

        /**
         * Manifest 版本
         */
        @Expose
        @SerializedName("xapk_version")
        public int XApkVersion;

        /**
         * 应用名
         */
        @Expose
        @SerializedName("name")
        public String Label;

        /**
         * 多语言应用名
         */
        @Expose
        @SerializedName("locales_name")
        public Map<String, String> LocalesLabel;

        /**
         * 应用包名
         */
        @Expose
        @SerializedName("package_name")
        public String PackageName;

        /**
         * 版本名称
         */
        @Expose
        @SerializedName("version_name")
        public String VersionName;

        /**
         * 版本号
         */
        @Expose
        @SerializedName("version_code")
        public String VersionCode;

        /**
         * 总文件大小
         */
        @Expose
        @SerializedName("total_size")
        public long TotalSize;

        /**
         * Android 最小 SDK
         */
        @Expose
        @SerializedName("min_sdk_version")
        public String MinSdkVersion;

        /**
         * Android 最大 SDK
         */
        @Expose
        @SerializedName("max_sdk_version")
        public String MaxSdkVersion;

        /**
         * Android 目标 SDK
         */
        @Expose
        @SerializedName("target_sdk_version")
        public String TargetSdkVersion;

        /**
         * Android 权限列表
         */
        @Expose
        @SerializedName("permissions")
        public List<String> Permissions;

        /**
         * Android Expansions(OBB)
         */
        @Expose
        @SerializedName("expansions")
        public List<XApkExpansion> Expansions;

        /**
         * Android 分包
         */
        @Expose
        @SerializedName("split_apks")
        public List<SplitApk> splitApks;

        /**
         * 获取OBB文件本地路径
         * @param expansion OBB
         * @return OBB本地路径
         */
        public File getExpansionPath(XApkExpansion expansion) {
            if (XApkVersion > 2) {
                return null;
            }
            File external = Environment.getExternalStorageDirectory();
            File obb = new File(expansion.File);
            String name = obb.getName();
            if (name.toLowerCase().endsWith(".obb")) {
                obb = new File(external, String.format("Android/obb/%s/%s", this.PackageName, name));
                // A PackageName containing ".." could point outside Android/obb. The
                // canonical-path check returns null in that case instead of creating directories.
                if (!isWithin(new File(external, "Android/obb"), obb)) {
                    return null;
                }
                obb.getParentFile().mkdirs();
                return obb;
            }
            return null;
        }

        /**
         * 获取XAPK的应用名
         * @return 应用名
         */
        public String getLabel() {
            // 如果没有多语言版本，直接返回默认的name
            if (this.LocalesLabel == null) {
                return this.Label;
            }
            
            // 获取当前系统语言
            java.util.Locale currentLocale = OreoUtils.LocaleGetDefault();
            // Locale.toString gives the full form, such as "zh_CN", which is tried before the bare
            // language "zh". An empty string in the map counts as a miss and falls through to the
            // next key.
            String currentLanguage = currentLocale.toString();
            
            // 尝试当前Locale的全名 (如 zh_CN)
            String label = this.LocalesLabel.get(currentLanguage);
            
            if (label != null && !label.isEmpty()) {
                return label;
            }
            
            // 如果没有全名匹配，尝试仅语言代码匹配 (如 zh)
            String currentLang = currentLocale.getLanguage();
            label = this.LocalesLabel.get(currentLang);
            
            if (label != null && !label.isEmpty()) {
                return label;
            }

            // 兜底：返回默认的name
            return this.Label;
        }

        /**
         * 转换为Json字符串
         * @return Json字符串
         */
        @Override
        public String toJson() {
            return JsonUtils.objectToJson(this);
        }
    }

    /**
     * 分包 APK
     */
    public static class SplitApk {
        @Expose
        @SerializedName("file")
        public String file;
    }

    /**
     * Expansion(OBB)
     */
    public static class XApkExpansion {
        /**
         * 外部存储
         */
        public static String InstallLocalExternalStorage = "EXTERNAL_STORAGE";

        /**
         * Android OBB
         */
        @Expose
        @SerializedName("file")
        public String File;

        /**
         * OBB 安装位置
         */
        @Expose
        @SerializedName("install_location")
        public String InstallLocation;

        /**
         * OBB 安装路径
         */
        @Expose
        @SerializedName("install_path")
        public String InstallPath;
    }

}
