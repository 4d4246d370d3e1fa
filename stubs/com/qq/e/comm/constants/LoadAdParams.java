// Stand-in for Tencent GDT ads SDK (not served by any registry): no ad is ever filled.
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {

    private Map<String, String> devExtra;

    public void setDevExtra(Map<String, String> devExtra) {
        this.devExtra = devExtra;
    }
}
