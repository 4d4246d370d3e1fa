/*
 * Shows a non-cancelable progress dialog whose content view is built once in the constructor: a
 * centered info line, a horizontal progress bar, and a row with speed on the left and byte counts
 * with a percent on the right. Callers push text and numbers through the setters, which update the
 * views directly whether or not the dialog is showing. Each show builds a new AlertDialog through
 * NtAlert around the same content view, so the views and their last values survive a dismiss and
 * reshow. The setters touch views, so they must run on the main thread.
 */
package com.cc.nearbytransfer.ui;

import android.content.Context;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * 收发端共用进度弹窗：文件信息在上、进度条在文件信息下方、下方左右双栏（左速率、右传输中字节/总字节+百分比）。
 */
public final class TransferProgressDialog {

    private final Context context;
    private final String title;

    private final LinearLayout contentRoot;
    private final TextView fileInfoText;
    private final ProgressBar progressBar;
    private final TextView attLeft;
    private final TextView attRight;

    /**
     * Null until show runs, and again after dismiss; setNegativeButton rebuilds it while it is
     * showing.
     */
    private AlertDialog dialog;
    private String negativeText;
    private Runnable negativeClick;

    public TransferProgressDialog(Context context, String title) {
        this.context = context;
        this.title = title;

        // 16dp converted to pixels for this display; halves and thirds of it set the inner
        // spacing.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f,
                context.getResources().getDisplayMetrics());

        contentRoot = new LinearLayout(context);
        contentRoot.setOrientation(LinearLayout.VERTICAL);
        contentRoot.setPadding(pad, 0, pad, pad / 2);

        fileInfoText = new TextView(context);
        fileInfoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        fileInfoText.setTextColor(0xFF8E8E93);
        fileInfoText.setGravity(Gravity.CENTER_HORIZONTAL);
        contentRoot.addView(fileInfoText);

        // The horizontal style gives a determinate bar; its max of 100 is later replaced by the
        // total in KB.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams pbp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pbp.topMargin = pad / 2;
        progressBar.setLayoutParams(pbp);
        progressBar.setMax(100);
        contentRoot.addView(progressBar);

        LinearLayout att = new LinearLayout(context);
        att.setOrientation(LinearLayout.HORIZONTAL);
        att.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams attP = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        attP.topMargin = pad / 3;
        att.setLayoutParams(attP);

        attLeft = new TextView(context);
        attLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        attLeft.setTextColor(0xFF8E8E93);
        // Width 0 with weight 1 on both columns splits the row into equal halves.
        attLeft.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        attRight = new TextView(context);
        attRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        attRight.setTextColor(0xFF8E8E93);
        attRight.setGravity(Gravity.END);
        attRight.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        att.addView(attLeft);
        att.addView(attRight);
        contentRoot.addView(att);
    }

    /**
     * The button only exists in dialogs built afterwards, so an open dialog is dismissed and
     * rebuilt with the new label and action.
     */
    public void setNegativeButton(String label, Runnable onClick) {
        this.negativeText = label;
        this.negativeClick = onClick;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            show();
        }
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The content view is reused across dialogs, and Android throws if a view that already has
        // a parent is added again, so it is detached from the previous dialog first.
        if (contentRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentRoot.getParent()).removeView(contentRoot);
        }
        NtAlert.Builder b = NtAlert.build(context)
                .title(title)
                .customView(contentRoot)
                .cancelable(false);
        if (negativeText != null) {
            // The action is captured now, so a later setNegativeButton call only takes effect by
            // rebuilding the dialog.
            Runnable r = negativeClick;
            b.destructive(negativeText, () -> {
                if (r != null) {
                    r.run();
                }
            });
        }
        dialog = b.create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when not showing, so the next show always builds a fresh dialog.
        dialog = null;
    }

    /** 进度条上方一行：当前任务概要 */
    public void setCurrentFileInfo(String text) {
        fileInfoText.setText(text);
    }

    /**
     * 字节进度；进度条以 KB 为单位，总量未知时显示为不确定进度。
     */
    public void setProgressOfSending(long sentBytes, long totalBytes) {
        // Negative counts leave the views unchanged.
        if (sentBytes < 0) {
            return;
        }
        // With no known total, the bar spins and the right column shows only the formatted sent
        // size followed by a slash and an ellipsis.
        if (totalBytes <= 0) {
            progressBar.setIndeterminate(true);
            attRight.setText(Formatter.formatFileSize(context, sentBytes) + " / …");
            return;
        }
        progressBar.setIndeterminate(false);
        // Raising the total to at least the sent count keeps progress and percent from passing
        // 100%.
        long total = Math.max(totalBytes, sentBytes);
        // Counting in KB keeps large sizes inside int range; e.g. 512000 of 1048576 bytes gives
        // max 1024 and progress 500, and totals under 1 KB get max 1 so the bar never has a zero
        // max.
        int maxKb = (int) Math.max(1, total / 1024L);
        int cur = (int) Math.min(maxKb, sentBytes / 1024L);
        progressBar.setMax(maxKb);
        progressBar.setProgress(cur);

        // Same example: 51200000 / 1048576 truncates to 48%.
        int percent = total > 0 ? (int) Math.min(100, (sentBytes * 100) / total) : 0;
        String left = Formatter.formatFileSize(context, sentBytes);
        String right = Formatter.formatFileSize(context, total);
        attRight.setText(left + "/" + right + " (" + percent + "%)");
    }

    public void setSpeed(long bytesPerSecond) {
        attLeft.setText(Formatter.formatFileSize(context, bytesPerSecond) + "/s");
    }
}
