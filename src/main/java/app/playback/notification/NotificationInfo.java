/*
 * Contract that the notification builders read from. It supplies the text and artwork for the
 * current item, the play state, and one PendingIntent per action, each created for a given
 * context. MediaNotificationBuilder calls getCoverInfo and getArtwork with size 1, and the factory
 * uses getMediaItem for its video check.
 */
package app.playback.notification;

import android.app.PendingIntent;
import android.content.Context;

import com.prisario.mediaplayer.entity.MediaItem;

import palette.PaletteBitmap;

public interface NotificationInfo {
    PaletteBitmap getCoverInfo(int limitSize);

    int getArtwork(int size, boolean circle);

    String getTitle();

    String getArtist();

    int getSmallIcon();

    PendingIntent getContentIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    PendingIntent getNextIntent(Context context);

    boolean isPlaying();

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getShuffleIntent(Context context);

    PendingIntent getStopIntent(Context context);

    MediaItem getMediaItem();
}
