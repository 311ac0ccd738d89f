/*
 * Shows the albums inside one album group as a list or grid page, lets the user walk into nested
 * groups, and runs actions on the albums they select. The path walked is a stack of GroupDirectory
 * entries in directories, with currentDirectory as its top entry: enterGroup pushes,
 * goBackInGroups pops, and back presses pop until one entry is left. The page object groupManager
 * is rebuilt by rebuildContentView when the view-as preference changes, and it is given the new
 * directory on each push or pop. Menu and bottom-bar actions read the selection from groupManager,
 * load images from ImageDatabase on a ThreadPools executor, then return to the UI thread to open
 * dialogs or activities and refresh the page through onEmptyAction. The stack survives recreation
 * through BundleUtil, under a key that finish removes.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;
import actionmenu.MenuItems;
import actionmenu.PhotoMenu;
import actionmenu.VideoMenu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.greenrobot.eventbus.Subscribe;
import ui.callback.CreateGroupCallback;
import app.data.ImageDatabase;
import org.greenrobot.eventbus.EventBus;
import event.GroupChangedEvent;
import event.ViewAsChangeEvent;
import app.gallery.album.AdHelper;
import app.gallery.album.AlbumHelper;
import app.gallery.album.SelectionManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.FileUtils;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;
import app.gallery.ui2.GroupGridPage;
import app.gallery.ui2.GroupListPage2;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.shortcut.ShortcutThrottle;
import app.shortcut.ShortcutUtil;
import util.BundleUtil;
import util.KeyboardUtils;
import util.ToastUtils;
import concurrent.ThreadPools;
import dialogs.BooleanChoiceDialog;
import dialogs.CreateGroupDialog;
import dialogs.DetailDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGroupActivity;
import com.prisario.gallery.entity.GroupDirectory;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles clicks on the header and bottom-bar views itself, and receives popup menu picks through
 * ActionMenu.ActionListener; both paths end in onActionClick or handleBottomClick.
 */
public class GroupListActivity extends BaseGroupActivity implements View.OnClickListener, ActionMenu.ActionListener {
    private ViewFlipper viewFlipper;
    private ViewGroup contentContainer;
    private TextView titleView;
    private TextView subtitleView;
    private ColorImageView selectAllView;
    private ImageView operationsButton;
    private ImageView moreButton;
    private TextView selectedCountView;
    private TextView deleteButton;

    /**
     * Bound to the bottom_lock view, whose click runs deleteSelectedAsync.
     */
    private TextView secondaryActionView;

    /**
     * Wraps the group in a GroupDirectory under "group_entity" and passes dataType under
     * "data_type", the two extras bindView reads back. The intent is built and started only inside
     * the callback given to AdHelper.showInterstitialThen, so the screen opens whenever that
     * callback runs.
     */
    public static void launch(BaseActivity activity, GroupEntity entity, int dataType) {
        AdHelper.showInterstitialThen(activity, () -> {
            Intent intent = new Intent(activity, GroupListActivity.class);
            GroupDirectory directory = new GroupDirectory(entity);
            intent.putExtra("group_entity", directory);
            intent.putExtra("data_type", dataType);
            activity.startActivity(intent);
        });
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        // Read from the intent even on restore, falling back to AppFlags.pendingAction when the
        // extra is absent.
        currentIndex = getIntent().getIntExtra("data_type", AppFlags.pendingAction);
        // A fresh start seeds the stack with only the launched group. On restore the stack comes
        // from BundleUtil, where onSaveInstanceState stored it, rather than from the Bundle. If it
        // is missing it becomes empty, and back then finishes the screen.
        if (savedInstanceState == null) {
            currentDirectory = getIntent().getParcelableExtra("group_entity");
            directories.clear();
            directories.add(currentDirectory);
        } else {
            currentDirectory = savedInstanceState.getParcelable("save_data_current_group");
            directories = (ArrayList<GroupDirectory>) BundleUtil.get("save_data_group_list", true);
            if (directories == null) directories = new ArrayList<>();
        }
        viewFlipper = findViewById(IdRes.main_viewflipper);
        contentContainer = findViewById(IdRes.image_manager_container);
        findViewById(IdRes.ib_select_cancel).setOnClickListener(this);
        titleView = findViewById(IdRes.tv_custom_title);
        subtitleView = findViewById(IdRes.tv_custom_subtitle);
        findViewById(IdRes.more_to_menu).setOnClickListener(this);
        (operationsButton = findViewById(IdRes.more_to_select)).setOnClickListener(this);
        (selectAllView = findViewById(IdRes.select_all)).setBackgroundView(findViewById(IdRes.select_all_back));
        selectAllView.setOnClickListener(this);
        selectedCountView = findViewById(IdRes.selected_count);
        (deleteButton = findViewById(IdRes.bottom_delete)).setOnClickListener(this);
        (secondaryActionView = findViewById(IdRes.bottom_lock)).setOnClickListener(this);
        (moreButton = findViewById(IdRes.bottom_more)).setOnClickListener(this);

        // Both calls run last because they read currentDirectory and the views bound above;
        // rebuildContentView attaches the page to contentContainer.
        updateTitle();
        rebuildContentView();
    }

    @Override
    public List<MenuItem2> getFooterItems() {
        // Builds the selection menu in a fixed order: pin or unpin, rename, copy, move, optional
        // ungroup, add to group, set group, optional shortcut, share, set cover, details, show
        // all. Items that do not apply are mostly kept in the list with visibility off rather than
        // left out.
        List<GroupEntity> items = groupManager.getSelectedGroups();
        boolean selectedGroup = AlbumHelper.containsGroup(items);
        boolean containsLocationAlbum = AlbumHelper.hasLocationAlbum(groupManager.getSelectedGroups());
        List<MenuItem2> result = new ArrayList<>();

        MenuItem2 renameMenu = MenuItem2.createFromResId(StringIds2.rename);
        MenuItem2 copyToAlbumMenu = MenuItem2.createFromResId(StringIds2.copy_to_album);
        MenuItem2 moveToAlbumMenu = MenuItem2.createFromResId(StringIds2.move_to_album);
        MenuItem2 shortcutMenu = MenuItem2.createFromResId(StringIds2.add_shortcut);
        MenuItem2 setCoverMenu = MenuItem2.createHidden(StringIds2.set_cover);
        MenuItem2 detailsMenu = MenuItem2.createFromResId(StringIds2.details);
        MenuItem2 showAllMenu = MenuItem2.createFromResId(StringIds2.show_all);
        MenuItem2 addToGroupMenu = MenuItem2.createFromResId(StringIds2.add_to_group);
        MenuItem2 setGroupMenu = MenuItem2.createFromResId(StringIds2.set_group);

        if (selectedGroup) {
            setCoverMenu.setVisible(false);
            detailsMenu.setVisible(false);
            copyToAlbumMenu.setVisible(false);
            moveToAlbumMenu.setVisible(false);
            shortcutMenu.setVisible(false);
            showAllMenu.setVisible(false);
        }

        if (containsLocationAlbum) {
            addToGroupMenu.setVisible(false);
            setGroupMenu.setVisible(false);
        }

        // Rename works on exactly one album and is hidden for system albums; details and cover below
        // likewise need exactly one selection.
        if (items.size() != 1 || AlbumHelper.isSystemAlbum(items.get(0))) {
            renameMenu.setVisible(false);
        }
        if (items.size() != 1) {
            detailsMenu.setVisible(false);
            setCoverMenu.setVisible(false);
        }

        // Exactly one of pin or unpin is added: unpin when AlbumHelper.allPinned holds for the
        // selection, pin otherwise.
        if (AlbumHelper.allPinned(items)) {
            result.add(MenuItem2.createFromResId(StringIds2.unpin));
        } else {
            result.add(MenuItem2.createFromResId(StringIds2.pin));
        }
        result.add(renameMenu);
        result.add(copyToAlbumMenu);
        result.add(moveToAlbumMenu);
        if (AlbumHelper.hasOnlyGroups(items)) {
            result.add(MenuItem2.createFromResId(StringIds2.ungroup));
        }
        result.add(addToGroupMenu);
        result.add(setGroupMenu);
        // Unlike most items, the shortcut entry is left out entirely unless one album is selected
        // and ShortcutThrottle reports support. For example, a two-album selection gets no
        // shortcut entry.
        if (items.size() == 1 && ShortcutThrottle.getInstance().isShortcutSupported()) {
            result.add(shortcutMenu);
        }
        result.add(MenuItem2.createFromResId(StringIds2.share));
        result.add(setCoverMenu);
        result.add(detailsMenu);
        result.add(showAllMenu);
        return result;
    }

    /**
     * Runs on an executor thread. An empty selection falls back to every image in the database,
     * stops with a toast if there are none, and reverses the order when AppFlags.showHidden is
     * set. A non-empty selection uses only the images of those groups, with no empty check.
     */
    private void showAllImages(List<GroupEntity> items) {
        List<ImageEntity> images;
        if (items.isEmpty()) {
            images = ImageDatabase.getInstance().getAllImages();
            if (images.size() == 0) {
                ToastUtils.showToast(GroupListActivity.this, StringIds2.no_images);
                return;
            }
            if (AppFlags.showHidden) {
                Collections.reverse(images);
            }
        } else {
            images = ImageDatabase.getInstance().getImagesOfGroups(items);
        }
        // The preview is opened on the UI thread because this method runs on the executor.
        runOnUiThread(() -> displayImages(images));
    }

    private void displayImages(List<ImageEntity> images) {
        openPreview(images, null);
    }

    @Override
    public List<MenuItem2> getLockedItems() {
        // Sort, view-as and column-count entries are added hidden, and column count is added only
        // when the page is a GroupGridPage.
        List<MenuItem2> result = new ArrayList<>();
        result.add(MenuItem2.createFromResId(StringIds2.select));
        result.add(MenuItem2.createHidden(StringIds2.sort_by));
        result.add(MenuItem2.createHidden(StringIds2.view_as));
        if (groupManager instanceof GroupGridPage) {
            result.add(MenuItem2.createHidden(StringIds2.column_count));
        }
        result.add(MenuItem2.createFromResId(StringIds2.new_album));
        // Add to group is offered only while the stack holds fewer than five directories. With
        // four it is shown; after a fifth enterGroup it is gone.
        if (directories.isEmpty() || directories.size() < 5)
            result.add(MenuItem2.createFromResId(StringIds2.add_to_group));
        result.add(MenuItem2.createFromResId(StringIds2.rename));
        return result;
    }

    @Override
    public List<MenuItem2> getOverlayItems() {
        return MenuItems.getAlternateItems();
    }

    /**
     * Child 1 of the flipper is the selection bar and child 0 the normal bar. Entering selection
     * resets the count to 0, clears select-all and re-enables more and delete, which
     * updateSelectionUi may later disable again.
     */
    public void switchDisplayedPage(boolean multiSelect) {
        if (multiSelect) {
            viewFlipper.setDisplayedChild(1);
            selectedCountView.setText(getString(StringIds2.selected_images_count, 0));
            selectAllView.setSelected(false);
            moreButton.setEnabled(true);
            moreButton.setAlpha(1f);
            deleteButton.setEnabled(true);
            deleteButton.setAlpha(1f);
        } else {
            viewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public void onActionClick(MenuItem2 menuItem, View anchorView) {
        // Handles the actions that do not need a selection snapshot; every other id falls through
        // to handleMenuAction.
        if (menuItem.getMenuId() == StringIds2.group_operation) {
            GroupOperationActivity.start(this, currentDirectory.getGroup(), currentIndex);
        } else if (menuItem.getMenuId() == StringIds2.select) {
            // Select mode is refused with a toast when the page has no groups.
            if (groupManager.getGroups().isEmpty()) ToastUtils.showToast(this, StringIds2.no_albums);
            else groupManager.enterSelectMode();
        } else if (menuItem.getMenuId() == StringIds2.sort_by) {
            DetailDialog.showSortDialog(this, null, 0);
        } else if (menuItem.getMenuId() == StringIds2.new_album) {
            showCreateAlbumDialog();
        } else if (menuItem.getMenuId() == StringIds2.add_to_group) {
            showNewGroupDialog(currentDirectory.getGroup(), groupManager.getSelectedGroups(), this::onGroupChosen);
        } else if (menuItem.getMenuId() == StringIds2.ungroup) {
            addImagesToGroupAsync(currentDirectory.getGroup(), groupManager.getSelectedGroups(), this::refreshAfterUngroup);
        } else if (menuItem.getMenuId() == StringIds2.column_count) {
            DetailDialog.showColumnDialog(this, 0);
        } else if (menuItem.getMenuId() == StringIds2.view_as) {
            // The choice is saved and then posted on EventBus. onViewAsChange, below, subscribes
            // to that event and rebuilds the page, so the switch between list and grid happens
            // there.
            DetailDialog.showViewAsDialog(this, 1, new BooleanChoiceDialog.ChoiceListener() {
                @Override
                public void save(boolean choose) {
                    AppPreferences.getInstance().setViewAsList(choose);
                    EventBus.getDefault().post(ViewAsChangeEvent.of(choose));
                }

                @Override
                public boolean isSelected() {
                    return AppPreferences.getInstance().isViewAsList();
                }
            });
        } else if (menuItem.getMenuId() == StringIds2.rename) {
            // With a selection, the first selected group is renamed and the page refreshed.
            // Without one, the current directory's own group is renamed and the title updated.
            if (groupManager.getSelectedGroups().size() > 0)
                showGroupNameDialog(groupManager.getSelectedGroups().get(0), this::refreshAfterRename);
            else showGroupNameDialog(currentDirectory.getGroup(), this::renameBucket);
        } else if (menuItem.getMenuId() == StringIds2.settings) {
            SettingActivity.launch(this);
        } else {
            handleMenuAction(menuItem, anchorView);
        }
    }

    /**
     * Applies the chosen group, then refreshes the page if one is attached.
     */
    private void onGroupChosen(GroupEntity group) {
        setGroupEntity(group);
        if (groupManager != null) groupManager.onEmptyAction();
    }

    private void refreshAfterUngroup(boolean cancelled) {
        groupManager.onEmptyAction();
    }

    private void refreshAfterRename(String newName) {
        groupManager.onEmptyAction();
    }

    /**
     * Changes only the name held by the current directory's group and redraws the title.
     */
    private void renameBucket(String newName) {
        currentDirectory.getGroup().setBucketName(newName);
        updateTitle();
    }

    /**
     * The old page is detached before its replacement is created, so only one page is attached to
     * contentContainer at a time. The preference picks list or grid, and the new page gets
     * currentDirectory and currentIndex so it opens at the same level.
     */
    public void rebuildContentView() {
        if (groupManager != null) groupManager.onDetach();
        if (AppPreferences.getInstance().isViewAsList()) {
            groupManager = new GroupListPage2(GroupListActivity.this, currentDirectory, currentIndex);
        } else {
            groupManager = new GroupGridPage(GroupListActivity.this, currentDirectory, currentIndex);
        }
        groupManager.attach(contentContainer);
    }

    public void updateSelectionUi(int count) {
        selectedCountView.setText(getString(StringIds2.selected_images_count, count));
        // Select-all shows as checked only when count equals the number of groups on the page. For
        // example, 3 of 3 checks it and 2 of 3 clears it; 0 on an empty page also checks it.
        selectAllView.setSelected(count == groupManager.getGroups().size());

        boolean selectedGroup = AlbumHelper.containsGroup(groupManager.getSelectedGroups());
        boolean containsLocationAlbum = AlbumHelper.containsLocationAlbum(groupManager.getSelectedGroups());

        // A selection holding the locations album disables both bottom actions; otherwise delete stays disabled
        // only while a group is among the selection.
        if (containsLocationAlbum) {
            secondaryActionView.setAlpha(0.4f);
            secondaryActionView.setEnabled(false);
            deleteButton.setAlpha(0.4f);
            deleteButton.setEnabled(false);
        } else {
            secondaryActionView.setAlpha(1f);
            secondaryActionView.setEnabled(true);
            if (selectedGroup) {
                deleteButton.setAlpha(0.4f);
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setAlpha(1f);
                deleteButton.setEnabled(true);
            }
        }
    }

    public void updateCountTitle(int count) {
        if (subtitleView != null) {
            // Only counts above one use the plural string, so 0 and 1 both use album_count.
            if (count > 1) {
                subtitleView.setText(getString(StringIds2.albums_count, count));
            } else {
                subtitleView.setText(getString(StringIds2.album_count, count));
            }
        }
    }

    public void setOperationsVisible(boolean visible) {
        operationsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateTitle() {
        // With no current directory the title is left as it is.
        if (currentDirectory != null) {
            String title = currentDirectory.getGroup().getBucketName();
            this.titleView.setText(title);
        }
    }

    private void showCreateAlbumDialog() {
        CreateGroupDialog createGroupDialog = new CreateGroupDialog(this, new CreateGroupCallback() {
            @Override
            public void onInitEditText(EditText editText) {
                // The suggested name is pre-selected, so typing replaces it.
                editText.setText(FileUtils.newAlbumName(GroupListActivity.this));
                editText.setSelectAllOnFocus(true);
                KeyboardUtils.showKeyboard(editText, GroupListActivity.this);
            }

            @Override
            public void onConfirm(Dialog dialog, String newPath) {
                dialog.dismiss();
                GroupEntity entity = new GroupEntity();
                entity.setAlbumPath(newPath);
                // The bucket id is the hash of the lower-cased path, so two paths that differ only
                // in letter case get the same id.
                entity.setBucketId(newPath.toLowerCase().hashCode());
                entity.setBucketName(FileUtils.getFileName(newPath));
                // The new album is parented to the current group, then AddSelectPictureActivity
                // opens with it to add pictures.
                entity.setParentId(currentDirectory.getGroup().getGroupId());
                AddSelectPictureActivity.start(GroupListActivity.this, entity, currentIndex);
            }
        });
        // Any exception from show is swallowed, so the dialog simply does not appear.
        try {
            createGroupDialog.show();
        } catch (Exception ignored) {
        }
    }

    public void enterGroup(GroupEntity newGroup) {
        GroupDirectory dir = new GroupDirectory(newGroup);
        // Entering the directory already shown is a no-op, so repeated taps push no duplicates
        // onto the stack. The page saves its scroll position before its directory changes.
        if (!currentDirectory.equals(dir)) {
            groupManager.saveScrollPosition();
            currentDirectory = dir;
            directories.add(dir);
            updateTitle();
            groupManager.setDirectory(currentDirectory);
        }
    }

    /**
     * Requires at least two entries, which onBackPressed ensures; with one, the get after removal
     * would be at index -1 and throw. For example, [root, A, B] becomes [root, A] and A is shown.
     */
    public void goBackInGroups() {
        directories.remove(directories.size() - 1);
        currentDirectory = directories.get(directories.size() - 1);
        updateTitle();
        groupManager.setDirectory(currentDirectory);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_group_list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {
                if (groupManager != null) groupManager.isReady();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The page is detached before the base class tears down.
        if (groupManager != null) {
            groupManager.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in order: an open preview first, then the page when isReady returns
        // true, then the directory stack. The screen finishes only at depth one or less.
        if (previewLayout != null && previewLayout.handleBackPressed()) return;
        if (groupManager != null && groupManager.isReady()) return;
        if (directories.isEmpty() || directories.size() <= 1) super.onBackPressed();
        else goBackInGroups();
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving too quickly, as judged by ViewUtils.isFastClick, are dropped before any
        // dispatch.
        if (ViewUtils.isFastClick()) return;
        int id = v.getId();
        if (id == IdRes.ib_select_cancel) {
            onBackPressed();
        } else if (id == IdRes.more_to_menu) {
            new ImagePopupMenu(this, this).show(v);
        } else if (id == IdRes.more_to_select) {
            GroupOperationActivity.start(this, currentDirectory.getGroup(), currentIndex);
        } else if (id == IdRes.select_all) {
            // Passes the opposite of the current checked state; updateSelectionUi sets the state
            // again from the new count.
            groupManager.selectAll(!selectAllView.isSelected());
        } else {
            handleBottomClick(v);
        }
    }

    private void handleBottomClick(View view) {
        int id = view.getId();
        // The selection is copied so the background work sees a snapshot that later selection
        // changes cannot alter. An empty snapshot gives a toast for every bottom button, more
        // included.
        List<GroupEntity> items = new ArrayList<>(groupManager.getSelectedGroups());
        if (items.isEmpty()) {
            ToastUtils.showToast(this, StringIds2.no_selection);
        } else if (id == IdRes.bottom_delete) {
            // The image lookup runs off the UI thread and its result is handed back through
            // runOnUiThread.
            ThreadPools.getPrimaryExecutor().execute(() -> runOperationAsync(items));
        } else if (id == IdRes.bottom_lock) {
            ThreadPools.getPrimaryExecutor().execute(() -> deleteSelectedAsync(items));
        } else if (id == IdRes.bottom_more) {
            new PhotoMenu(this, this).show(view);
        }
    }

    /**
     * Loads the images of the selected groups on the executor, then deleteImagesAndGroups removes
     * images and groups on the UI thread before the page refreshes.
     */
    private void runOperationAsync(List<GroupEntity> items) {
        List<ImageEntity> relatedImages = ImageDatabase.getInstance().getImagesOfGroups(items);
        runOnUiThread(() -> refreshAfterOperation(items, relatedImages));
    }

    private void refreshAfterOperation(List<GroupEntity> items, List<ImageEntity> relatedImages) {
        deleteImagesAndGroups(items, relatedImages, this::refreshAfterGroupsDeleted);
    }

    private void refreshAfterGroupsDeleted() {
        groupManager.onEmptyAction();
    }

    private void deleteSelectedAsync(List<GroupEntity> items) {
        List<ImageEntity> relatedImages = ImageDatabase.getInstance().getImagesOfGroups(items);
        runOnUiThread(() -> confirmDeletion(relatedImages, items));
    }

    private void confirmDeletion(List<ImageEntity> relatedImages, List<GroupEntity> items) {
        // Groups that hold images have those images deleted through ImageOperations first, and
        // moveGroups runs only if that succeeds. Groups with no images go straight to
        // moveGroupsAsync.
        if (!relatedImages.isEmpty()) {
            ImageOperations.deleteImages(this, relatedImages, success -> refreshAfterDeletion(items, success));
        } else {
            moveGroupsAsync(items, true, this::refreshAfterGroupsMovedAsync);
        }
    }

    private void refreshAfterGroupsMovedAsync(boolean success) {
        groupManager.onEmptyAction();
    }

    private void refreshAfterDeletion(List<GroupEntity> items, boolean success) {
        if (success) {
            moveGroups(items, this::refreshAfterGroupsMoved);
        }
    }

    private void refreshAfterGroupsMoved(boolean success) {
        groupManager.onEmptyAction();
    }

    private void handleMenuAction(MenuItem2 menuItem, View anchorView) {
        // Works on a copy of the selection. The items that call items.get(0) assume it is not
        // empty; in the footer, set cover and details are visible and shortcut is present only for
        // a single selection.
        List<GroupEntity> items = new ArrayList<>(groupManager.getSelectedGroups());
        if (menuItem.getMenuId() == StringIds2.pin) {
            // The page refreshes only when pinGroups returns true.
            if (ImageOperations.pinGroups(items, true)) groupManager.onEmptyAction();
        } else if (menuItem.getMenuId() == StringIds2.unpin) {
            if (ImageOperations.pinGroups(items, false)) groupManager.onEmptyAction();
        } else if (menuItem.getMenuId() == StringIds2.copy_to_album) {
            ThreadPools.getPrimaryExecutor().execute(() -> copyToAlbumAsync(items));
        } else if (menuItem.getMenuId() == StringIds2.move_to_album) {
            ThreadPools.getPrimaryExecutor().execute(() -> moveToAlbumAsync(items));
        } else if (menuItem.getMenuId() == StringIds2.set_group) {
            // Set group hands the whole selection to GroupOperationActivity.
            GroupOperationActivity.startForResult(this, items);
        } else if (menuItem.getMenuId() == StringIds2.add_shortcut) {
            ShortcutUtil.addAlbumShortcut(this, items.get(0));
        } else if (menuItem.getMenuId() == StringIds2.share) {
            ThreadPools.getPrimaryExecutor().execute(() -> shareSelected(items));
        } else if (menuItem.getMenuId() == StringIds2.set_cover) {
            new VideoMenu(this, this).show(anchorView);
        } else if (menuItem.getMenuId() == 0) {
            SetCoverActivity.start(GroupListActivity.this, items.get(0));
            groupManager.onEmptyAction();
        } else if (menuItem.getMenuId() == 1) {
            ImageDatabase.getInstance().saveCover(items.get(0), "");
            EventBus.getDefault().post(new GroupChangedEvent());
            groupManager.onEmptyAction();
        } else if (menuItem.getMenuId() == StringIds2.details) {
            DetailAlbumActivity.start(GroupListActivity.this, items.get(0), true);
        } else if (menuItem.getMenuId() == StringIds2.show_all) {
            ThreadPools.getPrimaryExecutor().execute(() -> showAllImages(items));
        }
    }

    private void shareSelected(List<GroupEntity> albums) {
        List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(albums);
        runOnUiThread(() -> shareEntities(images));
    }

    private void copyToAlbumAsync(List<GroupEntity> items) {
        List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(items);
        runOnUiThread(() -> copyToAlbum(images));
    }

    private void moveToAlbumAsync(List<GroupEntity> items) {
        List<ImageEntity> images = ImageDatabase.getInstance().getImagesOfGroups(items);
        runOnUiThread(() -> moveToAlbum(images));
    }

    private void copyToAlbum(List<ImageEntity> images) {
        MoveToAlbumActivity.start(this, images, true);
    }

    private void moveToAlbum(List<ImageEntity> images) {
        MoveToAlbumActivity.start(this, images, false);
    }

    private void shareEntities(List<ImageEntity> images) {
        // An empty image list shows a toast instead. Otherwise ShareActivity gets a
        // SelectionManager in which every image is both listed and selected.
        if (images.isEmpty()) {
            ToastUtils.showToast(this, StringIds2.no_images_to_share);
        } else {
            SelectionManager selectionManager = new SelectionManager();
            selectionManager.setItems(images);
            selectionManager.setSelectedItems(images);
            ShareActivity.start(this, images, selectionManager);
        }
    }

    @Override
    public void finish() {
        // The saved stack is cleared only when the activity really ends. Recreation does not call
        // finish, so bindView can still restore the stack.
        BundleUtil.remove("save_data_group_list");
        super.finish();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Subscribe
    public void onViewAsChange(ViewAsChangeEvent event) {
        // Rebuilds on every event whatever its value, because rebuildContentView reads the
        // preference itself.
        rebuildContentView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The stack goes to BundleUtil under the key bindView reads on restore, and the current
        // directory goes into the Bundle.
        BundleUtil.put("save_data_group_list", directories);
        outState.putParcelable("save_data_current_group", currentDirectory);
        super.onSaveInstanceState(outState);
    }
}
