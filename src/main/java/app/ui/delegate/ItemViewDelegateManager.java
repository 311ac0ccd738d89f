/*
 * Keeps item binders keyed by view type in the order they are added, and routes each item to the
 * first binder whose `isForViewType` accepts it. `getItemViewType` and `convert` scan the same
 * order, so a type reported for an item and the binder that later binds it agree. Binders get the
 * activity through `attach` immediately before each `convert`.
 */
package app.ui.delegate;

import androidx.collection.SparseArrayCompat;

import com.prisario.music.activity.base.BaseActivity;

public class ItemViewDelegateManager<T> {
    SparseArrayCompat<ItemBinder<T>> delegates = new SparseArrayCompat<>();

    public ItemViewDelegateManager<T> addDelegate(ItemBinder<T> delegate) {
        // The key is the current count, so the first delegate gets type 0 and the second type 1; a
        // null delegate is skipped and uses no key.
        int viewType = delegates.size();
        if (delegate != null) {
            delegates.put(viewType, delegate);
        }
        return this;
    }

    public void convert(BaseActivity activity, HolderView holder, T t, int position) {
        int itemCount=delegates.size();
        for(int i=0;i<itemCount;i++){
            ItemBinder<T> itemDelegate=delegates.valueAt(i);
            if(itemDelegate.isForViewType(t,position)){
                // Attaching right before binding means a binder always sees the activity passed
                // for this call before it inflates or reads resources.
                itemDelegate.attach(activity);
                itemDelegate.convert(holder, t,position);
                return;
            }
        }
        // Reached when no binder accepts the item, so every item must be claimed by some delegate.
        throw new IllegalArgumentException(
                "No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }

    public ItemBinder getDelegate(int viewType){
        // Returns null for a view type that was never assigned.
        return delegates.get(viewType);
    }

    public int getDelegateCount(){
        return delegates.size();
    }

    public int getItemViewType(T t, int position) {
        int delegatesCount = delegates.size();
        // Scans in add order, so when several match, the first added decides the view type, as in
        // convert.
        for (int i = 0; i < delegatesCount; i++) {
            ItemBinder<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(t, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException(
                "No ItemViewDelegate added that matches position=" + position + " in data source");
    }
}
