/*
 * Runs the splash screen. It installs the AndroidX splash screen and lets the SplashAdActivity
 * base build its screen, then restyles that screen unless the package name ends in one of two
 * listed suffixes. It gives the base the app name, the next activity class and several agreement
 * URLs. Each URL is a fixed page address plus the same p0 and p1 query values read from string
 * resources. startInit runs the base and application initialisation, passes three of those URLs to
 * MembershipSDK and starts a background membership refresh, with each SDK step guarded so that any
 * Throwable is ignored.
 */
package com.calneno.cc;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.splashscreen.SplashScreen;

import com.cc.common.ui.SplashAdActivity;
import com.cc.membership.MembershipSDK;
import com.cc.membership.pay.WeChatPayRepository;

public class SplashActivity extends SplashAdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, as the AndroidX splash screen API requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        String packageName = getPackageName();
        // An empty package name also takes this branch. For the two listed suffixes the base
        // layout is left untouched.
        if (TextUtils.isEmpty(packageName) || (!packageName.endsWith(".vivo") && !packageName.endsWith(".nearme.gamecenter"))) {
            ImageView splash_bg = findViewById(com.cc.common.R.id.splash_bg);
            // Each lookup may find nothing in the inflated layout, so every view is null-checked
            // before it is styled.
            if (splash_bg != null) {
                splash_bg.setImageResource(R.color.splash_bg_solid);
            }
            TextView tv_tips = findViewById(R.id.tv_tips);
            if (tv_tips != null) {
                tv_tips.setText(R.string.app_name);
                tv_tips.setTextColor(getResources().getColor(com.cc.common.R.color.title_color));
            }
            ImageView icon = findViewById(R.id.icon);
            if(icon!=null) {
                icon.setImageResource(R.drawable.logo);
            }
        }

    }

    @Override
    public String getAppName() {
        return getString(R.string.app_name);
    }

    @Override
    protected Class FinishAndStartActivity() {
        return MainNewActivity.class;
    }

    /**
     * The p0 and p1 values are appended without URL encoding, so they must already be valid in a
     * query string.
     */
    @Override
    protected String getUserUrl() {
        String host = "https://docs.example/login/zqUser_Login.html";
        StringBuilder stringBuilder = new StringBuilder(host);
        stringBuilder.append("?p0=").append(getString(R.string.url_param_0));
        stringBuilder.append("&p1=").append(getString(R.string.url_param_1));
        return stringBuilder.toString();
    }

    /**
     * Built the same way as getUserUrl; only the page address differs.
     */
    @Override
    protected String gePrivateUrl() {
        String host = "https://docs.example/login/zprivacy_Login.html";
        StringBuilder stringBuilder = new StringBuilder(host);
        stringBuilder.append("?p0=").append(getString(R.string.url_param_0));
        stringBuilder.append("&p1=").append(getString(R.string.url_param_1));
        return stringBuilder.toString();
    }

    /**
     * Not an override like its neighbours. startInit uses it for the membership agreement URL.
     */
    protected String getMembershipUrl() {
        String host = "https://docs.example/login/zqMembership_Login.html";
        StringBuilder stringBuilder = new StringBuilder(host);
        stringBuilder.append("?p0=").append(getString(R.string.url_param_0));
        stringBuilder.append("&p1=").append(getString(R.string.url_param_1));
        return stringBuilder.toString();
    }

    //个人信息共享清单
    @Override
    protected String getGrgxQd() {
        String host = "https://docs.example/grxxsjqd.html";
        StringBuilder stringBuilder = new StringBuilder(host);
        stringBuilder.append("?p0=").append(getString(R.string.url_param_0));
        stringBuilder.append("&p1=").append(getString(R.string.url_param_1));
        return stringBuilder.toString();
    }

    //第三方信息共享清单
    @Override
    protected String getDsfgxQd() {
        String host = "https://docs.example/dsfxxgxqd.html";
        StringBuilder stringBuilder = new StringBuilder(host);
        stringBuilder.append("?p0=").append(getString(R.string.url_param_0));
        stringBuilder.append("&p1=").append(getString(R.string.url_param_1));
        return stringBuilder.toString();
    }

    @Override
    protected void startInit() {
        // Order: the base class init runs first, then the application's own init, and then this
        // class is recorded on the application as its splash class.
        super.startInit();
        ((MainApplication) getApplication()).startInit();
        ((MainApplication) getApplication()).setSplashClass(SplashActivity.class);
        // Each SDK step has its own try, so a failure while setting the URLs, even an Error, does
        // not stop the membership refresh below.
        try {
            //用户协议
            MembershipSDK.setUserAgreementUrl(getUserUrl());
            //隐私协议
            MembershipSDK.setPrivacyPolicyUrl(gePrivateUrl());
            //会员协议
            MembershipSDK.setMembershipAgreementUrl(getMembershipUrl());
        } catch (Throwable e) {
        }
        try {
            // Passes the application context, not this short-lived splash activity.
            WeChatPayRepository.refreshMembershipInBackground(getApplicationContext());
        } catch (Throwable e) {
        }
    }
}
