/*
 * A ListView that passes an estimated vertical scroll position, and its touch events, to a
 * ScrollTracker. The tracker reports them to the callbacks set through setScrollViewCallbacks.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ObservableListView extends ListView {

    private final ScrollTracker tracker = new ScrollTracker();

    public ObservableListView(Context context) {
        super(context);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        tracker.callbacks = callbacks;
    }

    /**
     * Called by AbsListView whenever the list scrolls; the position is estimated from the first visible row.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View first = getChildAt(0);
        if (first != null) {
            // The estimate assumes every row has the first visible row's height. With row 3 first,
            // rows 100px tall and its top at -40, the position is 3*100+40 = 340. An empty list
            // has no child and reports nothing.
            tracker.onScrolled(getFirstVisiblePosition() * first.getHeight() - first.getTop());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker sees each event before the list handles it, so the down position is recorded
        // before any scroll that the gesture causes.
        tracker.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
