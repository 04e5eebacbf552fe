package com.renleria.dev.fitfix.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages the slide show images. The list is the caller's own, refilled in place.
 */
public class SSPagerAdapter extends PagerAdapter {
    private List<ViewGroup> mViews;

    public SSPagerAdapter(List<ViewGroup> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        // The count reads the caller's list each time, so after refilling it the caller must call
        // notifyDataSetChanged.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup view = mViews.get(position);
        // The view must have no parent here; destroyItem removes it so the page can be added
        // again.
        container.addView(view);
        return view;
    }

    /**
     * Removes the page object given, which may no longer be in the list after it was refilled.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
