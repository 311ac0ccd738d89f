/*
 * Runs the gallery search screen: it shows recommendation rows while no search is active, and a
 * selectable result grid once search keys are entered. Recommendation lists (timeline groups,
 * address albums, label albums and stored history keys) are read on a worker executor in run(),
 * packed into a SearchResult and applied on the UI thread by showResultGroups. Typing text
 * switches to the result layout and shows a LoadingHelper; loadSearchResults queries images,
 * albums and labels for the entered keys and hands them to updateResultViews on the UI thread. The
 * result adapter keeps three selection managers (image, secondary, tertiary), and their listeners
 * drive a toolbar held in a ViewFlipper. EventBus data and column events trigger reloads or a
 * layout rebuild.
 */
package com.prisario.gallery.activity;

import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.ActionMenu;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.ViewUtils;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.AppFlags;

import com.google.android.flexbox.FlexboxLayout;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.SearchKeyEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.gallery.view.search.SpannableEditText;
import com.lb.library.AndroidUtil;

import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.gallery.adapter.SearchResultAdapter;
import app.gallery.adapter.GroupAdapter2;
import app.gallery.adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.List;

import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;
import app.gallery.album.LoadingHelper;
import app.gallery.album.AlbumHelper;
import app.gallery.album.GridConfig;

import app.data.ImageDatabase;

import event.ImageChangeEvent;
import event.ListColumnsEvent;
import event.GridColumnsEvent;
import event.SearchTextEvent;
import event.DataEvent;
import event.GroupChangedEvent;
import org.greenrobot.eventbus.EventBus;
import event.EntityEventFactory;

import app.util2.DensityUtils;
import util.KeyboardUtils;
import util.ListUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import concurrent.ThreadPools;
import dialogs.DetailDialog;
import app.theme.ThemeColors;
import theme.Theme;
import theme.ThemeManager;

/**
 * Besides view clicks, the activity is the Runnable that loads recommendations, the listener for
 * history and suggested-key clicks, the listener behind the loading helper, and the source of the
 * popup-menu items and their click handling.
 */
public class SearchActivity extends BasePreviewActivity implements View.OnClickListener, Runnable, HistoryAdapter.HistoryListener, LoadingHelper.LoadingListener, ActionMenu.ActionListener {
    /**
     * Child 0 holds the normal toolbar and child 1 holds the selection toolbar, as switched by
     * setSelectMode.
     */
    private ViewFlipper viewFlipper;
    private SpannableEditText searchEdit;
    private ImageView clearButton;
    private ImageView moreButton;
    private TextView shareButton;
    private TextView saveButton;
    /**
     * Holds the recommendation rows; it is shown only while no search result layout is active and
     * hasRecommendations is true.
     */
    private View defaultLayout;
    private View resultLayout;
    /**
     * Serves two cases: it stands in for the default layout when there are no recommendations, and
     * it is shown in the result area when a search finds nothing.
     */
    private View emptyView;
    private View loadingView;
    /**
     * Each group below is hidden by showResultGroups when its list is empty.
     */
    private Group keyGroup;
    private Group albumGroup;
    private Group tagGroup;
    private Group historyGroup;
    private SlidingSelectLayout slidingSelectLayout;
    private GalleryRecyclerView keyRecyclerView;
    private GalleryRecyclerView albumRecyclerView;
    private GalleryRecyclerView tagRecyclerView;
    /**
     * Shows further keys taken from the current result images, minus the keys already entered.
     */
    private GalleryRecyclerView searchKeyRecyclerView;
    private GalleryRecyclerView resultRecyclerView;
    private GroupAdapter2 keyAdapter;
    private GroupAdapter2 albumAdapter;
    private GroupAdapter2 tagAdapter;
    private HistoryAdapter searchKeyAdapter;
    private SearchResultAdapter resultAdapter;
    /**
     * Created lazily on the first call to enterSearchMode.
     */
    private LoadingHelper loadingHelper;
    private FlexboxLayout historyLayout;
    private ColorImageView selectAllView;
    private TextView selectedCountView;
    /**
     * Mirrors the image selection's isAllSelected flag after each count change; it picks the mark
     * or unmark menu label and the flag passed to setRecycleState.
     */
    private boolean allSelected;

    /**
     * Saves the current input as a history key when the keyboard's search or done action fires. It
     * returns true for every action, so the edit never handles the action by default.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                SearchActivity.this.saveSearchKey(searchEdit.getInputText());
                KeyboardUtils.hideSoftInput(searchEdit, SearchActivity.this);
            }
            return true;
        }
    };
    /**
     * Empty text tears down the result view. Any other text posts enterSearchMode(false) so that
     * it runs after the current text-change dispatch has finished.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                hideSearchResults();
            } else {
                clearButton.setVisibility(View.VISIBLE);
                searchEdit.post(()->startSearch());
            }
        }

        private void startSearch() {
            enterSearchMode(false);
        }
    };
    /**
     * Toolbar updates for secondary group selection. The group popup reads only the first selected
     * group, so the more button is dimmed and made unclickable once more than one group is
     * selected.
     */
    private final SelectionManager2.GroupSelectListener secondarySelectListener = new SelectionManager2.GroupSelectListener() {
        @Override
        public void onCountChanged(int selectCount) {
            if (resultAdapter.getSecondarySelection().isSelectMode()) {
                selectedCountView.setText(getString(StringRes.selected_count_format, selectCount));
                // Select-all shows as checked only when every group is selected, for example 3
                // selected out of 3 total.
                selectAllView.setSelected(selectCount == resultAdapter.getSecondaryTotalCount());
                if (selectCount > 1) {
                    moreButton.setAlpha(0.3f);
                    moreButton.setClickable(false);
                } else {
                    moreButton.setAlpha(1f);
                    moreButton.setClickable(true);
                }
            }
        }

        // Entering or leaving a group selection mode shows save instead of share and re-enables
        // the more button, which an earlier multi-selection may have disabled.
        @Override
        public void onModeChanged(boolean selectMode) {
            setSelectMode(selectMode);
            shareButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            moreButton.setAlpha(1f);
            moreButton.setClickable(true);
        }
    };
    /**
     * Same toolbar logic as the secondary listener, but tied to the tertiary selection and its
     * total count.
     */
    private final SelectionManager2.GroupSelectListener tertiarySelectListener = new SelectionManager2.GroupSelectListener() {
        @Override
        public void onCountChanged(int selectCount) {
            if (resultAdapter.getTertiarySelection().isSelectMode()) {
                selectedCountView.setText(getString(StringRes.selected_count_format, selectCount));
                selectAllView.setSelected(selectCount == resultAdapter.getTertiaryTotalCount());
                if (selectCount > 1) {
                    moreButton.setAlpha(0.3f);
                    moreButton.setClickable(false);
                } else {
                    moreButton.setAlpha(1f);
                    moreButton.setClickable(true);
                }
            }
        }

        @Override
        public void onModeChanged(boolean selectMode) {
            setSelectMode(selectMode);
            shareButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            moreButton.setAlpha(1f);
            moreButton.setClickable(true);
        }
    };
    /**
     * Toolbar updates for image selection. Unlike the group listeners, this one never disables the
     * more button, because the image popup's items are filtered by getLockedItems instead.
     */
    private final SelectionManager.ImageSelectListener imageSelectListener = new SelectionManager.ImageSelectListener() {
        @Override
        public void onCountChanged(int selectCount) {
            if (resultAdapter.getImageSelection().isSelectMode()) {
                selectedCountView.setText(getString(StringRes.selected_count_format, selectCount));
                selectAllView.setSelected(selectCount == resultAdapter.getImageTotalCount());
                allSelected = resultAdapter.getImageSelection().isAllSelected();
            }
        }

        // Image selection mode shows share and hides save, the reverse of the group modes.
        @Override
        public void onModeChanged(boolean selectMode) {
            setSelectMode(selectMode);
            shareButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }

        // A cancelled image selection reloads the adapter's initial data.
        @Override
        public void onCancel() {
            resultAdapter.loadInitialData();
        }
    };
    /**
     * Starts as true so the default layout can appear before the first recommendation load
     * finishes. showResultGroups sets it from the timeline and address album lists only; tag and
     * history rows do not count.
     */
    private boolean hasRecommendations = true;

    /**
     * Disables history-key clicks while selecting, flips the toolbar, zeroes the count display,
     * and hides the soft keyboard only when entering selection mode.
     */
    private void setSelectMode(boolean selectMode) {
        if (searchKeyAdapter != null) {
            searchKeyAdapter.setEnabled(!selectMode);
        }
        if (selectMode) {
            viewFlipper.setDisplayedChild(1);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
        resetSelectedCount();
        if (selectMode) {
            ViewUtils.hideSoftInput(this);
        }
    }

    /**
     * resultAdapter is created in initAdapters, after the text watcher is attached, so the guard
     * skips clearing that happens earlier. All selection modes are exited before the views are
     * swapped back to the default or empty state.
     */
    private void hideSearchResults() {
        if (resultAdapter != null) {
            clearSelectionStates();
            resultAdapter.resetSelection();
            clearButton.setVisibility(View.GONE);
            resultLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(hasRecommendations ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(!hasRecommendations ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts only the images not already displayed, using List.contains and so equals. For example,
     * displayed [A, B] and found [A, B, C] posts [C]. An event is posted even when nothing is new.
     */
    private void postAddedEntities(List<ImageEntity> entities) {
        List<ImageEntity> newList = new ArrayList<>();
        List<ImageEntity> currentList = resultAdapter.getDisplayedImages();
        for (ImageEntity entity : entities)
            if (!currentList.contains(entity))
                newList.add(entity);
        EventBus.getDefault().post(EntityEventFactory.createEntityEvent(newList));
    }

    /**
     * The tag group, tag list, empty view and loading views are looked up through mContentView,
     * and the rest through the activity. Every view must be bound before initAdapters, which uses
     * them.
     */
    @Override
    protected void bindView(View v, Bundle savedInstanceState) {
        super.bindView(v, savedInstanceState);
        findViewById(IdRes.back).setOnClickListener(this);
        viewFlipper = findViewById(IdRes.view_flipper);
        selectAllView = findViewById(IdRes.select_all);
        selectAllView.setBackgroundView(findViewById(IdRes.select_all_bg));
        selectAllView.setOnClickListener(this);
        selectedCountView = findViewById(IdRes.selected_count);
        findViewById(IdRes.delete).setOnClickListener(this);
        shareButton = findViewById(IdRes.share);
        shareButton.setOnClickListener(this);
        saveButton = findViewById(IdRes.save);
        saveButton.setOnClickListener(this);
        moreButton = findViewById(IdRes.more);
        moreButton.setOnClickListener(this);
        searchEdit = findViewById(IdRes.search_edit);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(textWatcher);
        clearButton = findViewById(IdRes.search_clear);
        clearButton.setOnClickListener(this);
        defaultLayout = findViewById(IdRes.default_layout);
        resultLayout = findViewById(IdRes.result_layout);
        keyGroup = findViewById(IdRes.key_group);
        albumGroup = findViewById(IdRes.album_group);
        tagGroup = mContentView.findViewById(IdRes.tag_group);
        historyGroup = findViewById(IdRes.history_group);
        findViewById(IdRes.history_clear).setOnClickListener(this);
        keyRecyclerView = findViewById(IdRes.key_recycler_view);
        keyRecyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dip2px(this, 2.0F)));
        albumRecyclerView = findViewById(IdRes.album_recycler_view);
        albumRecyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dip2px(this, 2.0F)));
        tagRecyclerView = mContentView.findViewById(IdRes.tag_recycler_view);
        tagRecyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dip2px(this, 2.0F)));
        historyLayout = findViewById(IdRes.history_layout);
        searchKeyRecyclerView = findViewById(IdRes.search_key_recycler_view);
        slidingSelectLayout = findViewById(IdRes.sliding_select_layout);
        resultRecyclerView = findViewById(IdRes.result_recycler_view);
        resultRecyclerView.setAutoReverse(false);
        // This spacing is 2 raw pixels, unlike the recommendation rows, which convert 2dp to
        // pixels.
        resultRecyclerView.addItemDecoration(new SpacingDecoration(2));
        emptyView = mContentView.findViewById(IdRes.empty_view);
        // The empty view reuses the group header binding, titled with the no-result string under
        // the search group id.
        ViewUtils.bindGroupHeader(emptyView, new GroupEntity(GroupEntity.SEARCH_ID, getString(StringRes.no_result)));
        loadingView = mContentView.findViewById(IdRes.loading_layout);
        ((ProgressBar) mContentView.findViewById(IdRes.loading_progress)).setIndeterminateTintList(
                ColorStateList.valueOf(ThemeManager.getInstance().getTheme().getPrimaryColor()));

        initAdapters();

        // Keys saved by onSaveInstanceState are posted to the edit's queue, so they are applied
        // after bindView returns.
        if (savedInstanceState != null) {
            final List<SearchKeyEntity> searchKeyList = savedInstanceState.getParcelableArrayList("search_key_list");
            if (searchKeyList != null && !searchKeyList.isEmpty()) {
                searchEdit.post(() -> restoreSearchKeys(searchKeyList));
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_search;
    }

    /**
     * Request codes 2 and 3 unwind one back level and reload the search whatever the result code.
     * Codes 6, 7 and 8 unwind only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 2) {
            this.onBackPressed();
            this.reloadSearch();
        } else if (resultCode == RESULT_OK && (requestCode == 6
                || requestCode == 7
                || requestCode == 8)) {
            this.onBackPressed();
        }
    }

    /**
     * Each press unwinds one level, in this order: preview, image selection, tertiary selection,
     * secondary selection, then results back to recommendations. When there are no
     * recommendations, or they are already visible, the activity ends.
     */
    @Override
    public void onBackPressed() {
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (resultAdapter.getImageSelection().isSelectMode()) {
            resultAdapter.exitImageSelectMode();
        } else if (resultAdapter.getTertiarySelection().isSelectMode()) {
            resultAdapter.exitTertiarySelectMode();
        } else if (resultAdapter.getSecondarySelection().isSelectMode()) {
            resultAdapter.exitSecondarySelectMode();
        } else if (hasRecommendations && defaultLayout.getVisibility() != View.VISIBLE) {
            searchEdit.setText("");
            resultAdapter.resetSelection();
            defaultLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        } else {
            AndroidUtil.end(this);
        }
    }

    /**
     * Dispatches on view id. Delete, share, save and more each stop with a toast when nothing is
     * selected.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.back) {
            onBackPressed();
        } else if (id == IdRes.search_clear) {
            searchEdit.setText("");
        } else if (id == IdRes.history_clear) {
            DetailDialog.showConfirm(this,
                    this.getString(StringRes.clear_history),
                    this.getString(StringRes.clear_history_message),
                    true,
                    false,
                    view -> clearSearchHistory(view));
        } else if (id == IdRes.select_all) {
            // Selects all when the checkbox is currently unchecked, and clears all when it is
            // checked.
            resultAdapter.selectAll(!v.isSelected());
        } else if (id == IdRes.delete) {
            // In a group mode, the groups' images are fetched on the worker executor, and
            // confirmDelete then runs on the UI thread.
            if (resultAdapter.getTertiarySelection().isSelectMode() || resultAdapter.getSecondarySelection().isSelectMode()) {
                List<GroupEntity> entities = resultAdapter.getSelectedGroups();
                if (entities.isEmpty()) {
                    ToastUtils.showToast(this, StringRes.no_album_selected);
                    return;
                }
                ThreadPools.getPrimaryExecutor().execute(() -> deleteSelectedItems(entities));
            } else {
                List<ImageEntity> entities = new ArrayList<>(resultAdapter.getImageSelection().getSelectedItems());
                if (entities.isEmpty()) {
                    ToastUtils.showToast(this, StringRes.no_image_selected);
                    return;
                }
                ImageOperations.deleteImages(this, entities, result -> onSelectionConfirmed(result));
            }
        } else if (id == IdRes.share) {
            List<ImageEntity> entities = new ArrayList<>(resultAdapter.getImageSelection().getSelectedItems());
            if (entities.isEmpty()) {
                ToastUtils.showToast(this, StringRes.no_image_selected);
                return;
            }
            // Share receives every displayed image together with the selection object, not just
            // the copied selected list.
            ShareActivity.start(this, resultAdapter.getDisplayedImages(), resultAdapter.getImageSelection());
        } else if (id == IdRes.save) {
            List<GroupEntity> entities = resultAdapter.getSelectedGroups();
            if (entities.isEmpty()) {
                ToastUtils.showToast(this, StringRes.no_album_selected);
                return;
            }
            // Looks up the groups' images off the UI thread, then hands groups and images to the
            // inherited deleteImagesAndGroups, which clears the selection states when it finishes.
            ThreadPools.getPrimaryExecutor().execute(() -> processSelectedItems(entities));
        } else if (id == IdRes.more) {
            // Group modes open the group popup, and image mode opens the image popup. The empty
            // checks here also guarantee that getFooterItems finds a first group.
            if (resultAdapter.getTertiarySelection().isSelectMode() || resultAdapter.getSecondarySelection().isSelectMode()) {
                if (resultAdapter.getSelectedGroups().isEmpty()) {
                    ToastUtils.showToast(this, StringRes.no_album_selected);
                    return;
                }
                PhotoMenu popupMenu = new PhotoMenu(this, this);
                popupMenu.show(v);
            } else {
                if (resultAdapter.getImageSelection().getSelectedItems().isEmpty()) {
                    ToastUtils.showToast(this, StringRes.no_image_selected);
                    return;
                }
                final ImagePopupMenu popupMenu = new ImagePopupMenu(this, this);
                popupMenu.show(v);
            }
        }
    }

    /**
     * A grid or list column change rebuilds every layout manager and reloads the result adapter.
     */
    @Subscribe
    public void onColumnsChange(GridColumnsEvent event) {
        setupLayoutManagers();
    }

    @Subscribe
    public void onColumnsChange(ListColumnsEvent event) {
        setupLayoutManagers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupLayoutManagers();
    }

    /**
     * Any data, image or group change reruns the recommendation load and, if keys are entered, the
     * search.
     */
    @Subscribe
    public void onDataChange(DataEvent event) {
        reloadSearch();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        reloadSearch();
    }

    @Subscribe
    public void onDataChange(GroupChangedEvent event) {
        reloadSearch();
    }

    /**
     * selected always copies the image selection, even in group modes; the group branches read
     * getSelectedGroups instead. Rename is routed to the group or the image dialog by which
     * selection mode is active.
     */
    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View view) {
        List<ImageEntity> selected = new ArrayList<>(resultAdapter.getImageSelection().getSelectedItems());
        if (menuItem.getMenuId() == StringRes.copy_to_album) {
            MoveToAlbumActivity.start(this, selected, true);
        } else if (menuItem.getMenuId() == StringRes.move_to_album) {
            MoveToAlbumActivity.start(this, selected, false);
        } else if (menuItem.getMenuId() == StringRes.add_to_privacy) {
            checkPrivacyBeforeAction(selected, () -> onPopupDone());
        } else if (menuItem.getMenuId() == StringRes.unmark || menuItem.getMenuId() == StringRes.mark) {
            // The menu shows unmark when allSelected is true, and the flag passed is !allSelected,
            // so the label and the action agree. The mode is exited only if the call reports
            // success.
            if (ImageOperations.setRecycleState(this, selected, !allSelected)) {
                resultAdapter.exitImageSelectMode();
            }
        } else if (menuItem.getMenuId() == StringRes.collage) {
            ImageOperations.pickForCollage(this, selected);
        } else if (menuItem.getMenuId() == StringRes.set_as_wallpaper) {
            // Uses the first image, because getLockedItems offers this item only when exactly one
            // image is selected.
            ImageOperations.setAsWallpaper(this, selected.get(0));
        } else if (menuItem.getMenuId() == StringRes.hide || menuItem.getMenuId() == StringRes.unhide) {
            // Hide passes true and unhide passes false to moveImages.
            boolean isHidden = menuItem.getMenuId() == StringRes.hide;
            moveImages(selected, isHidden, result -> onAlbumChosen(result));
        } else if (menuItem.getMenuId() == StringRes.details) {
            if (resultAdapter.getTertiarySelection().isSelectMode() || resultAdapter.getSecondarySelection().isSelectMode()) {
                DetailAlbumActivity.start(this, resultAdapter.getSelectedGroups().get(0), true);
            } else {
                DetailActivity.startDetail(this, selected);
            }
        } else if (resultAdapter.getTertiarySelection().isSelectMode() && menuItem.getMenuId() == StringRes.rename) {
            showGroupNameDialog(resultAdapter.getTertiarySelection().getSelectedItems().get(0), name -> onNameChosen(name));
        } else if (resultAdapter.getImageSelection().isSelectMode() && menuItem.getMenuId() == StringRes.rename) {
            showImageNameDialog(selected.get(0), result -> onImageRenamed(result));
        }
    }

    /**
     * Exits image selection only when the delete reported success.
     */
    private void onSelectionConfirmed(boolean result) {
        if (result) {
            resultAdapter.exitImageSelectMode();
        }
    }

    private void onPopupDone() {
        resultAdapter.exitImageSelectMode();
    }

    private void onAlbumChosen(boolean result) {
        resultAdapter.exitImageSelectMode();
    }

    private void onNameChosen(String name) {
        clearSelectionStates();
    }

    private void onImageRenamed(boolean result) {
        resultAdapter.exitImageSelectMode();
    }

    /**
     * Builds the image popup. Copy, move, privacy, mark or unmark, hide or unhide, and details are
     * always present, so the list has six to nine items. Rename needs exactly one image, collage
     * needs AlbumHelper.noImageFlagged to be false, and wallpaper needs one image with
     * containsDisplayableImage false.
     */
    @Override
    public List<MenuItem2> getLockedItems() {
        List<ImageEntity> selected = resultAdapter.getImageSelection().getSelectedItems();
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createFromResId(StringRes.copy_to_album));
        list.add(MenuItem2.createFromResId(StringRes.move_to_album));
        // 单选选择资源
        if (selected.size() == 1) {
            list.add(MenuItem2.createFromResId(StringRes.rename));
        }
        list.add(MenuItem2.createFromResId(StringRes.add_to_privacy));
        list.add(MenuItem2.createFromResId(allSelected ? StringRes.unmark : StringRes.mark));
        if (!AlbumHelper.noImageFlagged(selected)) {
            list.add(MenuItem2.createFromResId(StringRes.collage));
        }
        if (selected.size() == 1 && !AlbumHelper.containsDisplayableImage(selected)) {
            list.add(MenuItem2.createFromResId(StringRes.set_as_wallpaper));
        }
        if (AlbumHelper.hasUnnamedImage(selected)) {
            list.add(MenuItem2.createFromResId(StringRes.hide));
        } else {
            list.add(MenuItem2.createFromResId(StringRes.unhide));
        }
        list.add(MenuItem2.createFromResId(StringRes.details));
        return list;
    }

    /**
     * Builds the group popup from the first selected group. Rename stays in the list but is made
     * invisible for a default album; details is always added.
     */
    @Override
    public List<MenuItem2> getFooterItems() {
        GroupEntity entity = resultAdapter.getSelectedGroups().get(0);
        List<MenuItem2> list = new ArrayList<>();
        MenuItem2 rename = MenuItem2.createFromResId(StringRes.rename);
        if (AlbumHelper.isDefaultAlbum(entity)) {
            rename.setVisible(false);
        }
        list.add(rename);
        list.add(MenuItem2.createFromResId(StringRes.details));
        return list;
    }

    /**
     * Stored under the same key that bindView reads back. The cast to ArrayList is what
     * putParcelableArrayList needs.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelableArrayList("search_key_list", (ArrayList<SearchKeyEntity>) searchEdit.getSearchKeyList());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns early until bindView has set searchEdit, then saves the edit's text without spans as
     * a history key.
     */
    @Subscribe
    public void onSaveSearchText(SearchTextEvent event) {
        if (searchEdit == null) return;
        KeyboardUtils.hideSoftInput(searchEdit, this);
        String key = searchEdit.getUnSpanText();
        saveSearchKey(key);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        final ThemeColors colorTheme = (ThemeColors) theme;
        if (searchEdit != null) {
            searchEdit.setTextColor(colorTheme.getTextColor());
        }
    }

    /**
     * Runs on the worker executor from initAdapters and reloadSearch. It reads all four
     * recommendation lists and then switches to the UI thread to show them.
     */
    @Override
    public void run() {
        SearchResult result = new SearchResult();
        result.keyEntities = ImageDatabase.getInstance().getTimelineGroups(this);
        result.albumEntities = ImageDatabase.getInstance().getAddressAlbums();
        result.tagEntities = ImageDatabase.getInstance().getLabelAlbums();
        // History keys come from AlbumHelper.getHiddenPaths, the same list that saveSearchKey
        // rewrites through saveCommaList.
        result.historyKeys = AlbumHelper.getHiddenPaths();
        runOnUiThread(() -> applySearchResult(result));
    }

    /**
     * A key already present in the edit is ignored. Otherwise the current plain text is saved to
     * history before the clicked key is appended as a chip.
     */
    @Override
    public void onSearchKeyClick(SearchKeyEntity searchKeyEntity) {
        KeyboardUtils.hideSoftInput(searchEdit, this);
        if (searchEdit.getSearchKeyList().contains(searchKeyEntity)) return;
        saveSearchKey(searchEdit.getUnSpanText());
        searchEdit.addSearchKey(searchKeyEntity);
    }

    /**
     * Scrolls the result list to the image's adapter position; a negative index means it is not
     * displayed and is ignored.
     */
    @Override
    public void onImageClicked(ImageEntity image) {
        if (resultAdapter == null || resultRecyclerView == null) return;
        int position = resultAdapter.indexOfImage(image);
        if (position >= 0)
            resultRecyclerView.scrollToPosition(position);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    private void applySearchResult(SearchResult result) {
        showResultGroups(result);
    }

    /**
     * Each recommendation row is hidden when its list is empty, and its adapter or chips are
     * updated otherwise.
     */
    protected void showResultGroups(SearchResult result) {
        // For example, no timeline groups but two address albums still gives true.
        hasRecommendations = !result.keyEntities.isEmpty() || !result.albumEntities.isEmpty();

        if (result.keyEntities.isEmpty()) {
            keyGroup.setVisibility(View.GONE);
        } else {
            keyGroup.setVisibility(View.VISIBLE);
            keyAdapter.setData(result.keyEntities);
        }

        if (result.albumEntities.isEmpty()) {
            albumGroup.setVisibility(View.GONE);
        } else {
            albumGroup.setVisibility(View.VISIBLE);
            albumAdapter.setData(result.albumEntities);
        }

        if (result.tagEntities.isEmpty()) {
            tagGroup.setVisibility(View.GONE);
        } else {
            tagGroup.setVisibility(View.VISIBLE);
            tagAdapter.setData(result.tagEntities);
        }

        if (result.historyKeys.isEmpty()) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
            showHistoryKeys(result.historyKeys);
        }

        // The default layout wins only while no search keys are entered. The empty view replaces
        // it only when no results are shown. In any other case both views keep their current
        // visibility.
        if (hasRecommendations && searchEdit.getSearchKeyList().isEmpty()) {
            defaultLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else if (!hasRecommendations && resultLayout.getVisibility() != View.VISIBLE) {
            defaultLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the key to the front of the history and persists the list. For example, [b, a] saving
     * a gives [a, b], and saving c gives [c, b, a] and reveals the history group. No length limit
     * is applied. Empty or null keys are ignored.
     */
    public void saveSearchKey(String key) {
        if (TextUtils.isEmpty(key)) return;
        List<String> list = AlbumHelper.getHiddenPaths();
        if (!list.contains(key)) {
            historyGroup.setVisibility(View.VISIBLE);
        } else {
            list.remove(key);
        }
        list.add(0, key);
        AlbumHelper.saveCommaList(list);
        showHistoryKeys(list);
    }

    /**
     * Queries images, albums and labels that match the entered keys and applies the saved album
     * settings to the albums. It then derives suggested keys from the found images, drops any
     * whose key string equals an entered key, and hands all four lists to the UI thread.
     */
    @Override
    public void loadSearchResults() {
        List<SearchKeyEntity> searchKeys = searchEdit.getSearchKeyList();
        List<ImageEntity> imgList = ImageDatabase.getInstance().searchImages(searchKeys);
        List<GroupEntity> albumEntities = ImageDatabase.getInstance().searchAlbums(searchKeys);
        AlbumHelper.applySavedAlbumSettings(albumEntities);
        List<GroupEntity> tagEntities = ImageDatabase.getInstance().searchLabels(searchKeys);
        List<SearchKeyEntity> keyEntities = AlbumHelper.getSearchKeys(imgList);
        // For example, entered [beach] with derived [beach, sea] leaves [sea].
        ListUtils.removeIf(keyEntities, entity -> {
            for (SearchKeyEntity keyEntity : searchKeys) {
                if (keyEntity.getKey().equals(entity.getKey())) {
                    return true;
                }
            }
            return false;
        });
        // 预览可见时，通知新查到的图片
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            postAddedEntities(imgList);
        }
        runOnUiThread(() -> applyResultsAndHide(imgList, albumEntities, tagEntities, keyEntities));
    }

    /**
     * The loading helper is hidden only after the views have been updated.
     */
    private void applyResultsAndHide(List<ImageEntity> imgList, List<GroupEntity> albumEntities, List<GroupEntity> tagEntities, List<SearchKeyEntity> keyEntities) {
        updateResultViews(imgList, albumEntities, tagEntities, keyEntities);
        loadingHelper.hide();
    }

    /**
     * quick is true when reloadSearch calls it, which keeps the current results on screen while
     * they refresh. When it is false, the screen is reset to a bare loading state with selection
     * cleared and an invisible result list.
     */
    private void enterSearchMode(boolean quick) {
        if (loadingHelper == null) {
            loadingHelper = new LoadingHelper(this);
        }
        if (!quick) {
            defaultLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            searchKeyRecyclerView.setVisibility(View.GONE);
            resultAdapter.resetSelection();
            resultRecyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        loadingHelper.show();
    }

    /**
     * Results are applied only while the result layout is visible, so a search that finishes after
     * the text was cleared leaves the screen alone. The empty view appears only when images,
     * albums and labels are all empty.
     */
    private void updateResultViews(List<ImageEntity> imgList,
                                   List<GroupEntity> albumEntities, List<GroupEntity> tagEntities,
                                   List<SearchKeyEntity> keyEntities) {
        if (resultLayout.getVisibility() == View.VISIBLE) {
            searchKeyAdapter.setSearchKeys(keyEntities);
            resultAdapter.setResults(imgList, albumEntities, tagEntities);
            loadingView.setVisibility(View.GONE);
            if (imgList.isEmpty() && albumEntities.isEmpty() && tagEntities.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                searchKeyRecyclerView.setVisibility(View.GONE);
                resultRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                searchKeyRecyclerView.setVisibility(View.VISIBLE);
                resultRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Recommendations are always reloaded; the search is rerun, in quick mode, only when keys are
     * entered.
     */
    private void reloadSearch() {
        ThreadPools.getPrimaryExecutor().execute(this);
        if (!searchEdit.getSearchKeyList().isEmpty()) {
            enterSearchMode(true);
        }
    }

    /**
     * Rebuilds every history chip from scratch. Each chip's listener holds its own keyword, so a
     * click adds that exact key.
     */
    private void showHistoryKeys(List<String> list) {
        historyLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            String key = list.get(i);
            View view = getLayoutInflater().inflate(LayoutRes.item_search_history, null);
            TextView textView = view.findViewById(IdRes.history_text);
            textView.setText(key);
            view.setOnClickListener(new KeywordClickListener(list.get(i)));
            historyLayout.addView(view);
        }
    }

    /**
     * Called on every mode change, so the count always restarts at 0 and select-all starts
     * unchecked.
     */
    private void resetSelectedCount() {
        selectedCountView.setText(getString(StringRes.selected_count_format, 0));
        selectAllView.setSelected(false);
    }

    /**
     * The recommendation load starts first. Its result comes back through runOnUiThread, which
     * queues behind this UI-thread method, so the adapters assigned below exist before
     * applySearchResult runs.
     */
    private void initAdapters() {
        ThreadPools.getPrimaryExecutor().execute(this);
        keyAdapter = new GroupAdapter2(this);
        keyAdapter.setHasStableIds(false);
        keyRecyclerView.setHasFixedSize(false);
        keyRecyclerView.setAdapter(keyAdapter);

        albumAdapter = new GroupAdapter2(this);
        albumAdapter.setHasStableIds(false);
        albumRecyclerView.setHasFixedSize(false);
        albumRecyclerView.setAdapter(albumAdapter);

        tagAdapter = new GroupAdapter2(this);
        tagAdapter.setHasStableIds(false);
        tagRecyclerView.setHasFixedSize(false);
        tagRecyclerView.setAdapter(tagAdapter);

        searchKeyAdapter = new HistoryAdapter(this, this);
        searchKeyRecyclerView.setAdapter(searchKeyAdapter);

        // The result adapter is keyed to the search group id with no name.
        resultAdapter = new SearchResultAdapter(this, new GroupEntity(GroupEntity.SEARCH_ID, null));
        resultAdapter.bindViews(slidingSelectLayout, resultRecyclerView);
        resultRecyclerView.setAdapter(resultAdapter);
        resultAdapter.getImageSelection().addListener(imageSelectListener);
        resultAdapter.getTertiarySelection().addListener(tertiarySelectListener);
        resultAdapter.getSecondarySelection().addListener(secondarySelectListener);
        // Must run after the result adapter is set, because it also calls loadInitialData on it.
        setupLayoutManagers();
    }

    /**
     * New managers are built on every call, so column and configuration changes take effect. The
     * result grid uses gridColumns × listColumns spans. For example, with grid 4 and list 2 there
     * are 8 spans: headers take 8, footers and other items take 4 (two per row), and images take 2
     * (four per row).
     */
    private void setupLayoutManagers() {
        keyRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        albumRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        tagRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        searchKeyRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        GridLayoutManager layoutManager = new GridLayoutManager(this, GridConfig.getInstance().getGridColumns() * GridConfig.getInstance().getListColumns());
        resultRecyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return resultAdapter.isHeader(position) ? layoutManager.getSpanCount() :
                        (resultAdapter.isFooter(position) || resultAdapter.isOther(position)) ? layoutManager.getSpanCount() / GridConfig.getInstance().getListColumns() :
                                layoutManager.getSpanCount() / GridConfig.getInstance().getGridColumns();
            }
        });
        // Reloads the adapter so its items are laid out under the new span setup.
        resultAdapter.loadInitialData();
    }

    private void restoreSearchKeys(List<SearchKeyEntity> keys) {
        searchEdit.setSearchKeys(keys);
    }

    /**
     * Leaves each selection mode that is active, in the order image, tertiary, secondary; modes
     * that are not active are skipped.
     */
    protected void clearSelectionStates() {
        if (resultAdapter.getImageSelection().isSelectMode()) {
            resultAdapter.exitImageSelectMode();
        }
        if (resultAdapter.getTertiarySelection().isSelectMode()) {
            resultAdapter.exitTertiarySelectMode();
        }
        if (resultAdapter.getSecondarySelection().isSelectMode()) {
            resultAdapter.exitSecondarySelectMode();
        }
    }

    /**
     * Runs on the worker executor for the save action and switches to the UI thread once the
     * groups' images are loaded.
     */
    private void processSelectedItems(List<GroupEntity> groups) {
        List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(groups);
        runOnUiThread(() -> onLoadedResults(groups, images));
    }

    /**
     * Runs on the worker executor for group delete, then asks for delete confirmation on the UI
     * thread.
     */
    private void deleteSelectedItems(List<GroupEntity> groups) {
        List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(groups);
        runOnUiThread(() -> confirmDelete(images));
    }

    private void confirmDelete(List<ImageEntity> entities) {
        ImageOperations.deleteImages(this, entities,
                result -> onAfterDelete(result));
    }

    private void onAfterDelete(boolean result) {
        if (result) {
            clearSelectionStates();
        }
    }

    private void onLoadedResults(List<GroupEntity> groups, List<ImageEntity> images) {
        deleteImagesAndGroups(groups, images,
                () -> clearSelectionStates());
    }

    /**
     * Persists an empty history, removes every chip and hides the history row. It is called from
     * the clear-history confirmation dialog.
     */
    private void clearSearchHistory(View v) {
        List<String> list = new ArrayList<>();
        AlbumHelper.saveCommaList(list);
        showHistoryKeys(list);
        historyGroup.setVisibility(View.GONE);
    }

    /**
     * Bound to one history chip. A click appends the keyword as a search key with id 0 and moves
     * the keyword to the front of the history.
     */
    class KeywordClickListener implements View.OnClickListener {
        String keyword;

        KeywordClickListener(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void onClick(View v) {
            searchEdit.addSearchKey(new SearchKeyEntity(0, keyword));
            SearchActivity.this.saveSearchKey(keyword);
        }
    }

    /**
     * Carries the four recommendation lists from the worker thread in run() to showResultGroups on
     * the UI thread.
     */
    static class SearchResult {
        List<GroupEntity> keyEntities;
        List<GroupEntity> albumEntities;
        List<GroupEntity> tagEntities;
        List<String> historyKeys;
    }

}
