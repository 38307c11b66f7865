package com.data.rabbit.two.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of every screen: the content view comes from getLayoutId(), butterknife binds the
 * screen's views, then initView, initData and loadData run in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** The screen itself, for calls that need a context or an activity. */
    protected Activity mActivity;
    /** The one loading dialog, shown by showLoading and closed by hideLoading. */
    private QMUITipDialog loadingDialog;
    /** Set by the first resume; the first open's work runs from initView, not onPageResume. */
    private boolean resumedOnce;

    /**
     * The layout resource set as the content view in onCreate, before butterknife binds.
     */
    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected void loadData() {
    }

    /** Runs on each resume after the first one, when the screen comes back. */
    protected void onPageResume() {
    }

    /** Runs once the ad flow has handed control back. */
    protected void handleSelection() {
    }

    protected boolean allowsSwipeBack() {
        return true;
    }

    /** Back; screens that must ask first override it. */
    protected void confirmExit() {
        // This super is AppCompatActivity's onBackPressed, so the screen closes without looping
        // back through the onBackPressed override below.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(getLayoutId());
        // Binding needs the content view already set; the init hooks run after it, so the bound
        // fields are filled by then.
        ButterKnife.bind(this);
        initView();
        initData();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, whose hooks already did the work; only later resumes
        // call onPageResume.
        if (resumedOnce) {
            onPageResume();
        }
        resumedOnce = true;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    public void showLoading(String text) {
        // A dialog still up is closed first, so at most one loading dialog exists and none is left
        // with no reference to close it.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(text)
                .create(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showTip(View anchor, String text) {
        showTipDialog(anchor, text, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showErrorTip(View anchor, String text) {
        showTipDialog(anchor, text, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    /** A short tip over the screen, closed 1.5 s later through the anchor view. */
    private void showTipDialog(View anchor, String text, int iconType) {
        final QMUITipDialog tip = new QMUITipDialog.Builder(this)
                .setIconType(iconType)
                .setTipWord(text)
                .create();
        tip.show();
        // Dismissed 1500 ms after show, through the anchor's message queue.
        anchor.postDelayed(tip::dismiss, 1500);
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still open is closed so it doesn't outlive the screen's window.
        hideLoading();
        super.onDestroy();
    }
}
