/*
 * Starts the ad SDK at most once per process with a fixed config built from AdConfig's app id, and
 * hands out the SDK's ad manager only after that start has been requested.
 */
package com.data.rabbit.two.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.data.rabbit.two.App;

/**
 * 对广告 SDK 封装
 *
 */
public class AdSdkInitializer {
	/** 广告服务初始化标志 */
	private static boolean initialized = false;

	/**
	 * 构造 TTAdConfig
	 *
	 * @return TTAdConfig
	 */
	private static TTAdConfig buildConfig() {
		TTAdConfig config = new TTAdConfig.Builder()
			.appId(AdConfig.getAppId())
			.directDownloadNetworkType(4, 1)
			.useTextureView(true)
			.allowShowNotify(true)
			.debug(false)
			.supportMultiProcess(false)
			.needClearTaskReset().build();

		return config;
	}

	/**
	 * 初始化 SDK
	 *
	 */
	private static void initSdk(TTAdSdk.InitCallback callback) {
		// The flag is set as soon as init is called, not when the callback reports success, so a
		// repeat call is ignored and its callback is never invoked.
		if (!initialized) {
			TTAdSdk.init(App.getContext(), buildConfig(), callback);
			initialized = true;
		}
	}

	/**
	 * 获取广告管理器
	 *
	 * @return TTAdManager
	 */
	public static TTAdManager getAdManager() {
		if (!initialized) {
			throw new RuntimeException("TTAdSdk is not init, please check.");
		}

		return TTAdSdk.getAdManager();
	}

	/**
	 * 初始化，并在成功或失败后执行回调
	 *
	 */
	public static void initWithCallback(TTAdSdk.InitCallback callback) {
		// 初始化广告 SDK
		initSdk(callback);
	}
}
