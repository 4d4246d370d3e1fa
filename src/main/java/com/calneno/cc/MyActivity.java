/*
 * Declares state only, with no methods: a sticky-header list with its adapter, an animator, a
 * package manager, shared preferences with a cache key, banner and loading views, flags, a running
 * file-length total, and byte-size constants with one- and two-decimal formats.
 */
package com.calneno.cc;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import java.text.DecimalFormat;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyActivity extends BaseActivity {
    StickyListHeadersListView mStickyList;
    private ValueAnimator mAnim;
    private MyAdapter myAdapter;
    private Boolean mStop = true;
    final static String suffix = ".apk";
    private PackageManager mPkgManager;
    public static final DecimalFormat ONE_DECIMAL_POINT_DF = new DecimalFormat("0.0");
    public static final DecimalFormat TWO_DECIMAL_POINT_DF = new DecimalFormat("0.00");
    /**
     * 1024 cubed is 1,073,741,824, which still fits in an int; one more factor of 1024 would
     * overflow int arithmetic.
     */
    private static final int ONE_GIGABYTE = 1024 * 1024 * 1024;
    private static final int ONE_MEGABYTE = 1024 * 1024;
    private static final int ONE_KILOBYTE = 1024;
    private View mBannerView;
    private View mBottomLoadingView;
    private boolean mIsShowed;
    private SharedPreferences mPref;
    private final String PREFS_KEY_APK_INFO_CACHE = "pre_key_apk_info_cache";
    private long mAllFileLength = 0;
    private boolean mIsFirstShow = true;
}
