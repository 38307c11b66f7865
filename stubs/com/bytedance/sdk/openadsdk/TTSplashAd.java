// Stand-in for the Pangle ad SDK's TTSplashAd: a blank splash view. Once it is attached to a window
// it reports onAdShow and then, on the main looper right after, onAdTimeOver.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class TTSplashAd {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private View view;
    private boolean attached;
    private boolean shown;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener l) {
        listener = l;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    /** Kept only: a blank landing-page ad never downloads anything. */
    public void setDownloadListener(TTAppDownloadListener l) {
        downloadListener = l;
    }

    private View createView() {
        final View blank = new View(context);
        blank.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, getInteractionType());
            }
        });
        blank.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
                attached = true;
                if (shown) {
                    return;
                }
                shown = true;
                // Posted, because the app sets its listener right after adding the view.
                mainHandler.post(() -> {
                    if (!attached) {
                        return;
                    }
                    if (listener != null) {
                        listener.onAdShow(v, getInteractionType());
                    }
                    mainHandler.post(() -> {
                        if (attached && listener != null) {
                            listener.onAdTimeOver();
                        }
                    });
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
        return blank;
    }
}
