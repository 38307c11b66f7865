/*
 * Hub screen for phone-to-phone transfer, with a receive button and a send button that route by
 * the shared TransferState. A send counts as in progress when mediaList and targetAddress are both
 * non-null and non-empty. A receive counts as in progress when receiveState is 1. Receive is
 * blocked with a toast while sending and otherwise opens WaitingConnectionActivity. Send reopens
 * TransmissionActivity while sending, is blocked while receiving, and otherwise opens
 * SendMiddleActivity.
 */
package com.data.rabbit.two.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.ad.BaseAdActivity;
import com.data.rabbit.two.util.TransferState;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.Collection;
import java.util.HashMap;

/**
 * 换机页
 */
public final class TransMidActivity extends BaseAdActivity {
    /**
     * Lazily created id-to-view cache filled by findView.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trans_mid;
    }

    @Override
    protected void initView() {
        ((QMUITopBarLayout) findView(ViewIds.topbar)).setTitle("换机");
        ((QMUITopBarLayout) findView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TransMidActivity.this.finish();
            }
        });
        showAdOrProceed();
        showBannerAd((FrameLayout) findView(ViewIds.banner_container));
        ((QMUIAlphaImageButton) findView(ViewIds.btn_receive)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Collection collection = TransferState.mediaList;
                // 正在发送时不能进入接收
                if ((collection != null) && (!collection.isEmpty())) {
                    CharSequence charSequence = TransferState.targetAddress;
                    if (charSequence != null && charSequence.length() != 0) {
                        Toast.makeText(TransMidActivity.this.mActivity, "正在发送中，请稍后...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Reached when mediaList or targetAddress is null or empty. receiveState is not
                // checked here, so this page opens even during an active receive.
                AnkoInternals.internalStartActivity(TransMidActivity.this, WaitingConnectionActivity.class, new Pair[0]);
            }
        });
        ((QMUIAlphaImageButton) findView(ViewIds.btn_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Collection collection = TransferState.mediaList;
                // 正在发送时直接进入传输页
                if ((collection != null) && (!collection.isEmpty())) {
                    CharSequence charSequence = TransferState.targetAddress;
                    if (charSequence != null && charSequence.length() != 0) {
                        AnkoInternals.internalStartActivity(TransMidActivity.this, TransmissionActivity.class, new Pair[0]);
                        return;
                    }
                }
                // Checked only after the sending case, so an active send wins. For example, with
                // mediaList non-empty, targetAddress set and receiveState 1, the button still
                // opens TransmissionActivity.
                if (TransferState.receiveState == 1) {
                    Toast.makeText(TransMidActivity.this.mActivity, "正在接收中，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    AnkoInternals.internalStartActivity(TransMidActivity.this, SendMiddleActivity.class, new Pair[0]);
                }
            }
        });
    }

    /**
     * Same caching lookup as the other pages: findViewById runs only when the map has no non-null
     * entry for the id.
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
