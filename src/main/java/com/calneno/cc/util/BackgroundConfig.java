/*
 * Stores whether the app shows its bundled background or a user-picked image. The mode lives in a
 * private SharedPreferences file and the image in one fixed file under the app's internal files
 * directory. saveCustomImage copies the picked content Uri into a temporary sibling file, moves it
 * into place, and only then records custom mode. setDefault deletes the file and records default
 * mode. isCustomBackgroundEnabled needs both the custom mode and an existing file, so a custom
 * mode whose file is gone reads as disabled.
 */
package com.calneno.cc.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bundled / custom background config
 */
public final class BackgroundConfig {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_CUSTOM = 1;

    private static final String PREFS_NAME = "background_config";
    private static final String KEY_MODE = "mode";
    private static final String CUSTOM_FILE_NAME = "custom_background";

    private BackgroundConfig() {}

    public static int getMode(Context context) {
        if (context == null) return MODE_DEFAULT;
        return context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_MODE, MODE_DEFAULT);
    }

    public static boolean isCustomBackgroundEnabled(Context context) {
        // A null context makes getMode return MODE_DEFAULT, so the && short-circuits before
        // getCustomImageFile, which would otherwise dereference the null context.
        return getMode(context) == MODE_CUSTOM && getCustomImageFile(context).exists();
    }

    public static File getCustomImageFile(Context context) {
        return new File(context.getFilesDir(), CUSTOM_FILE_NAME);
    }

    public static void setDefault(Context context) {
        if (context == null) return;
        File file = getCustomImageFile(context);
        if (file.exists()) {
            file.delete();
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_MODE, MODE_DEFAULT)
                .apply();
    }

    public static boolean saveCustomImage(Context context, Uri uri) {
        if (context == null || uri == null) return false;
        File target = getCustomImageFile(context);
        // Copying into a separate ".tmp" file means a failed or partial read never touches the
        // image already in use.
        File tmp = new File(target.getAbsolutePath() + ".tmp");
        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(tmp)) {
            if (input == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // noinspection ResultOfMethodCallIgnored
            tmp.delete();
            return false;
        }

        // The old image is removed first because File.renameTo's behaviour when the destination
        // exists depends on the platform.
        if (target.exists()) {
            // noinspection ResultOfMethodCallIgnored
            target.delete();
        }
        if (!tmp.renameTo(target)) {
            // noinspection ResultOfMethodCallIgnored
            tmp.delete();
            return false;
        }

        // Custom mode is written only after the file is in place, so a failed copy or rename
        // leaves the previous mode unchanged.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putInt(KEY_MODE, MODE_CUSTOM)
                .apply();
        return true;
    }
}
