/*
 * Declares what a result view must offer: a pager adapter and index text.
 */
package com.calneno.cc.scan.ui.result;

import androidx.viewpager.widget.PagerAdapter;

public class ResultContract {

    interface View{
        void setAdapter(PagerAdapter adapter);
        void showIndexText(String text);
    }

    interface Presenter{
    }

}
