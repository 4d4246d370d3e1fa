package com.calneno.cc.scan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.calneno.cc.scan.models.LocalImage;

/**
 * 图片加载与指纹
 */
public class ImageHelper {

    /**
     * The fingerprint grid: HASH_SIZE × HASH_SIZE cells at the finest.
     */
    private static final int HASH_SIZE = 8;

    /**
     * Decodes the file subsampled by a power of two so that it is not much larger than reqW ×
     * reqH. Null when the file cannot be decoded.
     */
    public static Bitmap loadBitmapFromFile(String path, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqW && options.outHeight / (inSampleSize * 2) >= reqH) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static LocalImage CreateLocalImage(Bitmap bitmap, String filePath, long fileSize, String uri) {
        return new LocalImage(uri, filePath, fileSize, fingerPrint(bitmap));
    }

    /**
     * Average hashes from coarse to fine: the picture is averaged into a grey grid of 2 × 2, then
     * 4 × 4, then 8 × 8 cells, and each cell gives '1' when it is brighter than its grid's mean,
     * else '0' (84 characters, row by row). Scaling the picture or changing it slightly keeps most
     * bits, and the coarse bits first keep such pictures next to each other when sorted.
     */
    static String fingerPrint(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        double[] grid = new double[HASH_SIZE * HASH_SIZE];
        int[] counts = new int[HASH_SIZE * HASH_SIZE];
        for (int y = 0; y < height; y++) {
            int row = y * HASH_SIZE / height;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                int cell = row * HASH_SIZE + x * HASH_SIZE / width;
                grid[cell] += 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
                counts[cell]++;
            }
        }
        for (int i = 0; i < grid.length; i++) {
            grid[i] = counts[i] == 0 ? 0 : grid[i] / counts[i];
        }

        StringBuilder hash = new StringBuilder();
        for (int size = 2; size <= HASH_SIZE; size *= 2) {
            // Each cell of the coarser grid is the mean of a square of the finest cells.
            int step = HASH_SIZE / size;
            double[] cells = new double[size * size];
            double mean = 0;
            for (int i = 0; i < grid.length; i++) {
                cells[(i / HASH_SIZE / step) * size + (i % HASH_SIZE) / step] += grid[i] / (step * step);
                mean += grid[i] / grid.length;
            }
            for (double grey : cells) {
                hash.append(grey > mean ? '1' : '0');
            }
        }
        return hash.toString();
    }
}
