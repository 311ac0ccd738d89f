/*
 * A plain record of one media file's metadata, with public mutable fields. equals and hashCode
 * read only id, bucketId and filePath, so two entities match on those three fields whatever their
 * other fields hold. toString prints every field for logging.
 */
package app.media.entity;

/**
 * Changing id, bucketId or filePath after the object is put in a HashSet or used as a HashMap key
 * changes its hash, and it can no longer be found there.
 */
public class FileEntity {

   public long id;                     // 文件ID

   public String title;                // 图片描述

   public long bucketId;               // 所属相册ID

   public String bucketName;           // 所属相册名称

   public String displayName;          // 文件名

   public String mimeType;             // 文件的类型

   public String filePath;             // 文件的完整路径

   public long size;                   // 文件的大小

   public int width;                   // 图片的宽度

   public int height;                  // 图片的高度

   public double latitude;             // 图片获取的纬度

   public double longitude;            // 图片获取的经度

   public long dateTaken;              // 图片获取的时间

   public int orientation;             // 方向

   public long duration;               // 持续时间

   public String resolution;           // 分辨率

   public String bookmark;             // 最后播放位置

   public String privateFlag;          // 是否为隐私空间

   public int albumId;                 // 专辑ID

   public String album;                // 专辑名称

   public String artist;               // 艺术家名称

   public String genres;               // 流派名称

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      // Because the check is instanceof, a subclass instance can equal a FileEntity that has the
      // same three fields.
      if (!(obj instanceof FileEntity)) {
         return false;
      }

      FileEntity other = (FileEntity) obj;

      if (this.id != other.id) {
         return false;
      }

      if (this.bucketId != other.bucketId) {
         return false;
      }
      // hashCode uses the same fields, so equal entities land in the same hash
      // bucket of a HashSet or HashMap.
      return filePath != null ? filePath.equals(other.filePath) : other.filePath == null;
   }

   @Override
   public int hashCode() {
      // Each long is folded into an int by XOR of its upper and lower halves, as Long.hashCode
      // does; for id = 2^32 + 1, both halves are 1 and cancel to 0.
      int result = (int) (id ^ (id >>> 32));
      result = 31 * result + (int) (bucketId ^ (bucketId >>> 32));
      // A null filePath contributes 0, which matches equals, where two null paths count as equal.
      result = 31 * result + (filePath != null ? filePath.hashCode() : 0);
      return result;
   }

   @Override
   public String toString() {
      // Labels filePath as data and privateFlag as isPrivate, so log output uses those names
      // rather than the field names.
      return "FileEntity{" +
             "id=" + id +
             ", title='" + title + '\'' +
             ", bucketId=" + bucketId +
             ", bucketName='" + bucketName + '\'' +
             ", displayName='" + displayName + '\'' +
             ", mimeType='" + mimeType + '\'' +
             ", data='" + filePath + '\'' +
             ", size=" + size +
             ", width=" + width +
             ", height=" + height +
             ", latitude=" + latitude +
             ", longitude=" + longitude +
             ", dateTaken=" + dateTaken +
             ", orientation=" + orientation +
             ", duration=" + duration +
             ", resolution='" + resolution + '\'' +
             ", bookmark='" + bookmark + '\'' +
             ", isPrivate='" + privateFlag + '\'' +
             ", albumId=" + albumId +
             ", album='" + album + '\'' +
             ", artist='" + artist + '\'' +
             ", genres='" + genres + '\'' +
             '}';
   }
}
