/*
 * Settings screen: the back button closes it, and viewClick opens feedback or one of two privacy
 * pages depending on which view was tapped.
 */
package com.data.rabbit.two.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.data.rabbit.two.R;
import com.data.rabbit.two.base.BaseActivity;

public class MineActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initData() {
        // The back button is wired here in code rather than through the binding class.
        back.setOnClickListener(v -> finishOnBack(v));
    }

    private void finishOnBack(View v) {
        finish();
    }

    @OnClick
    public void viewClick(View view) {
        final int viewId = view.getId();
        // Dispatch by id: feedback opens FeedbackActivity, layoutPrivacy starts PrivacyActivity
        // with 0, policy starts it with 1, and any other id is ignored.
        if (viewId != R.id.feedback) {
            if (viewId != R.id.layoutPrivacy) {
                if (viewId != R.id.policy) {
                    return;
                }
                PrivacyActivity.startPrivacy(MineActivity.this,1);
                return;
            }
            PrivacyActivity.startPrivacy(MineActivity.this,0);
            return;
        }
        this.startActivity(new Intent(MineActivity.this, FeedbackActivity.class));
    }
}
