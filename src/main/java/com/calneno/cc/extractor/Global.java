package com.calneno.cc.extractor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calneno.cc.R;
import com.calneno.cc.extractor.items.ImportItem;

import java.util.ArrayList;
import java.util.List;

public class Global {

    /**
     * The package files the last scan of the package-files tab found. The list is also its own
     * lock: writers replace its content and readers copy it inside synchronized (item_list).
     */
    public static final List<ImportItem> item_list = new ArrayList<>();

    /**
     * Opens the system share sheet with the app's name and its market address.
     */
    public static void shareThisApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " market://details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
