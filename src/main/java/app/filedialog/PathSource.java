/*
 * Supplies a URI for a request code, plus a title and a path.
 */
package app.filedialog;

import android.net.Uri;

public interface PathSource {

    Uri getUri(int requestCode);

    String getTitle();

    String getPath();
}
