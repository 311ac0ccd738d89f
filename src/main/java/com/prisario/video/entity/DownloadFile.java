/*
 * Parcelable record of one download: source URL, file name, save path, date, state, progress, byte
 * counts, retry count and an id. Equality and hash code use only url, so records for the same URL
 * are equal and collapse in hash sets whatever their progress or state. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.prisario.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Objects;

public class DownloadFile implements Parcelable {
  private String url;
  private String fileName;
  private String savePath;
  private long downloadDate;
  private int downloadState;
  private int progress;
  private long totalSize;
  private long completedBytes;
  private int retryCount;
  private int downloadId;

  public DownloadFile() {}

  /**
   * Reads in the exact order writeToParcel writes, from downloadId through retryCount; reordering
   * either side misaligns every later field.
   */
  protected DownloadFile(Parcel in) {
    downloadId = in.readInt();
    url = in.readString();
    fileName = in.readString();
    savePath = in.readString();
    downloadDate = in.readLong();
    downloadState = in.readInt();
    progress = in.readInt();
    totalSize = in.readLong();
    completedBytes = in.readLong();
    retryCount = in.readInt();
  }

  /**
   * Required by Parcelable to rebuild instances, and arrays of them, from a Parcel.
   */
  public static final Creator<DownloadFile> CREATOR =
      new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel in) {
          return new DownloadFile(in);
        }

        @Override
        public DownloadFile[] newArray(int size) {
          return new DownloadFile[size];
        }
      };

  public long getCompletedBytes() {
    return completedBytes;
  }

  public long getDownloadDate() {
    return downloadDate;
  }

  public int getProgress() {
    return progress;
  }

  public int getDownloadState() {
    return downloadState;
  }

  @Override
  public int describeContents() {
    // 0 means the parcel carries no file descriptors.
    return 0;
  }

  public int getRetryCount() {
    return retryCount;
  }

  @Override
  public boolean equals(Object o) {
    // Only url is compared. The getClass check makes a subclass instance never equal a plain one,
    // and two null urls compare equal through Objects.equals.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DownloadFile that = (DownloadFile) o;
    return Objects.equals(url, that.url);
  }

  public String getFileName() {
    return fileName;
  }

  public String getSavePath() {
    return savePath;
  }

  public long getTotalSize() {
    return totalSize;
  }

  @Override
  public int hashCode() {
    // Built from url alone, matching equals.
    return Objects.hash(url);
  }

  public String getUrl() {
    return url;
  }

  public void setCompletedBytes(long completedBytes) {
    this.completedBytes = completedBytes;
  }

  public void setDownloadDate(long downloadDate) {
    this.downloadDate = downloadDate;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public void setDownloadState(int downloadState) {
    this.downloadState = downloadState;
  }

  public void setDownloadId(int downloadId) {
    this.downloadId = downloadId;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setSavePath(String savePath) {
    this.savePath = savePath;
  }

  public void setTotalSize(long totalSize) {
    this.totalSize = totalSize;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @NonNull
  @Override
  public String toString() {
    // Includes the id, url, savePath, date and state only; progress, sizes, fileName and
    // retryCount are left out.
    return "DownloadFile{"
        + "id="
        + downloadId
        + ", url='"
        + url
        + '\''
        + ", savePath='"
        + savePath
        + '\''
        + ", downloadDate="
        + downloadDate
        + ", downloadState="
        + downloadState
        + '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the Parcel constructor's read order field for field.
    dest.writeInt(downloadId);
    dest.writeString(url);
    dest.writeString(fileName);
    dest.writeString(savePath);
    dest.writeLong(downloadDate);
    dest.writeInt(downloadState);
    dest.writeInt(progress);
    dest.writeLong(totalSize);
    dest.writeLong(completedBytes);
    dest.writeInt(retryCount);
  }
}
