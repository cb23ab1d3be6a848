package com.appyet.view.observablescrollview;

/**
 * A view that scrolls vertically.
 */
public interface Scrollable {

    /**
     * The vertical scroll offset the view is at now.
     */
    int getCurrentScrollY();
}
