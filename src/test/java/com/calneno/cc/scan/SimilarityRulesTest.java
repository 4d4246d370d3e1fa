/*
 * Checks the parts the scan is built from without its screens: SimilarityHelper's score for drawn
 * pictures, ImageHelper's subsampled decode, ImageHandlerUtil's walk over a provider cursor with
 * its progress callbacks, and MainPresenter's grouping of an ordered list. Pictures come from
 * TestMedia and are written as PNGs into the application's files directory. The score checks use
 * 0.7 as the line between alike and not alike.
 */
package com.calneno.cc.scan;

import static com.calneno.cc.scan.TestMedia.bands;
import static com.calneno.cc.scan.TestMedia.checkers;
import static com.calneno.cc.scan.TestMedia.marked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.calneno.cc.scan.models.LocalImage;
import com.calneno.cc.scan.ui.main.MainPresenter;
import com.calneno.cc.scan.util.ImageHandlerUtil;
import com.calneno.cc.scan.util.ImageHelper;
import com.calneno.cc.scan.util.SimilarityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the scan rests on: decoding, the similarity measure, the scan's order and the grouping. */
@RunWith(RobolectricTestRunner.class)
public class SimilarityRulesTest {

    /**
     * PNG files for these tests go into the application's own files directory.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void similarityOfPictures() {
        SimilarityHelper similarity = SimilarityHelper.instance();
        Bitmap picture = bands(64);

        // The copy is stretched to 200×150, so its aspect differs from the 64×64 original, yet it
        // must still score above 0.7.
        assertTrue(similarity.toSimilarity2(picture, Bitmap.createScaledBitmap(picture, 200, 150, true)) > 0.7);
        assertTrue(similarity.toSimilarity2(picture, marked(picture)) > 0.7);
        assertTrue(similarity.toSimilarity2(picture, checkers(64)) < 0.7);
        // A null on either side scores exactly 0.
        assertEquals(0, similarity.toSimilarity2(picture, null), 0);
        assertEquals(0, similarity.toSimilarity2(null, picture), 0);
    }

    @Test
    public void decodingSubsamplesToTheScreen() throws Exception {
        File big = file("big.png", bands(400));

        // The bounds 100 by 120 are smaller than the 400-pixel picture, so the decode is expected
        // to subsample.
        Bitmap decoded = ImageHelper.loadBitmapFromFile(big.getPath(), 100, 120);

        // The width stays at or above the requested 100 while falling below the full 400, and the
        // square shape is kept.
        assertTrue(decoded.getWidth() >= 100 && decoded.getWidth() < 400);
        assertEquals(decoded.getWidth(), decoded.getHeight());
    }

    @Test
    public void scanReportsEachRowAndOrdersByFingerprint() throws Exception {
        // Three rows: a and a2 are bands pictures (a2 marked and at 80 pixels), b a checkerboard.
        TestMedia.Provider media = TestMedia.install();
        TestMedia.add(media, new File(dir, "a.png"), bands(64));
        TestMedia.add(media, new File(dir, "b.png"), checkers(64));
        TestMedia.add(media, new File(dir, "a2.png"), marked(bands(80)));
        List<String> progress = new ArrayList<>();
        List<LocalImage> scanned = new ArrayList<>();

        // A cursor over every row, passed with the collection Uri, from which each scanned image's
        // Uri is built.
        Cursor cursor = media.query(TestMedia.IMAGES, null, null, null, null);
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The asserts run right after startScan with no waiting, so here every callback has
        // arrived before startScan returns.
        ImageHandlerUtil.newInstance().addScanCallback(new ImageHandlerUtil.ScanCallback() {
            @Override
            public void onStart(String domain) {
            }

            @Override
            public void onNext(int total, int count, String path) {
                // Recorded as count/total, so "2/3" is the second row of three.
                progress.add(count + "/" + total);
            }

            @Override
            public void onComplete(List<LocalImage> imageList) {
                scanned.addAll(imageList);
            }
        }).startScan(cursor, TestMedia.IMAGES, metrics);

        assertEquals(Arrays.asList("1/3", "2/3", "3/3"), progress);
        assertEquals(3, scanned.size());
        List<String> order = names(Collections.singletonList(scanned)).get(0);
        // The two bands pictures end up next to each other, their positions differing by exactly
        // 1, whatever the cursor's order.
        assertEquals(1, Math.abs(order.indexOf("a.png") - order.indexOf("a2.png")));
        // Each image's Uri is a row Uri under the collection.
        assertTrue(scanned.get(0).getUri().startsWith(TestMedia.IMAGES + "/"));
    }

    @Test
    public void groupsAreRunsOfSimilarNeighbours() throws Exception {
        LocalImage a = image(file("a.png", bands(64)));
        LocalImage a2 = image(file("a2.png", bands(96)));
        LocalImage b = image(file("b.png", checkers(64)));
        LocalImage a3 = image(file("a3.png", marked(bands(64))));
        LocalImage a4 = image(file("a4.png", bands(48)));
        LocalImage a5 = image(file("a5.png", bands(128)));
        MainPresenter presenter = presenter();

        // Groups are runs of alike neighbours in the given order: b breaks the bands run, so a and
        // a2 form one group and a3, a4, a5 another, although a and a3 are alike.
        assertEquals("[[a.png, a2.png], [a3.png, a4.png, a5.png]]",
                names(presenter.similarAnalysis(Arrays.asList(a, a2, b, a3, a4, a5))).toString());
        // No two neighbours here are alike, so nothing groups even though a and a2 are.
        assertEquals("[]", names(presenter.similarAnalysis(Arrays.asList(a, b, a2))).toString());
        // A single image makes no group.
        assertEquals("[]", names(presenter.similarAnalysis(Collections.singletonList(a))).toString());
    }

    private File file(String name, Bitmap picture) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static LocalImage image(File file) {
        // Every LocalImage here gets the same 8-pixel bands bitmap as its first argument; the
        // written files hold the pictures that differ.
        return ImageHelper.CreateLocalImage(bands(8), file.getPath(), file.length(), file.toURI().toString());
    }

    private static MainPresenter presenter() {
        // The presenter takes an Activity; a plain one run through setup is enough here.
        return new MainPresenter(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Unlike SimilarScanTest's helper this keeps the order, so the asserts also check the order of
     * groups and of names within them.
     */
    private static List<List<String>> names(List<List<LocalImage>> groups) {
        List<List<String>> names = new ArrayList<>();
        for (List<LocalImage> group : groups) {
            List<String> groupNames = new ArrayList<>();
            for (LocalImage image : group) {
                groupNames.add(new File(image.getFilePath()).getName());
            }
            names.add(groupNames);
        }
        return names;
    }
}
