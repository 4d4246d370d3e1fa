/*
 * Shows groups of similar images as pages of a ViewPager, with a current/total label. The activity
 * only binds views and forwards onDestroy. A ResultPresenter built in onCreate loads the data and
 * calls back through setAdapter and showIndexText.
 */
package com.calneno.cc.scan.ui.result;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calneno.cc.R;

public class ResultActivity extends AppCompatActivity implements ResultContract.View{

    private ViewPager mViewPager;
    private TextView  index;
    private ResultPresenter mPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        mViewPager = findViewById(R.id.viewPager_result_imageGroup);
        index = findViewById(R.id.textView_result_index);
        mPresenter = new ResultPresenter(this);
        // The presenter's listener refreshes the index label whenever a page is selected.
        mViewPager.addOnPageChangeListener(mPresenter.getPageChangeListener());
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void showIndexText(String text) {
        // Posts the label update to the UI thread, so the presenter may call this from any thread.
        runOnUiThread(() -> index.setText(text));
    }

}
