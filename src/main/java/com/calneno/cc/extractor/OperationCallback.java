/*
 * Lets a fragment report a long click that opened multi-select mode.
 */
package com.calneno.cc.extractor;

import androidx.fragment.app.Fragment;

public interface OperationCallback {
    void onItemLongClickedAndMultiSelectModeOpened(Fragment fragment);
}
