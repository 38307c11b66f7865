// Stand-in for the Pangle ad SDK's TTAdNative: every request is filled with a blank ad, delivered
// on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class TTAdNative {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /**
     * The slot is ignored and onError is never called; the real SDK requests an ad over the
     * network and can report a failure there.
     */
    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            int count = slot == null ? 1 : Math.max(1, slot.getAdCount());
            float width = slot == null ? 0 : slot.getExpressViewAcceptedWidth();
            float height = slot == null ? 0 : slot.getExpressViewAcceptedHeight();
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new TTNativeExpressAd(context, width, height));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** A blank splash is always ready at once, so timeout never expires. */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }
}
