/*
 * Receives a Glide bitmap load for one media item's cover and hands the result to
 * MusicPlayService. It does so only while that service is alive, running and still playing the
 * same item, so late results for an earlier track are dropped. The static block fixes one square
 * target size used for every load.
 */
package app.mediasession;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.player.PlaybackRouter;

import java.lang.ref.WeakReference;

import util.AppContext;
import app.util2.DensityUtils;
import util.Logger;
import util.ScreenUtils;
import util.VersionCheck;

public class RemoteImageTarget extends CustomTarget<Bitmap> {

    /**
     * Weak so that a pending load does not keep the service from being collected.
     */
    private WeakReference<MusicPlayService> serviceRef;
    private MediaItem mediaItem;
    public static int targetWidth = 0;
    public static int targetHeight = 0;

    static {
        // Runs once, on first use of the class, and reads the application from AppContext, which
        // the new-API branch dereferences.
        Context context = AppContext.getInstance().getApplication();
        if (VersionCheck.isNewApi()) {
            int size = 0;
            Resources resources = context.getResources();
            try {
                // Asks the platform for its maximum media-metadata bitmap dimension. An unknown
                // resource gives id 0 and size 0, which falls through to the 320dp default below.
                int resourceId = resources.getIdentifier("config_mediaMetadataBitmapMaxSize", "dimen", "android");
                size = resourceId != 0 ? resources.getDimensionPixelSize(resourceId) : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Logger.debug) {
                Log.e("RemoteImageTarget", "size:" + size);
            }
            if (size == 0) {
                size = DensityUtils.dpToPx(context, 320.0f);
            }
            targetWidth = targetHeight = size;
        } else {
            targetWidth = targetHeight = ScreenUtils.getScreenSize(context);
        }
    }

    public RemoteImageTarget(MusicPlayService service, MediaItem wantedMedia) {
        // The size is read when each target is built, so changes to the public static fields
        // affect only later targets.
        super(targetWidth, targetHeight);
        serviceRef = new WeakReference<>(service);
        this.mediaItem = wantedMedia;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && mediaItem.equals(PlaybackRouter.getInstance().getCurrentItem())) {
            service.updateCover(mediaItem, null);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeHolderDrawable) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && mediaItem.equals(PlaybackRouter.getInstance().getCurrentItem())) {
            service.updateCover(mediaItem, null);
        }
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        MusicPlayService service = serviceRef.get();
        if (service != null && MusicPlayService.isRunning() && mediaItem.equals(PlaybackRouter.getInstance().getCurrentItem())) {
            service.updateCover(mediaItem, resource);
        }

    }
}
