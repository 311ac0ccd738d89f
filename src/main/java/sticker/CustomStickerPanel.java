/*
 * Shows stickers the user has saved as files in one directory, in a four-column grid with a fixed
 * add cell at adapter position 0. The add cell, and the empty view shown when there are no
 * stickers, both open a single-photo picker. refreshState rescans the directory and hands the
 * newest-first file list to the adapter, which also switches between the empty view and the list.
 * A long press on any sticker flips the shared deleteMode flag and re-binds every sticker row with
 * a payload, so only the delete buttons change; hiding the panel turns the flag off again. Tapping
 * a sticker posts its path on the EventBus, while its delete button removes the file and rescans.
 */
package sticker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import panel.BaseStickerPanel;

import app.res.IdRes;
import app.res.LayoutIds;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.VisibleFrameLayout;
import com.lfj.common.view.recycler.CanScrollGridLayoutManager;

import app.template.LabeledIndexHolder;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import util.FileLister;

import util.FileUtils;

import loader.ImageLoader;
import app.resource.ResourcePaths;

import org.greenrobot.eventbus.EventBus;

public class CustomStickerPanel extends BaseStickerPanel {
    private RecyclerView recyclerView;
    private View emptyView;
    private CustomStickerAdapter adapter;
    private CanScrollGridLayoutManager layoutManager;
    /**
     * Shared by every sticker holder: when true, each shows its delete button. It starts false and
     * is reset whenever the panel is hidden.
     */
    private boolean deleteMode;

    public CustomStickerPanel(View view, AppCompatActivity activity) {
        super(view, activity);
        recyclerView = view.findViewById(IdRes.custom_sticker_list);
        emptyView = view.findViewById(IdRes.custom_sticker_empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same picker request as the add cell's click, so both entry points add a sticker
                // the same way.
                PhotoSelectActivity.openActivity(CustomStickerPanel.this.activity, 81, new PhotoSelectCallback(),
                        new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
            }
        });

        recyclerView.setHasFixedSize(true);
        layoutManager = new CanScrollGridLayoutManager(this.activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CustomStickerAdapter();
        recyclerView.setAdapter(adapter);

        // Leave delete mode once the panel is hidden
        ((VisibleFrameLayout) view).setVisibilityChangedListener(new VisibleFrameLayout.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                switch (visibility) {
                    case View.GONE:
                    case View.INVISIBLE:
                        deleteMode = false;
                        // The range starts at 1 to skip the add cell and covers getItemCount() - 1
                        // rows, which is every sticker; with no stickers the count is 0. The
                        // payload sends the rows through the three-argument onBindViewHolder,
                        // which only updates delete buttons and does not reload thumbnails.
                        adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
                        break;
                    default:
                        break;
                }
            }
        });
        deleteMode = false;
    }

    @Override
    public void bind(int position, Object item) {
        // The item argument is not used, because the sticker list always comes from the directory.
        refreshState(position);
    }

    @Override
    public void refreshState(int position) {
        // position is ignored, and each call rebuilds the list from whatever files are on disk
        // now, which is why it is also called after a delete.
        File dir = new File(ResourcePaths.getPath("CustomSticker"));
        if (!dir.exists()) {
            // A missing directory is treated like an empty one: null leaves only the add cell, so
            // setStickers shows the empty view.
            adapter.setStickers(null);
            return;
        }
        List<File> files = FileLister.listFiles(dir, false);
        // Sort by numeric file name, largest first
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Every file name must parse as a long. Ordering is numeric rather than textual,
                // so files named 5, 42 and 100 come out as 100, 42, 5.
                return Long.parseLong(file1.getName()) > Long.parseLong(file2.getName()) ? -1 : 1;
            }
        });
        adapter.setStickers(files);
    }

    private class CustomStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until the first refreshState. When set, index i holds the sticker shown at adapter
         * position i + 1.
         */
        private List<File> items;

        // Position 0 is the add button, stickers follow
        @Override
        public int getItemCount() {
            // With null items there is one row (the add cell); with three files there are four.
            return items == null ? 1 : items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        public void setStickers(List<File> files) {
            items = files;
            notifyDataSetChanged();
            // More than one row means at least one sticker file. An empty or null list leaves only
            // the add cell, so the empty view replaces the list.
            if (getItemCount() > 1) {
                emptyView.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                AddButtonHolder h = (AddButtonHolder) holder;
                h.bind(position);
            } else {
                CustomStickerHolder h = (CustomStickerHolder) holder;
                h.bind(position);
            }
        }

        // A payload only refreshes the delete button
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                // With no payload, the base class falls back to the two-argument onBindViewHolder
                // for a full bind.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // The add cell has no delete button, so payloads for position 0 are ignored.
                if (getItemViewType(position) != 0) {
                    CustomStickerHolder itemHolder = (CustomStickerHolder) holder;
                    itemHolder.updateDeleteButton();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new AddButtonHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_custom_sticker_add, parent, false));
            } else {
                return new CustomStickerHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_custom_sticker, parent, false));
            }
        }
    }

    private class CustomStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final AppCompatImageView thumb;
        private final View deleteButton;

        public CustomStickerHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(IdRes.sticker_delete);
            deleteButton.setOnClickListener(this);
            thumb = itemView.findViewById(IdRes.sticker_image);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int position = getAdapterPosition();
            // NO_POSITION means the holder no longer maps to a row, for example right after the
            // data was reset, so no file can be looked up.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Subtract one because adapter position 0 is the add cell.
            File file = adapter.items.get(position - 1);
            if (id == IdRes.sticker_delete) {
                FileUtils.delete(file);
                // Rescanning reloads the list and, if this was the last sticker, switches to the
                // empty view.
                refreshState(0);
            } else {
                // Any click that is not on the delete button comes from the item view itself and
                // hands the file path to EventBus subscribers.
                EventBus.getDefault().post(new LabeledIndexHolder(0, file.getPath()));
            }
        }

        public void bind(int position) {
            updateDeleteButton();
            // position is an adapter position, so position - 1 is the index into the sticker list.
            ImageLoader.load(activity, adapter.items.get(position - 1).getPath(), thumb);
        }

        @Override
        public boolean onLongClick(View v) {
            // One long press on any sticker flips the mode for all of them, and a second long
            // press flips it back.
            deleteMode = !deleteMode;
            adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
            // Returning true consumes the long press, so the item's normal click does not also
            // fire.
            return true;
        }

        public void updateDeleteButton() {
            deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private class AddButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AddButtonHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        /**
         * The add cell shows fixed content, so there is nothing to bind.
         */
        public void bind(int position) {

        }

        @Override
        public void onClick(View v) {
            PhotoSelectActivity.openActivity(activity, 81, new PhotoSelectCallback(),
                    new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
        }
    }
}
