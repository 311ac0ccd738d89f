package files;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.ZipHelper;

/**
 * The shop screens' unzip calls: ZipHelper's unpacking, also on a background thread with a
 * callback when it worked.
 */
public class UnzipHelper extends ZipHelper {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface Callback {
        /** Called on the unzip thread once the zip is unpacked. */
        void onSuccess();
    }

    public static boolean isUnzipped(String zipPath, String dirPath) {
        return checkUnzipped(zipPath, dirPath);
    }

    /** True when the folder is unpacked, unpacking it first when it is not. */
    public static boolean ensureUnzipped(String zipPath, String dirPath) {
        return checkUnzipped(zipPath, dirPath) || unzip(zipPath, dirPath);
    }

    /** Unpacks on the background thread; nothing is reported. */
    public static void startUnzip(String zipPath, String dirPath) {
        unzip(zipPath, dirPath, null);
    }

    public static void unzipQuietly(String zipPath, String dirPath) {
        startUnzip(zipPath, dirPath);
    }

    /** Unpacks on the background thread; the callback runs there when it worked. */
    public static void unzip(final String zipPath, final String dirPath, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (unzip(zipPath, dirPath) && callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
