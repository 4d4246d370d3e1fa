/*
 * Forwards each click, with the clicked view, to the activity's onCloseClick; it holds no other
 * state.
 */
package com.calneno.cc.xapkb;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    private final InstallSplitApksActivity activity;

    public ViewClickListener(InstallSplitApksActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.onCloseClick(view);
    }
}
