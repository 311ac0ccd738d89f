/*
 * Adapts ItemTouchHelper so RecyclerView items can be reordered by long-press drag and, if
 * enabled, swiped left. An optional PositionFilter pins positions: a pinned item can't be picked
 * up, and nothing can be dropped onto it. A move is allowed only between items of the same view
 * type. When the adapter implements ItemMoveHandler, its onItemMove result decides whether the
 * move happens, and onMoved then notifies the adapter so the views swap.
 */
package app.browser.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DragItemCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    /**
     * Can be changed at any time through setDragEnabled; swipe support is fixed at construction.
     */
    private boolean dragEnabled = true;
    private final boolean swipeEnabled;
    private final PositionFilter positionFilter;

    /**
     * Return false to lock a position. A null filter allows every position.
     */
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
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 turns off both drag and swipe for this holder, so a pinned item can't move
        // at all.
        if (positionFilter != null && !positionFilter.isPositionAllowed(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags;
        RecyclerView.LayoutManager l = recyclerView.getLayoutManager();
        // Grids allow drag in all four directions (15). Any other layout manager, for example a
        // LinearLayoutManager list, gets only up and down (3).
        if (l instanceof GridLayoutManager || l instanceof StaggeredGridLayoutManager) {
            // up | down | left | right
            dragFlags = 15;
        } else {
            // up | down
            dragFlags = 3;
        }
        // left
        final int swipeFlags = swipeEnabled ? 4 : 0;
        return androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Checks the drop target as well, so a movable item can't displace a pinned one.
        if (positionFilter != null && !positionFilter.isPositionAllowed(target.getAdapterPosition())) {
            return false;
        }
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Without an ItemMoveHandler, true is returned and the views move while the adapter's data
        // stays as it was.
        if (recyclerView.getAdapter() instanceof ItemMoveHandler) {
            return ((ItemMoveHandler) recyclerView.getAdapter()).onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target,
                  int toPos, int x, int y) {
        // Positions are read back from the holders, so the handler's onItemMove should already
        // have reordered the data before this notification.
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    }
}
