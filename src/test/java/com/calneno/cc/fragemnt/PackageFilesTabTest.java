/*
 * Exercises the package-files tab (ApkFragment) and the custom-suffix tab (ApkExpandedFragment)
 * under Robolectric through ListTabHost. Each test writes fixture files under shared storage with
 * ListTabFiles and adds the fragment to the host activity. It then starts a scan with the start
 * card, the auto-scan setting, reload() or a suffix dialog, and runs the main looper until the
 * fragment's status reaches STATUS_COMPLETED. The rows laid out in the RecyclerView are then read
 * by title. Later steps drive chips, long-press selection and the share and delete dialogs, and
 * check started intents, toasts, files on disk and the static Global.item_list. setUp gives every
 * test a new host and an empty list.
 */
package com.calneno.cc.fragemnt;

import static com.calneno.cc.fragemnt.ListTabHost.clickText;
import static com.calneno.cc.fragemnt.ListTabHost.idle;
import static com.calneno.cc.fragemnt.ListTabHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.calneno.cc.ListTabFiles;
import com.calneno.cc.R;
import com.calneno.cc.databinding.ExtraItemAppInfoLinearBinding;
import com.calneno.cc.extractor.Global;
import com.calneno.cc.fragemnt.dialog.ExpandedDialog;
import com.calneno.cc.util.CommonSettings;
import com.calneno.cc.util.ScanSuffixConfig;
import com.calneno.cc.xapkb.XAPKActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/** The package-files tab (ApkFragment) and the custom-suffix tab (ApkExpandedFragment). */
@RunWith(RobolectricTestRunner.class)
public class PackageFilesTabTest {

    /**
     * Used to resolve string resources for comparing shown text, and as the context the settings
     * are written through.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Fixture files go under this root so the tab's scan of shared storage finds them.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    private ListTabHost host;

    @Before
    public void setUp() {
        // A fresh host per test: create() registers the storage volume and empties FileProvider's
        // cached roots, and the new host builds its own activity.
        host = ListTabHost.create();
        // A static list: what an earlier test scanned stays in it.
        synchronized (Global.item_list) {
            // Locked on the list itself, as every access to it in these tests is.
            Global.item_list.clear();
        }
    }

    private static void scanned(BaseApkFragment fragment) throws InterruptedException {
        // Runs the main looper between checks; waitFor fails the test once 10 seconds pass without
        // completion.
        waitFor(() -> fragment.status == BaseFragment.STATUS_COMPLETED);
    }

    private View view(int id) {
        // Searches the whole activity, so it finds views of whichever fragment was added.
        return host.activity.findViewById(id);
    }

    @Test
    public void startCardScansStorageAndListsPackageFiles() throws Exception {
        // Four fixtures, two .apk at different depths plus an .xapk and a .txt, so only the two
        // .apk files should become rows.
        ListTabFiles.apk("alpha", new File(storage, "Download/alpha.apk"));
        File beta = ListTabFiles.apk("beta", new File(storage, "a/b/c/beta.apk"));
        // Free users scan .apk only.
        ListTabFiles.xapk(new File(storage, "Download/gamma.xapk"), "com.example.gamma", "Gamma", "3.0");
        ListTabFiles.text(new File(storage, "Download/notes.txt"), "x");

        // Before any scan the start card is shown; clicking it starts the scan.
        ApkFragment fragment = host.add(new ApkFragment());
        assertEquals(View.VISIBLE, view(R.id.start_scan).getVisibility());
        view(R.id.start_scan).performClick();
        scanned(fragment);

        // The .xapk and .txt files are skipped, leaving two rows.
        assertEquals(Arrays.asList("Alpha", "Beta"), host.titles());
        ExtraItemAppInfoLinearBinding row = host.row("Beta");
        // Version, type label and description are read straight from the row's binding.
        assertEquals("2.1 (21)", row.itemAppVersion.getText().toString());
        assertEquals("APK", row.itemAppType.getText().toString());
        assertFalse(row.itemAppDescription.getText().toString().isEmpty());
        assertEquals(View.GONE, view(R.id.no_content_att).getVisibility());
        // The stand-in fills no native ad: the list holds just the files.
        assertEquals(2, fragment.adapter.getItemCount());
        // The scan result is also stored in the static list, one entry per file.
        synchronized (Global.item_list) {
            assertEquals(2, Global.item_list.size());
        }

        // Install: an .apk goes to the system installer through the FileProvider.
        host.row("Beta").getRoot().performClick();
        // No idle runs between the click and this read, so the install intent must be started
        // synchronously by the click.
        Intent install = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.calneno.cc.fileprovider", install.getData().getAuthority());
        // Without the grant flag the installer could not read the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Nothing left: the rescan shows the no-content hint.
        for (File f : new File[]{new File(storage, "Download/alpha.apk"), beta}) assertTrue(f.delete());
        // reload() starts a fresh scan; scanned then waits for it to finish.
        fragment.reload();
        scanned(fragment);
        // Only the .xapk and .txt remain, and neither counts, so the no-content hint shows with
        // the blank-content text.
        assertEquals(View.VISIBLE, view(R.id.no_content_att).getVisibility());
        assertEquals(context.getString(R.string.word_content_blank), ((android.widget.TextView) view(R.id.bg_tips)).getText().toString());
    }

    @Test
    public void theSettingScansOnEntry() throws Exception {
        ListTabFiles.apk("alpha", new File(storage, "alpha.apk"));
        // Stored before the fragment is added, so the fragment sees it on entry and scans with no
        // click.
        CommonSettings.setAutoStartScanOnEnter(context, true);
        ApkFragment fragment = host.add(new ApkFragment());
        scanned(fragment);
        assertEquals(Collections.singletonList("Alpha"), host.titles());
    }

    @Test
    public void suffixDialogLeavesPremiumSuffixesToMembersAndRescans() throws Exception {
        ListTabFiles.apk("alpha", new File(storage, "alpha.apk"));
        ApkFragment fragment = host.add(new ApkFragment());
        // true from onOptionsItemSelected means the fragment handled the item; the suffix dialog
        // is then the latest dialog.
        assertTrue(fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_suffix)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The suffix list is found by walking the dialog's decor view.
        ListView suffixes = findListView(dialog.getWindow().getDecorView());
        SuffixPickAdapter adapter = (SuffixPickAdapter) suffixes.getAdapter();

        // xapk for a user without membership: the membership gate answers, the box stays empty.
        suffixes.performItemClick(suffixes.getChildAt(1), 1, 1);
        // The gate is a different dialog from the suffix picker, and position 1 stays unchecked
        // behind it.
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate != dialog && gate.isShowing());
        assertFalse(adapter.isChecked(1));
        gate.dismiss();
        // apk can't be unticked.
        suffixes.performItemClick(suffixes.getChildAt(0), 0, 0);
        // Position 0 is apk; clicking it leaves it checked.
        assertTrue(adapter.isChecked(0));

        // The positive button saves the selection; idle then runs the posted work so the saved set
        // can be read and the rescan starts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only apk is saved, so the rescan finds just alpha.apk.
        assertEquals(new LinkedHashSet<>(Collections.singletonList("apk")), ScanSuffixConfig.getSelected(context));
        scanned(fragment);
        assertEquals(Collections.singletonList("Alpha"), host.titles());
    }

    /**
     * Depth-first, the root itself first; returns the first ListView met, or null if the tree
     * holds none.
     */
    private static ListView findListView(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findListView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sourceChipsShowExportedOrReceivedFiles() throws Exception {
        ListTabFiles.apk("alpha", new File(storage, "Download/a.apk"));
        // Under Backup, the Exported and Received folders decide the source; b.apk counts as
        // exported, c.apk as received.
        ListTabFiles.apk("beta", new File(storage, "Backup/Exported/b.apk"));
        ListTabFiles.apk("alpha", new File(storage, "Backup/Received/c.apk"));
        // Outside the backup folder, the parent folder's name decides.
        ListTabFiles.apk("beta", new File(storage, "Other/received/d.apk"));
        // No setting or click here; reload() starts the scan directly.
        ApkFragment fragment = host.add(new ApkFragment());
        fragment.reload();
        scanned(fragment);
        // The source chip bar is shown once the scan has results.
        assertEquals(View.VISIBLE, view(R.id.source_filter_bar).getVisibility());
        assertEquals(4, host.titles().size());

        // Exported keeps just b.apk, titled Beta.
        view(R.id.chip_source_exported).performClick();
        assertEquals(Collections.singletonList("Beta"), host.titles());
        // Each chip's label carries its count, formatted from a resource; exported holds 1.
        assertEquals(context.getString(R.string.source_chip_exported_count, 1), ((android.widget.TextView) view(R.id.chip_source_exported)).getText().toString());
        view(R.id.chip_source_received).performClick();
        // Received holds c.apk from Backup/Received and d.apk from a folder named received: Alpha
        // and Beta.
        assertEquals(Arrays.asList("Alpha", "Beta"), host.titles());
        view(R.id.chip_source_all).performClick();
        // The all chip brings back all four rows.
        assertEquals(4, host.titles().size());

        // A source with nothing in it names that source in the hint.
        assertTrue(new File(storage, "Backup/Exported/b.apk").delete());
        fragment.reload();
        scanned(fragment);
        // After the rescan the exported source is empty, so the hint names that source rather than
        // showing the generic blank text.
        view(R.id.chip_source_exported).performClick();
        assertEquals(context.getString(R.string.source_filter_empty_exported),
                ((android.widget.TextView) view(R.id.bg_tips)).getText().toString());
    }

    @Test
    public void customSuffixTabListsFilesOfTheUsersSuffixesWithFormatChips() throws Exception {
        // alpha.apk, gamma.xapk in a subfolder, and notes.txt, which no suffix added below
        // matches.
        ListTabFiles.apk("alpha", new File(storage, "alpha.apk"));
        File gamma = ListTabFiles.xapk(new File(storage, "x/gamma.xapk"), "com.example.gamma", "Gamma", "3.0");
        ListTabFiles.text(new File(storage, "notes.txt"), "x");
        ApkExpandedFragment fragment = host.add(new ApkExpandedFragment());

        // The dialog adds suffixes (dot and case as typed), refuses a repeat, and closing it scans.
        fragment.showExpandedDialog();
        ExpandedDialog dialog = (ExpandedDialog) ShadowDialog.getLatestDialog();
        // After ".XAPK" is added, "xapk" counts as a repeat, so the duplicate check ignores the
        // dot and case.
        assertTrue(dialog.addSuffix(".XAPK"));
        assertTrue(dialog.addSuffix("apk"));
        assertFalse(dialog.addSuffix("xapk"));
        // The done button closes the dialog, and closing it starts the scan.
        clickText(dialog.getWindow().getDecorView(), context.getString(R.string.done));
        scanned(fragment);
        // The suffixes are stored lower case without the dot, in the order added.
        assertEquals(Arrays.asList("xapk", "apk"), ExpandedDialog.getSuffixes(context));
        // Both .apk and .xapk files are listed; notes.txt is not.
        assertEquals(Arrays.asList("Alpha", "Gamma"), host.titles());

        // Format chips: all, or one type.
        View chips = view(R.id.format_filter_bar);
        assertEquals(View.VISIBLE, chips.getVisibility());
        // Chip labels are built from resources with the type and its count; the XAPK chip with
        // count 1 narrows the list to Gamma.
        clickText(chips, context.getString(R.string.format_chip_count, "XAPK", 1));
        assertEquals(Collections.singletonList("Gamma"), host.titles());
        // The all chip counts both files.
        clickText(chips, context.getString(R.string.format_chip_all, 2));
        assertEquals(2, host.titles().size());

        // Install: an .xapk opens the XAPK screen.
        host.row("Gamma").getRoot().performClick();
        Intent open = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(XAPKActivity.class.getName(), open.getComponent().getClassName());
        // The XAPK screen gets the file's absolute path under "app_path" and "install" under
        // "action".
        assertEquals(gamma.getAbsolutePath(), open.getStringExtra("app_path"));
        assertEquals("install", open.getStringExtra("action"));

        // Deleting a suffix (after its confirm) scans again without it.
        fragment.showExpandedDialog();
        // Lets the reopened dialog show before it is fetched.
        idle();
        dialog = (ExpandedDialog) ShadowDialog.getLatestDialog();
        // clickText takes the first view with the delete text in depth-first order, here the one
        // for xapk, the first suffix; a confirm dialog then opens on top.
        clickText(dialog.getWindow().getDecorView(), context.getString(R.string.delete));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Dismissing the suffix dialog starts a rescan, as closing it with done did.
        dialog.dismiss();
        scanned(fragment);
        assertEquals(Collections.singletonList("apk"), ExpandedDialog.getSuffixes(context));
        assertEquals(Collections.singletonList("Alpha"), host.titles());
        // With only one suffix left, the format chips are hidden.
        assertEquals(View.GONE, chips.getVisibility());
        // This tab's result is not the package-files tab's.
        synchronized (Global.item_list) {
            // The list was emptied in setUp, and this tab's scan adds nothing to it.
            assertTrue(Global.item_list.isEmpty());
        }
    }

    @Test
    public void chosenFilesAreSharedOrDeletedAfterConfirm() throws Exception {
        File alpha = ListTabFiles.apk("alpha", new File(storage, "alpha.apk"));
        File beta = ListTabFiles.apk("beta", new File(storage, "beta.apk"));
        ApkFragment fragment = host.add(new ApkFragment());
        fragment.reload();
        scanned(fragment);

        // A long press enters multi-select and shows the selection card.
        host.row("Alpha").getRoot().performLongClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.import_card_multi_select).getVisibility());
        // Select all picks both rows, not just the pressed one.
        view(R.id.import_select_all).performClick();
        assertEquals(2, fragment.adapter.getSelectedItems().size());

        view(R.id.popup_share).performClick();
        // Share first asks where to send; the system option starts a chooser wrapping an
        // ACTION_SEND_MULTIPLE.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                context.getString(R.string.dialog_share_selection_system));
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Once the share is sent, selection mode ends and the card hides.
        assertEquals(View.GONE, view(R.id.import_card_multi_select).getVisibility());

        // This time only Beta is selected.
        host.row("Beta").getRoot().performLongClick();
        idle();
        view(R.id.import_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button deletes; idle runs the posted update of list and toast.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(beta.exists());
        assertTrue(alpha.exists());
        // Alpha survives in the rows, on disk and in the static list.
        assertEquals(Collections.singletonList("Alpha"), host.titles());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        synchronized (Global.item_list) {
            assertEquals(1, Global.item_list.size());
        }
    }
}
