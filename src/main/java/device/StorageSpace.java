package device;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of the device's primary storage.
 */
public class StorageSpace {

    /** Bytes available to the app on the primary external storage, 0 when it cannot be read. */
    public static long getAvailable() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
