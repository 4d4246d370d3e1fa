/*
 * Resolves the Exported and Received folders under a backup root read from settings, creates them
 * on demand, and sorts any file path into RECEIVED, EXPORTED or OTHER. classify gathers candidate
 * roots from backupRootCandidates and tests each with isAncestorOf, which compares plain absolute
 * paths first and canonical paths second. If no root matches, it checks up to eight parent folder
 * names, then searches the lowercased path for the folder names as whole segments. isReceived and
 * isAppManaged are thin predicates over classify, and every call recomputes the roots, so no state
 * is kept between calls.
 */
package com.calneno.cc.extractor.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * 备份目录路径解析及归类（Backup 内 Exported / Received）。
 * <p>目录结构：
 * <pre>
 * {root}/Exported/   ← 导出的文件
 * {root}/Received/   ← 接收的文件
 * </pre>
 * root 取自 {@link SPUtil#getInternalSavePath(Context)}。
 */
public final class BackupPaths {
    /** 导出文件夹名称 */
    public static final String DIR_EXPORTED = "Exported";
    /** 接收文件夹名称 */
    public static final String DIR_RECEIVED = "Received";
    /** 默认备份根目录名 */
    public static final String DIR_BACKUP_NAME = "Backup";

    private BackupPaths() {
    }

    /** 备份根目录 */
    public static String getBackupRoot(Context context) {
        return SPUtil.getInternalSavePath(context);
    }

    /**
     * 导出文件夹路径。
     */
    public static String getExportedDirPath(Context context) {
        return new File(getBackupRoot(context), DIR_EXPORTED).getAbsolutePath();
    }

    /**
     * 接收文件夹路径。
     */
    public static String getReceivedDirPath(Context context) {
        return new File(getBackupRoot(context), DIR_RECEIVED).getAbsolutePath();
    }

    /** 确保 Exported 目录存在。 */
    public static File ensureExportedDir(Context context) {
        // The result of mkdirs is not checked, so the returned File may point to a folder that was
        // not created.
        File dir = new File(getExportedDirPath(context));
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /** 确保 Received 目录存在。 */
    public static File ensureReceivedDir(Context context) {
        File dir = new File(getReceivedDirPath(context));
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 常见备份根目录候选（去重），用于路径归类。
     */
    public static List<File> backupRootCandidates(Context context) {
        // Insertion order keeps the settings root first, so it is tested first, and identical path
        // strings collapse into one candidate.
        LinkedHashSet<String> roots = new LinkedHashSet<>();
        String internal = SPUtil.getInternalSavePath(context);
        if (!TextUtils.isEmpty(internal)) {
            roots.add(internal);
        }
        // Exceptions from either external storage lookup are swallowed, so a failing source adds
        // no root and the other candidates are still returned.
        try {
            File ext = Environment.getExternalStorageDirectory();
            if (ext != null) {
                roots.add(new File(ext, DIR_BACKUP_NAME).getAbsolutePath());
            }
        } catch (Exception ignored) {
        }
        try {
            roots.add(StorageUtil.getMainExternalStoragePath() + File.separator + DIR_BACKUP_NAME);
        } catch (Exception ignored) {
        }
        List<File> out = new ArrayList<>(roots.size());
        for (String r : roots) {
            if (!TextUtils.isEmpty(r)) {
                out.add(new File(r));
            }
        }
        return out;
    }

    /**
     * 备份来源分类。
     */
    public enum Source {
        /** Backup/Received */
        RECEIVED,
        /** Backup/Exported，或直接位于 Backup 根下的文件 */
        EXPORTED,
        /** 非备份目录 */
        OTHER
    }

    /**
     * 判断文件是否位于备份目录中，并区分 Received / Exported。
     * <p>匹配顺序：
     * <ol>
     *     <li>绝对路径位于 {@code .../Backup/Received}</li>
     *     <li>绝对路径位于 {@code .../Backup/Exported}</li>
     *     <li>绝对路径位于备份根目录（归为 Exported）</li>
     *     <li>上级目录名为 Received / Exported / Backup（大小写无关）</li>
     *     <li>路径中包含目录段 Received / Exported / Backup（大小写无关）</li>
     * </ol>
     */
    public static Source classify(Context context, String absolutePath) {
        if (TextUtils.isEmpty(absolutePath)) {
            return Source.OTHER;
        }
        File target = new File(absolutePath);
        // Roots are tried in order and the first match wins. Within a root, Received and Exported
        // are tested before the root itself, so root/Received/a.txt becomes RECEIVED rather than
        // falling through to the root-level EXPORTED case.
        for (File root : backupRootCandidates(context)) {
            File received = new File(root, DIR_RECEIVED);
            if (isAncestorOf(received, target)) {
                return Source.RECEIVED;
            }
            File exported = new File(root, DIR_EXPORTED);
            if (isAncestorOf(exported, target)) {
                return Source.EXPORTED;
            }
            // 直接放在 Backup 根目录下的文件
            if (isAncestorOf(root, target)) {
                return Source.EXPORTED;
            }
        }
        // This is reached only when the path lies under none of the candidate roots.
        Source byParent = classifyByParentNames(target);
        if (byParent != Source.OTHER) {
            return byParent;
        }
        // 路径段兜底：任意层级目录名为 Received 视为接收文件
        String normalized = normalizePath(absolutePath).toLowerCase(Locale.US);
        // For example, /x/Other/RECEIVED/a.jpg lowercases to a string containing "/received/" and
        // returns RECEIVED. The endsWith form also catches a path that is the folder itself, which
        // the parent-name walk never sees because it starts at the parent.
        if (normalized.contains("/" + DIR_RECEIVED.toLowerCase(Locale.US) + "/")
                || normalized.endsWith("/" + DIR_RECEIVED.toLowerCase(Locale.US))) {
            return Source.RECEIVED;
        }
        if (normalized.contains("/" + DIR_EXPORTED.toLowerCase(Locale.US) + "/")
                || normalized.endsWith("/" + DIR_EXPORTED.toLowerCase(Locale.US))) {
            return Source.EXPORTED;
        }
        // Backup is matched only with a trailing slash, so a path that ends at the Backup folder
        // itself, such as /x/Backup, returns OTHER.
        if (normalized.contains("/" + DIR_BACKUP_NAME.toLowerCase(Locale.US) + "/")) {
            return Source.EXPORTED;
        }
        return Source.OTHER;
    }

    /**
     * Walks at most eight ancestors, nearest first, so the closest matching name decides. For
     * example, /a/Received/Exported/f.txt is EXPORTED.
     */
    private static Source classifyByParentNames(File file) {
        File parent = file.getParentFile();
        int depth = 0;
        while (parent != null && depth < 8) {
            String name = parent.getName();
            if (DIR_RECEIVED.equalsIgnoreCase(name)) {
                return Source.RECEIVED;
            }
            if (DIR_EXPORTED.equalsIgnoreCase(name)) {
                return Source.EXPORTED;
            }
            if (DIR_BACKUP_NAME.equalsIgnoreCase(name)) {
                return Source.EXPORTED;
            }
            parent = parent.getParentFile();
            depth++;
        }
        return Source.OTHER;
    }

    public static boolean isReceived(Context context, String absolutePath) {
        return classify(context, absolutePath) == Source.RECEIVED;
    }

    /**
     * True for both app folders, including files placed directly in a backup root, which classify
     * labels EXPORTED.
     */
    public static boolean isAppManaged(Context context, String absolutePath) {
        Source s = classify(context, absolutePath);
        return s == Source.EXPORTED || s == Source.RECEIVED;
    }

    /**
     * 判断 target 是否位于 parent 目录层级之下（先比较绝对路径前缀，再比较规范路径前缀）。
     */
    private static boolean isAncestorOf(File parent, File target) {
        String parentPath = parent.getAbsolutePath();
        String targetPath = target.getAbsolutePath();
        // The cheap string comparison runs first. Canonical paths are tried only on a miss,
        // because they resolve symlinks and ".." segments, so an alias of a root can still match.
        // An IOException there counts as not inside.
        if (isAncestorNormalized(parentPath, targetPath)) {
            return true;
        }
        try {
            return isAncestorNormalized(parent.getCanonicalPath(), target.getCanonicalPath());
        } catch (IOException ignored) {
            return false;
        }
    }

    private static boolean isAncestorNormalized(String parentPath, String targetPath) {
        parentPath = normalizePath(parentPath);
        targetPath = normalizePath(targetPath);
        if (parentPath.isEmpty() || targetPath.isEmpty()) {
            return false;
        }
        // A path equal to the parent counts as inside, so a root folder is classified as its own
        // category.
        if (targetPath.equals(parentPath)) {
            return true;
        }
        String prefix = parentPath.endsWith("/") ? parentPath : parentPath + "/";
        return targetPath.startsWith(prefix);
    }

    private static String normalizePath(String path) {
        // Backslashes become forward slashes, and trailing slashes are stripped only while more
        // than one character is left. For example, "a/b//" becomes "a/b", while "/" stays "/", so
        // a filesystem root never turns into an empty string.
        String p = path.replace('\\', '/');
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }
}
