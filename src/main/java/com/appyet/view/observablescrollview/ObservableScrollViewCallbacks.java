/*
 * Receives scroll positions, and the start and end of touch gestures, from the observable scroll
 * views.
 */
package com.appyet.view.observablescrollview;

public interface ObservableScrollViewCallbacks {

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
