/*
 * Holds one music or video entry with its metadata, play state, paths and playback settings, and
 * moves it between components as a Parcel. The lower part maps the names callers use onto the same
 * fields, so one field may be written by several setters: setCoverPath, setAlbumPic and
 * setAlbumNetPath all write coverPath, and setTitle writes category. writeToParcel and the Parcel
 * constructor must keep one field order, while the copy constructor and copyFrom each copy a
 * different subset. equals picks its rule from the network flag and sourceType, which is why
 * hashCode is constant.
 */
package com.prisario.mediaplayer.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.filedialog.NamedPathSource;

/**
 * Serves NamedPathSource by giving filePath as the path and thumbnailPath, which setTargetPath
 * also writes, as the display name; no Uri is supplied.
 */
public class MediaItem implements Parcelable, NamedPathSource {
    private String title;
    /**
     * Also the id read by getId and written by setId; isKnownSource, isSupportedSource, isCloud
     * and equals test it against the negative values -1, -5, -6 and -7.
     */
    private int sourceType;
    private int bitrate;
    private int mediaFormat;
    /**
     * Holds the title as well; it starts as an empty string, so getTitle on a new item returns ""
     * rather than null.
     */
    private String category = "";
    /**
     * Starts empty, so isValid is false for a new item until setFilePath or setPath gives it a
     * non-empty value.
     */
    private String filePath = "";
    private long size;
    private int position;
    private long modifiedTime;
    private long addedTime;
    private int track;
    /**
     * isPlayable accepts 1 or 3; setPlayable stores 1 for music, 3 for any other kind, and 0 when
     * disabled.
     */
    private int playState;
    private boolean network;
    /**
     * 0 makes isMusic true and 1 makes isVideo true; any other value satisfies neither. getType
     * and setType reach the same field.
     */
    private int kind;
    private long lastPlayed;
    private int playCount;
    /**
     * Defaults to 1, so isAudio is true until a different media type is set.
     */
    private int mediaType = 1;
    /**
     * Stored as a long but read back through getDuration and getLength as an int, so values above
     * 2147483647 wrap.
     */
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
    /**
     * Shared with the target path and the display name; it starts empty and is carried by neither
     * the Parcel nor the copy constructor.
     */
    private String thumbnailPath = "";
    private float playbackSpeed;
    /**
     * Doubles as the audio track index; a new item reports -100 until a value is set.
     */
    private int folderId = -100;
    /**
     * -1 until set; separate from addedTime, which getDate and getDateTaken read.
     */
    private long dateAdded = -1;
    private int sortIndex = 0;

    /**
     * Builds a placeholder: kind 0 gets category "Music" and every other kind gets "Video", and
     * sourceType -1 makes both isKnownSource and isSupportedSource false. Example:
     * createDefault(1) gives a video item with size 1, position 0 and the fixed album, artist and
     * genre labels.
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

    /**
     * Example: a stored 3000000000 comes back as -1294967296.
     */
    public int getDuration() {
        return (int) duration;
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

    public boolean isMusic() {
        return getKind() == 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isPlayable() {
        // True for state 1 or 3, the two values setPlayable writes for music and non-music items;
        // 0 and any other value read as not playable.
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
     * Example: sourceType -6 is rejected here but accepted by isSupportedSource, while -1 and -5
     * fail both checks and -7 passes both.
     */
    public boolean isKnownSource() {
        return -1 != sourceType && -5 != sourceType && -6 != sourceType;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Tests mediaType, while isMusic and isVideo test kind, so the two can disagree for the same
     * item.
     */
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

    /**
     * Sets only sourceType, which is also the id; everything else keeps its declared default.
     */
    public MediaItem(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    @Override
    public Uri getUri(int index) {
        return null;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @Override
    public String getDisplayName() {
        // Returns the target path stored in thumbnailPath, an empty string until setThumbnailPath
        // or setTargetPath runs.
        return thumbnailPath;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public String getDescription() {
        return null;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getAlbumName() {
        return albumName;
    }

    // The title is the category: the database rows, lists and notification read getCategory().
    public void setTitle(String title) {
        this.category = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastPlayed() {
        return lastPlayed;
    }

    /**
     * Three rules, tried in order. If either item is network, both sourceType and the lower-cased
     * filePath must match. Otherwise a matching sourceType alone is enough, unless it is -6.
     * Failing that, the paths are compared exactly. Example: two local items with sourceType 12
     * and paths /a and /b are equal; with sourceType 12 and 13 they are equal only if both paths
     * are identical, case included.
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

    // equals can match items by path alone across different sourceType values, so every item
    // shares one hash value.
    @Override
    public int hashCode() {
        return 0;
    }

    public int getFolderId() {
        return folderId;
    }

    /**
     * Derives the state from kind, so call setKind or setType first; changing kind afterwards
     * leaves the old 1 or 3 in place.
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
     * Copies only the metadata and placement fields. sourceType, kind, size, duration,
     * dimensions and play statistics on this item are left as they were.
     */
    public void copyFrom(MediaItem mediaItem) {
        // filePath is taken from the source, so afterwards equals and getPath follow the source
        // item's path.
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
     * The read order must match writeToParcel field for field. marked, loaded, enabled and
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
        this.playbackSpeed = in.readFloat();
        this.folderId = in.readInt();
        this.dateAdded = in.readLong();
        this.sortIndex = in.readInt();
        // startTime is the last value on the wire, mirroring writeToParcel; the other fields
        // declared lower down, such as originalId, state, hidden and favourite, are not read and
        // keep their initial values, for example visibility 1 and playMode -1.
        this.startTime = in.readInt();
    }

    /**
     * Field-by-field copy that shares string references. loaded, enabled, thumbnailPath and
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
        // startTime is the only lower-declared field copied; originalId, albumId, state, hidden,
        // favourite and the rest start fresh in the copy.
        this.startTime = mediaItem.startTime;
    }

    /**
     * Lets Parcel readers rebuild items through the Parcel constructor and allocate typed arrays
     * of them.
     */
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
        dest.writeInt(startTime);
    }

    // Members the callers use beyond the fields above. Several names reach the same field: id
    // (sourceType, the row id that equals and hashCode use), album
    // (albumName), artist (artistName), genres (genre), album picture (coverPath), lrc and
    // subtitle path (lyrics), type (kind), play time (lastPlayed), date (addedTime), title
    // (category, which the lists, notification and database read), media from (storage type).
    private int originalId;
    private long albumId;
    private String sourcePath;
    private String targetPath;
    /**
     * -1 marks the item as deleted for isDeleted; setStatus does not write here but into show.
     */
    private int state;
    /**
     * Resume position read by getStartTime, getPlayPosition, getLastPosition and getRememberTime;
     * the long setter truncates it to int. It is the only field from this lower group that the
     * Parcel carries.
     */
    private int startTime;
    private int stateTime;
    /**
     * Also written by setStorageType.
     */
    private int mediaFrom;
    /**
     * Written by setShow, setShowState and setStatus; shouldRaiseShowState is true only for a
     * video item with show 2.
     */
    private int show;
    private int playlistId;
    private int tempId;
    private boolean ringtone;
    /**
     * lrcOffset, lrcPosition and lrcMargin back both the lyric and the subtitle accessors, so the
     * two sets of names change the same values.
     */
    private int lrcOffset;
    private int lrcPosition;
    private int lrcMargin;
    private long decodeType;
    /**
     * Read by both isHidden and isRestricted.
     */
    private boolean hidden;
    private boolean oldHidden;
    private int flag;
    private int sourceId;
    /**
     * Starts at 1 after every constructor, since field initializers run before each constructor
     * body.
     */
    private int visibility = 1;
    private int progress;
    private int playMode = -1;
    private boolean favourite;

    /**
     * Unlike createDefault, sets only the kind, leaving sourceType 0, category empty and size 0,
     * so isKnownSource and isSupportedSource are true.
     */
    public static MediaItem createEmpty(int kind) {
        MediaItem item = new MediaItem();
        item.setKind(kind);
        return item;
    }

    /**
     * The id is sourceType, so setId also changes what equals compares and what isCloud and
     * isKnownSource test.
     */
    public int getId() { return sourceType; }
    public void setId(int id) { this.sourceType = id; }
    public String getTitle() { return category; }
    public void setPath(String path) { this.filePath = path; }
    public int getType() { return kind; }
    public void setType(int type) { this.kind = type; }
    public String getAlbum() { return albumName; }
    public void setAlbum(String album) { this.albumName = album; }
    public String getArtist() { return artistName; }
    public void setArtist(String artist) { this.artistName = artist; }
    public String getGenres() { return genre; }
    public void setGenres(String genres) { this.genre = genres; }
    public long getAlbumId() { return albumId; }
    public void setAlbumId(long albumId) { this.albumId = albumId; }
    /**
     * The album net path, album art path and album picture accessors all read or write coverPath,
     * replacing whatever setCoverPath stored.
     */
    public String getAlbumNetPath() { return coverPath; }
    public void setAlbumNetPath(String path) { this.coverPath = path; }
    public String getAlbumArtPath() { return coverPath; }
    public void setAlbumPic(String path) { this.coverPath = path; }
    public void setAlbumPicture(String path) { this.coverPath = path; }
    /**
     * Lyric and subtitle paths share the lyrics field, so an item holds one of them at a time.
     */
    public String getLrcPath() { return lyrics; }
    public void setLrcPath(String path) { this.lyrics = path; }
    public void setLrc(String path) { this.lyrics = path; }
    public String getSubtitlePath() { return lyrics; }
    public void setSubtitlePath(String path) { this.lyrics = path; }
    public int getSubtitleDelay() { return lrcOffset; }
    public void setSubtitleDelay(int delay) { this.lrcOffset = delay; }
    public void setLrcOffset(int offset) { this.lrcOffset = offset; }
    public int getSubtitlePosition() { return lrcPosition; }
    public void setSubtitlePosition(int position) { this.lrcPosition = position; }
    public void setLrcPosition(int position) { this.lrcPosition = position; }
    public int getSubtitleMargin() { return lrcMargin; }
    public void setSubtitleMargin(int margin) { this.lrcMargin = margin; }
    public void setLrcMargin(int margin) { this.lrcMargin = margin; }
    /**
     * Play time, recent play time and last play time all map to lastPlayed.
     */
    public long getPlayTime() { return lastPlayed; }
    public void setPlayTime(long time) { this.lastPlayed = time; }
    public long getRecentPlayTime() { return lastPlayed; }
    public void setRecentPlayTime(long time) { this.lastPlayed = time; }
    public void setLastPlayTime(long time) { this.lastPlayed = time; }
    /**
     * Date and date taken read addedTime, not dateAdded, which is a separate field with its own -1
     * default.
     */
    public long getDate() { return addedTime; }
    public void setDate(long date) { this.addedTime = date; }
    public long getDateTaken() { return addedTime; }
    public void setDateTaken(long date) { this.addedTime = date; }
    public void setTrack(int track) { this.track = track; }
    public void setRating(int rating) { this.rating = rating; }
    /**
     * Original, old, local and MediaStore id names all share originalId.
     */
    public int getOriginalId() { return originalId; }
    public void setOriginalId(int originalId) { this.originalId = originalId; }
    public void setOldId(int oldId) { this.originalId = oldId; }
    public int getLocalId() { return originalId; }
    public void setLocalId(int localId) { this.originalId = localId; }
    public int getMediaStoreId() { return originalId; }
    public String getSourcePath() { return sourcePath; }
    public void setSourcePath(String sourcePath) { this.sourcePath = sourcePath; }
    // The file operations read the destination through getDisplayName().
    public String getTargetPath() { return thumbnailPath; }
    public void setTargetPath(String targetPath) { this.thumbnailPath = targetPath; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    /**
     * Status goes to show, not state, so isDeleted does not see it.
     */
    public void setStatus(int status) { this.show = status; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    /**
     * Casts away the upper 32 bits, so a long above 2147483647 wraps.
     */
    public void setStartTime(long startTime) { this.startTime = (int) startTime; }
    public int getPlayPosition() { return startTime; }
    public int getLastPosition() { return startTime; }
    public int getRememberTime() { return startTime; }
    public void setRememberTime(int time) { this.startTime = time; }
    public int getStateTime() { return stateTime; }
    public void setStateTime(int stateTime) { this.stateTime = stateTime; }
    public int getMediaFrom() { return mediaFrom; }
    public void setMediaFrom(int mediaFrom) { this.mediaFrom = mediaFrom; }
    public int getShow() { return show; }
    public void setShow(int show) { this.show = show; }
    public void setShowState(int show) { this.show = show; }
    public boolean shouldRaiseShowState() { return isVideo() && show == 2; }
    public void setPlaylistId(int playlistId) { this.playlistId = playlistId; }
    public void setTempId(int tempId) { this.tempId = tempId; }
    public boolean isRingtone() { return ringtone; }
    public void setRingtone(boolean ringtone) { this.ringtone = ringtone; }
    // The audio delay is playbackSpeed: the delay editor and the player use it, and the media tables keep it as audio_sync_offset.
    public float getAudioSyncOffset() { return playbackSpeed; }
    public void setAudioSyncOffset(float offset) { this.playbackSpeed = offset; }
    // The stored audio track is folderId: the player selects it and the hidden-media queries store it as audio_track_index.
    public int getAudioTrackIndex() { return folderId; }
    public void setAudioTrackIndex(int index) { this.folderId = index; }
    public long getDecodeType() { return decodeType; }
    public void setDecodeType(long decodeType) { this.decodeType = decodeType; }
    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }
    public boolean isOldHidden() { return oldHidden; }
    public void setOldHidden(boolean oldHidden) { this.oldHidden = oldHidden; }
    public void setFlag(int flag) { this.flag = flag; }
    public void setStorageType(int storageType) { this.mediaFrom = storageType; }
    public void setSourceId(int sourceId) { this.sourceId = sourceId; }
    public int getVisibility() { return visibility; }
    public void setVisibility(int visibility) { this.visibility = visibility; }
    public boolean isDeleted() { return state == -1; }
    public boolean isRestricted() { return hidden; }
    /**
     * Example: "" and null both give false, "/a" gives true.
     */
    public boolean isValid() { return filePath != null && filePath.length() > 0; }
    /**
     * Lock support is refused for network items and offered for all others.
     */
    public boolean supportsLock() { return !network; }
    public void setProgress(int progress) { this.progress = progress; }
    /**
     * Writes playState directly, so values other than the 0, 1 and 3 used by setPlayable can be
     * stored; isPlayable treats them as not playable.
     */
    public void setPlayedState(int playState) { this.playState = playState; }
    public int getPlayMode() { return playMode; }
    /**
     * Same truncated int as getDuration.
     */
    public int getLength() { return (int) duration; }
    public boolean isFavourite() { return favourite; }
    public void setFavourite(boolean favourite) { this.favourite = favourite; }
}
