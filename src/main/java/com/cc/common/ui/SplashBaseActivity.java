/*
 * Drives the splash through the consent flag in SharedPreferencesUtil: onCreate reads it, and the
 * dialog's agree button writes it. Both paths meet in callStartInit, which lets startInit run at
 * most once per activity instance. The dialog text carries URLSpan links to the subclass's
 * agreement and policy addresses. startMainActivity is separate from init; a subclass calls it
 * when it is ready to leave, and an AtomicBoolean turns any repeat call into a no-op.
 */
package com.cc.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cc.common.R;
import com.cc.common.util.SharedPreferencesUtil;
import com.cc.common.util.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Splash base: shows R.layout.activity_splash_base and, until the user has agreed, the privacy
 * agreement dialog. Agreeing stores the consent and calls startInit once; declining finishes.
 * With a stored consent, startInit runs at once. Subclasses end the splash with
 * startMainActivity, which opens FinishAndStartActivity().
 */
public abstract class SplashBaseActivity extends BaseActivity {

    /**
     * Once stored as true, onCreate skips the dialog on every later launch; nothing here sets it
     * back to false.
     */
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";

    private SharedPreferencesUtil spUtil;
    private Dialog privateDialog;
    /**
     * Plain boolean, because both callers, onCreate and the agree click, run on the UI thread.
     */
    private boolean initStarted = false;
    /**
     * compareAndSet lets exactly one startMainActivity call schedule the switch, even if callers
     * race from different threads.
     */
    private final AtomicBoolean mainStarted = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_base);
        spUtil = new SharedPreferencesUtil(this);
        // The default of false sends a first launch to the dialog.
        if (spUtil.getBoolean(KEY_PRIVACY_AGREED, false)) {
            callStartInit();
        } else {
            showPrivateDialog();
        }
    }

    private void callStartInit() {
        if (initStarted) {
            return;
        }
        initStarted = true;
        startInit();
    }

    private void showPrivateDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.private_dialog, null);
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("欢迎使用").append(getAppName())
                .append("！在使用前，请您仔细阅读并充分理解");
        appendLink(text, "《用户协议》", getUserUrl());
        text.append("和");
        appendLink(text, "《隐私政策》", gePrivateUrl());
        text.append("。点击“同意”即表示您已阅读并同意上述条款；点击“不同意”将退出应用。");
        TextView tips = view.findViewById(R.id.tips);
        tips.setText(text);
        // Without LinkMovementMethod the URLSpans are drawn but tapping them opens nothing.
        tips.setMovementMethod(LinkMovementMethod.getInstance());

        privateDialog = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setView(view)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The consent is stored before startInit runs, so it is saved even if init
                        // later fails.
                        spUtil.addBoolean(KEY_PRIVACY_AGREED, true);
                        privateDialog.dismiss();
                        callStartInit();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        privateDialog.dismiss();
                        finish();
                    }
                })
                .create();
        // Not cancelable, so Back or an outside tap cannot close it; the user must agree or
        // decline.
        privateDialog.setCancelable(false);
        privateDialog.show();
    }

    private void appendLink(SpannableStringBuilder text, String label, String url) {
        // The span covers only the label. For example, if the text is 20 characters long, a
        // 6-character label gets a span from 20 to 26. EXCLUSIVE_EXCLUSIVE keeps text appended
        // later, such as "和", out of the link.
        int start = text.length();
        text.append(label);
        text.setSpan(new URLSpan(url), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Runs once the user has agreed. Keeps the sharing-list addresses for BaseActivity's
     * openGrxxgxQd and openDsfxxgxQd.
     */
    protected void startInit() {
        // A subclass that overrides startInit without calling super stores no addresses, so
        // openUrl in BaseActivity returns without opening anything.
        getSharedPreferences(PREFS_URLS, MODE_PRIVATE).edit()
                .putString(KEY_GRGX_QD, getGrgxQd())
                .putString(KEY_DSFGX_QD, getDsfgxQd())
                .apply();
    }

    /**
     * Opens FinishAndStartActivity() after delayMs and finishes the splash. Only the first call
     * counts; later ones do nothing.
     */
    protected void startMainActivity(int delayMs) {
        if (!mainStarted.compareAndSet(false, true)) {
            return;
        }
        TaskExecutor.scheduleTaskOnUiThread(delayMs, new Runnable() {
            @Override
            public void run() {
                Class target = FinishAndStartActivity();
                // With a null target the splash only finishes.
                if (target != null) {
                    startActivity(new Intent(SplashBaseActivity.this, target));
                }
                // Finishing after startActivity takes the splash off the back stack, so Back from
                // the next screen does not return to it.
                finish();
            }
        });
    }

    protected abstract Class FinishAndStartActivity();

    public String getAppName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    /**
     * Subclasses override these getters to supply the link targets used in the dialog and by
     * startInit.
     */
    protected String getUserUrl() {
        return "";
    }

    protected String gePrivateUrl() {
        return "";
    }

    //个人信息共享清单
    protected String getGrgxQd() {
        return "";
    }

    //第三方信息共享清单
    protected String getDsfgxQd() {
        return "";
    }
}
