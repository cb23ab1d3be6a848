/*
 * Passes the WebView's vertical scroll offset and its touch events to a ScrollTracker, and exposes
 * the offset through Scrollable. The tracker reports both to the callbacks set with
 * setScrollViewCallbacks.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling to the callbacks.
 */
public class ObservableWebView extends WebView implements Scrollable {

    private final ScrollTracker tracker = new ScrollTracker();

    public ObservableWebView(Context context) {
        super(context);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        tracker.callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is the page's new absolute scrollY in pixels, so it is reported as it is, with no
        // estimate.
        tracker.onScrolled(t);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tracker.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }
}
