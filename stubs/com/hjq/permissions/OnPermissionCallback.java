// Stand-in for XXPermissions' OnPermissionCallback: result of a permission request.
package com.hjq.permissions;

import android.util.Log;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
        Log.d("XXPermissions", "denied " + permissions + (never ? " (never ask again)" : ""));
    }
}
