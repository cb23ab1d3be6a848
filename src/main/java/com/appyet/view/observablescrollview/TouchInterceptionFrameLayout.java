/*
 * Asks the listener on each down and move whether to take the gesture from the children. Once
 * interception starts, the rest of the gesture comes to onTouchEvent, which reports each move's
 * distance and the gesture's end. Without a listener, the layout acts as a plain FrameLayout.
 */
package com.appyet.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that lets a listener take the touch gestures from its children (to move the app bar while they scroll).
 */
public class TouchInterceptionFrameLayout extends FrameLayout {

    public interface TouchInterceptionListener {
        boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY);

        void onDownMotionEvent(MotionEvent ev);

        void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY);

        void onUpOrCancelMotionEvent(MotionEvent ev);
    }

    private TouchInterceptionListener listener;
    private float lastX, lastY;
    private boolean intercepting;

    public TouchInterceptionFrameLayout(Context context) {
        super(context);
    }

    public TouchInterceptionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollInterceptionListener(TouchInterceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                // At the down there is no movement yet, so the listener gets moving false and zero
                // distances.
                intercepting = listener.shouldInterceptTouchEvent(ev, false, 0, 0);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY stay at the down point here, so diffX and diffY are the total
                // drag so far. For example, a down at y 500 and a move to 470 give diffY -30.
                intercepting = listener.shouldInterceptTouchEvent(ev, true, ev.getX() - lastX, ev.getY() - lastY);
                break;
        }
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDownMotionEvent(ev);
                // Claiming the down keeps the following moves and the up coming here when no child
                // takes the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                listener.onMoveMotionEvent(ev, ev.getX() - lastX, ev.getY() - lastY);
                // After a move is handled here, the next distance is measured from this point
                // rather than from the down.
                lastX = ev.getX();
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the flag so the next gesture starts without interception.
                intercepting = false;
                listener.onUpOrCancelMotionEvent(ev);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
