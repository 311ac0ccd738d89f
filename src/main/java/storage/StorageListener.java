package storage;

/** Told when a storage volume is mounted or removed. */
public interface StorageListener {
    void onStorageChanged();
}
