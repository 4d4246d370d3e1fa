package com.cc.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rating dialog on every third counted use, until the user goes to the market. */
@RunWith(RobolectricTestRunner.class)
public class RateUtilsTest {

    private static void showIfDue(Activity activity) {
        new RateUtils(activity).checkShowRate();
        // Two seconds of looper time let a delayed show happen before the test inspects
        // ShadowDialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void fourthUseAsksForRatingAndOpensTheMarket() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Three counted uses; none of them is due yet.
        for (int i = 0; i < 3; i++) {
            showIfDue(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());

        // The fourth call is due, so a dialog must be showing.
        showIfDue(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the market scheme for the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());

        // Rated: the next due use (the 7th) asks no more.
        ShadowDialog.reset();
        // These three calls reach the point where a dialog would be due again, but after rating
        // none appears.
        for (int i = 0; i < 3; i++) {
            showIfDue(activity);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
