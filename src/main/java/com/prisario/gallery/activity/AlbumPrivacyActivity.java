/*
 * Shows the hidden images of one album (the group passed in the launch intent) and acts on the
 * current page's selection. The toolbar buttons, overflow menu and footer or PhotoMenu items all
 * go through onClick and onMenuItemClick, and anything not handled there falls to handleMenuItem.
 * currentPage is shared by nearly every method: initPages builds it as one of two page classes,
 * chosen by the stored privacy view-as preference, and attaches it to pageContainer. EventBus
 * events either reload that page, rebuild it, or close the screen. The page reports changes back
 * through the three alias methods at the end, which update the count title, the selection bar and
 * the flipper.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.gallery.album.AdHelper;
import app.gallery.album.AlbumHelper;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import app.gallery.ui2.PrivacyAlbumPage;
import app.gallery.ui2.PrivacyAlbumPage2;
import app.gallery.ui2.PrivacyGroupPage;
import app.database3.HideDbManager;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import dialogs.BooleanChoiceDialog;
import dialogs.DetailDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import event.AlbumMovedEvent;
import event.CancelLockEvent;
import event.DataEvent;
import event.DateViewChangeEvent;
import event.ExitAlbumEvent;
import org.greenrobot.eventbus.EventBus;
import event.ImageChangeEvent;
import event.ListColumnsEvent;
import event.LockPrivateEvent;
import event.MediaChangeEvent;
import event.PrivacyEvent;
import event.PrivacySortEvent;

import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

public class AlbumPrivacyActivity extends BasePreviewActivity implements View.OnClickListener, ActionMenu.ActionListener {

    /**
     * Container that initPages attaches each page to; bindView must set it before calling
     * initPages.
     */
    protected ViewGroup pageContainer;
    /**
     * Replaced on every initPages call, with the old page detached first. Most handlers use it
     * directly, so they rely on bindView having created it.
     */
    private PrivacyGroupPage currentPage;
    /**
     * Read from the "group_entity" extra that start() puts in the intent; it supplies the title,
     * album id and bucket name.
     */
    private GroupEntity group;
    /**
     * Holds the count_text view, which updateTitle writes the item count to.
     */
    private TextView titleView;
    /**
     * Shows child 1 while select mode is on and child 0 otherwise, as switched in
     * onPrivacyModeChanged.
     */
    private ViewFlipper flipper;
    private ColorImageView selectAllButton;
    private TextView selectCountText;

    /**
     * A true result from requestStoragePermission stops the launch. Otherwise the intent is sent
     * inside AdHelper's callback, carrying the group under the key bindView reads back.
     */
    public static void start(BaseActivity activity, GroupEntity groupItem) {
        if (BaseGalleryActivity.requestStoragePermission(activity)) {
            return;
        }
        AdHelper.showInterstitialThen(activity, () -> {
            Intent intent = new Intent(activity, AlbumPrivacyActivity.class);
            intent.putExtra("group_entity", groupItem);
            activity.startActivity(intent);
        });
    }

    /**
     * Select mode ends only on success; on failure the selection is left as it was.
     */
    private void onDeleteFinished(boolean success) {
        if (success) {
            currentPage.exitSelectMode();
        }
    }

    private void onUnhideFinished(boolean success) {
        if (success) {
            currentPage.exitSelectMode();
        }
    }

    private void onUnhideAllFinished(boolean success) {
        if (success) {
            currentPage.exitSelectMode();
        }
    }

    /**
     * Handles the ids that onMenuItemClick does not match itself, which are the footer and
     * photo-menu actions.
     */
    private void handleMenuItem(MenuItem2 menuItem) {
        if (menuItem.getMenuId() == StringIds2.move_out) {
            List<ImageEntity> selectedImages = currentPage.getSelectedItems();
            // Moves the selection into the album named by the empty string, and acts only if the
            // database call returns true.
            if (HideDbManager.getInstance().moveImagesToAlbum(selectedImages, "")) {

                // Picks the plural text when more than one item moved. For example, 3 items give
                // moved_out_items formatted with 3, and 1 item gives moved_out_item with 1.
                String message = getString(selectedImages.size() > 1 ? StringIds2.moved_out_items : StringIds2.moved_out_item, selectedImages.size());
                ToastUtils.showText(this, message);

                currentPage.exitSelectMode();
                // This activity also subscribes to AlbumMovedEvent, so onAlbumChange reloads the
                // page after the move.
                EventBus.getDefault().post(new AlbumMovedEvent());
            }
        } else if (menuItem.getMenuId() == StringIds2.move_to) {
            MoveToPrivacyAlbumActivity.start(this, currentPage.getSelectedItems());
        } else if (menuItem.getMenuId() == StringIds2.share) {
            // Passes every image on the page plus the adapter state, not just the selected list.
            ShareActivity.start(this, currentPage.getImageItems(), currentPage.getAdapterState());
        } else if (menuItem.getMenuId() == StringIds2.set_as) {
            // Uses the first selected item; getFooterItems offers set_as only when exactly one
            // item is selected.
            ImageOperations.setAsWallpaper(this, currentPage.getSelectedItems().get(0));
        }
    }

    /**
     * Puts the bar back to zero selected, used each time select mode is entered or left.
     */
    private void resetSelection() {
        selectCountText.setText(getString(StringIds2.selected_count, 0));
        selectAllButton.setSelected(false);
    }

    @Override
    public void onImageClicked(ImageEntity image) {
        if (currentPage != null) {
            // Stores the page index of the tapped image in the inherited flags field.
            flags = currentPage.getImageIndex(image);
        }
    }

    /**
     * Builds the overflow menu. view_as, sort_by and columns are created with createHidden, and
     * the rest with createFromResId.
     */
    @Override
    public List<MenuItem2> getLockedItems() {
        List<MenuItem2> lockedItems = new ArrayList<>();
        lockedItems.add(MenuItem2.createFromResId(StringIds2.add));
        lockedItems.add(MenuItem2.createFromResId(StringIds2.select));
        lockedItems.add(MenuItem2.createHidden(StringIds2.view_as));
        lockedItems.add(MenuItem2.createHidden(StringIds2.sort_by));
        lockedItems.add(MenuItem2.createHidden(StringIds2.columns));
        lockedItems.add(MenuItem2.createFromResId(StringIds2.slideshow));
        lockedItems.add(MenuItem2.createFromResId(StringIds2.rename_all));
        lockedItems.add(MenuItem2.createFromResId(StringIds2.security_settings));
        return lockedItems;
    }

    public void onSelectionCountChanged(int count) {
        selectCountText.setText(getString(StringIds2.selected_count, count));
        // Select-all shows as selected only when the count equals the page size. For example, 5 of
        // 5 marks it, 4 of 5 does not, and 0 of 0 also marks it.
        selectAllButton.setSelected(count == currentPage.getImageItems().size());
    }

    /**
     * super runs first. The group is read before the title uses it, and initPages comes last
     * because it needs both group and pageContainer.
     */
    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        super.bindView(view, savedInstanceState);
        group = getIntent().getParcelableExtra("group_entity");

        flipper = findViewById(IdRes.privacy_view_flipper);
        View backButton = findViewById(IdRes.back);
        backButton.setOnClickListener(this);

        TextView titleText = findViewById(IdRes.title);
        titleText.setText(group.getBucketName());

        titleView = findViewById(IdRes.count_text);
        findViewById(IdRes.menu_more).setOnClickListener(this);

        ImageView addButton = findViewById(IdRes.menu_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);

        selectAllButton = findViewById(IdRes.select_all);
        selectAllButton.setOnClickListener(this);
        selectAllButton.setBackgroundView(findViewById(IdRes.select_all_background));
        selectCountText = findViewById(IdRes.select_count);

        findViewById(IdRes.delete).setOnClickListener(this);
        // The secondary action is hidden, while the rename button is shown; in onClick the rename
        // button unhides the selection.
        findViewById(IdRes.secondary_action).setVisibility(View.GONE);

        TextView renameButton = findViewById(IdRes.rename);
        renameButton.setVisibility(View.VISIBLE);
        renameButton.setOnClickListener(this);

        findViewById(IdRes.select_more).setOnClickListener(this);
        pageContainer = findViewById(IdRes.page_container);
        initPages();
    }

    @Override
    public List<MenuItem2> getFooterItems() {
        List<ImageEntity> selectedImages = currentPage.getSelectedItems();
        List<MenuItem2> footerItems = new ArrayList<>();
        footerItems.add(MenuItem2.createFromResId(StringIds2.move_to));
        footerItems.add(MenuItem2.createFromResId(StringIds2.share));
        // set_as is added only for a single selected item for which containsDisplayableImage
        // returns false.
        if (selectedImages.size() == 1 && !AlbumHelper.containsDisplayableImage(selectedImages)) {
            footerItems.add(MenuItem2.createFromResId(StringIds2.set_as));
        }
        return footerItems;
    }

    /**
     * Counts above 1 use the plural string; 0 and 1 both use item_count.
     */
    public void updateTitle(int count) {
        if (titleView != null) {
            if (count > 1) {
                titleView.setText(getString(StringIds2.items_count, count));
            } else {
                titleView.setText(getString(StringIds2.item_count, count));
            }
        }
    }

    public void onPrivacyModeChanged(boolean enabled) {
        if (enabled) {
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }
        // Entering or leaving select mode always starts the bar from zero selected.
        resetSelection();
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_album_privacy;
    }

    /**
     * Called from bindView and on PrivacyEvent. The old page is detached before the new one is
     * attached, so only one page is in the container at a time.
     */
    public void initPages() {
        if (currentPage != null) {
            currentPage.onDetach();
        }

        // The sortByName value selects PrivacyAlbumPage2, and any other value selects
        // PrivacyAlbumPage.
        if (AppPreferences.getInstance().getPrivacyViewAs() == AppFlags.sortByName) {
            currentPage = new PrivacyAlbumPage2(this, group);
        } else {
            currentPage = new PrivacyAlbumPage(this, group);
        }
        currentPage.attach(pageContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request codes 6 or 8 with RESULT_OK end select mode; other results
        // leave the selection alone.
        if ((requestCode == 6 || requestCode == 8) && resultCode == RESULT_OK) {
            currentPage.exitSelectMode();
        }
    }

    @Subscribe
    public void onAlbumChange(AlbumMovedEvent event) {
        currentPage.reload();
    }

    @Override
    public void onBackPressed() {
        // The preview layout, when present, gets the first chance to consume back.
        if (previewLayout == null || !previewLayout.handleBackPressed()) {
            // Leave selection mode first, close the screen otherwise
            if (currentPage.getAdapterState().isSelectMode()) {
                currentPage.exitSelectMode();
            } else {
                AndroidUtil.end(this);
            }
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.back) {
            AndroidUtil.end(this);
        } else if (id == IdRes.menu_more) {
            if (!BaseGalleryActivity.requestStoragePermission(this)) {
                new ImagePopupMenu(this, this).show(view);
            }
        } else if (id == IdRes.menu_add) {
            AddPrivacyActivity.start(this, group.getAlbumId(), group.getBucketName());
        } else if (id == IdRes.select_all) {
            // Passes the inverse of the button's current selected state, so each tap toggles
            // between selecting all and selecting none.
            currentPage.setSelectEnabled(!view.isSelected());
        } else if (id == IdRes.delete) {
            List<ImageEntity> selected = currentPage.getSelectedItems();
            // An empty selection shows a toast and stops before any delete call.
            if (selected.isEmpty()) {
                ToastUtils.showResource(this, StringIds2.no_item_selected);
                return;
            }
            // Select mode ends through onDeleteFinished only when the delete reports success.
            ImageOperations.deleteImages(this, selected, success -> onDeleteFinished(success));
        } else if (id == IdRes.rename) {
            // The selection is copied before unhiding, so that a later change to the page's
            // selection does not alter the list handed to unhideImages.
            List<ImageEntity> selected = new ArrayList<>(currentPage.getSelectedItems());
            if (selected.isEmpty()) {
                ToastUtils.showResource(this, StringIds2.no_item_selected);
                return;
            }
            ImageOperations.unhideImages(this, selected, success -> onUnhideFinished(success));
        } else if (id == IdRes.select_more) {
            // The photo menu opens only when at least one item is selected.
            if (currentPage.getSelectedItems().isEmpty()) {
                ToastUtils.showResource(this, StringIds2.no_item_selected);
                return;
            }
            new PhotoMenu(this, this).show(view);
        }
    }

    @Subscribe
    public void onColumnsChange(ListColumnsEvent event) {
        // Null-checked, unlike the other event handlers, which call reload directly.
        if (currentPage != null) {
            currentPage.notifyLayoutChange();
        }
    }

    @Subscribe
    public void onDataChange(MediaChangeEvent event) {
        // Media, data, image, date-view and sort changes all just reload the existing page; only
        // PrivacyEvent rebuilds it.
        currentPage.reload();
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        currentPage.reload();
    }

    @Subscribe
    public void onDataChange(ImageChangeEvent event) {
        currentPage.reload();
    }

    @Subscribe
    public void onDateViewChange(DateViewChangeEvent event) {
        currentPage.reload();
    }

    @Override
    protected void onDestroy() {
        // The page is detached before super.onDestroy runs.
        if (currentPage != null) {
            currentPage.onDetach();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent event) {
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // showLockIfNeeded is inherited and decides whether to lock the screen.
        showLockIfNeeded();
    }

    @Subscribe
    public void onPrivacySortChange(PrivacySortEvent event) {
        currentPage.reload();
    }

    @Subscribe
    public void onPrivacyViewAsChange(PrivacyEvent event) {
        // Rebuilt rather than reloaded, because the view-as preference decides which page class is
        // used.
        initPages();
    }

    /**
     * Matches the menu ids in order, and any id not listed here goes to handleMenuItem.
     */
    @Override
    public void onMenuItemClick(MenuItem2 menuItem, View anchorView) {
        if (menuItem.getMenuId() == StringIds2.add) {
            // The add picker opens only when getImagesExcludingAlbums(true) returns a non-empty
            // list; otherwise a no_items toast is shown.
            if (HideDbManager.getInstance().getImagesExcludingAlbums(true).isEmpty()) {
                ToastUtils.showResource(this, StringIds2.no_items);
                return;
            }
            AddSelectPrivacyActivity.start(this, group.getBucketName());
        } else if (menuItem.getMenuId() == StringIds2.select) {
            if (currentPage.getImageItems().isEmpty()) {
                ToastUtils.showResource(this, StringIds2.no_items);
                return;
            }
            currentPage.clearSelection();
        } else if (menuItem.getMenuId() == StringIds2.view_as) {

            DetailDialog.showViewAsDialog(this, 1, new BooleanChoiceDialog.ChoiceListener() {
                @Override
                public void save(boolean isChoice) {
                    // isChoice true maps to sortByDate and false to sortByName. Only one of the
                    // two branches can run, and PrivacyEvent is posted only when the stored value
                    // actually changes, so initPages is not rerun needlessly.
                    if (isChoice && AppPreferences.getInstance().getPrivacyViewAs() != AppFlags.sortByDate) {
                        AppPreferences.getInstance().setPrivacyViewAs(AppFlags.sortByDate);
                        EventBus.getDefault().post(new PrivacyEvent());
                    }

                    if (!isChoice && AppPreferences.getInstance().getPrivacyViewAs() != AppFlags.sortByName) {
                        AppPreferences.getInstance().setPrivacyViewAs(AppFlags.sortByName);
                        EventBus.getDefault().post(new PrivacyEvent());
                    }
                }

                @Override
                public boolean isSelected() {

                    // The dialog marks the date option as selected when the stored value is
                    // sortByDate.
                    return AppPreferences.getInstance().getPrivacyViewAs() == AppFlags.sortByDate;
                }
            });
        } else if (menuItem.getMenuId() == StringIds2.sort_by) {
            // scene is 0 when the current page is a PrivacyAlbumPage (including any subclass) and
            // 1 otherwise.
            int scene = !(currentPage instanceof PrivacyAlbumPage) ? 1 : 0;
            DetailDialog.showSortDialog(this, group, scene);
        } else if (menuItem.getMenuId() == StringIds2.columns) {
            DetailDialog.showColumnsDialog(this, 1);
        } else if (menuItem.getMenuId() == StringIds2.slideshow) {
            if (currentPage.getImageItems().size() == 0) {
                ToastUtils.showResource(this, StringIds2.no_items);
                return;
            }
            // Starts a preview over every image on the page, passing null as the second argument.
            showPreviewInGroup(currentPage.getImageItems(), null);
        } else if (menuItem.getMenuId() == StringIds2.rename_all) {
            // Acts on every image on the page, not on the selection; an empty page shows the
            // no_item_selected toast and stops.
            List<ImageEntity> allItems = currentPage.getImageItems();
            if (allItems.isEmpty()) {
                ToastUtils.showResource(this, StringIds2.no_item_selected);
                return;
            }
            // Select mode ends through onUnhideAllFinished only when the unhide reports success.
            ImageOperations.unhideImages(this, allItems, success -> onUnhideAllFinished(success));
        } else if (menuItem.getMenuId() == StringIds2.security_settings) {
            AndroidUtil.start(this, SecuritySettingActivity.class);
        } else if (menuItem.getMenuId() == StringIds2.settings) {
            SettingActivity.launch(this);
        } else {
            handleMenuItem(menuItem);
        }
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /** The name the privacy pages call; same as onSelectionCountChanged. */
    public void onCountChanged(int count) {
        onSelectionCountChanged(count);
    }

    /** The name the privacy pages call; same as onPrivacyModeChanged. */
    public void onSelectModeChange(boolean enter) {
        onPrivacyModeChanged(enter);
    }

    /** The name the privacy pages call; same as updateTitle. */
    public void setImageCount(int count) {
        updateTitle(count);
    }
}
