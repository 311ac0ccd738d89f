/*
 * Shows the media of one album in a swappable page, either date-grouped or a flat grid, and drives
 * the selection toolbar, the popup menus and the album-level actions around it. The group to show
 * comes from a parcel extra or, for a shortcut intent, from JSON. That choice is made in
 * interceptBeforeSetContentView before layout, and again in onNewIntent for a reused instance.
 * bindView wires the views and calls switchViewMode, which builds the page object that later
 * handlers reach through albumView. Click and menu handlers act on the page's selected images and
 * mostly end with exitSelectMode. The public setters update the toolbar state (selectable,
 * inTrash, counts) that those handlers read.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;
import actionmenu.PhotoMenu;

import app.gallery.album.AdHelper;
import app.gallery.album.AlbumHelper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.lb.library.AndroidUtil;

import dialogs.BooleanChoiceDialog;
import dialogs.DetailDialog;

import event.ExitAlbumEvent;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import app.gallery.ui2.AlbumBasePage;
import app.gallery.ui2.DateAlbumPage;
import app.gallery.ui2.ImageAlbumPage;

import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import app.shortcut.ShortcutUtil;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.MediaUriUtils;
import util.ToastUtils;
import app.gallery.ui.ViewUtils;

import util.AppContext;
import util.ToastUtils;

public class AlbumImageActivity extends BasePreviewActivity implements View.OnClickListener, ActionMenu.ActionListener {

    /**
     * Album being shown. Shortcut intents replace it, and its album id picks the toolbar and menu
     * variants.
     */
    private GroupEntity group;
    private ImageView backButton;
    private ColorImageView selectAllView;
    private TextView selectedCountView;
    private TextView shareButton;
    private TextView deleteButton;
    private TextView copyButton;
    private ImageView moreButton;
    /**
     * Last popup shown, kept so switchViewMode can dismiss it when the page is rebuilt.
     */
    private ActionMenu popupMenu;
    private TextView titleView;
    private TextView countView;
    private ViewFlipper flipper;
    private ViewGroup container;
    /**
     * Current page, replaced on every view-mode switch. Most handlers dereference it without a
     * null check, so they assume bindView has already run.
     */
    private AlbumBasePage albumView;
    private ImageView addButton;
    private ImageView menuButton;
    /**
     * Set only through setSelectable. While false, the select-all button shows a swipe hint
     * instead of toggling.
     */
    private boolean selectable;
    /**
     * Refreshed from the page provider in updateSelectedCount. It picks between mark_off and
     * mark_on in the footer, and its negation is the target state passed to setRecycleState.
     */
    private boolean inTrash;
    /**
     * Read from the intent (default AppFlags.pendingAction), then handed to both page constructors
     * and to AddSelectPictureActivity.
     */
    private int dataType;
    /**
     * True once a shortcut intent has passed every check. finishIfNeeded finishes only while it is
     * false.
     */
    private boolean fromExtra;

    /**
     * All eight buttons route to onClick. This must run after bindView has assigned them, or it
     * throws on a null view.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Reads AppFlags.pendingAction at call time and uses it as the data type.
     */
    public static void start(BaseActivity activity, GroupEntity group) {
        startWithType(activity, group, AppFlags.pendingAction);
    }

    /**
     * The intent is built only inside the callback given to AdHelper.showInterstitialThen, so the
     * launch waits until that helper invokes it. The extra keys must match the ones read in
     * interceptBeforeSetContentView.
     */
    public static void startWithType(BaseActivity activity, GroupEntity group, int dataType) {
        AdHelper.showInterstitialThen(activity, () -> {
            Intent intent = new Intent(activity, AlbumImageActivity.class);
            intent.putExtra("group_entity", group);
            intent.putExtra("data_type", dataType);
            activity.startActivity(intent);
        });
    }

    private void setSelectAllChecked(boolean isAll) {
        selectAllView.setSelected(isAll);
    }

    /**
     * Shows a zero count and unchecks select-all. setEmptyMode calls it on every switch.
     */
    private void resetSelectionState() {
        selectedCountView.setText(getString(StringIds2.selected_count, 0));
        selectAllView.setSelected(false);
    }

    @Override
    public void onImageClicked(ImageEntity image) {
        if (albumView != null) {
            // Stores the clicked image's index in the inherited flags field. With no page the
            // previous value stays.
            super.flags = albumView.getImageIndex(image);
        }
    }

    /**
     * Refresh, slide show and info are always listed, and view_mode and new_folder are always
     * added hidden. media_sort is added only for a flat-grid page and select_date only for a date
     * page. Rename appears only when the album is not a system album.
     */
    @Override
    public List<MenuItem2> getLockedItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.createFromResId(StringIds2.refresh_gallery));
        list.add(MenuItem2.createHidden(StringIds2.view_mode));
        if (albumView != null && albumView instanceof ImageAlbumPage) {
            list.add(MenuItem2.createHidden(StringIds2.media_sort));
        }
        list.add(MenuItem2.createHidden(StringIds2.new_folder));
        if (albumView != null && albumView instanceof DateAlbumPage) {
            list.add(MenuItem2.createHidden(StringIds2.select_date));
        }
        if (!AlbumHelper.isSystemAlbum(group)) {
            list.add(MenuItem2.createFromResId(StringIds2.rename));
        }
        list.add(MenuItem2.createFromResId(StringIds2.slide_show));
        list.add(MenuItem2.createFromResId(StringIds2.info));
        return list;
    }

    @Override
    public boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected boolean shouldRefreshTheme() {
        return true;
    }

    /**
     * Select-all is checked when the count equals the page's total. For example, 5 of 5 checks it
     * and 4 of 5 clears it; an empty page with count 0 also counts as all selected.
     */
    public void updateSelectedCount(int count) {
        selectedCountView.setText(getString(StringIds2.selected_count, count));
        setSelectAllChecked(count == albumView.getImages().size());
        inTrash = albumView.getProvider().isInTrash();
    }

    /**
     * group must already be set by interceptBeforeSetContentView, because the title reads its
     * bucket name here.
     */
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        flipper = findViewById(IdRes.view_flipper);
        backButton = findViewById(IdRes.back);
        titleView = findViewById(IdRes.title_name);
        titleView.setText(group.getBucketName());
        countView = findViewById(IdRes.title_count);
        menuButton = findViewById(IdRes.menu);
        addButton = findViewById(IdRes.addItem);

        // Ẩn nút + đối với album hệ thống
        if (AlbumHelper.isSystemAlbum(group) || 
            MediaUriUtils.requiresMediaAccess(this, group.getAlbumPath(), false)) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }

        selectAllView = findViewById(IdRes.select_all);
        selectAllView.setBackgroundView(findViewById(IdRes.select_layout));

        selectedCountView = findViewById(IdRes.selected_count);
        copyButton = findViewById(IdRes.copy);
        deleteButton = findViewById(IdRes.btn_delete);
        shareButton = findViewById(IdRes.share);
        moreButton = findViewById(IdRes.more);

        // Album id 2 (favorites) hides the copy button (delete) and always shows the favorite
        // toggle; the footer menu also offers remove instead of the favorite mark for this id.
        if (group.getAlbumId() == GroupEntity.FAVORITE_ID) {
            copyButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        setClickListeners();
        container = findViewById(IdRes.container);
        // Builds the first page using the stored timeline preference, after container has been
        // found.
        switchViewMode(AppPreferences.getInstance().isAlbumImageTimeline());
    }

    /**
     * Entries are appended in a fixed order, and some depend on the album and the selection. For
     * example, one selected image in an ordinary album gives copy_to_album, move_to_album, rename,
     * image_lock, mark_on or mark_off, optional collage and wallpaper, tag or remove_tag, and
     * details. The label album drops both album moves.
     */
    @Override
    public List<MenuItem2> getFooterItems() {
        List<ImageEntity> list = albumView.getSelectedImages();
        List<MenuItem2> footerItems = new ArrayList<>();
        if (group != null && group.getAlbumId() != GroupEntity.LABEL_ID) {
            footerItems.add(MenuItem2.createFromResId(StringIds2.copy_to_album));
            footerItems.add(MenuItem2.createFromResId(StringIds2.move_to_album));
        }
        if (list.size() == 1) {
            footerItems.add(MenuItem2.createFromResId(StringIds2.rename));
        }
        footerItems.add(MenuItem2.createFromResId(StringIds2.image_lock));
        if (group.getAlbumId() == GroupEntity.FAVORITE_ID) {
            footerItems.add(MenuItem2.createFromResId(StringIds2.remove));
        } else {
            footerItems.add(MenuItem2.createFromResId(inTrash ? StringIds2.mark_off : StringIds2.mark_on));
        }
        // Collage is offered only when AlbumHelper.noImageFlagged returns false for the selection.
        if (!AlbumHelper.noImageFlagged(list)) {
            footerItems.add(MenuItem2.createFromResId(StringIds2.image_collage));
        }
        // Wallpaper needs exactly one selected item for which containsDisplayableImage returns
        // false.
        if (list.size() == 1 && !AlbumHelper.containsDisplayableImage(list)) {
            footerItems.add(MenuItem2.createFromResId(StringIds2.set_as_wallpaper));
        }
        // Exactly one of tag and remove_tag is added, depending on hasUnnamedImage.
        if (AlbumHelper.hasUnnamedImage(list)) {
            footerItems.add(MenuItem2.createFromResId(StringIds2.tag));
        } else {
            footerItems.add(MenuItem2.createFromResId(StringIds2.remove_tag));
        }
        footerItems.add(MenuItem2.createFromResId(StringIds2.details));
        return footerItems;
    }

    /**
     * Flipper child 1 is the empty state and child 0 is the content. Either way the selection
     * display is reset.
     */
    public void setEmptyMode(boolean e) {
        if (e) {
            flipper.setDisplayedChild(1);
        } else {
            flipper.setDisplayedChild(0);
        }
        resetSelectionState();
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_images_album;
    }

    public void finishIfNeeded() {
        if (!fromExtra) {
            finish();
        }
    }

    /**
     * Returning true stops the base setup after finish(). A shortcut intent overrides the parceled
     * group. An empty bucket name shows a toast and finishes, and the video and location ids are
     * redirected to their own activities. Only a shortcut that passes all three checks sets
     * fromExtra.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        group = (GroupEntity) getIntent().getParcelableExtra("group_entity");
        dataType = getIntent().getIntExtra("data_type", AppFlags.pendingAction);
        if (ShortcutUtil.isShortcutIntent(getIntent())) {
            group = ShortcutUtil.jsonToEntity(getIntent().getStringExtra("extra_data"));
            if (previewLayout != null) {
                previewLayout.handleBackPressed();
            }
            if (TextUtils.isEmpty(group.getBucketName())) {
                ToastUtils.show(this, StringIds2.item_no_exists);
                finish();
                return true;
            }
            if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                VideoAlbumActivity.start(this);
                finish();
                return true;
            }
            if (group.getAlbumId() == GroupEntity.LOCATION_ID) {
                AddressAlbumActivity.start(this);
                finish();
                return true;
            }
            fromExtra = true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 2 and 3 leave select mode whatever the result. Codes 6, 7 and 8 do so only
        // on RESULT_OK, and other codes are ignored.
        if (requestCode == 2 || requestCode == 3) {
            albumView.exitSelectMode();
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 6 || requestCode == 7 || requestCode == 8) {
                albumView.exitSelectMode();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is consumed in priority order: first an open preview, then select mode, and only
        // then leaving the screen.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (albumView.getProvider().isSelectMode()) {
            albumView.exitSelectMode();
        } else {
            // When at most one activity is counted, the app's launch intent is started before
            // ending, so leaving does not close the app. Any exception there is printed and
            // ignored.
            if (AppContext.getInstance().getActivityCount() <= 1) {
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AndroidUtil.end(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ViewUtils.isFastClick flags are dropped before any branch runs.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == IdRes.menu) {
            // A new popup is created on each tap and kept in popupMenu.
            popupMenu = new ImagePopupMenu(this, this);
            popupMenu.show(v);
        } else if (id == IdRes.addItem) {
            AddSelectPictureActivity.start(this, group, dataType);
        } else if (id == IdRes.back) {
            onBackPressed();
        } else if (id == IdRes.select_all) {
            if (!selectable) {
                ToastUtils.showTopToastRes(this, StringIds2.swipe_to_select);
                return;
            }
            // Passes the inverse of the button's current selected state to the page.
            albumView.setSelectable(!v.isSelected());
        } else if (id == IdRes.btn_delete) {
            List<ImageEntity> selected = albumView.getSelectedImages();
            if (selected.isEmpty()) {
                if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    ToastUtils.show(this, StringIds2.select_video_first);
                } else {
                    ToastUtils.show(this, StringIds2.select_image_first);
                }
            } else {
                // The target favorite mark is the opposite of inTrash (all selected are favorites):
                // unmarked items are marked, marked ones unmarked. The page reloads only on success.
                boolean isSuccess = ImageOperations.setRecycleState(this, selected, !inTrash);
                if (isSuccess) {
                    albumView.exitSelectMode();
                }
            }
        } else if (id == IdRes.copy) {
            List<ImageEntity> selected = albumView.getSelectedImages();
            if (selected.isEmpty()) {
                if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    ToastUtils.show(this, StringIds2.select_video_first);
                } else {
                    ToastUtils.show(this, StringIds2.select_image_first);
                }
            } else {
                // Deletion reports back through the callback, and select mode ends only when it
                // reports success.
                ImageOperations.deleteImages(this, selected, success -> reloadIfSelected(success));
            }
        } else if (id == IdRes.share) {
            if (albumView.getSelectedImages().isEmpty()) {
                if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    ToastUtils.show(this, StringIds2.select_video_first);
                } else {
                    ToastUtils.show(this, StringIds2.select_image_first);
                }
            } else {
                // Passes the page's full image list and its provider rather than the selected
                // list; the selection is checked only for emptiness.
                ShareActivity.start(this, albumView.getImages(), albumView.getProvider());
            }
        } else if (id == IdRes.more) {
            if (albumView.getSelectedImages().isEmpty()) {
                if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                    ToastUtils.show(this, StringIds2.select_video_first);
                } else {
                    ToastUtils.show(this, StringIds2.select_image_first);
                }
            } else {
                // The photo menu is shown only with a non-empty selection. Its items come from
                // getFooterItems through the ActionMenu listener.
                popupMenu = new PhotoMenu(this, this);
                popupMenu.show(v);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The page is detached before the base teardown runs.
        if (albumView != null) {
            albumView.onDetach();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onExitAlbum(ExitAlbumEvent event) {
        // Any posted ExitAlbumEvent closes this screen.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Repeats the shortcut checks from interceptBeforeSetContentView for a reused instance.
        // Because the views already exist, it sets the title and rebuilds the page directly, and
        // dataType keeps its earlier value. A non-shortcut intent clears fromExtra, so
        // finishIfNeeded will finish again.
        super.onNewIntent(intent);
        if (ShortcutUtil.isShortcutIntent(intent)) {
            group = ShortcutUtil.jsonToEntity(intent.getStringExtra("extra_data"));
            if (previewLayout != null) {
                previewLayout.handleBackPressed();
            }
            if (TextUtils.isEmpty(group.getBucketName())) {
                ToastUtils.show(this, StringIds2.item_no_exists);
                finish();
                return;
            }
            if (group.getAlbumId() == GroupEntity.VIDEO_ID) {
                VideoAlbumActivity.start(this);
                finish();
                return;
            }
            if (group.getAlbumId() == GroupEntity.LOCATION_ID) {
                AddressAlbumActivity.start(this);
                finish();
                return;
            }
            titleView.setText(group.getBucketName());
            fromExtra = true;
            switchViewMode(AppPreferences.getInstance().isAlbumImageTimeline());
        } else {
            fromExtra = false;
        }
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        // Each matched id returns at once. Ids that match none of these branches fall through to
        // handleMenuItem.
        if (item.getMenuId() == StringIds2.add_images) {
            AddSelectPictureActivity.start(this, group, dataType);
            return;
        }
        if (item.getMenuId() == StringIds2.refresh_gallery) {
            if (albumView.getImages().isEmpty()) {
                ToastUtils.show(this, StringIds2.empty_media);
            } else {
                albumView.refresh();
            }
            return;
        }
        if (item.getMenuId() == StringIds2.view_mode) {
            DetailDialog.showViewModeDialog(this, 0, new BooleanChoiceDialog.ChoiceListener() {
                @Override
                public void save(boolean b) {
                    AppPreferences.getInstance().setAlbumImageTimeline(b);
                    switchViewMode(b);
                }

                @Override
                public boolean isSelected() {
                    return AppPreferences.getInstance().isAlbumImageTimeline();
                }
            });
            return;
        }
        if (item.getMenuId() == StringIds2.media_sort) {
            DetailDialog.showSortDialog(this, group, 2);
            return;
        }
        if (item.getMenuId() == StringIds2.new_folder) {
            DetailDialog.showNewFolderDialog(this, 1);
            return;
        }
        if (item.getMenuId() == StringIds2.select_date) {
            DetailDialog.showSelectDateDialog(this);
            return;
        }
        // Rename here targets the album only outside select mode. In select mode the same id falls
        // through to handleMenuItem, which renames the first selected image.
        if (!albumView.getProvider().isSelectMode() && item.getMenuId() == StringIds2.rename) {
            showGroupNameDialog(group, folderName -> renameBucket(folderName));
            return;
        }
        if (item.getMenuId() == StringIds2.slide_show) {
            List<ImageEntity> list = albumView.getImages();
            if (list.isEmpty()) {
                ToastUtils.show(this, StringIds2.empty_media);
            } else {
                // Deactivates before the password check. Once it passes, the callback leaves
                // select mode.
                setActive(false);
                verifyWithPassword(group.getBucketName(), list, true, () -> reloadAfterDelete());
            }
            return;
        }
        if (item.getMenuId() == StringIds2.info) {
            if (albumView.getImages().isEmpty()) {
                ToastUtils.show(this, StringIds2.empty_media);
            } else {
                showPreviewInGroup(albumView.getImages(), group);
            }
            return;
        }
        if (item.getMenuId() == StringIds2.setting) {
            SettingActivity.launch(this);
            return;
        }
        handleMenuItem(item);
    }

    /**
     * Changes only the in-memory group and the title text.
     */
    private void renameBucket(String name) {
        group.setBucketName(name);
        titleView.setText(name);
    }

    private void reloadAfterDelete() {
        albumView.exitSelectMode();
    }

    /**
     * Every branch works on the selection read once at entry. Rename and wallpaper take index 0,
     * which relies on the footer offering them only when exactly one item is selected.
     */
    private void handleMenuItem(MenuItem2 item) {
        List<ImageEntity> selectedImages = albumView.getSelectedImages();
        if (item.getMenuId() == StringIds2.copy_to_album) {
            MoveToAlbumActivity.start(this, selectedImages, true);
        } else if (item.getMenuId() == StringIds2.move_to_album) {
            MoveToAlbumActivity.start(this, selectedImages, false);
        } else if (item.getMenuId() == StringIds2.rename) {
            showImageNameDialog(selectedImages.get(0), success -> reloadAfterLock(success));
        } else if (item.getMenuId() == StringIds2.image_lock) {
            // setActive gets false when the whole album is selected and true otherwise. For
            // example, 10 of 10 gives false and 3 of 10 gives true.
            setActive(selectedImages.size() == albumView.getImages().size() ? false : true);
            checkPrivacyBeforeAction(selectedImages, () -> reloadAfterExport());
        } else if (item.getMenuId() == StringIds2.mark_off || item.getMenuId() == StringIds2.mark_on) {
            boolean success = ImageOperations.setRecycleState(this, selectedImages, !inTrash);
            if (success) {
                albumView.exitSelectMode();
            }
        } else if (item.getMenuId() == StringIds2.remove) {
            // The remove entry exists only in the favorites footer. It deletes through the same
            // callback style as the copy button.
            ImageOperations.deleteImages(this, selectedImages, success -> reloadIfChecked(success));
        } else if (item.getMenuId() == StringIds2.image_collage) {
            ImageOperations.pickForCollage(this, selectedImages);
        } else if (item.getMenuId() == StringIds2.set_as_wallpaper) {
            ImageOperations.setAsWallpaper(this, selectedImages.get(0));
        } else if (item.getMenuId() == StringIds2.tag || item.getMenuId() == StringIds2.remove_tag) {
            // The boolean is true for tag and false for remove_tag.
            moveImages(selectedImages, item.getMenuId() == StringIds2.tag, success -> reloadAfterTag(success));
        } else if (item.getMenuId() == StringIds2.details) {
            DetailActivity.startDetail(this, selectedImages);
        }
    }

    private void reloadIfSelected(boolean success) {
        if (success) {
            albumView.exitSelectMode();
        }
    }

    private void reloadIfChecked(boolean success) {
        if (success) {
            albumView.exitSelectMode();
        }
    }

    /**
     * Leaves select mode whether or not the move succeeded. reloadAfterLock below ignores its flag
     * the same way.
     */
    private void reloadAfterTag(boolean success) {
        albumView.exitSelectMode();
    }

    private void reloadAfterExport() {
        albumView.exitSelectMode();
    }

    private void reloadAfterLock(boolean success) {
        albumView.exitSelectMode();
    }

    /**
     * The old page is detached before the new one attaches, so only one page owns the container.
     * Any open popup is dismissed and the flipper returns to the content child.
     */
    public void switchViewMode(boolean isDateView) {
        if (albumView != null) {
            albumView.onDetach();
        }
        if (isDateView) {
            albumView = new DateAlbumPage(this, group, dataType);
        } else {
            albumView = new ImageAlbumPage(this, group, dataType);
        }
        albumView.attach(container);
        if (popupMenu != null) {
            popupMenu.onDismiss();
        }
        if (flipper != null) {
            flipper.setDisplayedChild(0);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * A count above 1 uses img_count, and 0 or 1 use img_count2. For example, 3 gives img_count
     * and 1 gives img_count2. Nothing happens before countView is bound.
     */
    public void setCountText(int count) {
        if (countView != null) {
            if (count > 1) {
                countView.setText(getString(StringIds2.img_count, count));
            } else {
                countView.setText(getString(StringIds2.img_count2, count));
            }
        }
    }

}
