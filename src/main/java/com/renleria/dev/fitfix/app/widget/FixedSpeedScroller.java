package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all last the set duration, put into a ViewPager to set its paging
 * speed.
 */
public class FixedSpeedScroller extends Scroller {
    // Scroller's own default duration
    private int mDuration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * Takes effect on the next scroll; one already running keeps its duration.
     */
    public void setmDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration, including the one ViewPager picks, is ignored, so every page
        // change takes mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
