// Stand-in for the Pangle ad SDK's TTFullScreenVideoAd: a blank video that "plays" instantly,
// reporting show, complete and close on the main looper. Each ad shows once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class TTFullScreenVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
        listener = l;
    }

    /**
     * The activity is ignored and nothing appears, unlike the real full-screen player; show,
     * complete and close follow on three main-looper turns.
     */
    public void showFullScreenVideoAd(Activity activity) {
        if (shown) {
            Log.w("TTFullScreenVideoAd", "ad already shown");
            return;
        }
        shown = true;
        mainHandler.post(() -> {
            FullScreenVideoAdInteractionListener l = listener;
            if (l != null) {
                l.onAdShow();
            }
        });
        mainHandler.post(() -> {
            FullScreenVideoAdInteractionListener l = listener;
            if (l != null) {
                l.onVideoComplete();
            }
        });
        mainHandler.post(() -> {
            FullScreenVideoAdInteractionListener l = listener;
            if (l != null) {
                l.onAdClose();
            }
        });
    }
}
