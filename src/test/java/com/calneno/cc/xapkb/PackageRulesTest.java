/*
 * Robolectric tests for the install rules. They cover how an archive's format is detected, what
 * validation reports as errors and warnings, and which split APKs are kept for a device's ABI,
 * density and locale. They also cover how the split-install screen reacts to PackageInstaller
 * session results. Fixture archives come from the PackageFiles helpers and are written under the
 * external storage directory that setUp registers. In the session tests, committed must run before
 * answer, because answer takes the next activity intent recorded by the shadow application and
 * adds status extras to it.
 */
package com.calneno.cc.xapkb;

import static com.calneno.cc.xapkb.PackageFiles.OBB;
import static com.calneno.cc.xapkb.PackageFiles.PKG;
import static com.calneno.cc.xapkb.PackageFiles.apk;
import static com.calneno.cc.xapkb.PackageFiles.await;
import static com.calneno.cc.xapkb.PackageFiles.manifest;
import static com.calneno.cc.xapkb.PackageFiles.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules the install jobs rest on: formats, validation, split selection, session results. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-xxhdpi")
public class PackageRulesTest {
    /**
     * The Robolectric application, used for its shadows, for string resources and as the context
     * of the activities the tests launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Registers an external storage directory for each test; the fixture archives and the raw
        // files written here live under it.
        ShadowEnvironment.addExternalDir("storage");
    }

    /**
     * Content markers win over the extension: each archive's name claims one format while its
     * contents decide another, and the extension only matters when no marker is present.
     */
    @Test
    public void formatComesFromContentMarkersThenExtension() throws Exception {
        assertEquals(PackageFormat.XAPK, UniversalPackageParser.detectFormat(zip("a.apks", "manifest.json", "{}")));
        assertEquals(PackageFormat.APKS, UniversalPackageParser.detectFormat(zip("b.xapk", "BundleConfig.pb", "")));
        assertEquals(PackageFormat.APKM, UniversalPackageParser.detectFormat(zip("c.zip", "info.json", "{}")));
        // With no marker file, a zip that only holds an .apk entry still counts as XAPK.
        assertEquals(PackageFormat.XAPK, UniversalPackageParser.detectFormat(zip("d.zip", "x/app.apk", "")));
        // With no marker at all, the .apkm extension decides the format, while a plain .zip with
        // nothing recognisable gives UNKNOWN.
        assertEquals(PackageFormat.APKM, UniversalPackageParser.detectFormat(zip("e.apkm", "readme.txt", "")));
        assertEquals(PackageFormat.UNKNOWN, UniversalPackageParser.detectFormat(zip("f.zip", "readme.txt", "")));
        // Bytes that are not a zip give UNKNOWN despite the .xapk name.
        File notZip = new File(Environment.getExternalStorageDirectory(), "Download/g.xapk");
        Files.write(notZip.toPath(), new byte[]{1, 2, 3});
        assertEquals(PackageFormat.UNKNOWN, UniversalPackageParser.detectFormat(notZip));
    }

    /**
     * Each scenario expects exact lists, so both the wording and the order of messages are part of
     * the rule.
     */
    @Test
    public void validationReportsMissingPartsAsErrorsAndGapsAsWarnings() throws Exception {
        // The manifest declares a split and an OBB that the archive lacks; the split error comes
        // first, then the OBB error.
        XApkValidator.ValidationResult r = XApkValidator.validate(
                zip("missing.xapk", "manifest.json", manifest(OBB, "base.apk", "config.en.apk"), "base.apk", apk("demo")));
        assertFalse(r.isValid);
        assertEquals(List.of("缺少声明的 Split APK: config.en.apk", "缺少声明的 OBB 文件: " + OBB), r.errors);

        // With every declared file present the package is valid, the OBB is detected, and a
        // missing icon is only a warning.
        r = XApkValidator.validate(zip("ok.xapk", "manifest.json", manifest(OBB, "base.apk"), "base.apk", apk("demo"), OBB, "x"));
        assertTrue(r.isValid);
        assertTrue(r.hasObbFiles());
        assertEquals(List.of("缺少 icon.png"), r.warnings);

        // A malformed info.json is reported as a parse error.
        r = XApkValidator.validate(zip("bad.apkm", "info.json", "{broken", "base.apk", apk("demo")));
        assertEquals(List.of("info.json 解析失败"), r.errors);

        // An APKS archive with neither BundleConfig.pb nor any APK gets both errors, in that
        // order.
        r = XApkValidator.validate(zip("empty.apks", "readme.txt", ""));
        assertEquals(List.of("缺少 BundleConfig.pb", "未找到任何 APK 文件"), r.errors);

        // A zero-byte file yields only the size error; no content checks are reported after it.
        File empty = new File(Environment.getExternalStorageDirectory(), "Download/empty.xapk");
        Files.write(empty.toPath(), new byte[0]);
        assertEquals(List.of("文件大小为 0"), XApkValidator.validate(empty).errors);
    }

    /**
     * Wraps each name in a SplitApk with only its file set, runs SplitApkFilter, and returns the
     * kept names in their output order. The filter is built on each call, so it sees the
     * qualifiers and ABIs set just before.
     */
    private static List<String> select(String... names) {
        List<XApk.SplitApk> splits = new ArrayList<>();
        for (String name : names) {
            XApk.SplitApk split = new XApk.SplitApk();
            split.file = name;
            splits.add(split);
        }
        List<String> kept = new ArrayList<>();
        for (XApk.SplitApk split : new SplitApkFilter(RuntimeEnvironment.getApplication()).filterSplitApks(splits)) {
            kept.add(split.file);
        }
        return kept;
    }

    /**
     * Non-config splits (base, feature) are always kept, and the input order is preserved.
     */
    @Test
    public void splitsAreSelectedByAbiDensityAndLanguage() {
        String[] all = {"base.apk", "feature.apk", "config.arm64_v8a.apk", "config.armeabi_v7a.apk",
                "config.x86.apk", "config.x86_64.apk", "config.ldpi.apk", "config.mdpi.apk",
                "config.xxhdpi.apk", "config.xxxhdpi.apk", "config.en.apk", "config.fr.apk"};

        // On arm64-v8a both ARM splits are kept and both x86 ones dropped. At the class's xxhdpi,
        // densities at or above the device's are kept (xxhdpi, xxxhdpi) while ldpi and mdpi go,
        // and only the en language split stays.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        assertEquals(List.of("base.apk", "feature.apk", "config.arm64_v8a.apk", "config.armeabi_v7a.apk",
                "config.xxhdpi.apk", "config.xxxhdpi.apk", "config.en.apk"), select(all));

        // On x86 only config.x86 is kept, not x86_64. At mdpi, mdpi, xxhdpi and xxxhdpi stay while
        // ldpi is dropped, and fr replaces en.
        ShadowBuild.setSupportedAbis(new String[]{"x86"});
        RuntimeEnvironment.setQualifiers("fr-mdpi");
        assertEquals(List.of("base.apk", "feature.apk", "config.x86.apk", "config.mdpi.apk",
                "config.xxhdpi.apk", "config.xxxhdpi.apk", "config.fr.apk"), select(all));
    }

    @Test
    public void obbPackageWithoutAllFilesAccessAsksForIt() throws Exception {
        // Denies the all-files-access app op so the app lacks that permission while installing a
        // package with an OBB.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        File xapk = zip("obb.xapk", "manifest.json", manifest(OBB, "base.apk"), "base.apk", apk("demo"), OBB, "x");
        Intent intent = new Intent(app, XAPKActivity.class).putExtra("app_path", xapk.getPath()).putExtra("action", "install");
        XAPKActivity activity = Robolectric.buildActivity(XAPKActivity.class, intent).setup().get();
        // The dialog appears only after background work, so the looper is run until it shows.
        await(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_info).getVisibility());
        assertTrue(PackageFiles.text(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.xapk_file_access_required_title)));
        // Pressing the dialog's settings button must open the all-files-access screen for this
        // app's own package, and no OBB may have been copied into storage.
        PackageFiles.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.xapk_file_access_settings)).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:com.calneno.cc", settings.getDataString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), OBB).exists());
    }

    /** A split screen whose session is committed; returns the intent Android will answer through. */
    private ActivityController<InstallSplitApksActivity> committed(File dir) throws Exception {
        // Writes a base and a density split with distinct fixture contents into the given
        // directory.
        File base = new File(dir, "base.apk");
        File split = new File(dir, "config.xxhdpi.apk");
        Files.write(base.toPath(), apk("demo"));
        Files.write(split.toPath(), apk("demo_split"));
        Intent intent = new Intent(app, InstallSplitApksActivity.class).putExtra("packageName", PKG)
                .putExtra("splitApks", new String[]{base.getPath(), split.getPath()});
        ActivityController<InstallSplitApksActivity> screen =
                Robolectric.buildActivity(InstallSplitApksActivity.class, intent).setup();
        // Runs main-looper work and advances its clock by 500 ms so the screen gets through its
        // commit before the test answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return screen;
    }

    /**
     * Adds the status, message and package name a session result carries to the next intent the
     * app started, and returns it for redelivery through newIntent.
     */
    private Intent answer(int status, String message) {
        return shadowOf(app).getNextStartedActivity().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message).putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, PKG);
    }

    @Test
    public void sessionFailureShowsTheErrorAndRemovesTheSplits() throws Exception {
        // The splits sit in the app's temp directory for this package, so the test can check that
        // a failure deletes them.
        File dir = new AppUtils(app).newTempSplitApksDir(PKG);
        ActivityController<InstallSplitApksActivity> screen = committed(dir);
        Intent answer = answer(PackageInstaller.STATUS_FAILURE_CONFLICT, null);
        // The result reaches the activity as a new intent, the path an installer status callback
        // takes.
        screen.newIntent(answer);

        InstallSplitApksActivity activity = screen.get();
        // A conflict shows its fixed status text, the failure image, a hidden open button and the
        // action row.
        assertEquals("安装冲突", ((TextView) activity.findViewById(R.id.install_status_text_view)).getText().toString());
        assertEquals(R.drawable.install_split_apks_failure,
                shadowOf(((ImageView) activity.findViewById(R.id.install_status_image_view)).getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.open_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.install_action_view).getVisibility());
        // The dialog's message must equal InstallErrorHelper's full message for the same status
        // with no system message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(InstallErrorHelper.getErrorInfo(PackageInstaller.STATUS_FAILURE_CONFLICT, null).getFullMessage(),
                shadowOf(dialog).getMessage().toString());
        // A failed session removes the whole temp split directory.
        assertFalse(dir.exists());

        // A plain failure gets its advice from the system's message.
        answer.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "INSTALL_FAILED_UPDATE_INCOMPATIBLE: signatures do not match");
        // Reusing the same intent with plain STATUS_FAILURE makes the
        // INSTALL_FAILED_UPDATE_INCOMPATIBLE code in the message choose the signature advice at
        // the end.
        screen.newIntent(answer);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .endsWith("解决方案：签名验证失败，请确保 APK 文件未被篡改"));
    }

    @Test
    public void sessionPendingUserActionStartsTheConfirmScreen() throws Exception {
        File dir = new AppUtils(app).newTempSplitApksDir(PKG);
        ActivityController<InstallSplitApksActivity> screen = committed(dir);
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // For a pending user action, the screen must start the nested EXTRA_INTENT confirmation
        // itself, keep showing progress and leave the splits on disk.
        screen.newIntent(answer(PackageInstaller.STATUS_PENDING_USER_ACTION, null).putExtra(Intent.EXTRA_INTENT, confirm));

        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.install_progress_bar).getVisibility());
        assertTrue(new File(dir, "base.apk").isFile());

        // Any other intent is not a session result.
        screen.newIntent(new Intent(app, InstallSplitApksActivity.class).putExtra(PackageInstaller.EXTRA_STATUS, 0));
        // This intent carries status 0, the value of STATUS_SUCCESS, but it is not the answered
        // session intent, and progress stays visible.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.install_progress_bar).getVisibility());
    }
}
