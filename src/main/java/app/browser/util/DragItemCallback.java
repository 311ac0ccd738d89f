package app.browser.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Touch helper callback for drag reorder and optional left swipe, limited by a position filter and
 * by the view type of the items.
 */
public class DragItemCallback extends androidx.recyclerview.widget.f_2.e_2 {

    private boolean dragEnabled = true;
    private final boolean swipeEnabled;
    private final PositionFilter positionFilter;

    public interface PositionFilter {
        boolean isPositionAllowed(int position);
    }

    public DragItemCallback(PositionFilter positionFilter, boolean swipeEnabled) {
        this.positionFilter = positionFilter;
        this.swipeEnabled = swipeEnabled;
    }

    public void setDragEnabled(boolean drag) {
        this.dragEnabled = drag;
    }

    @Override
    public boolean r() {
        return dragEnabled;
    }

    @Override
    public boolean q() {
        return swipeEnabled;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder) {
        // A position the filter rejects gets 0 flags, so it cannot be dragged or swiped.
        if (positionFilter != null && !positionFilter.isPositionAllowed(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags;
        RecyclerView.o_2 l = recyclerView.getLayoutManager();
        // Grids allow moves in all four directions; lists move only vertically.
        if (l instanceof GridLayoutManager || l instanceof StaggeredGridLayoutManager) {
            // up | down | left | right
            dragFlags = 15;
        } else {
            // up | down
            dragFlags = 3;
        }
        // left
        final int swipeFlags = swipeEnabled ? 4 : 0;
        return androidx.recyclerview.widget.f_2.e_2.t(dragFlags, swipeFlags);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.b0_2 source, RecyclerView.b0_2 target) {
        if (positionFilter != null && !positionFilter.isPositionAllowed(target.getAdapterPosition())) {
            return false;
        }
        // Items can only be moved onto a target of the same view type, so a header cannot swap
        // with an item.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (recyclerView.getAdapter() instanceof MovableAdapter) {
            return ((MovableAdapter) recyclerView.getAdapter()).canMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void z(RecyclerView recyclerView, RecyclerView.b0_2 source, int fromPos, RecyclerView.b0_2 target,
                  int toPos, int x, int y) {
        super.z(recyclerView, source, fromPos, target, toPos, x, y);
        if (recyclerView.getAdapter() != null) {
            // This only notifies the adapter; the adapter must already have moved its data, or the
            // view and the data fall out of sync.
            recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.b0_2 viewHolder) {
        super.c(recyclerView, viewHolder);
    }

    @Override
    public void A(RecyclerView.b0_2 viewHolder, int actionState) {
        super.A(viewHolder, actionState);
    }

    @Override
    public void B(RecyclerView.b0_2 viewHolder, int swipeDir) {
    }
}
