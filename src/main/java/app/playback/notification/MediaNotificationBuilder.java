/*
 * Builds the ongoing, media-style playback notification from a NotificationInfo. It makes sure the
 * channel exists on Oreo and later, then sets the title, artist and artwork. It adds five actions,
 * applies the palette-based colour and attaches the media session token when a session exists.
 */
package app.playback.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import app.playback.PlaybackController;
import app.res.DrawableRes;
import palette.PaletteBitmap;
import util.DeviceUtils;
import util.VersionCheck;
import compat.ChannelFactory;
import app.playmode.AudioModeUtil;
import app.mediasession.MediaSessionManager;

public class MediaNotificationBuilder extends ThemedNotificationBuilder {
    public MediaNotificationBuilder(Context context, boolean darkMode) {
        super(context, darkMode);
    }

    @Override
    @SuppressLint("NewApi")
    public Notification build(NotificationInfo notificationInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getPackageName());
        if (VersionCheck.isAtLeastOreo()) {
            // The channel is created only once, with low importance, public lockscreen visibility
            // and no badge. Below Oreo, visibility is set on the builder instead.
            if (notificationManager.getNotificationChannel("video_play_channel_1") == null) {
                NotificationChannel channel = ChannelFactory.create("video_play_channel_1", "Video channel_1", NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);
            }
        } else {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        PaletteBitmap paletteBitmap = notificationInfo.getCoverInfo(1);
        builder.setContentTitle(notificationInfo.getTitle());
        builder.setContentText(notificationInfo.getArtist());
        // The cover bitmap is used when the palette bitmap holds one; otherwise a drawable
        // resource is loaded through the inherited soft-reference cache.
        if (paletteBitmap.hasBitmap()) {
            builder.setLargeIcon(paletteBitmap.getBitmap());
        } else {
            builder.setLargeIcon(loadBitmap(notificationInfo.getArtwork(1, false)));
        }
        // Action order matters: index 0 is shuffle, 1 previous, 2 play or pause, 3 next and 4
        // stop. The compact view later shows indexes 1 to 3.
        builder.addAction(AudioModeUtil.iconRes(PlaybackController.getInstance().getVideoMode()), "Random", notificationInfo.getShuffleIntent(context));
        builder.addAction(DrawableRes.PREVIOUS_ICON, "PREVIOUS", notificationInfo.getPreviousIntent(context));
        // Shows pause while playing and play otherwise; both buttons send the same play-pause
        // intent.
        if (notificationInfo.isPlaying()) {
            builder.addAction(DrawableRes.PAUSE_ICON, "PAUSE", notificationInfo.getPlayPauseIntent(context));
        } else {
            builder.addAction(DrawableRes.PLAY_ICON, "PLAY", notificationInfo.getPlayPauseIntent(context));
        }
        builder.addAction(DrawableRes.NEXT_ICON, "NEXT", notificationInfo.getNextIntent(context));
        builder.addAction(DrawableRes.STOP_ICON, "STOP", notificationInfo.getStopIntent(context));
        builder.setContentIntent(notificationInfo.getContentIntent(context));
        builder.setSmallIcon(notificationInfo.getSmallIcon());
        builder.setOngoing(true);
        builder.setTicker(notificationInfo.getTitle());
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Must match the channel id created above, or the notification is posted to a channel that
        // was never set up.
        builder.setChannelId("video_play_channel_1");
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setAutoCancel(false);
        builder.setDefaults(0);
        // Colouring is skipped only on a special device running API 28; everywhere else the themed
        // background colour is applied.
        if (!(DeviceUtils.isSpecialDevice() && Build.VERSION.SDK_INT == Build.VERSION_CODES.P)) {
            builder.setColor(getBackgroundColor(paletteBitmap));
            builder.setColorized(true);
        }
        builder.setCategory("service");
        builder.setGroupAlertBehavior(1);
        androidx.media.app.NotificationCompat.MediaStyle notificationStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        notificationStyle.setShowCancelButton(true);
        notificationStyle.setCancelButtonIntent(notificationInfo.getStopIntent(context));
        notificationStyle.setShowActionsInCompactView(1, 2, 3);
        MediaSessionCompat mediaSessionCompat = MediaSessionManager.getInstance().getMediaSession();
        // Without a session, the style is built with no token.
        if (mediaSessionCompat != null) {
            notificationStyle.setMediaSession(mediaSessionCompat.getSessionToken());
        }
        // The style builds the final notification from this builder, so every builder setting must
        // be applied before this point.
        notificationStyle.setBuilder(builder);
        return notificationStyle.build();
    }
}
