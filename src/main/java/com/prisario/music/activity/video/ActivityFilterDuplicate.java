/*
 * Finds duplicate media files and lets the user pick copies to delete. loadData shows a loading
 * state and, on a background thread, clears the shared PlayQueue, queries the media items and
 * hands them to DuplicateFinder. The groups come back through onDuplicatesFound, which fills the
 * list and the result summary. The current selection lives in the PlayQueue singleton: its addItem
 * and removeItem callbacks switch selection mode and refresh the toolbar and selection bar, while
 * onCustomEvent and the list delegate write selections into each DuplicateGroup. The back button
 * leaves selection mode before it leaves the screen, and onDestroy detaches both listeners and
 * cancels the scan.
 */
package com.prisario.music.activity.video;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.music.activity.base.BaseActivity;

import video.overlay.PlayQueue;

import app.ui.delegate.MediaListItemDelegate;
import app.ui.delegate.MultiTypeAdapter;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringRes;

import mediadialog.DialogHelper;
import app.dialog2.PlaybackMenu;

import app.music.util.DuplicateFinder;
import app.music.util.EditTextUtil;
import app.music.util.TimeFormatter;

import util.ClickUtils;
import app.util2.DensityUtils;
import util.ListUtils;
import util.ToastUtils;
import util.ViewUtils;

import app.playlist.DuplicateGroup;

import theme.Theme;
import theme.ThemeManager;

import util.MediaSetHelper;

import app.concurrent.MainTaskHandler;

import app.database4.MediaDataFacade;

import java.util.ArrayList;
import java.util.List;

public class ActivityFilterDuplicate extends BaseActivity implements PlayQueue.PlayQueueListener, View.OnClickListener, DuplicateFinder.DuplicateListener {

    private RecyclerView recyclerView;
    private MultiTypeAdapter<DuplicateGroup> duplicateAdapter;
    private CustomToolbarLayout toolbarLayout;
    private TextView countView, sizeView, resultView;
    private ConstraintLayout selectionBar;
    private ImageView iconView;
    private ImageView firstIcon;
    private LinearLayout loadingLayout, emptyLayout;
    /**
     * Flattened copy of every item in every duplicate group, rebuilt by onDuplicatesFound and used
     * for the file count, the total size and the empty state.
     */
    private List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * True while the user is picking files; updateViews uses it to switch the toolbar title, the
     * navigation icon and the selection bar.
     */
    private boolean selectionMode;
    private List<DuplicateGroup> duplicateGroups = new ArrayList<>();
    /**
     * Set to false when a load starts and to true once onDuplicatesFound has delivered groups;
     * until then the select button shows a still-loading message.
     */
    private boolean loaded = false;

    /**
     * Reads the count and total size straight from PlayQueue on every call, so the bar stays
     * correct however the selection was changed. The toolbar shows a close icon and the selected
     * count only in selection mode, and the selection bar is visible only then.
     */
    private void updateViews() {
        if (selectionMode) {
            toolbarLayout.setTitle(getResources().getString(StringRes.duplicate_selected_title, ListUtils.size(PlayQueue.getInstance().getItems())));
            toolbarLayout.getToolbar().setNavigationIcon(DrawableRes.ic_close);
        } else {
            toolbarLayout.setTitle(getResources().getString(StringRes.filter_duplicate_title));
            toolbarLayout.getToolbar().setNavigationIcon(DrawableRes.ic_back);
        }
        selectionBar.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        countView.setText(getResources().getString(StringRes.selected_file_count, ListUtils.size(PlayQueue.getInstance().getItems())));
        sizeView.setText(getResources().getString(StringRes.selected_file_size, TimeFormatter.formatFileSize(PlayQueue.getInstance().getTotalSize())));
    }

    /**
     * Runs after selection mode is left. Only groups that still hold selected items get
     * clearUnselected; groups with no selection are left as they are, and the whole list is
     * redrawn afterwards.
     */
    private void clearUnselectedGroups() {
        for (int i = 0; i < duplicateGroups.size(); i++) {
            DuplicateGroup group = duplicateGroups.get(i);
            if (!ListUtils.isEmpty(group.getSelectedItems())) {
                group.clearUnselected();
            }
        }
        duplicateAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the views, then registers with DuplicateFinder before loadData starts the scan so the
     * results have a receiver. The PlayQueue listener is set last and is cleared again in
     * onDestroy.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbarLayout = findViewById(IdRes.toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(StringRes.filter_duplicate_title), DrawableRes.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        selectionBar = findViewById(IdRes.selection_bar);
        countView = findViewById(IdRes.selected_count_text);
        sizeView = findViewById(IdRes.selected_size_text);
        findViewById(IdRes.delete_button).setOnClickListener(this);
        emptyLayout = findViewById(IdRes.empty_layout);
        iconView = findViewById(IdRes.empty_icon);
        iconView.setImageResource(DrawableRes.ic_empty);
        firstIcon = findViewById(IdRes.first_icon);
        loadingLayout = findViewById(IdRes.loading_layout);
        recyclerView = findViewById(IdRes.recycler_view);
        initAdapter();
        resultView = findViewById(IdRes.result_text);
        DuplicateFinder.getInstance().addListener(this);
        loadData();
        PlayQueue.getInstance().setListener(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_filter_duplicate;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("activityBackgroundColor".equals(tag)) {
            // Light themes get a fixed light-gray background, while dark themes reuse the theme's
            // own background drawable. Returning true marks the tag as handled; unknown tags fall
            // through to the base class.
            Drawable drawable = theme.isLight() ? new ColorDrawable(0xfff2f2f2) : theme.getBackgroundDrawable();
            ViewUtils.setBackgroundDrawable(view, drawable);
            return true;
        } else if ("filter_background".equals(tag)) {
            // Black or white at alpha 0x0d (13 of 255), so the tint stays faint on either theme.
            int color = theme.isLight() ? 0x0d000000 : 0x0dffffff;
            view.setBackgroundColor(color);
            return true;
        } else if ("themeDrawable".equals(tag)) {
            // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
            // copies of the 20 dp radius; the shape is filled with the accent colour.
            float radius = DensityUtils.dpToPx(this, 20);
            float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            RoundRectShape rect = new RoundRectShape(radiusArray, null, null);
            ShapeDrawable drawable = new ShapeDrawable(rect);
            Paint paint = drawable.getPaint();
            paint.setColor(theme.getAccentColor());
            view.setBackground(drawable);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        duplicateAdapter = new MultiTypeAdapter<>(this, null);
        MediaListItemDelegate listeners = new MediaListItemDelegate();
        // The delegate reports a changed group, and its selection is copied into the matching
        // entry of duplicateGroups, found by indexOf (equals). That list is what
        // clearUnselectedGroups later reads.
        listeners.setListener(new MediaListItemDelegate.SelectionListener() {
            @Override
            public void onSelectionChanged(DuplicateGroup item) {
                int index = duplicateGroups.indexOf(item);
                duplicateGroups.get(index).setSelectedItems(item.getSelectedItems());
            }
        });
        duplicateAdapter.addItemDelegate(listeners);
        recyclerView.setAdapter(duplicateAdapter);
    }

    /**
     * PlayQueue callback: any added item turns selection mode on.
     */
    @Override
    public void addItem(MediaItem item) {
        selectionMode = true;
        updateViews();
    }

    /**
     * Selection mode ends only when the removal leaves PlayQueue empty; otherwise only the counts
     * are refreshed.
     */
    @Override
    public void removeItem(MediaItem item) {
        if (ListUtils.isEmpty(PlayQueue.getInstance().getItems())) {
            selectionMode = false;
        }
        updateViews();
    }

    @Override
    public void loadData() {
        // Resetting loaded and showing the loading view before super.loadData keeps the select
        // button from acting on old groups while a new scan runs.
        loaded = false;
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        super.loadData();
    }

    @Override
    protected Object loadDataInBackgroundThread(Object oldData) {
        // The previous selection is dropped before each scan because the groups it belongs to are
        // about to be replaced.
        PlayQueue.getInstance().clearItems();
        MediaSet mediaSet = MediaSetHelper.createMediaSet(this, 1);
        List<MediaItem> mediaItems = MediaDataFacade.queryMediaItems(1, mediaSet, false);
        // Results are delivered through onDuplicatesFound
        DuplicateFinder.getInstance().scan(mediaItems);
        return null;
    }

    @Override
    public void onBackPressed() {
        // In selection mode the first press only leaves that mode. The flag flips at once, while
        // the toolbar refresh, the queue clearing and the pruning of unselected items run 220 ms
        // later under the "changeState" key. Outside selection mode the queue is reset before the
        // activity closes.
        if (selectionMode) {
            selectionMode = false;
            MainTaskHandler.replaceDelayed("changeState", new Runnable() {
                @Override
                public void run() {
                    updateViews();
                    PlayQueue.getInstance().clearItems();
                    clearUnselectedGroups();
                }
            }, 220);
        } else {
            PlayQueue.getInstance().reset();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.delete_button) {
            // The tap is ignored when ClickUtils.isClickAllowed() returns false; otherwise the
            // confirmation dialog receives the queued items as the files to delete.
            if (!ClickUtils.isClickAllowed()) {
                return;
            }
            DialogHelper.confirmDeleteList(this, PlayQueue.getInstance().getItems());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from stacking a second copy of the menu items.
        menu.clear();
        getMenuInflater().inflate(MenuRes.menu_filter_duplicate, menu);
        View actionView = menu.findItem(IdRes.menu_filter_select).getActionView();
        View selectAllIcon = actionView.findViewById(IdRes.select_button);
        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes. Before a scan finishes the user sees a still-loading
                // message, and a finished scan with no groups shows the empty hint. Only otherwise
                // does the PlaybackMenu popup open from the tapped icon.
                if (loaded) {
                    if (ListUtils.isEmpty(duplicateGroups)) {
                        ToastUtils.showMessage(ActivityFilterDuplicate.this, StringRes.empty_list_hint);
                        return;
                    }
                    PlaybackMenu popupMenu = new PlaybackMenu(ActivityFilterDuplicate.this);
                    popupMenu.show(v);
                } else {
                    ToastUtils.showMessage(ActivityFilterDuplicate.this, StringRes.still_loading);
                }
            }
        });
        ThemeManager.getInstance().applyTheme(selectAllIcon);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCustomEvent(Object customHandler) {
        // Integer events are menu actions. The queue is cleared and rebuilt from scratch, so
        // earlier picks are replaced, not merged; each group's selection and PlayQueue are filled
        // in the same pass.
        if (customHandler instanceof Integer) {
            int action = (Integer) customHandler;
            PlayQueue.getInstance().clearItems();
            selectionMode = true;
            if (action == StringRes.select_all_but_first) {
                // Select every item of each group except the first one
                for (DuplicateGroup group : duplicateGroups) {
                    List<MediaItem> items = group.getAllItems();
                    List<MediaItem> selected = new ArrayList<>();
                    // Copying starts at index 1, so for a group [A, B, C] the copy begins at B and
                    // A is the file that stays.
                    ListUtils.copyRange(items, selected, 1, items.size() - 1);
                    group.setSelectedItems(selected);
                    PlayQueue.getInstance().addItems(selected);
                }
            } else {
                // Any other action uses the same copy with start index 0 instead of 1, so the
                // first item of each group is taken as well.
                for (DuplicateGroup group : duplicateGroups) {
                    List<MediaItem> items = group.getAllItems();
                    List<MediaItem> selected = new ArrayList<>();
                    ListUtils.copyRange(items, selected, 0, items.size() - 1);
                    group.setSelectedItems(selected);
                    PlayQueue.getInstance().addItems(selected);
                }
            }
            duplicateAdapter.notifyDataSetChanged();
            updateViews();
        }
    }

    @Override
    protected void onDestroy() {
        // The finder and PlayQueue are shared singletons, so the listeners are removed and the
        // running scan is cancelled here; otherwise they would keep calling into a destroyed
        // activity.
        DuplicateFinder.getInstance().removeListener(this);
        DuplicateFinder.getInstance().cancel();
        PlayQueue.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void onDuplicatesFound(List<DuplicateGroup> groups) {
        // Replaces the groups wholesale and leaves selection mode. The summary uses the flattened
        // item count: exactly one item picks the singular text, and anything else picks the count
        // text. For example, groups of 3 and 2 items give "5". The formatted total size of all
        // those files is appended after it.
        mediaItems.clear();
        selectionMode = false;
        loadingLayout.setVisibility(View.GONE);
        duplicateGroups = groups;
        for (int i = 0, size = duplicateGroups.size(); i < size; i++) {
            mediaItems.addAll(duplicateGroups.get(i).getAllItems());
        }
        int size = ListUtils.size(mediaItems);
        if (size == 1) {
            resultView.setText(StringRes.duplicate_file_one);
        } else {
            resultView.setText(getString(StringRes.duplicate_file_count, "" + size));
        }
        resultView.append(TimeFormatter.formatFileSize(EditTextUtil.totalSize(mediaItems)));
        duplicateAdapter.setItems(duplicateGroups);
        loaded = true;
        // The empty layout appears only when no group holds any item.
        emptyLayout.setVisibility(mediaItems.isEmpty() ? View.VISIBLE : View.GONE);
        updateViews();
    }

    @Override
    protected void onDataLoaded(Object oldData, Object newData) {
        // Only non-null results are forwarded. loadDataInBackgroundThread in this class returns
        // null, so the groups arrive through the finder callback instead.
        if (newData != null) {
            onDuplicatesFound((List<DuplicateGroup>) newData);
        }
    }
}
