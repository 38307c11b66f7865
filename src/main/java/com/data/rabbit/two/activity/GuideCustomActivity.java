/*
 * Onboarding screen that hands four images and two indicator icons to a guide view. It listens for
 * the view's page changes so the next button shows only on the last page, and it releases the
 * guide view on destroy.
 */
package com.data.rabbit.two.activity;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.dalrolor.guide.guide_lib.GuideCustomViews;
import com.dalrolor.guide.guide_lib.listener.GuidePageListener;
import com.data.rabbit.two.R;
import com.data.rabbit.two.base.BaseActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

public class GuideCustomActivity extends BaseActivity implements GuidePageListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide_custom;
    }

    /** 引导图 */
    private final int[] guideImages = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3, R.mipmap.guide_4};

    /** 选择状态标识 */
    private final  int[] indicatorIcons = new int[]{R.mipmap.guide_select, R.mipmap.guide_unselect};

    @BindView(R.id.guide_CustomView)
    GuideCustomViews guideCustomViews;

    @BindView(R.id.btnNext)
    QMUIAlphaImageButton btnNext;

    private void onNextClicked(View view) {
        // Opens the launcher screen without finishing this one, so this screen stays on the back
        // stack.
        startActivity(new Intent(mActivity,LauncherActivity.class));
    }

    @Override
    protected void initView() {
        guideCustomViews.setData(guideImages, indicatorIcons, this);
        btnNext.setOnClickListener(this::onNextClicked);
    }

    @Override
    public void onPageSelected(int position) {
        // Index 3 is the last of the four guide images, so changing the number of images means
        // changing this number too.
        btnNext.setVisibility(3 == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGuideFinished() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        guideCustomViews.release();
    }
}
