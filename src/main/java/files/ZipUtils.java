package files;

/**
 * The frame list's name for the unzip helper.
 */
public class ZipUtils extends UnzipHelper {

    /** The zip was unpacked into its folder. */
    public static boolean isReady(String zipPath, String dirPath) {
        return checkUnzipped(zipPath, dirPath);
    }
}
