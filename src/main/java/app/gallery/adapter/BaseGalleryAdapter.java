/*
 * Base RecyclerView adapter that puts an optional header view before the data items and hides that
 * offset from subclasses. The item count, view type, bind and create methods all check headerView,
 * keep position 0 and view type 0 for the header, and pass subclasses data indexes already shifted
 * back by one. Subclasses supply the count, binding and holder creation by overriding any method
 * in three fall-through chains. If none of the create chain is overridden, it ends in an
 * exception. Grid and staggered layouts are adjusted so the header, and in grids also view type 2,
 * spans the full width.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class BaseGalleryAdapter extends RecyclerView.Adapter<BaseGalleryAdapter.BaseGalleryViewHolder> {
    private View headerView;

    @Override
    public int getItemCount() {
        // Example: with a header and 5 data items the adapter reports 6 items; without a header it
        // reports 5.
        return headerView == null ? getDataCount() : (1 + getDataCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0 only when a header exists, and every other position is type 1.
        // Subclasses that need more types override this.
        return headerView == null ? 1 : (position == 0 ? 0 : 1);
    }

    /**
     * The number of data items. Subclasses give it under one of the names below; each name falls
     * through to the next, so overriding any one of them is enough.
     */
    protected int getDataCount() {
        return getDataItemCount();
    }

    protected int getDataItemCount() {
        return getCount();
    }

    protected int getCount() {
        return getGroupCount();
    }

    protected int getGroupCount() {
        // End of the count chain: a subclass that overrides none of these names shows no data
        // items.
        return 0;
    }

    public int getDataPosition(BaseGalleryViewHolder holder) {
        // Turns a holder's layout position into a data index; for example, layout position 3 with
        // a header is data index 2.
        return headerView == null ? holder.getLayoutPosition() : (holder.getLayoutPosition() - 1);
    }

    /** Binds a data item; subclasses override this or one of the names it falls through to. */
    public void bindItem(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        onBindItemHolder(holder, position, payloads);
    }

    public void onBindItemHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        onBindHolder(holder, position, payloads);
    }

    public void onBindHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        bindHolder(holder, position, payloads);
    }

    public void bindHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        bindViewHolder(holder, position, payloads);
    }

    public void bindViewHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        onBindGalleryViewHolder(holder, position, payloads);
    }

    public void onBindGalleryViewHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        bindItemHolder(holder, position, payloads);
    }

    /**
     * End of the bind chain; by default nothing is bound.
     */
    public void bindItemHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
    }

    @Override
    public void onBindViewHolder(BaseGalleryViewHolder holder, int position) {
        // The header holder needs no binding. Data positions move down by one when a header
        // exists. This form passes null payloads, which the payload-checking subclasses treat as a
        // full bind.
        if (getItemViewType(position) == 0) {
            return;
        }
        bindItem(holder, headerView == null ? position : (position - 1), null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup: view types 0 and 2 take all columns and
        // every other type takes one. Other layout managers are left as they are.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == 0 || getItemViewType(position) == 2) ?
                            gridManager.getSpanCount() : 1;
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        // Payload form used for partial updates. The payloads are passed on so that subclasses can
        // skip a full rebind.
        if (getItemViewType(position) == 0) {
            return;
        }
        bindItem(holder, headerView == null ? position : (position - 1), payloads);
    }

    /** Creates a data holder; subclasses override this or one of the names it falls through to. */
    public BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return onCreateItemHolder(parent, viewType);
    }

    public BaseGalleryViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    public BaseGalleryViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseGalleryViewHolder createHolder(ViewGroup parent, int viewType) {
        return onCreateGalleryViewHolder(parent, viewType);
    }

    public BaseGalleryViewHolder onCreateGalleryViewHolder(ViewGroup parent, int viewType) {
        // Reached only when no subclass created a holder for this view type; it fails with the
        // type in the message instead of returning no holder.
        throw new IllegalStateException("no holder for view type " + viewType);
    }

    @Override
    public BaseGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every header holder wraps the same headerView instance.
        if (headerView != null && viewType == 0) {
            return new BaseGalleryViewHolder(headerView);
        }
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(BaseGalleryViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Non-header holders are set explicitly to not full-span, so reused staggered layout
        // params never keep a full-span flag.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
            // In a staggered grid, the header at position 0 spans the full width when a header
            // is set.
            slp.setFullSpan(headerView != null && holder.getLayoutPosition() == 0);
        }
    }


    public static class BaseGalleryViewHolder extends RecyclerView.ViewHolder {
        public BaseGalleryViewHolder(View itemView) {
            super(itemView);
        }

    }
}
