package com.data.rabbit.two.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.data.rabbit.two.base.BaseActivity;

/**
 * 带广告功能的 Activity 基类
 *
 */
public abstract class BaseAdActivity extends BaseActivity {
  /** 请求全屏广告的 Activity 类名 */
  public static String lastAdActivity = null;

  /** 是否有广告即将显示 */
  protected boolean adPending = false;

  /** 只在第一次执行 */
  private static boolean firstRun = true;

  /**
   * 先尝试显示插屏广告，广告关闭时再执行后续逻辑（首次直接执行）
   *
   */
  protected void showAdOrProceed() {
    // The app's first call never shows an ad, so the first screen that asks proceeds at once.
    // Later screens go through showInterstitial, and onProceed waits for AdDialogCloseEvent.
    if (AdConfig.adDisabled || firstRun) {
      onProceed();
      firstRun = false;
    } else {
      // The flag marks that this instance, and not another subscribed activity, is waiting for the
      // dialog close event.
      adPending = true;
      AdManager.getInstance().withActivity(this).showInterstitial();
    }
  }

  /**
   * 全屏广告关闭后（或广告功能关闭时）的回调
   * 
   */
  protected void onAdFinished () {
  }

  /**
   * 广告弹窗关闭事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void adDialogClose(AdDialogCloseEvent event) {
    // Every registered BaseAdActivity receives the broadcast, so only the instance that set
    // adPending proceeds, and it does so once.
    if (adPending) {
      adPending = false;
      onProceed();
    }
  }

  /**
   * 弹窗关闭时执行后续逻辑
   *
   */
  protected void onProceed() {
  }

  /**
   * 广告关闭事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void adClose(AdCloseEvent event) {
    // The close event is broadcast to all registered activities. Matching by class name lets only
    // the class that requested the full-screen ad continue, and clearing the name stops a repeat.
    if (getClass().getName().equals(lastAdActivity)) {
      lastAdActivity = null;
      onAdFinished();
    }
  }

  /**
   * 显示 Banner 广告
   */
  protected void showBannerAd(ViewGroup adContainer) {
    if (AdConfig.adDisabled) {
      return;
    }
    AdManager.getInstance().withActivity(this).showBannerAd(adContainer);
  }

  /**
   * 显示全屏广告（无广告则执行后续工作）
   */
  protected void showInterstitialAd() {
    if (AdConfig.adDisabled) {
      // 广告功能关闭，直接执行后续工作
      onAdFinished();
    } else {
      // 显示全屏广告
      lastAdActivity = this.getClass().getName();
      // lastAdActivity must be set before this call, because AdManager can post AdCloseEvent
      // synchronously when it skips the ad.
      AdManager.getInstance().withActivity(this).showFullScreenAd();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Registration follows super.onCreate and is undone in onDestroy. A destroyed activity still
    // registered would keep receiving ad events.
    super.onCreate(savedInstanceState);

    // 注册事件总线
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // 注销事件总线
    EventBus.getDefault().unregister(this);
  }
}
