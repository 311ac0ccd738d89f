package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.List;

/**
 * Adapter with an optional header view at position 0. View type 0 is the header and 1 is data.
 * Subclasses receive data positions with the header already removed.
 */
public abstract class BaseGalleryAdapter extends RecyclerView.Adapter<BaseGalleryAdapter.BaseGalleryViewHolder> {
    private View headerView;

    @Override
    public int getItemCount() {
        return headerView == null ? getDataCount() : (1 + getDataCount());
    }

    @Override
    public int getItemViewType(int position) {
        return headerView == null ? 1 : (position == 0 ? 0 : 1);
    }

    protected abstract int getDataCount();

    public int getDataPosition(BaseGalleryViewHolder holder) {
        // Uses the layout position. With a header, layout position 3 becomes data index 2.
        return headerView == null ? holder.getLayoutPosition() : (holder.getLayoutPosition() - 1);
    }

    public abstract void bindItem(BaseGalleryViewHolder holder, int position, List<Object> payloads);

    @Override
    public void onBindViewHolder(BaseGalleryViewHolder holder, int position) {
        // The header holder has nothing to bind.
        if (getItemViewType(position) == 0) {
            return;
        }
        bindItem(holder, getDataPosition(holder), null);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // The lookup is installed only if a GridLayoutManager is already set when the adapter
            // is attached.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header and view type 2 span the whole row. Every other item takes one
                    // span.
                    return (getItemViewType(position) == 0 || getItemViewType(position) == 2) ?
                            gridManager.getSpanCount() : 1;
                }
            });

        }
    }

    @Override
    public void onBindViewHolder(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        if (getItemViewType(position) == 0) {
            return;
        }
        bindItem(holder, getDataPosition(holder), payloads);
    }

    public abstract BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType);

    @Override
    public BaseGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the single header view.
        if (headerView != null && viewType == 0) {
            return new BaseGalleryViewHolder(headerView);
        }
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(BaseGalleryViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
            // In a staggered grid, the item at position 0 spans the full width whether or not a
            // header is set.
            slp.setFullSpan(holder.getLayoutPosition() == 0);
        }
    }


    public static class BaseGalleryViewHolder extends RecyclerView.ViewHolder {
        public BaseGalleryViewHolder(View itemView) {
            super(itemView);
        }

    }
}
