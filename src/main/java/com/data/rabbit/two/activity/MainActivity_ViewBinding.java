package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.data.rabbit.two.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Binds the storage label and the banner container, then routes every tile and the mine button
     * to the single onClick handler. That handler records the id and shows the interstitial.
     */
    public MainActivity_ViewBinding(MainActivity target, View source) {
        target.storage = c_2.c(source, R.id.storage, "field 'storage'", TextView.class);
        target.bannerView = c_2.c(source, R.id.bannerView, "field 'bannerView'", FrameLayout.class);
        View view;
        // The string names the target method for the error raised when the view is missing from
        // the layout.
        view = c_2.b(source, R.id.mine, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
        view = c_2.b(source, R.id.iv_new, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
        view = c_2.b(source, R.id.iv_old, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
        view = c_2.b(source, R.id.iv_img, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
        view = c_2.b(source, R.id.iv_video, "method 'onClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.onClick(clicked);
            }
        });
    }
}
