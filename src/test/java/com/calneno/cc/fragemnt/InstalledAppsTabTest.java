/*
 * Tests the installed-apps tab, ApkExtractorFragment, inside a ListTabHost, against apps installed
 * into Robolectric's PackageManager whose package files are real APKs under the app's files
 * directory. Each test installs its apps first; open then adds the fragment and waits until its
 * list has loaded, and rows are found through the host by their titles. The tests cover sorting
 * and the system-app filter, multi-select, export when the name is already taken, the all-files
 * access request, stopping an export midway, a split app exported as an XAPK, sharing, and copying
 * package names.
 */
package com.calneno.cc.fragemnt;

import static com.calneno.cc.fragemnt.ListTabHost.clickText;
import static com.calneno.cc.fragemnt.ListTabHost.idle;
import static com.calneno.cc.fragemnt.ListTabHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calneno.cc.ListTabFiles;
import com.calneno.cc.R;
import com.calneno.cc.extractor.utils.BackupPaths;
import com.calneno.cc.xapkb.PackageFormat;
import com.calneno.cc.xapkb.UniversalPackageParser;
import com.calneno.cc.xapkb.XApk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The installed-apps tab (ApkExtractorFragment): apps installed into Robolectric's PackageManager. */
@RunWith(RobolectricTestRunner.class)
public class InstalledAppsTabTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root for installed package files, with one folder per package name.
     */
    private File apps;
    /**
     * A new host for each test, so no fragment or selection carries over.
     */
    private ListTabHost host;

    @Before
    public void setUp() {
        host = ListTabHost.create();
        apps = new File(context.getFilesDir(), "apps");
    }

    /** An installed app whose package files are real APKs (split APKs too, if named). */
    private File install(String pkg, String label, String version, int flags, String... splits) throws Exception {
        // The base file is always the "alpha" test APK, whatever pkg is; the label and version the
        // tests expect come from the PackageInfo below, while export copies this file's bytes.
        File base = ListTabFiles.apk("alpha", new File(apps, pkg + "/base.apk"));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        // Every install gets version code 3.
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // ApplicationInfo.FLAG_SYSTEM here keeps an app out of the list until system apps are
        // shown.
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = base.getPath();
        // Splits are set only when names are given, each one written from the "beta" test APK
        // beside the base; an app with splits is exported as an XAPK.
        if (splits.length > 0) {
            info.applicationInfo.splitSourceDirs = new String[splits.length];
            for (int i = 0; i < splits.length; i++) {
                info.applicationInfo.splitSourceDirs[i] = ListTabFiles.apk("beta", new File(apps, pkg + "/" + splits[i])).getPath();
            }
        }
        shadowOf(context.getPackageManager()).installPackage(info);
        // Returned so a test can compare an export with the source bytes, or replace the file.
        return base;
    }

    private ApkExtractorFragment open() throws InterruptedException {
        // The fragment loads in the background, so the wait ends only once its status is
        // completed.
        ApkExtractorFragment fragment = host.add(new ApkExtractorFragment());
        waitFor(() -> fragment.status == BaseFragment.STATUS_COMPLETED);
        return fragment;
    }

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    /**
     * Each row is clicked and the looper idled before the next click, so each click acts on the
     * selection the one before it left.
     */
    private void choose(String... titles) {
        for (String title : titles) {
            host.row(title).getRoot().performClick();
            idle();
        }
    }

    /**
     * Sets the MANAGE_EXTERNAL_STORAGE app op for this app's uid and package; MODE_ERRORED makes
     * the access refused.
     */
    private static void setAllFilesAccess(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void listsInstalledAppsByNameAndSystemAppsOnRequest() throws Exception {
        // Installed out of name order, so the list's order must come from sorting; Core is a
        // system app.
        install("com.example.zeta", "Zeta", "9.0", 0);
        install("com.example.alpha", "Alpha", "1.0", 0);
        install("com.example.core", "Core", "5.0", ApplicationInfo.FLAG_SYSTEM);
        ApkExtractorFragment fragment = open();

        List<String> titles = host.titles();
        // The stand-in fills no native ad: the list holds just the apps.
        assertEquals(fragment.newList.size(), fragment.adapter.getItemCount());
        assertTrue(titles.indexOf("Alpha") < titles.indexOf("Zeta"));
        assertFalse(titles.contains("Core"));
        // The row's version column shows the version name only, here "1.0".
        assertEquals("1.0", host.row("Alpha").itemAppVersion.getText().toString());
        assertFalse(host.row("Alpha").itemAppRight.getText().toString().isEmpty());
        // The storage summary is filled once the list has loaded.
        assertTrue(((TextView) view(R.id.main_storage_remain)).getText().length() > 0);

        ((CheckBox) view(R.id.main_show_system_app)).setChecked(true);
        // Checking the box relists at once, with no idle, and the system app appears.
        assertTrue(host.titles().contains("Core"));

        // Select all, and the count and size of the choice.
        host.row("Alpha").getRoot().performLongClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.export_card_multi_select).getVisibility());
        view(R.id.main_select_all).performClick();
        String count = ((TextView) view(R.id.main_select_num_size)).getText().toString();
        // For n rows the prefix is unit_item formatted with n and an empty string; the size that
        // follows it is not checked.
        assertTrue(count, count.startsWith(context.getString(R.string.unit_item, host.titles().size(), "")));
    }

    @Test
    public void exportCopiesThePackageBesideAnExportOfTheSameName() throws Exception {
        File source = install("com.example.alpha", "Alpha", "1.0", 0);
        // The export folder is created first so an earlier file can be placed in it.
        File dir = BackupPaths.ensureExportedDir(context);
        // An export already named Alpha_1.0.apk, which the new export must leave alone.
        File earlier = ListTabFiles.text(new File(dir, "Alpha_1.0.apk"), "earlier");
        open();
        choose("Alpha");
        view(R.id.main_export).performClick();
        idle();
        // The export shows its progress dialog while it copies.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress_bar) != null);
        String done = context.getString(R.string.toast_export_complete, dir.getAbsolutePath());
        // The copy runs off the main thread; the completion toast names the export folder.
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // The taken name gets " (1)" before the extension, so Alpha_1.0.apk becomes Alpha_1.0
        // (1).apk.
        File exported = new File(dir, "Alpha_1.0 (1).apk");
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(exported.toPath()));
        assertEquals("earlier", new String(Files.readAllBytes(earlier.toPath())));
        // The progress dialog is dismissed once the copy is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The package-files tab lists it among the exported files.
        assertEquals(BackupPaths.Source.EXPORTED, BackupPaths.classify(context, exported.getPath()));
    }

    @Test
    public void withoutAllFilesAccessTheSettingsAreAskedAndARefusalEndsTheExport() throws Exception {
        setAllFilesAccess(false);
        install("com.example.alpha", "Alpha", "1.0", 0);
        open();
        choose("Alpha");
        view(R.id.main_export).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the request opens the system's all-files access settings for a result.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // The settings return with access still refused, so the export stops with a toast and
        // leaves no file.
        shadowOf(host.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(context.getString(R.string.installed_app_export_file_access_cancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(BackupPaths.getExportedDirPath(context), "Alpha_1.0.apk").exists());

        // Allowed in the settings: the export goes on when the user comes back.
        view(R.id.main_export).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        settings = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        // Access is granted before the settings return, and the result code is again
        // RESULT_CANCELED, so the export goes on because access is now allowed, not because of the
        // code.
        setAllFilesAccess(true);
        shadowOf(host.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The file is written off the main thread, so the test waits until it has content.
        waitFor(() -> new File(BackupPaths.getExportedDirPath(context), "Alpha_1.0.apk").length() > 0);
    }

    @Test
    public void aStoppedExportLeavesNoFile() throws Exception {
        File source = install("com.example.slow", "Slow", "1.0", 0);
        // A pipe as the package: the copy waits on it until the test has pressed stop.
        assertTrue(source.delete());
        assertEquals(0, new ProcessBuilder("mkfifo", source.getPath()).start().waitFor());
        open();
        choose("Slow");
        view(R.id.main_export).performClick();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // The progress dialog names the app once its copy has begun.
        waitFor(() -> "Slow".equals(((TextView) progress.findViewById(R.id.dialog_att)).getText().toString()));
        progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog hands the click to its listener through the main looper: stop is pressed
        // once that has run, before the package's bytes come.
        idle();
        // Writing 1 KiB releases the blocked read after stop was pressed; errors are ignored,
        // since the export may have closed its end already.
        Thread writer = new Thread(() -> {
            try (OutputStream out = new FileOutputStream(source)) {
                out.write(new byte[1024]);
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so it cannot keep the JVM running if opening the pipe never returns.
        writer.setDaemon(true);
        writer.start();

        String stopped = context.getString(R.string.user_canceled);
        waitFor(() -> stopped.equals(ShadowToast.getTextOfLatestToast()));
        // list() returns null when the export folder does not exist; both that and an empty folder
        // count as no file left.
        String[] left = new File(BackupPaths.getExportedDirPath(context)).list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void aSplitAppBecomesAnXapkThatXapkbReadsBack() throws Exception {
        // One split is named, so the export becomes an XAPK.
        install("com.example.gamma", "Gamma", "3.0", 0, "split_config.xxhdpi.apk");
        open();
        choose("Gamma");
        view(R.id.main_export).performClick();
        // Named as label_version with the .xapk extension.
        File xapk = new File(BackupPaths.getExportedDirPath(context), "Gamma_3.0.xapk");
        String done = context.getString(R.string.toast_export_complete, BackupPaths.getExportedDirPath(context));
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        // The format is detected from the file's contents, and the manifest is then read back
        // through XApk.
        assertEquals(PackageFormat.XAPK, UniversalPackageParser.detectFormat(xapk));
        XApk read = new XApk(xapk);
        assertEquals("com.example.gamma", read.getManifest().PackageName);
        assertEquals("3.0", read.getManifest().VersionName);
        assertEquals("Gamma", read.getManifest().getLabel());
        List<String> splits = new ArrayList<>();
        for (XApk.SplitApk split : read.getManifest().splitApks) {
            splits.add(split.file);
        }
        // The manifest lists the base first and then the split, by file name.
        assertEquals(List.of("base.apk", "split_config.xxhdpi.apk"), splits);
        read.close();
    }

    @Test
    public void shareSendsTheExportedPackagesToTheSystemSheet() throws Exception {
        install("com.example.alpha", "Alpha", "1.0", 0);
        open();
        choose("Alpha");
        // Share offers a choice dialog, and the system option is tapped by its text.
        view(R.id.main_share).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                context.getString(R.string.dialog_share_selection_system));
        // The share intent is started only after the package is prepared off the main thread, so
        // the test polls for it.
        waitFor(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        // The started intent is a chooser that carries the send intent in its EXTRA_INTENT.
        Intent share = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority, from a share folder and
        // under the export's name.
        assertEquals("com.calneno.cc.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath(), stream.getPath().endsWith("/share/Alpha_1.0.apk"));
    }

    @Test
    public void moreCopiesTheChosenPackageNames() throws Exception {
        install("com.example.alpha", "Alpha", "1.0", 0);
        install("com.example.zeta", "Zeta", "9.0", 0);
        open();
        choose("Alpha");
        choose("Zeta");
        // The more button opens a popup window, whose copy entry is found by its text.
        view(R.id.main_more).performClick();
        idle();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                context.getString(R.string.more_copy_package_names));
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        // The package names go to the clipboard one per line, Alpha before Zeta, in the order they
        // were chosen.
        assertEquals("com.example.alpha\ncom.example.zeta", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
