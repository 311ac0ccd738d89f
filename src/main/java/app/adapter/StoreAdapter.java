/*
 * Shows a list of filter items, some of them downloadable, with a selection highlight and a
 * per-row download progress view. The listener holds the selection as a selected item plus a
 * selected position that is compared with a current position. A row is highlighted only when it
 * holds the selected item and those two positions match. Each holder registers with DownloadHelper
 * as a DownloadListener for its item's key, ignores events for other keys, and updates its
 * progress view as a download starts, advances and finishes. A click either reports a repeat tap
 * on the selected item, starts a download, or selects the item; before selecting, the click moves
 * the listener's selected position to the current one.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.theme.model.DownloadProgressView;

import java.util.List;

import app.download4.DownloadListener;
import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;
import resource.DownloadHelper;
import download.DownloadManager;
import filter.DownloadableItem;
import filter.FilterItem;
import provider.DataProvider;
import util.MainThreadExecutor;
import util.NetworkUtils;
import util.ToastUtils;

public class StoreAdapter extends RecyclerView.Adapter<StoreAdapter.StoreViewHolder> {

    private AppCompatActivity activity;
    private List<FilterItem> items;
    private DataProvider provider;
    private StoreListener listener;


    public StoreAdapter(AppCompatActivity activity, DataProvider provider, StoreListener listener) {
        this.activity = activity;
        this.provider = provider;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // No rows until setItems supplies a list.
        return items == null ? 0 : items.size();
    }

    public void refreshChecked() {
        // Rebinds every row with a "check" payload, which only reruns applySelection.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull StoreViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.applySelection(position);
        }
    }

    @NonNull
    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StoreViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.activity_pager_item2, parent, false));
    }

    public void setItems(List<FilterItem> effectItems) {
        this.items = effectItems;
        notifyDataSetChanged();
    }

    /**
     * In this adapter, setPosition(getCurrentPosition()) is called whenever the selected and
     * current positions differ, and always before onItemSelected.
     */
    public interface StoreListener {
        void onItemSelected(FilterItem item);

        void onSelectedItemClicked();

        FilterItem getSelectedItem();

        int getCurrentPosition();

        int getSelectedPosition();

        void setPosition(int position);
    }

    class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private TextView nameView;
        private ImageView icon, selectionBackground;
        private DownloadProgressView progressView;
        /**
         * Key of the bound item's download, or null for a non-downloadable item. Download
         * callbacks compare against it, so a recycled holder drops events for its previous item's
         * key.
         */
        private String downloadKey;

        StoreViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.effect_icon);
            selectionBackground = itemView.findViewById(IdRes.effect_selected);
            nameView = itemView.findViewById(IdRes.effect_name);
            progressView = itemView.findViewById(IdRes.download_progress);
            itemView.setOnClickListener(this);
        }

        private void applySelection(int position) {
            // The highlight needs two things: the selected item must sit at this index in items,
            // and the selected and current positions must agree. For example, if the selected item
            // is at index 4 but the positions differ, row 4 stays plain.
            if (items.indexOf(listener.getSelectedItem()) == position && listener.getSelectedPosition() == listener.getCurrentPosition()) {
                selectionBackground.setVisibility(View.VISIBLE);
                nameView.setTextColor(ContextCompat.getColor(activity, ColorRes.selected_text));
            } else {
                selectionBackground.setVisibility(View.GONE);
                nameView.setTextColor(ContextCompat.getColor(activity, ColorRes.normal_text));
            }
        }

        @Override
        public void onProgress(String key, long progress, long total) {
            if (downloadKey != null && downloadKey.equals(key)) {
                progressView.setState(2);
                // Progress is passed as a fraction of total; for example, 512 of 2048 gives 0.25.
                progressView.setProgress((float) progress / (float) total);
            }
        }

        @Override
        public void onStart(String key) {
            if (downloadKey != null && downloadKey.equals(key)) {
                progressView.setState(2);
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onFinish(final String key, int result) {
            if (downloadKey != null && downloadKey.equals(key)) {
                // Result 2 resets the progress view to state 0 and calls
                // DownloadHelper.showDownloadFailed. Result 0 sets state 3 and may select the
                // item. Any other result only resets the view to state 0.
                if (result == 2) {
                    progressView.setState(0);
                    DownloadHelper.showDownloadFailed(activity);
                } else {
                    if (result == 0) {
                        progressView.setState(3);
                        // The posted selection is scheduled only while DownloadManager still
                        // contains the key.
                        if (DownloadManager.getInstance().contains(key)) {
                            // The item is looked up by getAdapterPosition when the task runs, not
                            // when the download finished; nothing is selected once the row is
                            // gone or shows another key.
                            MainThreadExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    int adapterPosition = getAdapterPosition();
                                    if (adapterPosition == RecyclerView.NO_POSITION || !key.equals(downloadKey)) {
                                        return;
                                    }
                                    // As in onClick, the selected position is moved to the current
                                    // one before selecting.
                                    if (listener.getSelectedPosition() != listener.getCurrentPosition()) {
                                        listener.setPosition(listener.getCurrentPosition());
                                    }
                                    listener.onItemSelected(items.get(adapterPosition));
                                    refreshChecked();
                                }
                            });
                        }
                    } else {
                        progressView.setState(0);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            FilterItem item = items.get(position);
            // A tap on the item that is already highlighted goes to onSelectedItemClicked instead
            // of selecting it again.
            if (listener.getSelectedItem().equals(item) && listener.getSelectedPosition() == listener.getCurrentPosition()) {
                listener.onSelectedItemClicked();
            } else if (item instanceof DownloadableItem) {
                DownloadableItem downloadable = (DownloadableItem) item;
                int state = DownloadHelper.getState(downloadable.getDownloadKey());
                // A downloadable item in state 1 or 2 ignores the tap. State 0 needs a network
                // connection, then sets the progress view to state 1 and starts a download with
                // this holder as its listener. Any other state selects the item just like a
                // regular one.
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds2.no_network, 500);
                        return;
                    }
                    progressView.setState(1);
                    DownloadHelper.startDownload(downloadable.getDownloadKey(), this);
                    return;
                }
                if (listener.getSelectedPosition() != listener.getCurrentPosition()) {
                    listener.setPosition(listener.getCurrentPosition());
                }
                listener.onItemSelected(item);
                refreshChecked();
                return;
            }
            if (listener.getSelectedPosition() != listener.getCurrentPosition()) {
                listener.setPosition(listener.getCurrentPosition());
            }
            listener.onItemSelected(item);
            refreshChecked();
        }

        public void bindItem(int position) {
            // The highlight background takes the color of the provider entry at the listener's
            // current position, so that position must be a valid index into the provider's
            // entries.
            selectionBackground.setBackgroundColor(provider.getEntries().get(listener.getCurrentPosition()).getColor());
            applySelection(position);
            FilterItem item = items.get(position);
            // Non-downloadable items keep state 3 for the progress view.
            int downloadState = 3;
            if (item instanceof DownloadableItem) {
                downloadKey = ((DownloadableItem) item).getDownloadKey();
                downloadState = DownloadHelper.getState(downloadKey);
                // Only a non-null key registers this holder for download events.
                if (downloadKey != null) {
                    DownloadHelper.addListener(downloadKey, this);
                }
            } else {
                downloadKey = null;
            }
            progressView.setState(downloadState);
            icon.setImageResource(item.getIconRes());
            // The displayed name comes from the provider, looked up by the item's icon resource
            // rather than taken from the item itself.
            nameView.setText(provider.getName(item.getIconRes()));
        }

    }

}
