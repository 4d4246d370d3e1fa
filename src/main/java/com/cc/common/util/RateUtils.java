/*
 * Decides once per construction whether to prompt for an app-store rating, using a persisted
 * launch counter and a persisted "already rated" flag. The constructor reads the stored count,
 * sets needShow, then writes count + 1, so constructing the object is itself what counts a launch.
 * checkShowRate is the entry point: it schedules showRateDialog on the UI thread only when
 * needShow is set. The dialog's positive button stores the rated flag and opens the market, which
 * keeps the constructor from ever setting needShow again.
 */
package com.cc.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cc.common.R;

public class RateUtils {

    /**
     * Built lazily by showRateDialog and then reused, so repeated calls show the same dialog
     * instance.
     */
    private Dialog ppDialog;

    private String RATE_SHOW_COUNT_SHAREDPRE_KEY = "rate_show_count_sharedPre_key";
    private String RATE_SHAREDPRE_KEY = "rate_sharedPre_key";
    private int RATE_SHAREDPRE_VALUE_FALSE = 0;
    private int RATE_SHAREDPRE_VALUE_TRUE = 1;

    private Activity mContext;
    private SharedPreferencesUtil mSharePre;

    private int showRateWaitCount = 3;
    private boolean needShow = false;

    public RateUtils(Activity activity) {
        this.mContext = activity;
        mSharePre = new SharedPreferencesUtil(activity);

        int showCount = mSharePre.getInt(RATE_SHOW_COUNT_SHAREDPRE_KEY, 0);
        // Example: the stored count reads 0, 1, 2, 3 on the first four constructions, so the
        // prompt comes on the fourth and then every third one after (7th, 10th), while the rated
        // flag is still 0.
        if (showCount > 0 && showCount % showRateWaitCount == 0 && mSharePre.getInt(RATE_SHAREDPRE_KEY) == RATE_SHAREDPRE_VALUE_FALSE) {
            needShow = true;
        }

        mSharePre.addInt(RATE_SHOW_COUNT_SHAREDPRE_KEY, showCount + 1);
    }

    public void checkShowRate() {
        if (needShow) {
            // The dialog is scheduled with a 1000L delay instead of being shown at once; if
            // needShow is false, nothing is scheduled.
            TaskExecutor.scheduleTaskOnUiThread(1000L, new Runnable() {
                @Override
                public void run() {
                    showRateDialog();
                }
            });
        }
    }

    public void showRateDialog() {
        if (ppDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);

            final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.rate_dialog, null);

            builder.setPositiveButton("立刻好评", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storing 1 here makes the FALSE check in the constructor fail from then on,
                    // so a user who chose to rate is not prompted again.
                    mSharePre.addInt(RATE_SHAREDPRE_KEY, RATE_SHAREDPRE_VALUE_TRUE);
                    MarketUtils.startMarket(mContext);
                    ppDialog.dismiss();
                }
            });

            builder.setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only dismisses and stores nothing, so the prompt returns at the next
                    // multiple of three.
                    ppDialog.dismiss();
                }
            });

            builder.setView(dialogView);
            ppDialog = builder.create();

            // Not cancelable, so the dialog can only be closed with one of its two buttons.
            ppDialog.setCancelable(false);
        }
        ppDialog.show();
    }
}
