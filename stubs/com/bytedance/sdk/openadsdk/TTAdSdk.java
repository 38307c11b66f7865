// Stand-in for the Pangle ad SDK's TTAdSdk: init always succeeds, reported on the main looper
// after init() has returned.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TTAdSdk {
    private static volatile boolean initSuccess;
    private static TTAdConfig config;
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, final TTAdConfig adConfig, final InitCallback callback) {
        synchronized (TTAdSdk.class) {
            config = adConfig;
        }
        // Set at once, so a later start that asks finds the SDK up even before this callback ran.
        initSuccess = adConfig != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adConfig == null) {
                if (callback != null) {
                    callback.fail(4000, "TTAdConfig is null");
                }
                return;
            }
            Log.d("TTAdSdk", "init appId=" + adConfig.appId + " (stand-in, blank ads)");
            if (callback != null) {
                callback.success();
            }
        });
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        synchronized (TTAdSdk.class) {
            if (adManager == null) {
                adManager = new TTAdManager();
            }
            return adManager;
        }
    }
}
