package appwall.util;

import java.io.File;
import java.util.UUID;

import util.AppContext;

/**
 * Where the app wall keeps a downloaded image: an address becomes one file in the app's cache;
 * a local path stays as it is.
 */
public class ImageUrlResolver {

    public static String resolve(String url) {
        if (url == null || !url.startsWith("http")) {
            return url;
        }
        File dir = new File(AppContext.getInstance().getContext().getCacheDir(), "appwall");
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes()).toString()).getPath();
    }
}
