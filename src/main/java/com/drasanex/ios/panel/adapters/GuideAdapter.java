/*
 * Supplies a ViewPager with three images in array order. Each page is a new ImageView that is
 * created and added to the pager's container when asked for, and removed when the pager lets it
 * go. The view itself is the key object the pager later hands back.
 */
package com.drasanex.ios.panel.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drasanex.ios.panel.R;

/**
 * Pages of the guide dialog, one image each, in order.
 */
public class GuideAdapter extends PagerAdapter {

    /**
     * Sets the page order and count: getCount reads this array's length and instantiateItem
     * indexes it by position, so adding an entry adds a page.
     */
    private static final int[] PAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private Context mContext;

    public GuideAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ImageView page = new ImageView(mContext);
        page.setImageResource(PAGES[position]);
        collection.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This test holds because instantiateItem returns the same view it added.
        return view == object;
    }
}
