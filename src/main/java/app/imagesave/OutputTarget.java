/*
 * Save destination: openStream first, then finish once with that stream and its outcome.
 */
package app.imagesave;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface OutputTarget {
    void finish(OutputStream outputStream, boolean success);

    OutputStream openStream() throws FileNotFoundException;
}
