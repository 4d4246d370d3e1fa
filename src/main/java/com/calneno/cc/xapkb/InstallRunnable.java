/*
 * Carries one APK path and its split paths, fixed at construction, and calls the activity's
 * install with them on whatever thread runs it.
 */
package com.calneno.cc.xapkb;

public class InstallRunnable implements Runnable {
    private final InstallSplitApksActivity activity;
    private final String apkPath;
    private final String[] splitPaths;

    public InstallRunnable(InstallSplitApksActivity activity, String apkPath, String[] splitPaths) {
        this.activity = activity;
        this.apkPath = apkPath;
        this.splitPaths = splitPaths;
    }

    @Override
    public void run() {

        this.activity.install(this.apkPath, this.splitPaths);
    }
}
