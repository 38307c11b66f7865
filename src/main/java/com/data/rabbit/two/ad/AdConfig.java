package com.data.rabbit.two.ad;

/**
 * 广告配置信息
 *
 */
public class AdConfig {

  /** App Id */
  private static String appId = "YOUR_APP_ID";
  /**
   * @return the Id
   */
  public static String getAppId() {
    return appId;
  }

  /** 开屏广告位 Id */
  private static String splashCodeId = "YOUR_SPLASH_CODE_ID";
  /**
   * @return the splashCodeId
   */
  public static String getSplashCodeId() {
    return splashCodeId;
  }

  /** 视频广告位Id */
  private static String videoCodeId = "YOUR_VIDEO_CODE_ID";
  /**
   * @return the videoCodeId
   */
  public static String getVideoCodeId() {
    return videoCodeId;
  }

  /** 插屏广告位Id */
  private static String interstitialCodeId = "YOUR_INTERSTITIAL_CODE_ID";
  /**
   * @return the interstitialCodeId
   */
	public static String getInterstitialCodeId() {
	  return interstitialCodeId;
	}

  /** Banner 广告位Id */
  private static String bannerCodeId = "YOUR_BANNER_CODE_ID";
  /**
   * @return the bannerCodeId
   */
  public static String getBannerCodeId() {
    // The placement ids are placeholders and must be replaced with real values before ads can
    // load.
    return bannerCodeId;
  }

  /** 是否开启广告 */
  public static boolean adEnabled = true;

  /** 是否关闭广告 */
  public static boolean adDisabled = false;

  /** 服务 Key */
  public static String apiKey = "YOUR_APP_KEY";

  /** 全屏广告出现周期 */
  public static int fullScreenCycle = 8;
  /** 全屏广告周期计数器 */
  public static int fullScreenCounter = 0;

  /** 插屏广告出现周期 */
  public static int interstitialCycle = 6;
  /** 插屏广告周期计数器 */
  public static int interstitialCounter = 0;
}
