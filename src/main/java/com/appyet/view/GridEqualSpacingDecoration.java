/*
 * Gives every grid cell half the spacing on each side, so neighbouring cells end up one full
 * spacing apart. It then adds the top padding to cells in the first row and the bottom padding to
 * cells in the last row.
 */
package com.appyet.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The same space around every cell of a grid, with room above the first row (under the app bar) and below the last.
 */
public class GridEqualSpacingDecoration extends RecyclerView.ItemDecoration {

    public final float spacing;
    public final int topPadding;
    public final int bottomPadding;

    public GridEqualSpacingDecoration(float spacingPx, int topPaddingPx, int bottomPaddingPx) {
        spacing = spacingPx;
        topPadding = topPaddingPx;
        bottomPadding = bottomPaddingPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The float spacing is halved and rounded. For example, 10.5px gives Math.round(5.25) = 5
        // per side, so neighbours sit 10px apart.
        int half = Math.round(spacing / 2);
        outRect.set(half, half, half, half);
        int position = parent.getChildAdapterPosition(view);
        // A view being removed or not yet bound has no adapter position, so it keeps only the base
        // half spacing.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int row = position;
        int lastRow = state.getItemCount() - 1;
        // Without a GridLayoutManager, each item counts as its own row. With one, rows come from
        // the span lookup: 7 items in 3 spans put item 6 in row 2, which is the last row.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
            row = grid.getSpanSizeLookup().getSpanGroupIndex(position, grid.getSpanCount());
            lastRow = grid.getSpanSizeLookup().getSpanGroupIndex(lastRow, grid.getSpanCount());
        }
        if (row == 0) {
            outRect.top += topPadding;
        }
        if (row == lastRow) {
            outRect.bottom += bottomPadding;
        }
    }
}
