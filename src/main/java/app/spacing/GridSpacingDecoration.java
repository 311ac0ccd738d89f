/*
 * Adds top space above the first row and bottom space below the last row of a RecyclerView. Grids
 * are handled per span group and other linear layouts per position. Inner items keep whatever
 * offsets the superclass sets.
 */
package app.spacing;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends SpacingDecoration {

    private final int top;
    private final int bottom;

    public GridSpacingDecoration(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public int getExtent() {
        // The sum of both ends, since each is applied once per list.
        return top + bottom;
    }

    @Override
    public int getLeadingSpacing() {
        return top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this check must come first or grids
        // would be treated as plain lists.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Rows are span groups. With 3 spans and 7 single-span items, items 0–2 are group 0
            // and item 6 is group 2, so items 0–2 get the top space and item 6 gets the bottom
            // space.
            int currentSpanGroup = spanSizeLookup.getSpanGroupIndex(parent.getChildAdapterPosition(view), gridLayoutManager.getSpanCount());
            int firstSpanGroup = spanSizeLookup.getSpanGroupIndex(0, gridLayoutManager.getSpanCount());
            int lastSpanGroup = spanSizeLookup.getSpanGroupIndex(parent.getAdapter().getItemCount() - 1, gridLayoutManager.getSpanCount());
            if (currentSpanGroup == firstSpanGroup) {
                outRect.top = top;
            }
            if (currentSpanGroup == lastSpanGroup) {
                outRect.bottom = bottom;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int itemPosition = parent.getChildAdapterPosition(view);
            if (itemPosition == 0) {
                outRect.top = top;
            }
            // With a single item, position 0 gets both the top and the bottom space.
            if (parent.getAdapter() != null && itemPosition == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = bottom;
            }
        }
    }
}
