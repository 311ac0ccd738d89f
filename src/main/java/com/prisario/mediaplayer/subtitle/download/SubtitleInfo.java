/*
 * Carries one subtitle search result as a mutable bean that Android can pass between components as
 * a Parcelable: title, size, language code and display name, format, encoding, id and download
 * link. Values come in through the setters, go out field by field in writeToParcel, and come back
 * through CREATOR, which calls the Parcel constructor.
 */
package com.prisario.mediaplayer.subtitle.download;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleInfo implements Parcelable {

    private String mTitle;
    private long mSize;
    private String mLanguage;
    private String mLanguageName;
    private String mFormat;
    private String mEncoding;
    private String mId;
    private String mDownloadUrl;

    public SubtitleInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later value into the wrong field.
     */
    protected SubtitleInfo(Parcel in) {
        mTitle = in.readString();
        mSize = in.readLong();
        mLanguage = in.readString();
        mLanguageName = in.readString();
        mFormat = in.readString();
        mEncoding = in.readString();
        mId = in.readString();
        mDownloadUrl = in.readString();
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getLanguageName() {
        return mLanguageName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public long getSize() {
        return mSize;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeLong(mSize);
        dest.writeString(mLanguage);
        dest.writeString(mLanguageName);
        dest.writeString(mFormat);
        dest.writeString(mEncoding);
        dest.writeString(mId);
        dest.writeString(mDownloadUrl);
    }


    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setLanguageName(String languageName) {
        mLanguageName = languageName;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        // Lists every field, the id and download link included.
        return "SubtitleInfo{" +
                "mTitle='" + mTitle + '\'' +
                ", mSize=" + mSize +
                ", mLanguage='" + mLanguage + '\'' +
                ", mLanguageName='" + mLanguageName + '\'' +
                ", mFormat='" + mFormat + '\'' +
                ", mEncoding='" + mEncoding + '\'' +
                ", mId='" + mId + '\'' +
                ", mDownloadUrl='" + mDownloadUrl + '\'' +
                '}';
    }

    /**
     * Parcel uses this to rebuild instances; newArray returns an array of nulls of the requested
     * length.
     */
    public static final Creator<SubtitleInfo> CREATOR = new Creator<SubtitleInfo>() {
        @Override
        public SubtitleInfo createFromParcel(Parcel in) {
            return new SubtitleInfo(in);
        }

        @Override
        public SubtitleInfo[] newArray(int size) {
            return new SubtitleInfo[size];
        }
    };

    // Names the gallery subtitle dialogs (dialogs.SubtitleDialog/SubtitleDialog2) read these fields by.
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * getName is an alias for the title and getDescription for the language display name.
     */
    public String getName() {
        return mTitle;
    }

    public String getDescription() {
        return mLanguageName;
    }
}
