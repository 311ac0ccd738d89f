package image;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import palette.PaletteBitmap;
import notification.NotificationInfo;
import app.player.PlaybackRouter;
import util.AppContext;
import app.util2.DensityUtils;
import util.Logger;

import e5.c_2;
import f5.b_2;

/**
 * Glide target that refreshes the playback notification with the cover and its palette, or with
 * the default image.
 */
public class NotificationImageTarget extends c_2<PaletteBitmap> {

    private MusicPlayService service;
    private MediaItem item;
    /**
     * A fixed 120dp request size for notification artwork.
     */
    private static final int size = DensityUtils.dp2px(AppContext.getInstance().getContext(), 120f);

    public NotificationImageTarget(MusicPlayService service, MediaItem item) {
        super(size, size);
        this.service = service;
        this.item = item;
    }

    @Override
    public void d(Drawable placeholder) {
        service.updateNotification(new NotificationInfo(item, PlaybackRouter.getInstance().isShuffling(), PaletteBitmap.getDefault()));
    }

    @Override
    public void h(Drawable errorDrawable) {
        service.updateNotification(new NotificationInfo(item, PlaybackRouter.getInstance().isShuffling(), PaletteBitmap.getDefault()));
    }

    @Override
    public void c(PaletteBitmap object, final b_2<? super PaletteBitmap> transition) {
        if (Logger.DEBUG)
            Log.e("NotificationImageTarget", "onResourceReady");
        // The current item may have changed while loading; the cover is only used if this item is
        // still playing, otherwise the default is shown.
        if (item.equals(PlaybackRouter.getInstance().getCurrentItem())) {
            service.updateNotification(new NotificationInfo(item, PlaybackRouter.getInstance().isShuffling(), object));
        } else {
            service.updateNotification(new NotificationInfo(item, PlaybackRouter.getInstance().isShuffling(), PaletteBitmap.getDefault()));
        }
    }
}
