/*
 * Drives the similar-images result screen over TestMedia's provider. setUp stores five generated
 * pictures, passes them as two groups in the SEARCH_RESULT extra, and waits for page 1/2 with two
 * rows. The helpers find the page on screen by matching a child's left edge to the pager's scroll
 * and count that page's adapter items. They delete through a row's popup menu and its dialog, and
 * check whether a URI still queries to one row. The tests open an image, cancel and confirm
 * deletions, drop a group left with one image, and expect the screen to finish with a toast once
 * no group remains.
 */
package com.calneno.cc.scan;

import static com.calneno.cc.scan.TestMedia.bands;
import static com.calneno.cc.scan.TestMedia.checkers;
import static com.calneno.cc.scan.TestMedia.texts;
import static com.calneno.cc.scan.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calneno.cc.R;
import com.calneno.cc.scan.models.LocalImage;
import com.calneno.cc.scan.ui.main.MainActivity;
import com.calneno.cc.scan.ui.result.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The result screen: groups page by page, open an image, delete one. */
@RunWith(RobolectricTestRunner.class)
public class SimilarResultTest {

    private TestMedia.Provider media;
    private ResultActivity result;
    private ViewPager pager;
    /** The groups handed to the screen: [a, a2] and [b, b2, b3]. */
    private final List<Uri> uris = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        media = TestMedia.install();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        ArrayList<List<LocalImage>> groups = new ArrayList<>();
        // Each group holds pictures of one pattern at different sizes, 64, 96 and 128 pixels, so
        // uris holds a, a2, b, b2, b3 at indexes 0 to 4.
        groups.add(group(new File(dir, "a.png"), bands(64), new File(dir, "a2.png"), bands(96)));
        groups.add(group(new File(dir, "b.png"), checkers(64), new File(dir, "b2.png"), checkers(96),
                new File(dir, "b3.png"), checkers(128)));
        Bundle bundle = new Bundle();
        bundle.putSerializable(MainActivity.SEARCH_RESULT, groups);
        // The groups travel as a serializable extra; setup() takes the activity through its
        // start-up lifecycle.
        result = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtras(bundle)).setup().get();
        pager = result.findViewById(R.id.viewPager_result_imageGroup);
        // Waits for both the index text and the first page's adapter, which can arrive later than
        // setup.
        waitFor(() -> "1/2".equals(index()) && rows() == 2);
    }

    @Test
    public void openAndDeleteImages() throws Exception {
        row(0).findViewById(R.id.imageView_recyclerViewItem_image).performClick();
        Intent view = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uris.get(0), view.getData());
        assertEquals("image/*", view.getType());
        // The row shows the name, MIME type and size of the image.
        assertTrue(texts(row(0)).contains("a.png|"));
        assertTrue(texts(row(0)).contains("image/png|"));
        assertTrue(texts(row(0)).contains("64×64|"));

        // Page two without smooth scrolling; the three-image group must be bound before
        // continuing.
        pager.setCurrentItem(1, false);
        waitFor(() -> "2/2".equals(index()) && rows() == 3);

        // Row 1 of the second group is b2, uris index 3; b3 at index 4 stays.
        delete(1, true);

        waitFor(() -> rows() == 2);
        assertFalse(stored(uris.get(3)));
        assertTrue(stored(uris.get(4)));
        // The group still has two images, so it stays and the index is unchanged.
        assertEquals("2/2", index());
    }

    @Test
    public void deletionUpdatesGroupsAndCloses() throws Exception {
        // The cancel choice leaves a.png stored and both rows in place.
        delete(0, false);
        assertTrue(stored(uris.get(0)));
        assertEquals(2, rows());

        // A group left with one image is no group: it goes, and the pages are counted again.
        delete(0, true);
        assertFalse(stored(uris.get(0)));
        // The first group, down to a2 alone, is removed, leaving the b group as the only page, 1/1
        // with three rows.
        waitFor(() -> "1/1".equals(index()) && rows() == 3);
        assertTrue(texts(page()).contains("b.png|"));
        assertFalse(result.isFinishing());

        // Deleting b and then b2 leaves b3 alone; that group goes too, so no group remains and the
        // screen shows the toast and finishes.
        delete(0, true);
        waitFor(() -> rows() == 2);
        delete(0, true);
        assertEquals(result.getString(R.string.no_similar_image_already), ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        assertFalse(stored(uris.get(2)));
        assertFalse(stored(uris.get(3)));
        // b3, the last image, is not deleted along with its group.
        assertTrue(stored(uris.get(4)));
    }

    /** More → delete on the row of the current page, then confirm or cancel. */
    private void delete(int position, boolean confirm) throws InterruptedException {
        // The more icon opens a popup window; its list is taken from the application's latest
        // popup.
        row(position).findViewById(R.id.imageView_main_more).performClick();
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Position 0 with the delete item's id; no row view is needed for the click.
        menu.performItemClick(null, 0, R.id.item_popupMenu_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickText(dialog.getWindow().getDecorView(), confirm ? "确定" : "取消");
        // Returns only once the dialog has closed, so the chosen action has run.
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Arguments alternate file and bitmap. Each pair is stored in the provider, its URI appended
     * to uris in call order, and a LocalImage built from URI, path and file length.
     */
    private List<LocalImage> group(Object... filesAndPictures) throws Exception {
        List<LocalImage> group = new ArrayList<>();
        for (int i = 0; i < filesAndPictures.length; i += 2) {
            File file = (File) filesAndPictures[i];
            Uri uri = TestMedia.add(media, file, (Bitmap) filesAndPictures[i + 1]);
            uris.add(uri);
            group.add(new LocalImage(uri.toString(), file.getPath(), file.length(), ""));
        }
        return group;
    }

    private boolean stored(Uri uri) {
        try (Cursor cursor = result.getContentResolver().query(uri, null, null, null, null)) {
            // A deleted image queries to no rows, one still stored to exactly one.
            return cursor.getCount() == 1;
        }
    }

    private String index() {
        // Drops the "|" separators from the index view's text, leaving e.g. "1/2".
        return texts(result.findViewById(R.id.textView_result_index)).replace("|", "");
    }

    /** The group shown now: the page at the pager's scroll position. */
    private RecyclerView page() {
        // The pager also keeps neighbouring pages as children; only the one whose left edge equals
        // the scroll offset is on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (RecyclerView) pager.getChildAt(i);
            }
        }
        // When no page lines up yet, an empty RecyclerView with no adapter makes rows() return 0
        // instead of failing.
        return new RecyclerView(result);
    }

    private int rows() {
        // 0 until the page has an adapter, so waits keep polling.
        return page().getAdapter() == null ? 0 : page().getAdapter().getItemCount();
    }

    private View row(int position) {
        // Index into the page's laid-out children, which match adapter positions while all rows
        // fit.
        return page().getChildAt(position);
    }

    /**
     * Depth-first search for the first ListView, or null if none.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Matches a view whose text is exactly this text and a trailing "|", testing a parent before
     * its children. performClick returns false for a view without a click listener, so the search
     * then goes on into its children.
     */
    private static boolean clickText(View view, String text) {
        if (texts(view).equals(text + "|")) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
