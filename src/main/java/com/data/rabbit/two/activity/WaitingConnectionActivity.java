/*
 * Receiving side of the transfer. Once MANAGE_EXTERNAL_STORAGE is granted, it encodes the device's
 * Wi-Fi IPv4 address as a QR code. It starts the shared receive thread only when
 * TransferState.receiverStarted is false. It registers a connectivity receiver that redraws the QR
 * code when the network changes. ReceiveFileEvent posts append text to a scrolling log that
 * replaces the waiting layout; during an active receive, setup restores that log from
 * TransferState.receiveLog. TransferState.waitingPageClosed is cleared in initView and set in
 * onDestroy to show whether this page is open.
 */
package com.data.rabbit.two.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.ad.BaseAdActivity;
import com.data.rabbit.two.entity.event.ReceiveFileEvent;
import com.data.rabbit.two.util.TransferState;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.king.zxing.util.CodeUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 等待连接页面，展示本机 IP 二维码并显示接收信息
 */
public final class WaitingConnectionActivity extends BaseAdActivity {
    /**
     * Non-null exactly while registered. registerNetworkReceiver treats it as the
     * already-registered guard, and onDestroy unregisters it and clears it.
     */
    private BroadcastReceiver connectivityReceiver;
    /**
     * Stops the no-network warning from stacking. It is set when the dialog is shown and cleared
     * when the dialog is dismissed.
     */
    private boolean ipDialogShown;
    /**
     * Assigned in setupConnection. Until then updateQrCode returns early and draws nothing.
     */
    private WifiManager wifiManager;
    private HashMap<Integer, View> viewCache;

    private final void updateQrCode() {
        WifiManager wifiManager = this.wifiManager;
        if (wifiManager == null) {
            return;
        }
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        int ipAddress = connectionInfo.getIpAddress();
        // getIpAddress packs the first octet into the lowest byte, so each shift and mask takes
        // one octet in order. For example, 0x0100A8C0 gives 192.168.0.1. The & 255 also drops the
        // sign bits that >> copies in for the top octet.
        String ip = (ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + ((ipAddress >> 24) & 255);
        System.out.println("WaitingConnection: " + ip);
        ((ImageView) findView(ViewIds.iv_qr_code)).setImageBitmap(CodeUtils.createQRCode(ip, 800, ContextCompat.getColor(this, R.color.colorPrimary)));

        // 未连上网络时提示一次
        if (!"0.0.0.0".equals(ip) || this.ipDialogShown) {
            return;
        }
        this.ipDialogShown = true;
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage("请连接发送设备热点或在同一无线网络下，否则无法传输！");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.addAction("知道了", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                // Clearing the flag lets the warning appear again if a later update still finds
                // 0.0.0.0.
                ipDialogShown = false;
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Called from both the permission grant and every resume, so the thread start below is guarded
     * by a global flag. The network receiver is registered on the first call only.
     */
    private final void setupConnection() {
        this.wifiManager = getSystemService(WifiManager.class);
        updateQrCode();
        startReceiveThread();
        // During an active receive, the saved receiveLog is restored only while the scroll view is
        // not yet visible. Later resumes therefore do not overwrite text that events have already
        // appended.
        if (TransferState.receiveState == 1) {
            ScrollView scrollView = (ScrollView) findView(ViewIds.sl_waiting_connection);
            if (scrollView.getVisibility() != View.VISIBLE) {
                findView(ViewIds.ll_waiting_connection).setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                TextView textView = (TextView) findView(ViewIds.tv_waiting_connection);
                // The scroll to the bottom is posted so it runs after the TextView has laid out
                // the new text; scrolling at once would use the old content height.
                textView.setText(TransferState.receiveLog);
                ((TextView) findView(ViewIds.tv_waiting_connection)).post(new Runnable() {
                    @Override
                    public final void run() {
                        ((ScrollView) findView(ViewIds.sl_waiting_connection)).fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
        // Returns at once once registered, so repeated setups on resume keep a single receiver.
        registerNetworkReceiver();
    }

    /**
     * Blocks the page until the user chooses. Cancel dismisses the dialog and finishes the
     * activity. The grant action opens the permission screen for MANAGE_EXTERNAL_STORAGE, and
     * onPageResume rechecks the permission when the user comes back.
     */
    private final void showPermissionDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setMessage("未授予存储权限，无法进行接收！是否需要去授权？");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.addAction("取消", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                finish();
            }
        });
        builder.addAction("去授权", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(WaitingConnectionActivity.this, "android.permission.MANAGE_EXTERNAL_STORAGE");
            }
        });
        builder.show();
    }

    /**
     * Checks and then sets TransferState.receiverStarted before starting ConnectionLoop, so later
     * calls from resume or the grant callback never start a second thread. The flag is not cleared
     * here, so the thread keeps running after this page closes.
     */
    private final void startReceiveThread() {
        if (TransferState.receiverStarted) {
            return;
        }
        TransferState.receiverStarted = true;
        new Thread(ConnectionLoop.instance).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waiting_connection;
    }

    @Override
    protected void initView() {
        // Marks the page as open; onDestroy sets the flag back to true.
        TransferState.waitingPageClosed = false;
        ((QMUITopBarLayout) findView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        showBannerAd((FrameLayout) findView(ViewIds.banner_container));
        showAdOrProceed();
        // setupConnection runs only when every requested permission is granted. A partial grant or
        // a denial shows the permission dialog instead.
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    setupConnection();
                } else {
                    showPermissionDialog();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                OnPermissionCallback.super.onDenied(permissions, never);
                showPermissionDialog();
            }
        });
    }

    /**
     * Rechecks the permission on every resume. Coming back from the permission screen with access
     * granted continues setup, while still lacking it shows the dialog again.
     */
    @Override
    protected void onPageResume() {
        super.onPageResume();
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            setupConnection();
        } else {
            showPermissionDialog();
        }
    }

    /**
     * Caching view lookup; a null result is stored but reads as a miss, so it is searched for
     * again next time.
     */
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Runs on the main thread as the subscription declares. The first event while the log is
     * hidden swaps out the waiting layout and clears the text. Each event then appends its info,
     * and the log is scrolled to the bottom after layout. When setupConnection has already shown
     * the restored log, new events append to it rather than clearing it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doReceiveFileEvent(ReceiveFileEvent receiveFileEvent) {
        ScrollView scrollView = (ScrollView) findView(ViewIds.sl_waiting_connection);
        if (scrollView.getVisibility() != View.VISIBLE) {
            findView(ViewIds.ll_waiting_connection).setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            TextView textView = (TextView) findView(ViewIds.tv_waiting_connection);
            textView.setText("");
        }
        ((TextView) findView(ViewIds.tv_waiting_connection)).append(receiveFileEvent.getInfo());
        ((TextView) findView(ViewIds.tv_waiting_connection)).post(new Runnable() {
            @Override
            public final void run() {
                ((ScrollView) findView(ViewIds.sl_waiting_connection)).fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Listens for CONNECTIVITY_CHANGE so the QR code follows the current address. The field stays
     * set until onDestroy, so only one receiver is registered per activity instance.
     */
    private final void registerNetworkReceiver() {
        if (connectivityReceiver != null) {
            return;
        }
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                    updateQrCode();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Set first, before the base class teardown runs.
        TransferState.waitingPageClosed = true;
        super.onDestroy();
        BroadcastReceiver broadcastReceiver = this.connectivityReceiver;
        // Unregisters the page's one receiver; the field is nulled so a second call does not
        // unregister it twice.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            this.connectivityReceiver = null;
        }
    }

}
