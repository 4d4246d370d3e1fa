/*
 * Static helpers for Android UI code: copying text to the clipboard, converting dp to pixels, and
 * launching another app or a URL. openUrl uses CopyToClipboard as its fallback and openApp uses
 * getAppLaunchIntent. Failures in both flows end without throwing to the caller.
 */
package com.calneno.cc.xapkb;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.calneno.cc.R;

public class Utils {
    public static boolean CopyToClipboard(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is the app's own name; only the text carries the payload.
            ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), text);

            clipboard.setPrimaryClip(clip);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int dp2px(Context context, float dip) {
        if (context == null) return 0;
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel, so 3dp at density 1.5 gives 4.5
        // + 0.5 = 5.
        return (int) (dip * scale + 0.5f);
    }

    public static Intent getAppLaunchIntent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return null;
        }
        // NEW_TASK is required when starting an activity from a non-Activity context such as an
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void openApp(Context context, String packageName) {
        Intent launchIntent = getAppLaunchIntent(context, packageName);
        if (launchIntent == null) {
            return;
        }
        try {
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            // When no app can handle the URL, the link is copied so the user can paste it, and the
            // toast tells which outcome happened.
            e.printStackTrace();
            boolean isCopySuccess = Utils.CopyToClipboard(context, url);
            if (isCopySuccess) {
                Toast.makeText(context, R.string.open_url_failed_with_copy, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "没有可打开链接的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
