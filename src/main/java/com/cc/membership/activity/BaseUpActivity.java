/*
 * Base activity that shows the action bar's up arrow, sends that arrow to the back action, and
 * lets subclasses run code on resume and pause by returning a Runnable. It also gives subclasses
 * the agreement links from MembershipSDK, with a null link turned into an empty string.
 */
package com.cc.membership.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cc.membership.MembershipSDK;

public class BaseUpActivity extends AppCompatActivity {
    protected String getPPUser(){
        // A null from the SDK becomes "" so callers can pass the link to views or intents without
        // their own null check.
        String url = MembershipSDK.getUserAgreementUrl();
        return url != null ? url : "";
    }

    /**
     * 获取隐私政策链接
     */
    protected String getPPPrivate(){
        String url = MembershipSDK.getPrivacyPolicyUrl();
        return url != null ? url : "";
    }

    /**
     * 会员协议
     */
    protected String getPPMembership() {
        String url = MembershipSDK.getMembershipAgreementUrl();
        return url != null ? url : "";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //显示返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework that the up navigation was handled here.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Runnable onResume = getOnResumeRunnable();
        if (onResume != null) {
            onResume.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Runnable onPause = getOnPauseRunnable();
        if (onPause != null) {
            onPause.run();
        }
    }

    protected Runnable getOnPauseRunnable() {
        return null;
    }

    protected Runnable getOnResumeRunnable() {
        return null;
    }
}
