/*
 * Builds and maintains home-screen shortcuts that open an album in AlbumImageActivity. The album
 * entity travels as JSON inside the shortcut intent. Its cover is loaded through Glide into a
 * ShortcutLoadTarget, which calls createShortcut for a new pin or updateShortcut for a refresh,
 * and draws an icon instead when no bitmap arrives. refreshPinnedShortcuts reads that JSON back
 * from each pinned shortcut, compares it with the current album list and reloads the ones that
 * changed. Creation and update must derive the same shortcut id from album id, album path and data
 * type, or an update never reaches the pinned shortcut.
 */
package app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.res.StringIds2;
import app.res.StyleIds;

import com.bumptech.glide.Glide;
import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import dialogs.DetailDialog;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;

import listener.DialogListener;

import org.json.JSONObject;

import permission.PermissionInfo;
import permission.PermissionManager;
import permission.PermissionType;

import util.ScreenUtils;
import util.ToastUtils;
import util.Logger;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

public class ShortcutUtil {

    /**
     * Requests a pinned shortcut for the album. It shows the failure toast when the entity or icon
     * is missing, when the launcher refuses the request, or when building the request throws.
     */
    public static void createShortcut(Context context, GroupEntity groupEntity, Bitmap bitmap) {
        if(bitmap == null) {
            // A null bitmap means the cover load gave nothing, so a fallback icon is drawn at one
            // fifth of the screen width, e.g. 216 px on a 1080 px screen.
            int size = ScreenUtils.getScreenWidth(context) / 5;
            bitmap = drawIconBitmap(context, StyleIds.firstStyle, size);
        }
        // drawIconBitmap can itself return null, and that case also ends here with the failure
        // toast.
        if (groupEntity == null || bitmap == null) {
            ToastUtils.show(context, StringIds2.shortcutCreateFailed);
            return;
        }

        IconCompat iconCompat = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("hideEnterAd", true);
        // The whole entity is stored as JSON so that refreshPinnedShortcuts can rebuild it with
        // jsonToEntity. The keys must stay in step with entityToJson.
        intent.putExtra("extra_data", entityToJson(groupEntity));

        try {
            // isShortcutIntent and refreshPinnedShortcuts look for this action to recognise the
            // app's shortcuts.
            intent.setAction("com.prisario.gallery.ACTION_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, getShortcutId(groupEntity))
                    .setIcon(iconCompat)
                    .setShortLabel(groupEntity.getBucketName())
                    .setIntent(intent)
                    .build();
            // requestPinShortcut returns false when the launcher does not support pinning, and
            // that is reported like any other failure.
            boolean result = ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo, null);
            if (!result) {
                ToastUtils.show(context, StringIds2.shortcutCreateFailed);
            }
        } catch (Exception e) {
            Logger.logError("ShortcutUtil", e);
            ToastUtils.show(context, StringIds2.shortcutCreateFailed);
        }
    }

    /**
     * Uses pendingAction as the data type, which getShortcutId leaves out of the id.
     */
    public static void addAlbumShortcut(BaseActivity baseActivity, GroupEntity groupEntity) {
        addAlbumShortcutForType(baseActivity, groupEntity, AppFlags.pendingAction);
    }

    public static void addAlbumShortcutForType(BaseActivity baseActivity, GroupEntity groupEntity, int itemMode) {
        addShortcutOrPrompt(baseActivity, groupEntity, itemMode, null);
    }

    /**
     * Sets the data type first because it becomes part of the shortcut id and of the stored JSON.
     * It then either starts the cover load or asks for the shortcut permission.
     */
    public static void addShortcutOrPrompt(BaseActivity baseActivity, GroupEntity groupEntity, int dataType, DialogListener listener) {
        groupEntity.setDataType(dataType);

        PermissionManager securityManager = PermissionManager.getInstance();
        PermissionInfo appPermissionInfo = securityManager.getPermissionInfo(baseActivity, PermissionType.SHORTCUT.code);
        // Proceeds unless the permission is denied, or is unknown while the
        // isMiuiShortcutPermission preference is set. For example, an unknown state with the
        // preference cleared still proceeds.
        if (appPermissionInfo.getState() != PermissionInfo.STATE_DENIED && (appPermissionInfo.getState() != PermissionInfo.STATE_UNKNOWN || !AppPreferences.getInstance().isMiuiShortcutPermission())) {
            int size = ScreenUtils.getScreenWidth(baseActivity) / 5;
            // Mode 1 makes the target call createShortcut once the cover has loaded or failed.
            ShortcutLoadTarget shortcutLoadTarget = new ShortcutLoadTarget(groupEntity, 1);
            Context context = baseActivity.getApplicationContext();
            // The application context ties the load to the app rather than to this activity's
            // lifecycle.
            Glide.with(context).asBitmap()
                    .load(groupEntity.getPath())
                    .override(size)
                    .centerCrop()
                    .into(shortcutLoadTarget);
        } else {
            showPermissionDialog(baseActivity, securityManager, appPermissionInfo, listener);
        }
    }

    /**
     * Writes every field that jsonToEntity reads back, under the same keys. A null entity gives an
     * empty string, and a put that throws keeps only the fields written before it.
     */
    private static String entityToJson(GroupEntity entity) {
        if (entity != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", entity.getAlbumId());
                jsonObject.put("bucketId", entity.getBucketId());
                jsonObject.put("bucketName", entity.getBucketName());
                jsonObject.put("count", entity.getCount());
                jsonObject.put("imageCount", entity.getImageCount());
                jsonObject.put("videoCount", entity.getVideoCount());
                jsonObject.put("path", entity.getPath());
                jsonObject.put("coverPath", entity.getCoverPath());
                jsonObject.put("orientation", entity.getOrientation());
                jsonObject.put("dateTaken", entity.getDateTaken());
                jsonObject.put("lastModify", entity.getLastModify());
                jsonObject.put("isSelected", entity.isSelected());
                jsonObject.put("size", entity.getSize());
                jsonObject.put("albumPath", entity.getAlbumPath());
                jsonObject.put("endTime", entity.getEndTime());
                jsonObject.put("startTime", entity.getStartTime());
                jsonObject.put("sort", entity.getSort());
                jsonObject.put("defaultSort", entity.getDefaultSort());
                jsonObject.put("albumType", entity.getAlbumType());
                jsonObject.put("dataType", entity.getDataType());
                jsonObject.put("isHide", entity.isHide());
                jsonObject.put("pin_time", entity.getPinTime());
                jsonObject.put("image_sort_type", entity.getImageSortType());
                jsonObject.put("image_sort_desc", entity.isImageSortDesc());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "";

    }

    /**
     * Paints the drawable resource over a dark grey square of iconSize pixels, filled first
     * because RGB_565 has no alpha. On any exception or out-of-memory error it returns null if
     * allocation failed, or otherwise the bitmap as far as it was painted.
     */
    private static Bitmap drawIconBitmap(Context context, int iconDrawable, int iconSize) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.RGB_565);
            Drawable drawable = AppCompatResources.getDrawable(context, iconDrawable);
            drawable.setBounds(0, 0, iconSize, iconSize);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xff252525);
            drawable.draw(canvas);
        } catch (Exception | OutOfMemoryError e) {
            Logger.logError("ShortcutUtil", e);
        }
        return bitmap;
    }

    public static boolean isShortcutIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        // A relaunch from the recents list is not treated as a shortcut launch
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            return false;
        }
        return "com.prisario.gallery.ACTION_SHORTCUT".equals(intent.getAction());
    }


    /**
     * Compares a shortcut's stored entity with the current album list and returns true when its
     * icon and label need refreshing. In that case it copies the current name, cover path, pin
     * time and sort settings into the entity.
     */
    private static boolean syncEntityWithList(List<GroupEntity> groupList, GroupEntity entity, int shortcutType) {
        // Entries without an album path or a name are never refreshed.
        if (TextUtils.isEmpty(entity.getAlbumPath()) || TextUtils.isEmpty(entity.getBucketName())) {
            return false;
        }
        for (GroupEntity group : groupList) {
            // A match needs both the same album path and the same album id, and the first match
            // decides the result.
            if (entity.getAlbumPath().equals(group.getAlbumPath()) && entity.getAlbumId() == group.getAlbumId()) {
                // Only shortcuts made for the mode being refreshed are updated. An empty cover
                // path always counts as changed, so that shortcut gets another load.
                if (shortcutType == entity.getDataType() && (!entity.getBucketName().equals(group.getBucketName())
                        || TextUtils.isEmpty(entity.getPath()) || !entity.getPath().equals(group.getPath())
                        || entity.getImageSortType() != group.getImageSortType()
                        || entity.isImageSortDesc() != group.isImageSortDesc()
                        || entity.getPinTime() != group.getPinTime())) {
                    entity.setBucketName(group.getBucketName());
                    entity.setPath(group.getPath());
                    entity.setPinTime(group.getPinTime());
                    entity.setImageSortType(group.getImageSortType());
                    entity.setImageSortDesc(group.isImageSortDesc());
                    return true;
                }
                return false;
            }
        }
        // An album that is no longer in the list is refreshed only in pendingAction mode, and its
        // cover path is cleared. A load that delivers no bitmap makes updateShortcut draw the
        // fallback icon.
        if (shortcutType == AppFlags.pendingAction) {
            entity.setPath("");
            return true;
        }
        return false;
    }

    /**
     * Rebuilds an entity from entityToJson output. Empty input gives a blank entity, and missing
     * keys take the opt defaults of 0, false or an empty string. A parse error returns the entity
     * as filled so far.
     */
    public static GroupEntity jsonToEntity(String json) {
        GroupEntity entity = new GroupEntity();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                entity.setAlbumId(jsonObject.optInt("id"));
                entity.setBucketId(jsonObject.optInt("bucketId"));
                entity.setBucketName(jsonObject.optString("bucketName"));
                entity.setCount(jsonObject.optInt("count"));
                entity.setImageCount(jsonObject.optInt("imageCount"));
                entity.setVideoCount(jsonObject.optInt("videoCount"));
                entity.setPath(jsonObject.optString("path"));
                entity.setCoverPath(jsonObject.optString("coverPath"));
                entity.setOrientation(jsonObject.optInt("orientation"));
                entity.setDateTaken(jsonObject.optInt("dateTaken"));
                entity.setLastModify(jsonObject.optInt("lastModify"));
                entity.setSelected(jsonObject.optBoolean("isSelected"));
                entity.setSize(jsonObject.optInt("size"));
                entity.setAlbumPath(jsonObject.optString("albumPath"));
                entity.setEndTime(jsonObject.optLong("endTime"));
                entity.setStartTime(jsonObject.optLong("startTime"));
                entity.setSort(jsonObject.optInt("sort"));
                entity.setDefaultSort(jsonObject.optInt("defaultSort"));
                entity.setAlbumType(jsonObject.optInt("albumType"));
                entity.setDataType(jsonObject.optInt("dataType"));
                entity.setHide(jsonObject.optBoolean("isHide"));
                entity.setPinTime(jsonObject.optLong("pin_time"));
                entity.setImageSortType(jsonObject.optInt("image_sort_type"));
                entity.setImageSortDesc(jsonObject.optBoolean("image_sort_desc"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;
        }
        return entity;
    }

    /**
     * The id is the album id followed by the album path, with the data type appended unless it is
     * pendingAction. For example, id 7, path /DCIM/a and data type 3 give 7/DCIM/a3.
     */
    private static String getShortcutId(GroupEntity groupEntity) {
        if (groupEntity.getDataType() == AppFlags.pendingAction) {
            return groupEntity.getAlbumId() + groupEntity.getAlbumPath();
        }
        return groupEntity.getAlbumId() + groupEntity.getAlbumPath() + groupEntity.getDataType();
    }

    /**
     * Tapping the dialog action opens the permission settings and clears the
     * isMiuiShortcutPermission preference. After that, an unknown state no longer blocks
     * addShortcutOrPrompt.
     */
    private static void showPermissionDialog(BaseActivity baseActivity, PermissionManager securityManager, PermissionInfo appPermissionInfo, DialogListener listener) {
        DetailDialog.showPermissionDialog(baseActivity, appPermissionInfo, view -> {
            securityManager.openSettings(baseActivity, appPermissionInfo);
            AppPreferences.getInstance().setMiuiShortcutPermission(false);
        }, listener);
    }

    /**
     * Built the same way as createShortcut, but sent through updateShortcuts, which changes the
     * existing shortcut with the same id. Failures are only logged, with no toast.
     */
    public static void updateShortcut(Context context, GroupEntity groupEntity, Bitmap bitmap) {
        if(bitmap == null) {
            int size = ScreenUtils.getScreenWidth(context) / 5;
            bitmap = drawIconBitmap(context, StyleIds.firstStyle, size);
        }
        if (groupEntity == null || bitmap == null) {
            return;
        }

        IconCompat iconCompat = IconCompat.createWithBitmap(bitmap);
        Intent intent = new Intent(context, AlbumImageActivity.class);
        intent.putExtra("hideEnterAd", true);
        intent.putExtra("extra_data", entityToJson(groupEntity));
        try {
            intent.setAction("com.prisario.gallery.ACTION_SHORTCUT");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutInfoCompat shortcutInfo = new ShortcutInfoCompat.Builder(context, getShortcutId(groupEntity))
                    .setIcon(iconCompat)
                    .setShortLabel(groupEntity.getBucketName())
                    .setIntent(intent)
                    .build();
            List<ShortcutInfoCompat> shortcutInfos = new ArrayList<>();
            shortcutInfos.add(shortcutInfo);
            // A false result from updateShortcuts is only logged, and the shortcut keeps its old
            // content.
            boolean result = ShortcutManagerCompat.updateShortcuts(context, shortcutInfos);
            if (!result) {
                Logger.log("ShortcutUtil", "updateShortcuts：" + result);
            }
        } catch (Exception e) {
            Logger.logError("ShortcutUtil", e);
        }
    }

    public static void refreshPinnedShortcuts(BaseActivity baseActivity, List<GroupEntity> groups, int mode) {
        // Listing pinned shortcuts is done only on API 25 (N_MR1) and above; on older versions
        // nothing is refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            for (ShortcutInfoCompat info : ShortcutManagerCompat.getShortcuts(baseActivity, ShortcutManagerCompat.FLAG_MATCH_PINNED)) {
                Intent intent = info.getIntent();
                // Only shortcuts carrying this action hold the JSON extra that jsonToEntity
                // decodes.
                if ("com.prisario.gallery.ACTION_SHORTCUT".equals(intent.getAction())) {
                    GroupEntity entity = jsonToEntity(intent.getStringExtra("extra_data"));
                    boolean synced = syncEntityWithList(groups, entity, mode);
                    if (synced) {
                        int size = ScreenUtils.getScreenWidth(baseActivity) / 5;
                        // Mode 2 makes the target call updateShortcut with the reloaded cover, or
                        // with the drawn icon if loading fails.
                        ShortcutLoadTarget shortcutLoad = new ShortcutLoadTarget(entity, 2);
                        Context context = baseActivity.getApplicationContext();
                        Glide.with(context).asBitmap()
                                .load(entity.getPath())
                                .override(size)
                                .centerCrop()
                                .into(shortcutLoad);
                    }

                }
            }
        }
    }
}
