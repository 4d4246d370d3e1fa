/*
 * Holds six ARGB colours for the transfer pages, all fixed once built. The Builder needs only a
 * primary colour: from it the constructor derives the dark variant and the accent, while
 * on-primary, background and secondary text start at fixed defaults. Any setter then overrides a
 * single value before build copies all six into the theme.
 */
package com.cc.nearbytransfer.config;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * 传输页面的配色。未设置的颜色由主色推导。
 */
public final class TransferUiTheme {

    public final int colorPrimary;
    public final int colorPrimaryDark;
    public final int colorOnPrimary;
    public final int colorBackground;
    public final int colorAccent;
    public final int colorSecondaryText;

    private TransferUiTheme(Builder b) {
        this.colorPrimary = b.colorPrimary;
        this.colorPrimaryDark = b.colorPrimaryDark;
        this.colorOnPrimary = b.colorOnPrimary;
        this.colorBackground = b.colorBackground;
        this.colorAccent = b.colorAccent;
        this.colorSecondaryText = b.colorSecondaryText;
    }

    /** 默认 Material 蓝。 */
    public static TransferUiTheme materialBlue() {
        // Setting the dark colour replaces the 20% black blend computed by the Builder
        // constructor; the accent stays equal to the primary.
        return new Builder(0xFF2196F3)
                .setColorPrimaryDark(0xFF1976D2)
                .build();
    }

    public static final class Builder {
        private final int colorPrimary;
        private int colorPrimaryDark;
        /**
         * These three defaults do not depend on the primary, so a custom primary keeps white text,
         * a light grey background and grey secondary text unless they are set.
         */
        private int colorOnPrimary = Color.WHITE;
        private int colorBackground = 0xFFF5F5F5;
        private int colorAccent;
        private int colorSecondaryText = 0xFF757575;

        public Builder(int colorPrimary) {
            this.colorPrimary = colorPrimary;
            // Dark variant: the primary mixed with 20% black; accent follows the primary.
            this.colorPrimaryDark = ColorUtils.blendARGB(colorPrimary, Color.BLACK, 0.2f);
            this.colorAccent = colorPrimary;
        }

        public Builder setColorPrimaryDark(int color) {
            this.colorPrimaryDark = color;
            return this;
        }

        public Builder setColorOnPrimary(int color) {
            this.colorOnPrimary = color;
            return this;
        }

        public Builder setColorBackground(int color) {
            this.colorBackground = color;
            return this;
        }

        public Builder setColorAccent(int color) {
            this.colorAccent = color;
            return this;
        }

        public Builder setColorSecondaryText(int color) {
            this.colorSecondaryText = color;
            return this;
        }

        public TransferUiTheme build() {
            return new TransferUiTheme(this);
        }
    }
}
