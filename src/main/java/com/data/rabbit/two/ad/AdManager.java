/*
 * Wraps the ad SDK's native loader in a lazily created singleton that shows interstitial,
 * full-screen video and banner ads. It reports the end of each interstitial or full-screen flow
 * over EventBus: AdDialogCloseEvent for interstitials, AdCloseEvent for full-screen video. These
 * events are posted whether an ad was shown and closed, skipped by the counters in AdConfig, or
 * failed to load. Callers set the host screen with withActivity before each show call, because the
 * load callbacks read the activity field only when an ad arrives. Full-screen video keeps one
 * preloaded ad in fullScreenVideoAd and refills it after each close.
 */
package com.data.rabbit.two.ad;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.data.rabbit.two.App;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 广告管理类，包括显示横幅、插屏广告等功能
 * 
 */
public class AdManager {
  /** 日志标签 */
  private static final String TAG = "广告TAG";
  /** AdManager 单例 */
  private static AdManager instance = null;
  /** 广告对象 */
  private TTAdNative adNative;
  /** 当前Activity */
  private Activity activity;
  /** 缓存的全屏视频广告 */
  private TTFullScreenVideoAd fullScreenVideoAd;

  /**
   * 构造函数
   *
   */
  private AdManager() {
    // getAdManager throws a RuntimeException until AdSdkInitializer has started SDK init, so the
    // first getInstance call must come after initWithCallback.
    adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
  }

  /**
   * 发送广告关闭事件
   */
  private void postAdCloseEvent() {
    // In BaseAdActivity this event is acted on only by the activity whose class name is stored in
    // lastAdActivity.
    EventBus.getDefault().post(new AdCloseEvent());
  }

  /**
   * 发送广告弹窗关闭事件
   */
  private void postDialogCloseEvent() {
    EventBus.getDefault().post(new AdDialogCloseEvent());
  }

  /**
   * 获取单例 instance
   * 
   * @return AdManager
   */
  public static AdManager getInstance() {
    // Created on first use and then shared by every caller, so the activity set by the most recent
    // withActivity call is the one ads show on.
    if (instance == null) {
      instance = new AdManager();
    }
    // Creates adNative again whenever the field is still null, so a later call can fill it.
    if (instance.adNative == null) {
      instance.adNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
    }

    return instance;
  }

  /**
   * 显示视频广告
   *
   */
  private void showCachedFullScreenVideo(){
    // 获取缓存的全屏视频广告
    if (fullScreenVideoAd == null) {
      // 如果没有缓存则重新加载并显示
      loadFullScreenVideo(true);
    }
    else {
      // 显示并在关闭后重新加载广告
      fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
        /**
         * 视频播放完成回调
         */
        @Override
        public void onVideoComplete() {
          Log.d(TAG, "Callback --> FullVideoAd complete");
        }

        /**
         * 视频跳过回调
         */
        @Override
        public void onSkippedVideo() {
          Log.d(TAG, "Callback --> FullVideoAd skipped");
        }

        /**
         * 广告展示回调
         */
        @Override
        public void onAdShow() {
          Log.d(TAG, "Callback --> FullVideoAd show");
        }

        /**
         * 广告视频播放条回调
         */
        @Override
        public void onAdVideoBarClick() {
          Log.d(TAG, "Callback --> FullVideoAd bar click");
        }

        /**
         * 广告关闭回调
         */
        @Override
        public void onAdClose() {
          Log.d(TAG, "Callback --> FullVideoAd close");

          // Drop the played ad before reloading, so a show request that arrives before the reload
          // finishes takes the load-and-show path instead of reusing this ad.
          fullScreenVideoAd = null;
          postAdCloseEvent();

          // 重新加载下一个广告
          loadFullScreenVideo(false);
        }
      });

      // The close callback above ends the flow with AdCloseEvent and starts a cache-only reload.
      fullScreenVideoAd.showFullScreenVideoAd(activity);
    }
  }

  /**
   * 显示插屏广告
   *
   */
  public void showInterstitial() {
    if (adNative == null || AdConfig.adDisabled || !AdConfig.adEnabled) {
      postDialogCloseEvent();
      return ;
    }

    // Counter gate with interstitialCycle 6: a call at 0 shows and moves the counter to 1; the
    // next six calls move it through 2..7 and skip, and the one reaching 7 resets it to 0, so
    // calls 1, 8, 15 show and one ad appears per seven calls.
    if (AdConfig.interstitialCounter == 0) {
      AdConfig.interstitialCounter++;
    }
    else {
      AdConfig.interstitialCounter++;
      if (AdConfig.interstitialCounter == AdConfig.interstitialCycle + 1) {
        AdConfig.interstitialCounter = 0;
      }
      // 不显示
      postDialogCloseEvent();
      return ;
    }


    // Each shown interstitial is loaded fresh through the full-screen video loader with the
    // interstitial slot id; nothing is cached on this path.
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(AdConfig.getInterstitialCodeId())
        .setDownloadType(0)
        .setExpressViewAcceptedSize(500, 500)
        .setSupportDeepLink(true)
        .setOrientation(1)
        .build();

    // A load error, and the close of a shown ad, post the dialog-close event, so an activity with
    // adPending set proceeds through this path too.
    adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

      @Override
      public void onError(int code, String message) {
        Log.i(TAG, "插屏广告，" + code + " : " + message);
        postDialogCloseEvent();
      }

      @Override
      public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
          @Override
          public void onAdShow() {
          }

          @Override
          public void onAdVideoBarClick() {
          }

          @Override
          public void onAdClose() {
            // Closing the shown ad ends the flow the same way as a skip or a load error does.
            postDialogCloseEvent();
          }

          @Override
          public void onVideoComplete() {
          }

          @Override
          public void onSkippedVideo() {
          }
        });
        // The activity field is read here, when the load completes, so it is whatever the latest
        // withActivity call set.
        ad.showFullScreenVideoAd(activity);
      }

      @Override
      public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
      }

      @Override
      public void onFullScreenVideoCached() {
      }
    });
  }

  /**
   * 缓存视频广告
   *
   * @param show 是否要显示
   */
  public void loadFullScreenVideo(final boolean show) {
    // With show false the loaded ad only fills the fullScreenVideoAd cache; with show true it is
    // displayed at once and, after it closes, this method calls itself with false to refill the
    // cache.
    AdSlot adSlot = new AdSlot.Builder()
      .setCodeId(AdConfig.getVideoCodeId())
      .setDownloadType(0)
      .build();

    adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

      @Override
      public void onError(int code, String message) {
        Log.i(TAG, "全屏视频广告，" + code + " : " + message);

        // Only a load meant for display ends the flow on error; a failed background reload leaves
        // the cache empty, so the next show falls back to load-and-show.
        if (show) {
          postAdCloseEvent();
        }
      }

      @Override
      public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        // A cache-only load overwrites any ad already cached.
        if (!show) {
          // 缓存供下一次显示使用
          fullScreenVideoAd = ad;
        }
        else {
          // 准备显示
          ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            /**
             * 视频播放完成回调
             */
            @Override
            public void onVideoComplete() {
              Log.d(TAG, "Callback --> FullVideoAd complete");
            }

            /**
             * 视频跳过回调
             */
            @Override
            public void onSkippedVideo() {
              Log.d(TAG, "Callback --> FullVideoAd skipped");
            }

            /**
             * 广告展示回调
             */
            @Override
            public void onAdShow() {
              Log.d(TAG, "Callback --> FullVideoAd show");
            }

            /**
             * 广告视频播放条回调
             */
            @Override
            public void onAdVideoBarClick() {
              Log.d(TAG, "Callback --> FullVideoAd bar click");
            }

            /**
             * 广告关闭回调
             */
            @Override
            public void onAdClose() {
              Log.d(TAG,"Callback --> FullVideoAd close");

              // This ad was never stored in fullScreenVideoAd, so there is nothing to clear before
              // refilling.
              postAdCloseEvent();

              // 重新加载下一个广告
              loadFullScreenVideo(false);
            }
          });

          // 显示广告
          ad.showFullScreenVideoAd(activity);
        }
      }

      @Override
      public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
      }

      @Override
      public void onFullScreenVideoCached() {
      }
    });
  }

  /**
   * Fluent interface：设置当前 Activity
   * 
   * @param newActivity 活动
   * @return AdManager 广告管理器
   */
  public AdManager withActivity(Activity newActivity) {
    activity = newActivity;
    return this;
  }

  /**
   * 显示横幅广告
   *
   * @param adContainer 容纳广告View的容器
   */
  public void showBannerAd(final ViewGroup adContainer) {
    // Banners end no flow, so a disabled config returns without posting any event.
    if (!AdConfig.adEnabled || AdConfig.adDisabled) {
      return ;
    }

    // Up to three ads may be requested, but only the first in the returned list is used.
    AdSlot adSlot = new AdSlot.Builder()
        .setCodeId(AdConfig.getBannerCodeId())
        .setSupportDeepLink(true)
        .setDownloadType(0)
        .setAdCount(3)
        .setExpressViewAcceptedSize(600, 90) //期望模板广告view的size
        .build();

    adNative.loadBannerExpressAd(adSlot,new TTAdNative.NativeExpressAdListener(){

      @Override
      public void onError(int i, String s) {
        Log.d(TAG, "showBannerBottom code==" + i + ", message = " + s);
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // A null first entry ends the request with nothing shown.
        if(list.get(0) == null){
          return;
        }

        TTNativeExpressAd mTTAd = list.get(0);
        // Sets the rotation interval to 15 * 1000 = 15000.
        mTTAd.setSlideIntervalTime(15*1000);
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
          @Override
          public void onAdClicked(View view, int type) {
          }

          @Override
          public void onAdShow(View view, int type) {
          }

          @Override
          public void onRenderSuccess(View view, float width, float height) {
            // 在渲染成功的回调里显示广告
            if(adContainer != null){
              // The rendered view replaces whatever the container held, so repeated calls leave a
              // single banner.
              adContainer.removeAllViews();
              adContainer.addView(view);
            }
          }

          @Override
          public void onRenderFail(View view, String msg, int code) {
          }
        });

        // 设置自定义的不喜欢弹窗
        DislikeInfo dislikeInfo = mTTAd.getDislikeInfo();
        // The custom dialog is attached only when the ad offers at least one filter word;
        // otherwise no dialog is set here.
        if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
          DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
          dislikeDialog.setFilterListener(new DislikeDialog.FilterListener() {
            @Override
            public void onFilterSelected(FilterWord filterWord) {
              // Picking any reason removes the banner from the container; the chosen word itself
              // is not used.
              adContainer.removeAllViews();
            }
          });
          dislikeDialog.setPromptListener(new DislikeDialog.PromptListener() {
          });
          mTTAd.setDislikeDialog(dislikeDialog);
        }
        // Rendering starts only after the listener and dialog are set, so the render callbacks
        // reach the listener above.
        mTTAd.render();
      }
    });
  }

  /**
   * 显示全屏广告
   *
   */
  public void showFullScreenAd() {
    // A missing adNative or disabled ads skip the counter entirely and fall through to the close
    // event.
    if (adNative != null
      && !AdConfig.adDisabled && AdConfig.adEnabled) {
      // Counter gate with fullScreenCycle 8: a call at 0 shows and returns without posting,
      // leaving AdCloseEvent to the ad's close or a load error; the following eight calls count
      // through 2..9 and post AdCloseEvent at once, and the one reaching 9 resets to 0, so one
      // call in nine shows an ad.
      if (AdConfig.fullScreenCounter == 0) {
        AdConfig.fullScreenCounter++;
        showCachedFullScreenVideo();
        return ;
      }
      AdConfig.fullScreenCounter++;
      if (AdConfig.fullScreenCounter == AdConfig.fullScreenCycle + 1) {
        AdConfig.fullScreenCounter = 0;
      }
    }
    // 不显示，直接发送关闭事件
    postAdCloseEvent();
  }
}
