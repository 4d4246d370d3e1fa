/*
 * Builds package archives and reads dialogs for the install tests. apk loads a prebuilt APK from
 * the test resources, manifest writes the JSON an XAPK carries, and zip packs name/content pairs
 * into a file in external storage's Download folder, so a test can assemble XAPK, APKS and APKM
 * files from the same APKs. await, text and findText let a test wait for background install work
 * and then read a dialog or find a button to press.
 */
package com.calneno.cc.xapkb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Package files for the tests: the aapt-made APKs (apk/demo.apk, apk/demo_split.apk) zipped as XAPK, APKS, APKM. */
final class PackageFiles {
    static final String PKG = "com.example.xapkdemo";
    /**
     * The OBB path, relative to external storage, in the main.<version>.<package>.obb form; its 3
     * matches the version_code manifest writes.
     */
    static final String OBB = "Android/obb/" + PKG + "/main.3." + PKG + ".obb";

    private PackageFiles() {
    }

    static byte[] apk(String name) throws IOException {
        // Loaded from the test classpath under apk/, e.g. apk("demo") reads apk/demo.apk.
        try (InputStream in = PackageFiles.class.getClassLoader().getResourceAsStream("apk/" + name + ".apk")) {
            return in.readAllBytes();
        }
    }

    /** manifest.json of an XAPK (version 2) listing these split APKs and, if given, one OBB. */
    static String manifest(String obb, String... splits) {
        // Package, label and versions are fixed: version_code "3" is written as a string,
        // version_name is "1.2".
        StringBuilder s = new StringBuilder("{\"xapk_version\":2,\"package_name\":\"" + PKG
                + "\",\"name\":\"Xapk Demo\",\"version_code\":\"3\",\"version_name\":\"1.2\",\"split_apks\":[");
        for (int i = 0; i < splits.length; i++) {
            // A comma goes before every entry but the first: ("base.apk", "config.en.apk") gives
            // [{"file":"base.apk"},{"file":"config.en.apk"}].
            s.append(i > 0 ? "," : "").append("{\"file\":\"").append(splits[i]).append("\"}");
        }
        s.append("]");
        // With a null obb no expansions key is written; otherwise one expansion whose file and
        // install_path are both the given path.
        if (obb != null) {
            s.append(",\"expansions\":[{\"file\":\"").append(obb)
                    .append("\",\"install_location\":\"EXTERNAL_STORAGE\",\"install_path\":\"").append(obb).append("\"}]");
        }
        return s.append("}").toString();
    }

    /** A zip on shared storage (Download/name) holding entries given as name, content (String or byte[]). */
    static File zip(String name, Object... entries) throws IOException {
        // Written to Download/name on external storage, replacing any file of that name.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // entries are read in pairs, name then content; a String is written as UTF-8, and
            // anything else is cast to byte[].
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
                out.closeEntry();
            }
        }
        return file;
    }

    /** Runs the main looper until the background install threads have brought about the condition. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // A 20-second wall-clock limit; the AssertionError is thrown directly.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            // Runs due main-looper tasks without moving its clock, then checks, so a condition
            // already met returns without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** All text a dialog shows. */
    static String text(Dialog dialog) {
        StringBuilder sb = new StringBuilder();
        // Starts from the dialog window's decor view, so title, message and buttons are all read.
        collect(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static TextView findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too;
        // the first match in depth-first order wins, and null means none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            // Each TextView's text goes on its own line; its children are not visited.
            sb.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
