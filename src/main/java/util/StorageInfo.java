package util;

/**
 * Total and free bytes of one storage volume.
 */
public class StorageInfo {

    public long total;
    public long free;

    public StorageInfo(long total, long free) {
        this.total = total;
        this.free = free;
    }
}
