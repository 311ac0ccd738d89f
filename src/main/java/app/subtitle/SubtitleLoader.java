/*
 * Starts subtitle loading for a media entity by giving the view the entity at once and queuing the
 * file search on a background executor.
 */
package app.subtitle;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.mediaplayer.subtitle.view.SubtitleView;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SubtitleLoader {

    /**
     * With at most one thread and an unbounded queue, searches run one at a time in the order they
     * were submitted.
     */
    public static final Executor executor = new ThreadPoolExecutor(0, 1, 100L,
            TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>());

    public static void loadSubtitle(ImageEntity entity, SubtitleView subtitleView) {
        subtitleView.setEntity(entity);
        executor.execute(new SubtitleSearchTask(entity));
    }
}
