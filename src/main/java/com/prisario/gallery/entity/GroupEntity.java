/*
 * Mutable record for one album or album group, built on GroupParent, which supplies groupId,
 * parentId and groupType. It holds the album id, bucket data, media counts, paths, time range,
 * several sort settings, the pin time and a hidden flag. All of these fields travel through the
 * Parcel constructor and writeToParcel in one fixed order. Equality has three tiers: two label
 * albums compare by name, two albums with paths compare by bucketId and path, and anything else
 * falls to GroupParent. hashCode follows the same split.
 */
package com.prisario.gallery.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.gallery.ui.AppFlags;

public class GroupEntity extends GroupParent {

    /**
     * Fixed album ids compared against albumId. LABEL_ID changes how equals and hashCode work.
     * CAMERA_ID, COLLAGE_ID, SCREENSHOT_ID and DOWNLOAD_ID make the three-argument constructor
     * derive a bucketId.
     */
    public static final int GOOGLE_ID = -1;
    public static final int CAMERA_ID = 1;
    public static final int FAVORITE_ID = 2;
    public static final int VIDEO_ID = 3;
    public static final int COLLAGE_ID = 4;
    public static final int DOWNLOAD_ID = 5;
    public static final int LOCATION_ID = 6;
    public static final int SCREENSHOT_ID = 7;
    public static final int TIME_ID = 8;
    public static final int SEARCH_ID = 9;
    public static final int DIVIDE_ID = 10;
    public static final int OTHER_ID = 11;
    public static final int PRIVACY_ID = 12;
    public static final int TRASH_ID = 13;
    public static final int ALL_PHOTO_ID = 14;
    public static final int RECENT_ID = 15;
    public static final int STORY_ID = 16;
    public static final int LABEL_ID = 17;
    public static final int GIF_ID = 18;
    public static final int APP_LOCKER_DEFAULT = 100;
    public static final int TOOLS_ID = 98;
    public static final int EXTRA_ID = 99;
    public static final int CLEAN_ID = 97;

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_HEADER = 2;

    /**
     * sort and the three sort fields below all start at 9999 until they are set, and all four are
     * parcelled.
     */
    private int sort = 9999;

    public int getPhotoAlbumSort() {
        return photoAlbumSort;
    }

    public void setPhotoAlbumSort(int sort) {
        photoAlbumSort = sort;
    }

    private int photoAlbumSort = 9999;

    public int getVideoAlbumSort() {
        return videoAlbumSort;
    }

    public void setVideoAlbumSort(int size) {
        videoAlbumSort = size;
    }

    private int videoAlbumSort = 9999;


    private int defaultSort = 9999;

    public void setDefaultSort(int defaultSort) {
        this.defaultSort = defaultSort;
    }

    private int albumType = 0;

    /**
     * Read from AppFlags.defaultDataType when an instance is built. The Parcel constructor then
     * overwrites it with the parcelled value.
     */
    private int dataType = AppFlags.defaultDataType;

    private int albumId;
    private int bucketId;
    private String bucketName;
    private int count;
    private int imageCount;
    private int videoCount;
    private String path;
    private String coverPath;
    private String musicPath;
    private String storyAddress;
    private String storyTime;
    private int orientation;
    private long dateTaken;
    private long lastModify;
    private boolean isSelected;
    private long size;
    private String albumPath;
    private long endTime;
    private long startTime;
    private int imageSortType;
    private boolean imageSortDesc;
    /**
     * A pinTime above zero means pinned (see isPin); zero or a negative value means not pinned.
     */
    private long pinTime;

    public boolean isHide() {
        return isHide;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    private boolean isHide;

    /**
     * Leaves albumId at 0 and bucketName and albumPath null, so equals falls back to GroupParent
     * and hashCode to the groupId.
     */
    public GroupEntity() {
        this(0);
    }

    public GroupEntity(int groupId) {
        super(groupId);
    }

    /**
     * Always uses groupId 0 and sets no albumPath, so such entities hash to 0 unless the id is
     * LABEL_ID, in which case they hash by name.
     */
    public GroupEntity(int albumId, String bucketName) {
        super(0);
        setAlbumId(albumId);
        setBucketName(bucketName);
    }

    public GroupEntity(int albumId, String bucketName, String albumPath) {
        super(0);
        setAlbumId(albumId);
        setBucketName(bucketName);
        setAlbumPath(albumPath);
        // For these four ids the bucketId is the hash of the lower-cased path, so "/DCIM/Camera"
        // and "/dcim/camera" get the same bucketId. albumPath must be non-null for them.
        if (albumId == CAMERA_ID || albumId == COLLAGE_ID || albumId == SCREENSHOT_ID || albumId == DOWNLOAD_ID) {
            setBucketId(albumPath.toLowerCase().hashCode());
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after GroupParent's own fields.
     * A new field has to be added at the same spot in both methods.
     */
    protected GroupEntity(Parcel in) {
        super(in);
        albumId = in.readInt();
        bucketId = in.readInt();
        bucketName = in.readString();
        count = in.readInt();
        imageCount = in.readInt();
        videoCount = in.readInt();
        path = in.readString();
        coverPath = in.readString();
        musicPath = in.readString();
        storyAddress = in.readString();
        storyTime = in.readString();
        orientation = in.readInt();
        dateTaken = in.readLong();
        lastModify = in.readLong();
        isSelected = in.readByte() != 0;
        size = in.readLong();
        albumPath = in.readString();
        endTime = in.readLong();
        startTime = in.readLong();
        sort = in.readInt();
        photoAlbumSort = in.readInt();
        videoAlbumSort = in.readInt();
        defaultSort = in.readInt();
        imageSortType = in.readInt();
        imageSortDesc = in.readByte() != 0;
        pinTime = in.readLong();
        albumType = in.readInt();
        dataType = in.readInt();
        isHide = in.readByte() != 0;
    }

    public static final Creator<GroupEntity> CREATOR = new Creator<GroupEntity>() {
        @Override
        public GroupEntity createFromParcel(Parcel in) {
            return new GroupEntity(in);
        }

        @Override
        public GroupEntity[] newArray(int size) {
            return new GroupEntity[size];
        }
    };

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public int getAlbumType() {
        return albumType;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getCount() {
        return count;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getDataType() {
        return dataType;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public int getDefaultSort() {
        return defaultSort;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getImageSortType() {
        return imageSortType;
    }

    public long getLastModify() {
        return lastModify;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getPath() {
        return path;
    }

    public long getPinTime() {
        return pinTime;
    }

    public long getSize() {
        return size;
    }

    public int getSort() {
        return sort;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStoryAddress() {
        return storyAddress;
    }

    public String getStoryTime() {
        return storyTime;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public boolean isImageSortDesc() {
        return imageSortDesc;
    }

    /**
     * Derived from pinTime alone; there is no separate pinned flag.
     */
    public boolean isPin() {
        return pinTime > 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setAlbumPath(String albumPath) {
        this.albumPath = albumPath;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setImageSortDesc(boolean imageSortDesc) {
        this.imageSortDesc = imageSortDesc;
    }

    public void setImageSortType(int imageSortType) {
        this.imageSortType = imageSortType;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPinTime(long pinTime) {
        this.pinTime = pinTime;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStoryAddress(String storyAddress) {
        this.storyAddress = storyAddress;
    }

    public void setStoryTime(String time) {
        this.storyTime = time;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // super goes first, so GroupParent's fields lead the parcel. Booleans are written as
        // single bytes, 1 or 0.
        super.writeToParcel(parcel, i);
        parcel.writeInt(albumId);
        parcel.writeInt(bucketId);
        parcel.writeString(bucketName);
        parcel.writeInt(count);
        parcel.writeInt(imageCount);
        parcel.writeInt(videoCount);
        parcel.writeString(path);
        parcel.writeString(coverPath);
        parcel.writeString(musicPath);
        parcel.writeString(storyAddress);
        parcel.writeString(storyTime);
        parcel.writeInt(orientation);
        parcel.writeLong(dateTaken);
        parcel.writeLong(lastModify);
        parcel.writeByte(isSelected ? (byte) 1 : (byte) 0);
        parcel.writeLong(size);
        parcel.writeString(albumPath);
        parcel.writeLong(endTime);
        parcel.writeLong(startTime);
        parcel.writeInt(sort);
        parcel.writeInt(photoAlbumSort);
        parcel.writeInt(videoAlbumSort);
        parcel.writeInt(defaultSort);
        parcel.writeInt(imageSortType);
        parcel.writeByte(imageSortDesc ? (byte) 1 : (byte) 0);
        parcel.writeLong(pinTime);
        parcel.writeInt(albumType);
        parcel.writeInt(dataType);
        parcel.writeByte(isHide ? (byte) 1 : (byte) 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        GroupEntity that = (GroupEntity) obj;
        // Two label albums are equal by bucketName alone, whatever their paths. This side's
        // bucketName must not be null.
        if (getAlbumId() == LABEL_ID && that.getAlbumId() == LABEL_ID) {
            return bucketName.equals(that.getBucketName());
        } else if (!TextUtils.isEmpty(albumPath) && !TextUtils.isEmpty(that.albumPath)) {
            return bucketId == that.bucketId && albumPath.equals(that.albumPath);
        }
        // Any pair that is not two label albums and has a null or empty path on either side is
        // decided by GroupParent.equals.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // The hash uses the lower-cased path so case variants share a bucket, at the cost of more
        // collisions; label albums hash by name and other groups without a path hash by groupId.
        if (albumId == LABEL_ID) {
            // A label album with a null name hashes to 0.
            return bucketName != null ? bucketName.hashCode() : 0;
        }
        // An empty path is still non-null, so it hashes as "" (which gives 0) rather than by
        // groupId.
        return albumPath != null ? albumPath.toLowerCase().hashCode() : groupId;
    }

    @Override
    public String toString() {
        // Includes the inherited parentId, groupId and groupType after the fields of this class.
        return "GroupEntity{" +
                "albumId=" + albumId +
                ", bucketId=" + bucketId +
                ", bucketName='" + bucketName + '\'' +
                ", count=" + count +
                ", imageCount=" + imageCount +
                ", videoCount=" + videoCount +
                ", path='" + path + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", musicPath='" + musicPath + '\'' +
                ", storyAddress='" + storyAddress + '\'' +
                ", storyTime='" + storyTime + '\'' +
                ", orientation=" + orientation +
                ", dateTaken=" + dateTaken +
                ", lastModify=" + lastModify +
                ", isSelected=" + isSelected +
                ", size=" + size +
                ", albumPath='" + albumPath + '\'' +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", sort=" + sort +
                ", photoAlbumSort=" + photoAlbumSort +
                ", videoAlbumSort=" + videoAlbumSort +
                ", defaultSort=" + defaultSort +
                ", imageSortType=" + imageSortType +
                ", imageSortDesc=" + imageSortDesc +
                ", pinTime=" + pinTime +
                ", albumType=" + albumType +
                ", dataType=" + dataType +
                ", isHide=" + isHide +
                ", parentId=" + parentId +
                ", groupId=" + groupId +
                ", groupType=" + groupType +
                '}';
    }

    /**
     * Combines size and last-modified time, e.g. size 2048 and lastModify 5 give
     * "size=2048-time=5". Entities that agree on both values share a key.
     */
    public String getSignatureKey() {
        return "size=" + getSize() + "-time=" + getLastModify();
    }
}
