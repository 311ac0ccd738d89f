package touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for long-press drag reordering of a vertical list: rows the
 * DragPermission allows (all rows without one) can be dragged up and down, and each move is
 * passed to the adapter when it is an ItemTouchAdapter. A permission that is an OnItemMoveListener
 * lets rows move in any direction and makes the moves itself.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final DragPermission permission;
    private boolean longPressDragEnabled = true;

    public ItemTouchCallback(DragPermission permission) {
        this.permission = permission;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (permission instanceof OnItemMoveListener) {
            return permission.isDraggable(viewHolder.getAdapterPosition()) ? makeMovementFlags(ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) : 0;
        }
        if (permission != null && !permission.isDraggable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (permission instanceof OnItemMoveListener) {
            if (!((OnItemMoveListener) permission).onItemMove(from, to)) {
                return false;
            }
            recyclerView.getAdapter().notifyItemMoved(from, to);
            return true;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ItemTouchAdapter) {
            ((ItemTouchAdapter) adapter).onItemMove(from, to);
        }
        if (adapter != null) {
            adapter.notifyItemMoved(from, to);
        }
        return true;
    }

    /** Off: rows are dragged only through ItemTouchHelper.startDrag (a drag handle). */
    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onDragFinished();
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface DragPermission {
        boolean isDraggable(int position);
    }
}
