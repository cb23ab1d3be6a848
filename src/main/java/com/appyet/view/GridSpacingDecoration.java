/*
 * Gives every cell the full spacing on all four sides, so adjacent cells are two spacings apart.
 * Extra top space goes to the first row and extra bottom space to the last row, as grouped by the
 * grid's span lookup.
 */
package com.appyet.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal spacing around the cells of a grid, with extra space above the first row and below the last.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;
    public final int top;
    public final int bottom;

    public GridSpacingDecoration(int spacing, int top, int bottom) {
        this.spacing = spacing;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The cast requires the RecyclerView to use a GridLayoutManager; any other layout manager
        // throws ClassCastException here.
        GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
        int row = grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
        outRect.set(spacing, spacing, spacing, spacing);
        if (row == 0) {
            outRect.top += top;
        }
        // The last row is found again on each call, as the span group of the final item in the
        // current state.
        if (row == grid.getSpanSizeLookup().getSpanGroupIndex(state.getItemCount() - 1, grid.getSpanCount())) {
            outRect.bottom += bottom;
        }
    }
}
