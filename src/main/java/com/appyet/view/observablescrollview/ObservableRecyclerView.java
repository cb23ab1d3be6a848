/*
 * A RecyclerView that passes its vertical scroll position and its touch events to a ScrollTracker,
 * for the callbacks set through setScrollViewCallbacks.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class ObservableRecyclerView extends RecyclerView {

    private final ScrollTracker tracker = new ScrollTracker();
    private int scrollY;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        tracker.callbacks = callbacks;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The position is the running sum of every dy since this view was created, starting from
        // 0.
        scrollY += dy;
        tracker.onScrolled(scrollY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tracker.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
