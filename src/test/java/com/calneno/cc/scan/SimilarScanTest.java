/*
 * Drives the main screen's two scan buttons end to end under Robolectric. Each test registers
 * drawn PNGs with the TestMedia provider on mounted external storage, clicks a button, and pumps
 * the main looper until the scan's background work starts ResultActivity or shows a toast. Groups
 * are read back from the started intent's serialized extra and turned into sorted file-name lists,
 * so the checks cover membership and not the scan's order. The folder tests run the ExFilePicker
 * activity the app starts, act inside it, and hand its result back to MainActivity by hand. setUp
 * mounts storage and installs the provider before it builds MainActivity.
 */
package com.calneno.cc.scan;

import static com.calneno.cc.scan.TestMedia.bands;
import static com.calneno.cc.scan.TestMedia.checkers;
import static com.calneno.cc.scan.TestMedia.marked;
import static com.calneno.cc.scan.TestMedia.texts;
import static com.calneno.cc.scan.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.calneno.cc.R;
import com.calneno.cc.scan.models.LocalImage;
import com.calneno.cc.scan.ui.main.MainActivity;
import com.calneno.cc.scan.ui.result.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.bartwell.exfilepicker.ui.activity.ExFilePickerActivity;
import ru.bartwell.exfilepicker.ui.view.FilesListToolbar;

/** The scan screen: search all, search a chosen folder, and their messages. */
@RunWith(RobolectricTestRunner.class)
public class SimilarScanTest {

    /**
     * Installed anew by each setUp; TestMedia.add writes files and inserts their rows through it.
     */
    private TestMedia.Provider media;
    private File storage;
    private MainActivity main;

    @Before
    public void setUp() {
        // Marks external storage as mounted; storage then names Robolectric's external directory,
        // under which every test PNG is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
        media = TestMedia.install();
        // setup() runs create, start and resume, so the buttons exist and are clickable when the
        // test starts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void searchAllGroupsSimilarImagesAndShowsThem() throws Exception {
        // Listed apart (a different picture between them): the fingerprint order brings them together.
        TestMedia.add(media, new File(storage, "DCIM/a.png"), bands(64));
        // The pairs differ in size: a and a_big are one bands picture at 64 and 150 pixels, and b
        // and c are checkerboards at 64 and 48.
        TestMedia.add(media, new File(storage, "DCIM/b.png"), checkers(64));
        // createScaledBitmap with filtering enlarges the 64-pixel bands to 150×150; the scan is
        // expected to still count it as alike.
        TestMedia.add(media, new File(storage, "DCIM/a_big.png"), Bitmap.createScaledBitmap(bands(64), 150, 150, true));
        TestMedia.add(media, new File(storage, "DCIM/c.png"), checkers(48));

        main.findViewById(R.id.btn_main_searchAll).performClick();
        // waitForStart pumps the looper until the scan's result has started an activity, then
        // takes that entry off the queue.
        ShadowActivity.IntentForResult started = waitForStart();

        assertEquals(ResultActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.RESULT_ACT_REQUEST_CODE, started.requestCode);
        // names sorts inside each group and then the groups, so this string checks who is grouped
        // with whom and not the order the scan produced.
        assertEquals("[[a.png, a_big.png], [b.png, c.png]]", names(started.intent).toString());
        // While a result screen is out the search button stays unclickable; it comes back only
        // when the result is delivered below.
        assertFalse(main.findViewById(R.id.btn_main_searchAll).isClickable());

        // Building ResultActivity from the same intent shows the groups can be displayed; "1/2" is
        // the first of two groups, with the '|' separators from texts removed by indexText.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, started.intent).setup().get();
        waitFor(() -> "1/2".equals(indexText(result)));

        // receiveResult hands MainActivity RESULT_OK with no data, as when the result screen
        // closes.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(main.findViewById(R.id.btn_main_searchAll).isClickable());
    }

    @Test
    public void searchAllWithoutSimilarImagesSaysSo() throws Exception {
        TestMedia.add(media, new File(storage, "DCIM/a.png"), bands(64));
        TestMedia.add(media, new File(storage, "DCIM/b.png"), checkers(64));

        main.findViewById(R.id.btn_main_searchAll).performClick();
        // The scan ends off the main thread, so the test waits until some toast has been shown.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(main.getString(R.string.no_similar_image), ShadowToast.getTextOfLatestToast());
        // Nothing may have been started when no group is found.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.findViewById(R.id.btn_main_searchAll).isClickable());
    }

    @Test
    public void searchFolderScansOnlyTheChosenFolder() throws Exception {
        TestMedia.add(media, new File(storage, "DCIM/a.png"), bands(64));
        TestMedia.add(media, new File(storage, "DCIM/a_marked.png"), marked(bands(64)));
        TestMedia.add(media, new File(storage, "DCIM/Sub/a_big.png"), bands(128));
        // Other's checkerboard pair would form a second group if it were scanned, so its absence
        // shows Other was left out; DCIM/Sub's picture being in the group shows subfolders of the
        // choice are scanned.
        TestMedia.add(media, new File(storage, "Other/b.png"), checkers(64));
        TestMedia.add(media, new File(storage, "Other/b_big.png"), checkers(128));

        ExFilePickerActivity picker = openPicker();
        // A plain tap on the DCIM row, then the toolbar's OK action, should end the picker with
        // DCIM as its choice.
        rowShowing(picker, "DCIM").performClick();
        toolbar(picker).getMenu().performIdentifierAction(ru.bartwell.exfilepicker.R.id.ok, 0);
        // Robolectric does not route the picker's result to MainActivity by itself, so
        // returnResult does it.
        returnResult(picker);
        ShadowActivity.IntentForResult started = waitForStart();

        assertEquals("[[a.png, a_big.png, a_marked.png]]", names(started.intent).toString());
    }

    @Test
    public void emptyFolderChoiceIsAnError() throws Exception {
        // The folder exists so the picker lists a DCIM row, but it holds no images.
        new File(storage, "DCIM").mkdirs();

        ExFilePickerActivity picker = openPicker();
        // Long press starts choosing several folders; a tap takes DCIM back out: nothing is chosen.
        rowShowing(picker, "DCIM").performLongClick();
        // Runs the tasks the long press posted so the multi-choice mode is in place before the
        // tap.
        shadowOf(Looper.getMainLooper()).idle();
        rowShowing(picker, "DCIM").performClick();
        toolbar(picker).getMenu().performIdentifierAction(ru.bartwell.exfilepicker.R.id.ok, 0);
        returnResult(picker);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The empty choice is answered with the folder-selection error toast.
        assertEquals(main.getString(R.string.dirs_select_error), ShadowToast.getTextOfLatestToast());
    }

    /** Search a folder → ExFilePicker's folder chooser, run as the app starts it. */
    private ExFilePickerActivity openPicker() throws InterruptedException {
        // With read access granted up front, the click is asserted to lead straight to the picker.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.btn_main_searchCustom).performClick();
        // Peek, not get: the entry stays queued so returnResult can take it later and reply to its
        // intent.
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(ExFilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        ExFilePickerActivity picker = Robolectric.buildActivity(ExFilePickerActivity.class, started.intent).setup().get();
        // The picker fills its list asynchronously; the wait ends once a row showing DCIM is
        // attached.
        waitFor(() -> rowShowing(picker, "DCIM") != null);
        return picker;
    }

    private void returnResult(ExFilePickerActivity picker) {
        // The OK action is expected to have finished the picker; its result code and data are then
        // handed to MainActivity as the reply to the picker intent, which
        // getNextStartedActivityForResult removes from the queue.
        assertTrue(picker.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static View rowShowing(ExFilePickerActivity picker, String name) {
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) picker.findViewById(ru.bartwell.exfilepicker.R.id.recycler_view);
        // Only children the RecyclerView has attached are searched, so a row scrolled out of view
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            // texts ends each TextView's text with '|', so requiring name + "|" keeps "DCIM" from
            // matching a row that only shows a longer name starting with DCIM.
            if (texts(list.getChildAt(i)).contains(name + "|")) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static FilesListToolbar toolbar(ExFilePickerActivity picker) {
        // The picker's OK action is reached through this toolbar's menu.
        return (FilesListToolbar) picker.findViewById(ru.bartwell.exfilepicker.R.id.toolbar);
    }

    private ShadowActivity.IntentForResult waitForStart() throws InterruptedException {
        // Peeking inside the loop leaves the entry queued; the get afterwards takes it, so a later
        // check in the same test sees the next start.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static String indexText(ResultActivity result) {
        // Strips the '|' separators texts adds, so a counter showing 1 and /2 in separate views
        // still reads "1/2".
        return texts(result.findViewById(R.id.textView_result_index)).replace("|", "");
    }

    @SuppressWarnings("unchecked")
    private static List<List<String>> names(Intent intent) {
        List<List<String>> names = new ArrayList<>();
        for (List<LocalImage> group : (List<List<LocalImage>>) intent.getSerializableExtra(MainActivity.SEARCH_RESULT)) {
            List<String> groupNames = new ArrayList<>();
            for (LocalImage image : group) {
                groupNames.add(new File(image.getFilePath()).getName());
            }
            // sort(null) uses natural String order inside each group.
            groupNames.sort(null);
            names.add(groupNames);
        }
        // Groups are ordered by their printed form, e.g. "[a.png, a_big.png]" before "[b.png,
        // c.png]", so the expected strings do not depend on group order.
        names.sort(Comparator.comparing(Object::toString));
        return names;
    }
}
