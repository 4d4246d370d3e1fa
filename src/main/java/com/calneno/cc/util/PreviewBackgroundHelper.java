/*
 * Styles a list screen for background preview. makeListBackgroundsTransparent clears the swipe
 * container and list backgrounds so that whatever is behind them shows through.
 * applyPreviewCardBackground tints the adapter's cards. wrapWithFrost places the content over a
 * full-size, mostly opaque grey layer.
 */
package com.calneno.cc.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calneno.cc.R;
import com.calneno.cc.extractor.adapters.BaseRecyclerViewAdapter;

/**
 * 预览背景：
 * - 背景容器透明
 * - Adapter 卡片整体着色
 * - 套一层磨砂底色
 */
@SuppressWarnings("ConstantConditions")
public final class PreviewBackgroundHelper {

    /**
     * ARGB with alpha 0xE6 (230 of 255), so cards are white and about 90% opaque.
     */
    public static final int TEST_CARD_BACKGROUND = 0xE6FFFFFF;
    public static final int FROST_COLOR = 0xE6F4F4F4;

    public static final String TEST_BACKGROUND_ASSET = "test.jpeg";

    private PreviewBackgroundHelper() {}

    public static void makeListBackgroundsTransparent(View root) {
        // Either view may be absent from root; a missing one is simply skipped.
        View swipe = root.findViewById(R.id.content_swipe);
        View list = root.findViewById(R.id.content_recyclerview);
        if (swipe != null) swipe.setBackgroundColor(Color.TRANSPARENT);
        if (list != null) list.setBackgroundColor(Color.TRANSPARENT);
    }

    public static void applyPreviewCardBackground(BaseRecyclerViewAdapter<?> adapter) {
        if (adapter == null) {
            return;
        }
        adapter.setCardBackgroundColorOverride(TEST_CARD_BACKGROUND);
    }

    public static View wrapWithFrost(Activity activity, View previewContent) {
        FrameLayout container = new FrameLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The frost view is added before the content, and FrameLayout draws children in order, so
        // the frost sits underneath it.
        View frost = new View(activity);
        frost.setBackgroundColor(FROST_COLOR);
        container.addView(frost, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // previewContent must not already have a parent; addView throws IllegalStateException if
        // it does.
        container.addView(previewContent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return container;
    }
}
