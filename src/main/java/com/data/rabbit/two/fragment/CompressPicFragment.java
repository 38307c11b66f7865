/*
 * Loads the picture at picPath with Glide into the iv_pic view of the item_compress_pic layout.
 * getCachedView memoizes findViewById results per id in a lazily made map, and onDestroyView
 * empties that map so a recreated view is never served old references.
 */
package com.data.rabbit.two.fragment;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.data.rabbit.two.R;
import com.data.rabbit.two.ViewIds;
import com.data.rabbit.two.base.BaseFragment;

import java.util.HashMap;

public final class CompressPicFragment extends BaseFragment {
    private final String picPath;
    private HashMap viewCache;

    public CompressPicFragment(String picPath) {
        this.picPath = picPath;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_compress_pic;
    }

    @Override
    protected void loadImage() {
        Glide.with(this)
                .load(picPath)
                .into((ImageView) getCachedView(ViewIds.iv_pic));
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null without caching when the fragment has no view yet; a null found by findViewById
     * is stored, but because get returns null it is looked up again next time.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 != null) {
            view = view2.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
