/*
 * Lists videos from the trash, lets the user select them, and either deletes them through a
 * confirmation dialog or restores them. The background load collects the trashed items and also
 * the normalized paths of excluded folders into escapeList; onDataLoaded stores the items in
 * scannedItems and switches between the list and the empty view. selectedItems is shared by the
 * row holders, the select-all icon and both actions, and updateSelection refreshes the title, the
 * select-all icon and every row after each change. Recovery writes new statuses on the I/O pool,
 * then reloads and removes the recovered items from the selection on the UI thread.
 */
package com.prisario.music.activity.video;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringRes;

import app.concurrent.ThreadPools;
import app.database4.MediaDataFacade;
import mediadialog.DialogHelper;
import app.emptystate.EmptyStateController;
import app.playback.AudioController;
import image.ImageLoader;
import image.MediaItemImageRequest;
import theme.Theme;
import theme.ThemeManager;
import selection.PlayFilter;
import util.MediaSetHelper;
import util.MediaUiUtils;

import java.util.ArrayList;
import java.util.List;

import app.music.util.EditTextUtil;
import app.music.util.TimeFormatter;

import util.ListUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import app.util.DateFormatter;
import util.FileUtils;
import util.ViewUtils;

public class ActivityRecoverVideo extends BaseActivity implements View.OnClickListener {

    public ActivityRecoverVideo.VideoAdapter videoAdapter;
    private CustomToolbarLayout toolbarLayout;
    private MusicRecyclerView recyclerView;
    private EmptyStateController stateView;
    /**
     * scannedItems starts as null and afterwards holds whatever the last load returned.
     * selectedItems holds the chosen subset and is matched by equals when rows check their state.
     */
    private List<MediaItem> scannedItems, selectedItems = new ArrayList<>();
    private ImageView selectAllIcon;
    /**
     * Normalized paths of excluded folders, rebuilt on each load and read during recovery to
     * decide each item's status.
     */
    private List<String> escapeList = new ArrayList<>();

    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        videoAdapter = new ActivityRecoverVideo.VideoAdapter();
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * The title depends on the count: 0 gives the plain title, 1 the singular form, and more the
     * plural form with the number. The select-all icon counts as selected only when the count
     * equals the number of scanned items, so 4 of 4 makes it accent-coloured and 3 of 4 returns it
     * to the secondary colour. The full adapter refresh redraws every checkbox from selectedItems.
     */
    private void updateSelection(int size) {
        if (size == 0) {
            toolbarLayout.setTitle(getResources().getString(StringRes.recover_video_title));
        } else if (size == 1) {
            toolbarLayout.setTitle(getResources().getString(StringRes.recover_selected_one, 1));
        } else {
            toolbarLayout.setTitle(getResources().getString(StringRes.recover_selected_many, size));
        }
        boolean select = size == ListUtils.size(scannedItems);
        selectAllIcon.setSelected(select);
        Theme theme = ThemeManager.getInstance().getTheme();
        int color = select ? theme.getAccentColor() : theme.getSecondaryColor();
        selectAllIcon.setColorFilter(color);
        videoAdapter.notifyDataSetChanged();
    }

    private void recoverSelected() {
        // A snapshot is taken so later taps that change selectedItems do not affect the background
        // loop.
        final List<MediaItem> items = new ArrayList<>(selectedItems);
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    MediaItem mediaItem = items.get(i);
                    // Items inside excluded folders get status 0
                    boolean escape = escapeList.contains(FileUtils.normalizePath(mediaItem.getPath()));
                    mediaItem.setStatus(!escape ? 1 : 0);
                }
                // The statuses go to the database in one batch after the loop. The player is then
                // told its music list changed, and the trash list is reloaded.
                MediaDataFacade.updateMediaItems(items);
                AudioController.getInstance().notifyMusicListChanged();
                loadData();
                // The recovered items leave the selection on the UI thread, and the title is
                // refreshed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // removeAll uses the snapshot, so items selected while recovery ran stay
                        // selected.
                        selectedItems.removeAll(items);
                        updateSelection(ListUtils.size(selectedItems));
                    }
                });
            }
        });
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbarLayout = view.findViewById(IdRes.toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(StringRes.recover_video_title));
        findViewById(IdRes.delete_view).setOnClickListener(this);
        findViewById(IdRes.recover_view).setOnClickListener(this);
        recyclerView = findViewById(IdRes.recycler_view);
        recyclerView.setFastScrollEnabled(true);
        setupRecycler();
        // The controller switches between the recycler and an empty view inflated from the
        // ViewStub; the empty icon and hint are set once here.
        stateView = new EmptyStateController(recyclerView, (ViewStub) findViewById(IdRes.empty_stub));
        stateView.setImageRes(DrawableRes.ic_empty);
        stateView.setDescription(getString(StringRes.empty_list_hint));
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_recover_video;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // videoCheckBox gets the themed checkbox drawable. bButton gets a rounded background built
        // from the accent colour and the secondary button colour with a 12 dp radius. Other tags
        // go to the base class.
        if ("videoCheckBox".equals(tag)) {
            MediaUiUtils.applyCheckBoxDrawableWithTheme(theme, tag, view);
            return true;
        } else if ("bButton".equals(tag)) {
            Drawable drawable = DrawableUtils.createRoundRect(theme.getAccentColor(), getResources().getColor(ColorRes.button_secondary), DensityUtils.dpToPx(this, 12));
            ViewUtils.setBackgroundDrawable(view, drawable);
            return true;
        } else {
            return super.interpretTag(theme, tag, view);
        }
    }

    @Override
    protected Object loadDataInBackgroundThread(Object oldData) {
        // Cleared first so a folder that is no longer excluded stops affecting recovery after the
        // next load.
        escapeList.clear();
        List<MediaItem> items = MediaDataFacade.getTrashVideos(1);
        // The trash items and the folder sets are queried separately; only sets flagged as
        // excluded contribute a path.
        List<MediaSet> sets = MediaDataFacade.queryMediaSets(1, 4, false);
        if (!ListUtils.isEmpty(sets)) {
            for (int i = 0; i < sets.size(); i++) {
                MediaSet mediaSet = sets.get(i);
                if (mediaSet.isExcluded()) {
                    // Stored normalized; recovery compares it against normalized item paths.
                    escapeList.add(FileUtils.normalizePath(mediaSet.getPath()));
                }
            }
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        // Select-all works as a toggle. The selection is always cleared, then refilled with every
        // scanned item only if the icon was not already selected, so a second tap deselects
        // everything. Nothing happens while the scanned list is empty.
        if (v.getId() == IdRes.select_all_icon) {
            if (!ListUtils.isEmpty(scannedItems)) {
                selectedItems.clear();
                if (!selectAllIcon.isSelected()) selectedItems.addAll(scannedItems);
                updateSelection(ListUtils.size(selectedItems));
            }
        } else if (v.getId() == IdRes.delete_view) {
            // Delete and recover act only on a non-empty selection. Delete hands the selection
            // list itself to the dialog, while recovery copies it first.
            if (!ListUtils.isEmpty(selectedItems)) DialogHelper.confirmDeleteList(this, selectedItems);
        } else if (v.getId() == IdRes.recover_view) {
            if (!ListUtils.isEmpty(selectedItems)) recoverSelected();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_recover_video, menu);
        View actionView = menu.findItem(IdRes.menu_select_all).getActionView();
        // selectAllIcon exists only after the menu is created; its clicks come back to onClick
        // under select_all_icon.
        selectAllIcon = actionView.findViewById(IdRes.select_all_icon);
        selectAllIcon.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(actionView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCustomEvent(Object customHandler) {
        // A PlayFilter event drops the whole selection and reloads the trash list.
        if (customHandler instanceof PlayFilter) {
            selectedItems.clear();
            updateSelection(ListUtils.size(selectedItems));
            loadData();
        }
    }

    @Override
    protected void onDataLoaded(Object oldData, Object newData) {
        // The new list replaces scannedItems without touching selectedItems, and the full adapter
        // refresh rebinds every row.
        scannedItems = (List<MediaItem>) newData;
        if (ListUtils.isEmpty(scannedItems)) {
            stateView.showEmptyView();
        } else {
            stateView.showRecycler();
        }
        videoAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's scannedItems directly, so the rows change only when onDataLoaded
     * replaces that list and notifies the adapter.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(getLayoutInflater().inflate(LayoutRes.item_recover_video, parent, false));
        }

        @Override
        public void onBindViewHolder(VideoViewHolder holder, int position) {
            MediaItem mediaItem = scannedItems.get(position);
            holder.bind(mediaItem);
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(scannedItems);
        }
    }

    /**
     * Both the row and its checkbox send taps here. The holder keeps the bound item so a tap knows
     * which item to toggle.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView, sizeView, durationView, dateView;
        ImageView thumbnailView;
        ImageView checkBox;
        MediaItem mediaItem;
        ImageView folderIcon;
        ProgressBar progressBar;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.title_text);
            dateView = itemView.findViewById(IdRes.date_text);
            durationView = itemView.findViewById(IdRes.duration_text);
            sizeView = itemView.findViewById(IdRes.size_text);
            thumbnailView = itemView.findViewById(IdRes.thumbnail);
            folderIcon = itemView.findViewById(IdRes.folder_icon);
            checkBox = itemView.findViewById(IdRes.check_box);
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
            progressBar = itemView.findViewById(IdRes.progress_bar);
            ThemeManager.getInstance().applyThemeWithCallback(itemView, ActivityRecoverVideo.this);
        }

        @Override
        public void onClick(View v) {
            // The checkbox state set in bind decides the direction: selected rows are removed from
            // selectedItems and the others are added. updateSelection then redraws all rows, so
            // the checkbox catches up.
            if (checkBox.isSelected()) {
                selectedItems.remove(mediaItem);
            } else {
                selectedItems.add(mediaItem);
            }
            updateSelection(ListUtils.size(selectedItems));
        }

        public void bind(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
            // The folder icon and the size text are hidden for trash rows, and INVISIBLE keeps the
            // size view's space in the layout. Missing values fall back to the not-available
            // string: an empty title, a duration of 0 or less, or a date of 0 or less.
            folderIcon.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setSelected(selectedItems.contains(mediaItem));
            titleView.setText((TextUtils.isEmpty(mediaItem.getTitle()) ? getString(StringRes.not_available) : EditTextUtil.getDisplayName(mediaItem)));
            progressBar.setVisibility(View.GONE);
            if (mediaItem.getDuration() <= 0) {
                durationView.setText(getString(StringRes.not_available));
            } else {
                durationView.setText(TimeFormatter.formatShortDuration(mediaItem.getDuration()));
            }
            sizeView.setVisibility(View.INVISIBLE);
            if (mediaItem.getDate() <= 0) {
                dateView.setText(getString(StringRes.not_available));
            } else {
                dateView.setText(DateFormatter.format(mediaItem.getDate(), "yyyy-MM-dd"));
            }
            ImageLoader.loadImage(thumbnailView, new MediaItemImageRequest(mediaItem).setPlaceholderId(MediaSetHelper.getEmptyHintRes(false, false)));
        }
    }
}
