/*
 * Shows a separate empty view in place of this list whenever the adapter has no items. A data
 * observer is moved from the old adapter to the new one on every setAdapter call. Each count
 * change, adapter swap or empty-view assignment runs one check that shows exactly one of the two
 * views.
 */
package com.prisario.deepcleanmodel.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VideoRecyclerView extends RecyclerView {

  private View emptyView;

  /**
   * Only these three callbacks can change the item count here, so only they re-check emptiness;
   * per-item change and move events leave visibility as it is.
   */
  private final AdapterDataObserver adapterDataObserver = new AdapterDataObserver() {
    @Override
    public void onChanged() {
      updateEmptyView();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      updateEmptyView();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      updateEmptyView();
    }
  };

  public VideoRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  private void updateEmptyView() {
    // Without both an empty view and an adapter nothing is toggled. For example, an adapter with a
    // count of 0 shows the empty view and sets the list to GONE, and a count of 3 reverses that.
    if (emptyView != null && getAdapter() != null) {
      int count = getAdapter().getItemCount();
      boolean isEmpty = count == 0;
      emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
      setVisibility(isEmpty ? GONE : VISIBLE);
    }
  }

  @Override
  public void setAdapter(Adapter adapter) {
    // Unregister from the outgoing adapter first, so its later changes can no longer toggle
    // visibility for a list that has stopped showing it.
    Adapter old = getAdapter();
    if (old != null)
      old.unregisterAdapterDataObserver(adapterDataObserver);
    super.setAdapter(adapter);
    if (adapter != null)
      adapter.registerAdapterDataObserver(adapterDataObserver);
    updateEmptyView();
  }

  public void setEmptyView(View emptyView) {
    this.emptyView = emptyView;
    // refresh state
    updateEmptyView();
  }
}
