/*
 * Resolves a theme color and paints it onto the action bar, status bar and buttons of SDK screens.
 * getThemeColor is the single source of that color: it turns the color resource id registered with
 * MembershipSDK into a color, and falls back to the built-in default when none is set or the
 * lookup throws. The action bar and button methods both fetch their color through it.
 * getPressedColor and getDisabledColor derive shaded variants from any color passed in.
 */
package com.cc.membership.utils;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.cc.membership.MembershipSDK;
import com.google.android.material.button.MaterialButton;

/**
 * 主题辅助工具类
 * 用于应用宿主应用的主题色到弹窗和按钮中
 */
public final class ThemeHelper {

    /** SDK 默认主题色 */
    private static final int DEFAULT_THEME_COLOR = 0xFF6200EE;

    private ThemeHelper() {}

    /**
     * 获取主题色
     * 如果宿主应用设置了主题色，返回宿主应用的颜色；否则返回 SDK 默认颜色
     */
    public static int getThemeColor(Activity activity) {
        Integer themeColorResId = MembershipSDK.getThemeColor();
        if (themeColorResId != null) {
            try {
                // A missing or invalid resource id throws here; the catch logs it and falls
                // through to the default, so callers always get a usable color.
                return activity.getResources().getColor(themeColorResId);
            } catch (Exception e) {
                DebugLog.e("ThemeHelper", "无法获取主题色资源: " + themeColorResId, e);
            }
        }
        // 使用 SDK 默认颜色
        return DEFAULT_THEME_COLOR;
    }

    /**
     * 为 ActionBar 应用主题色
     */
    public static void applyThemeToActionBar(Activity activity) {
        // getSupportActionBar exists only on AppCompatActivity, so other activities are left
        // untouched, status bar included.
        if (!(activity instanceof AppCompatActivity)) return;

        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            // The status bar is only recolored when an action bar exists, keeping the two bars in
            // the same color.
            int themeColor = getThemeColor(activity);
            actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));

            // 设置状态栏颜色
            setStatusBarColor(activity, themeColor);
        }
    }

    /**
     * 设置状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The window has to draw system bar backgrounds itself for setStatusBarColor to have a
        // visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 为按钮应用主题色（使用 backgroundTint）
     */
    public static void applyThemeToButton(View button) {
        if (button == null) return;

        int themeColor = getThemeColor((Activity) button.getContext());

        // MaterialButton is checked first because it is itself a Button; both branches tint the
        // existing background instead of replacing it and switch the text to white for contrast.
        if (button instanceof MaterialButton) {
            MaterialButton materialButton = (MaterialButton) button;
            materialButton.setBackgroundTintList(ColorStateList.valueOf(themeColor));
            materialButton.setTextColor(Color.WHITE);
        } else if (button instanceof Button) {
            Button normalButton = (Button) button;
            normalButton.setBackgroundTintList(ColorStateList.valueOf(themeColor));
            normalButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * 为一组按钮应用主题色
     */
    public static void applyThemeToButtons(View... buttons) {
        // Null entries are passed on and skipped by applyThemeToButton.
        for (View button : buttons) {
            applyThemeToButton(button);
        }
    }

    /**
     * 获取按钮按下时的颜色（深色版本）
     */
    public static int getPressedColor(int color) {
        // Mixes 20% black into the color: a channel of 200 becomes 200 × 0.8 = 160, and an opaque
        // color stays opaque.
        return androidx.core.graphics.ColorUtils.blendARGB(color, Color.BLACK, 0.2f);
    }

    /**
     * 获取按钮禁用时的颜色（浅色版本）
     */
    public static int getDisabledColor(int color) {
        // Replaces the alpha with 128 of 255, roughly half opacity, and keeps the RGB channels.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, 128);
    }
}
