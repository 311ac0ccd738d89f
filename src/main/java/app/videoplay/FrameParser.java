/*
 * Reads frames and basic metadata from video files through one MediaMetadataRetriever that stays
 * open for the last path used. prepareRetriever opens a new retriever only when the path differs
 * or none is open. getFrame and getVideoInfo hold the same lock while using it, so calls from
 * several threads run one at a time. A failure to open leaves the retriever null, so callers get
 * null or zeros and the next call tries again.
 */
package app.videoplay;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.prisario.mediaplayer.entity.MediaItem;

import util.Logger;
import util.StringUtils;

public class FrameParser {
    private final Object lock = new Object();
    private MediaMetadataRetriever retriever;
    private String path;

    private MediaMetadataRetriever prepareRetriever(MediaItem item) {
        synchronized (lock) {
            // The lock is reentrant, so calling release here while already holding it does not
            // block.
            if (retriever == null || !StringUtils.equals(item.getPath(), path)) {
                release();
                try {
                    path = item.getPath();
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(path);
                } catch (Exception e) {
                    Logger.log("VideoFrameParser", e);
                    release();
                } catch (OutOfMemoryError e) {
                    Logger.log("VideoFrameParser", e);
                    release();
                }
            }
            return retriever;
        }
    }

    public Bitmap getFrame(MediaItem item, int timeMs) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = prepareRetriever(item);
            if (retriever != null) {
                // E.g. 2000 ms becomes 2,000,001 µs, and CLOSEST_SYNC returns the sync frame
                // nearest that time; errors, including running out of memory, fall through to
                // null.
                try {
                    // the retriever expects microseconds
                    return retriever.getFrameAtTime(timeMs * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception e) {
                    Logger.log("VideoFrameParser", e);
                } catch (OutOfMemoryError e) {
                    Logger.log("VideoFrameParser", e);
                }
            }
            return null;
        }
    }

    public int[] getVideoInfo(MediaItem item) {
        synchronized (lock) {
            String width = null;
            String height = null;
            String duration = null;
            String orientation = null;
            MediaMetadataRetriever retriever = prepareRetriever(item);
            if (retriever != null) {
                try {
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                } catch (Exception e) {
                    Logger.log("VideoFrameParser", e);
                }
            }
            // The order is width, height, duration, rotation; any missing or unparsable value
            // becomes 0.
            return new int[]{
                    StringUtils.parseInt(width, 0),
                    StringUtils.parseInt(height, 0),
                    StringUtils.parseInt(duration, 0),
                    StringUtils.parseInt(orientation, 0)
            };
        }
    }

    public void release() {
        synchronized (lock) {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                Logger.log("VideoFrameParser", e);
            } finally {
                // Cleared even if release throws; path stays set, but the null retriever makes the
                // next prepareRetriever reopen.
                retriever = null;
            }
        }
    }
}
