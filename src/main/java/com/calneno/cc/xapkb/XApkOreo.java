/*
 * Opens an XAPK, APKS or APKM package as a Commons Compress ZipFile, either from a File or from a
 * seekable channel over a content Uri, and builds an XApkManifest that lists its APKs and OBB
 * expansions. Each constructor goes to an init overload that opens the zip and then to the
 * no-argument init. That init tries the APKS and APKM parsers first, then manifest.json, and
 * otherwise builds a manifest by scanning entry names. The extraction, size, icon and install
 * methods read entries named by that manifest, so they need an opened xapkFile. close releases the
 * ZipFile.
 */
package com.calneno.cc.xapkb;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.calneno.cc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SeekableByteChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * Records where the package came from, a File or a Uri with its channel depending on the
 * constructor, so that getFilePath and getFileSize can answer for either source.
 */
public class XApkOreo extends XApk {

    public SeekableByteChannel seekableByteChannel = null;
    public Uri uri = null;

    /**
     * Shadows the inherited file; init(File) assigns both fields so that format detection in the
     * superclass field sees the same path.
     */
    public File file = null;

    /**
     * content URIs are read through a seekable channel, file URIs through their path, and any
     * other URI is treated as a plain path string, e.g. a bare /sdcard/app.xapk. Exceptions are
     * swallowed and leave xapkFile null.
     */
    public XApkOreo(Context context, Uri uri) {
        xapkFile = null;

        try {
            if (uri == null) {
                android.util.Log.e("XApkOreo", "URI 为 null");
                return;
            }
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                // 使用 ContentSeekableByteChannel 处理 content:// URI
                ContentSeekableByteChannel channel = new ContentSeekableByteChannel(context, uri);
                init(uri, channel);
                // When the zip could not be opened, nothing else holds the channel, so it is
                // closed here; after a successful open the ZipFile keeps reading through it.
                if (xapkFile == null) {
                    channel.close();
                }
            } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                init(file);
            } else {
                File file = new File(uri.toString());
                init(file);
            }
        }
		catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null channel leaves xapkFile null, and every later extraction call then reports failure.
     */
    public XApkOreo(Uri uri, SeekableByteChannel seekableByteChannel) {
        xapkFile = null;

        init(uri, seekableByteChannel);
    }


	public XApkOreo(File file) {
        xapkFile = null;

        init(file);
    }

    /**
     * Runs only after xapkFile is open. It chooses the manifest in this order: the APKS parser,
     * the APKM parser, manifest.json, then a manifest built from the entry names.
     */
    private void init() {
        // 首先尝试检测 APKS/APKM 格式
        PackageFormat format = UniversalPackageParser.detectFormat(super.file);

        // A parser that returns null falls through to the manifest.json path, so a detected APKS
        // or APKM package is still read as a plain XAPK.
        if (format == PackageFormat.APKS) {
            // 解析 APKS 格式
            manifest = ApksParser.parseApks(xapkFile);
            if (manifest != null) {
                return;
            }
        } else if (format == PackageFormat.APKM) {
            // 解析 APKM 格式
            manifest = ApkmParser.parseApkm(xapkFile);
            if (manifest != null) {
                return;
            }
        }

        // 尝试读取 XAPK manifest
        ZipArchiveEntry manifestEntry = xapkFile.getEntry("manifest.json");

        if (manifestEntry != null) {
            try {
                InputStream manifestStream = xapkFile.getInputStream(manifestEntry);
                manifest = parseXApkManifest(manifestStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Without manifest.json, placeholder label and version values are filled in and the
            // entries are scanned for .obb and .apk names.
            manifest = XApkManifest.newInstance();
            // Fill default data
            manifest.Label = "Install...";
            manifest.VersionName = " ";
            manifest.VersionCode = "1";

            // 检查是否有 OBB，包名取最后一个 OBB 的所在目录名
            boolean has = false;

            Enumeration<? extends ZipArchiveEntry> entries = xapkFile.getEntries();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.endsWith(".obb")) {
                    if (name.lastIndexOf("/") >= 0) {
                        // Takes the directory just above the file as the package name. For
                        // Android/obb/com.example.game/main.1.obb the two slash positions bracket
                        // com.example.game; for dir/x.obb the inner search returns -1, so the
                        // result is dir. With several OBBs, the last one wins.
                        String pn = name.substring(name.lastIndexOf("/", name.lastIndexOf("/") - 1) + 1, name.lastIndexOf("/"));
                        manifest.PackageName = pn;
                    }
                    has = true;
                }
            }

            // A second pass records each .obb entry under its full entry name as both the source
            // and the install path.
            if (has) {
                manifest.Expansions = new ArrayList<XApkExpansion>();
                Enumeration<? extends ZipArchiveEntry> entriesObb = xapkFile.getEntries();

                while (entriesObb.hasMoreElements()) {
                    ZipArchiveEntry e = entriesObb.nextElement();
                    String n = e.getName();
                    if (n.endsWith(".obb")) {
                        XApkExpansion expansion = new XApkExpansion();
                        expansion.File = n;
                        expansion.InstallLocation = "EXTERNAL_STORAGE";
                        expansion.InstallPath = expansion.File;
                        manifest.Expansions.add(expansion);
                    }
                }
            }

            // 检查是否有 APK
            boolean hasApk = false;

            // The match is case-sensitive and covers entries in subdirectories; each hit later
            // becomes a SplitApk named by its full entry path.
            Enumeration<? extends ZipArchiveEntry> entriesApk = xapkFile.getEntries();
            while (entriesApk.hasMoreElements()) {
                ZipArchiveEntry entry = entriesApk.nextElement();
                String name = entry.getName();
                if (name.endsWith(".apk")) {
                    hasApk = true;
                    break;
                }
            }

            if (hasApk) {
                manifest.splitApks = new ArrayList<SplitApk>();
                Enumeration<? extends ZipArchiveEntry> entriesSa = xapkFile.getEntries();

                while (entriesSa.hasMoreElements()) {
                    ZipArchiveEntry e = entriesSa.nextElement();
                    String n = e.getName();
                    if (n.endsWith(".apk")) {
                        SplitApk sa = new SplitApk();
                        sa.file = n;
                        manifest.splitApks.add(sa);
                    }
                }
            }
        }
    }

    private void init(Uri uri, SeekableByteChannel seekableByteChannel) {
        this.uri = uri;
        this.seekableByteChannel = seekableByteChannel;
        if (this.seekableByteChannel == null) {
            return;
        }

        try {
            // The ZipFile reads the central directory through the channel; a non-zip source throws
            // here and leaves xapkFile null.
            this.xapkFile = new ZipFile(this.seekableByteChannel);
        } catch (IOException e) {
            e.printStackTrace();
            xapkFile = null;
            return;
        }

        if (xapkFile != null) {
            init();
        }
    }

    private void init(File file) {
        this.file = file;
        // Sets the superclass field as well, because init() passes super.file to format detection.
        super.file = file;

        // A missing path or a directory is reported without opening anything and leaves xapkFile
        // null.
        if (file != null && file.exists() && file.isFile()) {
            try {
                this.xapkFile = new ZipFile(this.file);
            } catch (IOException e) {
                // 打开 ZIP 文件失败
                Log.e("XApkOreo", "打开 ZIP 文件失败: " + file.getAbsolutePath(), e);
                e.printStackTrace();
                xapkFile = null;
                return;
            }

            if (xapkFile != null) {
                init();
            }
        } else {
            Log.e("XApkOreo", "无效的文件: " + (file != null ? file : "null"));
            xapkFile = null;
        }
    }

    private XApkManifest parseXApkManifest(InputStream inputStream) {
        XApkManifest rtn = null;
        try {
            // Decodes the manifest as UTF-8; the result is null if the encoding is rejected or if
            // XApkManifest.newInstance returns null.
            Reader reader = new InputStreamReader(inputStream, "UTF8");
            rtn = XApkManifest.newInstance(reader);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtn;
    }


    @Override
    public void close() {
        // Close errors are printed and swallowed, so close never throws to the caller.
        try {
            if (this.xapkFile != null) {
                this.xapkFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the main APK, the one chosen by findMainApk, to destApk; on cancel or IO error
     * the partial file is deleted.
     */
    @Override
    public XApk.InstallError extractApk(File destApk, ProgressListener progressListener) {
        if (super.manifest != null) {
            android.util.Log.i("XApkOreo", "检查 super.manifest.splitApks: " + (super.manifest.splitApks == null ? "NULL" : "数量=" + super.manifest.splitApks.size()));
        }
        if (xapkFile == null) {
            android.util.Log.e("XApkOreo", "xapkFile 为 null，返回 FileFormatError");
            return InstallError.FileFormatError;
        }

        if (super.manifest == null || super.manifest.splitApks == null || super.manifest.splitApks.isEmpty()) {
            android.util.Log.e("XApkOreo", "manifest 或 splitApks 为空，返回 FileFormatError");
            return InstallError.FileFormatError;
        }

        // 找到主应用 APK 文件
        List<XApk.SplitApk> splitApks = super.manifest.splitApks;
        XApk.SplitApk mainApk = findMainApk(splitApks);

        if (mainApk == null) {
            android.util.Log.e("XApkOreo", "未找到主 APK，返回 FileFormatError");
            return InstallError.FileFormatError;
        }

        ZipArchiveEntry entry = xapkFile.getEntry(mainApk.file);
        if (entry == null) {
            android.util.Log.e("XApkOreo", "主 APK 在 ZIP 中不存在: " + mainApk.file);
            return InstallError.FileFormatError;
        }

        InstallError rtn = InstallError.NoError;

        try (InputStream fileInputStream = xapkFile.getInputStream(entry);
             FileOutputStream outputStream = new FileOutputStream(destApk)) {

            byte[] buffer = new byte[16384];
            int numread;
            long processed = 0;
            long length = entry.getSize();

            while (-1 != (numread = fileInputStream.read(buffer))) {
                outputStream.write(buffer, 0, numread);
                processed += numread;

                if (progressListener != null) {
                    // Progress is the share of this one entry. For example, 8 MB copied of a 20 MB
                    // entry reports 0.4.
                    if (progressListener.OnProgress(processed / (float)length)) {
                        rtn = InstallError.UserCanceled;
                        break;
                    }
                }
            }

            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            rtn = InstallError.IoError;
        }

        // The try-with-resources has closed the output by this point, so the partial file can be
        // deleted.
        if (rtn != InstallError.NoError) {
            destApk.delete();
        }

        return rtn;
    }

    /**
     * 提取 Split APK 文件到目标目录
     * @param destDir 目标目录
     * @param progressListener 进度监听器
     * @return 提取的 APK 文件路径列表，失败返回 null
     */
    @Override
    public List<String> extractSplitApks(File destDir, ProgressListener progressListener) {
        // Returns null for any failure as well as for a package with no split list; otherwise it
        // returns absolute paths in manifest order.
        if (xapkFile == null) {
            android.util.Log.e("XApkOreo", "xapkFile 为 null，无法提取 Split APK");
            return null;
        }

        if (super.manifest == null) {
            android.util.Log.e("XApkOreo", "manifest 为 null，无法提取 Split APK");
            return null;
        }

        if (super.manifest.splitApks == null || super.manifest.splitApks.isEmpty()) {
            // 不是 Split APK 包，可能是普通 XAPK
            return null;
        }

        List<String> extractedApks = new ArrayList<>();
        // Progress runs over every split together: with a 30 MB and a 5 MB split, 1 MB into the
        // second one reports 31/35.
        long totalSize = getSplitApksTotalSize();
        long processed = 0;

        // 提取所有 Split APK 文件
        for (XApk.SplitApk splitApk : super.manifest.splitApks) {
            ZipArchiveEntry entry = xapkFile.getEntry(splitApk.file);
            if (entry == null) {
                return null;
            }

            // 直接使用压缩包内的文件名
            File destFile = new File(destDir, splitApk.file);
            // Canonical-path containment check, so an entry name such as ../x.apk, which would
            // resolve outside destDir, is refused.
            if (!isInsideDir(destDir, destFile)) {
                android.util.Log.e("XApkOreo", "Split APK 路径超出目标目录: " + splitApk.file);
                return null;
            }
            InstallError rtn = InstallError.NoError;

            // Entry names can contain directories, e.g. splits/base.apk, so the parent folders are
            // created first.
            destFile.getParentFile().mkdirs();
            try (InputStream fileInputStream = xapkFile.getInputStream(entry);
                 FileOutputStream outputStream = new FileOutputStream(destFile)) {

                byte[] buffer = new byte[16384];
                int numread;

                while (-1 != (numread = fileInputStream.read(buffer))) {
                    outputStream.write(buffer, 0, numread);
                    processed += numread;

                    if (progressListener != null) {
                        if (progressListener.OnProgress(processed / (float)totalSize)) {
                            rtn = InstallError.UserCanceled;
                            break;
                        }
                    }
                }

                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                rtn = InstallError.IoError;
            }

            if (rtn != InstallError.NoError) {
                destFile.delete();
                return null;
            }

            extractedApks.add(destFile.getAbsolutePath());
        }

        return extractedApks;
    }

    @Override
    public long getApkSize() {
        // Looks for an entry named after the package, e.g. com.example.app.apk, and returns 0 when
        // that name is absent.
        final String APK_FILE = super.manifest.PackageName + ".apk";
        ZipArchiveEntry entry = xapkFile.getEntry(APK_FILE);
        if (entry == null) {
            return 0;
        }

        return entry.getSize();
    }

    @Override
    public long getExpansionsSize() {
        // expansions size
        if (super.manifest.Expansions == null || super.manifest.Expansions.isEmpty()) {
            return 0;
        }

        long result = 0;
        for (XApkExpansion expansion : super.manifest.Expansions) {
            // A single missing entry makes the whole result 0, which installExpansions treats as
            // FileFormatError.
            ZipArchiveEntry entry = xapkFile.getEntry(expansion.File);
            if (entry == null) {
                return 0;
            }

            result += entry.getSize();
        }

        return result;
    }

    @Override
    public String getFilePath() {
        try {
            // A file source gives its canonical path, a channel source gives the Uri string, and a
            // package with neither gives null through the catch.
            if (file != null) {
                return file.getCanonicalPath();
            }

            if (seekableByteChannel == null) {
                throw new Exception();
            }

            return uri.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getFileSize() {
        try {
            if (file != null) {
                // Like getFilePath: file length, then channel size, and 0 when neither source is
                // set.
                return file.length();
            }

            if (seekableByteChannel == null) {
                throw new Exception();
            }

            return seekableByteChannel.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public BitmapDrawable getIcon(Resources resources) {
        // Falls back to the bundled xapk_icon drawable when the package has no icon.png entry or
        // reading it throws.
        ZipArchiveEntry entry = xapkFile.getEntry("icon.png");
        if (entry == null) {
            return (BitmapDrawable)resources.getDrawable(R.drawable.xapk_icon);
        }

        try (InputStream is = xapkFile.getInputStream(entry)) {
            return new BitmapDrawable(resources, is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bm=BitmapFactory.decodeResource(resources, R.drawable.xapk_icon);
        return new BitmapDrawable(resources,bm);
    }

    @Override
    public XApkManifest getManifest() {
        return super.manifest;
    }

    @Override
    public long getSplitApksTotalSize() {
        // splitApks size
        if (super.manifest.splitApks == null || super.manifest.splitApks.isEmpty()) {
            return 0;
        }

        long result = 0;
        for (XApk.SplitApk splitApk : super.manifest.splitApks) {
            ZipArchiveEntry entry = xapkFile.getEntry(splitApk.file);
            if (entry == null) {
                // Unlike getExpansionsSize, missing entries are skipped, so the total covers only
                // the splits present in the archive.
                continue;
            }

            result += entry.getSize();
        }

        return result;
    }

    @Override
    public InstallError installExpansions(ProgressListener progressListener) {
        // install expansions
        if (super.manifest.Expansions == null || super.manifest.Expansions.isEmpty()) {
            return InstallError.NoError;
        }

        // The combined OBB size is the progress denominator, and 0 here means an expansion entry
        // is missing.
        long extractedSize = getExpansionsSize();
        if (extractedSize <= 0) {
            return InstallError.FileFormatError;
        }

        byte[] buffer = new byte[16384];
        InstallError rtn = InstallError.NoError;
        try {
            long processed = 0;
            for (XApkExpansion expansion : super.manifest.Expansions) {
                try (InputStream fileInputStream = xapkFile.getInputStream(xapkFile.getEntry(expansion.File));
                     FileOutputStream outputStream = new FileOutputStream(super.manifest.getExpansionPath(expansion))) {

                    int numread;
                    while (-1 != (numread = fileInputStream.read(buffer))) {
                        outputStream.write(buffer, 0, numread);
                        processed += numread;
                        if (progressListener != null)
                            if (progressListener.OnProgress(processed / (float)extractedSize)) {
                                rtn = InstallError.UserCanceled;
                                break;
                            }
                    }

                    outputStream.flush();
                    outputStream.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            rtn = InstallError.IoError;
        }

        if (rtn != InstallError.NoError) {
            // On cancel or error every expansion target is deleted, including those already copied
            // in full.
            for (XApkExpansion expansion : super.manifest.Expansions) {
                File file = super.manifest.getExpansionPath(expansion);
                file.delete();
            }
        }

        return rtn;
    }

    /**
     * Both paths are canonicalised to resolve .. and symbolic links. The separator is appended so
     * that /data/out does not match /data/output/x. A resolution error counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 查找主应用 APK
     * 优先级：base.apk > 包含 "base" 的 APK > 非 config. 分包的 APK > 第一个 APK
     */
    private XApk.SplitApk findMainApk(List<XApk.SplitApk> splitApks) {
        // Examples: among base-master.apk and config.en.apk, strategy 2 picks base-master.apk;
        // among app.apk and config.xxhdpi.apk, strategy 3 picks app.apk, skipping
        // splits/config.en.apk as well; if every name is a config split, the first entry is
        // returned.
        if (splitApks == null || splitApks.isEmpty()) {
            return null;
        }

        // 策略1：查找 base.apk
        for (XApk.SplitApk splitApk : splitApks) {
            if (splitApk.file.toLowerCase().equals("base.apk")) {
                return splitApk;
            }
        }

        // 策略2：查找包含 "base" 的 APK
        for (XApk.SplitApk splitApk : splitApks) {
            if (splitApk.file.toLowerCase().contains("base")) {
                return splitApk;
            }
        }

        // 策略3：查找文件名不以 "config." 开头的 APK（避免选中配置分包）
        for (XApk.SplitApk splitApk : splitApks) {
            String fileName = splitApk.file.toLowerCase();
            if (!fileName.startsWith("config.") && !fileName.contains("/config.")) {
                return splitApk;
            }
        }

        // 策略4：返回第一个 APK
        return splitApks.get(0);
    }
}
