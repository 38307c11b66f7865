/*
 * Shows a settings screen: a top bar whose back button closes the page, an ad and a banner, and a
 * four-row icon list built from a fixed list of drawables. Tapping a row opens the about-us page,
 * the feedback page, or PrivacyActivity in mode 0 or 1. Views are fetched through findView, which
 * keeps each lookup in a per-activity cache.
 */
package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.ad.BaseAdActivity;
import com.data.rabbit.two.adapter.MineAdapter;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.ArrayList;
import java.util.HashMap;

public final class SettingActivity extends BaseAdActivity {
    /**
     * Created on the first findView call and maps a view id to the view found for it.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findView(ViewIds.topbar)).setTitle("我的");
        ((QMUITopBarLayout) findView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
        showAdOrProceed();
        showBannerAd((FrameLayout) findView(ViewIds.banner_container));
        // The order of these entries fixes the positions used in the click switch below: 0 opens
        // about-us, 1 opens feedback, and 2 and 3 both open PrivacyActivity, with mode 0 and 1
        // respectively.
        final ArrayList<Integer> list = new ArrayList<>();
        list.add(R.mipmap.icon_set_about_us);
        list.add(R.mipmap.icon_set_feedback);
        list.add(R.mipmap.icon_set_privacy_policy);
        list.add(R.mipmap.icon_set_user_agreement);
        final BaseQuickAdapter<Integer, BaseViewHolder> mineAdapter = new MineAdapter(list);
        mineAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // A position outside 0 to 3 matches no case and does nothing.
                switch (position) {
                    case 0:
                        AnkoInternals.internalStartActivity(SettingActivity.this, AboutUsActivity.class, new Pair[0]);
                        break;
                    case 1:
                        AnkoInternals.internalStartActivity(SettingActivity.this, FeedbackActivity.class, new Pair[0]);
                        break;
                    case 2:
                        PrivacyActivity.startPrivacy(SettingActivity.this.mActivity, 0);
                        break;
                    case 3:
                        PrivacyActivity.startPrivacy(SettingActivity.this.mActivity, 1);
                        break;
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findView(ViewIds.recycler_mine);
        recyclerView.setLayoutManager(new LinearLayoutManager(SettingActivity.this.mActivity));
        recyclerView.setAdapter(mineAdapter);
    }

    /**
     * Returns the cached view for the id and calls findViewById only on a miss. If the lookup
     * yields null, that null is stored, but it reads as a miss, so the next call searches again.
     */
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

}
