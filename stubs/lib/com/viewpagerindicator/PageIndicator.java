package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the ViewPagerIndicator library's PageIndicator (the published one is built on android.support): an
 * indicator that follows a pager and hands the pager's page events on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /** Follows this pager; it must have its adapter. */
    void setViewPager(ViewPager view);

    /** Moves the pager to this page. */
    void setCurrentItem(int item);

    /** Receives the pager's page events through the indicator. */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
