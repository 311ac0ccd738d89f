/*
 * A lyric file entry that Android can pass between components as a Parcel. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them. Identity rests on the path alone.
 */
package com.prisario.music.entity;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

public class LyricFile implements Parcelable {
    public static final Parcelable.Creator<LyricFile> CREATOR =
            new Parcelable.Creator<LyricFile>() {
                @Override
                public LyricFile createFromParcel(Parcel source) {
                    return new LyricFile(source);
                }

                @Override
                public LyricFile[] newArray(int count) {
                    return new LyricFile[count];
                }
            };
    private long timestamp;
    private String title;
    private String path;
    private String url;
    private boolean selected;
    private int offset;
    private int index;

    public LyricFile() {
    }

    /**
     * Reads must follow writeToParcel's order (timestamp, title, path, url, selected, offset,
     * index), or every later field gets the wrong bytes.
     */
    protected LyricFile(Parcel in) {
        this.timestamp = in.readLong();
        this.title = in.readString();
        this.path = in.readString();
        this.url = in.readString();
        // The boolean travels as one byte: 1 for true, 0 for false.
        this.selected = in.readByte() != 0;
        this.offset = in.readInt();
        this.index = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LyricFile that = (LyricFile) o;

        // Two entries with the same path are equal even if title, url or offset differ.
        return StringUtils.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        // A constant hash still agrees with path-based equals, so every instance falls into the
        // same hash bucket.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeString(this.url);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.offset);
        dest.writeInt(this.index);
    }
}
