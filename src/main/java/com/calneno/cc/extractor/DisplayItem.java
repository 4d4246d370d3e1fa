/*
 * Describes an item to show: icon, texts, path, size, red mark, and an ad view object.
 */
package com.calneno.cc.extractor;

import android.graphics.drawable.Drawable;

public interface DisplayItem {
    Drawable getIconDrawable();

    String getDescription();

    String getTitle();

    String getPath();

    boolean isRedMarked();

    long getSize();

    Object getAdView();
}
