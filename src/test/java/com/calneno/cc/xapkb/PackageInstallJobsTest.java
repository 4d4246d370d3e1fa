/*
 * Runs XAPKActivity and InstallSplitApksActivity on archives built by PackageFiles and checks
 * where each job leads: the info shown for an opened file, the intent given to the system
 * installer for a plain APK or a single-APK XAPK, the OBB placed and the splits chosen for this
 * device's ABIs, density and language, and the validator dialog for files holding no package.
 * Install tests open the screen with the install action, await its finishing, then read the next
 * started activity from the application's shadow. Split installs are followed into one
 * PackageInstaller session whose answer is fed back as a new intent. The en-xxhdpi qualifier sets
 * the locale and density the splits are matched against.
 */
package com.calneno.cc.xapkb;

import static com.calneno.cc.xapkb.PackageFiles.OBB;
import static com.calneno.cc.xapkb.PackageFiles.PKG;
import static com.calneno.cc.xapkb.PackageFiles.apk;
import static com.calneno.cc.xapkb.PackageFiles.await;
import static com.calneno.cc.xapkb.PackageFiles.manifest;
import static com.calneno.cc.xapkb.PackageFiles.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInstaller;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calneno.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The jobs of the package install screens, on package files the tests make. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-xxhdpi")
public class PackageInstallJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each test has new storage folders: a shared volume for the all-files check, and FileProvider's static root cache emptied. */
    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("storage");
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private static ActivityController<XAPKActivity> open(File file, boolean install) {
        // The path travels as the app_path extra; the install action makes the screen install
        // instead of only showing the file's info, and setup runs the lifecycle that starts the
        // work.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XAPKActivity.class)
                .putExtra("app_path", file.getAbsolutePath());
        if (install) {
            intent.putExtra("action", "install");
        }
        return Robolectric.buildActivity(XAPKActivity.class, intent).setup();
    }

    private Intent nextStarted() {
        // Takes the next started activity off the application's queue, so each call yields a newer
        // one.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(XAPKActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openPackageFileShowsItsInfo() throws Exception {
        File xapk = zip("demo.xapk", "manifest.json", manifest(null, "base.apk"), "base.apk", apk("demo"));

        XAPKActivity activity = open(xapk, false).get();

        assertEquals("Xapk Demo", text(activity, R.id.tv_label));
        // Both come from manifest.json: version_name 1.2, then version_code 3 in parentheses.
        assertEquals("1.2 (3)", text(activity, R.id.tv_version));
        assertEquals(AppInfo.formatSize(xapk.length()), text(activity, R.id.tv_size));
        // The canonical path is shown, so links in the storage path appear resolved.
        assertEquals(xapk.getCanonicalPath(), text(activity, R.id.tv_file_path));
        assertTrue(((ImageView) activity.findViewById(R.id.icon)).getDrawable() instanceof BitmapDrawable);
        // Read once, then kept under the file's cache key.
        File cache = new File(app.getExternalFilesDir(null), "info_cache/" + AppUtils.getFileCacheKey(xapk) + ".info");
        // The cache file sits in the app's external files directory, under info_cache, named
        // <key>.info.
        assertTrue(cache.isFile());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_info).getVisibility());

        // The same file handed over as the intent's data.
        Intent byData = new Intent(app, XAPKActivity.class).setData(Uri.fromFile(xapk));
        // A file Uri as data, with no app_path extra, yields the same info.
        activity = Robolectric.buildActivity(XAPKActivity.class, byData).setup().get();
        assertEquals("Xapk Demo", text(activity, R.id.tv_label));
        assertEquals(xapk.getCanonicalPath(), text(activity, R.id.tv_file_path));
    }

    /** A provider that streams the file through a pipe: its stream knows no length ahead and reads in small pieces. */
    @Test
    public void openPackageFileFromAStreamingProviderShowsItsInfo() throws Exception {
        File xapk = zip("split.xapk", "manifest.json", manifest(null, "base.apk", "config.en.apk"),
                "base.apk", apk("demo"), "config.en.apk", apk("demo_split"));
        Uri uri = Uri.parse("content://downloads/split.xapk");
        // Every open gets a fresh pipe filled by its own writer thread; when the reader closes
        // early the write fails and the thread ends quietly.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                PipedInputStream in = new PipedInputStream();
                PipedOutputStream out = new PipedOutputStream(in);
                new Thread(() -> {
                    try (out) {
                        Files.copy(xapk.toPath(), out);
                    } catch (IOException closedByTheReader) {
                    }
                }).start();
                return in;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });

        XAPKActivity activity = Robolectric.buildActivity(XAPKActivity.class,
                new Intent(app, XAPKActivity.class).setData(uri)).setup().get();

        assertEquals("Xapk Demo", text(activity, R.id.tv_label));
        assertEquals(AppInfo.formatSize(xapk.length()), text(activity, R.id.tv_size));
        // For a content Uri the path field shows the Uri itself.
        assertEquals(uri.toString(), text(activity, R.id.tv_file_path));
        // Read to its end, the stream answers -1 and the channel stays where it is.
        ContentSeekableByteChannel channel = new ContentSeekableByteChannel(app, uri);
        // One byte larger than the file, so the loop reaches end of stream before the buffer
        // fills: a file of N bytes leaves 1 byte free.
        ByteBuffer buffer = ByteBuffer.allocate((int) xapk.length() + 1);
        // Stops at the first read that returns 0 or -1.
        while (channel.read(buffer) > 0) {
        }
        assertEquals(-1, channel.read(buffer));
        assertEquals(xapk.length(), channel.position());
        assertArrayEquals(Files.readAllBytes(xapk.toPath()), Arrays.copyOf(buffer.array(), (int) xapk.length()));
    }

    @Test
    public void installApkAsksSystemInstallerWithContentUri() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Download/demo.apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk("demo"));

        XAPKActivity activity = open(file, true).get();

        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content Uri, not a file Uri, as Android 7 and later refuse to hand file Uris to other
        // apps.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.calneno.cc.fileprovider", install.getData().getAuthority());
        // The installer gets read access to the Uri through the grant flag.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void installXapkPlacesObbAndInstallsTheMatchingSplitsInOneSession() throws Exception {
        // Both ABIs are supported, arm64-v8a first.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a", "armeabi-v7a"});
        byte[] base = apk("demo");
        byte[] split = apk("demo_split");
        // Seven splits: two ABIs, two densities and two languages, besides the base.
        File xapk = zip("split.xapk",
                "manifest.json", manifest(OBB, "base.apk", "config.arm64_v8a.apk", "config.x86_64.apk",
                        "config.xxhdpi.apk", "config.mdpi.apk", "config.en.apk", "config.fr.apk"),
                "base.apk", base, "config.arm64_v8a.apk", split, "config.x86_64.apk", split,
                "config.xxhdpi.apk", split, "config.mdpi.apk", split, "config.en.apk", split, "config.fr.apk", split,
                OBB, "obb data");

        XAPKActivity activity = open(xapk, true).get();
        await(activity::isFinishing);

        // The OBB entry is written to its install path on external storage.
        assertEquals("obb data", new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), OBB).toPath())));
        Intent splits = nextStarted();
        assertEquals(InstallSplitApksActivity.class.getName(), splits.getComponent().getClassName());
        assertEquals(PKG, splits.getStringExtra("packageName"));
        List<String> names = new ArrayList<>();
        for (String path : splits.getStringArrayExtra("splitApks")) {
            names.add(new File(path).getName());
            assertTrue(new File(path).isFile());
        }
        // Only one split of each kind survives, in manifest order after the base: arm64_v8a for
        // the supported ABI, xxhdpi and en for the en-xxhdpi device; x86_64, mdpi and fr are
        // dropped.
        assertEquals(List.of("base.apk", "config.arm64_v8a.apk", "config.xxhdpi.apk", "config.en.apk"), names);
        // The folder the splits were extracted to, checked below to be gone once the install
        // succeeds.
        File splitDir = new AppUtils(app).newTempSplitApksDir(PKG);

        // The split screen streams them into one session and commits; Android answers through the
        // session's PendingIntent, which comes back to the singleTop screen as a new intent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(
                new ComponentName(app, InstallSplitApksActivity.class), 0).launchMode);
        ActivityController<InstallSplitApksActivity> screen =
                Robolectric.buildActivity(InstallSplitApksActivity.class, splits).setup();
        // Half a second of looper time lets the screen write the splits into the session and
        // commit it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        Intent result = nextStarted();
        assertEquals(InstallSplitApksActivity.PACKAGE_INSTALLED_ACTION, result.getAction());
        // The status and package-name extras are those the system installer puts on its reply; the
        // test adds them by hand.
        result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, PKG);
        screen.newIntent(result);

        InstallSplitApksActivity done = screen.get();
        // On success the progress bar hides, the success image and text show, the temp split
        // folder is removed and the open button appears.
        assertEquals(View.GONE, done.findViewById(R.id.install_progress_bar).getVisibility());
        assertEquals(R.drawable.install_split_apks_success,
                shadowOf(((ImageView) done.findViewById(R.id.install_status_image_view)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.app_installed),
                ((TextView) done.findViewById(R.id.install_status_text_view)).getText().toString());
        assertFalse(splitDir.exists());
        View openButton = done.findViewById(R.id.open_button);
        assertEquals(View.VISIBLE, openButton.getVisibility());

        ComponentName launcher = new ComponentName(PKG, PKG + ".Main");
        // Registers a MAIN/LAUNCHER activity for the package with the shadow package manager, so
        // the open button has something to start.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        openButton.performClick();
        assertEquals(launcher, nextStarted().getComponent());
        assertTrue(done.isFinishing());
    }

    @Test
    public void installSingleApkXapkThroughSystemInstallerThenRemoveTempApk() throws Exception {
        File xapk = zip("single.xapk", "manifest.json", manifest(null, "base.apk"), "base.apk", apk("demo"));

        XAPKActivity activity = open(xapk, true).get();
        await(activity::isFinishing);

        // The base APK is extracted to temp_apk/<package>.apk, the file whose content Uri goes to
        // the installer.
        File temp = new AppUtils(app).NewTempApkFile(PKG);
        assertArrayEquals(apk("demo"), Files.readAllBytes(temp.toPath()));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("/temp_apk/" + PKG + ".apk"));

        // The package-added broadcast for this package, with package: data, is what should remove
        // the temp APK; idling delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(temp.exists());
    }

    @Test
    public void installApksAndApkmTheSameWay() throws Exception {
        // Only x86_64 is supported, so arm64_v8a splits are dropped.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64"});
        byte[] base = apk("demo");
        byte[] split = apk("demo_split");
        // APKM: package name and label come from info.json's pname and app_name.
        File apkm = zip("demo.apkm",
                "info.json", "{\"pname\":\"" + PKG + "\",\"app_name\":\"Mirror Demo\",\"release_version\":\"1.2\",\"versioncode\":\"3\"}",
                "base.apk", base, "split_config.x86_64.apk", split, "split_config.arm64_v8a.apk", split);
        // APKS: the archive holds a small BundleConfig.pb entry and no package info.
        File apks = zip("demo.apks", "BundleConfig.pb", new byte[]{8, 1},
                "base.apk", base, "config.x86_64.apk", split, "config.fr.apk", split);

        XAPKActivity activity = open(apkm, true).get();
        await(activity::isFinishing);
        Intent intent = nextStarted();
        assertEquals(PKG, intent.getStringExtra("packageName"));
        assertEquals("Mirror Demo", intent.getStringExtra("label"));
        // Base plus the x86_64 split; the arm64_v8a split is left out.
        assertEquals(2, intent.getStringArrayExtra("splitApks").length);

        activity = open(apks, true).get();
        await(activity::isFinishing);
        intent = nextStarted();
        // With no package info in the archive, the package name falls back to com.unknown.package.
        assertEquals("com.unknown.package", intent.getStringExtra("packageName"));
        // Base plus x86_64; the fr split is dropped under the en locale.
        assertEquals(2, intent.getStringArrayExtra("splitApks").length);

        // Splits kept in a folder of the archive are extracted into that folder and installed.
        File nested = zip("nested.apks", "BundleConfig.pb", new byte[]{8, 1},
                "splits/base.apk", base, "splits/config.x86_64.apk", split);
        activity = open(nested, true).get();
        await(activity::isFinishing);
        intent = nextStarted();
        assertEquals(InstallSplitApksActivity.class.getName(), intent.getComponent().getClassName());
        String[] paths = intent.getStringArrayExtra("splitApks");
        assertEquals(2, paths.length);
        // The paths come base first, with bytes unchanged by extraction.
        assertArrayEquals(base, Files.readAllBytes(new File(paths[0]).toPath()));
        assertArrayEquals(split, Files.readAllBytes(new File(paths[1]).toPath()));
        // Started from the intent directly, the split screen again opens one session and gets the
        // installed-action reply.
        Robolectric.buildActivity(InstallSplitApksActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, app.getPackageManager().getPackageInstaller().getAllSessions().size());
        assertEquals(InstallSplitApksActivity.PACKAGE_INSTALLED_ACTION, nextStarted().getAction());
    }

    @Test
    public void brokenOrForeignFileEndsInValidatorDialog() throws Exception {
        // A valid zip with no APK in it.
        File foreign = zip("notes.xapk", "readme.txt", "not a package");
        XAPKActivity activity = open(foreign, true).get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        String shown = PackageFiles.text(ShadowDialog.getLatestDialog());
        // shown is the failure message, so a mismatch prints the dialog's whole text.
        assertTrue(shown, shown.contains("未找到任何 APK 文件"));
        // The OK button is found by its label and pressed, which closes the screen.
        PackageFiles.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.btn_ok)).performClick();
        assertTrue(activity.isFinishing());

        // Not a zip at all: nothing to show, the screen closes.
        File broken = new File(Environment.getExternalStorageDirectory(), "Download/broken.xapk");
        Files.write(broken.toPath(), "PK garbage".getBytes());
        // Finishes right after setup, with no dialog and no waiting.
        assertTrue(open(broken, true).get().isFinishing());
    }
}
