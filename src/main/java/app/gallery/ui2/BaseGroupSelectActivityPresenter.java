/*
 * Drives a page that shows a selection toolbar above a list of albums and groups, supports a
 * multi-select mode, and turns toolbar clicks and popup-menu picks into database reads, dialogs
 * and activity launches. The constructor inflates both layouts and wires the touch adapter before
 * it creates the SelectionManager2. Subclasses supply the adapter setup, the selectable list, the
 * total count and how loaded data is shown. Selection changes come back through the
 * GroupSelectListener callbacks, which refresh the count label, the select-all icon and the
 * enabled toolbar buttons. Actions that need the images of the selected groups read ImageDatabase
 * on the primary executor and return with runOnUiThread before touching views, while loadData and
 * onResult fill and apply a GroupData.
 */
package app.gallery.ui2;

import actionmenu.MenuItem2;
import actionmenu.MenuItems;
import actionmenu.PhotoMenu;
import actionmenu.VideoMenu;

import app.gallery.album.AlbumHelper;
import app.gallery.album.FolderPickerDialog;
import app.gallery.album.SelectionManager;
import app.gallery.album.SelectionManager2;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;

import ui.callback.CreateGroupCallback;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.ExcludeAlbumActivity;
import com.prisario.gallery.activity.GroupOperationActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GroupTouchCallback;
import com.prisario.gallery.view.refresh.AutoRefreshLayout;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.FileUtils;
import app.gallery.ui.ImageOperations;
import util.ToastUtils;
import app.gallery.ui.ViewUtils;

import concurrent.ThreadPools;

import app.data.ImageDatabase;

import dialogs.BooleanChoiceDialog;
import dialogs.CreateGroupDialog;
import dialogs.DetailDialog;
import dialogs.GroupPickerOptions;

import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;
import event.ViewAsChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import listener.ItemOperationListener;

import app.gallery.scan.AlbumDataLoader;

import config.GridSpacingUtils;

import res.R;

import app.shortcut.ShortcutThrottle;
import app.shortcut.ShortcutUtil;

import util.KeyboardUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.ToastUtils;

/**
 * Registers itself as the SelectionManager2 listener in initManager, so mode and count changes
 * from the selection manager arrive in onSelectModeChanged and onCountChanged below.
 */
public abstract class BaseGroupSelectActivityPresenter extends BaseAlbumPage implements SelectionManager2.GroupSelectListener {
    /**
     * Created on the first onResult and then reused, so each later load restarts the scan on the
     * same loader instead of creating a new one.
     */
    private AlbumDataLoader dataLoader;
    protected ColorImageView selectAllView;
    protected TextView selectedCountView;
    protected TextView addToAlbumView;
    protected TextView groupButton;
    protected ImageView moreButton;
    protected View hintView;
    protected AutoRefreshLayout refreshLayout;
    protected GalleryRecyclerView recyclerView;
    protected GroupTouchCallback adapter;
    protected ItemTouchHelper touchHelper;
    protected SelectionManager2 selectionManager;
    /**
     * Taken from the first argument of onResult; while it is false, the select-all button shows a
     * permission toast instead of selecting.
     */
    protected boolean selectable;
    /**
     * Group to scroll to after the next load. It is set when a group is picked or a new album is
     * confirmed, and cleared only once onResult finds it at an index greater than zero.
     */
    private GroupEntity pendingEntity;

    /**
     * Result of loadData, passed unchanged through onResult to the subclass's applyData; sortMode
     * is filled from AlbumHelper.countValidImages.
     */
    static class GroupData {
        List<GroupEntity> groups;
        List<GroupEntity> selectableGroups;
        int totalCount;
        int sortMode;
    }

    /**
     * initViews must run before initManager, because initManager calls the subclass's initAdapter,
     * which can then rely on recyclerView and adapter existing. Because both calls run inside this
     * constructor, subclass overrides execute before the subclass's own field initializers.
     */
    public BaseGroupSelectActivityPresenter(BaseGalleryActivity activity) {
        super(activity);
        initViews();
        initManager();
    }

    /**
     * Passed to GroupTouchCallback as a method reference, so the touch adapter asks the subclass
     * whether the item at a position may be selected.
     */
    protected abstract boolean canSelect(int pos);

    protected abstract void scrollToPosition(int targetPos, int extraOffset);

    protected abstract void initAdapter();

    protected abstract List<GroupEntity> getSelectedGroups();

    /**
     * initAdapter runs before setListener, so anything the adapter setup does to the selection
     * manager happens before this presenter is registered as its listener.
     */
    private void initManager() {
        selectionManager = new SelectionManager2();
        initAdapter();
        selectionManager.setListener(this);
    }

    private void initViews() {
        // Two separate hierarchies are inflated without a parent: rootView holds the selection
        // toolbar and view holds the list, and both fields belong to the base page.
        rootView = activity.getLayoutInflater().inflate(R.layout.gallery_layout_toolbar_group_page, null);
        selectAllView = rootView.findViewById(R.id.select_all_view);
        selectAllView.setBackgroundView(rootView.findViewById(R.id.select_all_container));
        selectAllView.setOnClickListener(this);
        selectedCountView = rootView.findViewById(R.id.text_selection_count);
        groupButton = rootView.findViewById(R.id.layout_group);
        groupButton.setOnClickListener(this);
        addToAlbumView = rootView.findViewById(R.id.layout_add_album);
        addToAlbumView.setOnClickListener(this);
        moreButton = rootView.findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);
        view = activity.getLayoutInflater().inflate(R.layout.gallery_layout_group_recycler, null);
        hintView = view.findViewById(R.id.bottom_content_view);
        view.findViewById(R.id.reset_hidden_view).setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.pull_refresh_layout);
        recyclerView = view.findViewById(R.id.group_recycler_view);
        refreshLayout.setRecyclerView(recyclerView);
        // The list stays invisible until onResult has applied data and makes it visible.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setAutoReverse(false);
        adapter = new GroupTouchCallback(this::canSelect);
        // The adapter starts with selection switched off.
        adapter.setSelectable(false);
        touchHelper = new ItemTouchHelper(adapter);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    protected abstract void updateViews();

    /**
     * Only switches the selection manager into select mode and redraws; it is reached from the
     * play-slideshow menu entry when the selectable list is not empty.
     */
    public void showLoading() {
        selectionManager.setSelectMode(true);
        updateViews();
    }

    @Override
    public void onSelectModeChanged(boolean enabled) {
        refreshLayout.setSelectModel(enabled);
        ((ItemOperationListener) activity).setSelectMode(enabled);
        resetSelectionCount();
        updateViews();
    }

    @Override
    public void onCountChanged(int selectedCount) {
        selectedCountView.setText(activity.getString(R.string.selected_count, selectedCount));
        boolean allSelected = selectedCount > 0 && selectedCount == getTotalCount();
        selectAllView.setSelected(allSelected);
        final int totalCount = getTotalCount();
        if (totalCount == 0) {
            selectAllView.setEnabled(false);
            selectAllView.setAlpha(0.4f);
        } else {
            selectAllView.setEnabled(true);
            selectAllView.setAlpha(1f);
        }
        // A selection that contains the locations album disables both grouping and add-to-album.
        // Otherwise, a selection that contains a group disables only add-to-album.
        if (AlbumHelper.containsLocationAlbum(selectionManager.getSelected())) {
            groupButton.setAlpha(0.4f);
            groupButton.setEnabled(false);
            addToAlbumView.setAlpha(0.4f);
            addToAlbumView.setEnabled(false);
        } else {
            groupButton.setAlpha(1f);
            groupButton.setEnabled(true);
            if (AlbumHelper.containsGroup(selectionManager.getSelected())) {
                addToAlbumView.setAlpha(0.4f);
                addToAlbumView.setEnabled(false);
            } else {
                addToAlbumView.setAlpha(1f);
                addToAlbumView.setEnabled(true);
            }
        }
    }

    /**
     * Resets only the label and the select-all check; the button enablement set by onCountChanged
     * is left as it was.
     */
    private void resetSelectionCount() {
        selectedCountView.setText(activity.getString(R.string.selected_count, 0));
        selectAllView.setSelected(false);
    }

    /**
     * Enters select mode if needed, then either clears the selection or replaces it with
     * getSelectedGroups minus the divider entries. The filtering works on a new ArrayList, so
     * removing entries leaves the subclass's list untouched.
     */
    public void toggleSelectAll(boolean enabled) {
        if (!selectionManager.isSelectMode()) {
            selectionManager.setSelectMode(true);
        }
        if (!enabled) {
            selectionManager.clearSelection();
        } else {
            List<GroupEntity> selectedList = new ArrayList<>(getSelectedGroups());
            Iterator<GroupEntity> iterator = selectedList.iterator();
            while (iterator.hasNext()) {
                GroupEntity entity = iterator.next();
                // albums with id 10 are left out of select-all
                if (entity.getAlbumId() == GroupEntity.DIVIDE_ID) {
                    iterator.remove();
                }
            }
            // The filtered copy becomes the whole selection; for example, five groups that include
            // one divider leave four selected.
            selectionManager.replaceSelected(selectedList);
        }
        updateViews();
    }

    protected abstract int getTotalCount();

    @Override
    public List<MenuItem2> getGroupMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createFromResId(R.string.menu_play_slideshow));
        items.add(MenuItem2.createHidden(R.string.menu_view_as));
        items.add(MenuItem2.createHidden(R.string.menu_sort_items));
        if (this instanceof AlbumGroupPage) {
            items.add(MenuItem2.createHidden(R.string.menu_selection_mode));
        }
        items.add(MenuItem2.createFromResId(R.string.setting_exclude_folders));
        items.add(MenuItem2.createFromResId(R.string.menu_group_by));
        if (!AppPreferences.getInstance().isHideTrash()) {
            items.add(MenuItem2.createFromResId(R.string.hidden_files));
        }
        items.add(MenuItem2.createFromResId(R.string.menu_settings));
        return items;
    }

    @Override
    public List<MenuItem2> getImageMenuItems() {
        List<GroupEntity> selected = selectionManager.getSelected();
        boolean hasGroup = AlbumHelper.containsGroup(selected);
        boolean hasLocationAlbum = AlbumHelper.hasLocationAlbum(selected);
        List<MenuItem2> items = new ArrayList<>();
        MenuItem2 renameItem = MenuItem2.createFromResId(R.string.rename);
        MenuItem2 moveItem = MenuItem2.createFromResId(R.string.move);
        MenuItem2 copyItem = MenuItem2.createFromResId(R.string.copy);
        MenuItem2 shortcutItem = MenuItem2.createFromResId(R.string.add_shortcut);
        MenuItem2 moreImageItem = MenuItem2.createHidden(R.string.more_video);
        MenuItem2 detailItem = MenuItem2.createFromResId(R.string.group_details);
        MenuItem2 addToAlbumItem = MenuItem2.createFromResId(R.string.add_to_album);
        MenuItem2 groupItem = MenuItem2.createFromResId(R.string.group);
        if (hasGroup) {
            moreImageItem.setVisible(false);
            detailItem.setVisible(false);
            moveItem.setVisible(false);
            copyItem.setVisible(false);
            shortcutItem.setVisible(false);
        }
        if (hasLocationAlbum) {
            addToAlbumItem.setVisible(false);
            groupItem.setVisible(false);
        }
        if (selected.size() != 1 || AlbumHelper.isSystemAlbum(selected.get(0))) {
            renameItem.setVisible(false);
        }
        if (selected.size() != 1) {
            detailItem.setVisible(false);
            moreImageItem.setVisible(false);
        }
        // Unpin is offered only when allPinned holds for the whole selection; a mix of pinned and
        // unpinned shows Pin.
        if (AlbumHelper.allPinned(selected)) {
            items.add(MenuItem2.createFromResId(R.string.unpin));
        } else {
            items.add(MenuItem2.createFromResId(R.string.pin));
        }
        items.add(renameItem);
        items.add(moveItem);
        items.add(copyItem);
        // The create-new-album entry is added only when hasOnlyGroups is true for the selection.
        if (AlbumHelper.hasOnlyGroups(selected)) {
            items.add(MenuItem2.createFromResId(R.string.create_new_album));
        }
        items.add(addToAlbumItem);
        items.add(groupItem);
        // The shortcut entry needs a single selection and support reported by ShortcutThrottle.
        if (selected.size() == 1) {
            if (ShortcutThrottle.getInstance().isShortcutSupported()) {
                items.add(shortcutItem);
            }
        }
        items.add(moreImageItem);
        items.add(detailItem);
        return items;
    }

    @Override
    public List<MenuItem2> getPreviewMenuItems() {
        return MenuItems.getAlternateItems();
    }

    @Override
    public void onClick(View v) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.select_all_view) {
            if (!selectable) {
                ToastUtils.showTopToastRes(activity, R.string.permission_denied);
                return;
            }
            toggleSelectAll(!v.isSelected());
            return;
        }
        if (id == R.id.reset_hidden_view) {
            // Opens the folder picker through GridSpacingUtils. onResult shows this hint only
            // while GridSpacingUtils.isDenied reports true for the same argument 3.
            GridSpacingUtils.request(activity, 2000, 3, new FolderPickerDialog());
            return;
        }
        if (id == R.id.layout_group) {
            // The selection is copied before it is handed to the worker thread, so later selection
            // changes on the UI thread do not alter the list being processed.
            final List<GroupEntity> items = new ArrayList<>(selectionManager.getSelected());
            if (items.isEmpty()) {
                ToastUtils.showToast(activity, R.string.no_selection_tip);
                return;
            }
            ThreadPools.getPrimaryExecutor().execute(() -> handleCreateGroup(items));
            return;
        }
        if (id == R.id.layout_add_album) {
            final List<GroupEntity> items = new ArrayList<>(selectionManager.getSelected());
            if (items.isEmpty()) {
                ToastUtils.showToast(activity, R.string.no_selection_tip);
                return;
            }
            ThreadPools.getPrimaryExecutor().execute(() -> handleAddToGroups(items));
            return;
        }
        if (id == R.id.more_btn) {
            if (selectionManager.getSelected().isEmpty()) {
                ToastUtils.showToast(activity, R.string.no_selection_tip);
                return;
            }
            new PhotoMenu(activity, this).show(v);
        }
    }

    /**
     * Runs on the primary executor. It reads the images of the chosen groups, then on the UI
     * thread hands groups and images to the activity with onEmptyAction as the callback.
     */
    private void handleAddToGroups(List<GroupEntity> groups) {
        List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(groups);
        activity.runOnUiThread(() -> deleteImagesAndGroups(groups, images));
    }

    private void handleCreateGroup(List<GroupEntity> groups) {
        List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(groups);
        activity.runOnUiThread(() -> checkAndAddGroups(images, groups));
    }

    private void deleteImagesAndGroups(List<GroupEntity> groups, List<ImageEntity> images) {
        activity.deleteImagesAndGroups(groups, images, this::onEmptyAction);
    }

    /**
     * There are two paths. When the groups contain images, those go through
     * ImageOperations.deleteImages first, and the groups move only when that reports success. When
     * there are no images, the groups move directly through moveGroupsAsync.
     */
    private void checkAndAddGroups(List<ImageEntity> images, List<GroupEntity> groups) {
        if (!images.isEmpty()) {
            ImageOperations.deleteImages(activity, images, success -> onGroupsAdded(groups, success));
        } else {
            activity.moveGroupsAsync(groups, true, this::refreshAfterGroupsMovedAsync);
        }
    }

    /**
     * If deletion reports failure, nothing is moved and select mode stays on, because this path
     * never reaches onEmptyAction.
     */
    private void onGroupsAdded(List<GroupEntity> groups, boolean deleted) {
        if (deleted) {
            activity.moveGroups(groups, this::refreshAfterGroupsMoved);
        }
    }

    /**
     * Both move callbacks ignore the success flag and leave select mode either way.
     */
    private void refreshAfterGroupsMovedAsync(boolean success) {
        onEmptyAction();
    }

    private void refreshAfterGroupsMoved(boolean success) {
        onEmptyAction();
    }

    @Override
    public void onEmptyAction() {
        selectionManager.setSelectMode(false);
        updateViews();
    }

    @Override
    public void reload() {
        load(AppFlags.fullscreen);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getMenuId() == R.string.menu_play_slideshow) {
            if (ListUtils.isEmpty(getSelectedGroups())) {
                ToastUtils.showToast(activity, R.string.no_item);
                return;
            }
            showLoading();
        } else if (item.getMenuId() == R.string.menu_view_as) {
            // The choice dialog reads the current list-view preference. On save it stores the
            // choice and posts a ViewAsChangeEvent for subscribers.
            DetailDialog.showBooleanChoice(activity, 1, new BooleanChoiceDialog.ChoiceListener() {
                @Override
                public boolean isSelected() {
                    return AppPreferences.getInstance().isViewAsList();
                }

                @Override
                public void save(boolean checked) {
                    AppPreferences.getInstance().setViewAsList(checked);
                    EventBus.getDefault().post(ViewAsChangeEvent.of(checked));
                }
            });
        } else if (item.getMenuId() == R.string.menu_sort_items) {
            DetailDialog.showDetailWithTitle(activity, null, 0);
        } else if (item.getMenuId() == R.string.menu_selection_mode) {
            DetailDialog.showColumnsDialog(activity, 0);
        } else if (item.getMenuId() == R.string.menu_slideshow_in_group) {
            final List<GroupEntity> groups = selectionManager.getSelected();
            ThreadPools.getPrimaryExecutor().execute(() -> playSlideshow(groups));
        } else if (item.getMenuId() == R.string.setting_exclude_folders) {
            ExcludeAlbumActivity.start(activity);
        } else if (item.getMenuId() == R.string.menu_group_by) {
            if (ListUtils.isEmpty(getSelectedGroups())) {
                ToastUtils.showToast(activity, R.string.no_item);
                return;
            }
            // The first action opens the group picker and remembers the picked group for
            // scrolling; the second opens the create-album dialog.
            DetailDialog.showOrderDialog(activity, new GroupPickerOptions.ChoiceListener() {
                @Override
                public void onFirstAction() {
                    activity.showNewGroupDialog(null, selectionManager.getSelected(), BaseGroupSelectActivityPresenter.this::onEntityPicked);
                }

                @Override
                public void onSecondAction() {
                    showCreateGroupDialog();
                }
            });
        } else if (item.getMenuId() == R.string.menu_new_album) {
            if (ListUtils.isEmpty(getSelectedGroups())) {
                ToastUtils.showToast(activity, R.string.no_item);
                return;
            }
            showCreateGroupDialog();
        } else if (item.getMenuId() == R.string.pin) {
            // Select mode is left only when pinGroups returns true; a false result keeps the
            // current selection.
            if (ImageOperations.pinGroups(new ArrayList<>(selectionManager.getSelected()), true)) {
                onEmptyAction();
            }
        } else if (item.getMenuId() == R.string.unpin) {
            if (ImageOperations.pinGroups(new ArrayList<>(selectionManager.getSelected()), false)) {
                onEmptyAction();
            }
        } else if (item.getMenuId() == R.string.rename) {
            activity.showGroupNameDialog(selectionManager.getSelected().get(0), this::onRenamed);
        } else if (item.getMenuId() == R.string.move) {
            ThreadPools.getPrimaryExecutor().execute(this::moveAction);
        } else if (item.getMenuId() == R.string.copy) {
            ThreadPools.getPrimaryExecutor().execute(this::copyAction);
        } else if (item.getMenuId() == R.string.group) {
            GroupOperationActivity.startForResult(activity, selectionManager.getSelected());
        } else if (item.getMenuId() == R.string.add_to_album) {
            activity.showNewGroupDialog(null, selectionManager.getSelected(), this::onEntityPicked);
        } else if (item.getMenuId() == R.string.create_new_album) {
            // Adds the selection into a fresh, empty GroupEntity; onDialogDone ignores its flag
            // and leaves select mode.
            activity.addImagesToGroupAsync(new GroupEntity(), selectionManager.getSelected(), this::onDialogDone);
        } else if (item.getMenuId() == R.string.add_shortcut) {
            // After the shortcut is added, the activity is told that data changed, and select mode
            // is not left here.
            ShortcutUtil.addAlbumShortcut(activity, selectionManager.getSelected().get(0));
            ((ItemOperationListener) activity).onDataChanged();
        } else if (item.getMenuId() == R.string.share) {
            ThreadPools.getPrimaryExecutor().execute(this::shareAction);
        } else if (item.getMenuId() == R.string.more_video) {
            new VideoMenu(activity, this).show(anchor);
        } else if (item.getMenuId() == 0) {
            // Starts the cover picker for the first selected group and leaves select mode at once,
            // without waiting for a result.
            SetCoverActivity.start(activity, selectionManager.getSelected().get(0));
            onEmptyAction();
        } else if (item.getMenuId() == 1) {
            quickCreateGroup();
        } else if (item.getMenuId() == R.string.group_details) {
            DetailAlbumActivity.start(activity, selectionManager.getSelected().get(0), true);
        }
    }

    private void onDialogDone(boolean dialogShown) {
        onEmptyAction();
    }

    /**
     * Copy and move follow the same pattern: they load the selection's images on the worker
     * thread, then open MoveToAlbumActivity on the UI thread with true for copy and false for
     * move.
     */
    private void copyAction() {
        final List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(selectionManager.getSelected());
        activity.runOnUiThread(() -> openCopyToAlbum(images));
    }

    private void openCopyToAlbum(List<ImageEntity> images) {
        MoveToAlbumActivity.start(activity, images, true);
    }

    private void moveAction() {
        final List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(selectionManager.getSelected());
        activity.runOnUiThread(() -> openMoveToAlbum(images));
    }

    private void onRenamed(String name) {
        onEmptyAction();
    }

    /**
     * Reads the selected group on the UI thread. The database write and the event happen on a
     * worker thread, and only the select-mode reset is posted back to the UI thread.
     */
    private void quickCreateGroup() {
        // The group is read before work leaves the UI thread, so the worker holds a fixed
        // reference even if the selection changes afterwards.
        final GroupEntity group = selectionManager.getSelected().get(0);
        ThreadPools.getPrimaryExecutor().execute(() -> {
            ImageDatabase.getInstance().saveCover(group, "");
            EventBus.getDefault().post(new GroupChangedEvent());
            activity.runOnUiThread(this::onEmptyAction);
        });
    }

    private void shareAction() {
        final List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(selectionManager.getSelected());
        activity.runOnUiThread(() -> shareSelected(images));
    }

    /**
     * An empty image list gives a toast and starts nothing. Otherwise a new SelectionManager is
     * built in which every image is both present and selected, and this local variable hides the
     * field of the same name.
     */
    private void shareSelected(List<ImageEntity> images) {
        if (images.isEmpty()) {
            ToastUtils.showToast(activity, R.string.no_selection);
            return;
        }
        SelectionManager selectionManager = new SelectionManager();
        selectionManager.setImages(images);
        selectionManager.setSelected(images);
        ShareActivity.start(activity, images, selectionManager);
    }

    /**
     * With no groups selected, the slideshow falls back to all images in the database, reversed
     * when AppFlags.showHidden is set, and an empty database gives a toast. For example, three
     * images with showHidden true play in reverse of the order getAllImages returned.
     */
    private void playSlideshow(List<GroupEntity> groups) {
        List<ImageEntity> images;
        if (groups.isEmpty()) {
            images = ImageDatabase.getInstance().getAllImages();
            if (images.size() == 0) {
                ToastUtils.showToast(activity, R.string.no_item);
                return;
            }
            if (AppFlags.showHidden) {
                Collections.reverse(images);
            }
        } else {
            images = ImageDatabase.getInstance().getImagesOfGroups(groups);
        }
        activity.runOnUiThread(() -> openPreview(images));
    }

    private void openPreview(List<ImageEntity> images) {
        ((BasePreviewActivity) activity).showPreviewInGroup(images, null);
    }

    private void openMoveToAlbum(List<ImageEntity> images) {
        MoveToAlbumActivity.start(activity, images, false);
    }

    /** The home screen's bottom-bar "create group" on the album tab. */
    public void onCreateGroupClicked() {
        showCreateGroupDialogIfNotEmpty();
    }

    /**
     * Opens the dialog only when the subclass reports at least one selectable group; a null or
     * empty list gives a no-item toast instead.
     */
    public void showCreateGroupDialogIfNotEmpty() {
        if (getSelectedGroups() != null && !getSelectedGroups().isEmpty()) {
            showCreateGroupDialog();
            return;
        }
        ToastUtils.showToast(activity, R.string.no_item);
    }

    public void showCreateGroupDialog() {
        CreateGroupDialog dialog = new CreateGroupDialog(activity, new CreateGroupCallback() {
            @Override
            public void initEditText(EditText editText) {
                // The field is prefilled with a generated album name that is fully selected on
                // focus, and the keyboard is shown.
                editText.setText(FileUtils.newAlbumName(activity));
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showKeyboard(editText, activity);
            }

            @Override
            public void onConfirm(Dialog dialog, String path) {
                // Builds a new album entity from the confirmed path, with the bucket id set to the
                // hash of the lower-cased path, so paths that differ only in case get the same id.
                // The entity is stored as pendingEntity before AddSelectPictureActivity starts, so
                // the next onResult can scroll to it.
                GroupEntity groupEntity = new GroupEntity();
                groupEntity.setAlbumPath(path);
                groupEntity.setBucketId(path.toLowerCase().hashCode());
                groupEntity.setBucketName(FileUtils.getFileName(path));
                setPendingEntity(BaseGroupSelectActivityPresenter.this, groupEntity);
                AddSelectPictureActivity.start(activity, groupEntity, AppFlags.pendingAction);
                dialog.dismiss();
            }
        });
        // Exceptions thrown by show are caught and printed, and the presenter carries on.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves select mode first, then records the picked group so a later onResult can scroll to
     * it.
     */
    private void onEntityPicked(GroupEntity entity) {
        onEmptyAction();
        pendingEntity = entity;
    }

    @Override
    protected Object loadData(Object param) {
        GroupData groupData = new GroupData();
        groupData.totalCount = ImageDatabase.getInstance().getImageCount();
        groupData.groups = AlbumHelper.getGroups(activity, AppFlags.pendingAction);
        groupData.selectableGroups = AlbumHelper.getTopLevelAlbums(activity, AppFlags.pendingAction);
        groupData.sortMode = AlbumHelper.countValidImages();
        return groupData;
    }

    @Override
    public boolean isReady() {
        if (selectionManager.isSelectMode()) {
            onEmptyAction();
            return true;
        }
        return false;
    }

    protected abstract void applyData(GroupData data);

    @Override
    protected void onResult(Object selectable, Object groupData) {
        GroupData data = (GroupData) groupData;
        ((ItemOperationListener) activity).setTotalCount(data.totalCount);
        applyData(data);
        if (pendingEntity != null) {
            // Scrolls only when the pending group is found past the first slot. For example, index
            // 4 on a 1080 by 2340 screen scrolls to 4 with offset 360. Index 0, or -1 when not
            // found, keeps pendingEntity for a later load.
            int position = data.selectableGroups.indexOf(pendingEntity);
            if (position > 0 && position < data.selectableGroups.size()) {
                int minDimension = Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity));
                scrollToPosition(position, minDimension / 3);
                pendingEntity = null;
            }
        }
        // Assigned after applyData, so applyData still sees the previous value of selectable.
        this.selectable = ((Boolean) selectable);
        recyclerView.setEmptyView(view.findViewById(R.id.empty_view));
        recyclerView.setVisibility(View.VISIBLE);
        // Shortcuts are refreshed against the full groups list, not the top-level selectable one.
        ShortcutThrottle.getInstance().refreshShortcuts(activity, data.groups);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // The reset-hidden hint is shown only while GridSpacingUtils reports a denial for the same
        // argument that the hint's own button requests.
        if (GridSpacingUtils.isDenied(activity, 3)) {
            hintView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
        }
        ((ItemOperationListener) activity).onDataLoaded();
        // The loader is kept across loads, and startScan runs after every result.
        if (dataLoader == null) {
            dataLoader = new AlbumDataLoader(activity);
        }
        dataLoader.startScan();
    }

    /**
     * Static helper that the dialog callback uses to set the private field on a given presenter,
     * with no checks.
     */
    static void setPendingEntity(BaseGroupSelectActivityPresenter baseGroupSelectActivityPresenter, GroupEntity groupEntity) {
        baseGroupSelectActivityPresenter.pendingEntity = groupEntity;
    }
}
