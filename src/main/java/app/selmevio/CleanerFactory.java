/*
 * Maps an integer type to a newly created scanner. Types not listed return null, so callers must
 * check the result.
 */
package app.selmevio;

import app.scanner.AudioScanTask;
import app.scanner.DocumentScanTask;
import app.scanner.DownloadScanner;
import app.scanner.LargeFileScanTask;
import app.scanner.ScreenshotScanTask;
import app.scanner.SimilarPhotoScanner;
import app.scanner.SmallFileScanner;
import app.scanner.VideoScanner;

public class CleanerFactory {

    /**
     * Each call builds a new instance. For example, 14 gives a LargeFileScanTask and 9 gives null.
     */
    public static Cleaner createTask(int type) {
        switch (type) {
            case 5:
                return new AudioScanTask();
            case 6:
                return new VideoScanner();
            case 7:
                return new DocumentScanTask();
            case 8:
                return new DownloadScanner();
            case 12:
                return new ScreenshotScanTask();
            case 13:
                return new SmallFileScanner();
            case 14:
                return new LargeFileScanTask();
            case 15:
                return new SimilarPhotoScanner();
            default:
                return null;
        }
    }

    public static Cleaner create(int type) {
        return createTask(type);
    }
}
