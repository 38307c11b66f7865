/*
 * Scans codes with the camera and hands an IPv4 address back to the activity that started it.
 * After the camera permission is granted, startScanning attaches a CameraScan to the preview view
 * and starts the camera, and each decoded text goes to handleScanResult. A text matching the
 * address pattern is returned as the "ipAddress" extra with RESULT_OK and the screen closes; any
 * other text shows a toast and the screen stays open. Without permission, a dialog offers to leave
 * or to open the settings page, and onPageResume repeats the check on every return.
 */
package com.data.rabbit.two.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.camera.view.PreviewView;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.base.BaseActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.ICamera;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import com.google.zxing.Result;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.util.HashMap;
import java.util.List;

public final class ScanActivity extends BaseActivity {
    private HashMap viewCache;
    /**
     * Assigned by startScanning, so it stays null until the camera permission has been granted.
     */
    private CameraScan scanner;

    /**
     * These static accessors let the anonymous callbacks reach the private methods and the
     * inherited mActivity.
     */
    public static final Activity getActivity(ScanActivity scanActivity) {
        return scanActivity.mActivity;
    }

    public static final void callStartCamera(ScanActivity scanActivity) {
        scanActivity.startScanning();
    }

    public static final void callShowCameraDenied(ScanActivity scanActivity) {
        scanActivity.showCameraPermissionDialog();
    }

    public static final void callHandleResult(ScanActivity scanActivity, String str) {
        scanActivity.handleScanResult(str);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ScanActivity.this.finish();
            }
        });
        // The camera starts only from onGranted; onDenied shows the dialog that lets the user
        // retry or leave.
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission("android.permission.CAMERA");
        permissionRequest.request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> list, boolean z) {
                ScanActivity.callStartCamera(ScanActivity.this);
            }

            @Override
            public void onDenied(List<String> list, boolean z) {
                OnPermissionCallback.super.onDenied(list, z);
                ScanActivity.callShowCameraDenied(ScanActivity.this);
            }
        });
    }

    @Override
    protected boolean allowsSwipeBack() {
        return false;
    }

    /**
     * Each call builds a new DefaultCameraScan on the preview view, attaches the result callback
     * and then starts the camera. It is reached both from the permission grant and from
     * onPageResume.
     */
    private final void startScanning() {
        CameraScan cameraScan = new DefaultCameraScan(this, (PreviewView) findViewCached(ViewIds.previewView));
        this.scanner = cameraScan;
        if (cameraScan != null) {
            cameraScan.setOnScanResultCallback(new CameraScan.OnScanResultCallback() {

                @Override
                public final boolean onScanResultCallback(Result result) {
                    Intrinsics.checkNotNullParameter(result, "result");
                    String text = result.getText();
                    Intrinsics.checkNotNullExpressionValue(text, "result.text");
                    // The decoded text is passed on unchanged; handleScanResult decides whether
                    // the screen closes.
                    ScanActivity.callHandleResult(ScanActivity.this, text);
                    return false;
                }
            });
        }
        ICamera camera = this.scanner;
        if (camera != null) {
            camera.startCamera();
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch. Cancel finishes with no
     * result set, so the caller receives no address. The other button opens the camera permission
     * settings, and onPageResume checks again on return.
     */
    private final void showCameraPermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this.mActivity);
        builder.setMessage("未授予相机权限，无法进行扫描！");
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {

            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                ScanActivity.this.finish();
            }
        });
        builder.addAction("去授权", new QMUIDialogAction.ActionListener() {

            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(ScanActivity.getActivity(ScanActivity.this), "android.permission.CAMERA");
            }
        });
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.show();
    }

    private final void handleScanResult(String str) {
        // The raw decoded text is printed to standard output before it is validated.
        System.out.println("result=" + str);
        // accepts only a dotted IPv4 address
        Regex ipPattern = new Regex("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
        // Regex.matches needs the whole text to match: four dot-joined numbers, each 0 to 255,
        // pass. An octet of 256 fails, because neither the 25[0-5] branch nor the
        // up-to-three-digit branch, which needs a leading 0 or 1 for three digits, can take it,
        // and any leading or trailing text fails too.
        if (ipPattern.matches(str)) {
            Intent intent = new Intent();
            intent.putExtra("ipAddress", str);
            // RESULT_OK together with this extra is what PickerContactsActivity's result handler
            // requires before it uploads.
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        Toast.makeText(this, "未识别的设备！", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Runs on every resume: with permission the scanner is rebuilt and started; without it the
        // dialog is shown again, which covers returning from the settings page.
        if (XXPermissions.isGranted(this, "android.permission.CAMERA")) {
            startScanning();
        } else {
            showCameraPermissionDialog();
        }
    }

    /**
     * Looks a view up once per id and reuses it; a null lookup is stored but reads back as a miss,
     * so the next call searches again.
     */
    public View findViewCached(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
