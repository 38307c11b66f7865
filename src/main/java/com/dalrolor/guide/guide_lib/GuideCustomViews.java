/*
 * Shows a series of full-screen images in a ViewPager, with a row of indicator icons pinned
 * bottom-centre 40 dp above the edge. Nothing appears until setData is called. It builds each page
 * and its dot in the same loop, so dot i always belongs to page i. It then installs the adapter,
 * registers this view for page changes and selects page 0. onPageSelected swaps the dot icons and
 * passes the position to the listener, and release takes apart what setData set up.
 */
package com.dalrolor.guide.guide_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dalrolor.guide.guide_lib.adapter.GuidePagerAdapter;
import com.dalrolor.guide.guide_lib.listener.GuidePageListener;

import java.util.ArrayList;

/**
 * Guide pages in a pager with a row of indicator icons below; page changes go to the listener.
 */
public class GuideCustomViews extends FrameLayout implements ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    /** [0] marks the page shown, [1] the others. */
    private int[] indicatorIcons;
    private GuidePageListener listener;

    public GuideCustomViews(Context context) {
        this(context, null);
    }

    public GuideCustomViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // A view without an id has no saved state, so the generated id lets the pager keep its
        // position across state save and restore.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 40 dp in pixels; on a screen of density 3 that is 120 px.
        params.bottomMargin = (int) (40 * getResources().getDisplayMetrics().density);
        addView(indicator, params);
    }

    public void setData(int[] images, int[] indicatorIcons, GuidePageListener listener) {
        this.indicatorIcons = indicatorIcons;
        this.listener = listener;
        ArrayList<View> pages = new ArrayList<>();
        // Clearing first means a repeated setData replaces the dots instead of appending to them.
        indicator.removeAllViews();
        // Each dot gets 6 dp of padding on both sides, so neighbouring icons sit 12 dp apart.
        int gap = (int) (6 * getResources().getDisplayMetrics().density);
        for (int image : images) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setImageResource(image);
            pages.add(page);
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            // Dots are added with no image; the onPageSelected(0) call below gives every dot its
            // first icon.
            indicator.addView(dot);
        }
        viewPager.setAdapter(new GuidePagerAdapter(pages));
        viewPager.addOnPageChangeListener(this);
        // Selects the first page by hand so the dots and the listener start in step. With a single
        // image this also fires onGuideFinished at once.
        onPageSelected(0);
    }

    /** Shows which page is up; reaching the last page ends the guide. */
    @Override
    public void onPageSelected(int position) {
        // There is one dot per image, so this loop covers every page. indicatorIcons needs at
        // least two entries.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIcons[i == position ? 0 : 1]);
        }
        if (listener != null) {
            listener.onPageSelected(position);
            // The last position is the dot count minus one; with 4 images, reaching position 3
            // ends the guide. It fires again each time the user comes back to that page.
            if (position == indicator.getChildCount() - 1) {
                listener.onGuideFinished();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Drops the pages and the listener. */
    public void release() {
        viewPager.removeOnPageChangeListener(this);
        viewPager.setAdapter(null);
        indicator.removeAllViews();
        listener = null;
    }
}
