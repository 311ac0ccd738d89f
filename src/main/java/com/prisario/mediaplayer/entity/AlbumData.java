/*
 * Carries one album's id, song count, name, artist and two path strings across an Android Parcel,
 * with CREATOR rebuilding it from the same sequence writeToParcel produces.
 */
package com.prisario.mediaplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumData implements Parcelable {
    private int albumId;
    private String albumName;
    private String artist;
    private int songCount;
    private String coverPath;
    private String albumNetPath;

    /**
     * Reads the two ints before the four strings, which is not the declaration order; it must stay
     * in step with writeToParcel, or every field after a mismatch comes back shifted.
     */
    protected AlbumData(Parcel in) {
        albumId = in.readInt();
        songCount = in.readInt();
        albumName = in.readString();
        artist = in.readString();
        coverPath = in.readString();
        albumNetPath = in.readString();
    }

    public static final Creator<AlbumData> CREATOR = new Creator<AlbumData>() {
        @Override
        public AlbumData createFromParcel(Parcel in) {
            return new AlbumData(in);
        }

        @Override
        public AlbumData[] newArray(int size) {
            return new AlbumData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(albumId);
        dest.writeInt(songCount);
        dest.writeString(albumName);
        dest.writeString(artist);
        dest.writeString(coverPath);
        dest.writeString(albumNetPath);
    }


}
