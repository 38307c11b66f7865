// Stand-in for the Pangle ad SDK's TTNativeExpressAd: a blank banner. render() builds an empty view
// and reports success; a click on it opens the dislike dialog set with setDislikeDialog.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class TTNativeExpressAd {
    private final Context context;
    private final float widthDp;
    private final float heightDp;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExpressAdInteractionListener listener;
    private TTDislikeDialogAbstract dislikeDialog;
    private int slideIntervalTime;
    private View view;
    private boolean shown;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.context = context;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /**
     * Only stored; the blank banner never rotates, unlike a real carousel ad.
     */
    public void setSlideIntervalTime(int millis) {
        slideIntervalTime = millis;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener l) {
        listener = l;
    }

    /**
     * A fixed reason list on every call, where the real SDK takes reasons from the served ad.
     */
    public DislikeInfo getDislikeInfo() {
        final List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("1", "不感兴趣"));
        words.add(new FilterWord("2", "看过太多次"));
        FilterWord block = new FilterWord("3", "屏蔽");
        block.addOption(new FilterWord("3:1", "屏蔽此广告主"));
        block.addOption(new FilterWord("3:2", "屏蔽此类广告"));
        words.add(block);
        return new DislikeInfo() {
            @Override
            public List<FilterWord> getFilterWords() {
                return words;
            }

            @Override
            public PersonalizationPrompt getPersonalizationPrompt() {
                return null;
            }
        };
    }

    public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
        dislikeDialog = dialog;
    }

    /**
     * Always reports success and never onRenderFail, unlike the real SDK, whose rendering can
     * fail.
     */
    public void render() {
        if (view == null) {
            view = createView();
        }
        final View rendered = view;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(rendered, widthDp, heightDp);
            }
        });
    }

    private View createView() {
        final View blank = new View(context);
        int height = heightDp > 0
                ? (int) (heightDp * context.getResources().getDisplayMetrics().density + 0.5f)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        blank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        blank.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClicked(v, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
            }
            if (dislikeDialog != null && !dislikeDialog.isShowing()) {
                dislikeDialog.show();
            }
        });
        blank.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    if (listener != null) {
                        listener.onAdShow(v, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return blank;
    }
}
