/*
 * Browses the file system in a dialog so the user can choose a file for a media item, starting in
 * the folder holding the media file. onCreateView sets up the list, builds a root list of storage
 * volumes and starts a load; loadInBackground lists currentPath and onLoadFinished hands the
 * result to the adapter. Tapping a folder makes it currentPath and reloads, and tapping a file
 * saves its path through SubtitlePathStore and dismisses. The up row climbs one level, or at a
 * storage root shows the volume list. In every FileData here, name holds the full path and path
 * holds the label shown.
 */
package app.dialog2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.FileData;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseDialogFragment;
import com.lb.library.storage.StorageHelper;

import java.util.ArrayList;
import java.util.List;

import app.res.DrawableRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.resources.ViewIds;
import store.SubtitlePathStore;
import util.DrawableUtils;
import util.FileUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.ViewUtils;
import theme.Theme;
import theme.ThemeManager;
import util.FileListing;

public class SubtitleOffsetDialog extends BaseDialogFragment {
    private MediaItem mediaItem;
    private TextView pathView;
    private RecyclerView recyclerView;
    private FileListAdapter adapter;
    /**
     * currentData is the last loaded listing; rootData is the volume list built once in
     * buildEntries and reused by navigateUp.
     */
    private FileData currentData;
    private FileData rootData;
    private String currentPath;
    /**
     * Filled from StorageHelper in onCreateView; isStoragePath compares exact strings, so a path
     * that differs only by a trailing separator is not a root.
     */
    private List<String> storagePaths = new ArrayList<>();

    public static SubtitleOffsetDialog newInstance(MediaItem mediaItem) {
        SubtitleOffsetDialog dialog = new SubtitleOffsetDialog();
        Bundle args = new Bundle();
        args.putParcelable("data", mediaItem);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Object loadInBackground(Object objectId) {
        // Reads currentPath when it runs, so currentPath must be set before startLoad. The checked
        // flag is true so the adapter adds the up row; rootData is the only FileData here with it
        // false.
        FileData mountInfo = new FileData();
        mountInfo.setName(currentPath);
        mountInfo.setPath(FileUtils.getDisplayName(currentPath, true));
        mountInfo.setChildren(FileListing.listDirectory(currentPath));
        mountInfo.setDirectory(true);
        mountInfo.setChecked(true);
        return mountInfo;
    }

    @Override
    protected void onLoadFinished(Object objectId, Object data) {
        currentData = (FileData) data;
        adapter.update(currentData);
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        // 90% of the screen width, truncated: a 1080px-wide screen gives 972px.
        return (int) (ScreenUtils.getScreenWidth(activity) * 0.9F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The media item's parent folder is both the first label and, below, the first
        // currentPath.
        mediaItem = (MediaItem) getArguments().getParcelable("data");
        View view = inflater.inflate(LayoutRes.dialog_file_browser, null);
        pathView = (TextView) view.findViewById(ViewIds.file_path);
        pathView.setText(FileUtils.getParentPath(mediaItem.getFilePath()));
        recyclerView = view.findViewById(ViewIds.file_list);
        setupList();
        currentPath = FileUtils.getParentPath(mediaItem.getFilePath());
        // storagePaths must be filled before buildEntries turns each entry into a row, and
        // currentPath set before startLoad reads it.
        storagePaths = StorageHelper.getStoragePaths(activity);
        buildEntries();
        startLoad();
        return view;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("itemBackground".equals(tag)) {
            // Rows get a selector built with 0 and a translucent white; returning true keeps the
            // base class from also styling these two tags.
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, 0x33FFFFFF));
            return true;
        }
        if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xCCFFFFFF);
            } else if (view instanceof ImageView) {
                ViewUtils.setImageColor((ImageView) view, 0xCCFFFFFF);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    private void openEntry(FileData data) {
        // A folder's name is its full path, so it becomes currentPath directly; a file's full path
        // is saved for the media item and the dialog closes.
        if (data.isDirectory()) {
            currentPath = data.getName();
            pathView.setText(currentPath);
            startLoad();
        } else {
            SubtitlePathStore.save(mediaItem, data.getName());
            dismiss();
        }
    }

    private void navigateUp() {
        // 已在存储根目录时回到存储列表
        if (!isOutsideStorage()) {
            // The volume list is shown straight from rootData without a load, and currentPath
            // stays at the volume root.
            pathView.setText(StringRes.storage_list_title);
            adapter.update(rootData);
        } else {
            // Otherwise currentPath becomes its parent folder, which is then loaded.
            currentPath = FileUtils.getParentPath(currentPath);
            pathView.setText(currentPath);
            startLoad();
        }
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FileListAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void buildEntries() {
        rootData = new FileData();
        List<FileData> children = new ArrayList<>();
        int count = storagePaths.size();
        for (int i = 0; i < count; i++) {
            FileData mountInfo = new FileData();
            String path = storagePaths.get(i);
            mountInfo.setName(path);
            // The root volume takes its label from the internal_storage string; other volumes use
            // FileUtils.getFileName of their path.
            if (FileListing.isRootDirectory(path)) {
                mountInfo.setPath(activity.getResources().getString(StringRes.internal_storage));
            } else {
                mountInfo.setPath(FileUtils.getFileName(path));
            }
            mountInfo.setDirectory(true);
            children.add(mountInfo);
        }
        rootData.setDirectory(true);
        rootData.setChildren(children);
        // checked false means no up row, so the volume list is the top of navigation.
        rootData.setChecked(false);
    }

    private boolean isStoragePath(String path) {
        for (int i = 0; i < storagePaths.size(); i++) {
            if (TextUtils.equals(storagePaths.get(i), path)) {
                return true;
            }
        }
        return false;
    }

    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView iconView;
        private FileData data;

        public FileViewHolder(View view) {
            super(view);
            nameView = view.findViewById(ViewIds.item_title);
            iconView = view.findViewById(ViewIds.item_icon);
            view.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view, SubtitleOffsetDialog.this);
        }

        public void bind(FileData data) {
            this.data = data;
            // Shows the label stored in path, not the full path held in name.
            nameView.setText(data.getPath());
            if (data.isDirectory()) {
                iconView.setImageResource(DrawableRes.ic_folder);
            } else {
                iconView.setImageResource(DrawableRes.ic_file);
            }
        }

        @Override
        public void onClick(View v) {
            // Goes through a static forwarder on the outer class to reach its private openEntry.
            SubtitleOffsetDialog.openEntryFrom(SubtitleOffsetDialog.this, data);
        }
    }

    class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;

        public ParentViewHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.item_title);
            view.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view, SubtitleOffsetDialog.this);
        }

        public void bind() {
        }

        @Override
        public void onClick(View v) {
            SubtitleOffsetDialog.onUpClicked(SubtitleOffsetDialog.this);
        }
    }

    /**
     * Shows the children of one FileData, with an up row at position 0 when its checked flag is
     * set, shifting every child down by one. Example: 3 children with the up row give 4 rows, and
     * row 2 binds child 1.
     */
    class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private FileData current;
        private List<FileData> items;
        private boolean hasParent;
        private int TYPE_PARENT = 0;
        private int TYPE_ITEM = 1;

        private void update(FileData data) {
            this.current = data;
            items = data.getChildren();
            hasParent = data.isChecked();
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && hasParent) {
                return TYPE_PARENT;
            }
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_PARENT) {
                View view = SubtitleOffsetDialog.this.activity.getLayoutInflater().inflate(LayoutRes.item_file_parent, parent, false);
                return new ParentViewHolder(view);
            }
            View view = SubtitleOffsetDialog.this.activity.getLayoutInflater().inflate(LayoutRes.item_file, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0 && hasParent) {
                ((ParentViewHolder) holder).bind();
            } else {
                FileViewHolder fileHolder = (FileViewHolder) holder;
                if (hasParent) {
                    fileHolder.bind(items.get(position - 1));
                } else {
                    fileHolder.bind(items.get(position));
                }
            }
        }

        @Override
        public int getItemCount() {
            // The up row adds one to the child count, so a folder with no children still shows the
            // up row.
            return ListUtils.size(items) + (hasParent ? 1 : 0);
        }
    }

    static void onUpClicked(SubtitleOffsetDialog f) {
        f.navigateUp();
    }

    /**
     * True when currentPath is not one of the storage roots; navigateUp climbs only in that case.
     */
    private boolean isOutsideStorage() {
        return !isStoragePath(currentPath);
    }

    static void openEntryFrom(SubtitleOffsetDialog f, FileData data) {
        f.openEntry(data);
    }
}
