/*
 * Adapts a fixed list of page layouts to a ViewPager. Each page view is itself the key the pager
 * tracks; it is added when the page is needed and removed when it leaves.
 */
package com.welnelor.mapgame_gameofthrones_westeros.activities;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows the given page layouts in the ViewPager, in their order.
 */
public class WizardPagerAdapter extends PagerAdapter {

    private List<LinearLayout> pages;


    public WizardPagerAdapter(Context ctx, List<LinearLayout> pages) {
        this.pages = pages;
    }


    /**
     * The page view itself is returned as the key, which isViewFromObject relies on when it
     * compares identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }


    /**
     * The view must be removed so the same layout can be added again later, since a view can have
     * only one parent.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return pages.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


}
