/*
 * Fills MineActivity's back field and wires the feedback, policy and layoutPrivacy views to
 * viewClick through debouncing click listeners. The back view gets no listener here, since
 * MineActivity sets its own in initData.
 */
package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.data.rabbit.two.R;

public class MineActivity_ViewBinding implements Unbinder {
    public MineActivity_ViewBinding(MineActivity target, View source) {
        target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        // Each findRequiredView throws if its id is missing from the inflated layout, so all three
        // views must exist in activity_mine; the same local is reused for each.
        View view;
        view = Utils.findRequiredView(source, R.id.feedback, "method 'viewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.policy, "method 'viewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutPrivacy, "method 'viewClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.viewClick(clicked);
            }
        });
    }

    /** The views live as long as their screen, so there is nothing to release. */
    @Override
    public void unbind() {
    }
}
