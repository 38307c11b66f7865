/*
 * Launch screen that asks PrivacyDialog.showPrivacy to show the privacy dialog. Accepting opens
 * LauncherActivity and declining only closes this screen. When showPrivacy returns false,
 * LauncherActivity opens at once. Each path finishes this activity, so it is not left on the back
 * stack.
 */
package com.data.rabbit.two.activity;

import com.data.rabbit.two.R;
import com.data.rabbit.two.base.BaseActivity;
import com.data.rabbit.two.view.PrivacyDialog;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 启动页
 */
public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        boolean shown = PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }

            @Override
            public void onNegtiveClick() {
                finish();
            }
        });
        // A false return takes the same path as the positive click, going straight on to
        // LauncherActivity.
        if(!shown){
            AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
            finish();
        }

    }
}
