/*
 * Describes one download: its id, source url, local path, size counters, speed, media type,
 * modification time and a status code, and carries them between components as a Parcelable.
 * Identity comes from id alone, through equals and hashCode, so two instances with different
 * progress still compare equal and collide in sets and maps. getProgress and isFailed work out
 * derived state from the size counters and the status. The Parcel constructor and writeToParcel
 * must keep the same field order.
 */
package com.prisario.browser.module.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @ClassName: DownloadFile
 * @PackageName: com.prisario.browser.module.download
 * @Description: 下载文件
 */
public class DownloadFile implements Parcelable {
   private long id;
   private String fileName;
   /**
    * Starts at 2, the value isFailed treats as failed, so a new instance reports failure until
    * setStatus assigns another code.
    */
   private int status = 2;
   private String url;
   private String localUrl;
   private long currentSize;
   private long totalSize;
   private String mediaType;
   private long lastModifiedTime;
   private long speed;

   public DownloadFile(long id) {
      this.id = id;
   }

   /**
    * The reads must mirror the write order in writeToParcel field for field. A mismatch shifts
    * every later value, because Parcel reads are positional.
    */
   protected DownloadFile(Parcel parcel) {
      this.id = parcel.readLong();
      this.fileName = parcel.readString();
      this.status = parcel.readInt();
      this.url = parcel.readString();
      this.localUrl = parcel.readString();
      this.currentSize = parcel.readLong();
      this.totalSize = parcel.readLong();
      this.mediaType = parcel.readString();
      this.lastModifiedTime = parcel.readLong();
      this.speed = parcel.readLong();
   }

   public static final Creator CREATOR = new DownloadFileCreator();

   public final long getId() {
      return this.id;
   }

   public final void setStatus(int status) {
      this.status = status;
   }

   public final void setCurrentSize(long currentSize) {
      this.currentSize = currentSize;
   }

   public final void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public final String getFileName() {
      return this.fileName;
   }

   public final void setTotalSize(long totalSize) {
      this.totalSize = totalSize;
   }

   public final void setUrl(String url) {
      this.url = url;
   }

   public final String getUrl() {
      return this.url;
   }

   public final void setLastModifiedTime(long lastModifiedTime) {
      this.lastModifiedTime = lastModifiedTime;
   }

   public final void setLocalUrl(String localUrl) {
      this.localUrl = localUrl;
   }

   public final String getLocalUrl() {
      return this.localUrl;
   }

   public final void setSpeed(long speed) {
      this.speed = speed;
   }

   public final void setMediaType(String mediaType) {
      this.mediaType = mediaType;
   }

   public final long getCurrentSize() {
      return this.currentSize;
   }

   public final long getTotalSize() {
      return this.totalSize;
   }

   public final String getMediaType() {
      return this.mediaType;
   }

   public final long getLastModifiedTime() {
      return this.lastModifiedTime;
   }

   public final long getSpeed() {
      return this.speed;
   }

   public final int getProgress() {
      // Divides in float and truncates to int: currentSize 512 and totalSize 2048 give 25. If
      // either size is zero or negative the result is 0, which also avoids dividing by zero. There
      // is no upper clamp, so currentSize above totalSize yields more than 100.
      return this.totalSize > 0L && currentSize > 0L ? (int) (((float) currentSize) * 100 / ((float) totalSize)) : 0;
   }

   public final boolean isFailed() {
      // A negative totalSize also counts as failure, whatever the status is.
      return this.status == 2 || totalSize < 0L;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.id);
      dest.writeString(this.fileName);
      dest.writeInt(this.status);
      dest.writeString(this.url);
      dest.writeString(this.localUrl);
      dest.writeLong(this.currentSize);
      dest.writeLong(this.totalSize);
      dest.writeString(this.mediaType);
      dest.writeLong(this.lastModifiedTime);
      dest.writeLong(this.speed);
   }

   @Override
   public boolean equals(Object object) {
      if (this == object) return true;
      if (object == null || getClass() != object.getClass()) return false;
      DownloadFile that = (DownloadFile) object;
      // Only id is compared, so file name, sizes and status play no part in equality.
      return id == that.id;
   }

   @Override
   public int hashCode() {
      // Folds the 64-bit id into 32 bits by xoring its high and low halves. This matches equals,
      // because both use only id.
      return (int) (id ^ (id >>> 32));
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public String toString() {
      return "DownloadFile{" +
              "id=" + id +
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
}
