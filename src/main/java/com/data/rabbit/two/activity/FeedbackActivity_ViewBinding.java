/*
 * Fills FeedbackActivity's annotated fields and hooks up its submit handler from the inflated
 * view. Each lookup fails at once if the id is missing or the view has another type. The click
 * goes through a debouncing listener, which drops rapid repeat taps.
 */
package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.data.rabbit.two.R;

public class FeedbackActivity_ViewBinding implements Unbinder {

    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
        // The description string names the target method and appears in the error if the view is
        // absent.
        View view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onViewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /** The views live as long as their screen, so there is nothing to release. */
    @Override
    public void unbind() {
    }
}
