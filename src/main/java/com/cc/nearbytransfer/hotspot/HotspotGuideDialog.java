/*
 * Shows a dialog telling a nearby device how to join the hotspot in a HotspotInfo. show() builds a
 * vertical LinearLayout in code. The layout holds the SSID text, the passphrase, a copy link and a
 * hint, plus a QR image from QrCodeHelper when encoding succeeds. It then hands the layout to the
 * NtAlert builder. Cancelling and the OK action both call onDialogClosed, while the destructive
 * action calls onCloseHotspot; the listener decides what each one does.
 */
package com.cc.nearbytransfer.hotspot;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.cc.nearbytransfer.R;
import com.cc.nearbytransfer.ui.NtAlert;

/** 热点 SSID / 密码二维码引导弹窗。 */
public final class HotspotGuideDialog {

    public interface Listener {
        void onCloseHotspot();

        void onDialogClosed();
    }

    private HotspotGuideDialog() {
    }

    /**
     * Returns the dialog produced by NtAlert's show(); with a null listener none of the exits
     * triggers a callback.
     */
    public static AlertDialog show(@NonNull Activity activity,
                                   @NonNull HotspotInfo info,
                                   @Nullable Listener listener) {
        Resources res = activity.getResources();
        // dp values are converted to pixels for the current screen density and truncated to int.
        // At density 2.0, pad is 32 px and qrSize is 400 px, and the smaller gaps below, pad/2,
        // pad/3 and pad/4, come to 16, 10 and 8 px.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                res.getDisplayMetrics());
        int qrSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                res.getDisplayMetrics());

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, 0, pad, pad / 2);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tvBody = new TextView(activity);
        String body = activity.getString(R.string.nt_hotspot_guide_body, info.ssid);
        // The host-IP sentence is appended only when hostIp is non-null; otherwise only the SSID
        // sentence is shown.
        if (info.hostIp != null) {
            body += activity.getString(R.string.nt_hotspot_guide_host_ip, info.hostIp);
        }
        tvBody.setText(body);
        tvBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        tvBody.setTextColor(0xFF8E8E93);
        tvBody.setGravity(Gravity.CENTER_HORIZONTAL);
        // Selectable so the SSID or address can be copied by hand.
        tvBody.setTextIsSelectable(true);
        root.addView(tvBody);

        TextView tvPwd = new TextView(activity);
        LinearLayout.LayoutParams pwdLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pwdLp.topMargin = pad / 2;
        tvPwd.setLayoutParams(pwdLp);
        tvPwd.setGravity(Gravity.CENTER);
        tvPwd.setText(info.password);
        tvPwd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f);
        tvPwd.setTypeface(android.graphics.Typeface.MONOSPACE, android.graphics.Typeface.BOLD);
        tvPwd.setTextIsSelectable(true);
        tvPwd.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        tvPwd.setBackgroundColor(0xFFF0F4F8);
        // Tapping the passphrase itself copies it, just as the link below does.
        tvPwd.setOnClickListener(v -> copyPassword(activity, info.password));
        root.addView(tvPwd);

        TextView tvCopy = new TextView(activity);
        LinearLayout.LayoutParams titles = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titles.gravity = Gravity.CENTER_HORIZONTAL;
        titles.topMargin = pad / 3;
        tvCopy.setLayoutParams(titles);
        tvCopy.setText(R.string.nt_hotspot_copy_password);
        tvCopy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        tvCopy.setTextColor(0xFF007AFF);
        tvCopy.setPaintFlags(tvCopy.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
        tvCopy.setPadding(pad / 2, pad / 4, pad / 2, pad / 4);
        tvCopy.setOnClickListener(v -> copyPassword(activity, info.password));
        root.addView(tvCopy);

        TextView tvHint = new TextView(activity);
        tvHint.setText(R.string.nt_hotspot_password_hint);
        tvHint.setGravity(Gravity.CENTER);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tvHint.setTextColor(0xFF78909C);
        tvHint.setPadding(0, pad / 4, 0, 0);
        root.addView(tvHint);

        // The QR content is whatever HotspotInfo.toWifiQrContent() returns. encode() gives null on
        // any failure, and then the image and its tip are simply left out and the dialog still
        // shows.
        Bitmap bmp = QrCodeHelper.encode(info.toWifiQrContent(), qrSize);
        if (bmp != null) {
            ImageView iv = new ImageView(activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(qrSize, qrSize);
            lp.topMargin = pad;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            iv.setLayoutParams(lp);
            iv.setImageBitmap(bmp);
            iv.setContentDescription(activity.getString(R.string.nt_hotspot_qr_cd));
            root.addView(iv);

            TextView qrHint = new TextView(activity);
            qrHint.setText(R.string.nt_hotspot_qr_tip);
            qrHint.setGravity(Gravity.CENTER);
            qrHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            qrHint.setTextColor(0xFF8E8E93);
            qrHint.setPadding(0, pad / 2, 0, 0);
            root.addView(qrHint);
        }

        // Because the dialog is cancelable, dismissing it without pressing a button reports
        // onDialogClosed, the same as the OK action.
        return NtAlert.build(activity)
                .title(R.string.nt_hotspot_guide_title)
                .customView(root)
                .cancelable(true)
                .onCancel(() -> {
                    if (listener != null) listener.onDialogClosed();
                })
                .action(R.string.nt_hotspot_dialog_ok,
                        () -> {
                            if (listener != null) listener.onDialogClosed();
                        })
                .destructive(R.string.nt_hotspot_close,
                        () -> {
                            if (listener != null) listener.onCloseHotspot();
                        })
                .show();
    }

    /**
     * Copies the passphrase under the clip label hotspot_password and confirms with a short toast;
     * if no ClipboardManager is available, nothing is copied and no toast appears.
     */
    private static void copyPassword(@NonNull Context ctx, @NonNull String password) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("hotspot_password", password));
            Toast.makeText(ctx, R.string.nt_hotspot_password_copied, Toast.LENGTH_SHORT).show();
        }
    }
}
