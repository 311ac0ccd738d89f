package browser;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;

import app.tabs.TabDeckFragment;

/**
 * Swipe a tab sideways in the tab list/grid to close it: the swipe goes to the fragment as a click
 * on the tab's close button, so it takes the same path as that button.
 */
public class TabGestureHelper extends ItemTouchHelper.SimpleCallback {
    private final TabDeckFragment fragment;

    public TabGestureHelper(TabDeckFragment fragment, Activity activity) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.fragment = fragment;
        RecyclerView recyclerView = fragment.rootView == null ? null : (RecyclerView) fragment.rootView.findViewById(R.id.recyclerview);
        if (recyclerView != null) {
            new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        View closeView = viewHolder.itemView.findViewById(R.id.tab_picture_close);
        int position = viewHolder.getAdapterPosition();
        RecyclerView.Adapter<?> adapter = viewHolder.getBindingAdapter();
        if (closeView == null || adapter == null || position == RecyclerView.NO_POSITION) {
            return;
        }
        int countBefore = adapter.getItemCount();
        fragment.onItemClick(viewHolder, closeView, position);
        if (adapter.getItemCount() == countBefore) {
            // Not closed (e.g. an item animation was running): bring the swiped item back.
            adapter.notifyItemChanged(position);
        }
    }
}
