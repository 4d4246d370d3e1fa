/*
 * Splits file names into a main part and an extension, cuts a raw name down to its last path
 * segment, and picks a name not yet used in a directory by adding a counter before the extension.
 */
package com.cc.nearbytransfer.util;

import java.io.File;

public final class FileNameUtils {

    private FileNameUtils() {
    }

    public static String mainName(String origin) {
        int i = origin.lastIndexOf('.');
        // A dot at index 0 does not start an extension, so ".bashrc" stays whole and extension
        // returns "" for it.
        if (i <= 0) {
            return origin;
        }
        return origin.substring(0, i);
    }

    public static String extension(String origin) {
        int i = origin.lastIndexOf('.');
        if (i <= 0 || i == origin.length() - 1) {
            return "";
        }
        return origin.substring(i + 1);
    }

    /**
     * 只保留路径最后一段；空名、"." 与 ".." 替换为 "file"。
     */
    public static String safeLeafName(String raw) {
        String n = raw.replace('\\', '/');
        int slash = n.lastIndexOf('/');
        if (slash >= 0) {
            n = n.substring(slash + 1);
        }
        if (n.isEmpty() || ".".equals(n) || "..".equals(n)) {
            return "file";
        }
        return n;
    }

    public static String uniqueName(File dir, String desiredLeaf) {
        String base = safeLeafName(desiredLeaf);
        File candidate = new File(dir, base);
        if (!candidate.exists()) {
            return base;
        }
        String main = mainName(base);
        String ext = extension(base);
        // The loop has no bound and stops at the first free name; e.g. an existing "a.txt" yields
        // "a(1).txt", then "a(2).txt", and "archive.tar.gz" yields "archive.tar(1).gz".
        for (int i = 1; ; i++) {
            String next = ext.isEmpty() ? (main + "(" + i + ")") : (main + "(" + i + ")." + ext);
            File f = new File(dir, next);
            if (!f.exists()) {
                return next;
            }
        }
    }
}
