/*
 * Writes fixture files to given paths for tests: an APK copied from test resources, an .xapk zip
 * built on the spot, and a UTF-8 text file. The .xapk holds a manifest plus the bundled alpha APK
 * stored as base.apk. Each method creates missing parent directories first and returns the target.
 */
package com.calneno.cc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Package files for the list tabs' tests: the APKs tools/link_resources.py links, and .xapk zips. */
public final class ListTabFiles {

    private ListTabFiles() {
    }

    /** Copies /apk/name.apk (alpha: "Alpha" 1.0 (1); beta: "Beta" 2.1 (21)) to target. */
    public static File apk(String name, File target) throws IOException {
        // target must have a parent path, since getParentFile() is dereferenced.
        target.getParentFile().mkdirs();
        // An unknown name gives a null stream, which Files.copy rejects; any existing target is
        // replaced.
        try (InputStream in = ListTabFiles.class.getResourceAsStream("/apk/" + name + ".apk")) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return target;
    }

    /** An .xapk: manifest.json naming the package, label and version, with alpha.apk inside. */
    public static File xapk(File target, String packageName, String label, String version) throws IOException {
        target.getParentFile().mkdirs();
        // Values are inserted without JSON escaping, so they must not contain quotes or
        // backslashes; version_code is always "7".
        String manifest = "{\"xapk_version\":2,\"package_name\":\"" + packageName + "\",\"name\":\"" + label
                + "\",\"version_name\":\"" + version + "\",\"version_code\":\"7\","
                + "\"split_apks\":[{\"file\":\"base.apk\",\"id\":\"base\"}]}";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(target));
             InputStream apk = ListTabFiles.class.getResourceAsStream("/apk/alpha.apk")) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            // putNextEntry closes the manifest entry; the name base.apk matches the file listed in
            // split_apks.
            zip.putNextEntry(new ZipEntry("base.apk"));
            apk.transferTo(zip);
            zip.closeEntry();
        }
        return target;
    }

    public static File text(File target, String content) throws IOException {
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            // Overwrites any existing file with the UTF-8 bytes of content.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return target;
    }
}
