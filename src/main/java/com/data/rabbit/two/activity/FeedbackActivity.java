/*
 * Feedback screen that wires its back button to finish and shows ads on entry. On submit it only
 * shows a toast and closes; no input is read here.
 */
package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ad.BaseAdActivity;

public class FeedbackActivity extends BaseAdActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    @BindView(R.id.back)
    ImageView back;

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    protected void initView() {
        back.setOnClickListener(this::onBackClicked);

        showAdOrProceed();
        showBannerAd(bannerView);
    }

    /**
     * The binding class hooks this handler only to btnSubmit, so the id check has a single branch.
     */
    @OnClick
    public void onViewClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
