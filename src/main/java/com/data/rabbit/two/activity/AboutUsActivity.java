/*
 * About screen that sets the top bar title, wires the bar's back button to the normal back
 * handling, and shows a fixed version label.
 */
package com.data.rabbit.two.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

/**
 * 功能：关于我们界面
 */
public final class AboutUsActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) findViewCached(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                AboutUsActivity.this.onBackPressed();
            }
        });

        TextView tv_app_version = (TextView) findViewCached(ViewIds.tv_app_version);
        // The version text is hard-coded here rather than read from the package info.
        tv_app_version.setText("V1.4");

    }

    private HashMap viewCache;

    /**
     * Looks each view up once by id and keeps it in a map created on first use. A null result is
     * stored too, but it reads as a miss, so the next call looks it up again.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
