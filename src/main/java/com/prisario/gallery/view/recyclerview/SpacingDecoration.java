/*
 * Computes item offsets that keep gaps even across a list or grid: each cell gets half the spacing
 * on every side, so two neighbours together show one full spacing, and cells on the outer rows and
 * columns also get the edge gap on that side. In a GridLayoutManager the row and column come from
 * its SpanSizeLookup; in any other layout each item counts as touching both the left and right
 * edges.
 */
package com.prisario.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gap around every cell of a grid or list: half the spacing on each side of a cell, plus an
 * edge gap around the whole list.
 */
public class SpacingDecoration extends app.spacing.SpacingDecoration implements decoration.SpecialItemDecoration {

    private final int edge;
    private final int spacing;

    public SpacingDecoration(int spacing) {
        this(0, spacing);
    }

    public SpacingDecoration(int edge, int spacing) {
        this.edge = edge;
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    @Override
    public int getExtent() {
        return spacing;
    }

    @Override
    public int getLeadingSpacing() {
        // Top gap of the first item: the edge plus the half spacing every cell gets. Example: edge
        // 16 and spacing 10 give 21.
        return edge + spacing / 2;
    }

    @Override
    public int getDecorationHeight() {
        return getExtent();
    }

    @Override
    public int getDecorationTop() {
        return getLeadingSpacing();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd pixel: spacing 9 gives 4 per side, so neighbours end up 8
        // apart.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        boolean first = position == 0;
        boolean last = adapter != null && position == adapter.getItemCount() - 1;
        boolean leftEdge = true;
        boolean rightEdge = true;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager && adapter != null && position != RecyclerView.NO_POSITION) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanIndex = lookup.getSpanIndex(position, spanCount);
            int row = lookup.getSpanGroupIndex(position, spanCount);
            first = row == 0;
            // The last row is the span group of the final item, so every cell in that row, not
            // only the final one, gets the bottom edge.
            last = row == lookup.getSpanGroupIndex(adapter.getItemCount() - 1, spanCount);
            leftEdge = spanIndex == 0;
            // A cell is on the right edge when it fills up to the last span. Example: span count
            // 3, index 1 and size 2 end at 3, so it gets the right edge; a full-width header with
            // index 0 and size 3 gets both side edges.
            rightEdge = spanIndex + lookup.getSpanSize(position) == spanCount;
        }
        if (first) {
            outRect.top += edge;
        }
        if (last) {
            outRect.bottom += edge;
        }
        if (leftEdge) {
            outRect.left += edge;
        }
        if (rightEdge) {
            outRect.right += edge;
        }
    }
}
