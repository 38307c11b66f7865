/*
 * Binds MainActivity's views after inflation. The storage text and the banner container go into
 * its fields, and the five tiles (mine, new, old, image and video) each get a click listener that
 * forwards to onClick. DebouncingOnClickListener ignores further clicks until the frame after one
 * is handled, so a fast double tap reaches onClick once.
 */
package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.data.rabbit.two.R;

public class MainActivity_ViewBinding implements Unbinder {
    public MainActivity_ViewBinding(MainActivity target, View source) {
        target.storage = Utils.findRequiredViewAsType(source, R.id.storage, "field 'storage'", TextView.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
        // One local is reused for each tile. findRequiredView throws if an id is absent from the
        // inflated layout, so every tile must exist in activity_main.
        View view;
        view = Utils.findRequiredView(source, R.id.mine, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // All tiles share onClick, which tells them apart by the clicked view's id.
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_new, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_old, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_img, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_video, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    /** The views live as long as their screen, so there is nothing to release. */
    @Override
    public void unbind() {
    }
}
