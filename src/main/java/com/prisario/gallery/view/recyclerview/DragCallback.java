/*
 * Decides per position whether a RecyclerView item can be long-pressed and dragged, and routes
 * each move and the end of each drag. ItemTouchHelper calls getMovementFlags when a drag would
 * start, canDropOver and onMove as the item passes others, onSelectedChanged when the drag begins
 * and clearView when it ends. The shared accept check and the dragEnabled flag gate each of these
 * steps. Swiping is off, so onSwiped never has work to do.
 */
package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag for album grids and lists. Only positions the predicate accepts can be dragged
 * or be a drop target; the move goes to the adapter when it is an ItemDragListener, and a holder
 * that is an ItemStateCallback is told when its drag starts and ends.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /**
     * Chooses which adapter positions take part in dragging; a null filter lets every valid
     * position through.
     */
    public interface PositionFilter {
        boolean accept(int position);
    }

    private final PositionFilter filter;
    /**
     * Starts true and is returned by isLongPressDragEnabled, so setting it false stops new
     * long-press drags from starting.
     */
    private boolean dragEnabled = true;

    public DragCallback(PositionFilter filter) {
        this.filter = filter;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    protected boolean accept(int position) {
        // NO_POSITION (-1) comes from a holder whose item is being removed or is not yet bound; it
        // is rejected before the filter runs, so a filter only ever sees real positions.
        return position != RecyclerView.NO_POSITION && (filter == null || filter.accept(position));
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean ItemTouchHelper never starts a drag on this holder.
        if (!accept(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // A grid can move items sideways between columns, so all four directions are allowed
        // there; any other layout only moves items up and down. No swipe flags are given.
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Keeps rejected positions, such as headers, fixed in place: a dragged item cannot land on
        // them.
        return accept(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Positions are read again on every step because earlier moves in the same drag shift
        // them; returning false leaves the holder where it is.
        if (!accept(from) || !accept(to)) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // An ItemDragListener adapter gets the move and this class does not notify it, so
        // reordering the data and notifying are left to that adapter; a plain adapter only gets
        // notifyItemMoved, which moves the views without touching its data.
        if (adapter instanceof ItemDragListener) {
            ((ItemDragListener) adapter).onItemMoved(from, to);
        } else if (adapter != null) {
            adapter.notifyItemMoved(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Only the start of a drag is reported here, because the idle state that ends a drag
        // arrives with a null holder; the end is reported from clearView instead.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemStateCallback) {
            ((ItemStateCallback) viewHolder).onDragStarted();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the dragged holder is released and settled, so the holder resets its look and
        // the adapter learns the whole drag is over rather than a single step.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemStateCallback) {
            ((ItemStateCallback) viewHolder).onDragFinished();
        }
        if (recyclerView.getAdapter() instanceof ItemDragListener) {
            ((ItemDragListener) recyclerView.getAdapter()).onDragFinished();
        }
    }
}
