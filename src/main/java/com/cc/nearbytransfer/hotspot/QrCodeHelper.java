/*
 * Turns a string into a square black-on-white QR bitmap with ZXing, and returns null instead of
 * throwing when encoding fails.
 */
package com.cc.nearbytransfer.hotspot;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/** 文本 → 二维码位图。 */
public final class QrCodeHelper {

    private QrCodeHelper() {
    }

    @Nullable
    public static Bitmap encode(@NonNull String content, int sizePx) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII content encode, and a margin of 1 keeps the quiet zone narrow.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    sizePx, sizePx, hints);
            // Dimensions come from the matrix rather than sizePx, because the writer can return a
            // larger matrix.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                // Pixels are filled row by row, so with w = 200 the module at (3, 2) lands at
                // index 2 × 200 + 3 = 403.
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
            return bmp;
        } catch (Exception e) {
            return null;
        }
    }
}
