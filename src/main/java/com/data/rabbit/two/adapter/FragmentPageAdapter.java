/*
 * Feeds a ViewPager2 from a prepared list of fragments: the page at a position is the list entry
 * at that index, and the page count is the list size, so both stay in step with the same list.
 */
package com.data.rabbit.two.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.data.rabbit.two.base.BaseFragment;

import java.util.ArrayList;

public class FragmentPageAdapter extends FragmentStateAdapter {

    private final ArrayList<BaseFragment> fragments;

    public FragmentPageAdapter(FragmentActivity activity, ArrayList<BaseFragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

}
