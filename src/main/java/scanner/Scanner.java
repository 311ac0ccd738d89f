package scanner;

import app.selmevio.Cleaner;

/**
 * A Cleaner that finds the items of its type by scanning storage.
 */
public interface Scanner extends Cleaner {
}
