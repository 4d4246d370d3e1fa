/*
 * Shows a message as a short system toast; the private constructor keeps this static helper from
 * being instantiated.
 */
package com.calneno.cc.extractor.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for finished actions.
 */
public final class ToastManager {

    private ToastManager() {
    }

    public static void showToastSuccess(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
