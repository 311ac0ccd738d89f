/*
 * Shows the browser's open web views as a list of tabs through WebTabHolder, marking the one
 * TabManager reports as current. The tab list is the caller's own ArrayList, so its size and order
 * drive the rows directly. Row layout and holder style follow an adapter-wide viewType field set
 * with setViewType, not the per-position type RecyclerView passes in.
 */
package app.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.TabManager;

import app.ui.callback.ItemEventListener;
import util.ListUtils;
import ui.holder.WebTabHolder;

import java.util.ArrayList;

public class TabListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ArrayList<CustomWebView> tabs;
    private final TabManager tabManager;
    /**
     * Adapter-wide style, 0 by default; a change affects only holders created afterwards.
     */
    private int viewType;
    private ItemEventListener listener;

    public TabListAdapter(ArrayList<CustomWebView> tabs, Activity activity, TabManager tabManager) {
        viewType = 0;
        this.tabs = tabs;
        this.activity = activity;
        this.tabManager = tabManager;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(tabs);
    }

    public int getLayoutId(int viewType) {
        throw null;
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the tab list are ignored.
        if (position >= 0 && position < getItemCount()) {
            // A tab counts as current when it is the very object returned by
            // tabManager.getCurrentTab(), compared by reference.
            if (holder instanceof WebTabHolder) {
                ((WebTabHolder) holder).bindWebView(tabs.get(position), tabs.get(position) == tabManager.getCurrentTab());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the viewType field, not the viewType parameter.
        View v = LayoutInflater.from(activity).inflate(getLayoutId(this.viewType), parent, false);
        return new WebTabHolder(v, listener, this.viewType);
    }
}
