// Stand-in for Umeng analytics SDK (not served by any registry): no network, every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum PageMode { AUTO }

    private MobclickAgent() {}

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId, String value) {
    }
}
