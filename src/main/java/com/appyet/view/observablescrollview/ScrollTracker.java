/*
 * Holds the last scroll position and the gesture state shared by an observable view. A touch-down
 * marks the start of a drag, scroll updates are reported with the drag flags, and an up or cancel
 * compares the position with the one at touch-down.
 */
package com.appyet.view.observablescrollview;

import android.view.MotionEvent;

/**
 * Reports the scroll position and, when the finger is lifted, the direction of the gesture to the callbacks.
 */
class ScrollTracker {

    ObservableScrollViewCallbacks callbacks;
    private int scrollY;
    private int downScrollY;
    private boolean dragging;
    private boolean firstScroll;

    void onScrolled(int newScrollY) {
        scrollY = newScrollY;
        if (callbacks != null) {
            callbacks.onScrollChanged(scrollY, firstScroll, dragging);
            // Only the first report after a touch-down carries firstScroll true. While no
            // callbacks are set, the flag is left as it is.
            firstScroll = false;
        }
    }

    void onTouchEvent(MotionEvent ev) {
        if (callbacks == null) {
            return;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                firstScroll = true;
                downScrollY = scrollY;
                callbacks.onDownMotionEvent();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // For example, a down at 200 and an up at 350 give UP; equal positions give STOP.
                ScrollState state = scrollY > downScrollY ? ScrollState.UP : scrollY < downScrollY ? ScrollState.DOWN : ScrollState.STOP;
                callbacks.onUpOrCancelMotionEvent(state);
                break;
        }
    }
}
