/*
 * Plain holder of total and free byte counts for storage.
 */
package app.filetools;

/**
 * 存储总空间
 */
public class StorageStats {
    public long totalBytes;
    public long freeBytes;
}
