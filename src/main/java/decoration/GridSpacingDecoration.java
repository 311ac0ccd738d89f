/*
 * Computes spacing offsets for RecyclerView lists and grids. getItemOffsets derives an item's
 * column and row from its adapter position and the span count. In grids it splits each gap between
 * neighbouring columns so every column loses the same width. Single-column and horizontal lists
 * get a gap before every item except the first. Finally it adds startSpacing and endSpacing at the
 * list's outer ends.
 */
package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the editor's lists and grids: spacing between items across (horizontal) and/or down
 * (vertical), plus extra space before the first and after the last item of the list.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean horizontal;
    private final boolean vertical;
    private final int startSpacing;
    private final int endSpacing;

    /** (gallery-app) Grid spacing both ways, with edgeSpacing before the first and after the last item. */
    public GridSpacingDecoration(int spacing, int edgeSpacing) {
        this(spacing, true, true, edgeSpacing, edgeSpacing);
    }

    public GridSpacingDecoration(int spacing, boolean horizontal, boolean vertical) {
        this(spacing, horizontal, vertical, 0, 0);
    }

    public GridSpacingDecoration(int spacing, boolean horizontal, boolean vertical, int startSpacing, int endSpacing) {
        this.spacing = spacing;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.startSpacing = startSpacing;
        this.endSpacing = endSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any manager that is not a GridLayoutManager counts as one span. The column and row
        // arithmetic below assumes that every item takes exactly one span.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        // GridLayoutManager extends LinearLayoutManager, so a horizontal grid also takes the
        // horizontal edge branch further down.
        boolean listHorizontal = manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
        int column = position % spanCount;
        int row = position / spanCount;
        // With 7 items in 3 spans, lastRow is 2, and that row holds only item 6.
        int lastRow = (count - 1) / spanCount;
        if (spanCount > 1) {
            if (horizontal) {
                // Example with spacing 12 and 3 columns: column 0 gets left 0 and right 8, column
                // 1 gets 4 and 4, and column 2 gets 8 and 0. Each column gives up 8 pixels and
                // each gap totals 12.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
            }
            // Row 0 gets no top gap, so the grid's top edge is spaced only by startSpacing.
            if (vertical && row > 0) {
                outRect.top = spacing;
            }
        } else if (listHorizontal) {
            if (horizontal && position > 0) {
                outRect.left = spacing;
            }
        } else if (vertical && position > 0) {
            outRect.top = spacing;
        }
        if (listHorizontal) {
            // In a horizontal list, the start spacing goes left of position 0 and the end spacing
            // goes right of the last item.
            if (position == 0) outRect.left += startSpacing;
            if (position == count - 1) outRect.right += endSpacing;
        } else {
            // In other layouts, every item in the first row gets startSpacing above it and every
            // item in the last row gets endSpacing below it. For example, with 7 items in 3 spans,
            // items 0 to 2 are padded at the top and item 6 at the bottom.
            if (row == 0) outRect.top += startSpacing;
            if (row == lastRow) outRect.bottom += endSpacing;
        }
    }
}
