// Stand-in for FlycoDialog (not served by any registry): a small working dialog built on android.app.Dialog.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
