/*
 * Lets a RecyclerView item be dragged in any direction and hands each step of the drag to a
 * MoveListener before the views move. Long-press start is left to the ItemTouchHelper default, and
 * swiping never happens because no swipe flags are set.
 */
package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag reordering of a horizontal strip; every move is handed to the listener, which reorders its
 * data, and the adapter is told of the move.
 */
public class DragMoveCallback extends ItemTouchHelper.Callback {

    public interface MoveListener {
        void onMove(int fromPosition, int toPosition);
    }

    private final MoveListener listener;

    public DragMoveCallback(MoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A holder that is being removed or rebound reports NO_POSITION; that step is refused so
        // the listener never receives -1.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
            return false;
        }
        // The listener reorders its data first, so the data already matches the new order when
        // notifyItemMoved moves the views.
        listener.onMove(from, to);
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyItemMoved(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
