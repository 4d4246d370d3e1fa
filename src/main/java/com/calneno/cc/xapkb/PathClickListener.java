/*
 * Click listener tied to one path: each click passes that path and the clicked view to the
 * activity's onOpenAppClick.
 */
package com.calneno.cc.xapkb;

import android.view.View;

public final class PathClickListener implements View.OnClickListener {
    private final InstallSplitApksActivity activity;
    private final String path;

    public PathClickListener(InstallSplitApksActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onClick(View view) {

        activity.onOpenAppClick(this.path, view);
    }
}
