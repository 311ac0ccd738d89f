/*
 * Base for vault screens that host album pages in a PageHost and show a LockPage until they are
 * unlocked. Subclasses supply the unlocked page through createContent and can bind extra views in
 * onExtraBind. AppFlags.darkTheme records whether an unlocked MediaSelectPage is showing:
 * initContent reads it to pick the first page, switchContent sets it, the lock events swap back to
 * LockPage, and onDestroy may clear it. Menu queries and unhandled menu picks go to the PageHost,
 * and a background run() loads the trash so expired entries can be purged.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;
import actionmenu.PopupMenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;

import app.data.ExportManager;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.DeviceAdminManager;
import app.gallery.ui.ImageOperations;
import app.gallery.ui2.BaseAlbumPage;
import app.gallery.ui2.LockPage;
import app.gallery.ui2.MediaSelectPage;
import app.gallery.ui2.PageHost;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.storage.StoragePermission;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import concurrent.ThreadPools;

import permission.PermissionChecker;

import filesystem.ViewUtil;

import theme.Theme;
import theme.ThemeManager;

import event.CancelLockEvent;
import org.greenrobot.eventbus.EventBus;
import event.LockPrivateEvent;
import event.PrivacyEvent;
import event.ResumeEvent;
import event.SortTypeEvent;
import event.UnlockPrivateEvent;

import listener.ItemOperationListener;

import java.util.List;

public abstract class VaultBaseActivity extends BasePreviewActivity
        implements View.OnClickListener,
                Runnable,
                ActionMenu.ActionListener,
                ItemOperationListener {

    protected PageHost contentManager;
    /**
     * True while flipper child 1 is showing, with the host's root view moved into
     * contentContainer. It also hides the edit button.
     */
    protected boolean showingPrivacyView;
    protected ViewFlipper viewFlipper;
    protected AppCompatImageView lockButton;
    protected AppCompatImageView trashButton;
    protected View editButton;
    protected View moreButton;
    protected ViewGroup contentContainer;
    protected PopupMenu popupMenu;
    /**
     * Added in bindView and removed in onDestroy. On a policy refresh, only a MediaSelectPage
     * child updates its privacy banner.
     */
    private final DeviceAdminManager.Listener adminListener =
            new DeviceAdminManager.Listener() {
                @Override
                public void onPolicyRefresh() {
                    if (contentManager != null) {
                        BaseAlbumPage child = contentManager.getChild();
                        if (child instanceof MediaSelectPage) {
                            ((MediaSelectPage) child).updatePrivacyBanner();
                        }
                    }
                }
            };

    /**
     * Called on the UI thread with the rows read by run().
     */
    private void onEntriesLoaded(List<ImageEntity> entries) {
        purgeExpiredTrash(entries);
    }

    /**
     * Hook that runs after the shared views are found and before initContent, so subclass views
     * exist when the first page attaches.
     */
    protected void onExtraBind() {}

    public abstract BaseAlbumPage createContent();

    @Override
    protected int getLayoutId() {
        return StringIds.activity_vault;
    }

    @Override
    protected boolean needsPermissionCheck() {
        return false;
    }

    /**
     * super runs first so the base views exist. The trash load is queued after the content is set
     * up, and the admin listener is added last.
     */
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        viewFlipper = findViewById(IdRes.view_flipper);
        findViewById(IdRes.back).setOnClickListener(this);
        contentContainer = viewFlipper.findViewById(IdRes.container);
        lockButton = findViewById(IdRes.lock);
        lockButton.setOnClickListener(this);
        trashButton = findViewById(IdRes.trash);
        trashButton.setOnClickListener(this);
        moreButton = findViewById(IdRes.more);
        moreButton.setOnClickListener(this);
        editButton = findViewById(IdRes.edit);
        editButton.setOnClickListener(this);
        onExtraBind();
        initContent();
        ThreadPools.getPrimaryExecutor().execute(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
        DeviceAdminManager.getInstance().addListener(adminListener);
    }

    protected void initContent() {
        // The host must exist before switchContent, which returns early without it.
        contentManager = new PageHost(this);
        // An already unlocked vault goes straight to its content. Otherwise the LockPage is shown
        // and the lock, trash and more buttons are hidden until unlocking.
        if (AppFlags.darkTheme) {
            showContent();
        } else {
            switchContent(new LockPage(this));
            ViewUtil.setVisibility(lockButton, View.INVISIBLE);
            ViewUtil.setVisibility(trashButton, View.INVISIBLE);
            ViewUtil.setVisibility(moreButton, View.INVISIBLE);
        }
        // The host is attached only after its first child is chosen. It then reloads and the edit
        // button is updated.
        contentManager.attach((ViewGroup) findViewById(IdRes.content));
        loadData();
        updateBottomVisibility();
    }

    @Override
    public void onPrivacyModeChanged(boolean enabled) {
        // Acts only on a real change, so repeated calls do not move the host view again. The edit
        // button is refreshed either way.
        if (showingPrivacyView != enabled) {
            showingPrivacyView = enabled;
            if (enabled) {
                View contentView = this.contentManager.getRootView();
                contentContainer.removeAllViews();
                contentContainer.addView(contentView);
                viewFlipper.setDisplayedChild(1);
            } else {
                viewFlipper.setDisplayedChild(0);
            }
        }
        updateBottomVisibility();
    }

    @Override
    public void updateBottomVisibility() {
        // Edit is shown only outside the privacy view and when either no host exists yet or the
        // host is in multi-select. For example, a host in multi-select with the privacy view off
        // shows it.
        editButton.setVisibility(
                !showingPrivacyView
                                && (contentManager == null || contentManager.isMultiSelect())
                        ? View.VISIBLE
                        : View.GONE);
    }

    @Override
    public void loadData() {
        ExportManager.getInstance().reload();
        if (contentManager != null) {
            contentManager.reload();
        }
    }

    @Override
    public int getImageCount() {
        return ImageDatabase.getInstance().getImageCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 3 and 2 reach the host whatever the result, while 6, 7 and 8 reach it only on
        // RESULT_OK.
        if (requestCode == 3 || requestCode == 2) {
            if (contentManager != null) {
                contentManager.isReady();
            }
        } else if (resultCode == Activity.RESULT_OK
                && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            if (contentManager != null) {
                contentManager.isReady();
            }
        } else if (requestCode == 2002
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()) {
            showContent();
        } else if (requestCode == 2001
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Environment.isExternalStorageManager()) {
            // Access granted after the trash menu request: reset the trash settings
            AppFlags.vibrateEnabled = false;
            AppFlags.timeoutSeconds = 30;
            AppPreferences.getInstance().setHideTrash(AppFlags.vibrateEnabled);
            AppPreferences.getInstance().setTrashTime(AppFlags.timeoutSeconds);
            // Posted after both values are saved, so subscribers read the stored settings.
            EventBus.getDefault().post(SortTypeEvent.create());
        }
    }

    /**
     * Protected so subclasses can change how expired trash is handled. No completion callback is
     * passed.
     */
    protected void purgeExpiredTrash(List<ImageEntity> items) {
        ImageOperations.purgeExpiredRecycle(this, items, null);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the preview layout first, then to the host, and only when neither consumes
        // it does the activity close.
        if ((this.previewLayout == null || !this.previewLayout.handleBackPressed())
                && (this.contentManager == null || !this.contentManager.isReady())) {
            super.onBackPressed();
        }
    }

    public void onPrivacyViewAsChange(PrivacyEvent event) {
        showContent();
    }

    /**
     * AppFlags.darkTheme becomes true only for a MediaSelectPage. Switching to any other page
     * dismisses an open popup, and any input dialog is closed on every switch.
     */
    public void switchContent(BaseAlbumPage fragment) {
        if (contentManager == null) {
            return;
        }
        contentManager.setChild(fragment);
        boolean isProtected = fragment instanceof MediaSelectPage;
        AppFlags.darkTheme = isProtected;
        if (popupMenu != null && !isProtected) {
            popupMenu.onDismiss();
        }
        dismissInputDialog();
        updateBottomVisibility();
    }

    /**
     * Builds a fresh page from the subclass and shows the buttons that the LockPage hid.
     */
    @Override
    public void showContent() {
        BaseAlbumPage fragment = createContent();
        switchContent(fragment);
        ViewUtil.setVisibility(lockButton, View.VISIBLE);
        ViewUtil.setVisibility(trashButton, View.VISIBLE);
        ViewUtil.setVisibility(moreButton, View.VISIBLE);
    }

    /**
     * Cancel-lock and lock-private do the same thing, and only while unlocked: the host is told,
     * the LockPage returns, the buttons hide and all popups close.
     */
    public void onCancelLock(CancelLockEvent event) {
        if (AppFlags.darkTheme) {
            contentManager.isReady();
            switchContent(new LockPage(this));
            ViewUtil.setVisibility(lockButton, View.INVISIBLE);
            ViewUtil.setVisibility(trashButton, View.INVISIBLE);
            ViewUtil.setVisibility(moreButton, View.INVISIBLE);
            dismissAllPopups();
        }
    }

    public void onLockPrivate(LockPrivateEvent event) {
        if (AppFlags.darkTheme) {
            contentManager.isReady();
            switchContent(new LockPage(this));
            ViewUtil.setVisibility(lockButton, View.INVISIBLE);
            ViewUtil.setVisibility(trashButton, View.INVISIBLE);
            ViewUtil.setVisibility(moreButton, View.INVISIBLE);
            dismissAllPopups();
        }
    }

    /**
     * Any unlock event rebuilds the content page through createContent.
     */
    public void onUnLockPrivate(UnlockPrivateEvent event) {
        showContent();
    }

    @Override
    public void onPageSelected(int position) {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.back) {
            onBackPressed();
        } else if (id == IdRes.lock) {
            // The privacy album dialog opens only when requestStoragePermission returns false.
            if (!BaseGalleryActivity.requestStoragePermission(this)) {
                showPrivacyAlbumDialog();
            }
        } else if (id == IdRes.trash) {
            TrashActivity.start(this);
        } else if (id == IdRes.more) {
            // Kept in a field so switchContent can dismiss it when the page changes.
            this.popupMenu = new ImagePopupMenu(this, this);
            this.popupMenu.show(v);
        } else if (id == IdRes.edit) {
            // Edit only acts on a MediaSelectPage child.
            BaseAlbumPage child = contentManager.getChild();
            if (child instanceof MediaSelectPage) {
                ((MediaSelectPage) child).addToPrivacy();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // With lock-when-leaving enabled, the flag is cleared, so the next initContent starts on
        // the LockPage.
        if (AppPreferences.getInstance().isLockWhenLeaveFolder()) {
            AppFlags.darkTheme = false;
        }
        this.contentManager.onDetach();
        DeviceAdminManager.getInstance().removeListener(adminListener);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On Android 14 or later, request 2000 reloads the exports if either the storage or the
        // media permission set is held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && requestCode == 2000
                && (PermissionChecker.hasPermissions(this, BaseActivity.STORAGE_PERMISSIONS)
                        || PermissionChecker.hasPermissions(this, BaseActivity.MEDIA_PERMISSIONS))) {
            ExportManager.getInstance().reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts a ResumeEvent every time this screen comes to the front.
        EventBus.getDefault().post(ResumeEvent.create());
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
            mContentView.setBackground(ThemeManager.getInstance().getTheme().getBackgroundDrawable());
            return;
        }
        // Light themes use a fixed colour, and dark themes use the theme's drawable and return
        // early.
        mContentView.setBackgroundColor(-591617);
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View anchor) {
        if (item.getMenuId() == StringIds2.search) {
            AndroidUtil.start(this, SearchActivity.class);
        } else if (item.getMenuId() == StringIds2.slideshow) {
            ImageOperations.openSlideshowMaker(this);
        } else if (item.getMenuId() == StringIds2.trash) {
            // On Android 11 or later without storage access, the trash entry asks for it with code
            // 2001 instead of opening the trash. onActivityResult then resets the trash settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.isGranted()) {
                StoragePermission.request(this, 2001);
            } else {
                TrashActivity.start(this);
            }
        } else if (item.getMenuId() == StringIds2.settings) {
            SettingActivity.launch(this);
        } else if (this.contentManager != null) {
            this.contentManager.onMenuItemClick(item, anchor);
        }
    }

    @Override
    public boolean shouldRefreshTheme() {
        return true;
    }

    @Override
    public void onReset() {}

    @Override
    public void run() {
        // Runs on the primary executor. The trash rows are handed to the UI thread for
        // onEntriesLoaded.
        List<ImageEntity> items = HideDbManager.getInstance().getTrashImages();
        runOnUiThread(() -> onEntriesLoaded(items));
    }

    /**
     * Each menu query below returns the matching PageHost list. They depend on contentManager,
     * which initContent sets during bindView.
     */
    @Override
    public List<MenuItem2> getHiddenItems() {
        return contentManager.getTopMenuItems();
    }

    @Override
    public List<MenuItem2> getSecureItems() {
        return contentManager.getSelectMenuItems();
    }

    @Override
    public List<MenuItem2> getLockedItems() {
        return contentManager.getGroupMenuItems();
    }

    @Override
    public List<MenuItem2> getToolbarItems() {
        return contentManager.getBottomMenuItems();
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        return contentManager.getOverflowMenuItems();
    }

    @Override
    public List<MenuItem2> getFooterItems() {
        return contentManager.getImageMenuItems();
    }

    @Override
    public List<MenuItem2> getOverflowItems() {
        return contentManager.getPreviewMenuItems();
    }

    @Override
    public void onImageClicked(ImageEntity item) {
        if (this.contentManager != null) {
            // Stores the clicked image's index from the host in the inherited flags field. Nothing
            // is stored when there is no host.
            this.flags = this.contentManager.getImageIndex(item);
        }
    }
}
