/*
 * Holds a hotspot's SSID, password and host address as final fields, and turns the first two into
 * a Wi-Fi QR payload. Each reserved character in them gets a backslash so that it cannot end a
 * field early; for example, "a;b" becomes "a\;b".
 */
package com.cc.nearbytransfer.hotspot;

/**
 * 本地热点的连接信息；hostIp 可能为 null（尚未取到）。
 */
public final class HotspotInfo {

    public final String ssid;
    public final String password;
    public final String hostIp;

    public HotspotInfo(String ssid, String password, String hostIp) {
        this.ssid = ssid;
        this.password = password;
        this.hostIp = hostIp;
    }

    /** 标准 Wi-Fi 二维码文本：{@code WIFI:T:WPA;S:ssid;P:password;;}，特殊字符加反斜杠转义。 */
    public String toWifiQrContent() {
        return "WIFI:T:WPA;S:" + escape(ssid) + ";P:" + escape(password) + ";;";
    }

    private static String escape(String value) {
        // A null SSID or password becomes an empty field rather than the text "null".
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == ';' || c == ',' || c == ':' || c == '"') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
