/*
 * Builds ImportItem from files written by ListTabFiles and checks what the package-files list
 * would show for each one. A valid .apk and a bundle must give their app's label, version text,
 * type label, package info and icon. Files that only carry a package extension, or have none, must
 * fall back as the last test describes.
 */
package com.calneno.cc.extractor.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.calneno.cc.ListTabFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** How the package-files list reads a file: an .apk through PackageManager, an .xapk through xapkb. */
@RunWith(RobolectricTestRunner.class)
public class PackageFileReadingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test files are placed under Robolectric's external storage directory.
     */
    private final File storage = Environment.getExternalStorageDirectory();

    @Test
    public void apkAndXapkShowTheirAppsLabelVersionAndType() throws Exception {
        // ListTabFiles.apk("beta", ...) writes a real APK, so the label, version and package come
        // from reading that file.
        ImportItem apk = new ImportItem(context, new FileItem(ListTabFiles.apk("beta", new File(storage, "Download/b.apk"))));
        assertEquals(ImportItem.ImportType.APK, apk.getImportType());
        assertEquals("Beta", apk.getItemName());
        // The version text is the version name followed by the version code in parentheses, as in
        // "2.1 (21)".
        assertEquals("2.1 (21)", apk.getVersionDisplayText());
        assertEquals("APK", apk.getFileTypeLabel());
        assertEquals("com.example.beta", apk.getPackageInfo().packageName);
        assertFalse(apk.isRedMarked());
        assertNotNull(apk.getIconDrawable());

        // The bundle has an upper-case .APKS name: its import type is still XAPK, while its type
        // label is "APKS".
        File bundle = ListTabFiles.xapk(new File(storage, "Download/g.APKS"), "com.example.gamma", "Gamma", "3.0");
        ImportItem xapk = new ImportItem(context, new FileItem(bundle));
        assertEquals(ImportItem.ImportType.XAPK, xapk.getImportType());
        assertEquals("Gamma", xapk.getItemName());
        assertEquals("APKS", xapk.getFileTypeLabel());
        assertEquals("3.0 (7)", xapk.getVersionDisplayText());
        // TransferEntry titles a known package file by its label.
        assertEquals("Gamma", xapk.getPackageInfo().applicationInfo.loadLabel(context.getPackageManager()).toString());
        assertNotNull(xapk.getIconDrawable());
    }

    @Test
    public void unreadablePackageFilesKeepTheirNameAndAreMarked() throws Exception {
        for (String name : new String[]{"broken.apk", "broken.xapk"}) {
            // Content that is not a zip, under a package extension: the item keeps its file name,
            // has no package info and an empty version, is red-marked and still gets an icon.
            ImportItem item = new ImportItem(context, new FileItem(ListTabFiles.text(new File(storage, name), "not a zip")));
            assertEquals(name, item.getItemName());
            assertNull(item.getPackageInfo());
            assertEquals("", item.getVersionDisplayText());
            assertTrue(item.isRedMarked());
            assertNotNull(item.getIconDrawable());
        }
        // A file without a package extension is typed OTHER and is not marked.
        ImportItem other = new ImportItem(context, new FileItem(ListTabFiles.text(new File(storage, "notes.txt"), "x")));
        assertEquals(ImportItem.ImportType.OTHER, other.getImportType());
        assertFalse(other.isRedMarked());
    }
}
