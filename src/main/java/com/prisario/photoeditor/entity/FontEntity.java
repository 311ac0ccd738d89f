/*
 * Holds one shop font as five strings and lets it travel between screens as a Parcelable. The
 * parcel constructor reads the strings back in the same order writeToParcel writes them: name,
 * preview image, download URL, zip path, unzip folder. FontEntityGroup.listFromJson builds these
 * from the shop index, and CollageParams carries one inside its own parcel.
 */
package com.prisario.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloadable font of the material shop: the URL, the zip it is saved to, the folder it is
 * unpacked into and a preview image.
 */
public class FontEntity implements Parcelable {
    private String name;
    private String thumbPath;
    private String downloadPath;
    private String savePath;
    private String unzipPath;

    public FontEntity(String name, String thumbPath, String downloadPath, String savePath, String unzipPath) {
        this.name = name;
        this.thumbPath = thumbPath;
        this.downloadPath = downloadPath;
        this.savePath = savePath;
        this.unzipPath = unzipPath;
    }

    /**
     * Java evaluates the arguments left to right, so the five reads fill the fields in the order
     * writeToParcel writes them; reordering either side silently swaps fields, since all five are
     * strings.
     */
    protected FontEntity(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getName() {
        return name;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(thumbPath);
        dest.writeString(downloadPath);
        dest.writeString(savePath);
        dest.writeString(unzipPath);
    }

    public static final Creator<FontEntity> CREATOR = new Creator<FontEntity>() {
        @Override
        public FontEntity createFromParcel(Parcel in) {
            return new FontEntity(in);
        }

        @Override
        public FontEntity[] newArray(int size) {
            return new FontEntity[size];
        }
    };
}
