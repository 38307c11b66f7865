/*
 * Starts the app by asking the server for ad settings and storing the outcome in the static
 * AdConfig fields. After a one-second pause it either goes straight to MainActivity or initialises
 * analytics and the ad SDK and shows a splash ad in mSplashContainer. Control runs initData, then
 * loadAdConfig (retried on network errors), launchAfterDelay, initAdSdkAndSplash and loadSplashAd;
 * the branches that end the splash call goToMain. AdConfig.adDisabled is the shared switch:
 * several steps set it, and initAdSdkAndSplash reads it to choose the path.
 */
package com.data.rabbit.two.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.data.rabbit.two.R;
import com.data.rabbit.two.ad.AdConfig;
import com.data.rabbit.two.ad.AdSdkInitializer;
import com.data.rabbit.two.base.BaseActivity;
import com.data.rabbit.two.entity.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

import java.util.Map;

public class LauncherActivity extends BaseActivity {
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    private TTAdNative adNative;
    /**
     * Number of the config request in flight, starting at 1. onError retries while it is 2 or
     * less, so errors on requests 1 and 2 trigger retries, and an error on request 3 moves on with
     * whatever adDisabled already holds.
     */
    private int retryCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题栏全屏显示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature and the fullscreen flag are set before super.onCreate because a
        // window feature must be requested before any content is added to the window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initData() {
        // 活动被带到前台时直接结束，不再重复启动流程
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The ad pacing counters restart at zero on each launch that gets past the
        // brought-to-front check, before the config that may change their cycles arrives.
        AdConfig.interstitialCounter = 0;
        AdConfig.fullScreenCounter = 0;
        loadAdConfig();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make every exit from this screen instant, covering both goToMain and the
        // brought-to-front exit.
        overridePendingTransition(0, 0);
    }

    private void goToMain() {
        // 直接跳转，无过渡动画
        startActivity(new Intent(mActivity, MainActivity.class));
        finish();
    }

    private void loadAdConfig() {
        // Asks for the config stored under this app's id. The response is bound to this activity's
        // lifecycle through RxLife.asOnMain(this), so onNext no longer fires after the activity is
        // destroyed.
        RxHttpFormParam param = RxHttp.postForm("api/queryConfigByKey");
        param.add("key", AdConfig.getAppId());
        param.asClass(AdConfigModel.class)
                .as(RxLife.asOnMain(this))
                .subscribe(new DefaultObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel data) {
                        if (data.getCode() == 200) {
                            Map<String, String> config = data.getObj();
                            if (config != null) {
                                // The first rule wins: a status entry of "0" together with this
                                // channel's entry equal to "1.4" (case ignored) turns ads off
                                // whatever closeAd holds.
                                if ("0".equals(config.get("status")) && "1.4".equalsIgnoreCase(config.get(getString(R.string.channel)))) {
                                    AdConfig.adDisabled = true;
                                } else {
                                    String channel = getString(R.string.channel);
                                    // For the two channel names tested here, a closeAd other than
                                    // -1 decides directly (1 means off, anything else means on).
                                    // For every other channel, or when closeAd is -1, ads are off
                                    // only if the channel's entry is "1.4". Example: status "1",
                                    // entry "1.4" and closeAd 0 gives ads on for these channels
                                    // and ads off for any other.
                                    if (data.getCloseAd() != -1 && ("huawei".equals(channel) || "vivo".equals(channel))) {
                                        AdConfig.adDisabled = data.getCloseAd() == 1;
                                    } else {
                                        AdConfig.adDisabled = "1.4".equalsIgnoreCase(config.get(getString(R.string.channel)));
                                    }
                                }
                                // Each cycle value is replaced only when its entry is present and
                                // numeric. A missing, empty or non-numeric entry keeps the current
                                // value, and a failed parse only prints the stack trace.
                                String meizu = config.get("meizu");
                                if (!TextUtils.isEmpty(meizu)) {
                                    try {
                                        AdConfig.fullScreenCycle = Integer.parseInt(meizu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String baidu = config.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AdConfig.interstitialCycle = Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // With a 200 but no obj map, and with any other code in the else
                                // below, only closeAd counts: ads are off exactly when it is 1.
                                AdConfig.adDisabled = data.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.adDisabled = data.getCloseAd() == 1;
                        }
                        launchAfterDelay();
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (retryCount > 2) {
                            launchAfterDelay();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }
                });
    }

    private void initUmengAnalytics() {
        // Analytics is initialised only on this path, so this screen leaves it uninitialised
        // whenever it takes the disabled branch above.
        UMConfigure.init(this, AdConfig.apiKey, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdSdkAndSplash() {
        if (AdConfig.adDisabled) {
            goToMain();
            return;
        }
        initUmengAnalytics();
        Log.i("广告TAG", "开始初始化");
        // If the SDK is already initialised, for example from an earlier launch in the same
        // process, the splash loads at once; otherwise it waits for the init callback.
        if (TTAdSdk.isInitSuccess()) {
            Log.i("广告TAG", "初始化成功1");
            loadSplashAd();
        } else {
            AdSdkInitializer.initWithCallback(new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Log.i("广告TAG", "初始化成功");
                    loadSplashAd();
                }

                @Override
                public void fail(int i, String s) {
                    Log.i("广告TAG", "初始化失败");
                    // A failed SDK init also switches the shared flag off, so MainActivity's
                    // banner path skips its ad work as well.
                    AdConfig.adDisabled = true;
                    goToMain();
                }
            });

        }
    }

    private void loadSplashAd() {
        adNative = AdSdkInitializer.getAdManager().createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setImageAcceptedSize(1080, 1920)
                .build();
        // Requests a 1080 by 1920 splash for the configured code id. The trailing 3000 is the load
        // timeout in milliseconds, and when it runs out onTimeout sends the user on.
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                Log.d("广告TAG", String.valueOf(message));
                goToMain();
            }

            @Override
            public void onTimeout() {
                goToMain();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) return;
                View view = ad.getSplashView();
                // The ad view is attached only while the container is bound and the activity is
                // not finishing; otherwise the launcher moves on at once.
                if (view != null && mSplashContainer != null && !isFinishing()) {
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // If the shared flag has been switched off in the meantime, the ad is still
                    // displayed, but the container and the view ignore touches.
                    if (AdConfig.adDisabled) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    goToMain();
                }
                // Skipping and the end of the countdown both lead to goToMain, while clicks and
                // impressions are only logged.
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int adInfo) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int adInfo) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goToMain();
                    }
                });
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long l, long l1, String s, String s1) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long l, long l1, String s, String s1) {
                        }

                        @Override
                        public void onDownloadFailed(long l, long l1, String s, String s1) {
                        }

                        @Override
                        public void onDownloadFinished(long l, String s, String s1) {
                        }

                        @Override
                        public void onInstalled(String s, String s1) {
                        }
                    });
                }
            }
        }, 3000);
    }

    // 未配置开屏广告位时关闭广告，延迟1秒后初始化广告
    private void launchAfterDelay() {
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adDisabled = true;
        }
        // Handler() binds to the calling thread's looper. This method is reached from onNext,
        // which RxLife.asOnMain delivers on the main thread, so the init step runs on the UI
        // thread one second later.
        new Handler().postDelayed(() -> {
            initAdSdkAndSplash();
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Clearing the container detaches the splash ad view before the activity goes away.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
