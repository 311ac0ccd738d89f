package image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a page's favicon, or the given placeholder while the page has none. */
public class FaviconLoader {

    public static void loadFavicon(ImageView view, Bitmap favicon, int placeholder) {
        if (view == null) return;
        if (favicon != null && !favicon.isRecycled()) {
            view.setImageBitmap(favicon);
        } else {
            view.setImageResource(placeholder);
        }
    }
}
