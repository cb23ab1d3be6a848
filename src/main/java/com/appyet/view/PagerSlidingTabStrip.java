/*
 * Puts a horizontal LinearLayout of equally weighted TextView tabs inside a scroll view, and draws
 * the underline, the moving indicator and the dividers itself in onDraw. setViewPager registers
 * the strip as the pager's page listener and builds the tabs from the pager's adapter. Page scroll
 * callbacks then store the position and offset that onDraw uses to slide the indicator between
 * tabs. The colour and size setters either just redraw or restyle every tab first. All three page
 * events are forwarded to the listener set with setOnPageChangeListener.
 */
package com.appyet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a pager, titled by the pager's adapter: a tap shows its page, and an indicator under
 * the current tab follows the pager, over an underline; dividers stand between the tabs. Page events are handed on.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public final LinearLayout tabs;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener listener;
    public int currentPosition;
    public float currentOffset;
    /**
     * Heights, paddings and the text size are raw pixels, not dp; textSize is applied with
     * COMPLEX_UNIT_PX.
     */
    public int indicatorColor = 0xFF666666, indicatorHeight = 8, underlineColor = 0x1A000000, underlineHeight = 2;
    public int dividerColor = 0x1A000000, dividerPadding = 12, textColor = 0xFF666666, textSize = 36;
    public boolean allCaps = true;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport stretches the tab row to the strip's width, so the weight-1 tabs
        // share that width when they fit.
        setFillViewport(true);
        // This ViewGroup would otherwise skip onDraw, and the underline, indicator and dividers
        // would never appear.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so that its scrolling no longer moves this strip's
        // indicator.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(this);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(this);
        // The indicator starts under the pager's current page rather than tab 0; currentOffset
        // keeps its old value until the first scroll callback.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    // Builds the tabs again from the pager's titles
    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        // The pager must already have an adapter. Its count and titles are read only here, so this
        // must be called again after they change.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the row evenly among the tabs.
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    public void updateTabStyles() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextColor(textColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setAllCaps(allCaps);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before setViewPager, or with an empty adapter, there is no tab to place the indicator
        // under.
        if (tabs.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
        // currentPosition must be a valid tab index; it comes from the pager, so the tab count
        // must match the adapter's count.
        View tab = tabs.getChildAt(currentPosition);
        float left = tab.getLeft(), right = tab.getRight();
        // Between pages, the indicator is interpolated toward the next tab. With offset 0.25, a
        // tab spanning 0–100 and a next tab spanning 100–250, left becomes 25 and right becomes
        // 137.5.
        if (currentOffset > 0 && currentPosition < tabs.getChildCount() - 1) {
            View next = tabs.getChildAt(currentPosition + 1);
            left += currentOffset * (next.getLeft() - left);
            right += currentOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        paint.setColor(dividerColor);
        // Draws one divider at the right edge of every tab except the last, inset dividerPadding
        // from the top and the bottom.
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            View t = tabs.getChildAt(i);
            canvas.drawLine(t.getRight(), dividerPadding, t.getRight(), height - dividerPadding, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only scroll callbacks move the indicator; onPageSelected leaves currentPosition
        // unchanged.
        currentPosition = position;
        currentOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int px) {
        underlineHeight = px;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    public void setDividerPadding(int px) {
        dividerPadding = px;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }
}
