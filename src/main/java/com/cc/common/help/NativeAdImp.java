package com.cc.common.help;

import java.util.List;

/**
 * Receives NativeAdHelper's loaded ad views and the ones the user closed.
 */
public interface NativeAdImp {
    void onADLoaded(List list);

    void onADClosed(Object object);
}
