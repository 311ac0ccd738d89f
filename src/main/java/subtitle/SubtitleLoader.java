package subtitle;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a media item's subtitle to the subtitle views of the player; a reload hands it again to
 * every view that shows that item.
 */
public class SubtitleLoader {
    private static final List<WeakReference<SubtitleView>> views = new CopyOnWriteArrayList<>();

    public static void loadSubtitle(MediaItem item, SubtitleView view) {
        if (view == null) {
            return;
        }
        boolean known = false;
        for (WeakReference<SubtitleView> ref : views) {
            if (ref.get() == view) {
                known = true;
            }
        }
        if (!known) {
            views.add(new WeakReference<>(view));
        }
        view.setMediaItem(item);
    }

    public static void reloadSubtitle(MediaItem item) {
        for (Iterator<WeakReference<SubtitleView>> it = views.iterator(); it.hasNext(); ) {
            WeakReference<SubtitleView> ref = it.next();
            SubtitleView view = ref.get();
            if (view == null) {
                views.remove(ref);
            } else if (item != null && item.equals(view.getMediaItem())) {
                view.setMediaItem(item);
            }
        }
    }

    /** Name the video player uses. */
    public static void load(MediaItem item, SubtitleView view) {
        loadSubtitle(item, view);
    }
}
