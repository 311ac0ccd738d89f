package download;

/**
 * Told when a download needs the storage permission first.
 */
public interface ActionCallback {

    void onPermissionRequired();

    default void onStoragePermissionRequired() {
        onPermissionRequired();
    }

    /** Saving all images of a page also needs the storage permission first. */
    default void saveAllImages() {
        onPermissionRequired();
    }
}
