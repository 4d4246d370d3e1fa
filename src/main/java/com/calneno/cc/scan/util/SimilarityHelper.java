package com.calneno.cc.scan.util;

import android.graphics.Bitmap;

/**
 * 图片相似度计算
 */
public class SimilarityHelper {

    private static final SimilarityHelper INSTANCE = new SimilarityHelper();

    public static SimilarityHelper instance() {
        return INSTANCE;
    }

    /**
     * The share of fingerprint bits (ImageHelper) the two pictures have in common, from 0 to 1.
     * A missing bitmap (an undecodable file) is not similar to anything: 0.
     */
    public double toSimilarity2(Bitmap bitmap1, Bitmap bitmap2) {
        if (bitmap1 == null || bitmap2 == null) {
            return 0;
        }
        String hash1 = ImageHelper.fingerPrint(bitmap1);
        String hash2 = ImageHelper.fingerPrint(bitmap2);
        int same = 0;
        for (int i = 0; i < hash1.length(); i++) {
            if (hash1.charAt(i) == hash2.charAt(i)) {
                same++;
            }
        }
        return (double) same / hash1.length();
    }
}
