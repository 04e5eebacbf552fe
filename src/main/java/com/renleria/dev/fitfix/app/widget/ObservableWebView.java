/*
 * Adds one optional listener slot to WebView. Each scroll change the view reports is passed on, as
 * the new horizontal and vertical offsets, to the callback set last.
 */
package com.renleria.dev.fitfix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to a callback.
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangedCallback {
        public void onScroll(int l, int t);
    }

    /**
     * Holds at most one callback; setting another replaces it, and null turns reporting off.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so WebView's own scroll handling is kept; the old offsets are not
        // passed on.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.mOnScrollChangedCallback = callback;
    }
}
