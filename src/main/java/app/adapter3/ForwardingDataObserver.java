/*
 * Funnels item insertions and removals into onChanged, so an observer that overrides only
 * onChanged also hears about them.
 */
package app.adapter3;

import androidx.recyclerview.widget.RecyclerView;

public class ForwardingDataObserver extends RecyclerView.AdapterDataObserver {
    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
