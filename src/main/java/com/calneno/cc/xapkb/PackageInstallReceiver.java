package com.calneno.cc.xapkb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Registered by XAPKActivity for ACTION_PACKAGE_ADDED: once a package is installed, its temporary
 * APK file ("<package>.apk" in the temp dir) is deleted.
 */
public class PackageInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            return;
        }
        // The data is "package:<packageName>".
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        String packageName = data.getSchemeSpecificPart();
        Log.d(AppUtils.LogTag, "PackageInstallReceiver:" + packageName);
        new AppUtils(context).DeleteTempApkFile(packageName);
    }
}
