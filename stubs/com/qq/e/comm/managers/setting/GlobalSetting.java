// Stand-in for Tencent GDT ads SDK (not served by any registry): no ad is ever filled.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {

    private GlobalSetting() {}

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> privacyInfo) {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }
}
