package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Stand-in for the ViewPagerIndicator library's UnderlinePageIndicator: a thumb along the bottom edge that slides with
 * the pager, one page's share of the width (or the width set), in the selected colour.
 */
public class UnderlinePageIndicator extends LinePageIndicator {

    public int thumbWidth;
    public float pageOffset;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedColor(int color) {
        paintSelected.setColor(color);
        invalidate();
    }

    public void setThumbWidth(int px) {
        thumbWidth = px;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The underline is always drawn. The library's indicator fades it out after a delay unless
        // fading is turned off.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float pageWidth = (float) getWidth() / count;
        float width = thumbWidth > 0 ? Math.min(thumbWidth, pageWidth) : pageWidth;
        float left = (currentPage + pageOffset) * pageWidth + (pageWidth - width) / 2f;
        canvas.drawRect(left, 0, left + width, getHeight(), paintSelected);
    }
}
