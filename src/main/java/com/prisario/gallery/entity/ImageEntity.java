/*
 * Describes one media file, image or video, with its media-store id, path, size, times, location
 * parts, bucket, dimensions, subtitle and story settings, and the time stamps that mark it as a
 * favourite, in the vault, in the recycle bin or removed. It is passed between components as a
 * Parcelable, formats its location parts into display strings, builds the content URI used to open
 * the file, and compares and copies itself against rescanned data. An optional ImageGroupEntity
 * links it to a group of images. Many short methods near the end are second names for the same
 * fields, so writing through one name changes what the others return.
 */
package com.prisario.gallery.entity;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.filedialog.NamedPathSource;

import app.storage.StoragePermission;

import java.io.File;

import app.gallery.album.TempUriProvider;

import util.AppContext;

public class ImageEntity extends BaseImageEntity implements NamedPathSource {
    /**
     * hidden, clean, sortIndex, selected, group, name and every field declared further down are
     * not written to the parcel, so an instance rebuilt from a parcel has them at their defaults.
     */
    private boolean hidden;
    private boolean clean;
    private int sortIndex;
    private boolean selected;
    /**
     * Stays null for a standalone image. getType() reads it, and neither the parcel nor copyFields
     * carries it.
     */
    private ImageGroupEntity group; // 标识是组图（单图时为null）
    private String name;
    private int entryId; // 条目ID
    private long mediaId; // 文件ID，对应uri末尾的id
    private String path; // 文件路径
    private String fileName; // 文件名
    private long size; // 文件大小
    private long dateTaken; // 拍摄时间
    private long lastModify; // 文件最后修改时间
    private double longitude;
    private double latitude; // 经纬度
    private String address;
    private String fullAddress; // 地址
    private String addrCountry; // 国家
    private String addrAdminArea; // 州
    private String addrSubAdminArea; // 城市
    private String addrLocality; // 地区
    private String addrSubLocality; // 区/县
    private String addrThoroughfare; // 街道
    private int mediaType; // 文件类型 1:image
    private String mimeType;
    private int bucketId; // 目录ID
    private String bucketName; // 目录名
    private int orientation; // 方向
    /**
     * collectTime, encryptTime and trashTime also act as flags: zero means the state is off, and
     * isCollected, isEncrypted and isTrashed only test for a non-zero value.
     */
    private long collectTime; // 收藏时间
    private long encryptTime; // 加密时间
    private long trashTime; // 回收时间
    private long excludeTime; // 排除时间
    private long deleteTime; // 彻底删除时间
    private int width;
    private int height;
    private long duration; // 时长
    private int startTime; // 开始播放时间
    /**
     * Also read through getOriginalPath and getNewName, and also written by setOldPath.
     */
    private String originalData; // 原始路径
    private String newPath;
    /**
     * Shared by several names: get/setTempPrivacyAlbum, get/setTempEncryptAlbum, setAlbumPath and
     * getAlbumName all use this one field.
     */
    private String tempPrivacyAlbum;
    private String subtitlePath; // 字幕路径
    private int subtitleOffset; // 字幕偏移
    private int subtitlePosition;
    private int subtitlePositionOffset;
    private int storyType; // 故事类型
    private long storyHideTime; // 故事从故事移除时间
    private String label; // 故事标签

    /**
     * Every field starts at its default, numbers 0 and strings null, so all the time-stamp flags
     * read false until their times are set.
     */
    public ImageEntity() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If a field is added,
     * removed or moved in only one of the two methods, every later value lands in the wrong field.
     */
    protected ImageEntity(Parcel in) {
        this.entryId = in.readInt();
        this.mediaId = in.readLong();
        this.path = in.readString();
        this.fileName = in.readString();
        this.size = in.readLong();
        this.dateTaken = in.readLong();
        this.lastModify = in.readLong();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.address = in.readString();
        this.fullAddress = in.readString();
        this.addrCountry = in.readString();
        this.addrAdminArea = in.readString();
        this.addrSubAdminArea = in.readString();
        this.addrLocality = in.readString();
        this.addrSubLocality = in.readString();
        this.addrThoroughfare = in.readString();
        this.mediaType = in.readInt();
        this.mimeType = in.readString();
        this.bucketId = in.readInt();
        this.bucketName = in.readString();
        this.orientation = in.readInt();
        this.collectTime = in.readLong();
        this.encryptTime = in.readLong();
        this.trashTime = in.readLong();
        this.excludeTime = in.readLong();
        this.deleteTime = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readLong();
        this.startTime = in.readInt();
        this.originalData = in.readString();
        this.newPath = in.readString();
        this.tempPrivacyAlbum = in.readString();
        this.subtitlePath = in.readString();
        this.subtitleOffset = in.readInt();
        this.subtitlePosition = in.readInt();
        this.subtitlePositionOffset = in.readInt();
        this.storyType = in.readInt();
        this.storyHideTime = in.readLong();
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.entryId);
        dest.writeLong(this.mediaId);
        dest.writeString(this.path);
        dest.writeString(this.fileName);
        dest.writeLong(this.size);
        dest.writeLong(this.dateTaken);
        dest.writeLong(this.lastModify);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.address);
        dest.writeString(this.fullAddress);
        dest.writeString(this.addrCountry);
        dest.writeString(this.addrAdminArea);
        dest.writeString(this.addrSubAdminArea);
        dest.writeString(this.addrLocality);
        dest.writeString(this.addrSubLocality);
        dest.writeString(this.addrThoroughfare);
        dest.writeInt(this.mediaType);
        dest.writeString(this.mimeType);
        dest.writeInt(this.bucketId);
        dest.writeString(this.bucketName);
        dest.writeInt(this.orientation);
        dest.writeLong(this.collectTime);
        dest.writeLong(this.encryptTime);
        dest.writeLong(this.trashTime);
        dest.writeLong(this.excludeTime);
        dest.writeLong(this.deleteTime);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
        dest.writeInt(this.startTime);
        dest.writeString(this.originalData);
        dest.writeString(this.newPath);
        dest.writeString(this.tempPrivacyAlbum);
        dest.writeString(this.subtitlePath);
        dest.writeInt(this.subtitleOffset);
        dest.writeInt(this.subtitlePosition);
        dest.writeInt(this.subtitlePositionOffset);
        dest.writeInt(this.storyType);
        dest.writeLong(this.storyHideTime);
        dest.writeString(this.label);
    }

    /**
     * Rebuilds instances through the Parcel constructor when Android reads an ImageEntity, or an
     * array or typed list of them, back from a parcel.
     */
    public static final Parcelable.Creator<ImageEntity> CREATOR = new Parcelable.Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    /**
     * getId/setId are second names for this field. A value of 0 means no media-store id, and for
     * that case the generic branch of getUri returns null.
     */
    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * getDataPath, getPath, getData and getFilePath all return this one path field; setDataPath,
     * setData and setPath all replace it.
     */
    public String getDataPath() {
        return path;
    }

    public void setDataPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * True only for MEDIA_TYPE_IMAGE. isPicture further down is wider and is true for every media
     * type except video.
     */
    public boolean isImage() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getTrashTime() {
        return trashTime;
    }

    public void setTrashTime(long trashTime) {
        this.trashTime = trashTime;
    }

    public boolean isTrashed() {
        return trashTime != 0;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * A stored "unknow_address" value is returned here as an empty string, while getLocation
     * returns the stored value unchanged.
     */
    public String getAddress() {
        return "unknow_address".equals(address) ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    /**
     * Uses fullAddress when it is set and is not the "unknow_address" marker. Otherwise it joins
     * the non-empty parts, from street up to country, with a bare comma. For example, thoroughfare
     * "Main St", locality "Springfield", country "US" and the rest empty give "Main
     * St,Springfield,US". The result is never null but can be empty.
     */
    public String getDisplayAddress() {
        if (fullAddress != null && !"unknow_address".equals(fullAddress)) {
            return fullAddress;
        }

        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(addrThoroughfare)) {
            builder.append(addrThoroughfare);
        }
        if (!TextUtils.isEmpty(addrSubLocality)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(addrSubLocality);
        }
        if (!TextUtils.isEmpty(addrLocality)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(addrLocality);
        }
        if (!TextUtils.isEmpty(addrSubAdminArea)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(addrSubAdminArea);
        }
        if (!TextUtils.isEmpty(addrAdminArea)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(addrAdminArea);
        }
        // The country is checked only for null here, while every part before it is checked with
        // isEmpty.
        if (addrCountry != null) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(",");
            }
            builder.append(addrCountry);
        }
        return builder.toString();
    }

    /**
     * Follows the same order and rules as the fallback of getDisplayAddress but puts ", " between
     * parts and never looks at fullAddress. The same example gives "Main St, Springfield, US".
     */
    public String getAddressLine() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(addrThoroughfare)) {
            builder.append(addrThoroughfare);
        }
        if (!TextUtils.isEmpty(addrSubLocality)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrSubLocality);
        }
        if (!TextUtils.isEmpty(addrLocality)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrLocality);
        }
        if (!TextUtils.isEmpty(addrSubAdminArea)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrSubAdminArea);
        }
        if (!TextUtils.isEmpty(addrAdminArea)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrAdminArea);
        }

        if (addrCountry != null) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrCountry);
        }

        return builder.toString();
    }

    /**
     * Uses the four finest parts, street through sub-admin area. Admin area and country are used
     * only when all four of those are empty. For example, locality "Springfield" with admin area
     * "Illinois" gives "Springfield", while admin area "Illinois" and country "US" alone give
     * "Illinois, US".
     */
    public String getShortAddress() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(addrThoroughfare)) {
            builder.append(addrThoroughfare);
        }
        if (!TextUtils.isEmpty(addrSubLocality)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrSubLocality);
        }
        if (!TextUtils.isEmpty(addrLocality)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrLocality);
        }
        if (!TextUtils.isEmpty(addrSubAdminArea)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append(", ");
            }
            builder.append(addrSubAdminArea);
        }
        if (TextUtils.isEmpty(builder)) {
            if (!TextUtils.isEmpty(addrAdminArea)) {
                builder.append(addrAdminArea);
            }
            // Here the country is checked with isEmpty, unlike the null-only check in the other
            // two address builders.
            if (!TextUtils.isEmpty(addrCountry)) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append(", ");
                }
                builder.append(addrCountry);
            }
        }
        return builder.toString();
    }

    public String getAddrCountry() {
        return addrCountry;
    }

    public void setAddrCountry(String addrCountry) {
        this.addrCountry = addrCountry;
    }

    public String getAddrAdminArea() {
        return addrAdminArea;
    }

    public void setAddrAdminArea(String addrAdminArea) {
        this.addrAdminArea = addrAdminArea;
    }

    public String getAddrSubAdminArea() {
        return addrSubAdminArea;
    }

    public void setAddrSubAdminArea(String addrSubAdminArea) {
        this.addrSubAdminArea = addrSubAdminArea;
    }

    public String getAddrLocality() {
        return addrLocality;
    }

    public void setAddrLocality(String addrLocality) {
        this.addrLocality = addrLocality;
    }

    public String getAddrSubLocality() {
        return addrSubLocality;
    }

    public void setAddrSubLocality(String addrSubLocality) {
        this.addrSubLocality = addrSubLocality;
    }

    public String getAddrThoroughfare() {
        return addrThoroughfare;
    }

    public void setAddrThoroughfare(String addrThoroughfare) {
        this.addrThoroughfare = addrThoroughfare;
    }

    /**
     * Returns newPath. setDisplayName further down writes fileName instead, so a value set there
     * is not read back here.
     */
    @Override
    public String getDisplayName() {
        return newPath;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public boolean isCollected() {
        return collectTime != 0;
    }

    public void setGroup(ImageGroupEntity group) {
        this.group = group;
    }

    public String getOriginalData() {
        return originalData;
    }

    public void setOriginalData(String originalData) {
        this.originalData = originalData;
    }

    public boolean isEncrypted() {
        return encryptTime != 0;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getEncryptTime() {
        return encryptTime;
    }

    public void setEncryptTime(long encryptTime) {
        this.encryptTime = encryptTime;
    }

    /**
     * True when either encryptTime (vault) or trashTime (recycle bin) is non-zero.
     */
    public boolean isInPrivacy() {
        return encryptTime != 0 || trashTime != 0;
    }

    @Override
    public String toString() {
        // Lists most fields for logging. mimeType, hidden, selected, sortIndex, group and name are
        // left out, and clean appears as isClean.
        return "ImageEntity{" +
                "id=" + entryId +
                ", mediaId=" + mediaId +
                ", data='" + path + '\'' +
                ", fileName='" + fileName + '\'' +
                ", size=" + size +
                ", dateTaken=" + dateTaken +
                ", lastModify=" + lastModify +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", address='" + address + '\'' +
                ", fullAddress='" + fullAddress + '\'' +
                ", addrCountry='" + addrCountry + '\'' +
                ", addrAdminArea='" + addrAdminArea + '\'' +
                ", addrSubAdminArea='" + addrSubAdminArea + '\'' +
                ", addrLocality='" + addrLocality + '\'' +
                ", addrSubLocality='" + addrSubLocality + '\'' +
                ", addrThoroughfare='" + addrThoroughfare + '\'' +
                ", mediaType=" + mediaType +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", orientation=" + orientation +
                ", collectTime=" + collectTime +
                ", encryptTime=" + encryptTime +
                ", trashTime=" + trashTime +
                ", excludeTime=" + excludeTime +
                ", deleteTime=" + deleteTime +
                ", width=" + width +
                ", height=" + height +
                ", duration=" + duration +
                ", startTime=" + startTime +
                ", originalData='" + originalData + '\'' +
                ", newPath='" + newPath + '\'' +
                ", tempPrivacyAlbum='" + tempPrivacyAlbum + '\'' +
                ", subtitlePath='" + subtitlePath + '\'' +
                ", subtitleOffset=" + subtitleOffset +
                ", subtitlePosition=" + subtitlePosition +
                ", subtitlePositionOffset=" + subtitlePositionOffset +
                ", storyType=" + storyType +
                ", storyHideTime=" + storyHideTime +
                ", label='" + label + '\'' +
                ", isClean=" + clean +
                '}';
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Any type other than 1 and 3 gives a generic Files URI, or null when mediaId is 0. Types 1
     * and 3 give an Images or Video URI chosen by isImage(), so every non-image media type goes to
     * the video collection.
     */
    @Override
    public Uri getUri(int type) {
        if (type != 1 && type != 3) {
            if (mediaId == 0) {
                return null;
            }
            // The volume name is resolved from the file path through StoragePermission before the
            // media id is appended.
            return ContentUris.withAppendedId(MediaStore.Files.getContentUri(StoragePermission.getVolumeName(AppContext.getInstance().getContext(), path)), mediaId);
        }
        // 无法直接读取文件时改用临时uri
        if (type == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && !Environment.isExternalStorageManager() && !new File(path).canRead()) {
            // Reached only for type 1 on Android 14 (UPSIDE_DOWN_CAKE) or newer, when the app
            // lacks all-files access and cannot read the file; type 3 never takes this path.
            // TempUriProvider returns a temporary URI of the matching kind.
            if (isImage()) {
                return TempUriProvider.getInstance().getTempImageUri();
            } else {
                return TempUriProvider.getInstance().getTempVideoUri();
            }
        }
        if (isImage()) {
            // Unlike the Files branch, these are the fixed external collections and are not
            // resolved from the path's volume. mediaId is appended as stored.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
        } else {
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
        }
    }

    public void setDeleteTime(long deleteTime) {
        this.deleteTime = deleteTime;
    }

    public long getDeleteTime() {
        return deleteTime;
    }

    public void setExcludeTime(long excludeTime) {
        this.excludeTime = excludeTime;
    }

    public long getExcludeTime() {
        return excludeTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public void setTempPrivacyAlbum(String tempPrivacyAlbum) {
        this.tempPrivacyAlbum = tempPrivacyAlbum;
    }

    /**
     * Produces "size=<size>-time=<lastModify>"; for example, size 2048 and lastModify 1700 give
     * "size=2048-time=1700". getSignatureKey returns the same string, so a change to either value
     * changes the key.
     */
    public String describeSizeTime() {
        return "size=" + getSize() + "-time=" + getLastModify();
    }

    public String getTempPrivacyAlbum() {
        return tempPrivacyAlbum;
    }

    public String getSubtitlePath() {
        return subtitlePath;
    }

    public void setSubtitlePath(String subtitlePath) {
        this.subtitlePath = subtitlePath;
    }

    public int getSubtitleOffset() {
        return subtitleOffset;
    }

    public void setSubtitleOffset(int subtitleOffset) {
        this.subtitleOffset = subtitleOffset;
    }

    public int getSubtitlePosition() {
        return subtitlePosition;
    }

    public void setSubtitlePosition(int subtitlePosition) {
        this.subtitlePosition = subtitlePosition;
    }

    public int getSubtitlePositionOffset() {
        return subtitlePositionOffset;
    }

    public void setSubtitlePositionOffset(int subtitlePositionOffset) {
        this.subtitlePositionOffset = subtitlePositionOffset;
    }

    public int getStoryType() {
        return storyType;
    }

    public void setStoryType(int storyType) {
        this.storyType = storyType;
    }

    public long getStoryHideTime() {
        return storyHideTime;
    }

    public void setStoryHideTime(long storyHideTime) {
        this.storyHideTime = storyHideTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reports a change when any of mediaId, size, lastModify, deleteTime or mediaType differs.
     * Path, dimensions, location and the other time stamps are not compared, and the argument must
     * not be null.
     */
    public boolean isDifferentFrom(ImageEntity entity) {
        if (getMediaId() != entity.getMediaId()) {
            return true;
        }
        if (getSize() != entity.getSize()) {
            return true;
        }
        if (getLastModify() != entity.getLastModify()) {
            return true;
        }
        if (getDeleteTime() != entity.getDeleteTime()) {
            return true;
        }
        if (getMediaType() != entity.getMediaType()) {
            return true;
        }
        return false;
    }

    /**
     * Copies the five fields that isDifferentFrom compares, plus width and height, so after
     * copyFrom(e) the call isDifferentFrom(e) returns false. Everything else, including the path,
     * is left as it was.
     */
    public void copyFrom(ImageEntity entity) {
        setMediaId(entity.getMediaId());
        setSize(entity.getSize());
        setWidth(entity.getWidth());
        setHeight(entity.getHeight());
        setLastModify(entity.getLastModify());
        setMediaType(entity.getMediaType());
        setDeleteTime(entity.getDeleteTime());
    }

    /**
     * Builds a fresh instance and fills it through copyFields, so any field that method skips
     * starts at its default in the copy.
     */
    public ImageEntity copy() {
        ImageEntity dst = new ImageEntity();
        copyFields(dst, this);
        return dst;
    }

    /**
     * Copies field by field through the getters, and some values change on the way. getAddress
     * turns the "unknow_address" marker into an empty string, and fullAddress receives the
     * composed getDisplayAddress() result, so dst's fullAddress is never null. entryId, fileName,
     * mimeType, excludeTime, deleteTime and the fields outside the parcel are not copied and keep
     * their defaults in dst.
     */
    public static void copyFields(ImageEntity dst, ImageEntity src) {
        dst.setMediaId(src.getMediaId());
        dst.setDataPath(src.getDataPath());
        dst.setSize(src.getSize());
        dst.setDateTaken(src.getDateTaken());
        dst.setLastModify(src.getLastModify());
        dst.setLongitude(src.getLongitude());
        dst.setLatitude(src.getLatitude());
        dst.setAddress(src.getAddress());
        dst.setFullAddress(src.getDisplayAddress());
        dst.setAddrCountry(src.getAddrCountry());
        dst.setAddrAdminArea(src.getAddrAdminArea());
        dst.setAddrSubAdminArea(src.getAddrSubAdminArea());
        dst.setAddrLocality(src.getAddrLocality());
        dst.setAddrSubLocality(src.getAddrSubLocality());
        dst.setAddrThoroughfare(src.getAddrThoroughfare());
        dst.setMediaType(src.getMediaType());
        dst.setBucketId(src.getBucketId());
        dst.setBucketName(src.getBucketName());
        dst.setOrientation(src.getOrientation());
        dst.setCollectTime(src.getCollectTime());
        dst.setEncryptTime(src.getEncryptTime());
        dst.setTrashTime(src.getTrashTime());
        dst.setWidth(src.getWidth());
        dst.setHeight(src.getHeight());
        dst.setDuration(src.getDuration());
        dst.setStartTime(src.getStartTime());
        dst.setOriginalData(src.getOriginalData());
        dst.setNewPath(src.getDisplayName());
        dst.setTempPrivacyAlbum(src.getTempPrivacyAlbum());
        dst.setSubtitlePath(src.getSubtitlePath());
        dst.setSubtitleOffset(src.getSubtitleOffset());
        dst.setSubtitlePosition(src.getSubtitlePosition());
        dst.setSubtitlePositionOffset(src.getSubtitlePositionOffset());
        dst.setStoryType(src.getStoryType());
        dst.setStoryHideTime(src.getStoryHideTime());
        dst.setLabel(src.getLabel());
    }

    /**
     * Returns the field written by setSelected. isSelected() below does not read it and always
     * returns false, while ImageGroupEntity.isSelected() always returns true.
     */
    public boolean isSelectedFlag() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ImageGroupEntity getGroup() {
        return group;
    }

    /**
     * A standalone image reports 0. An image linked to a group reports that group's getType(),
     * which for ImageGroupEntity is its image count, for example 3 for a group of three.
     */
    @Override
    public int getType() {
        if (group == null) {
            return 0;
        }
        return group.getType();
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    public boolean isClean() {
        return clean;
    }

    /**
     * Two entities are equal when their paths match ignoring case; no other field is compared. An
     * entity with a null path is equal only to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageEntity entity = (ImageEntity) o;

        if (path != null && path.equalsIgnoreCase(entity.path)) {
            return true;
        }

        return false;
    }

    /**
     * Hashes the lower-cased path, so paths that differ only in letter case, which equals treats
     * as equal, get the same hash. A null path hashes to 0.
     */
    @Override
    public int hashCode() {
        if (path != null) {
            return path.toLowerCase().hashCode();
        }
        return 0;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    // Names used by the hidden-media database (app.database3.HideDbManager) for the fields above.
    public long getId() { return mediaId; }
    public void setId(long id) { this.mediaId = id; }
    public String getData() { return path; }
    public void setData(String data) { this.path = data; }
    public void setLastModified(long lastModified) { this.lastModify = lastModified; }
    public String getLocation() { return address; }
    public void setLocation(String location) { this.address = location; }
    public String getFullAddress() { return fullAddress; }
    public String getCountry() { return addrCountry; }
    public void setCountry(String country) { this.addrCountry = country; }
    public String getAdminArea() { return addrAdminArea; }
    public void setAdminArea(String adminArea) { this.addrAdminArea = adminArea; }
    public String getSubAdminArea() { return addrSubAdminArea; }
    public void setSubAdminArea(String subAdminArea) { this.addrSubAdminArea = subAdminArea; }
    public String getLocality() { return addrLocality; }
    public void setLocality(String locality) { this.addrLocality = locality; }
    public String getSubLocality() { return addrSubLocality; }
    public void setSubLocality(String subLocality) { this.addrSubLocality = subLocality; }
    public String getThoroughfare() { return addrThoroughfare; }
    public void setThoroughfare(String thoroughfare) { this.addrThoroughfare = thoroughfare; }
    public String getTempEncryptAlbum() { return tempPrivacyAlbum; }
    public void setTempEncryptAlbum(String album) { this.tempPrivacyAlbum = album; }
    public int getVideoStartTime() { return startTime; }
    public void setVideoStartTime(int videoStartTime) { this.startTime = videoStartTime; }
    // Section label of the date taken, set when HideDbManager formats album images; not parcelled.
    private String dateLabel;
    public String getDateLabel() { return dateLabel; }
    public void setDateLabel(String dateLabel) { this.dateLabel = dateLabel; }
    // Names used by app.similar.MediaScanner for the file name and size fields.
    public void setDisplayName(String displayName) { this.fileName = displayName; }
    public void setFileSize(long fileSize) { this.size = fileSize; }
    // Glide signature of the file version (app.image.ImageLoader), as in GroupEntity.
    public String getSignatureKey() { return describeSizeTime(); }

    // Names used by the gallery screens and file operations for the fields above (gallery-app).
    // Path the file is moved or copied to by the running operation; not stored or parcelled.
    private transient String targetPath;
    // Title and index of the date or album section the image is listed under; not parcelled.
    private transient String groupTitle;
    private transient int groupIndex;
    // URI the image was opened from by another app; not parcelled.
    private transient String sourceUri;

    // Not a video (a still image or GIF): true shows the photo actions,
    // false auto-plays and shows the video actions.
    public boolean isPicture() { return mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO; }
    /**
     * Matches any mime type that contains "gif" in any letter case, for example "image/GIF". A
     * null mime type gives false.
     */
    public boolean isGif() { return mimeType != null && mimeType.toLowerCase(java.util.Locale.ROOT).contains("gif"); }
    /**
     * Subtitles are offered only for videos, so this is always the opposite of isPicture().
     */
    public boolean isSubtitleSupported() { return !isPicture(); }
    /**
     * isPrivate and isLocked are both isEncrypted(), true while encryptTime is non-zero.
     */
    public boolean isPrivate() { return isEncrypted(); }
    public boolean isLocked() { return isEncrypted(); }
    /**
     * isSecure reads hidden, which setError also writes, so marking an item as an error also makes
     * it report as secure.
     */
    public boolean isSecure() { return isHidden(); }
    public boolean isRecycled() { return isTrashed(); }
    // Marked as a favourite: the selection's mark toggle (ImageOperations.setRecycleState) reads it.
    public boolean isChecked() { return isCollected(); }
    public boolean isFavorite() { return isCollected(); }
    // setRecycleState's toggle: an item already marked as a favourite has its mark cleared.
    public boolean isTrashBlocked() { return isCollected(); }
    public boolean isCloud() { return path != null && (path.startsWith("http://") || path.startsWith("https://")); }
    public String getFilePath() { return path; }
    // The private album an item of the hidden store is filed under (its tempEncryptAlbum column).
    public String getAlbumName() { return tempPrivacyAlbum; }
    public long getFileSize() { return size; }
    /**
     * Writes mediaType, so it changes what isImage, isPicture, isSubtitleSupported and getUri
     * return.
     */
    public void setType(int type) { this.mediaType = type; }
    public int getRotation() { return orientation; }
    public void setRotation(int rotation) { this.orientation = rotation; }
    /**
     * getLastModified, getLastModify, setLastModified and setLastModify all use lastModify, which
     * also feeds getSignatureKey and getDisplayDate.
     */
    public long getLastModified() { return lastModify; }
    public String getSubtitle() { return subtitlePath; }
    /**
     * Writes subtitlePosition, which getSubtitlePosition reads back.
     */
    public void setSubtitleIndex(int index) { this.subtitlePosition = index; }
    public ImageEntity copyEntity() { return copy(); }
    // The target of a file operation is newPath: the app.file.operation items read it through getDisplayName().
    public String getTargetPath() { return newPath; }
    /**
     * Writes newPath, which getDisplayName and getTargetPath return; the transient targetPath
     * field is not written here.
     */
    public void setTargetPath(String targetPath) { this.newPath = targetPath; }
    // The original path kept while the file is in the vault; unhiding moves it back there.
    public void setOldPath(String oldPath) { this.originalData = oldPath; }
    public String getOriginalPath() { return originalData; }
    /**
     * Returns the whole originalData path. getOriginalName keeps only its last segment, so
     * "/a/b/c.jpg" gives "c.jpg".
     */
    public String getNewName() { return originalData; }
    public String getOriginalName() { return originalData == null ? null : new File(originalData).getName(); }
    // The time the item entered the vault.
    public void setModifiedTime(long time) { this.encryptTime = time; }
    // The time the item entered the recycle bin (ImageOperations' RECYCLE step, before it is stored in the bin);
    // the bin's purge reads it back.
    public long getModifiedTime() { return trashTime; }
    /**
     * This is the setter that feeds getModifiedTime and makes isTrashed and isRecycled true;
     * setModifiedTime writes encryptTime instead.
     */
    public void setAddedTime(long time) { this.trashTime = time; }
    public void setAlbumPath(String albumPath) { this.tempPrivacyAlbum = albumPath; }
    public void setGroupTitle(String groupTitle) { this.groupTitle = groupTitle; }
    public String getTimeText() { return groupTitle; }
    public void setGroupIndex(int groupIndex) { this.groupIndex = groupIndex; }
    /**
     * getGroupPosition, getIndexInGroup and getSectionIndex all return the single index set by
     * setGroupIndex.
     */
    public int getGroupPosition() { return groupIndex; }
    public int getIndexInGroup() { return groupIndex; }
    public int getSectionIndex() { return groupIndex; }
    /**
     * Falls back to lastModify when no capture time is stored; for example, dateTaken 0 and
     * lastModify 1700 give 1700.
     */
    public long getDisplayDate() { return dateTaken != 0 ? dateTaken : lastModify; }
    public String getSourceUri() { return sourceUri; }
    public void setSourceUri(String sourceUri) { this.sourceUri = sourceUri; }
    // The editor's image list flags missing or empty files, the same flag as hidden.
    public boolean isError() { return hidden; }
    public void setError(boolean error) { this.hidden = error; }

    @Override
    public void setPath(String path) { this.path = path; }
    /**
     * setSubtitle and setSubtitlePath write the same field, which getSubtitle and getSubtitlePath
     * read back.
     */
    public void setSubtitle(String subtitle) { this.subtitlePath = subtitle; }

    // (gallery-app) Set when the item moves or is copied into an album (its new path already set): the album
    // folder's name, whose bucket the item then joins as the media scan files it, and the album's settings row.
    private int albumGroupId;

    /**
     * The folderName argument is not read. bucketId is recomputed from the parent directory of the
     * current path, so the new path must be set first and must not be null.
     */
    public void setFolderName(String folderName) { this.bucketId = app.data.ImageDatabase.bucketId(new File(path).getParent()); }
    /**
     * Stores only albumGroupId; it leaves the ImageGroupEntity link held in group unchanged.
     */
    public void setGroupId(int groupId) { this.albumGroupId = groupId; }
}
