// Stand-in for XXPermissions (not served by any registry): a small working replacement that asks Android for the permissions.
package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordinary runtime permissions are requested through an invisible fragment added to the
 * FragmentActivity behind the context. MANAGE_EXTERNAL_STORAGE is checked with
 * Environment.isExternalStorageManager(); when missing, its settings page is opened and it is
 * reported denied. The callback always runs once, on the main thread.
 */
public final class XXPermissions {

    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permissions(List<IPermission> list) {
        if (list != null) permissions.addAll(list);
        return this;
    }

    public static boolean isGrantedPermissions(Context context, List<IPermission> list) {
        if (list == null) return true;
        for (IPermission p : list) {
            if (!isGranted(context, p)) return false;
        }
        return true;
    }

    public void request(OnPermissionCallback callback) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        List<IPermission> toAsk = new ArrayList<>();
        boolean openManageSettings = false;
        for (IPermission p : permissions) {
            if (isGranted(context, p)) {
                granted.add(p);
            } else if (isManageStorage(p)) {
                // This stub marks all-files access denied as soon as it opens the settings page
                // and does not wait for the user to come back. XXPermissions itself checks the
                // permission again once that page is closed.
                denied.add(p);
                openManageSettings = true;
            } else {
                toAsk.add(p);
            }
        }
        if (openManageSettings) openManageStorageSettings(context);

        FragmentActivity activity = findActivity(context);
        if (toAsk.isEmpty() || activity == null || activity.isFinishing()
                || activity.getSupportFragmentManager().isStateSaved()) {
            denied.addAll(toAsk);
            if (callback != null) callback.onResult(granted, denied);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.setup(toAsk, granted, denied, callback);
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, "xxpermissions_stand_in").commitAllowingStateLoss();
    }

    static boolean isGranted(Context context, IPermission p) {
        String name = p.getPermissionName();
        if (isManageStorage(p)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isManageStorage(IPermission p) {
        return Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p.getPermissionName());
    }

    private static void openManageStorageSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (findActivity(context) == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent fallback = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(fallback);
            } catch (Exception ignored) {
            }
        }
    }

    private static FragmentActivity findActivity(Context context) {
        while (context != null) {
            if (context instanceof FragmentActivity) return (FragmentActivity) context;
            if (!(context instanceof ContextWrapper)) return null;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Headless fragment: asks once when created, reports, then removes itself. */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x5A5;

        private List<IPermission> toAsk;
        private List<IPermission> granted;
        private List<IPermission> denied;
        private OnPermissionCallback callback;

        void setup(List<IPermission> toAsk, List<IPermission> granted, List<IPermission> denied,
                   OnPermissionCallback callback) {
            this.toAsk = toAsk;
            this.granted = granted;
            this.denied = denied;
            this.callback = callback;
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (toAsk == null) {
                // Recreated by the system without its request: nothing to report.
                removeSelf();
                return;
            }
            String[] names = new String[toAsk.size()];
            for (int i = 0; i < names.length; i++) names[i] = toAsk.get(i).getPermissionName();
            requestPermissions(names, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names,
                                               @NonNull int[] results) {
            if (requestCode != REQUEST_CODE || toAsk == null) return;
            Context ctx = requireContext();
            for (IPermission p : toAsk) {
                if (isGranted(ctx, p)) granted.add(p); else denied.add(p);
            }
            OnPermissionCallback cb = callback;
            toAsk = null;
            callback = null;
            removeSelf();
            if (cb != null) cb.onResult(granted, denied);
        }

        private void removeSelf() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
