/*
 * Home screen that shows storage usage and a banner ad and calls showInterstitialAd before acting
 * on a tile tap. onClick stores the tapped view id in pendingViewId. When the ad flow ends,
 * onAdFinished hides the loading indicator and calls handleSelection, which acts on that id and
 * then clears it. The transfer tiles check the shared TransferState, so a send or receive in
 * progress is resumed or blocked rather than restarted.
 */
package com.data.rabbit.two.activity;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ad.AdConfig;
import com.data.rabbit.two.ad.AdManager;
import com.data.rabbit.two.ad.BaseAdActivity;
import com.data.rabbit.two.entity.MediaModel;
import com.data.rabbit.two.util.StorageUtils;
import com.data.rabbit.two.util.TransferState;

import java.util.ArrayList;

public class MainActivity extends BaseAdActivity {
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    @BindView(R.id.storage)
    TextView storage;
    private Intent pendingIntent; // 最近一次启动的Intent
    /**
     * -1 marks that no tap is pending. handleSelection resets the field to it, so a later
     * onAdFinished without a new tap falls through to the default case and does nothing.
     */
    private int pendingViewId = -1; // 待处理的点击事件ID

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected void initData() {
        // 加载进入动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        storage.setText(StorageUtils.getUsagePercent(mActivity, 0) + "%");
        // 显示横幅广告
        showBannerAd();

    }

    private void showBannerAd() {
        // When ads are off there is no preload and no banner. Otherwise the shared AdManager is
        // pointed at this activity before it preloads a full-screen video and fills bannerView.
        if (AdConfig.adDisabled) return;
        AdManager adManager = AdManager.getInstance();
        adManager.withActivity(this);
        adManager.loadFullScreenVideo(false);
        showBannerAd(bannerView);
    }

    @Override
    protected void handleSelection() {
        super.handleSelection();
        switch (pendingViewId) {
            case R.id.iv_old:
                // While a send is running (files picked and a target address set), the old-phone
                // tile resumes the running transfer instead of starting a new one.
                if (!TransferState.mediaList.isEmpty() && !TransferState.targetAddress.isEmpty()) {
                    pendingIntent = new Intent(this, TransmissionActivity.class);

                    startActivity(pendingIntent);
                } else if (TransferState.receiveState == 1) {
                    // Reached only when no send is running and receiveState is 1; in that case the
                    // tile does nothing but show a toast.
                    Toast.makeText(mActivity, "正在接收中，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    pendingIntent = new Intent(this, SendMiddleActivity.class);

                    startActivity(pendingIntent);
                }
                break;
            case R.id.iv_new:
                // The new-phone tile refuses to start a new connection while a send is running.
                if (!TransferState.mediaList.isEmpty() && !TransferState.targetAddress.isEmpty()) {
                    Toast.makeText(mActivity, "正在发送中，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    pendingIntent = new Intent(this, WaitingConnectionActivity.class);

                    startActivity(pendingIntent);
                }
                break;
            case R.id.iv_img:
                // Both media tiles open the picker with a mode number, 1 here and 2 below, and
                // pass the picked list straight to the matching compress screen.
                PickerMediaActivity.Companion.startPicker(this, 1, new PickerMediaActivity.MediaPickCallback() {
                    @Override
                    public void onMediaPicked(ArrayList<MediaModel> selectedList) {
                        CompressPicActivity.Companion.start(mActivity, selectedList);
                    }
                });
                break;
            case R.id.iv_video:
                PickerMediaActivity.Companion.startPicker(this, 2, new PickerMediaActivity.MediaPickCallback() {
                    @Override
                    public void onMediaPicked(ArrayList<MediaModel> selectedList) {
                        CompressVidActivity.Launcher.start(mActivity, selectedList);
                    }
                });
                break;
            case R.id.mine:
                pendingIntent = new Intent(this, MineActivity.class);

                startActivity(pendingIntent);
                break;
            default:
                break;
        }
        pendingViewId = -1; // 重置ID
    }


    @OnClick
    public void onClick(View v) {
        // 设置待处理的点击事件
        pendingViewId = v.getId();
        // The id must be stored before the ad starts, because the navigation happens later in
        // onAdFinished.
        showInterstitialAd();
    }

    @Override
    protected void onAdFinished() {
        super.onAdFinished();
        hideLoading();
        handleSelection();
    }


}
