/*
 * Checks that the self share option for chosen package files opens NearbyTransferActivity with
 * those files. The test sets up nearby-transfer support, builds a host, empties Global.item_list
 * and scans two .apk files. It then long-presses one row and picks the option from the share
 * dialog. The started intent must carry one file URI and one name for the selected file only.
 * tearDown destroys the NearbyTransfer instance after each test.
 */
package com.calneno.cc.fragemnt;

import static com.calneno.cc.fragemnt.ListTabHost.clickText;
import static com.calneno.cc.fragemnt.ListTabHost.idle;
import static com.calneno.cc.fragemnt.ListTabHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.calneno.cc.ListTabFiles;
import com.calneno.cc.R;
import com.calneno.cc.extractor.Global;
import com.cc.nearbytransfer.NearbyTransfer;
import com.cc.nearbytransfer.NtTestSupport;
import com.cc.nearbytransfer.ui.NearbyTransferActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** The package-files tab's share to a nearby device (TransferEntry.openSend). */
@RunWith(RobolectricTestRunner.class)
public class ShareToNearbyTest {

    @After
    public void tearDown() {
        NearbyTransfer.destroy();
    }

    @Test
    public void shareToNearbyOpensTheTransferScreenWithTheChosenFiles() throws Exception {
        // Set up before the host and fragment are created.
        NtTestSupport.init();
        ListTabHost host = ListTabHost.create();
        synchronized (Global.item_list) {
            Global.item_list.clear();
        }
        File storage = Environment.getExternalStorageDirectory();
        File alpha = ListTabFiles.apk("alpha", new File(storage, "alpha.apk"));
        ListTabFiles.apk("beta", new File(storage, "beta.apk"));
        ApkFragment fragment = host.add(new ApkFragment());
        fragment.reload();
        waitFor(() -> fragment.status == BaseFragment.STATUS_COMPLETED);

        // Only Alpha is long-pressed and nothing else is selected, so one file goes out.
        host.row("Alpha").getRoot().performLongClick();
        idle();
        host.activity.findViewById(R.id.popup_share).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                host.activity.getString(R.string.dialog_share_selection_self));

        Intent open = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(NearbyTransferActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<Uri> uris = open.getParcelableArrayListExtra(NearbyTransferActivity.EXTRA_SEND_URIS);
        // The URI is a plain file URI of the chosen file, and the names list holds its file name.
        assertEquals(Collections.singletonList(Uri.fromFile(alpha)), uris);
        assertEquals(Collections.singletonList("alpha.apk"),
                open.getStringArrayListExtra(NearbyTransferActivity.EXTRA_SEND_NAMES));
    }
}
