package com.cc.common.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. The personal-information and third-party sharing lists open at the
 * addresses that the splash screen stored (SplashBaseActivity, from getGrgxQd/getDsfgxQd).
 */
public class BaseActivity extends AppCompatActivity {

    public static final String PREFS_URLS = "common_urls";
    public static final String KEY_GRGX_QD = "grgx_qd";
    public static final String KEY_DSFGX_QD = "dsfgx_qd";

    public interface CustomDialogClickListener {
        void confirm();

        void cancel();
    }

    public interface OnPermissionResult {
        void granted();

        void denied();
    }

    //个人信息共享清单
    public void openGrxxgxQd() {
        openUrl(getSharedPreferences(PREFS_URLS, MODE_PRIVATE).getString(KEY_GRGX_QD, null));
    }

    //第三方信息共享清单
    public void openDsfxxgxQd() {
        openUrl(getSharedPreferences(PREFS_URLS, MODE_PRIVATE).getString(KEY_DSFGX_QD, null));
    }

    private void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }
}
