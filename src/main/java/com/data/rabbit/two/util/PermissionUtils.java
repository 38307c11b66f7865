package com.data.rabbit.two.util;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.b_2;

import d.b.a.c_2;
import d.b.a.i_2;

import java.util.List;

public class PermissionUtils {

    public interface OnGrantedListener {
        void onGranted();
    }

    /**
     * grantedListener runs only when the callback flag reports all permissions granted; any denial
     * shows the settings dialog instead.
     */
    public static void requestPermissions(Activity activity, OnGrantedListener grantedListener, String... permissions) {
        i_2 akpm = i_2.l(activity);
        akpm.g(permissions);
        akpm.h(new c_2() {
            @Override
            public void a(List<String> list, boolean b) {
                if (b) {
                    if (grantedListener != null) {
                        grantedListener.onGranted();
                    }
                } else {
                    showPermissionDeniedDialog(activity, list);
                }
            }

            @Override
            public void b(List<String> list, boolean b) {
                showPermissionDeniedDialog(activity, list);
            }

        });
    }

    private static void showPermissionDeniedDialog(Activity activity, List<String> permissions) {
        b_2.b_3 builder = new b_2.b_3(activity);
        builder.C("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.c("否", (dialog, index) -> dialog.dismiss());
        // Choosing "是" opens the permission settings page for the denied permissions.
        builder.c("是", (dialog, index) -> {
            dialog.dismiss();
            i_2.i(activity, permissions);
        });
        builder.w();
    }


}
