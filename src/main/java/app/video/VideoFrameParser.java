/*
 * Pulls frames and metadata from video files through one cached MediaMetadataRetriever, reopening
 * it only when a different path is requested. Every public method holds the same lock, so calls
 * from different threads run one at a time and release cannot free the retriever while another
 * call is reading it. Failures are logged and become null or zero results instead of exceptions.
 * After release, the next call opens a fresh retriever.
 */
package app.video;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.prisario.gallery.entity.ImageEntity;

import util.Logger;
import util.StringUtils;

public class VideoFrameParser {

    /**
     * Kept open between calls for the path in dataSource; it is null after release or after a
     * failed open.
     */
    private MediaMetadataRetriever retriever;
    /**
     * Guards retriever and dataSource; obtainRetriever and release re-enter it from methods that
     * already hold it, which Java monitors allow.
     */
    private final Object lock = new Object();
    private String dataSource; // video path

    private MediaMetadataRetriever obtainRetriever(ImageEntity imageEntity) {
        synchronized (lock) {
            // The open retriever is reused for the same path; otherwise the old one is released
            // first, so at most one is open at a time.
            if (retriever == null || !StringUtils.equals(imageEntity.getPath(), dataSource)) {
                release();
                try {
                    // dataSource is set before setDataSource runs; if opening fails the retriever
                    // is released, so later calls for the same path try to open it again.
                    dataSource = imageEntity.getPath();
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(dataSource);
                } catch (Exception e) {
                    Logger.log("VideoFrameParser", e);
                    release();
                } catch (OutOfMemoryError error) {
                    Logger.log("VideoFrameParser", error);
                    release();
                }
            }
            // Null here means opening failed; each caller checks for it before use.
            return retriever;
        }
    }

    public Bitmap getFrameAt(ImageEntity imageEntity, int pos) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = obtainRetriever(imageEntity);
            if (retriever != null) {
                try {
                    // The position is converted from milliseconds to microseconds and 1 is added,
                    // so 2000 ms becomes 2000001 µs; CLOSEST_SYNC returns the nearest sync frame,
                    // not the exact time. The long cast keeps large positions from overflowing
                    // int.
                    return retriever.getFrameAtTime(pos * (long) 1000 + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } catch (Exception e) {
                    Logger.log("VideoFrameParser", e);
                } catch (OutOfMemoryError error) {
                    Logger.log("VideoFrameParser", error);
                }
            }
            return null;
        }
    }

    public Bitmap getScaledFrameAt(ImageEntity imageEntity, int position, int targetWidth, int targetHeight) {
        synchronized (lock) {
            MediaMetadataRetriever retriever = obtainRetriever(imageEntity);
            if (retriever != null) {
                try {
                    // getScaledFrameAtTime needs API 27 (O_MR1); on earlier versions the full-size
                    // frame comes back, so callers cannot rely on the target size.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                        return retriever.getFrameAtTime(position * 1000L + 1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    } else {
                        return retriever.getScaledFrameAtTime(position * 1000L + 1,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC, targetWidth, targetHeight);
                    }
                } catch (Exception e) {
                    Logger.log("VideoFrameParser", e);
                } catch (OutOfMemoryError error) {
                    Logger.log("VideoFrameParser", error);
                }
            }
            return null;
        }
    }

    /**
     * 返回视频信息，宽度、高度、时长、旋转角度
     */
    public int[] getVideoInfo(ImageEntity imageEntity) {
        // Raw strings are read while holding the lock; parsing into ints happens after the lock is
        // released.
        String width = null;
        String height = null;
        String duration = null;
        String rotation = null;
        synchronized (lock) {
            MediaMetadataRetriever retriever = obtainRetriever(imageEntity);
            if (retriever != null) {
                try {
                    width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                } catch (Exception e) {
                    Logger.log("VideoFrameParser", e);
                }
            }
        }
        // Any value that is missing or fails to parse becomes 0 through parseInt's default, so a
        // failed open yields four zeros.
        return new int[]{StringUtils.parseInt(width, 0), StringUtils.parseInt(height, 0), StringUtils.parseInt(duration, 0),
                StringUtils.parseInt(rotation, 0)};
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
                // Cleared in finally so that even when the native release throws, the next call
                // opens a new retriever; dataSource is left as is, but the null check alone forces
                // the reopen.
                retriever = null;
            }
        }
    }

}
