/*
 * Exercises the transfer history. Records are written through TransferHistoryStore, then
 * TransferHistoryActivity shows them in sent and received tabs. There, row buttons open dialogs
 * that copy a path or delete records, and the store is checked afterwards. A second test checks
 * the store alone: its per-direction cap, newest-first order, single-record removal and clearing
 * by direction.
 */
package com.cc.nearbytransfer;

import static com.cc.nearbytransfer.NtTestSupport.click;
import static com.cc.nearbytransfer.NtTestSupport.findText;
import static com.cc.nearbytransfer.NtTestSupport.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cc.nearbytransfer.history.TransferHistoryRecord;
import com.cc.nearbytransfer.history.TransferHistoryStore;
import com.cc.nearbytransfer.ui.TransferHistoryActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Undoes the global init that the first test performs.
        NearbyTransfer.destroy();
    }

    /** Clicks the row button (path or delete) of the record shown under this name. */
    private static void rowButton(TransferHistoryActivity a, String name, int buttonId) {
        // Laid out first so the pager and list create rows; before layout, findText would find
        // nothing.
        layout(a.getWindow().getDecorView());
        TextView label = findText(a.getWindow().getDecorView(), name);
        // The label sits two levels below the row view, so its grandparent is searched for the
        // button id; changing the row layout's nesting breaks this lookup.
        assertNotNull("no row " + name, label);
        ((View) label.getParent().getParent()).findViewById(buttonId).performClick();
        // Lets the dialog that the button opens be created before ShadowDialog.getLatestDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyTabsCopyDeleteAndClear() throws Exception {
        NtTestSupport.init();
        TransferHistoryStore store = new TransferHistoryStore(app);
        // Two sent records and one received record whose file really exists, since the received
        // tab's delete also removes the file from disk.
        store.addSent("first.apk", "/sdcard/first.apk", 100, "Peer", "127.0.0.1");
        store.addSent("second.apk", "/sdcard/second.apk", 200, "Peer", "127.0.0.1");
        File received = new File(Files.createTempDirectory("nt-hist").toFile(), "got.apk");
        Files.write(received.toPath(), new byte[]{1, 2, 3});
        store.addReceived("got.apk", received.getAbsolutePath(), 3, "Peer", "127.0.0.1");

        // setup takes the activity through create, start and resume, so it shows the records
        // written above.
        TransferHistoryActivity a = Robolectric.buildActivity(TransferHistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = a.findViewById(R.id.nt_history_tabs);
        // Tab 0 is the sent list, tab 1 the received list.
        assertEquals(app.getString(R.string.nt_history_tab_sent), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.nt_history_tab_received), tabs.getTabAt(1).getText());

        // Copy a path.
        rowButton(a, "first.apk", R.id.nt_history_path_btn);
        // The path dialog's copy-and-close button puts the record's path on the clipboard.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_history_path_copy_close));
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("/sdcard/first.apk", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // Delete one sent record.
        rowButton(a, "first.apk", R.id.nt_history_delete_btn);
        // Deleting takes two dialogs: a choice between this record and the whole tab, then a
        // confirmation.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_history_delete_one));
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_confirm));
        assertEquals(1, store.getSent().size());
        assertEquals("second.apk", store.getSent().get(0).fileName);

        // Clear the sent tab.
        rowButton(a, "second.apk", R.id.nt_history_delete_btn);
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_history_delete_all));
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_confirm));
        assertTrue(store.getSent().isEmpty());
        // Clearing the sent tab leaves the received record untouched.
        assertEquals(1, store.getReceived().size());

        // Delete a received file together with its record.
        ((androidx.viewpager2.widget.ViewPager2) a.findViewById(R.id.nt_history_pager)).setCurrentItem(1, false);
        // The pager has just been moved to page 1 without animation, so the lookup finds the
        // received list's row.
        rowButton(a, "got.apk", R.id.nt_history_delete_btn);
        // For a received file the choice deletes file and record at once, with no confirmation
        // step, and reports success in a toast.
        click(ShadowDialog.getLatestDialog(), app.getString(R.string.nt_history_delete_file_and_record));
        assertFalse(received.exists());
        assertTrue(store.getReceived().isEmpty());
        assertEquals(app.getString(R.string.nt_history_delete_file_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachDirectionKeepsItsNewest200() {
        TransferHistoryStore store = new TransferHistoryStore(app);
        // 205 records against a cap of 200, so the five oldest, s0 to s4, are dropped.
        for (int i = 0; i < 205; i++) {
            store.addSent("s" + i, null, i, null, null);
        }
        store.addReceived("r", "/x/r", 1, "Peer", "127.0.0.1");
        List<TransferHistoryRecord> sent = store.getSent();
        assertEquals(TransferHistoryStore.MAX_PER_DIR, sent.size());
        // Newest first: index 0 is the last added, s204, and index 199 is s5.
        assertEquals("s204", sent.get(0).fileName);
        assertEquals("s5", sent.get(199).fileName);
        // A null path stays null.
        assertEquals(null, sent.get(0).path);

        // Removing matches one record; clearing one direction leaves the other.
        assertTrue(store.remove(sent.get(0)));
        // The record is already gone after the first removal, so removing it again returns false.
        assertFalse(store.remove(sent.get(0)));
        assertEquals(199, store.getSent().size());
        store.clearByDirection(TransferHistoryRecord.DIR_SENT);
        assertTrue(store.getSent().isEmpty());
        assertEquals("Peer", store.getReceived().get(0).peerName);
    }
}
