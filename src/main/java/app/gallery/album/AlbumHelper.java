/*
 * Assembles, orders and inspects the album and image lists a gallery shows. Albums come from
 * ImageDatabase and HideDbManager, get stored per-album settings overlaid (cover, sort index, pin
 * time, group and parent ids), are ordered by the sort modes held in AppPreferences, and in many
 * getters then have pinned entries moved to the front; loadAlbums feeds many of the public album
 * getters, and group folders are walked recursively through getChildren and getChildGroups. The
 * static allAlbums list is refreshed by getTopLevelAlbums and read by bucketNameExists and
 * newAlbumName, so naming checks see the albums from the latest top-level load. Image-side helpers
 * map MediaStore rows or content URIs to ImageEntity objects, sort them, split them into headed
 * display groups and derive search keys.
 */
package app.gallery.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.DateLabelFormatter;
import app.gallery.ui.FileUtils;

import app.storage.FileNameUtils;

import app.data.ImageDatabase;

import app.database3.HideDbManager;

import app.factory.EntityFactory;

import app.res.StringIds2;

import util.AppContext;
import app.util.CursorUtils;
import util.ListUtils;
import app.util.PathUtils;

import locale.LocaleUtils;

import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SearchKeyEntity;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AlbumHelper {
    public static List<GroupEntity> groupList;
    /**
     * Snapshot of every group entity, assigned by getTopLevelAlbums and copied by
     * bucketNameExists; it stays null until getTopLevelAlbums has run, and copying a null list
     * throws, so name checks need that load first.
     */
    public static List<GroupEntity> allAlbums;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built instance.
     */
    private static volatile AlbumHelper sInstance;
    /**
     * The fixed folder paths below are built once when the class loads, from the external storage
     * root; isSystemAlbum compares album paths to them ignoring case, and cameraDir, screenshotDir
     * and collageDir also serve as the album paths of the default albums.
     */
    public static String cameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    public static String screenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
    public static String pictureScreenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
    public static String collageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
    public static String picturesDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
    public static String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * Builds a two-level list: each top group is followed by the albums whose album path equals
     * that group's bucket name, both levels sorted by the saved album list sort type. Albums that
     * match no top group are left out, and each matched album has its album path replaced by its
     * own bucket name, changing that album object in place. Example: top groups [Work, Home] with
     * album X whose album path is "Home" gives [Home, X, Work] under name order.
     */
    public static List<GroupEntity> getAlbumsForDisplay() {
        List<GroupEntity> newList = new ArrayList<>();
        new ArrayList();
        int albumSortType = AppPreferences.getInstance().getAlbumListSortType();
        List<GroupEntity> topGroups = ImageDatabase.getInstance().queryTopGroups();
        // With a single top group there is nothing to nest, so the flat list of all albums is
        // returned sorted instead.
        if (topGroups.size() == 1) {
            List<GroupEntity> list = ImageDatabase.getInstance().queryAllAlbums();
            sortAlbums(list, albumSortType);
            return list;
        }
        List<GroupEntity> albumList = new ArrayList<>(ImageDatabase.getInstance().queryGroupedAlbums());
        sortAlbums(topGroups, albumSortType);
        sortAlbums(albumList, albumSortType);
        for (GroupEntity topGroup : topGroups) {
            newList.add(topGroup);
            for (GroupEntity groupEntity : albumList) {
                if (groupEntity.getAlbumPath().equals(topGroup.getBucketName())) {
                    groupEntity.setAlbumPath(groupEntity.getBucketName());
                    newList.add(groupEntity);
                }
            }
        }
        return newList;
    }

    /**
     * Keys are appended in a fixed order: at most three month keys (type 1), at most three address
     * keys (type 2), then media type keys. Month grouping depends on the incoming order while
     * addLocationKeys re-sorts the caller's list by address in place, so the month keys must be
     * built first; after this call the caller's list is left ordered by address.
     */
    public static List<SearchKeyEntity> getSearchKeys(List<ImageEntity> list) {
        List<SearchKeyEntity> keys = new ArrayList();
        addRegionKeys(list, keys);
        addLocationKeys(list, keys);
        addMediaTypeKeys(list, keys);
        return keys;
    }

    /**
     * Resolves a content or file URI to a file system path, or null. File URIs give their path
     * directly; other URIs are queried and the _data column is used when the provider has one,
     * otherwise the display name and size columns are used to look the file up in MediaStore. Any
     * exception is printed and the path found so far is returned, and the cursor is closed in
     * every case.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = null;
        try {
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndex returns -1 for a missing column, which is how providers
                    // without a _data column are detected.
                    int column = cursor.getColumnIndex("_data");
                    if (column != -1) {
                        path = cursor.getString(column);
                    } else {
                        int nameIndex = cursor.getColumnIndex("_display_name");
                        int sizeIndex = cursor.getColumnIndex("_size");
                        if (nameIndex != -1 && sizeIndex != -1) {
                            String displayName = cursor.getString(nameIndex);
                            long size = cursor.getLong(sizeIndex);
                            path = queryPathByNameAndSize(context, displayName, size);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return path;
    }

    /**
     * Looks for a MediaStore file row with the given display name and byte size and returns the
     * _data of the first row found. When several files share both name and size, whichever row the
     * provider returns first wins; no row or any exception gives null, and the cursor is closed on
     * every path.
     */
    private static String queryPathByNameAndSize(Context context, String displayName, long size) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{"_data"}, "_display_name=? and _size = ?", new String[]{displayName, String.valueOf(size)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Makes month search keys. Images are split into runs of equal month labels, so there is one
     * run per month only when the list is already ordered by date; the same month in two separate
     * runs becomes two groups. Runs are ordered by image count, largest first. Example: runs Jan
     * (5), Feb (2), Mar (9), Apr (1) give keys Mar, Jan, Feb. The cap checks keys.size(), which
     * counts every key already in the list, so with an empty list at most three are added.
     */
    private static void addRegionKeys(List<ImageEntity> list, List<SearchKeyEntity> keys) {
        List<ImageGroupEntity> groups = new ArrayList();
        DateLabelFormatter formatter = new DateLabelFormatter(AppContext.getInstance().getContext());
        String dateTitle = null;
        ImageGroupEntity group = null;
        for (ImageEntity entity : list) {
            String title = formatter.formatMonth(entity.getDateTaken());
            // group is null only for the first image, which must always open a new run.
            if (group == null || !title.equals(dateTitle)) {
                dateTitle = title;
                group = new ImageGroupEntity();
                groups.add(group);
            }
            group.setTitle(dateTitle);
            group.getImages().add(entity);
        }
        // Arguments are swapped so larger groups come first.
        Collections.sort(groups, (o1, o2) -> Long.compare(o2.getImages().size(), o1.getImages().size()));
        for (ImageGroupEntity monthGroup : groups) {
            if (keys.size() >= 3) {
                break;
            }
            SearchKeyEntity keyEntity = new SearchKeyEntity(1, monthGroup.getTitle());
            keyEntity.setValue(monthGroup.getTitle());
            keys.add(keyEntity);
        }
    }

    /**
     * Makes address search keys and sorts the caller's list by address in place, so getAddress
     * must not return null for any image. Images are grouped by equal address, groups ordered by
     * size, largest first, and the empty address and the unknow_address placeholder that
     * fillImageEntity writes are skipped. keyCount counts only this method's keys because keys
     * already holds the month keys, so up to three address keys are added whatever came before.
     */
    private static void addLocationKeys(List<ImageEntity> list, List<SearchKeyEntity> keys) {
        Collections.sort(list, (o1, o2) -> o1.getAddress().compareTo(o2.getAddress()));
        List<ImageGroupEntity> groups = new ArrayList();
        String locationName = null;
        ImageGroupEntity group = null;
        for (ImageEntity entity : list) {
            String title = entity.getAddress();
            if (group == null || !title.equals(locationName)) {
                locationName = title;
                group = new ImageGroupEntity();
                groups.add(group);
            }
            group.setTitle(locationName);
            group.getImages().add(entity);
        }
        Collections.sort(groups, (o1, o2) -> Long.compare(o2.getImages().size(), o1.getImages().size()));
        int keyCount = 0;
        for (ImageGroupEntity addressGroup : groups) {
            if (addressGroup.getTitle().isEmpty() || addressGroup.getTitle().equals("unknow_address")) {
                continue;
            }
            if (keyCount >= 3) {
                break;
            }
            SearchKeyEntity keyEntity = new SearchKeyEntity(2, addressGroup.getTitle());
            keyEntity.setValue(addressGroup.getTitle());
            keys.add(keyEntity);
            ++keyCount;
        }
    }

    /**
     * Adds media type keys only when at least two of photo, video and GIF were seen; one type
     * alone adds nothing. Each image sets at most one flag because of the else-if chain: a
     * non-image sets the video flag first, and the GIF check is reached only once the photo or
     * video flag matching that image is already set. Example: a photo then a video gives typeCount
     * 2, so the photo key (type 4) and video key (type 3) are added.
     */
    private static void addMediaTypeKeys(List<ImageEntity> list, List<SearchKeyEntity> keys) {
        boolean hasPhoto = false;
        boolean hasVideo = false;
        boolean hasGif = false;
        int typeCount = 0;
        for (ImageEntity entity : list) {
            if (!hasPhoto && entity.isImage()) {
                hasPhoto = true;
                ++typeCount;
            } else if (!hasVideo && !entity.isImage()) {
                hasVideo = true;
                ++typeCount;
            } else if (!hasGif && FileUtils.isGifPath(entity.getPath())) {
                hasGif = true;
                ++typeCount;
            }
            // All three types are found, so the rest of the list cannot change the result.
            if (typeCount >= 3) {
                break;
            }
        }
        int totalCount = typeCount;
        if (totalCount > 1 && hasPhoto) {
            keys.add(new SearchKeyEntity(4, AppContext.getInstance().getContext().getResources().getString(StringIds2.searchPhoto)));
        }
        if (totalCount > 1 && hasVideo) {
            keys.add(new SearchKeyEntity(3, AppContext.getInstance().getContext().getResources().getString(StringIds2.searchVideo)));
        }
        if (totalCount > 1 && hasGif) {
            keys.add(new SearchKeyEntity(5, AppContext.getInstance().getContext().getResources().getString(StringIds2.searchGif)));
        }
    }

    /**
     * Appends every descendant of groupEntity to list depth first: each child is added, then, if
     * it is a group, its own children right after it.
     */
    private void collectSubAlbums(List<GroupEntity> list, GroupEntity groupEntity) {
        List<GroupEntity> subList = ImageDatabase.getInstance().getChildren(groupEntity);
        for (GroupEntity sub : subList) {
            list.add(sub);
            if (sub.isGroup()) {
                collectSubAlbums(list, sub);
            }
        }
    }

    /**
     * Copies one MediaStore row into entity; the cursor must be positioned on a row that carries
     * every column read here. A zero size falls back to the file length on disk, and the address
     * is reset to the unknow_address placeholder that addLocationKeys skips.
     */
    public static void fillImageEntity(Cursor cursor, ImageEntity entity) {
        entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setPath(cursor.getString(cursor.getColumnIndex("_data")));
        entity.setSize(cursor.getLong(cursor.getColumnIndex("_size")));
        if (entity.getSize() == 0L) {
            entity.setSize(new File(entity.getPath()).length());
        }
        // date_modified is stored in seconds and multiplied to milliseconds: 1,600,000,000 becomes
        // 1,600,000,000,000, and that divided by 10^12 is 1, so no further scaling. A zero or
        // negative value falls back to the file's last modified time, already in milliseconds.
        long dateModified = cursor.getLong(cursor.getColumnIndex("date_modified")) * 1000L;
        if (dateModified <= 0L) {
            dateModified = new File(entity.getPath()).lastModified();
        }
        // Values too large to be milliseconds are scaled down by 1000
        if (dateModified > 0L && dateModified / 1000000000000L > 1000L) {
            dateModified /= 1000L;
        }
        entity.setLastModified(dateModified);
        // datetaken is in milliseconds and gets the same scaling, e.g. 1,600,000,000,000,000 /
        // 10^12 = 1600 > 1000, so it becomes 1,600,000,000,000. Scaling runs before the zero
        // check, so a missing date taken falls back to the already normalized dateModified.
        long dateTaken = cursor.getLong(cursor.getColumnIndex("datetaken"));
        if (dateTaken > 0L && dateTaken / 1000000000000L > 1000L) {
            dateTaken /= 1000L;
        }
        if (dateTaken <= 0L) {
            dateTaken = dateModified;
        }
        entity.setDateTaken(dateTaken);
        entity.setAddress("unknow_address");
        entity.setMediaType(cursor.getInt(cursor.getColumnIndex("media_type")));
        entity.setBucketId(cursor.getInt(cursor.getColumnIndex("bucket_id")));
        // An empty bucket name is replaced by the name of the file's parent folder.
        String bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
        if (!TextUtils.isEmpty(bucketName)) {
            entity.setBucketName(bucketName);
        } else {
            entity.setBucketName(FileNameUtils.getParentName(entity.getPath()));
        }
        entity.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        entity.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
        entity.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
    }

    /**
     * Moves pinned albums to the front, most recently pinned first, and keeps the unpinned albums
     * in their existing relative order. Example: [A, P1 (pin time 10), B, P2 (pin time 30)]
     * becomes [P2, P1, A, B].
     */
    private static void movePinnedToTop(List<GroupEntity> list) {
        List<GroupEntity> pinnedList = new ArrayList();
        for (GroupEntity groupEntity : list) {
            if (groupEntity.isPin()) {
                pinnedList.add(groupEntity);
            }
        }
        if (!pinnedList.isEmpty()) {
            list.removeAll(pinnedList);
            Collections.sort(pinnedList, (o1, o2) -> Long.compare(o2.getPinTime(), o1.getPinTime()));
        }
        if (!pinnedList.isEmpty()) {
            list.addAll(0, pinnedList);
        }
    }

    /**
     * Builds one album entry per album name from the images HideDbManager returns, skipping images
     * with no album name. Images are sorted by name ignoring case, and a new entry starts each
     * time the name differs by exact comparison from the current entry's bucket name. Each entry
     * takes the first image of its run as both path and album path, gets sort -1, and its count
     * ends as the run length because it is set on every image. applyAlbumSort then overlays saved
     * settings and orders the result.
     */
    public static List<GroupEntity> buildBucketAlbums() {
        HideDbManager dbManager = HideDbManager.getInstance();
        List<ImageEntity> imageList = dbManager.getImagesExcludingAlbums(false);
        List<ImageEntity> filteredList = new ArrayList();
        List<GroupEntity> albumList = new ArrayList();
        for (ImageEntity imageEntity : imageList) {
            if (!TextUtils.isEmpty(imageEntity.getAlbumName())) {
                filteredList.add(imageEntity);
            }
        }
        Collections.sort(filteredList, (o1, o2) -> o1.getAlbumName().compareToIgnoreCase(o2.getAlbumName()));
        int imageCount = 0;
        GroupEntity currentAlbum = null;
        for (ImageEntity imageEntity : filteredList) {
            if (currentAlbum == null || !imageEntity.getAlbumName().equals(currentAlbum.getBucketName())) {
                currentAlbum = new GroupEntity();
                currentAlbum.setSort(-1);
                albumList.add(currentAlbum);
                currentAlbum.setBucketName(imageEntity.getAlbumName());
                currentAlbum.setPath(imageEntity.getPath());
                currentAlbum.setAlbumPath(currentAlbum.getPath());
                // Counting restarts at 1 because this image opens the new entry.
                imageCount = 1;
            } else {
                ++imageCount;
            }
            currentAlbum.setCount(imageCount);
        }
        applyAlbumSort(albumList);
        return albumList;
    }

    public static boolean containsAlbumPath(List<GroupEntity> list, String path) {
        for (GroupEntity groupEntity : list) {
            if (groupEntity.getAlbumPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Queries the album list from the database on every call, then compares album paths exactly.
     */
    public static boolean existsAlbumPath(String path) {
        List<GroupEntity> list = ImageDatabase.getInstance().queryAlbumList(false);
        return containsAlbumPath(list, path);
    }

    /**
     * Orders the other-albums list by its saved sort type. Each keyed sort is preceded by a sort
     * on bucket id; Collections.sort is stable, so albums with equal keys stay in bucket id order.
     * Example: counts A(3, id 9), B(3, id 2), C(1, id 5) give C, B, A. Type 4 applies saved
     * settings and orders by the saved sort index without ever reversing; unlisted types keep the
     * database order, reversed when descending is set.
     */
    public static List<GroupEntity> getAlbumsBySortType() {
        List<GroupEntity> albumList = ImageDatabase.getInstance().queryOtherAlbums();
        int sortType = AppPreferences.getInstance().getOtherAlbumSortType();
        if (sortType == 2) {
            Collections.sort(albumList, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(o2.getBucketId()));
            // Subtracting counts compares correctly while counts are non-negative ints.
            Collections.sort(albumList, (o1, o2) -> o1.getCount() - o2.getCount());
        } else if (sortType == 7) {
            Collections.sort(albumList, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(o2.getBucketId()));
            Collections.sort(albumList, (o1, o2) -> Long.compare(o1.getLastModify(), o2.getLastModify()));
        } else if (sortType == 3) {
            Collections.sort(albumList, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(o2.getBucketId()));
            Collections.sort(albumList, (o1, o2) -> Long.compare(o1.getDateTaken(), o2.getDateTaken()));
        } else if (sortType == 4) {
            applySavedAlbumSettings(albumList);
            Collections.sort(albumList, (o1, o2) -> Long.compare(o1.getSort(), o2.getSort()));
        }
        if (AppPreferences.getInstance().isOtherAlbumSortDesc() && sortType != 4) {
            Collections.reverse(albumList);
        }
        return albumList;
    }

    /**
     * A null list has no groups, so false.
     */
    public static boolean containsGroup(List<GroupEntity> list) {
        if (list == null) {
            return false;
        }
        for (GroupEntity groupEntity : list) {
            if (groupEntity.isGroup()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares group ids only; either argument null gives false.
     */
    public static boolean containsGroupId(List<GroupEntity> list, GroupEntity groupEntity) {
        if (list == null || groupEntity == null) {
            return false;
        }
        for (GroupEntity item : list) {
            if (item.getGroupId() == groupEntity.getGroupId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasLocationAlbum, the list must not be null here.
     */
    public static boolean containsLocationAlbum(List<GroupEntity> list) {
        for (GroupEntity groupEntity : list) {
            if (groupEntity.getAlbumId() == GroupEntity.LOCATION_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list gives true, as no element fails the pin test.
     */
    public static boolean allPinned(List<GroupEntity> list) {
        for (GroupEntity groupEntity : list) {
            if (!groupEntity.isPin()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as one entity is not a plain still image, that is a video, GIF or SVG;
     * all ordinary still images, or an empty list, give false.
     */
    public static boolean containsDisplayableImage(List<ImageEntity> list) {
        for (ImageEntity entity : list) {
            if (entity.isImage() && !FileUtils.isGifEntity(entity) && !FileUtils.isSvgEntity(entity)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True only for a non-empty list in which no entity is an image; null or empty gives false.
     */
    public static boolean noImageFlagged(List<ImageEntity> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (ImageEntity entity : list) {
            if (entity.isImage()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overlays stored settings onto each album whose album path equals a saved row's album path;
     * if several rows match, the last one wins. The cover is replaced only when the saved cover
     * path is non-empty and the file still exists, and then that file's orientation is looked up
     * too; every other setting, group and parent ids included, is copied unconditionally. Each
     * album scans all saved rows, so the cost is albums times saved rows.
     */
    public static void applySavedAlbumSettings(List<GroupEntity> list) {
        List<GroupEntity> savedList = ImageDatabase.getInstance().querySavedAlbumSettings();
        for (GroupEntity groupEntity : list) {
            for (GroupEntity savedG : savedList) {
                if (savedG.getAlbumPath().equals(groupEntity.getAlbumPath())) {
                    if (!TextUtils.isEmpty(savedG.getCoverPath()) && PathUtils.exists(savedG.getCoverPath())) {
                        groupEntity.setPath(savedG.getCoverPath());
                        groupEntity.setCoverPath(savedG.getCoverPath());
                        groupEntity.setOrientation(ImageDatabase.getInstance().queryOrientation(savedG.getCoverPath()));
                    }
                    groupEntity.setSort(savedG.getSort());
                    groupEntity.setPhotoAlbumSort(savedG.getPhotoAlbumSort());
                    groupEntity.setVideoAlbumSort(savedG.getVideoAlbumSort());
                    groupEntity.setDefaultSort(savedG.getDefaultSort());
                    groupEntity.setPinTime(savedG.getPinTime());
                    groupEntity.setAlbumType(savedG.getAlbumType());
                    groupEntity.setImageSortType(savedG.getImageSortType());
                    groupEntity.setImageSortDesc(savedG.isImageSortDesc());
                    groupEntity.setGroupId(savedG.getGroupId());
                    groupEntity.setParentId(savedG.getParentId());
                }
            }
        }
    }

    /**
     * True for the label album or for an album whose bucket id equals one of the camera,
     * screenshot, video or panorama bucket ids held by ImageDatabase.
     */
    public static boolean isDefaultAlbum(GroupEntity groupEntity) {
        int bucketId = groupEntity.getBucketId();
        return groupEntity.getAlbumId() == GroupEntity.LABEL_ID || bucketId == ImageDatabase.cameraBucketId || bucketId == ImageDatabase.screenshotBucketId || bucketId == ImageDatabase.videoBucketId || bucketId == ImageDatabase.panoramaBucketId;
    }

    public static boolean hasLocationAlbum(List<GroupEntity> list) {
        if (list == null) {
            return false;
        }
        for (GroupEntity item : list) {
            if (item.getAlbumId() == GroupEntity.LOCATION_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any image has a null or empty name.
     */
    public static boolean hasUnnamedImage(List<ImageEntity> list) {
        for (ImageEntity imageEntity : list) {
            if (TextUtils.isEmpty(imageEntity.getName())) {
                return true;
            }
        }
        return false;
    }

    public static int getAlbumCountWithDefaults() {
        return ImageDatabase.getInstance().getCustomAlbumCount() + 5;
    }

    /**
     * Reads the comma-separated preference into a new list, dropping empty items, so the trailing
     * comma saveCommaList writes yields no empty entry. Example: "a,b," becomes [a, b]. Items are
     * split on every comma, so stored items cannot contain one.
     */
    public static List<String> loadCommaList() {
        List<String> list = new ArrayList<>();
        String value = AppPreferences.getInstance().getCommaList();
        if (!TextUtils.isEmpty(value)) {
            for (String item : value.split(",")) {
                if (!TextUtils.isEmpty(item)) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Checks the disk once per image, so the cost grows with the number of images HideDbManager
     * returns.
     */
    public static int countExistingImages() {
        int count = 0;
        for (ImageEntity entity : HideDbManager.getInstance().queryAllImages()) {
            if (!TextUtils.isEmpty(entity.getPath()) && PathUtils.exists(entity.getPath())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Looks up the image or video behind a URI: the URI is first resolved to a path, then the
     * MediaStore files table is searched for a row with that exact _data and media_type 1 (image)
     * or 3 (video). No resolvable path or no matching row gives null, and query errors are
     * printed.
     */
    public static ImageEntity getImageByUri(final Context context, Uri uri) {
        String path = getPathFromUri(context, uri);
        if (path == null) {
            return null;
        }
        ImageEntity entity = null;
        try {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            String selection = "_data=? AND media_type in (1, 3)";
            String[] selectionArgs = new String[]{path};
            // A null projection returns every column, which fillImageEntity needs.
            Cursor cursor = context.getContentResolver().query(contentUri, null, selection, selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        entity = new ImageEntity();
                        fillImageEntity(cursor, entity);
                    }
                } finally {
                    cursor.close();
                }
            }
            return entity;
        } catch (Exception e2) {
            e2.printStackTrace();
            return entity;
        }
    }

    /**
     * Matches either one of the built-in album ids or an album path equal, ignoring case, to the
     * camera, collage, download or either screenshot folder. The pictures folder is not part of
     * this test; sortAlbumsByMode adds it separately when the preference asks for it.
     */
    public static boolean isSystemAlbum(GroupEntity groupEntity) {
        return groupEntity.getAlbumId() == GroupEntity.LABEL_ID || groupEntity.getAlbumId() == GroupEntity.VIDEO_ID || groupEntity.getAlbumId() == GroupEntity.SCREENSHOT_ID || groupEntity.getAlbumId() == GroupEntity.LOCATION_ID || groupEntity.getAlbumId() == GroupEntity.FAVORITE_ID || groupEntity.getAlbumId() == GroupEntity.COLLAGE_ID || groupEntity.getAlbumId() == GroupEntity.CAMERA_ID || groupEntity.getAlbumId() == GroupEntity.SEARCH_ID || groupEntity.getAlbumId() == GroupEntity.TIME_ID || groupEntity.getAlbumPath().equalsIgnoreCase(cameraDir) || groupEntity.getAlbumPath().equalsIgnoreCase(collageDir) || groupEntity.getAlbumPath().equalsIgnoreCase(downloadDir) || groupEntity.getAlbumPath().equalsIgnoreCase(screenshotDir) || groupEntity.getAlbumPath().equalsIgnoreCase(pictureScreenshotDir);
    }

    /**
     * Exact, case-sensitive name match.
     */
    public static boolean bucketNameInList(String name, List<GroupEntity> albumList) {
        for (GroupEntity groupEntity : albumList) {
            if (groupEntity.getBucketName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no element is an album; null and empty lists both give true.
     */
    public static boolean hasOnlyGroups(List<GroupEntity> list) {
        if (list == null) {
            return true;
        }
        for (GroupEntity groupEntity : list) {
            if (groupEntity.isAlbum()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks a name by exact match against allAlbums, the list loaded by the last
     * getTopLevelAlbums call; newAlbumName relies on it to avoid clashes.
     */
    public static boolean bucketNameExists(String name) {
        List<GroupEntity> allAlbumList = new ArrayList(allAlbums);
        for (GroupEntity groupEntity : allAlbumList) {
            if (groupEntity.getBucketName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns images into one flat display list in which each group header is followed by its
     * images, and stamps each image with its group title, group and position inside that group.
     * Group type 2 groups by day label; every other value groups by bucket. The caller's list may
     * be reordered in place by either path. Example: two Camera images and one Download image give
     * [Camera header, img, img, Download header, img]. A null or empty list gives an empty list.
     */
    public static ArrayList<BaseImageEntity> groupImagesForDisplay(List<ImageEntity> list) {
        int imageSortType = AppPreferences.getInstance().getImageGroupType();
        ArrayList<BaseImageEntity> displayList = new ArrayList();
        if (list == null || list.isEmpty()) {
            return displayList;
        }
        if (imageSortType == 2) {
            // Day grouping takes runs of equal labels in list order, so the list is expected in
            // date order; the flag reverses it in place first.
            if (AppFlags.dateGroupReversed) {
                Collections.reverse(list);
            }
            DateLabelFormatter formatter = new DateLabelFormatter(AppContext.getInstance().getContext());
            String dateTitle = null;
            ImageGroupEntity group = null;
            for (ImageEntity entity : list) {
                String title = formatter.formatDay(entity.getDisplayDate());
                if (group == null || !title.equals(dateTitle)) {
                    dateTitle = title;
                    group = new ImageGroupEntity();
                    displayList.add(group);
                    group.setTitle(dateTitle);
                }
                entity.setGroupTitle(dateTitle);
                entity.setGroup(group);
                entity.setGroupIndex(group.getImages().size());
                group.getImages().add(entity);
                displayList.add(entity);
            }
            return displayList;
        }
        // Sort by bucket id first, then stably by bucket name, so two folders with the same name
        // stay as separate contiguous runs ordered by bucket id and each gets its own header.
        Collections.sort(list, (o1, o2) -> Integer.compare(o1.getBucketId(), o2.getBucketId()));
        Locale locale = AppPreferences.getInstance().isEnglishSort() ? Locale.ENGLISH : LocaleUtils.getAppLocale();
        Collator collator = Collator.getInstance(locale);
        Collections.sort(list, byBucketName(collator));
        int bucketId = 0;
        ImageGroupEntity group = null;
        for (ImageEntity entity : list) {
            int currentBucketId = entity.getBucketId();
            // bucketId holds the previous image's bucket; while it is 0 every image opens a new
            // header, so images with bucket id 0 each get a header of their own.
            if (group == null || bucketId == 0 || currentBucketId != bucketId) {
                bucketId = currentBucketId;
                group = new ImageGroupEntity();
                group.setTitle(entity.getBucketName());
                displayList.add(group);
            }
            entity.setGroupTitle(entity.getBucketName());
            entity.setGroup(group);
            entity.setGroupIndex(group.getImages().size());
            group.getImages().add(entity);
            displayList.add(entity);
        }
        return displayList;
    }

    /**
     * The local list shadows the static allAlbums field, which this method leaves unchanged.
     */
    public static List<GroupEntity> getAllAlbums() {
        List<GroupEntity> allAlbums = HideDbManager.getInstance().queryHiddenAlbums();
        applyAlbumSort(allAlbums);
        return allAlbums;
    }

    /**
     * Overlays settings from HideDbManager onto albums matched by bucket name, not album path as
     * in applySavedAlbumSettings, then sorts by the hidden-album sort type: 1 name by collator, 2
     * count, 3 date taken, 4 saved sort index. Descending reverses every type except 4; unlisted
     * types keep the incoming order.
     */
    private static void applyAlbumSort(List<GroupEntity> albums) {
        List<GroupEntity> albumList = HideDbManager.getInstance().queryAlbumSettings();
        for (GroupEntity savedAlbum : albums) {
            for (GroupEntity album : albumList) {
                if (album.getBucketName().equals(savedAlbum.getBucketName())) {
                    savedAlbum.setDateTaken(album.getDateTaken());
                    savedAlbum.setSort(album.getSort());
                    savedAlbum.setCoverPath(album.getCoverPath());
                    savedAlbum.setImageSortType(album.getImageSortType());
                    savedAlbum.setImageSortDesc(album.isImageSortDesc());
                }
            }
        }
        int sortType = AppPreferences.getInstance().getHideAlbumSortType();
        if (sortType == 3) {
            Collections.sort(albums, (o1, o2) -> Long.compare(o1.getDateTaken(), o2.getDateTaken()));
        } else if (sortType == 1) {
            // The collator follows English or the app locale, so names are ordered by language
            // rules rather than by char codes.
            Locale locale = AppPreferences.getInstance().isEnglishSort() ? Locale.ENGLISH : LocaleUtils.getAppLocale();
            Collator collator = Collator.getInstance(locale);
            Collections.sort(albums, (o1, o2) -> {
                if (!TextUtils.isEmpty(o1.getBucketName()) && !TextUtils.isEmpty(o2.getBucketName())) {
                    return collator.compare(o1.getBucketName(), o2.getBucketName());
                }
                return -1;
            });
        } else if (sortType == 2) {
            Collections.sort(albums, (o1, o2) -> o1.getCount() - o2.getCount());
        } else if (sortType == 4) {
            Collections.sort(albums, (o1, o2) -> Long.compare(o1.getSort(), o2.getSort()));
        }
        if (AppPreferences.getInstance().isHideAlbumSortDesc() && sortType != 4) {
            Collections.reverse(albums);
        }
    }

    /**
     * Plain ImageEntity objects are created through the constructor reference used as the factory.
     */
    public static List<ImageEntity> getImagesOfAlbum(GroupEntity groupEntity, int displayType) {
        return getSortedImages(groupEntity, displayType, ImageEntity::new);
    }

    /**
     * Loads a group's images through the factory so callers can get ImageEntity subtypes, then
     * orders them. A positive sort type stored on the group overrides the global preference,
     * together with the group's own descending flag; 0 or less falls back to both preferences.
     * Type 6 shuffles and is never reversed; 1 is file base name ignoring case, 2 size, 5 full
     * path ignoring case, 7 last modified.
     */
    public static <K extends ImageEntity> List<K> getSortedImages(GroupEntity group, int displayType, EntityFactory<K> factory) {
        List<K> list = ImageDatabase.getInstance().queryGroupImages(group, displayType, true, factory);
        int imageSortType;
        boolean imageSortDesc;
        if (group.getImageSortType() > 0) {
            imageSortType = group.getImageSortType();
            imageSortDesc = group.isImageSortDesc();
        } else {
            imageSortType = AppPreferences.getInstance().getImageSortType();
            imageSortDesc = AppPreferences.getInstance().isImageSortDesc();
        }
        if (imageSortType == 6) {
            Collections.shuffle(list);
        } else {
            int sortType = imageSortType;
            Collections.sort(list, (o1, o2) -> {
                switch (sortType) {
                    case 1:
                        return FileNameUtils.getBaseName(o1.getPath()).compareToIgnoreCase(FileNameUtils.getBaseName(o2.getPath()));
                    case 2:
                        return Long.compare(o1.getSize(), o2.getSize());
                    case 5:
                        return o1.getPath().compareToIgnoreCase(o2.getPath());
                    case 7:
                        return Long.compare(o1.getLastModified(), o2.getLastModified());
                }
                return -1;
            });
        }
        if (imageSortDesc && imageSortType != 6) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Writes each item followed by a comma, so [a, b] is stored as "a,b," and an empty list as an
     * empty string; loadCommaList drops the trailing empty item.
     */
    public static void saveCommaList(List<String> list) {
        StringBuilder result = new StringBuilder();
        for (String item : list) {
            result.append(item);
            result.append(",");
        }
        AppPreferences.getInstance().setCommaList(result.toString());
    }

    /**
     * Tries the localized new-album name with suffixes 1 to 999 and returns the first not used by
     * any album in allAlbums, so allAlbums must be loaded; if all 999 are taken the result is an
     * empty string.
     */
    public static String newAlbumName(Context context) {
        for (int i = 1; i < 1000; i++) {
            String name = context.getString(StringIds2.newAlbum) + " " + i;
            if (!bucketNameExists(name)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Same numbering as newAlbumName, but checks only the given list, so names are unique within
     * that list only.
     */
    public static String newGroupName(Context context, List<GroupEntity> list) {
        for (int i = 1; i < 1000; i++) {
            String name = context.getString(StringIds2.newGroup) + " " + i;
            if (!bucketNameInList(name, list)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Type 2 orders by count, largest first; 7 by last modify, newest first; both break ties by
     * bucket name in reverse case-insensitive order. Every other type orders by bucket name
     * ascending, ignoring case. Example with type 2: A(4), B(4), C(9) gives C, B, A.
     */
    public static void sortAlbums(List<GroupEntity> list, int sortType) {
        Collections.sort(list, (o1, o2) -> {
            if (sortType != 2) {
                if (sortType != 7) {
                    return o1.getBucketName().compareToIgnoreCase(o2.getBucketName());
                }
                if (o2.getLastModify() == o1.getLastModify()) {
                    return o2.getBucketName().compareToIgnoreCase(o1.getBucketName());
                }
                return Long.compare(o2.getLastModify(), o1.getLastModify());
            }
            if (o2.getCount() == o1.getCount()) {
                return o2.getBucketName().compareToIgnoreCase(o1.getBucketName());
            }
            return o2.getCount() - o1.getCount();
        });
    }

    /**
     * Finds the loaded album that stands for entity. For a group it searches the children depth
     * first and returns the first hit; for an album it returns the set member with the same album
     * path, so callers get the loaded instance rather than the database child. Anything else, or
     * no match, gives null; if several set members share a path, the hash set's iteration order
     * decides.
     */
    public GroupEntity findMatchingAlbum(GroupEntity entity, Set<GroupEntity> albums) {
        if (entity.isGroup()) {
            List<GroupEntity> groupList = ImageDatabase.getInstance().getChildren(entity);
            for (GroupEntity sub : groupList) {
                GroupEntity match = findMatchingAlbum(sub, albums);
                if (match != null) {
                    return match;
                }
            }
        } else if (entity.isAlbum()) {
            for (GroupEntity album : albums) {
                if (entity.getAlbumPath().equals(album.getAlbumPath())) {
                    return album;
                }
            }
        }
        return null;
    }

    /**
     * Returns the list with each entry followed by all of its descendants, depth first.
     */
    public List<GroupEntity> expandWithSubAlbums(List<GroupEntity> list) {
        List<GroupEntity> expandedList = new ArrayList();
        for (GroupEntity groupEntity : list) {
            expandedList.add(groupEntity);
            collectSubAlbums(expandedList, groupEntity);
        }
        return expandedList;
    }

    /**
     * For each group in list, gathers its direct child groups and its albums, filters the albums
     * against the given set, orders them and stores the image count of all these children as the
     * group's count. Then up to four cover entries are appended to the group's cover list, each
     * the loaded album found by findMatchingAlbum or a blank GroupEntity when none matches, so
     * every slot still stands for one child. The cap looks at the cover list's current size, so
     * entries already there reduce the slots left.
     */
    public void fillCoverAlbums(List<GroupEntity> list, Set<GroupEntity> albums, int displayType) {
        for (GroupEntity groupEntity : list) {
            List<GroupEntity> childAlbums = new ArrayList();
            List<GroupEntity> groupedList = ImageDatabase.getInstance().getChildGroups(groupEntity);
            List<GroupEntity> otherAlbums = ImageDatabase.getInstance().getAlbumsInGroup(groupEntity);
            ListUtils.filterInPlace(otherAlbums, album -> album.isAlbum() && !albums.contains(album));
            // Outside mode 4, albums and groups are sorted separately and albums come before
            // groups; in mode 4 they are merged first, so the saved sort index interleaves them.
            if (AppPreferences.getInstance().getAlbumSortMode() != 4) {
                sortAlbumsByMode(otherAlbums);
                sortAlbumsByMode(groupedList);
                childAlbums.addAll(otherAlbums);
                childAlbums.addAll(groupedList);
            } else {
                childAlbums.addAll(otherAlbums);
                childAlbums.addAll(groupedList);
                sortAlbumsByMode(childAlbums);
            }
            movePinnedToTop(childAlbums);
            List<?> childImages = ImageDatabase.getInstance().queryImagesOf(childAlbums, displayType);
            groupEntity.setCount(childImages.size());
            List<GroupEntity> coverList = groupEntity.getCoverAlbumList();
            for (GroupEntity childAlbum : childAlbums) {
                if (coverList.size() >= 4) {
                    break;
                }
                GroupEntity matched = findMatchingAlbum(childAlbum, albums);
                if (matched == null) {
                    matched = new GroupEntity();
                }
                coverList.add(matched);
            }
        }
    }

    /**
     * Direct child groups of parentAlbum; covers and counts are filled only when a set of loaded
     * albums is given, otherwise the entries come back as the database gave them.
     */
    public List<GroupEntity> getChildAlbums(GroupEntity parentAlbum, Set<GroupEntity> albums, int displayType) {
        List<GroupEntity> childList = ImageDatabase.getInstance().getChildGroups(parentAlbum);
        if (albums != null) {
            fillCoverAlbums(childList, albums, displayType);
        }
        return childList;
    }

    /**
     * Default albums come first, then the device albums for the display type; settings are
     * overlaid last so the defaults, whose album paths are folder paths or fixed names, also pick
     * up saved covers, sort indexes and pins.
     */
    public static List<GroupEntity> loadAlbums(Context context, int displayType) {
        List<GroupEntity> albumList = createDefaultAlbums(context, displayType);
        List<GroupEntity> deviceAlbums = ImageDatabase.getInstance().queryAlbums(displayType);
        albumList.addAll(deviceAlbums);
        applySavedAlbumSettings(albumList);
        return albumList;
    }

    public static List<GroupEntity> getDefaultAlbums(Context context) {
        return getPhotoAlbums(context);
    }

    /**
     * Loads albums, filters them with the location-album predicate, sorts by the album sort mode
     * and moves pinned albums to the front.
     */
    public static List<GroupEntity> getVisibleAlbums(Context context, int displayType) {
        List<GroupEntity> albumList = loadAlbums(context, displayType);
        ListUtils.filterInPlace(albumList, group -> group.getAlbumId() == GroupEntity.LOCATION_ID);
        sortAlbumsByMode(albumList);
        movePinnedToTop(albumList);
        return albumList;
    }

    /**
     * Creates the six built-in albums, lets the database fill each for the display type, and keeps
     * only those with at least one item, in the order camera, videos, favorites, screenshots,
     * collage, locations. Camera always takes sort 0 and videos, favorites and screenshots take
     * the next indexes in turn; collage and locations get a type and index only in sort mode 4,
     * and locations also needs its preference switched on. Example: camera empty, videos 5,
     * favorites 0, screenshots 3 gives videos sort 1 and screenshots sort 2.
     */
    private static List<GroupEntity> createDefaultAlbums(Context context, int displayType) {
        List<GroupEntity> defaultAlbums = new ArrayList();
        GroupEntity cameraGroup = new GroupEntity(GroupEntity.CAMERA_ID, context.getString(StringIds2.camera), cameraDir);
        GroupEntity videosGroup = new GroupEntity(GroupEntity.VIDEO_ID, context.getString(StringIds2.videos), "Videos");
        GroupEntity favoritesGroup = new GroupEntity(GroupEntity.FAVORITE_ID, context.getString(StringIds2.favorites), "Favorites");
        GroupEntity screenshotsGroup = new GroupEntity(GroupEntity.SCREENSHOT_ID, context.getString(StringIds2.screenshots), screenshotDir);
        GroupEntity locationsGroup = new GroupEntity(GroupEntity.LOCATION_ID, context.getString(StringIds2.locations), "Locations");
        GroupEntity oldPicturesGroup = new GroupEntity(GroupEntity.COLLAGE_ID, context.getString(StringIds2.collage), collageDir);
        ImageDatabase.getInstance().loadDefaultAlbum(cameraGroup, displayType);
        ImageDatabase.getInstance().loadDefaultAlbum(videosGroup, displayType);
        ImageDatabase.getInstance().loadDefaultAlbum(favoritesGroup, displayType);
        ImageDatabase.getInstance().loadDefaultAlbum(screenshotsGroup, displayType);
        ImageDatabase.getInstance().loadDefaultAlbum(locationsGroup, displayType);
        ImageDatabase.getInstance().loadDefaultAlbum(oldPicturesGroup, displayType);
        int sortIndex = 0;
        if (cameraGroup.getCount() > 0) {
            cameraGroup.setAlbumType(2);
            cameraGroup.setSort(0);
            defaultAlbums.add(cameraGroup);
        }
        if (videosGroup.getCount() > 0) {
            ++sortIndex;
            videosGroup.setAlbumType(2);
            videosGroup.setSort(sortIndex);
            defaultAlbums.add(videosGroup);
        }
        if (favoritesGroup.getCount() > 0) {
            ++sortIndex;
            favoritesGroup.setAlbumType(2);
            favoritesGroup.setSort(sortIndex);
            defaultAlbums.add(favoritesGroup);
        }
        if (screenshotsGroup.getCount() > 0) {
            ++sortIndex;
            screenshotsGroup.setAlbumType(2);
            screenshotsGroup.setSort(sortIndex);
            defaultAlbums.add(screenshotsGroup);
        }
        if (oldPicturesGroup.getCount() > 0) {
            if (AppPreferences.getInstance().getAlbumSortMode() == 4) {
                ++sortIndex;
                oldPicturesGroup.setAlbumType(2);
                oldPicturesGroup.setSort(sortIndex);
            }
            defaultAlbums.add(oldPicturesGroup);
        }
        if (AppPreferences.getInstance().isShowLocationAlbum() && locationsGroup.getCount() > 0) {
            if (AppPreferences.getInstance().getAlbumSortMode() == 4) {
                ++sortIndex;
                locationsGroup.setAlbumType(2);
                locationsGroup.setSort(sortIndex);
            }
            defaultAlbums.add(locationsGroup);
        }
        return defaultAlbums;
    }

    /**
     * Same pipeline as getVisibleAlbums but with the main display type and a predicate on the
     * video, location and favorite album ids.
     */
    public static List<GroupEntity> getMainAlbums(Context context) {
        List<GroupEntity> mainAlbums = loadAlbums(context, AppFlags.mainDisplayType);
        ListUtils.filterInPlace(mainAlbums,
                group -> group.getAlbumId() == GroupEntity.VIDEO_ID || group.getAlbumId() == GroupEntity.LOCATION_ID || group.getAlbumId() == GroupEntity.FAVORITE_ID);
        sortAlbumsByMode(mainAlbums);
        movePinnedToTop(mainAlbums);
        return mainAlbums;
    }

    /**
     * Uses the photo display type and a predicate on the video and location album ids;
     * getDefaultAlbums returns this list.
     */
    public static List<GroupEntity> getPhotoAlbums(Context context) {
        List<GroupEntity> photoAlbums = loadAlbums(context, AppFlags.photoDisplayType);
        ListUtils.filterInPlace(photoAlbums,
                group -> group.getAlbumId() == GroupEntity.VIDEO_ID || group.getAlbumId() == GroupEntity.LOCATION_ID);
        sortAlbumsByMode(photoAlbums);
        movePinnedToTop(photoAlbums);
        return photoAlbums;
    }

    /**
     * Builds the root album screen. The loaded albums are passed to syncAlbums, allAlbums is
     * refreshed afterwards, and the loaded albums go into a hash set so group covers can point at
     * them. The children of an empty GroupEntity provide the group folders, and topList is
     * filtered on a non-zero parent id before groups are added. Sorting follows the same mode 4
     * rule as fillCoverAlbums, and pinned entries go first.
     */
    public static List<GroupEntity> getTopLevelAlbums(Context context, int displayType) {
        List<GroupEntity> topList = loadAlbums(context, displayType);
        ImageDatabase.getInstance().syncAlbums(topList);
        allAlbums = ImageDatabase.getInstance().getAllGroupEntities();
        Set<GroupEntity> allSet = new HashSet<>(topList);
        List<GroupEntity> childAlbums = getInstance().getChildAlbums(new GroupEntity(), allSet, displayType);
        ListUtils.filterInPlace(topList, group -> group.getParentId() != 0);
        if (AppPreferences.getInstance().getAlbumSortMode() != 4) {
            sortAlbumsByMode(topList);
            sortAlbumsByMode(childAlbums);
            topList.addAll(childAlbums);
        } else {
            topList.addAll(childAlbums);
            sortAlbumsByMode(topList);
        }
        movePinnedToTop(topList);
        return topList;
    }

    /** The albums and groups inside a group folder (display type as getAlbumsUnder). */
    public static List<GroupEntity> getPhotoAlbums(Context context, GroupEntity parent, int displayType) {
        return getAlbumsUnder(context, parent, displayType);
    }

    /**
     * Like getTopLevelAlbums for one group folder: loaded albums and the parent's child groups are
     * sorted and joined by the mode 4 rule, then filtered against the parent's group id and pinned
     * entries moved to the front. Here the filter runs after the child groups are added, so it
     * applies to them too, and allAlbums is not refreshed.
     */
    public static List<GroupEntity> getAlbumsUnder(Context context, GroupEntity parent, int displayType) {
        int sortType = AppPreferences.getInstance().getAlbumSortMode();
        List<GroupEntity> albumList = loadAlbums(context, displayType);
        Set<GroupEntity> allSet = new HashSet<>(albumList);
        List<GroupEntity> childAlbums = getInstance().getChildAlbums(parent, allSet, displayType);
        if (sortType != 4) {
            sortAlbumsByMode(albumList);
            sortAlbumsByMode(childAlbums);
            albumList.addAll(childAlbums);
        } else {
            albumList.addAll(childAlbums);
            sortAlbumsByMode(albumList);
        }
        ListUtils.filterInPlace(albumList, group -> group.getParentId() != parent.getGroupId());
        movePinnedToTop(albumList);
        return albumList;
    }

    /**
     * Database album list ordered by the album sort mode only; pinned albums are not moved.
     */
    public static List<GroupEntity> getAllAlbumsSorted(Context context) {
        List<GroupEntity> albumList = ImageDatabase.getInstance().queryAlbumList(true);
        sortAlbumsByMode(albumList);
        return albumList;
    }

    /**
     * Lazily creates the single instance with double-checked locking; the instance methods that
     * walk group trees are reached through it.
     */
    public static AlbumHelper getInstance() {
        if (sInstance == null) {
            synchronized (AlbumHelper.class) {
                if (sInstance == null) {
                    sInstance = new AlbumHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Orders albums by the album sort mode: 1 name ignoring case, 2 count, 7 last modify, 3 date
     * taken, 4 saved sort index, 5 album path ignoring case, 6 shuffle. Keyed modes sort by bucket
     * id first, and the stable second sort keeps equal keys in bucket id order. Any other mode, 0
     * included, moves system albums to the front in their current order and marks album types: 2
     * for system, 1 for the rest. Descending reverses every mode except 4 and 0.
     */
    private static void sortAlbumsByMode(List<GroupEntity> albums) {
        int sortMode = AppPreferences.getInstance().getAlbumSortMode();
        boolean descOrder = AppPreferences.getInstance().isAlbumSortDesc();
        if (sortMode == 1) {
            Collections.sort(albums, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(o2.getBucketId()));
            Collections.sort(albums, (o1, o2) -> {
                if (!TextUtils.isEmpty(o1.getBucketName()) && !TextUtils.isEmpty(o2.getBucketName())) {
                    return o1.getBucketName().compareToIgnoreCase(o2.getBucketName());
                }
                return -1;
            });
        } else if (sortMode == 2) {
            Collections.sort(albums, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(o2.getBucketId()));
            Collections.sort(albums, (o1, o2) -> o1.getCount() - o2.getCount());
        } else if (sortMode == 7) {
            Collections.sort(albums, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(o2.getBucketId()));
            Collections.sort(albums, (o1, o2) -> Long.compare(o1.getLastModify(), o2.getLastModify()));
        } else if (sortMode == 3) {
            Collections.sort(albums, (o1, o2) -> Integer.valueOf(o1.getBucketId()).compareTo(o2.getBucketId()));
            Collections.sort(albums, (o1, o2) -> Long.compare(o1.getDateTaken(), o2.getDateTaken()));
        } else if (sortMode == 4) {
            Collections.sort(albums, (o1, o2) -> Long.compare(o1.getSort(), o2.getSort()));
        } else if (sortMode == 5) {
            Collections.sort(albums, (o1, o2) -> o1.getAlbumPath().compareToIgnoreCase(o2.getAlbumPath()));
        } else if (sortMode == 6) {
            Collections.shuffle(albums);
        } else {
            List<GroupEntity> filtered = new ArrayList<>();
            for (GroupEntity groupEntity : albums) {
                // && binds tighter than ||, so the pictures folder counts as a system album only
                // when its preference is on; isSystemAlbum alone is always enough.
                if (isSystemAlbum(groupEntity) || groupEntity.getAlbumPath().equals(picturesDir) && AppPreferences.getInstance().isPicturesSystemAlbum()) {
                    groupEntity.setAlbumType(2);
                    filtered.add(groupEntity);
                } else {
                    groupEntity.setAlbumType(1);
                }
            }
            albums.removeAll(filtered);
            albums.addAll(0, filtered);
        }
        if (descOrder && sortMode != 4 && sortMode != 0) {
            Collections.reverse(albums);
        }
    }

    /** Camera first, then albums without a name, then by name. */
    private static Comparator<ImageEntity> byBucketName(Collator collator) {
        // Boolean.compare(camera2, camera1) is -1 when only o1 is Camera, placing it first, and 0
        // when both are.
        return (o1, o2) -> {
            boolean camera1 = "Camera".equals(o1.getBucketName());
            boolean camera2 = "Camera".equals(o2.getBucketName());
            if (camera1 || camera2) {
                return Boolean.compare(camera2, camera1);
            }
            boolean empty1 = TextUtils.isEmpty(o1.getBucketName());
            boolean empty2 = TextUtils.isEmpty(o2.getBucketName());
            if (empty1 || empty2) {
                return Boolean.compare(empty2, empty1);
            }
            return collator.compare(o1.getBucketName(), o2.getBucketName());
        };
    }

    /**
     * Sorts images with its own numbering, different from getSortedImages: 1 bucket name with
     * Camera first, then empty names, then the default locale collator; 3 size; 4 last modified; 5
     * date taken; 6 shuffle, never reversed. Null or empty lists return untouched.
     */
    public static void sortImages(List<ImageEntity> list, int sortType, boolean descOrder) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (sortType == 6) {
            Collections.shuffle(list);
        } else if (sortType == 1) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            Collections.sort(list, byBucketName(collator));
        } else {
            Collections.sort(list, (o1, o2) -> {
                switch (sortType) {
                    case 3:
                        return Long.compare(o1.getSize(), o2.getSize());
                    case 4:
                        return Long.compare(o1.getLastModified(), o2.getLastModified());
                    case 5:
                        return Long.compare(o1.getDateTaken(), o2.getDateTaken());
                }
                return -1;
            });
        }
        if (descOrder && sortType != 6) {
            Collections.reverse(list);
        }
    }

    // Names the album and search screens call these by.
    /** The saved search history. */
    public static List<String> getHiddenPaths() {
        // Parses the comma preference afresh on every call, so changes to the returned list are
        // stored only through saveCommaList.
        return loadCommaList();
    }

    public static List<GroupEntity> getGroups(Context context, int displayType) {
        // Returns the getVisibleAlbums list unchanged.
        return getVisibleAlbums(context, displayType);
    }

    public static int countValidImages() {
        // Same count as countExistingImages.
        return countExistingImages();
    }

    /** Every album, sorted, for the show/hide album list. */
    public static List<GroupEntity> loadGroups(Context context) {
        // the albums with their counts, hidden ones too (the settings rows hold neither)
        List<GroupEntity> albumList = ImageDatabase.getInstance().getAllAlbums(true);
        // Only sorted: unlike getVisibleAlbums, nothing is filtered and pinned albums are not
        // moved to the front.
        sortAlbumsByMode(albumList);
        return albumList;
    }
}
