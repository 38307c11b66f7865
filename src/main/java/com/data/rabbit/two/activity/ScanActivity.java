package com.data.rabbit.two.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.camera.view.PreviewView;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.base.BaseActivity;
import com.king.zxing.i_2;
import com.king.zxing.l;
import com.king.zxing.m;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.b_2;
import com.qmuiteam.qmui.widget.dialog.c_2;

import d.a.d.o;

import f.b0.f_2;
import f.w.d.j;

import java.util.HashMap;
import java.util.List;

/**
 * Scans a code from the camera preview and returns an IPv4 address to the caller in the
 * "ipAddress" extra with result code -1.
 */
public final class ScanActivity extends BaseActivity {
    private HashMap _$_findViewCache;
    private i_2 scanner;

    public static final Activity getActivity(ScanActivity scanActivity) {
        return scanActivity.activity;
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
        ((QMUITopBarLayout) _$_findCachedViewById(ViewIds.topBar)).p().setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                ScanActivity.this.finish();
            }
        });
        // The camera starts only from callback a; callback b shows the dialog that lets the user
        // retry or leave.
        d.b.a.i_2 permissionRequest = d.b.a.i_2.l(this);
        permissionRequest.g("android.permission.CAMERA");
        permissionRequest.h(new d.b.a.c_2() {

            @Override
            public void a(List<String> list, boolean z) {
                ScanActivity.callStartCamera(ScanActivity.this);
            }

            @Override
            public void b(List<String> list, boolean z) {
                d.b.a.c_2.super.b(list, z);
                ScanActivity.callShowCameraDenied(ScanActivity.this);
            }
        });
    }

    @Override
    protected boolean allowsSwipeBack() {
        return false;
    }

    /**
     * Each call builds a new scanner on the preview view and attaches the result handler before
     * starting it.
     */
    private final void startScanning() {
        i_2 cameraScan = new l(this, (PreviewView) _$_findCachedViewById(ViewIds.previewView));
        this.scanner = cameraScan;
        if (cameraScan != null) {
            cameraScan.d(new i_2.a() {

                @Override
                public final boolean b(o result) {
                    j.d(result, "result");
                    String text = result.f();
                    j.d(text, "result.text");
                    ScanActivity.callHandleResult(ScanActivity.this, text);
                    return false;
                }
            });
        }
        m mVar2 = this.scanner;
        if (mVar2 != null) {
            mVar2.a();
        }
    }

    /**
     * Cancel closes this screen, so the caller gets no address; the other button asks for camera
     * permission again.
     */
    private final void showCameraPermissionDialog() {
        b_2.b_3 builder = new b_2.b_3(this.context);
        builder.C("未授予相机权限，无法进行扫描！");
        builder.c("取消", new c_2.b_2() {

            @Override
            public final void a(b_2 dialog, int index) {
                dialog.dismiss();
                ScanActivity.this.finish();
            }
        });
        builder.c("去授权", new c_2.b_2() {

            @Override
            public final void a(b_2 dialog, int index) {
                dialog.dismiss();
                d.b.a.i_2.k(ScanActivity.getActivity(ScanActivity.this), "android.permission.CAMERA");
            }
        });
        builder.u(false);
        builder.t(false);
        builder.w();
    }

    private final void handleScanResult(String str) {
        // Every scanned text is printed to standard output before it is checked.
        String str2 = "result=" + str;
        System.out.println((Object) str2);
        // accepts only a dotted IPv4 address
        String str3 = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
        f_2 ipPattern = new f_2(str3);
        if (ipPattern.a(str)) {
            Intent intent = new Intent();
            intent.putExtra("ipAddress", str);
            setResult(-1, intent);
            finish();
            return;
        }
        // Text that does not match keeps the activity open and only shows a short message.
        Toast.makeText(this, "未识别的设备！", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResumeCheck() {
        // On every resume the camera starts again if access is held; otherwise the permission
        // dialog appears again.
        super.onResumeCheck();
        if (d.b.a.i_2.d(this, "android.permission.CAMERA")) {
            startScanning();
        } else {
            showCameraPermissionDialog();
        }
    }

    /**
     * Caches views by id. A stored null is not served from the cache: get returns null, so
     * findViewById runs again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this._$_findViewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
