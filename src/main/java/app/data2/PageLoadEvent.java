/*
 * Event carrying one Uri, fixed at construction and read through getUri.
 */
package app.data2;

import android.net.Uri;

public class PageLoadEvent {
    private final Uri uri;

    public PageLoadEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
