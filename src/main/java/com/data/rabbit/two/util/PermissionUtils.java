/*
 * Requests runtime permissions through XXPermissions and runs the callback only when all requested
 * permissions are granted. A partial grant or a denial instead shows a QMUI dialog, whose confirm
 * action opens the permission settings page for the list of permissions it received.
 */
package com.data.rabbit.two.util;

import android.app.Activity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class PermissionUtils {

    public interface OnGrantedListener {
        void onGranted();
    }

    public static void requestPermissions(Activity activity, OnGrantedListener grantedListener, String... permissions) {
        XXPermissions request = XXPermissions.with(activity);
        request.permission(permissions);
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean allGranted) {
                // A null grantedListener is allowed, in which case a full grant does nothing
                // further.
                if (allGranted) {
                    if (grantedListener != null) {
                        grantedListener.onGranted();
                    }
                } else {
                    showPermissionDeniedDialog(activity, list);
                }
            }

            // The never flag is ignored, so the dialog appears whether or not the user chose not
            // to be asked again.
            @Override
            public void onDenied(List<String> list, boolean never) {
                showPermissionDeniedDialog(activity, list);
            }

        });
    }

    private static void showPermissionDeniedDialog(Activity activity, List<String> permissions) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.addAction("否", (dialog, index) -> dialog.dismiss());
        builder.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            XXPermissions.startPermissionActivity(activity, permissions);
        });
        builder.show();
    }


}
