package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for Duolingo's RtlViewPager (not served): the app uses it only through the ViewPager API.
 */
public class RtlViewPager extends ViewPager {

    /**
     * Pages are not mirrored in right-to-left layouts in this stub, unlike Duolingo's
     * RtlViewPager.
     */
    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
