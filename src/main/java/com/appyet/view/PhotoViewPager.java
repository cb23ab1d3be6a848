package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.util.PixelLog;

/**
 * The pager of the image viewer: a multi-touch zoom on a page can make ViewPager's touch handling throw, which is
 * ignored.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The exception is logged and the event counts as not intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            PixelLog.warnException(ex);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The exception is logged and the event counts as not handled.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            PixelLog.warnException(ex);
            return false;
        }
    }
}
