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

/**
 * Base for gallery screens that gates media access on storage permission and routes image actions
 * through the privacy check.
 */
public abstract class BaseGalleryActivity extends BaseActivity {

    /**
     * True when the first loaded album is the app-locker default; an empty or null group list
     * gives false.
     */
    public static boolean isFirstAlbumAppLocker() {
        return ListUtils.size(AlbumHelper.groupList) >= 1 && AlbumHelper.groupList.get(0).getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT;
    }

    /**
     * From Android 11 (API 30) storage access is checked through StoragePermission; older versions
     * check the media runtime permissions instead.
     */
    public static boolean hasStoragePermission(BActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return StoragePermission.isGranted();
        } else {
            return PermissionChecker.hasPermissions(activity, BaseActivity.getMediaPermissions());
        }
    }

    /**
     * Returns true only when a request was started, and false when permission is already held; the
     * result comes back under request code 2002 on API 30+ and 2000 below.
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
     * Without filtering and with real albums loaded, the privacy check runs directly; otherwise,
     * including when only the app-locker album exists, it falls back to password verification.
     */
    public void loadImages(List<ImageEntity> list, boolean needFilter, FinishCallback finishCallback, ActionCallback... actionCallback) {
        if (!needFilter && AlbumHelper.groupList != null && !AlbumHelper.groupList.isEmpty() && !isOnlyAppLockerAlbum()) {
            checkOpenPrivacyAlbum(list, finishCallback, actionCallback);
            return;
        }
        verifyWithPassword(null, list, false, finishCallback, actionCallback);
    }

    /**
     * Exactly one album and that album is the app-locker default.
     */
    public boolean isOnlyAppLockerAlbum() {
        return ListUtils.size(AlbumHelper.groupList) == 1 && AlbumHelper.groupList.get(0).getAlbumId() == GroupEntity.APP_LOCKER_DEFAULT;
    }

    @Override
    public void checkPrivacyBeforeAction(List<ImageEntity> list, FinishCallback finishCallback, ActionCallback... actionCallback) {
        loadImages(list, false, finishCallback, actionCallback);
    }
}
