/*
 * Base gallery screen that carries out the media actions its subclasses inherit: hiding items into
 * the vault, moving, renaming files and albums, creating and filing album groups, deleting, and
 * editing a photo's label. Most actions show a dialog or start a picker screen, then run the work
 * through ImageOperations or ImageDatabase, and report back through FinishCallback, ActionCallback
 * or a Consumer listener. Database writes for groups run on the primary executor and return to the
 * UI thread through runOnUiThread before any listener is called, and several of them post a
 * GroupChangedEvent on the EventBus. The static helpers read the shared AlbumHelper.groupList and
 * pick the storage permission route by platform level.
 */
package com.prisario.gallery.base;

import android.os.Build;

import app.gallery.album.AlbumHelper;
import permission.PermissionChecker;
import permission.PermissionRequest;
import app.storage.StoragePermission;

import com.prisario.base.activity.BActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import dialogs.DetailDialog;

import java.util.List;

import action.ActionCallback;

import util.ListUtils;

public abstract class BaseGalleryActivity extends BaseActivity {

    /**
     * True when the shared album list has at least one entry and its first album carries the
     * APP_LOCKER_DEFAULT id, whatever follows it.
     */
    public static boolean isFirstAlbumAppLocker() {
        return ListUtils.size(AlbumHelper.groupList) >= 1 && AlbumHelper.groupList.get(0).getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT;
    }

    /**
     * On Android 11 (API level R) and later, access is checked through StoragePermission; on older
     * levels the runtime media permissions from BaseActivity.getMediaPermissions are checked
     * instead.
     */
    public static boolean hasStoragePermission(BActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return StoragePermission.isGranted();
        } else {
            return PermissionChecker.hasPermissions(activity, BaseActivity.getMediaPermissions());
        }
    }

    /**
     * Returns false when access is already granted and true only when a request was launched, so
     * the caller can wait for the outcome instead of going on. The request uses code 2002 on R and
     * later, and code 2000 with a DetailDialog rationale on older levels.
     */
    public static boolean requestStoragePermission(BActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (StoragePermission.isGranted())
                return false;
            StoragePermission.request(activity, 2002);
        } else {
            if (PermissionChecker.hasPermissions(activity, BaseActivity.getMediaPermissions())) {
                return false;
            }
            PermissionChecker.request(new PermissionRequest.Builder(activity, 2000, BaseActivity.getMediaPermissions()).setRationale(DetailDialog.getRationale(activity)).build());
        }
        return true;
    }

    /**
     * With needFilter false and a non-empty album list that is not just the lone app-locker album,
     * the user first picks a target vault album. In every other case the items are hidden at once
     * with a null album name. Example: a groupList holding only the APP_LOCKER_DEFAULT album makes
     * isOnlyAppLockerAlbum true, so the picker is skipped.
     */
    public void loadImages(List<ImageEntity> list, boolean needFilter, FinishCallback finishCallback, ActionCallback... actionCallback) {
        if (!needFilter && AlbumHelper.groupList != null && !AlbumHelper.groupList.isEmpty() && !isOnlyAppLockerAlbum()) {
            checkOpenPrivacyAlbum(list, finishCallback, actionCallback);
            return;
        }
        verifyWithPassword(null, list, false, finishCallback, actionCallback);
    }

    /**
     * Exactly one album, and it is the app-locker one. isFirstAlbumAppLocker, by contrast, also
     * accepts further albums after it.
     */
    public boolean isOnlyAppLockerAlbum() {
        return ListUtils.size(AlbumHelper.groupList) == 1 && AlbumHelper.groupList.get(0).getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT;
    }

    /**
     * Every pre-action privacy check passes needFilter as false, so it takes the album-picker
     * route whenever loadImages allows it.
     */
    @Override
    public void checkPrivacyBeforeAction(List<ImageEntity> list, FinishCallback finishCallback, ActionCallback... actionCallback) {
        loadImages(list, false, finishCallback, actionCallback);
    }

    // (gallery-app) The media actions BaseActivity declares for the gallery pages.

    private java.util.function.Consumer<String> hideIntoPickedAlbum;

    /** Lets the user pick a vault album for the items (MoveToPrivacyAlbumActivity); onActivityResult hides them into it. */
    public void checkOpenPrivacyAlbum(List<ImageEntity> list, FinishCallback finishCallback, ActionCallback... actionCallback) {
        // The continuation is kept in a field because the picked album only arrives later, in
        // onActivityResult. It captures this call's list and callbacks, and the next call replaces
        // it.
        hideIntoPickedAlbum = album -> verifyWithPassword(album, list, false, finishCallback, actionCallback);
        com.prisario.gallery.activity.MoveToPrivacyAlbumActivity.start(this, list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked album is read from BundleUtil under "privacy_album" on every result, before
        // the request code is tested. The hide runs only for request code 8 with RESULT_OK, a
        // non-null album and a stored continuation.
        String album = util.BundleUtil.get("privacy_album", true);
        if (requestCode == 8 && resultCode == RESULT_OK && album != null && hideIntoPickedAlbum != null) hideIntoPickedAlbum.accept(album);
    }

    @Override
    public void verifyWithPassword(String albumName, List<ImageEntity> list, boolean checkLock, FinishCallback finishCallback, ActionCallback... actionCallback) {
        // checkLock is not read here. albumName is null when no album was picked, and the move
        // result from ImageOperations.moveToPrivacyAlbum is passed to finishAction.
        app.gallery.ui.ImageOperations.moveToPrivacyAlbum(this, list, albumName,
                result -> finishAction(result, finishCallback, actionCallback));
    }

    /**
     * The done flag is not read. The finish callback runs first, then each non-null action
     * callback in array order, whether or not the operation succeeded. A null varargs array is
     * tolerated.
     */
    private static void finishAction(boolean done, FinishCallback finishCallback, ActionCallback... actionCallback) {
        if (finishCallback != null) {
            finishCallback.onFinish();
        }
        if (actionCallback != null) {
            for (ActionCallback callback : actionCallback) {
                if (callback != null) callback.onAction();
            }
        }
    }

    @Override
    public void moveImages(List<ImageEntity> list, boolean copy, java.util.function.Consumer<Boolean> listener) {
        // The listener receives true as soon as MoveToAlbumActivity is started, not when the move
        // or copy ends.
        com.prisario.gallery.activity.MoveToAlbumActivity.start(this, list, copy);
        if (listener != null) listener.accept(true);
    }

    @Override
    public void showImageNameDialog(ImageEntity image, java.util.function.Consumer<Boolean> listener) {
        new dialogs.InputDialog(this, 1, new ui.callback.CreateGroupCallback() {
            @Override
            public void onPrepare(android.widget.EditText editText) {
                // Prefills the name that FileNameUtils.getBaseName gives for the image path and
                // selects it all, so typing replaces it.
                editText.setText(app.storage.FileNameUtils.getBaseName(image.getPath()));
                editText.selectAll();
            }

            @Override
            public void onConfirm(android.app.Dialog dialog, String name) {
                // a file name: the dialog (mode 1) refuses a leading dot, and here a blank name
                if (name.trim().isEmpty()) {
                    // Returning before dismiss keeps the dialog open, so the user can correct an
                    // empty or whitespace-only name.
                    util.ToastUtils.show(BaseGalleryActivity.this, app.res.StringIds2.name_blank);
                    return;
                }
                dialog.dismiss();
                // The trimmed name is passed on, so " beach " becomes "beach". The listener
                // receives the rename result, and nothing happens when no listener was given.
                app.gallery.ui.ImageOperations.renameImage(BaseGalleryActivity.this, image, name.trim(), null,
                        result -> { if (listener != null) listener.accept(result); });
            }
        }).show();
    }

    @Override
    public void showGroupNameDialog(GroupEntity group, java.util.function.Consumer<String> listener) {
        new dialogs.InputDialog(this, 1, new ui.callback.CreateGroupCallback() {
            @Override
            public void onPrepare(android.widget.EditText editText) {
                editText.setText(group.getBucketName());
                editText.selectAll();
            }

            @Override
            public void onConfirm(android.app.Dialog dialog, String name) {
                // as MediaSelectPage.renameGroup for the hidden albums: a blank or taken name is refused, then the
                // album's media move to the folder of the new name and its settings row takes the name
                String newName = name.trim();
                // The check runs on the trimmed name against the list from queryAlbumList(true).
                // An empty name shows u7 and a taken name shows m, and both leave the dialog open.
                if (newName.isEmpty() || AlbumHelper.bucketNameInList(newName, app.data.ImageDatabase.getInstance().queryAlbumList(true))) {
                    util.ToastUtils.show(BaseGalleryActivity.this, newName.isEmpty() ? app.res.StringIds2.u7 : app.res.StringIds2.m);
                    return;
                }
                dialog.dismiss();
                // oldPath is captured before any field changes, because renameAlbum receives it
                // alongside the already-updated group.
                String oldPath = group.getAlbumPath();
                // an album group (GroupListActivity) is no folder: only its name changes
                boolean folder = !group.isGroup();
                // A folder album gets a sibling path under the same parent, e.g. oldPath
                // "/storage/Pictures/Trip" with name "Rome" gives "/storage/Pictures/Rome".
                String path = folder ? new java.io.File(oldPath).getParent() + java.io.File.separator + newName : oldPath;
                // The entity and the database change only inside this runnable. If the media move
                // fails, the group keeps its old name and path and the listener is never called.
                Runnable renamed = () -> {
                    group.setAlbumPath(path);
                    group.setBucketName(newName);
                    // A folder's bucketId is recomputed from the new path with
                    // ImageDatabase.bucketId, so it follows the renamed folder.
                    if (folder) group.setBucketId(app.data.ImageDatabase.bucketId(path));
                    app.data.ImageDatabase.getInstance().renameAlbum(oldPath, group);
                    if (listener != null) listener.accept(newName);
                };
                // A group gets an empty list, and so does a folder with no media. Both cases are
                // renamed at once on the calling thread, with no file move.
                List<ImageEntity> images = folder ? app.data.ImageDatabase.getInstance().getGroupImages(group, 0) : new java.util.ArrayList<>();
                if (images.isEmpty()) {
                    renamed.run();
                    return;
                }
                GroupEntity target = new GroupEntity();
                target.setBucketName(newName);
                target.setAlbumPath(path);
                // a path already set: moveToAlbum adds no settings row of its own, the album's row is renamed
                target.setPath(path);
                app.gallery.ui.ImageOperations.moveToAlbum(BaseGalleryActivity.this, images, target, result -> {
                    // The rename step runs on the UI thread, and only when moveToAlbum reports
                    // success.
                    if (result) runOnUiThread(renamed);
                });
            }
        }).show();
    }

    @Override
    public void deleteImagesAndGroups(List<GroupEntity> groups, List<ImageEntity> images, FinishCallback finishCallback) {
        // Wrapped in a runnable so it can run either at once or after the image deletion. It files
        // the given groups under a fresh GroupEntity with groupId 0 on the primary executor, then
        // calls finishAction on the UI thread.
        Runnable removeGroups = () -> concurrent.ThreadPools.getPrimaryExecutor().execute(() -> {
            app.data.ImageDatabase.getInstance().saveGroupsUnder(groups, new GroupEntity(0));
            runOnUiThread(() -> finishAction(true, finishCallback));
        });
        // With no images, only the groups step runs. Otherwise the code waits for deleteImages,
        // and a failed deletion leaves the groups untouched and goes straight to finishAction.
        if (images == null || images.isEmpty()) {
            removeGroups.run();
        } else {
            app.gallery.ui.ImageOperations.deleteImages(this, images, result -> {
                if (result) removeGroups.run();
                else finishAction(false, finishCallback);
            });
        }
    }

    @Override
    public void moveGroupsAsync(List<GroupEntity> groups, boolean async, java.util.function.Consumer<Boolean> listener) {
        // The async flag is not read. The groups are always filed under a GroupEntity with groupId
        // 0 through the background path of addImagesToGroupAsync.
        addImagesToGroupAsync(new GroupEntity(0), groups, listener);
    }

    @Override
    public void showNewGroupDialog(GroupEntity parent, List<GroupEntity> groups, java.util.function.Consumer<GroupEntity> listener) {
        new dialogs.CreateGroupDialog(this, new ui.callback.CreateGroupCallback() {
            @Override
            public void onPrepare(android.widget.EditText editText) {
                // The suggested name comes from AlbumHelper.newGroupName over the current album
                // list, and it is fully selected.
                editText.setText(app.gallery.album.AlbumHelper.newGroupName(BaseGalleryActivity.this, app.data.ImageDatabase.getInstance().queryAlbumList(true)));
                editText.selectAll();
            }

            @Override
            public void onConfirm(android.app.Dialog dialog, String name) {
                dialog.dismiss();
                GroupEntity group = new GroupEntity();
                // CreateGroupDialog hands over the folder path it built from the typed name
                group.setBucketName(new java.io.File(name.trim()).getName());
                // The album path is the name plus the current milliseconds, e.g. "Trip_12345".
                // Groups with the same name created at different times therefore get distinct
                // paths, which also keeps them unequal under GroupEntity.equals.
                group.setAlbumPath(group.getBucketName() + "_" + System.currentTimeMillis());
                group.setGroupType(com.prisario.gallery.entity.GroupParent.GROUP_TYPE_GROUP);
                // A null parent puts the new group at parent id 0.
                group.setParentId(parent == null ? 0 : parent.getGroupId());
                // saveAlbum runs before saveGroupsUnder, so the new group is stored before the
                // selected groups are filed under it. The change event is posted even when no
                // groups were given.
                concurrent.ThreadPools.getPrimaryExecutor().execute(() -> {
                    app.data.ImageDatabase.getInstance().saveAlbum(group);
                    if (groups != null && !groups.isEmpty()) {
                        app.data.ImageDatabase.getInstance().saveGroupsUnder(groups, group);
                    }
                    // the album pages reload on it, as after GroupOperationActivity's moves
                    org.greenrobot.eventbus.EventBus.getDefault().post(new event.GroupChangedEvent());
                    runOnUiThread(() -> { if (listener != null) listener.accept(group); });
                });
            }
        }).show();
    }

    @Override
    public void addImagesToGroupAsync(GroupEntity parent, List<GroupEntity> groups, java.util.function.Consumer<Boolean> listener) {
        concurrent.ThreadPools.getPrimaryExecutor().execute(() -> {
            // saveGroupsUnder reports how many groups it filed. With zero, no event is posted and
            // the listener receives false.
            int count = app.data.ImageDatabase.getInstance().saveGroupsUnder(groups, parent);
            if (count > 0) org.greenrobot.eventbus.EventBus.getDefault().post(new event.GroupChangedEvent());
            runOnUiThread(() -> { if (listener != null) listener.accept(count > 0); });
        });
    }

    @Override
    public void setImagePrivate(ImageEntity image, boolean lock, java.util.function.Consumer<Boolean> listener, FinishCallback finishCallback) {
        // the label row of the photo's details: with no label yet (lock) one is added, else it is edited
        new dialogs.InputDialog(this, 3, new ui.callback.CreateGroupCallback() {
            @Override
            public void onPrepare(android.widget.EditText editText) {
                int words = lock ? app.res.StringIds2.label_add : app.res.StringIds2.label_edit;
                editText.setHint(words);
                // the dialog's title too (its layout's Rename is the title of the file and album names)
                ((android.widget.TextView) editText.getRootView().findViewById(app.res.IdRes.input_title)).setText(words);
                // Editing starts from the photo's current label, while adding starts from an empty
                // field.
                editText.setText(lock ? "" : image.getLabel());
                editText.selectAll();
            }

            @Override
            public void onConfirm(android.app.Dialog dialog, String name) {
                dialog.dismiss();
                // A blank entry clears the label by storing null rather than spaces. The update
                // runs here without moving to the executor, and the listener receives true before
                // the finish callback runs.
                image.setLabel(name.trim().isEmpty() ? null : name.trim());
                app.data.ImageDatabase.getInstance().updateLabel(image);
                if (listener != null) listener.accept(true);
                finishAction(true, finishCallback);
            }
        }).show();
    }
}
