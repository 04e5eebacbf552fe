package com.renleria.dev.fitfix.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Pages the home tab frames. Fragments are added into the frames by id, so the frames stay in the
 * pager once attached and are never removed.
 */
public class MyFragmentPagerAdapter extends PagerAdapter {
    private List<FrameLayout> mFrames;

    public MyFragmentPagerAdapter(List<FrameLayout> frames) {
        this.mFrames = frames;
    }

    @Override
    public int getCount() {
        return mFrames.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the frame itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout frame = mFrames.get(position);
        // The frames may already be children of the pager from its layout.
        if (frame.getParent() == null) {
            container.addView(frame);
        }
        return frame;
    }

    /**
     * Left empty so frames stay attached and the fragments added into them by id are not lost.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
