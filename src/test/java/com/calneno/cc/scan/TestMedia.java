/*
 * Supplies the scan tests with content: pictures drawn on a Canvas, PNG files written from them,
 * and a ContentProvider registered under the "media" authority whose in-memory SQLite table holds
 * MediaStore.Images columns. add writes a file and inserts its row, so queries on IMAGES see the
 * path, size, type and dimensions of the files a test registered and no others. waitFor and texts
 * let tests follow work that ends on other threads and read what a view shows.
 */
package com.calneno.cc.scan;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the scan tests: pictures the test draws, written as PNG files, and a
 * MediaStore stand-in (a provider for the "media" authority backed by an in-memory table).
 */
public final class TestMedia {

    /** Rows of MediaStore.Images for the files the test registered; answers selections in SQL. */
    public static class Provider extends ContentProvider {
        /**
         * Created in onCreate, which setupContentProvider calls before the provider is returned.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as the provider.
            db = SQLiteDatabase.create(null);
            // The columns are named like MediaStore's _data, _size, mime_type, width and height,
            // so values put with the MediaStore.Images.Media constants land in them.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER,"
                    + " mime_type TEXT, width INTEGER, height INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // An item Uri such as IMAGES/7 ends in its row id; the caller's selection is replaced
            // by a match on that id.
            if (isItem(uri)) {
                selection = "_id = ?";
                args = new String[]{uri.getLastPathSegment()};
            }
            // For the collection Uri the caller's selection, arguments and sort go to SQLite
            // unchanged; a null projection returns every column.
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The Uri's path is not looked at: every row goes into the one table, and the returned
            // Uri is the given one with the new row id appended, e.g. IMAGES/1.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Only item Uris delete, one row by id; the collection Uri deletes nothing and reports
            // 0.
            return isItem(uri) ? db.delete("images", "_id = ?", new String[]{uri.getLastPathSegment()}) : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        private static boolean isItem(Uri uri) {
            // True when the last path segment is all digits, as in IMAGES/7; for IMAGES itself
            // that segment is "media".
            return uri.getLastPathSegment().matches("\\d+");
        }
    }

    /**
     * The external images collection; its authority is "media", the one install registers the
     * provider under.
     */
    public static final Uri IMAGES = MediaStore.Images.Media.getContentUri("external");

    private TestMedia() {
    }

    public static Provider install() {
        // Robolectric creates the provider, runs onCreate and registers it for the authority; the
        // instance comes back so add can insert into it directly.
        return Robolectric.setupContentProvider(Provider.class, "media");
    }

    /** Writes the picture as a PNG file and lists it in the provider; returns its content Uri. */
    public static Uri add(Provider provider, File file, Bitmap picture) throws IOException {
        // Creates missing parent folders, so nested paths such as DCIM/Sub work.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Read after the stream is closed, so it is the full PNG length.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Width and height are those of the drawn bitmap passed in.
        values.put(MediaStore.Images.Media.WIDTH, picture.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, picture.getHeight());
        return provider.insert(IMAGES, values);
    }

    /** Runs the main looper until the condition holds (the scan works on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 30-second wall-clock limit; fail ends the test with an AssertionError.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each turn moves the looper clock 20 ms and runs what is due, then sleeps 5 ms of
            // real time so background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        // Runs whatever the last turn posted, so follow-up work is done before the caller checks
        // more.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown under a view, joined with '|'. */
    public static String texts(View view) {
        // A TextView, buttons included, gives its text followed by '|'; a group gives its
        // children's texts in order, depth first; any other view gives "". A row holding "DCIM"
        // and "3" reads "DCIM|3|".
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Eight bands, dark at the top to light at the bottom. */
    public static Bitmap bands(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Band b is gray at level b*32+16, so 16, 48, and up to 240 at the bottom.
        for (int band = 0; band < 8; band++) {
            paint.setColor(Color.rgb(band * 32 + 16, band * 32 + 16, band * 32 + 16));
            // Edges are computed in float, so every row is covered even when size is not a
            // multiple of 8.
            canvas.drawRect(0, band * size / 8f, size, (band + 1) * size / 8f, paint);
        }
        return bitmap;
    }

    /** An 8 × 8 black-and-white checkerboard. */
    public static Bitmap checkers(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int cell = 0; cell < 64; cell++) {
            // Row is cell/8 and column cell%8; cells with an even sum are black, so the top-left
            // cell is black and cell 9 (row 1, column 1) is black too.
            paint.setColor((cell / 8 + cell % 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
            float x = cell % 8 * size / 8f, y = cell / 8 * size / 8f;
            canvas.drawRect(x, y, x + size / 8f, y + size / 8f, paint);
        }
        return bitmap;
    }

    /** The picture with a white square over its top-left corner: a slight change. */
    public static Bitmap marked(Bitmap picture) {
        // A mutable copy, so the picture passed in is not drawn on.
        Bitmap copy = picture.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The square is a tenth of each side, e.g. 6.4 by 6.4 pixels on a 64-pixel picture.
        new Canvas(copy).drawRect(0, 0, picture.getWidth() / 10f, picture.getHeight() / 10f, paint);
        return copy;
    }
}
