package com.renleria.dev.fitfix.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The home screen's tab pager (home.xml). It pages like a plain ViewPager; HomeActivity follows
 * swipes through its page listener.
 */
public class CustomViewPager extends ViewPager {

    /**
     * The two-argument constructor is the one layout inflation calls, so home.xml needs it.
     */
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
