/*
 * Lists the stickers supplied by LocalStickerLoader in a seven-column grid, split into sections by
 * title entries. refreshState reloads the whole list from the loader. Entries whose title is
 * non-empty become full-width header rows, and the rest become image cells. Tapping a cell posts
 * its image path on the EventBus.
 */
package sticker;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import panel.BaseStickerPanel;

import com.prisario.photoeditor.entity.LocalSticker;

import app.res.IdRes;
import app.res.LayoutIds;

import java.util.List;

import app.template.LabeledIndexHolder;

import loader.ImageLoader;
import helper.StringHelper;

import loader.LocalStickerLoader;

import org.greenrobot.eventbus.EventBus;

public class LocalStickerPanel extends BaseStickerPanel {
    private RecyclerView recyclerView;
    private LocalStickerAdapter adapter;

    public LocalStickerPanel(View view, AppCompatActivity activity) {
        super(view, activity);
        recyclerView = view.findViewById(IdRes.local_sticker_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 7);
        // Title rows span the whole grid width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 0) {
                    // Returning the full span count puts a title alone on its row, so the next
                    // sticker starts a fresh row of seven.
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocalStickerAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(int position, Object item) {
        // The item argument is not used; content always comes from the loader.
        refreshState(position);
    }

    @Override
    public void refreshState(int i) {
        // The index argument is ignored, and each call replaces the whole list and redraws every
        // row.
        adapter.setItems(LocalStickerLoader.load(activity));
    }

    private class LocalStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<LocalSticker> items;

        @Override
        public int getItemCount() {
            // Null before the first refreshState, which leaves the grid empty.
            return items == null ? 0 : items.size();
        }

        // Entries with a title are section headers
        @Override
        public int getItemViewType(int position) {
            // Type 1 is an image cell and type 0 a header; onCreateViewHolder, onBindViewHolder
            // and the span lookup all rely on these two values.
            if (TextUtils.isEmpty(items.get(position).getTitle())) {
                return 1;
            }
            return 0;
        }

        public void setItems(List<LocalSticker> stickers) {
            items = stickers;
            // A full data-set change is signalled because the new list may differ anywhere, so
            // every header and cell position is recomputed.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                LocalTitleHolder h = (LocalTitleHolder) holder;
                h.bindTitle(items.get(position).getTitle());
            } else {
                LocalStickerHolder h = (LocalStickerHolder) holder;
                h.bind(items.get(position).getPath());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new LocalTitleHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_sticker_title, parent, false));
            } else {
                return new LocalStickerHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_local_sticker, parent, false));
            }
        }
    }

    private class LocalTitleHolder extends RecyclerView.ViewHolder {
        public LocalTitleHolder(View itemView) {
            super(itemView);
        }

        public void bindTitle(String title) {
            ((TextView) itemView).setText(StringHelper.getDisplayText(activity, title));
        }
    }

    private class LocalStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView thumb;
        /**
         * Holders are recycled, so the path is saved on each bind and a click uses the path of the
         * row currently shown.
         */
        private String path;

        public LocalStickerHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(IdRes.sticker_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Posts a LabeledIndexHolder carrying this cell's path for EventBus subscribers.
            EventBus.getDefault().post(new LabeledIndexHolder(1, path));
        }

        public void bind(String path) {
            this.path = path;
            ImageLoader.load(activity, path, thumb);
        }
    }
}
