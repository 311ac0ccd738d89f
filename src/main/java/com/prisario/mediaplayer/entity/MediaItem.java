package com.prisario.mediaplayer.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.filedialog.NamedPathSource;

/**
 * A song or video entry that can be passed through a Parcel and also serves as a NamedPathSource
 * for file dialogs.
 */
public class MediaItem implements Parcelable, NamedPathSource {
    private String title;
    private int sourceType;
    private int bitrate;
    private int mediaFormat;
    /**
     * category, filePath, albumName and artistName start as empty strings rather than null. Other
     * strings start as null.
     */
    private String category = "";
    private String filePath = "";
    private long size;
    private int position;
    private long modifiedTime;
    private long addedTime;
    private int track;
    private int playState;
    private boolean network;
    private int kind;
    private long lastPlayed;
    private int playCount;
    /**
     * A new item starts with mediaType 1, which is the value isAudio reports as audio.
     */
    private int mediaType = 1;
    private long duration;
    private int rating;
    private int playOrder;
    private String albumName = "";
    private String artistName = "";
    private String genre;
    private String coverPath;
    private String lyrics;
    private int year;
    private int trackNumber;
    private int channels;
    private int sampleRate;
    private boolean selected;
    private int width;
    private int height;
    private int order;
    private boolean marked;
    private String netPath = null;
    private boolean loaded;
    private boolean enabled = true;
    private String thumbnailPath = "";
    private float playbackSpeed;
    private int folderId = -100;
    private long dateAdded = -1;
    private int sortIndex = 0;

    /**
     * Builds a placeholder item. Kind 0 gets category "Music" and any other kind gets "Video".
     * sourceType -1 makes both isKnownSource and isSupportedSource false.
     */
    public static MediaItem createDefault(int kind) {
        MediaItem mediaItem = new MediaItem();
        mediaItem.setSourceType(-1);
        mediaItem.setCategory(kind == 0 ? "Music" : "Video");
        mediaItem.setGenre("genres");
        mediaItem.setAlbumName("album");
        mediaItem.setArtistName("artist");
        mediaItem.setSize(1);
        mediaItem.setPosition(0);
        mediaItem.setKind(kind);
        return mediaItem;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setNetPath(String netPath) {
        this.netPath = netPath;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getNetPath() {
        return netPath;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getOrder() {
        return order;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaFormat(int mediaFormat) {
        this.mediaFormat = mediaFormat;
    }

    public long getDuration() {
        return duration;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Only kind 0 counts as music and only kind 1 as video. Any other kind is neither.
     */
    public boolean isMusic() {
        return getKind() == 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True only for playState 1 or 3, which are the two values setPlayable(true) can assign.
     */
    public boolean isPlayable() {
        return playState == 1 || playState == 3;
    }

    public boolean isNetwork() {
        return network;
    }

    public boolean isCloud() {
        return getSourceType() == -7;
    }

    public boolean isMarked() {
        return marked;
    }

    /**
     * Same test as isSupportedSource, except that sourceType -6 is also rejected here.
     */
    public boolean isKnownSource() {
        return -1 != sourceType && -5 != sourceType && -6 != sourceType;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAudio() {
        return mediaType == 1;
    }

    public boolean isSupportedSource() {
        return -1 != sourceType && -5 != sourceType;
    }

    public boolean isVideo() {
        return getKind() == 1;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setLastPlayed(long lastPlayed) {
        this.lastPlayed = lastPlayed;
    }

    public MediaItem() {

    }

    public MediaItem(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    /**
     * Always returns null, whatever index is passed.
     */
    @Override
    public Uri getUri(int index) {
        return null;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public String getDisplayName() {
        return thumbnailPath;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    @Override
    public String getDescription() {
        return null;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    /**
     * When either item is network, both sourceType and the lowercased file paths must match.
     * toLowerCase needs a non-null filePath on both sides.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaItem mediaItem = (MediaItem) o;
        if (mediaItem.network || network) {
            return sourceType == mediaItem.sourceType && TextUtils.equals(filePath.toLowerCase(), mediaItem.filePath.toLowerCase());
        } else if (sourceType == mediaItem.sourceType && -6 != sourceType && -6 != mediaItem.sourceType)
            return true;
        // Exact, case-sensitive path comparison. TextUtils.equals treats two null paths as equal.
        return TextUtils.equals(filePath, mediaItem.filePath);
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    public int getWidth() {
        return width;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int hashCode() {
        return sourceType;
    }

    public int getFolderId() {
        return folderId;
    }

    /**
     * The playState chosen depends on kind, so call setKind before this. Music gets 1, anything
     * else gets 3, and false gives 0.
     */
    public void setPlayable(boolean playable) {
        if (playable) {
            this.playState = isMusic() ? 1 : 3;
        } else {
            this.playState = 0;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setNetwork(boolean network) {
        this.network = network;
    }

    public int getPosition() {
        return position;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getGenre() {
        return genre;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getYear() {
        return year;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getChannels() {
        return channels;
    }

    /**
     * Copies only the metadata and placement fields. sourceType, title, kind, size, duration,
     * dimensions and play statistics on this item are left as they were.
     */
    public void copyFrom(MediaItem mediaItem) {
        this.filePath = mediaItem.getFilePath();
        this.albumName = mediaItem.getAlbumName();
        this.artistName = mediaItem.getArtistName();
        this.category = mediaItem.getCategory();
        this.genre = mediaItem.getGenre();
        this.playState = mediaItem.getPlayState();
        this.lyrics = mediaItem.getLyrics();
        this.year = mediaItem.getYear();
        this.trackNumber = mediaItem.getTrackNumber();
        this.channels = mediaItem.getChannels();
        this.coverPath = mediaItem.getCoverPath();
        this.network = mediaItem.isNetwork();
        this.channels = mediaItem.getChannels();
        this.playbackSpeed = mediaItem.getPlaybackSpeed();
        this.folderId = mediaItem.getFolderId();
        this.dateAdded = mediaItem.getDateAdded();
        this.sortIndex = mediaItem.getSortIndex();
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getTrack() {
        return track;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The read order must match writeToParcel field for field. title, marked, loaded, enabled and
     * thumbnailPath are not carried, so they keep their declared defaults.
     */
    protected MediaItem(Parcel in) {
        this.sourceType = in.readInt();
        this.bitrate = in.readInt();
        this.mediaFormat = in.readInt();
        this.category = in.readString();
        this.filePath = in.readString();
        this.size = in.readLong();
        this.position = in.readInt();
        this.modifiedTime = in.readLong();
        this.addedTime = in.readLong();
        this.track = in.readInt();
        this.playState = in.readInt();
        // Booleans travel as one byte each, and any nonzero value reads back as true.
        this.network = in.readByte() != 0;
        this.kind = in.readInt();
        this.lastPlayed = in.readLong();
        this.playCount = in.readInt();
        this.mediaType = in.readInt();
        this.duration = in.readLong();
        this.rating = in.readInt();
        this.playOrder = in.readInt();
        this.albumName = in.readString();
        this.artistName = in.readString();
        this.genre = in.readString();
        this.coverPath = in.readString();
        this.lyrics = in.readString();
        this.year = in.readInt();
        this.trackNumber = in.readInt();
        this.channels = in.readInt();
        this.sampleRate = in.readInt();
        this.selected = in.readByte() != 0;
        this.width = in.readInt();
        this.height = in.readInt();
        this.order = in.readInt();
        this.netPath = in.readString();
        // The last four values (playbackSpeed, folderId, dateAdded, sortIndex) come after netPath,
        // in the same order on both sides.
        this.playbackSpeed = in.readFloat();
        this.folderId = in.readInt();
        this.dateAdded = in.readLong();
        this.sortIndex = in.readInt();
    }

    /**
     * Field-by-field copy that shares string references. title, loaded, enabled, thumbnailPath and
     * playbackSpeed are not copied and keep their declared defaults.
     */
    public MediaItem(MediaItem mediaItem) {
        this.sourceType = mediaItem.sourceType;
        this.bitrate = mediaItem.bitrate;
        this.mediaFormat = mediaItem.mediaFormat;
        this.category = mediaItem.category;
        this.filePath = mediaItem.filePath;
        this.size = mediaItem.size;
        this.position = mediaItem.position;
        this.modifiedTime = mediaItem.modifiedTime;
        this.addedTime = mediaItem.addedTime;
        this.track = mediaItem.track;
        this.playState = mediaItem.playState;
        this.network = mediaItem.network;
        this.kind = mediaItem.kind;
        this.lastPlayed = mediaItem.lastPlayed;
        this.playCount = mediaItem.playCount;
        this.mediaType = mediaItem.mediaType;
        this.duration = mediaItem.duration;
        this.rating = mediaItem.rating;
        this.playOrder = mediaItem.playOrder;
        this.albumName = mediaItem.albumName;
        this.artistName = mediaItem.artistName;
        this.genre = mediaItem.genre;
        this.coverPath = mediaItem.coverPath;
        this.lyrics = mediaItem.lyrics;
        this.year = mediaItem.year;
        this.trackNumber = mediaItem.trackNumber;
        this.channels = mediaItem.channels;
        this.sampleRate = mediaItem.sampleRate;
        this.selected = mediaItem.selected;
        this.width = mediaItem.width;
        this.height = mediaItem.height;
        this.order = mediaItem.order;
        this.marked = mediaItem.marked;
        this.netPath = mediaItem.netPath;
        this.folderId = mediaItem.getFolderId();
        this.dateAdded = mediaItem.getDateAdded();
        this.sortIndex = mediaItem.sortIndex;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    /**
     * Writes every carried field. Any new field must be added at the same point here and in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sourceType);
        dest.writeInt(this.bitrate);
        dest.writeInt(this.mediaFormat);
        dest.writeString(this.category);
        dest.writeString(this.filePath);
        dest.writeLong(this.size);
        dest.writeInt(this.position);
        dest.writeLong(this.modifiedTime);
        dest.writeLong(this.addedTime);
        dest.writeInt(this.track);
        dest.writeInt(this.playState);
        dest.writeByte(this.network ? (byte) 1 : (byte) 0);
        dest.writeInt(this.kind);
        dest.writeLong(this.lastPlayed);
        dest.writeInt(this.playCount);
        dest.writeInt(this.mediaType);
        dest.writeLong(this.duration);
        dest.writeInt(this.rating);
        dest.writeInt(this.playOrder);
        dest.writeString(this.albumName);
        dest.writeString(this.artistName);
        dest.writeString(this.genre);
        dest.writeString(this.coverPath);
        dest.writeString(this.lyrics);
        dest.writeInt(this.year);
        dest.writeInt(this.trackNumber);
        dest.writeInt(this.channels);
        dest.writeInt(this.sampleRate);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.order);
        dest.writeString(this.netPath);
        dest.writeFloat(this.playbackSpeed);
        dest.writeInt(this.folderId);
        dest.writeLong(this.dateAdded);
        dest.writeInt(sortIndex);
    }
}
