/*
 * Main screen. Its two buttons start a scan of all images or of chosen folders through
 * MainPresenter, and it shows the scan's progress as a percentage and the current file name. The
 * presenter reports back through ImgSearchInterface. Starting a scan makes both buttons
 * unclickable, and completion or an error makes them clickable again. Every view update is posted
 * with runOnUiThread, because the presenter reports from background threads. Activity results go
 * to the presenter, which handles both the folder picker's reply and the return from the result
 * screen.
 */
package com.calneno.cc.scan.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.calneno.cc.R;

import online.osslab.CircleProgressBar;

public class MainActivity extends AppCompatActivity implements MainContract.View, View.OnClickListener {

    // 对外公开静态的一些常量
    public static int DIRECTORY_REQUEST_CODE = 0x01;
    /**
     * Request code used when the presenter starts ResultActivity. When that screen returns, the
     * presenter makes the buttons clickable again.
     */
    public static int RESULT_ACT_REQUEST_CODE = 0x02;
    /**
     * Bundle key under which the presenter stores the grouped results for ResultActivity.
     */
    public static String SEARCH_RESULT = "SEARCH_RESULT";

    private MainPresenter mPresenter;

    private Button searchAll, searchCustom;
    private CircleProgressBar mProgressBar;
    private TextView progressIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // findView must run before addListener, because addListener sets listeners on the views it
        // finds.
        findView();
        addListener();
        // The presenter's constructor reads window metrics, so it needs a created activity.
        mPresenter = new MainPresenter(this);
        // The presenter reports the scan through ImgSearchInterface; this screen shows it.
        mPresenter.setImgSearchInterface(new ImgSearchInterface() {
            @Override
            public void onStart(String searchType) {
                setSearchAllBtnClickable(false);
                setSearchCustomBtnClickable(false);
            }

            @Override
            public void onNext(String curFile, int percent, int scanType) {
                showProgress(percent);
                showProgressIndex(curFile);
            }

            @Override
            public void onComplete() {
                setSearchAllBtnClickable(true);
                setSearchCustomBtnClickable(true);
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
                // After the message, the buttons are made clickable again, the same as on a normal
                // finish.
                onComplete();
            }
        });

    }

    private void findView() {
        mProgressBar = findViewById(R.id.circleProgressBar_main_progressBar);
        progressIndex = findViewById(R.id.textView_main_progressIndex);
        searchAll = findViewById(R.id.btn_main_searchAll);
        searchCustom = findViewById(R.id.btn_main_searchCustom);
    }

    private void addListener() {
        searchAll.setOnClickListener(this);
        searchCustom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_main_searchAll) {
            mPresenter.searchAll();
        } else if (v.getId() == R.id.btn_main_searchCustom) {
            mPresenter.searchCustom();
        }
    }

    @Override
    public void showProgressIndex(String content) {
        // Posted to the UI thread because scans report from worker threads.
        runOnUiThread(() -> progressIndex.setText(content));
    }

    @Override
    public void showProgress(int progress) {
        runOnUiThread(() -> mProgressBar.setProgress(progress));
    }

    @Override
    public void showToast(String msg) {
        runOnUiThread(() -> Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void setSearchAllBtnClickable(boolean clickable) {
        runOnUiThread(() -> searchAll.setClickable(clickable));
    }

    @Override
    public void setSearchCustomBtnClickable(boolean clickable) {
        runOnUiThread(() -> searchCustom.setClickable(clickable));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter matches the request code against DIRECTORY_REQUEST_CODE and
        // RESULT_ACT_REQUEST_CODE.
        mPresenter.handleActivityResult(requestCode, resultCode, data);
    }
}
