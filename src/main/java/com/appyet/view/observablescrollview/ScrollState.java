package com.appyet.view.observablescrollview;

/**
 * Direction of a finished scroll gesture: UP when the content moved up (the view scrolled further down).
 */
public enum ScrollState {
    /**
     * STOP when the position at lift equals the one at touch-down.
     */
    STOP,
    UP,
    DOWN
}
