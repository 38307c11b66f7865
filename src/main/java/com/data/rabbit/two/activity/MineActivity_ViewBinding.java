package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.data.rabbit.two.R;

public class MineActivity_ViewBinding implements Unbinder {
    /**
     * Only back is bound as a field. Feedback, policy and layoutPrivacy all forward to viewClick,
     * which tells them apart by view id. Each lookup fails with the quoted name when its view is
     * absent.
     */
    public MineActivity_ViewBinding(MineActivity target, View source) {
        target.back = c_2.c(source, R.id.back, "field 'back'", ImageView.class);
        View view;
        view = c_2.b(source, R.id.feedback, "method 'viewClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.viewClick(clicked);
            }
        });
        view = c_2.b(source, R.id.policy, "method 'viewClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.viewClick(clicked);
            }
        });
        view = c_2.b(source, R.id.layoutPrivacy, "method 'viewClick'");
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View clicked) {
                target.viewClick(clicked);
            }
        });
    }
}
