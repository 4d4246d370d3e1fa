/*
 * Runs the launch by hand under Robolectric with native graphics, printing each step to standard
 * output: the application class, the splash, its agreement text, the accepted button, the started
 * main screen and all of that screen's visible texts. The main screen's window is then drawn into
 * a bitmap and written out as a PNG. The local config server stays open for the whole run and
 * closes with the try block.
 */
package com.calneno.cc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cc.common.LocalConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the app as Android does, under Robolectric, taps the
 * agreement's button as a user would, prints the screens passed and the main screen's visible
 * texts, and saves a PNG of the main screen to target/main-screen.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The ad config comes from this machine (no ad is ever filled anyway).
        try (LocalConfigServer config = new LocalConfigServer(200, "{}")) {
            System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("Screen: " + splash.getClass().getName());
            // The agreement is taken to be the latest dialog right after the splash is set up; if
            // another dialog came first, the cast fails.
            AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
            System.out.println("Dialog: " + ((TextView) agreement.findViewById(com.cc.common.R.id.tips)).getText());
            agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            System.out.println("Tapped: " + agreement.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            // Once the agreement is accepted, the splash finishes through later work, so the
            // intent it starts is read only after isFinishing turns true.
            LocalConfigServer.await(splash::isFinishing);
            Intent next = shadowOf(splash).getNextStartedActivity();

            System.out.println("Started: " + next.getComponent().getClassName());
            // visible() attaches the window, so the decor view is measured and laid out before it
            // is drawn.
            Activity main = Robolectric.buildActivity(MainNewActivity.class, next).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + main.getClass().getName());
            View root = main.getWindow().getDecorView();
            printTexts(root);

            // createBitmap rejects a zero width or height, so this depends on the layout done
            // above.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Resolved against the working directory, and FileOutputStream does not create the
            // target folder.
            File png = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved: " + png.getAbsolutePath());
        }
    }

    /**
     * Depth-first: an invisible or gone view is skipped along with all its children, and empty
     * TextViews print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
