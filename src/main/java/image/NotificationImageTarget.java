/*
 * Receives a palette-bearing bitmap from Glide at a 120 dp square and has the play service rebuild
 * the notification for its item. A failed or cleared load falls back to the default palette
 * bitmap. A result that arrives once another item is current also gets the default. Each update
 * reads the live playing state from PlaybackRouter.
 */
package image;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import palette.PaletteBitmap;
import app.notification.music.MusicNotificationInfo;
import app.player.PlaybackRouter;
import util.AppContext;
import app.util2.DensityUtils;
import util.Logger;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class NotificationImageTarget extends CustomTarget<PaletteBitmap> {

    private MusicPlayService service;
    private MediaItem item;
    /**
     * Computed once when the class loads, so AppContext must already hold a context before the
     * first target is created.
     */
    private static final int size = DensityUtils.dp2px(AppContext.getInstance().getContext(), 120f);

    public NotificationImageTarget(MusicPlayService service, MediaItem item) {
        super(size, size);
        this.service = service;
        this.item = item;
    }

    @Override
    public void onLoadFailed(Drawable placeholder) {
        service.updateNotification(new MusicNotificationInfo(item, PlaybackRouter.getInstance().isPlaying(), PaletteBitmap.getDefault()));
    }

    @Override
    public void onLoadCleared(Drawable errorDrawable) {
        service.updateNotification(new MusicNotificationInfo(item, PlaybackRouter.getInstance().isPlaying(), PaletteBitmap.getDefault()));
    }

    @Override
    public void onResourceReady(PaletteBitmap object, final Transition<? super PaletteBitmap> transition) {
        if (Logger.DEBUG)
            Log.e("NotificationImageTarget", "onResourceReady");
        // The loaded image is shown only while this target's item is still the current one.
        if (item.equals(PlaybackRouter.getInstance().getCurrentItem())) {
            service.updateNotification(new MusicNotificationInfo(item, PlaybackRouter.getInstance().isPlaying(), object));
        } else {
            service.updateNotification(new MusicNotificationInfo(item, PlaybackRouter.getInstance().isPlaying(), PaletteBitmap.getDefault()));
        }
    }
}
