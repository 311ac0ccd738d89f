/*
 * Holds a private copy of the items and hands view-type lookup, layout choice and binding to an
 * ItemViewDelegateManager. A view type returned by `getItemViewType` is the key `addDelegate`
 * assigned, and `onCreateViewHolder` uses it to get that binder's layout. Delegates must be added
 * before the list first lays out. `setItems` replaces the contents and triggers a full rebind.
 */
package app.ui.delegate;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MultiTypeAdapter<T> extends RecyclerView.Adapter<HolderView> {

    protected BaseActivity activity;

    protected ItemViewDelegateManager delegateManager;

    protected List<T> items;

    private List<HolderView> holders = new ArrayList<>();

    public MultiTypeAdapter(BaseActivity activity, List<T> objects) {
        this.activity = activity;
        // Copying the elements means later changes to the caller's list do not affect the adapter.
        this.items = new ArrayList<>();
        if (null != objects && objects.size() > 0) {
            this.items.addAll(objects);
        }
        this.delegateManager = new ItemViewDelegateManager<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!hasDelegates()) {
            // With no delegates, RecyclerView's default type is used.
            return super.getItemViewType(position);
        }
        return this.delegateManager.getItemViewType(this.items.get(position), position);
    }

    public MultiTypeAdapter<T> addItemDelegate(ItemBinder<T> delegate) {
        this.delegateManager.addDelegate(delegate);
        return this;
    }

    public void convert(HolderView holder, T item) {
        // Binding uses the holder's adapter position rather than the index passed to
        // `onBindViewHolder`.
        this.delegateManager.convert(this.activity, holder, item, holder.getAdapterPosition());
    }

    protected boolean isItemClickable(int viewType) {
        return true;
    }

    @Override
    public void onBindViewHolder(HolderView holderView, int i) {
        convert(holderView, this.items.get(i));
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = this.delegateManager.getDelegate(viewType).getItemLayoutId();
        HolderView holder = HolderView.create(activity, parent, layoutId);
        // The subclass hook runs before click listeners are attached.
        onViewHolderCreated(holder, holder.getView());
        bindClickListeners(parent, holder, viewType);
        return holder;
    }

    public void onViewHolderCreated(HolderView holderView, View itemView) {
    }

    public void setItems(List<T> objects) {
        // A null or empty list leaves the adapter empty; `notifyDataSetChanged` rebinds every row.
        this.items.clear();
        if (null != objects && objects.size() > 0) {
            this.items.addAll(objects);
        }
        notifyDataSetChanged();
    }

    protected void bindClickListeners(final ViewGroup parent, final HolderView holder, final int viewType) {
        // Subclasses return false for a view type to leave its rows without listeners.
        if (!isItemClickable(viewType)) {
            return;
        }

        holder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.getView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });
    }


    protected boolean hasDelegates() {
        // True once at least one delegate has been added.
        return this.delegateManager.getDelegateCount() > 0;
    }

}
