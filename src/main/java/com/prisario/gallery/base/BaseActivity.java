package com.prisario.gallery.base;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.ijoysoftlib.base.BBaseActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.util.StatusBarUtils;
import locale.LocaleUtils;
import permission.PermissionChecker;
import skin.ThemeListener;
import theme.Theme;
import theme.ThemeManager;
import skin.ThemeController;

/**
 * Base of the gallery, vault and player screens: the app's language, the current skin (and its
 * changes), event bus registration for screens that subscribe, and runtime permission results.
 */
public abstract class BaseActivity extends BBaseActivity implements ThemeListener, PermissionChecker.PermissionCallback {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /** Android 14's partial photo access. */
    public static final String visualUserSelectedPermissions = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED";

    /** Storage access before Android 13's media permissions. */
    public static final String[] mediaPermissionsLegacy = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Told when an action on the chosen media has finished. */
    public interface FinishCallback {
        void onFinish();
    }

    /** (gallery-app) Storage access before scoped storage. */
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Photo and video access on this Android version. */
    public static final String[] MEDIA_PERMISSIONS = getMediaPermissions();

    /** The permissions that give access to the device's photos and videos on this Android version. */
    public static String[] getMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return mediaPermissionsLegacy;
    }

    /** Screens with @Subscribe methods return true to be registered on the event bus. */
    protected boolean shouldRegisterEvents() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrap(newBase));
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        LocaleUtils.onCreate(this, savedInstanceState);
        return false;
    }

    @Override
    protected void onContentViewReady() {
        super.onContentViewReady();
        if (shouldRegisterEvents() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        ThemeController.getInstance().addListener(this);
        themePending = true;
    }

    /** The skin is first applied once the screen has bound its views (bindView). */
    private boolean themePending;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (themePending) {
            themePending = false;
            onThemeChanged(ThemeController.getInstance().getTheme());
        }
    }

    /** Applies the skin: the status bar follows whether it is light. */
    @Override
    public void onThemeChanged(Theme theme) {
        if (theme != null && isTranslucentStatusStyle()) {
            StatusBarUtils.setLightStatusBar(this, theme.isLightStatusBar());
        }
    }

    /** Hides the status bar (the content stays laid out below where it was). */
    public void enableFullscreen() {
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void disableFullscreen() {
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Hides status and navigation bars until the user swipes from an edge. */
    public void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void showSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                & ~(android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    public void setNavigationBar(int color, boolean light) {
        StatusBarUtils.setNavigationBarColor(this, color, light);
    }

    @Override
    protected void onResume() {
        LocaleUtils.onResume(this);
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleUtils.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ThemeController.getInstance().removeListener(this);
        LocaleUtils.onDestroy(this);
        // Dialogs still open when the activity goes are closed so their windows do not leak.
        for (android.app.Dialog dialog : new java.util.ArrayList<>(openDialogs)) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        openDialogs.clear();
        openPopups.clear();
        super.onDestroy();
    }

    private final List<android.app.Dialog> openDialogs = new java.util.ArrayList<>();
    private final List<androidx.fragment.app.DialogFragment> openPopups = new java.util.ArrayList<>();

    public void addDialog(android.app.Dialog dialog) {
        if (!openDialogs.contains(dialog)) openDialogs.add(dialog);
        // The dialog's words take the day or night colours of their tags, as its panel does.
        ThemeManager.getInstance().applyViewTheme(dialog.findViewById(android.R.id.content));
    }

    public void removeDialog(android.app.Dialog dialog) {
        openDialogs.remove(dialog);
    }

    /** The dialog registered last that is still open, or null. */
    public android.app.Dialog getTopDialog() {
        return openDialogs.isEmpty() ? null : openDialogs.get(openDialogs.size() - 1);
    }

    public void addPopup(androidx.fragment.app.DialogFragment popup) {
        if (!openPopups.contains(popup)) openPopups.add(popup);
    }

    public void removePopup(androidx.fragment.app.DialogFragment popup) {
        openPopups.remove(popup);
    }

    // the action menu shown last (actionmenu.ActionMenu registers itself once its window shows)
    private actionmenu.DismissListener popupMenu;

    public void setDismissCallback(actionmenu.DismissListener menu) {
        this.popupMenu = menu;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
    }

    // (gallery-app) Menu lists the action menus (actionmenu.*) read from the screen they open on;
    // screens with menus override them. Each gives an empty list by default.
    public java.util.List<actionmenu.MenuItem2> getLockedItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getHiddenItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getToolbarItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getMenuItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getSecureItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getPrivacyItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getFooterItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getMenuItemsOverlay() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getOverflowItems() {
        return new java.util.ArrayList<>();
    }

    public java.util.List<actionmenu.MenuItem2> getOverlayItems() {
        return new java.util.ArrayList<>();
    }

    /** The full-screen preview tells its screen which image was tapped. */
    public void onImageClicked(com.prisario.gallery.entity.ImageEntity image) {
    }

    protected boolean shouldRefreshTheme() {
        return true;
    }

    protected boolean shouldLockOrientation() {
        return false;
    }

    protected boolean needsPermissionCheck() {
        return false;
    }

    /** (gallery-app) Shows the vault lock screen on top when a vault password is set. */
    public void showLockIfNeeded() {
        app.gallery.ui.AppPreferences prefs = app.gallery.ui.AppPreferences.getInstance();
        if (!android.text.TextUtils.isEmpty(prefs.getSafePassword()) || !android.text.TextUtils.isEmpty(prefs.getSafeNumberPassword())) {
            startActivity(new android.content.Intent().setClassName(this, "com.prisario.gallery.activity.LockActivity"));
        }
    }

    // (gallery-app) Media actions the gallery pages and screens ask their screen for. The pages
    // hold their screen as a BaseActivity; BaseGalleryActivity, which every such screen extends,
    // carries them out. Callbacks may be null.
    private boolean active = true;

    /** False while the screen runs an action on its selection (its page reloads afterwards). */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** A hide request waiting for the vault password to be set. */
    public static List<? extends com.prisario.gallery.entity.ImageEntity> pendingPrivacyImages;
    public static String pendingPrivacyAlbum;

    public static void saveActionWithArgs(com.prisario.base.activity.BActivity activity, List<? extends com.prisario.gallery.entity.ImageEntity> images, String albumPath, Object listener, Object... options) {
        pendingPrivacyImages = images;
        pendingPrivacyAlbum = albumPath;
    }

    /** A delete request waiting for the all-files access screen (request 2005). */
    public static List<? extends com.prisario.gallery.entity.ImageEntity> pendingImages;

    public static void saveAction(BaseActivity activity, List<? extends com.prisario.gallery.entity.ImageEntity> images, Object listener, Object option) {
        pendingImages = images;
    }

    /** Context the gallery's helpers build system objects (shortcuts) from. */
    public final android.content.Context baseContext = this;

    /** Moves the items into the vault once the vault lock allows it. */
    public void checkPrivacyBeforeAction(List<com.prisario.gallery.entity.ImageEntity> list, FinishCallback finishCallback, action.ActionCallback... actionCallback) {
    }

    public void checkPrivacy(List<com.prisario.gallery.entity.ImageEntity> list, action.ActionCallback... actionCallback) {
        checkPrivacyBeforeAction(list, null, actionCallback);
    }

    /** Moves the items into the vault album of that name (null: the default one). */
    public void verifyWithPassword(String albumName, List<com.prisario.gallery.entity.ImageEntity> list, boolean checkLock, FinishCallback finishCallback, action.ActionCallback... actionCallback) {
    }

    /** Moves (or with copy true copies) the items to an album the user picks. */
    public void moveImages(List<com.prisario.gallery.entity.ImageEntity> list, boolean copy, java.util.function.Consumer<Boolean> listener) {
    }

    /** Asks for a new name and renames the item. */
    public void showImageNameDialog(com.prisario.gallery.entity.ImageEntity image, java.util.function.Consumer<Boolean> listener) {
    }

    /** Asks for a new album name and hands it on. */
    public void showGroupNameDialog(com.prisario.gallery.entity.GroupEntity group, java.util.function.Consumer<String> listener) {
    }

    /** After confirmation deletes the items of the albums/groups and the groups themselves. */
    public void deleteImagesAndGroups(List<com.prisario.gallery.entity.GroupEntity> groups, List<com.prisario.gallery.entity.ImageEntity> images, FinishCallback finishCallback) {
    }

    public void deleteGroupsWithImages(List<com.prisario.gallery.entity.GroupEntity> groups, List<com.prisario.gallery.entity.ImageEntity> images, FinishCallback finishCallback) {
        deleteImagesAndGroups(groups, images, finishCallback);
    }

    /** Takes the albums out of their group folder (to the top level), off the main thread when async. */
    public void moveGroupsAsync(List<com.prisario.gallery.entity.GroupEntity> groups, boolean async, java.util.function.Consumer<Boolean> listener) {
    }

    public void moveGroups(List<com.prisario.gallery.entity.GroupEntity> groups, java.util.function.Consumer<Boolean> listener) {
        moveGroupsAsync(groups, false, listener);
    }

    /** Asks for a name, creates a group folder under parent and moves the albums into it. */
    public void showNewGroupDialog(com.prisario.gallery.entity.GroupEntity parent, List<com.prisario.gallery.entity.GroupEntity> groups, java.util.function.Consumer<com.prisario.gallery.entity.GroupEntity> listener) {
    }

    /** Moves the albums into the group folder. */
    public void addImagesToGroupAsync(com.prisario.gallery.entity.GroupEntity parent, List<com.prisario.gallery.entity.GroupEntity> groups, java.util.function.Consumer<Boolean> listener) {
    }

    /** Asks for the item's label (lock true: it has none yet) and stores it. */
    public void setImagePrivate(com.prisario.gallery.entity.ImageEntity image, boolean lock, java.util.function.Consumer<Boolean> listener, FinishCallback finishCallback) {
    }

    /** The preview's rename: asks for the name, then runs the mask step and tells listener. */
    public void showRenameImageDialog(com.prisario.gallery.entity.ImageEntity image, action.ActionCallback maskCallback, java.util.function.Consumer<Boolean> listener) {
        showImageNameDialog(image, result -> {
            if (maskCallback != null) {
                maskCallback.onAction();
            }
            if (listener != null) {
                listener.accept(result);
            }
        });
    }

    /** The preview's enable/disable entry: asks for each item's label (see setImagePrivate), then runs the mask steps. */
    public void renameImages(List<com.prisario.gallery.entity.ImageEntity> list, boolean enable, java.util.function.Consumer<Boolean> listener, action.ActionCallback... actionCallback) {
        setImagesPrivate(list, 0, enable, true, listener, actionCallback);
    }

    private void setImagesPrivate(List<com.prisario.gallery.entity.ImageEntity> list, int index, boolean enable, boolean success, java.util.function.Consumer<Boolean> listener, action.ActionCallback... actionCallback) {
        if (index >= list.size()) {
            for (action.ActionCallback callback : actionCallback) {
                callback.onAction();
            }
            if (listener != null) {
                listener.accept(success);
            }
            return;
        }
        setImagePrivate(list.get(index), enable, result -> setImagesPrivate(list, index + 1, enable,
                success && Boolean.TRUE.equals(result), listener, actionCallback), null);
    }

    /** Opens the full-screen preview on the items. */
    public void openPreview(List<com.prisario.gallery.entity.ImageEntity> images, com.prisario.gallery.entity.ImageEntity current) {
    }

    /**
     * Screens that load their list override this; it runs again when the source changes. By
     * default loadDataInBackgroundThread runs on the I/O pool and onDataLoaded follows on the main
     * thread unless the screen is gone.
     */
    public void loadData() {
        app.concurrent.ThreadPools.getIoExecutor().execute(() -> {
            final Object result = loadDataInBackgroundThread(null);
            runOnUiThread(() -> {
                if (!isFinishing() && !isDestroyed()) {
                    onDataLoaded(null, result);
                }
            });
        });
    }

    protected Object loadDataInBackgroundThread(Object arg) {
        return null;
    }

    protected void onDataLoaded(Object arg, Object data) {
    }

    public void showPrivacyAlbumDialog() {
    }

    /** Closes the screen's open popups (menus). */
    public void dismissAllPopups() {
        if (popupMenu != null && popupMenu.isShowing()) popupMenu.onDismiss();
        popupMenu = null;
        for (androidx.fragment.app.DialogFragment popup : new java.util.ArrayList<>(openPopups)) {
            try {
                popup.dismissAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
        openPopups.clear();
    }

    /** Closes an open text-entry dialog. */
    public void dismissInputDialog() {
        for (android.app.Dialog dialog : new java.util.ArrayList<>(openDialogs)) {
            if (dialog.getCurrentFocus() instanceof android.widget.EditText) {
                dialog.dismiss();
            }
        }
    }
}
