/*
 * Sets each cell's offsets from its adapter position alone: the column is the position modulo
 * spanCount, and the first row is the first spanCount positions. Each cell's left and right
 * offsets add up to the same total, and a right offset plus the next column's left offset always
 * equals spacing.
 */
package io.syteno.dmsaverforinsta.ui.thread;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid with spanCount columns; includeEdge adds them around the
 * grid too.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int mSpanCount;
    private final int mSpacing;
    private final boolean mIncludeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        // Each column gives up the same share of the gaps, so all cells keep one width.
        if (mIncludeEdge) {
            // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left 12, 8, 4 and right 4,
            // 8, 12, so each cell loses 16 and every inner gap is 12.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            // Only the first row gets a top gap, while every row gets a bottom gap, so each row
            // boundary is spaced once.
            if (position < mSpanCount) outRect.top = mSpacing;
            outRect.bottom = mSpacing;
        } else {
            // With spanCount 3 and spacing 12, columns 0, 1 and 2 get left 0, 4, 8 and right 8, 4,
            // 0, so each cell loses 8, inner gaps are 12 and the outer edges stay flush.
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            // Rows after the first get a top gap; no row gets a bottom gap.
            if (position >= mSpanCount) outRect.top = mSpacing;
        }
    }
}
