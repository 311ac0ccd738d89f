/*
 * Lists browsing history as a mix of date header rows and history rows, all taken from one grouped
 * list. A separate flat list is kept for search panels to filter. Each entry's isVisited flag
 * gives its view type, and onCreateViewHolder and onBindViewHolder use that type to pick the date
 * holder or the history holder. Edit mode, the selected-items list and the search keyword are
 * adapter state pushed into every history holder at bind, so changes to them take effect when rows
 * are rebound. Several methods are alternate names that forward to the same fields.
 */
package app.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.R;

import app.ui.callback.ItemEventListener;
import ui.holder.HistoryDateHolder;
import ui.holder.HistoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The display list, with date header rows mixed in. Every position, view type and bind reads
     * this list, and a null list counts as empty.
     */
    private List<UserHistoryItem> items;
    /**
     * Held only for callers: binding and counting never read it.
     */
    private List<UserHistoryItem> visibleItems;
    private final LayoutInflater inflater;
    private final Activity activity;
    private boolean editMode = false;
    private ItemEventListener listener;
    /**
     * The same list object is handed to each history holder at bind time. It stays null until
     * setSelectedItems is called.
     */
    private ArrayList<UserHistoryItem> selectedItems = null;
    private String searchKeyword;


    public HistoryAdapter(Activity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
    }


    @Override
    public int getItemViewType(int position) {
        // A row whose isVisited() is true is drawn as a date header (type 0); every other row is a
        // history record (type 1).
        return items.get(position).isVisited() ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public List<UserHistoryItem> getItems() {
        return items;
    }

    /**
     * Counts records only and skips date rows: a list of 2 headers and 5 records gives 5.
     */
    public int getRecordCount(){
        if(items == null){
            return 0;
        }

        int i = 0;
        for (UserHistoryItem ii : items){
            if(!ii.isVisited()){
                i++;
            }
        }
        return i;
    }

    /**
     * Builds a new list on each call, so the caller can change it without touching items.
     */
    public List<UserHistoryItem> getRecords(){
        List<UserHistoryItem> l = new ArrayList<>();
        if(items == null){
            return l;
        }
        for (UserHistoryItem ii : items){
            if(!ii.isVisited()){
                l.add(ii);
            }
        }
        return l;
    }

    public List<UserHistoryItem> getVisibleItems() {
        return visibleItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
            historyViewHolder.setSelectionMode(editMode);
            // Mode and selection are pushed in before bind, so the holder draws its check state
            // from the current values.
            historyViewHolder.setSelectedItems(selectedItems);
            historyViewHolder.bind(items.get(position), searchKeyword);
            return;
        }
        ((HistoryDateHolder) holder).bindDate(items.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is examined. A "theme" payload restyles the row without rebinding
        // its data; anything else falls through to the full bind.
        if (!payloads.isEmpty() && "theme".equals(payloads.get(0))) {
            if (holder instanceof HistoryDateHolder) {
                ((HistoryDateHolder) holder).refreshTheme();
            } else if (holder instanceof HistoryViewHolder) {
                ((HistoryViewHolder) holder).refreshTheme();
            }
            return;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.browser_item_history_date, parent, false);
            return new HistoryDateHolder(view);
        } else {
            View view = inflater.inflate(R.layout.browser_item_history, parent, false);
            // The listener current at creation time is passed in, so a later setListener reaches
            // only holders created after it.
            return new HistoryViewHolder(activity, view, listener);
        }
    }

    /**
     * None of the setters notify RecyclerView, so the list redraws only after the caller's own
     * notify call.
     */
    public void setItems(List<UserHistoryItem> items) {
        this.items = items;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public void setVisibleItems(List<UserHistoryItem> visibleItems) {
        this.visibleItems = visibleItems;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setSelectedItems(ArrayList<UserHistoryItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setCheckMode(boolean checkMode) {
        setEditMode(checkMode);
    }

    public void setItemEventListener(ItemEventListener listener) {
        setListener(listener);
    }

    /**
     * Items grouped by day, date header rows included (BrowserUtils.groupHistoryByDate).
     */
    public void setGroupedItems(List<UserHistoryItem> items) {
        setItems(items);
    }

    public List<UserHistoryItem> getDisplayItems() {
        return items;
    }

    public List<UserHistoryItem> getAllItems() {
        return getRecords();
    }

    public int getDataCount() {
        return getRecordCount();
    }

    public void setKeyword(String keyword) {
        setSearchKeyword(keyword);
    }

    public void setData(List<UserHistoryItem> items) {
        setItems(items);
    }

    /** The flat history (no date rows) the screen loaded; the search panels filter this list. */
    public List<UserHistoryItem> getData() {
        return visibleItems;
    }
}
