/*
 * Offers two static helpers: a progress refresh interval that grows with media duration, and a
 * data-source setter for MediaMetadataRetriever.
 */
package app.player;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.prisario.mediaplayer.entity.MediaItem;

import java.io.File;

import util.AppContext;
import util.Logger;
import util.VersionCheck;

public class MediaNativeUtil {
    public static int getUpdateInterval(int dur) {
        // For example, a 45 s item (45000 ms) falls in the under-60 s band and refreshes every 300
        // ms; 120 s or more gives 1000 ms.
        if (dur < 30 * 1000) return 100;
        if (dur < 60 * 1000) return 300;
        if (dur < 120 * 1000) return 600;
        return 1000;
    }

    public static void setDataSource(MediaMetadataRetriever retriever, MediaItem mediaItem) {
        // 文件不可直接读取时，改用媒体库的content uri
        if (VersionCheck.isScopedStorage() && !new File(mediaItem.getPath()).canRead()) {
            try {
                retriever.setDataSource(AppContext.getInstance().getContext(),
                        ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaItem.getMediaStoreId()));
                return;
            } catch (Exception e) {
                Logger.error("MediaNativeUtil", e);
            }
        }
        retriever.setDataSource(mediaItem.getPath());
    }
}
