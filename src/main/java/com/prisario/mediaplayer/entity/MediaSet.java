/*
 * Describes a named group of media, which may be an album (type 1) or a folder path, with counts,
 * sort order, pin state and cover path, and carries part of it across a Parcel. Identity comes
 * from mediaId and type. For a few special ids the name, and sometimes the description, is also
 * checked, and hashCode is built from the same two ints. The lower section adds folder-related
 * fields and alias names; none of them, nor hidden or pinned, goes into the Parcel.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import util.StringUtils;

public class MediaSet implements Parcelable {
    /**
     * -1 until a constructor or setter gives an id; equals treats -4, -5, -6 and -8 specially.
     */
    private int mediaId = -1;
    private String name = "";//名字
    private boolean hidden;//隐藏歌单
    private String description;
    private int musicCount;
    private int albumCount;
    private long albumId;
    private String albumNetPath;
    /**
     * Also read as the index through getIndex; setSort's parameter feeds it.
     */
    private int sort;//序号
    private boolean pinned = false;//置顶类型
    private long date;//添加时间
    private long updateTime;
    private int year;
    private int type = 0;


    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumNetPath() {
        return albumNetPath;
    }

    public void setAlbumNetPath(String albumNetPath) {
        this.albumNetPath = albumNetPath;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    /**
     * count fills musicCount; the shorter constructors leave description null and, for the id-only
     * one, the name empty.
     */
    public MediaSet(int mediaId, String name, int count, String description) {
        this.mediaId = mediaId;
        this.name = name;
        this.musicCount = count;
        this.description = description;
    }

    public MediaSet(int mediaId, String name, int count) {
        this(mediaId, name, count, null);
    }

    public MediaSet(int mediaId) {
        this.mediaId = mediaId;
    }

    public MediaSet() {
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getMusicCount() {
        return musicCount;
    }

    public void setMusicCount(int musicCount) {
        this.musicCount = musicCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * type 1 marks an album set; the default 0 does not.
     */
    public boolean isAlbumType() {
        return type == 1;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getSort() {
        return sort;
    }

    public long getDate() {
        return date;
    }

    public int getYear() {
        return year;
    }

    public int getType() {
        return type;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSort(int playOrder) {
        this.sort = playOrder;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * type and mediaId must both match first. For ids -4, -6 and -8 the names must also match; for
     * -5 both name and description must match; any other id needs nothing more. Example: two sets
     * with id -5, name "x" and descriptions "a" and "b" are unequal, while two with id 7 and
     * different names are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        MediaSet mediaSet = (MediaSet) o;
        if (type != mediaSet.type) return false;
        if (mediaId != mediaSet.mediaId) return false;
        if (mediaId == -4 || mediaId == -6 || mediaId == -8) {
            return StringUtils.isEqual(name, mediaSet.name);
        }
        return mediaId != -5 || StringUtils.isEqual(name, mediaSet.name) && StringUtils.isEqual(description, mediaSet.description);
    }

    @Override
    public int hashCode() {
        // Example: mediaId 3 with type 0 gives 3*31 = 93, then 93 + 0 = 93. Name and description
        // are left out because equals ignores them for most ids.
        int result = mediaId * 31;
        return result + type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves out hidden, pinned, updateTime and the lower fields.
     */
    @Override
    public String toString() {
        return "MediaSet{" +
                "id=" + mediaId +
                ", name='" + name + '\'' +
                ", des='" + description + '\'' +
                ", musicCount=" + musicCount +
                ", albumCount=" + albumCount +
                ", albumId=" + albumId +
                ", albumNetPath='" + albumNetPath + '\'' +
                ", sort=" + sort +
                ", date=" + date +
                ", year=" + year +
                ", type=" + type +
                '}';
    }

    /**
     * Compares the name, not the path field, with a fixed primary-storage string; isRoot below
     * asks the platform for that directory instead.
     */
    public boolean isInternalStorage() {
        return TextUtils.equals(name, "/storage/emulated/0");
    }

    /**
     * Writes 12 values; hidden, pinned and everything declared after CREATOR are left out, so they
     * come back at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mediaId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.musicCount);
        dest.writeInt(this.albumCount);
        dest.writeLong(this.albumId);
        dest.writeString(this.albumNetPath);
        dest.writeInt(this.sort);
        dest.writeLong(this.date);
        dest.writeInt(this.year);
        dest.writeInt(this.type);
        dest.writeLong(this.updateTime);
    }

    /**
     * Must read in the same order as writeToParcel; updateTime is last in both.
     */
    protected MediaSet(Parcel source) {
        this.mediaId = source.readInt();
        this.name = source.readString();
        this.description = source.readString();
        this.musicCount = source.readInt();
        this.albumCount = source.readInt();
        this.albumId = source.readLong();
        this.albumNetPath = source.readString();
        this.sort = source.readInt();
        this.date = source.readLong();
        this.year = source.readInt();
        this.type = source.readInt();
        this.updateTime = source.readLong();
    }

    /**
     * Rebuilds sets through the Parcel constructor and allocates typed arrays of them.
     */
    public static final Creator<MediaSet> CREATOR = new Creator<MediaSet>() {
        @Override
        public MediaSet createFromParcel(Parcel source) {
            return new MediaSet(source);
        }

        @Override
        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };

    // Names the callers use for the fields above: id (mediaId), amount and count (musicCount),
    // index (sort), kind (type), album art (albumNetPath).
    private String path;
    private String artist;
    private boolean allShown;
    private long size;
    private int sourceId;
    private int sourceType;
    private int mediaType;
    private boolean onSdCard;

    public int getId() { return mediaId; }
    public void setId(int id) { this.mediaId = id; }
    /**
     * Casts the long to int, so an id above 2147483647 wraps.
     */
    public void setId(long id) { this.mediaId = (int) id; }
    public int getAmount() { return musicCount; }
    public void setCount(int count) { this.musicCount = count; }
    public int getIndex() { return sort; }
    public int getKind() { return type; }
    public String getAlbumArtPath() { return albumNetPath; }
    public boolean isHidden() { return hidden; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public boolean isAllShown() { return allShown; }
    public void setAllShown(boolean allShown) { this.allShown = allShown; }
    /** A scanned folder left out of the library: the folder listing sets it as hidden. */
    public boolean isExcluded() { return hidden; }
    /**
     * Writes the same hidden field as setHidden, so isHidden and isExcluded always agree.
     */
    public void setExcluded(boolean excluded) { this.hidden = excluded; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public int getSourceId() { return sourceId; }
    public void setSourceId(int sourceId) { this.sourceId = sourceId; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    /**
     * mediaType 1 marks a video set; it is separate from type, which isAlbumType checks.
     */
    public boolean isVideoSet() { return mediaType == 1; }
    public boolean isOnSdCard() { return onSdCard; }
    public void setOnSdCard(boolean onSdCard) { this.onSdCard = onSdCard; }
    /**
     * True when the name is "/" or equals the external storage directory's absolute path as
     * Environment reports it at call time.
     */
    public boolean isRoot() {
        return "/".equals(name) || android.os.Environment.getExternalStorageDirectory().getAbsolutePath().equals(name);
    }
    /**
     * A separate title; toString and the Parcel do not include it, and it does not replace name.
     */
    private String title;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
