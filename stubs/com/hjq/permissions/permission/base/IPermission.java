// Stand-in for XXPermissions (not served by any registry): a small working replacement that asks Android for the permissions.
package com.hjq.permissions.permission.base;

/** One permission, named by its android.Manifest.permission string. */
public interface IPermission {
    String getPermissionName();
}
