/*
 * Static helpers for sizing a cache from a volume's capacity, finding the public Downloads folder,
 * writing temp files, turning URIs into paths and files into shareable URIs, and creating cache
 * subfolders. The Download helpers chain together: each returns null when the one it calls did.
 * getUriForFile falls back from a FileProvider URI to a file URI when the provider throws.
 */
package com.calneno.cc.xapkb;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FsUtils {

    /**
     * 5 MiB is 5,242,880 bytes; the maximum below, 200 MiB, is 209,715,200.
     */
    public static final int MIN_CACHE_SIZE = 5 * 1024 * 1024;
    public static final int MAX_CACHE_SIZE = 200 * 1024 * 1024;
    public static final String TAG = "FsUtils";

    /**
     * A 64 GiB volume gives about 1.28 GiB, which is clamped down to 200 MiB; a 100 MiB volume
     * gives 2 MiB, which is raised to 5 MiB. If StatFs rejects the path, the 5 MiB default stands.
     */
    public static long calculateMaxCacheSize(File dir) {
        long size = MIN_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            // A fiftieth of the whole volume, clamped to the cache bounds below
            size = (long) statFs.getBlockSize() * statFs.getBlockCount() / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, MAX_CACHE_SIZE), MIN_CACHE_SIZE);
    }

    public static File getDownloadDir() {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir == null) {
            return null;
        }
        // mkdir creates one level only, so a missing parent makes this return null.
        if (downloadDir.exists() || downloadDir.mkdir()) {
            return downloadDir;
        } else {
            return null;
        }
    }

    public static File getDownloadFile(String fileName) {
        File downloadDir = getDownloadDir();
        if (downloadDir == null) {
            return null;
        }
        return new File(downloadDir, fileName);
    }

    public static String getDownloadFilePath(String fileName) {
        File file = getDownloadFile(fileName);
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Creates the file in the default temp folder and marks it for deletion when the VM exits.
     * Null or empty content leaves the file empty but still returns it. A write failure deletes
     * the file and returns null.
     */
    public static File createTempFile(String prefix, String suffix, byte[] content) {
        File destFile = null;
        try {
            destFile = File.createTempFile(prefix, suffix);
            destFile.deleteOnExit();
            if (content != null && content.length > 0) {
                BufferedOutputStream bos;
                bos = new BufferedOutputStream(new FileOutputStream(destFile));
                try {
                    bos.write(content);
                } finally {
                    bos.close();
                }
            }
            return destFile;
        } catch (Exception e) {
            if (destFile != null) {
                boolean rs = destFile.delete();
                if (!rs) {
                    Log.d(TAG, "Failed to delete temp file: " + destFile.getAbsolutePath());
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns uri.getPath() when it names an existing file. Otherwise it asks the content resolver
     * for the MediaStore DATA column of the first row. A null cursor gives null, while an
     * exception, such as reading an empty cursor, falls back to uri.getPath().
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = uri.getPath();
        if (new File(filePath).exists()) {
            return filePath;
        }

        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }

            int column_index = 0;

            cursor.moveToFirst();
            column_index = cursor.getColumnIndex(proj[0]);
            final String file_path = cursor.getString(column_index);
            return file_path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ex) {

                }
            }
        }

        return filePath;
    }

    /**
     * Returns the lower-cased text after the last dot, so "a/b.APK" gives "apk" and a trailing dot
     * gives "". Null, empty input, or no dot at all gives null.
     */
    public static String getFileSuffix(String filePath) {
        int find = -1;
        if (filePath != null && !filePath.isEmpty()) {
            find = filePath.lastIndexOf(".");
        }
        if (find != -1) {
            try {
                return filePath.substring(find + 1).toLowerCase();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public static Uri getUriForFile(Context context, String path) {
        return getUriForFile(context, new File(path));
    }

    public static Uri getUriForFile(Context context, File file) {
        Uri ret;
        try {
            // The authority is the package name plus .fileprovider and must match the provider
            // declared for the app. If FileProvider throws, for example for a file outside its
            // configured paths, a file URI is returned instead.
            String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
            ret = FileProvider.getUriForFile(context, authority, file);
        } catch (Exception e) {
            ret = Uri.fromFile(file);
        }
        return ret;
    }

    /**
     * Prefers the external cache dir and falls back to the internal one. Returns null when neither
     * is available or mkdir fails, and reuses an existing folder.
     */
    public static File getCacheDir(Context context, String dirName) {
        File filesDir = context.getExternalCacheDir();
        if (filesDir == null) {
            filesDir = context.getCacheDir();
        }
        if (filesDir == null) {
            return null;
        }
        File dirFile = new File(filesDir, dirName);
        if (dirFile.exists()) {
            return dirFile;
        }
        if (!dirFile.mkdir()) {
            return null;
        }
        return dirFile;
    }


}
