/*
 * Describes one download as a Parcelable record: id, file name, status, source and local location,
 * current and total size, media type, last-modified time and speed. writeToParcel and the private
 * Parcel constructor move ten fields in one fixed order, and CREATOR rebuilds instances from a
 * Parcel. Equality needs both the id and the URL to match, while the hash uses the id only.
 */
package com.android.webviewlib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFile implements Parcelable {
    private long fileId;
    private String fileName;
    /**
     * A new instance starts with status 2 until a setter or the Parcel constructor replaces it.
     */
    private int status = 2;
    private String url;
    private String localUrl;
    private long currentSize;
    private long totalSize;
    private String mediaType;
    private boolean resumable = true; // 是否支持断点续传 默认是支持
    private long lastModifiedTime;
    private long speed;

    public DownloadFile(long id) {
        this.fileId = id;
    }

    /**
     * Mirrors writeToParcel field by field. resumable is not in the parcel, so a rebuilt instance
     * keeps its initial value of true.
     */
    private DownloadFile(Parcel in) {
        fileId = in.readLong();
        fileName = in.readString();
        status = in.readInt();
        url = in.readString();
        localUrl = in.readString();
        currentSize = in.readLong();
        totalSize = in.readLong();
        mediaType = in.readString();
        lastModifiedTime = in.readLong();
        speed = in.readLong();
    }

    public String getFileName() {
        return fileName;
    }

    public String getMediaType() {
        return mediaType;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DownloadFile lh = (DownloadFile)obj;
        // URLs are compared in a null-safe way: two null URLs match, but a null and a non-null URL
        // do not.
        return lh.fileId == fileId && (url == null ? lh.url == null : url.equals(lh.url));
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeString(fileName);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(localUrl);
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeString(mediaType);
        dest.writeLong(lastModifiedTime);
        dest.writeLong(speed);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its two halves. For example, id 0x100000002
        // gives 1 ^ 2 = 3. Hashing only the id keeps equal objects, which share both id and URL,
        // at the same hash.
        return (int) (fileId ^ (fileId >>> 32));
    }

    @Override
    public String toString() {
        return "DownloadFile{" +
                "id=" + fileId +
                ", fileName='" + fileName + '\'' +
                ", status=" + status +
                ", url='" + url + '\'' +
                ", localUrl='" + localUrl + '\'' +
                ", currentSize=" + currentSize +
                ", totalSize=" + totalSize +
                ", mediaType='" + mediaType + '\'' +
                ", lastModifiedTime=" + lastModifiedTime +
                ", speed=" + speed +
                '}';
    }

    public static final Creator<DownloadFile> CREATOR = new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel in) {
            return new DownloadFile(in);
        }

        @Override
        public DownloadFile[] newArray(int size) {
            return new DownloadFile[size];
        }
    };
}
