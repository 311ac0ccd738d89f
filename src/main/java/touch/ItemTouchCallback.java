package touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for long-press drag reordering of a vertical list: rows the
 * DragPermission allows (all rows without one) can be dragged up and down, and each move is
 * passed to the adapter when it is an ItemTouchAdapter.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final DragPermission permission;

    public ItemTouchCallback(DragPermission permission) {
        this.permission = permission;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (permission != null && !permission.isDraggable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof ItemTouchAdapter) {
            ((ItemTouchAdapter) adapter).onItemMove(from, to);
        }
        if (adapter != null) {
            adapter.notifyItemMoved(from, to);
        }
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface DragPermission {
        boolean isDraggable(int position);
    }
}
