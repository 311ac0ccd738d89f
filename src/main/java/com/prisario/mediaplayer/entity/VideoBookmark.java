/*
 * Records a saved position in a video, with its own id, the video id, a title, a position and a
 * time, and carries it across a Parcel. equals and hashCode both use the video id, position, time
 * and title, but not the bookmark id. The alias accessors at the end map other names onto these
 * fields.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoBookmark implements Parcelable {
    private int bookmarkId;
    private int videoId;
    private String title;
    private int position;
    private long time;

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public long getTime() {
        return time;
    }

    public int getBookmarkId() {
        return bookmarkId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getVideoId() {
        return videoId;
    }

    public VideoBookmark() {
    }

    /**
     * bookmarkId is not compared, so two stored bookmarks with different ids but the same video,
     * position, time and title are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoBookmark bookmark = (VideoBookmark) o;
        return videoId == bookmark.videoId &&
                position == bookmark.position &&
                time == bookmark.time &&
                title.equals(bookmark.title);
    }

    @Override
    public int hashCode() {
        int result = videoId;
        result = 31 * result + position;
        // Folds the long into an int by xoring its halves; example: time 0x100000002 gives 1 xor 2
        // = 3.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setBookmarkId(int bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    /**
     * Order is bookmarkId, videoId, title, position, time; the Parcel constructor reads the same
     * sequence, and path is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bookmarkId);
        dest.writeInt(this.videoId);
        dest.writeString(this.title);
        dest.writeInt(this.position);
        dest.writeLong(this.time);
    }

    protected VideoBookmark(Parcel in) {
        this.bookmarkId = in.readInt();
        this.videoId = in.readInt();
        this.title = in.readString();
        this.position = in.readInt();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<VideoBookmark> CREATOR = new Parcelable.Creator<VideoBookmark>() {
        @Override
        public VideoBookmark createFromParcel(Parcel source) {
            return new VideoBookmark(source);
        }

        @Override
        public VideoBookmark[] newArray(int size) {
            return new VideoBookmark[size];
        }
    };

    // Names the callers use for the fields above: id (bookmarkId), media id (videoId), name
    // (title), book time (time).
    private String path;

    public int getId() { return bookmarkId; }
    public void setId(int id) { this.bookmarkId = id; }
    public int getMediaId() { return videoId; }
    public void setMediaId(int mediaId) { this.videoId = mediaId; }
    public String getName() { return title; }
    public void setName(String name) { this.title = name; }
    /**
     * Book time and create time both read and write the same time field, so setting one replaces
     * the other.
     */
    public long getBookTime() { return time; }
    public void setBookTime(long bookTime) { this.time = bookTime; }
    public long getCreateTime() { return time; }
    public void setCreateTime(long createTime) { this.time = createTime; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
}
