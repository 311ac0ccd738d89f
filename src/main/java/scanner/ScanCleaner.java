package scanner;

import app.scanner.LargeFileScanTask;

/**
 * Cleaner for the large-file groups (type 14) handed to the large-file screens.
 */
public class ScanCleaner extends LargeFileScanTask {
}
