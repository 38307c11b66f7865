/*
 * Serves a list of prebuilt views to a ViewPager. Each page's view is added to the pager when the
 * page is created and removed when it is dropped, so the same view objects are reused rather than
 * rebuilt.
 */
package com.dalrolor.guide.guide_lib.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class GuidePagerAdapter extends PagerAdapter {

    /** 页面列表 */
    private ArrayList<View> pages;

    /**
     * Keeps the caller's list by reference, so later changes to that list show up in getCount.
     */
    public GuidePagerAdapter(ArrayList<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page key, so a plain identity
        // comparison is enough to match them.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(this.pages.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(this.pages.get(position));
        return pages.get(position);
    }

}
