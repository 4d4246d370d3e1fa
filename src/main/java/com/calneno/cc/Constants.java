/*
 * Holds the analytics app key that MainApplication passes to UMConfigure.
 */
package com.calneno.cc;

public class Constants {

    public static String UM_KEY = "YOUR_UMENG_APP_KEY";
}
