/*
 * Shows a modal dialog built from the app's custom_dialog layout and the shared dialog theme, with
 * a title, a message and up to three buttons. Any button whose text is empty is left out, and
 * tapping outside does not close the dialog.
 */
package com.calneno.cc.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cc.common.R;

public class UIUtil {


    public static void showDialogWithTheme(Context context, String title, String msg,
                                           String btn1Text, DialogInterface.OnClickListener btn1Listener,
                                           String btn2Text, DialogInterface.OnClickListener btn2Listener,
                                           String btn3Text, DialogInterface.OnClickListener btn3Listener) {
        // The theme comes from the com.cc.common R class, while the layout and view ids below use
        // the app's own com.calneno.cc R.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the builder, not a view group, owns the view.
        View dialogView = inflater.inflate(com.calneno.cc.R.layout.custom_dialog, null);

        TextView title1 = dialogView.findViewById(com.calneno.cc.R.id.title);
        TextView msg1 = dialogView.findViewById(com.calneno.cc.R.id.content);

        // An empty title or message leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(title)) {
            title1.setText(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            msg1.setText(msg);
        }
        if (!TextUtils.isEmpty(msg)) {
            msg1.setText(msg);
        }

        // Buttons map to positive, negative and neutral; passing empty text for one omits it, and
        // its listener is then unused.
        if (!TextUtils.isEmpty(btn1Text)) {
            builder.setPositiveButton(btn1Text, btn1Listener);
        }
        if (!TextUtils.isEmpty(btn2Text)) {
            builder.setNegativeButton(btn2Text, btn2Listener);
        }
        if (!TextUtils.isEmpty(btn3Text)) {
            builder.setNeutralButton(btn3Text, btn3Listener);
        }
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Only the buttons or the back key close the dialog, because cancelable is left at its
        // default.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


}
