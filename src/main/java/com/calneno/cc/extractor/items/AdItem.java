/*
 * Holds an express ad view as a list row beside app and file rows. Every display field is blank: a
 * null icon, empty title, description and path, zero size and never red-marked. Only getAdView
 * returns something, the wrapped view given at construction.
 */
package com.calneno.cc.extractor.items;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.calneno.cc.extractor.DisplayItem;
import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * A native ad row (item_express_ad) among a list's items.
 */
public class AdItem implements DisplayItem {

    private final NativeExpressADView adView;

    public AdItem(Activity activity, NativeExpressADView adView) {
        this.adView = adView;
    }

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public boolean isRedMarked() {
        return false;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public NativeExpressADView getAdView() {
        return adView;
    }
}
