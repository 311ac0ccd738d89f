/*
 * Renders item groups when more than one group exists. isForViewType checks the count set through
 * setGroups, and convert fills the row's RecyclerView with the bound group's items through a
 * vertical adapter. Each item row shows a title and a URL. Tapping its itemMore view opens a
 * detail dialog, and tapping elsewhere hands the URL to DownloadHelper. attach must run before
 * convert, since the inflater and the click handlers use the stored activity.
 */
package ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;

import app.ui.delegate.HolderView;
import app.ui.delegate.ItemBinder;

import app.resources.LayoutRes;
import resources.ResourceIds;

import java.util.List;

import theme.ThemeManager;

import util.ListUtils;

import app.dialog4.ItemDetailDialog;
import app.model.Item;
import app.model.ItemGroup;
import app.transfer.DownloadHelper;

public class MultiGroupPanel implements ItemBinder {
    private BaseActivity activity;
    private List<ItemGroup> groups;
    private ItemGroup group;
    private MultiGroupAdapter adapter;
    private LinearLayoutManager layoutManager;

    @Override
    public void attach(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isForViewType(Object item, int position) {
        // Ignores item and position; the answer depends only on the list from setGroups. With
        // exactly one group, SingleGroupPanel takes the row instead.
        return ListUtils.size(groups) > 1;
    }

    @Override
    public void convert(HolderView holder, Object item, int position) {
        RecyclerView recyclerView = holder.getView().findViewById(ResourceIds.recyclerView);
        // The item must be an ItemGroup, or the cast throws.
        group = (ItemGroup) item;

        // A new layout manager and adapter are built on each bind, replacing the previous fields,
        // so a recycled row never keeps another group's adapter.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new MultiGroupAdapter();
        recyclerView.setAdapter(adapter);

        List<Item> list = group.getItems();
        adapter.setItems(list);
    }

    @Override
    public int getItemLayoutId() {
        return LayoutRes.multiGroupPanel;
    }

    public class MultiGroupAdapter extends RecyclerView.Adapter<MultiGroupViewHolder> {
        private List<Item> items;

        @NonNull
        @Override
        public MultiGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(LayoutRes.multiGroupItem, parent, false);
            return new MultiGroupViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MultiGroupViewHolder holder, int position) {
            Item item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        public void setItems(List<Item> items) {
            this.items = items;
            // Replaces the whole list and redraws every row; no per-item change events are sent.
            notifyDataSetChanged();
        }
    }

    public class MultiGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView cover;
        private TextView title;
        private TextView subtitle;

        private Item item;

        public MultiGroupViewHolder(View view) {
            super(view);
            // The ImageView is found by the itemMore id, which onClick uses to tell the detail
            // action apart from a row tap.
            this.cover = view.findViewById(ResourceIds.itemMore);
            this.title = view.findViewById(ResourceIds.itemTitle);
            this.subtitle = view.findViewById(ResourceIds.itemUrl);

            cover.setOnClickListener(this);
            view.setOnClickListener(this);

            ThemeManager.getInstance().applyTheme(view);
        }

        @Override
        public void onClick(View v) {
            // A tap on itemMore opens details for the bound item; a tap anywhere else on the row
            // adds the item's URL as media.
            if (v.getId() == ResourceIds.itemMore) {
                new ItemDetailDialog(item).show(activity.getSupportFragmentManager(), null);
            } else {
                DownloadHelper.addMediaFromUrl(activity, item.getUrl(), false);
            }
        }

        public void bind(Item item) {
            // Stored so onClick acts on the item currently bound to this recycled holder.
            this.item = item;
            title.setText(item.getTitle());
            subtitle.setText(item.getUrl());
        }
    }


    /**
     * Must be called before isForViewType is asked, since that answer is read from this list.
     */
    public void setGroups(List<ItemGroup> groups) {
        this.groups = groups;
    }

}
