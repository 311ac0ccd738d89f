/*
 * Static entry points for gallery actions on media entities: delete, recycle, hide, unhide,
 * restore, move, copy, rename and rotate, plus launching the editor, collage, share, wallpaper and
 * camera screens. Most file actions follow one pattern. Each entity is wrapped in an OperationItem
 * and a FileOperation is built. An OperationListener sets target paths in onPrepare where needed
 * and updates ImageDatabase or HideDbManager and the change notifiers for each successful item. A
 * CompleteCallback reports to the optional OnResultListener, shows a toast and posts a DataEvent,
 * and the operation is then handed to OperationExecutor. Move, rename, hide and unhide rewrite the
 * entity's path in place, and database-only changes run on the primary executor of ThreadPools.
 */
package app.gallery.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;
import com.prisario.base.activity.BActivity;
import com.prisario.file.entity.OperationParam;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.SetWallpaperActivity;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.edit.PhotoEditSaveDelegate;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.lb.library.AndroidUtil;

import operation.OperationListener;
import app.bridge.PhotoEditorLauncher;
import app.data.ExportManager;
import app.data.ImageChangeDispatcher;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import app.gallery.album.AdHelper;
import app.gallery.album.AlbumHelper;
import app.image.ImageLoader;
import app.res.StringIds2;
import app.storage.FileNameUtils;
import app.storage.StoragePermission;
import app.filedialog.DefaultDialogLauncher;
import app.filedialog.PathSource;
import concurrent.ThreadPools;
import dialogs.DetailDialog;
import dialogs.OptionsDialog;
import permission.PermissionHelper;
import app.download3.ActivityTask;
import callbacks.CheckOption;
import callbacks.CollageChoice;
import callbacks.WallpaperChoice;
import videoplayer.PlayerManager;
import app.res.StringIds;
import device.StorageSpace;
import shortcut.ShortcutBuilder;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import event.SortTypeEvent;
import util.AppContext;
import util.ActionHelper;
import util.ListUtils;
import util.MiuiUtils;
import util.ToastUtils;
import app.wall.AppWallManager;
import app.wall2.GiftDisplayDialog;
import fileop.CopyItem;
import fileop.DeleteItem;
import fileop.FileItem;
import fileop.FileOperation;
import fileop.MoveItem;
import fileop.OperationItem;
import fileop.RenameItem;
import media.MediaChangeNotifier;
import app.file.executor.OperationExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageOperations {

    /**
     * Receives one boolean per action, and each caller decides what counts as success: total > 0
     * for moves and copies, but total equal to the list size for deleteFiles and duplicateImages.
     */
    public interface OnResultListener {
        void onResult(boolean result);
    }

    public static void deleteImages(BaseActivity activity, List<ImageEntity> imageList, OnResultListener listener) {
        deleteImagesWithPrompt(activity, imageList, listener, null);
    }

    /**
     * Picks the delete path from platform and permission. On API 30+ without all-files access no
     * confirmation is shown. Otherwise the confirm dialog's action chooses between permanent
     * deletion and a RECYCLE operation through duplicateImages.
     */
    public static void deleteImagesWithPrompt(BaseActivity activity, List<ImageEntity> imageList, OnResultListener listener, CheckOption checkOption) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.hasAllFilesAccess()) {
            // Android 11+ without all-files access
            if (imageList.size() > 1000) {
                // Above 1000 items, the pending action and its arguments are stored with
                // saveAction while access is requested with code 2005. With 1000 or fewer,
                // deleteFiles runs at once.
                BaseActivity.saveAction(activity, imageList, listener, checkOption);
                StoragePermission.requestAccess(activity, 2005, checkOption != null && checkOption.isChecked());
            } else {
                deleteFiles(activity, imageList, listener, checkOption);
            }
        } else {
            // Android 10 or earlier, or has all-files access; show delete confirmation
            DetailDialog.showDeleteConfirm(activity, imageList, listener, checkOption, view -> {
                // Inside this branch the API 30+ clause of canDeleteDirectly is always false.
                // Deletion is therefore permanent only when timeoutSeconds is 0 or available space
                // is at or below 50,000,000; otherwise duplicateImages runs.
                if (canDeleteDirectly()) {
                    deleteFiles(activity, imageList, listener, checkOption);
                } else {
                    duplicateImages(activity, imageList, listener, checkOption);
                }
            });
        }
    }

    public static void deleteImagesConfirmed(BaseActivity activity, List<ImageEntity> imageList, OnResultListener listener) {
        deleteImagesConfirmedWithOptions(activity, imageList, listener, null);
    }

    /**
     * Shows the delete notice, and on confirmation calls deleteFiles with no check option, so the
     * remember flag is not set there.
     */
    public static void deleteImagesConfirmedWithOptions(BaseActivity activity, List<ImageEntity> imageList, OnResultListener listener, CheckOption checkOption) {
        DetailDialog.showDeleteNotice(activity, imageList, listener, checkOption, view -> deleteFiles(activity, imageList, listener, null));
    }

    /**
     * Toggles the favourite (collect) mark of every item on a background task and always returns
     * true right away, before any work is done.
     */
    public static boolean setRecycleState(Context context, List<ImageEntity> imageList, boolean toRecycle) {
        // ActivityTask carries the list and the flag into process, which runs on the primary
        // executor.
        ThreadPools.getPrimaryExecutor().execute(new ActivityTask<List<ImageEntity>, Boolean>(imageList, toRecycle) {
            @Override
            public void process(List<ImageEntity> images, Boolean recycle) {
                long currentTime = System.currentTimeMillis();
                // Works on a copy, so removing unchanged entries leaves the caller's list as it
                // was.
                List<ImageEntity> filtered = new ArrayList<>(images);
                Iterator<ImageEntity> it = filtered.iterator();
                while (it.hasNext()) {
                    ImageEntity entity = it.next();
                    // Entries already in the requested state are dropped. With recycle true, any
                    // entity whose collect time is above 0 is skipped; with false, any at 0 or
                    // below is skipped. Only the rest are written and announced.
                    if (recycle == (entity.getCollectTime() > 0)) {
                        it.remove();
                    } else if (entity.isTrashBlocked()) {
                        entity.setCollectTime(0);
                    } else {
                        entity.setCollectTime(currentTime);
                    }
                }
                ImageDatabase.getInstance().updateCollectTime(filtered);
                ImageChangeDispatcher.getInstance().notifyImagesUpdated(filtered, recycle);
                ToastUtils.show(AppContext.getInstance().getContext(), recycle ? StringIds2.recycleOn : StringIds2.recycleOff);
                EventBus.getDefault().post(DataEvent.create(100));
            }
        });
        return true;
    }

    /**
     * Permanently deletes the entities, with one DeleteItem each. It reports through the listener,
     * a toast and data event 8.
     */
    public static void deleteFiles(Context context, final List<ImageEntity> imageList, final OnResultListener listener, CheckOption checkOption) {
        // A single-element array lets the anonymous callbacks below set the flag. It turns true
        // once the access checker drops at least one unreadable entity from the database.
        final boolean[] deletedSomething = {false};
        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        FileOperation fileOperation = new FileOperation(context, operationItems);
        // The remember flag follows the check option only when one is given.
        if (checkOption != null) {
            fileOperation.setRemember(checkOption.isChecked());
        }

        for (ImageEntity image : imageList) {
            operationItems.add(new DeleteItem(image));
        }

        fileOperation.setListener(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                // Private or secure entities live in the hidden database and are removed only
                // there. Others are removed from ImageDatabase, announced to in-app observers and
                // reported to the media notifier as removed.
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    PlayerManager.getInstance().updateEntity(entity.copyEntity(), entity);
                    if (!entity.isPrivate() && !entity.isSecure()) {
                        ImageDatabase.getInstance().deleteImage(entity);
                        ImageChangeDispatcher.getInstance().notifyImageChanged(entity);
                        MediaChangeNotifier.getInstance().notifyRemoved(entity.getPath());
                    } else {
                        HideDbManager.getInstance().deleteByPath(entity.getPath());
                    }
                }
            }
        });

        // With only partial media access, items the app cannot read are just dropped from the database
        fileOperation.setAccessChecker(item -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && PermissionHelper.hasPermission(context, BaseActivity.visualUserSelectedPermissions)
                    && !PermissionHelper.hasPermission(context, BaseActivity.mediaPermissionsLegacy)
                    && !Environment.isExternalStorageManager()) {
                ImageEntity entity = item.getData();
                boolean isReadable = false;
                // File.canRead can throw, for example a SecurityException. Any exception leaves
                // isReadable false, so the entity is treated as unreadable and dropped.
                try {
                    isReadable = new File(entity.getPath()).canRead();
                } catch (Exception ignored) {
                }
                if (!isReadable) {
                    ImageDatabase.getInstance().deleteImage(entity);
                    ImageChangeDispatcher.getInstance().notifyImageChanged(entity);
                    deletedSomething[0] = true;
                }
            }
        });

        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                if (listener != null) {
                    // Example: with 5 items, 3 deleted and nothing dropped, this gives false. The
                    // success toast below still shows, because total is above 0.
                    listener.onResult(total == imageList.size() || deletedSomething[0]);
                }
                if (total > 0 || deletedSomething[0]) {
                    ToastUtils.show(context, StringIds2.deleteSucceeded);
                    EventBus.getDefault().post(DataEvent.create(8));
                } else {
                    ToastUtils.show(context, StringIds2.deleteFailed);
                }
            }
        });
        OperationExecutor.getInstance().start(fileOperation);
    }

    /**
     * Returns false only when no privacy password exists. In that case the call and its arguments
     * are saved and password setup opens instead. Otherwise the hide operation starts and true is
     * returned before it finishes.
     */
    public static <K extends ImageEntity> boolean moveToPrivacyAlbum(BActivity activity, final List<K> imageList, final String targetAlbumPath, final OnResultListener listener, CheckOption... checkOptions) {
        // If no privacy password is set, redirect to password setup
        if (!hasPrivacyPassword()) {
            BaseActivity.saveActionWithArgs(activity, imageList, targetAlbumPath, listener, checkOptions);
            SetPasswordActivity.startFromActivity(activity);
            return false;
        }

        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        for (K entity : imageList) {
            operationItems.add(new FileItem(entity));
        }

        FileOperation fileOperation = new FileOperation(activity, operationItems);
        // Only the first check option sets the remember flag. All of them go to the options dialog
        // on success.
        if (checkOptions != null && checkOptions.length >= 1) {
            fileOperation.setRemember(checkOptions[0].isChecked());
        }
        fileOperation.setAllowRetry(true);
        fileOperation.setListener(new OperationListener() {
            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                if (success) {
                    ImageEntity imageEntity = (ImageEntity) item.getData();
                    String oldPath = imageEntity.getPath();
                    // Removal from ImageDatabase happens while the entity still has its old path.
                    // Only after that is the entity rewritten to the private target path and
                    // inserted into HideDbManager.
                    PlayerManager.getInstance().updateEntity(imageEntity.copyEntity(), imageEntity);
                    ImageDatabase.getInstance().deleteImage(imageEntity);
                    ImageChangeDispatcher.getInstance().notifyImageChanged(imageEntity);
                    imageEntity.setOldPath(oldPath);
                    imageEntity.setModifiedTime(System.currentTimeMillis());
                    imageEntity.setPath(imageEntity.getTargetPath());
                    // An empty album path leaves whatever album path the entity already had.
                    if (!TextUtils.isEmpty(targetAlbumPath)) {
                        imageEntity.setAlbumPath(targetAlbumPath);
                    }
                    HideDbManager.getInstance().insertImage(imageEntity);
                    MediaChangeNotifier.getInstance().notifyAdded(imageEntity.getTargetPath());
                    MediaChangeNotifier.getInstance().notifyRemoved(oldPath);
                }
            }

            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
                ImageEntity entity = (ImageEntity) item.getData();
                // The kind argument is 1 for images and 3 for anything else.
                String targetPath = app.storage.FileUtils.getPrivacyPath(context, entity.getPath(), entity.isImage() ? 1 : 3);
                entity.setTargetPath(targetPath);
            }
        });
        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                if (listener != null) {
                    listener.onResult(total > 0);
                }
                if (total <= 0) {
                    ToastUtils.show(activity, StringIds2.privacyFailed);
                    return;
                }
                // && binds tighter than ||. The plain toast shows for a BaseActivity that is not
                // active, or for any BasePrivacyActivity. Every other caller gets an OptionsDialog
                // holding the check options.
                if (activity instanceof BaseActivity && !((BaseActivity) activity).isActive() || activity instanceof BasePrivacyActivity) {
                    ToastUtils.show(activity, StringIds2.hideSucceeded);
                } else {
                    OptionsDialog dialog = new OptionsDialog(activity);
                    dialog.setOptions(checkOptions);
                    dialog.show();
                }
                EventBus.getDefault().post(DataEvent.create(6));
            }
        });
        OperationExecutor.getInstance().start(fileOperation);
        return true;
    }

    public static void moveToAlbum(Context context, List<ImageEntity> imageList, GroupEntity targetGroup, OnResultListener listener) {
        // Without enough space the call ends silently: no toast and no listener call.
        if (!FileUtils.hasEnoughSpace(context, imageList, targetGroup.getAlbumPath())) {
            return;
        }

        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        for (ImageEntity image : imageList) {
            operationItems.add(new MoveItem(image));
        }
        File targetFile = new File(targetGroup.getAlbumPath());
        // An existing directory path is used as is; otherwise a separator is appended. For
        // example, a not-yet-created album at /sdcard/Pictures/Trip becomes
        // /sdcard/Pictures/Trip/.
        String destDir = targetFile.isDirectory() ? targetGroup.getAlbumPath() : targetGroup.getAlbumPath() + File.separator;

        FileOperation fileOperation = new FileOperation(context, operationItems).setDialogLauncher(new DefaultDialogLauncher());
        fileOperation.setListener(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
                ImageEntity entity = (ImageEntity) item.getData();
                entity.setTargetPath(FileNameUtils.buildTargetPath(entity.getPath(), destDir));
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    String newPath = entity.getTargetPath();
                    entity.setPath(newPath);
                    FileUtils.touchFile(entity.getPath());
                    entity.setFolderName(FileNameUtils.getFolderName(targetGroup.getAlbumPath()));
                    entity.setBucketName(targetGroup.getBucketName());
                    // targetGroup is shared by all items. The first successful move into an album
                    // with no path registers that album: sort and default sort are set to the
                    // album count, the type to 1, and its path to this file's new path. Later
                    // items see a non-empty path and skip this block.
                    if (TextUtils.isEmpty(targetGroup.getPath())) {
                        targetGroup.setSort(AlbumHelper.getAlbumCountWithDefaults());
                        targetGroup.setDefaultSort(AlbumHelper.getAlbumCountWithDefaults());
                        targetGroup.setAlbumType(1);
                        targetGroup.setPath(newPath);
                        ImageDatabase.getInstance().saveAlbum(targetGroup);
                    }
                    entity.setGroupId(ImageDatabase.getInstance().getGroupExcludeTime(targetGroup));
                    // updateImage is keyed by the old path, which is why that path was read before
                    // setPath.
                    ImageDatabase.getInstance().updateImage(entity, oldPath);
                    ImageChangeDispatcher.getInstance().notifyImageRenamed(entity, oldPath);
                    MediaChangeNotifier.getInstance().notifyMoved(oldPath, newPath);
                }
            }
        });
        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                if (listener != null) {
                    listener.onResult(total > 0);
                }
                if (total <= 0) {
                    ToastUtils.show(context, StringIds2.transferFailed);
                    return;
                }
                ToastUtils.showText(context, context.getString(StringIds2.movedCount, "" + total));
                EventBus.getDefault().post(DataEvent.create(4));
            }
        });
        OperationExecutor.getInstance().start(fileOperation);
    }

    /**
     * First attempt, with retry turned off.
     */
    public static boolean renameImage(Context context, ImageEntity entity, String newNameWithoutExtension, CheckOption checkOption, OnResultListener listener) {
        return renameImageWithRetry(context, entity, newNameWithoutExtension, false, checkOption, listener);
    }

    /**
     * Returns false without starting anything when a file with the new name already exists.
     * Otherwise it starts a single-item rename and returns true before the rename runs.
     */
    public static boolean renameImageWithRetry(final Context context, final ImageEntity entity, String newNameWithoutExtension, boolean isRetry, CheckOption checkOption, OnResultListener listener) {
        final boolean[] cancelled = {false};
        String extension = util.FileUtils.getSuffix(entity.getPath(), true);
        String parentDir = new File(entity.getPath()).getParent();
        // With path /DCIM/a.jpg, new name b and a suffix of .jpg from getSuffix, newPath is
        // /DCIM/b.jpg. This path serves only the existence check; the operation's target comes
        // from buildRenamedPath.
        String newPath = parentDir + File.separator + newNameWithoutExtension + extension;
        if (new File(newPath).exists()) {
            ToastUtils.show(context, StringIds2.fileExists);
            return false;
        }

        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        entity.setTargetPath(FileNameUtils.buildRenamedPath(entity.getPath(), newNameWithoutExtension));
        operationItems.add(new RenameItem(entity));

        FileOperation fileOperation = new FileOperation(context, operationItems);
        if (checkOption != null) {
            fileOperation.setRemember(checkOption.isChecked());
        }
        fileOperation.setListener(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    // The old path is kept because updateImage and both rename notices need it
                    // after the path changes.
                    entity.setPath(entity.getTargetPath());
                    ImageDatabase.getInstance().updateImage(entity, oldPath);
                    ImageChangeDispatcher.getInstance().notifyImageRenamed(entity, oldPath);
                    MediaChangeNotifier.getInstance().notifyRenamed(oldPath, entity.getTargetPath());
                    FileUtils.touchFile(entity.getPath());
                    MediaScannerConnection.scanFile(context, new String[]{entity.getPath()}, null, (path, uri) -> {
                        if (path.equals(entity.getPath())) {
                            entity.setMediaId(ContentUris.parseId(uri));
                        }
                    });
                }
            }
        });

        fileOperation.setAllowRetry(isRetry);
        // The cancel flag keeps a rename the user cancelled from being retried below.
        fileOperation.setOnCancel(() -> cancelled[0] = true);
        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                if (listener != null) {
                    listener.onResult(total > 0);
                }
                if (total > 0) {
                    ToastUtils.showText(context, context.getString(StringIds2.renameSucceeded));
                    EventBus.getDefault().post(DataEvent.create(2));
                    return;
                }
                // On API 30+ a failed, uncancelled rename is tried once more with retry enabled;
                // a failed retry ends with the failure message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !isRetry && !cancelled[0]) {
                    // The retry repeats the existence check and builds a fresh operation with
                    // isRetry true.
                    renameImageWithRetry(context, entity, newNameWithoutExtension, true, checkOption, listener);
                } else {
                    ToastUtils.showText(context, context.getString(StringIds2.renameFailed));
                }
            }
        });
        OperationExecutor.getInstance().start(fileOperation);
        return true;
    }

    public static void restoreImages(BaseActivity activity, List<ImageEntity> imageList, OnResultListener listener) {
        restoreImagesWithCheck(activity, imageList, listener, null);
    }

    public static void restoreImagesWithCheck(BaseActivity activity, List<ImageEntity> imageList, OnResultListener listener, CheckOption checkOption) {
        // Restoring needs more than 50,000,000 from StorageSpace.getAvailable. At or below that,
        // an error toast ends the call and the listener is not called.
        if (StorageSpace.getAvailable() <= 50000000) {
            ToastUtils.showError(activity, StringIds2.storageInsufficient);
            return;
        }
        // All the work below runs only after the copy confirmation.
        DetailDialog.showCopyConfirm(activity, checkOption, view -> {
            List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
            List<ImageEntity> privateEntities = new ArrayList<>();
            for (ImageEntity entity : imageList) {
                // Private entities are restored by clearing their trash time in HideDbManager,
                // with no file work. The rest become file items.
                if (entity.isPrivate()) {
                    privateEntities.add(entity);
                } else {
                    operationItems.add(new FileItem(entity));
                }
            }
            if (!privateEntities.isEmpty()) {
                HideDbManager.getInstance().updateTrashTime(privateEntities, false);
                // When every entity is private, the file operation is skipped and success is
                // reported at once. With a mix, the private ones are already restored here, and
                // the rest go through the file operation, whose handler reports the result.
                if (privateEntities.size() == imageList.size()) {
                    if (listener != null) {
                        activity.runOnUiThread(() -> listener.onResult(true));
                    }
                    ToastUtils.show(activity, StringIds2.restoreSucceeded);
                    EventBus.getDefault().post(DataEvent.create(10));
                    return;
                }
            }
            FileOperation fileOperation = new FileOperation(activity, operationItems).setDialogLauncher(new DefaultDialogLauncher());
            fileOperation.setOperation(OperationParam.RESTORE);
            fileOperation.setListener(new CopyCallback());
            fileOperation.setCompleteCallback(new CopyCompleteHandler(listener, activity));
            OperationExecutor.getInstance().start(fileOperation);
        });
    }

    public static void rotateImage(ImageEntity entity, int degrees) {
        // Example: a rotation of 270 plus 90 gives 360 % 360 = 0.
        int rotation = (entity.getRotation() + degrees) % 360;
        entity.setRotation(rotation);
        int w = entity.getWidth();
        int h = entity.getHeight();
        // Quarter turns swap width and height: 4000x3000 turned by 90 becomes 3000x4000. A 180
        // turn keeps both.
        if (degrees != 180) {
            entity.setWidth(h);
            entity.setHeight(w);
        }
        // Private entities store orientation in the hidden database, all others in ImageDatabase.
        if (entity.isPrivate()) {
            HideDbManager.getInstance().updateOrientation(entity, rotation);
        } else {
            ImageDatabase.getInstance().updateOrientation(entity, rotation);
        }
        FileUtils.touchFile(entity.getPath());
        EventBus.getDefault().post(DataEvent.create(3));
    }

    private static void launchPackage(Context context, String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launch entry. The
            // NullPointerException that follows is caught along with any other failure, and
            // nothing is launched.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends entities to recycle storage with a RECYCLE file operation. onComplete takes each item
     * out of ImageDatabase while its path is still the old one, then points it at the duplicate
     * path and inserts it into HideDbManager.
     */
    public static void duplicateImages(BaseActivity activity, List<ImageEntity> imageList, OnResultListener listener, CheckOption checkOption) {
        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        for (ImageEntity entity : imageList) {
            // The first private entity met stops the loop. A background task then sets the trash
            // time on the whole list through HideDbManager, reports success and posts event 6. No
            // file operation is built, including for entries that are not private.
            if (entity.isPrivate()) {
                ThreadPools.getPrimaryExecutor().execute(() -> {
                    HideDbManager.getInstance().updateTrashTime(imageList, true);
                    if (listener != null) {
                        activity.runOnUiThread(() -> listener.onResult(true));
                    }
                    ToastUtils.show(activity, StringIds2.deleteSucceeded);
                    EventBus.getDefault().post(DataEvent.create(6));
                });
                return;
            }
            operationItems.add(new FileItem(entity));
        }
        FileOperation fileOperation = new FileOperation(activity, operationItems);
        fileOperation.setOperation(OperationParam.RECYCLE);
        if (checkOption != null) {
            fileOperation.setRemember(checkOption.isChecked());
        }
        fileOperation.setAllowRetry(true);
        fileOperation.setListener(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
                ImageEntity entity = (ImageEntity) item.getData();
                // The kind argument is 1 for images and 3 otherwise, as in moveToPrivacyAlbum.
                entity.setTargetPath(app.storage.FileUtils.getDuplicatePath(context, entity.getPath(), entity.isImage() ? 1 : 3));
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    PlayerManager.getInstance().updateEntity(entity.copyEntity(), entity);
                    ImageDatabase.getInstance().deleteImage(entity);
                    ImageChangeDispatcher.getInstance().notifyImageChanged(entity);
                    entity.setOldPath(oldPath);
                    entity.setAddedTime(System.currentTimeMillis());
                    entity.setPath(entity.getTargetPath());
                    HideDbManager.getInstance().insertImage(entity);
                    MediaChangeNotifier.getInstance().notifyAdded(entity.getTargetPath());
                    MediaChangeNotifier.getInstance().notifyRemoved(oldPath);
                }
            }
        });
        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                if (listener != null) {
                    // The listener gets true only when every item succeeded, while the success
                    // toast needs just one.
                    listener.onResult(total == imageList.size());
                }
                if (total > 0) {
                    ToastUtils.show(activity, StringIds2.deleteSucceeded);
                    EventBus.getDefault().post(DataEvent.create(6));
                } else {
                    ToastUtils.show(activity, StringIds2.deleteFailed);
                }
            }
        });
        OperationExecutor.getInstance().start(fileOperation);
    }

    /**
     * Copies hidden entities back out with an UNHIDE operation. onComplete saves each entity in
     * ImageDatabase under its new path, deletes its hidden-database row by the old path, and
     * announces the new path with export info.
     */
    public static void unhideImages(Context context, List<ImageEntity> imageList, OnResultListener listener) {
        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        for (ImageEntity entity : imageList) {
            operationItems.add(new FileItem(entity));
        }

        FileOperation fileOperation = new FileOperation(context, operationItems).setDialogLauncher(new DefaultDialogLauncher());
        fileOperation.setOperation(OperationParam.UNHIDE);
        fileOperation.setListener(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
                ImageEntity entity = (ImageEntity) item.getData();
                entity.setTargetPath(app.storage.FileUtils.getCopyPath(entity.getPath(), entity.getNewName()));
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    String newPath = entity.getTargetPath();
                    entity.setPath(newPath);
                    ImageDatabase.getInstance().saveImage(entity);
                    HideDbManager.getInstance().deleteByPath(oldPath);
                    MediaChangeNotifier.getInstance().notifyPathChanged(newPath, ExportManager.toExportInfo(entity));
                }
            }
        });
        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                if (listener != null) {
                    listener.onResult(total > 0);
                }
                if (total > 0) {
                    ToastUtils.show(context, StringIds2.unhideSucceeded);
                    EventBus.getDefault().post(DataEvent.create(7));
                } else {
                    ToastUtils.show(context, StringIds2.privacyFailed);
                }
            }
        });
        OperationExecutor.getInstance().start(fileOperation);
    }

    public static boolean hasPrivacyPassword() {
        // Either the numeric password or the other password being non-empty counts as set.
        return !TextUtils.isEmpty(AppPreferences.getInstance().getSafeNumberPassword()) || !TextUtils.isEmpty(AppPreferences.getInstance().getSafePassword());
    }

    public static boolean hasSecurityQuestion() {
        // Both the question and the answer must be non-empty.
        return !TextUtils.isEmpty(AppPreferences.getInstance().getSecurityQuestion()) && !TextUtils.isEmpty(AppPreferences.getInstance().getSecurityAnswer());
    }

    private static boolean canDeleteDirectly() {
        // True on API 30+ without all-files access, when timeoutSeconds is 0, or when available
        // space is at or below 50,000,000.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.hasAllFilesAccess()) || AppFlags.timeoutSeconds == 0 || StorageSpace.getAvailable() <= 50000000L;
    }

    public static void openCamera(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        try {
            // Uses request code 1. An exception, such as no camera app being present, is only
            // printed.
            activity.startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void editPhoto(BaseActivity activity, ImageEntity entity) {
        if (!FileUtils.isSupportedImage(entity)) {
            ToastUtils.show(activity, StringIds2.editUnsupported);
            return;
        }
        AdHelper.showInterstitialThen(activity, () -> {
            String originalPath = entity.getPath();
            String outputDir = null;
            // An output directory is set only when the original path is writable. For a private
            // entity it is the parent of getNewName instead of the current path. Otherwise null
            // goes to the editor.
            if (MediaUriUtils.canWriteToPath(originalPath)) {
                File parentDir = new File(entity.getPath());
                if (entity.isPrivate()) {
                    parentDir = new File(entity.getNewName());
                }
                outputDir = parentDir.getParent();
            }
            // One delegate serves both as the share delegate and as the save listener.
            PhotoEditSaveDelegate delegate = new PhotoEditSaveDelegate(originalPath);
            PhotoEditorLauncher.openEditor(activity, 3, new EditorParams()
                    .setOutputDir(outputDir)
                    .setGoShareDelegate(delegate)
                    .setPhotoSaveListener(delegate)
                    .setImageEntity(entity));
        });
    }

    public static boolean startCollage(BaseActivity activity, List<ImageEntity> imageList) {
        // Up to 9 items are allowed. More shows the limit message and returns false without
        // starting anything.
        int maxCount = 9;
        if (imageList.size() > maxCount) {
            ToastUtils.showText(activity, activity.getString(StringIds2.selectionLimit, maxCount));
            return false;
        }
        AdHelper.showInterstitialThen(activity, () -> CollageSelectActivity.startFreestyle(activity, imageList));
        return true;
    }

    public static boolean startCollageFiltered(BaseActivity activity, List<ImageEntity> imageList) {
        // Removes non-images from the caller's list in place before counting. For example, 20
        // picks with 3 videos leave 17, within the limit of 18.
        ListUtils.removeIf(imageList, it -> !it.isImage());
        int maxCount = 18;
        if (imageList.size() > maxCount) {
            ToastUtils.showText(activity, activity.getString(StringIds2.selectionLimit, maxCount));
            return false;
        }
        AdHelper.showInterstitialThen(activity, () -> CollageSelectActivity.startCollage(activity, imageList));
        return true;
    }

    public static void createShortcut(BaseActivity activity, ImageEntity entity) {
        // Loads the bitmap and pins the shortcut on the primary executor. Any failure is only
        // printed.
        ThreadPools.getPrimaryExecutor().execute(() -> {
            try {
                ShortcutBuilder shortcutBuilder = new ShortcutBuilder(activity.baseContext);
                shortcutBuilder.setIconType(1);
                Bitmap bitmap = ImageLoader.loadBitmap(activity, entity);
                String label = FileNameUtils.getSourceName(entity.getPath());
                // Falls back to the package name when no source name can be derived from the path.
                if (label == null) {
                    label = activity.getPackageName();
                }
                shortcutBuilder.pinShortcut(label, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void pickForCollage(BaseActivity activity, List<ImageEntity> imageList) {
        pickForCollageWithListener(activity, imageList, null);
    }

    public static void pickForCollageWithListener(BaseActivity activity, List<ImageEntity> imageList, CheckOption checkOption) {
        // Non-images are removed before the dialog, so both collage choices receive images only.
        ListUtils.removeIf(imageList, it -> !it.isImage());
        DetailDialog.showCollageChoice(activity, checkOption, new CollageChoice() {
            @Override
            public boolean onCollage() {
                return startCollage(activity, imageList);
            }

            @Override
            public boolean onCollageFiltered() {
                return startCollageFiltered(activity, imageList);
            }
        });
    }

    public static void cutVideo(BaseActivity activity, ImageEntity entity) {
        AdHelper.showInterstitialThen(activity, () -> VideoCutActivity.start(activity, entity, 4));
    }

    public static void openWithViewer(Context context, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(MediaUriUtils.getFileUri(context, entity.getPath()), entity.isImage() ? "image/*" : "video/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(StringIds2.openWithTitle)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAsWallpaper(BaseActivity activity, ImageEntity entity) {
        setAsWallpaperWithListener(activity, entity, null);
    }

    public static void setAsWallpaperWithListener(BaseActivity activity, ImageEntity entity, CheckOption checkOption) {
        // On MIUI the theme manager's wallpaper detail screen is launched directly. If that
        // throws, or on other systems, the wallpaper choice dialog is shown instead.
        if (MiuiUtils.isMiui()) {
            try {
                Uri uri = MediaUriUtils.getFileUri(activity, entity.getPath());
                ComponentName component = new ComponentName("com.android.thememanager", "com.android.thememanager.activity.WallpaperDetailActivity");
                Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.setComponent(component);
                activity.startActivity(intent);
            } catch (Exception e) {
                showWallpaperChooser(activity, entity, checkOption);
            }
        } else {
            showWallpaperChooser(activity, entity, checkOption);
        }
    }

    public static void attachToOtherApp(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.putExtra("mimeType", "image/*");
        intent.putExtra("image_orientation", entity.getRotation());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        // Private entities, and every entity on API 31+ without all-files access, are passed by
        // file URI. Otherwise getOrInsertImageUri supplies the URI.
        if (entity.isPrivate() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !StoragePermission.hasAllFilesAccess())) {
            uri = MediaUriUtils.getFileUri(activity, entity.getPath());
        } else {
            uri = MediaUriUtils.getOrInsertImageUri(activity, entity.getPath());
        }
        intent.setDataAndType(uri, "image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        try {
            // Started for result with request code 7. Failures are only printed.
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(StringIds2.setAsTitle)), 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareImage(Context context, ImageEntity entity) {
        // A null entity does nothing.
        if (entity != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (entity.isImage()) {
                intent.setType("image/*");
            } else {
                intent.setType("video/*");
            }
            intent.putExtra(Intent.EXTRA_STREAM, MediaUriUtils.getImageUri(context, entity));
            // setFlags replaces all flags, so it has to come before the addFlags grant below.
            // NEW_TASK lets a context that is not an activity start the chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            try {
                context.startActivity(Intent.createChooser(intent, context.getString(StringIds2.shareTitle)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void showWallpaperChooser(BaseActivity activity, ImageEntity entity, CheckOption checkOption) {
        DetailDialog.showWallpaperChoice(activity, checkOption, new WallpaperChoice() {
            @Override
            public void onEdit() {
                // The edit choice hands the image to other apps through ATTACH_DATA.
                attachToOtherApp(activity, entity);
            }

            @Override
            public void onSetHome() {
                SetWallpaperActivity.setHomeWallpaper(activity, entity);
            }

            @Override
            public void onSetLock() {
                SetWallpaperActivity.setLockWallpaper(activity, entity);
            }

            @Override
            public void onSetBoth() {
                SetWallpaperActivity.setBothWallpaper(activity, entity);
            }
        });
    }

    public static void pickImageResult(BaseActivity activity, ImageEntity entity) {
        Intent intent = new Intent();
        Uri uri = null;
        try {
            // A content URI is built from the media id in the image collection or the video
            // collection.
            if (entity.isImage()) {
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, entity.getMediaId());
            } else {
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, entity.getMediaId());
            }
        } catch (Exception ignored) {
        }
        // A media id of 0, or no URI, falls back to a file URI for the path.
        if (entity.getMediaId() == 0 || uri == null) {
            intent.setData(Uri.fromFile(new File(entity.getPath())));
        } else {
            intent.setData(uri);
        }
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.setResult(Activity.RESULT_OK, intent);
            AndroidUtil.end(activity);
        } catch (Exception e) {
            ToastUtils.show(activity, StringIds.operationFailed);
            intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
            AndroidUtil.end(activity);
        }
    }

    public static void purgeExpiredRecycle(Context context, List<ImageEntity> imageList, OnResultListener listener) {
        // A negative timeoutSeconds turns purging off.
        if (AppFlags.timeoutSeconds < 0) {
            return;
        }
        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        FileOperation fileOperation = new FileOperation(context, operationItems).setDialogLauncher(null);
        long currentTime = System.currentTimeMillis();
        for (ImageEntity entity : imageList) {
            // Items that have been in the bin longer than timeoutSeconds days are purged
            // (getModifiedTime reads the time they were binned). The name aside, the value is
            // read as days: for example, 30 gives 30 * 86400 * 1000 = 2,592,000,000 ms. The long
            // factors keep the product from overflowing an int.
            if (currentTime - entity.getModifiedTime() > AppFlags.timeoutSeconds * 86400L * 1000L) {
                operationItems.add(new DeleteItem(entity));
            }
        }
        // When nothing has expired, no operation starts and the listener is not called.
        if (operationItems.size() > 0) {
            fileOperation.setListener(new OperationListener() {
                @Override
                public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
                }

                @Override
                public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                    // For each deleted item, only its hidden-database row is removed, matched by
                    // path.
                    if (success) {
                        ImageEntity entity = (ImageEntity) item.getData();
                        HideDbManager.getInstance().deleteByPath(entity.getPath());
                    }
                }
            });
            fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
                @Override
                public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                    if (listener != null) {
                        listener.onResult(total > 0);
                    }
                    if (total > 0) {
                        EventBus.getDefault().post(DataEvent.create(0));
                    }
                }
            });
            OperationExecutor.getInstance().start(fileOperation);
        }
    }

    public static void openSlideshowMaker(BaseActivity activity) {
        // Searches the gifts in three passes of falling priority: a link containing videomaker,
        // then a link containing veditorMaker, then a package name containing the slideshow
        // package. Any match in an earlier pass wins.
        GiftEntity gift = AppWallManager.getInstance().getGiftDataSource().find(gifts -> {
            for (GiftEntity item : gifts) {
                String url = item.getLink();
                if (url != null && url.contains("videomaker")) {
                    return item;
                }
            }
            for (GiftEntity item : gifts) {
                String url = item.getLink();
                if (url != null && url.contains("veditorMaker")) {
                    return item;
                }
            }
            for (GiftEntity item : gifts) {
                String url = item.getPackageName();
                if (url != null && url.contains("photo.video.maker.music.slideshow")) {
                    return item;
                }
            }
            return null;
        });
        // A found gift opens its gift dialog when it is not installed, and is launched when it is.
        if (gift != null) {
            if (!gift.isInstalled()) {
                GiftDisplayDialog.showGift(activity, gift, null);
            } else {
                launchPackage(activity, gift.getPackageName());
            }
        } else if (ActionHelper.isInstalled(activity, "photo.video.maker.music.slideshow")) {
            launchPackage(activity, "photo.video.maker.music.slideshow");
        } else {
            Intent intent = ActionHelper.buildMarketIntent("photo.video.maker.music.slideshow");
            // The store is opened when the market intent can be resolved; otherwise the app wall.
            if (!ActionHelper.canResolve(activity, intent)) {
                AppWallManager.getInstance().openAppWall(activity);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    public static void moveToAlbumAndFinish(BaseActivity activity, List<ImageEntity> imageList, GroupEntity targetGroup) {
        moveToAlbumWithResult(activity, imageList, targetGroup, true);
    }

    /**
     * Checks space, then asks whether to move or copy. With finishActivity true, a successful
     * result sets RESULT_OK and ends the activity. moveToAlbum and copyToAlbum repeat the space
     * check.
     */
    public static void moveToAlbumWithResult(BaseActivity activity, List<ImageEntity> imageList, GroupEntity targetGroup, boolean finishActivity) {
        if (!FileUtils.hasEnoughSpace(activity, imageList, targetGroup.getAlbumPath())) {
            return;
        }
        DetailDialog.showMoveConfirm(activity, imageList.size(), targetGroup.getBucketName(), moveMode -> {
            if (moveMode) {
                OnResultListener listener = success -> {
                    if (success && finishActivity) {
                        activity.setResult(Activity.RESULT_OK);
                        AndroidUtil.end(activity);
                    }
                };
                moveToAlbum(activity, imageList, targetGroup, listener);
            } else {
                OnResultListener listener = success -> {
                    if (success && finishActivity) {
                        activity.setResult(Activity.RESULT_OK);
                        AndroidUtil.end(activity);
                    }
                };
                copyToAlbum(activity, imageList, targetGroup, listener);
            }
        });
    }

    /**
     * Writes the pin state on the primary executor, then posts a SortTypeEvent. True is returned
     * before the write runs.
     */
    public static boolean pinGroups(List<GroupEntity> groups, boolean pinned) {
        ThreadPools.getPrimaryExecutor().execute(() -> {
            ImageDatabase.getInstance().pinGroups(groups, pinned);
            EventBus.getDefault().post(SortTypeEvent.create());
        });
        return true;
    }

    /**
     * Copies entities into the album. onComplete saves a copy with the new path, the target folder
     * and bucket names, and a trash time of 0.
     */
    public static void copyToAlbum(Context context, List<ImageEntity> imageList, GroupEntity targetGroup, OnResultListener listener) {
        if (!FileUtils.hasEnoughSpace(context, imageList, targetGroup.getAlbumPath())) {
            return;
        }
        List<OperationItem<? extends PathSource>> operationItems = new ArrayList<>();
        for (ImageEntity entity : imageList) {
            operationItems.add(new CopyItem(entity));
        }
        File targetFile = new File(targetGroup.getAlbumPath());
        String destDir = targetFile.isDirectory() ? targetGroup.getAlbumPath() : targetGroup.getAlbumPath() + File.separator;

        FileOperation fileOperation = new FileOperation(context, operationItems).setDialogLauncher(new DefaultDialogLauncher());
        fileOperation.setListener(new OperationListener() {
            @Override
            public void onPrepare(Context context, OperationItem<? extends PathSource> item) {
                ImageEntity entity = (ImageEntity) item.getData();
                entity.setTargetPath(FileNameUtils.buildTargetPath(entity.getPath(), destDir));
            }

            @Override
            public void onComplete(Context context, OperationItem<? extends PathSource> item, boolean success) {
                if (success) {
                    ImageEntity entity = (ImageEntity) item.getData();
                    String oldPath = entity.getPath();
                    String newPath = entity.getTargetPath();
                    // The copy carries the new values, so the source entity, and the list the
                    // caller holds, still describe the original files.
                    ImageEntity copy = entity.copyEntity();
                    copy.setPath(newPath);
                    copy.setFolderName(FileNameUtils.getFolderName(targetGroup.getAlbumPath()));
                    copy.setBucketName(targetGroup.getBucketName());
                    copy.setTrashTime(0);
                    // As in moveToAlbum, the first successful copy into an album with no path
                    // registers that album with this file's new path.
                    if (TextUtils.isEmpty(targetGroup.getPath())) {
                        targetGroup.setSort(AlbumHelper.getAlbumCountWithDefaults());
                        targetGroup.setDefaultSort(AlbumHelper.getAlbumCountWithDefaults());
                        targetGroup.setAlbumType(1);
                        targetGroup.setPath(newPath);
                        ImageDatabase.getInstance().saveAlbum(targetGroup);
                    }
                    ImageDatabase.getInstance().saveImage(copy);
                    // The change notice gets the source path together with the copy's export info.
                    MediaChangeNotifier.getInstance().notifyPathChanged(oldPath, ExportManager.toExportInfo(copy));
                }
            }
        });
        fileOperation.setCompleteCallback(new FileOperation.CompleteCallback() {
            @Override
            public void onFinished(List<OperationItem<? extends PathSource>> succeeded, int total) {
                if (listener != null) {
                    listener.onResult(total > 0);
                }
                if (total <= 0) {
                    ToastUtils.show(context, StringIds2.transferFailed);
                    return;
                }
                ToastUtils.showText(context, context.getString(StringIds2.copiedCount, "" + total));
                EventBus.getDefault().post(DataEvent.create(5));
            }
        });
        OperationExecutor.getInstance().start(fileOperation);
    }

    /** A security question is set, so the lock can be reset with its answer. */
    public static boolean isSecuritySet() {
        return hasSecurityQuestion();
    }

    /**
     * Returns the same value as isSecuritySet.
     */
    public static boolean isPasswordStyle() {
        return hasSecurityQuestion();
    }

    /** Shows the GIFs: the search screen, whose recommendations hold the GIF key. */
    public static void openGifAlbum(BaseActivity activity) {
        activity.startActivity(new android.content.Intent(activity, com.prisario.gallery.activity.SearchActivity.class));
    }
}
