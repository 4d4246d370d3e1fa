/*
 * Groups the main screen's presenter and view interfaces. MainPresenter implements Presenter, and
 * MainActivity implements View.
 */
package com.calneno.cc.scan.ui.main;

import android.content.Intent;

public class MainContract {

    interface Presenter {

        /**
         * MainPresenter calls this from its constructor to read the display metrics.
         */
        void start();

        void searchAll();

        void searchCustom();

        void handleActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface View {
        void showProgressIndex(String content);

        void showProgress(int progress);

        void showToast(String msg);

        void setSearchAllBtnClickable(boolean clickable);

        void setSearchCustomBtnClickable(boolean clickable);

    }

}
