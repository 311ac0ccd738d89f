/*
 * Supplies a playback notification with what it shows for one media item: title and artist text, a
 * small icon, a fallback artwork resource, the palette-backed cover bitmap, and PendingIntents for
 * its tap and transport buttons. Each button intent targets MusicPlayService through
 * createBaseIntent, and the button intents differ only by their action string. The item, play
 * state and cover are fixed at construction, so a new track or play state needs a new instance.
 */
package app.notification.music;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.service.MusicPlayService;

import app.music.util.MusicPreferences;
import app.music.util.PendingServiceFactory;
import app.playback.notification.NotificationInfo;
import app.res.DrawableRes;
import palette.PaletteBitmap;

public class MusicNotificationInfo implements NotificationInfo {

    private PaletteBitmap artwork;
    private MediaItem item;
    private boolean playing;
    private boolean shuffle;

    /**
     * Takes the fourth constructor argument from MusicPreferences: it is true only when desktop
     * lyrics are shown and the desktop lyrics lock is on.
     */
    public MusicNotificationInfo(MediaItem mediaItem, boolean isPlaying, PaletteBitmap artwork) {
        this(mediaItem, isPlaying,
                MusicPreferences.getInstance().isShowDesktopLyrics() && MusicPreferences.getInstance().isDeskLrcLock(), artwork);
    }

    public MusicNotificationInfo(MediaItem mediaItem, boolean isPlaying, boolean isShuffle, PaletteBitmap artwork) {
        this.item = mediaItem;
        this.playing = isPlaying;
        this.shuffle = isShuffle;
        this.artwork = artwork;
    }

    @Override
    public int getSmallIcon() {
        return DrawableRes.ic_notification;
    }

    @Override
    public int getArtwork(int size, boolean circle) {
        // Fallback artwork: any non-music item gets the video placeholder, and music gets the
        // circular or square placeholder depending on circle. The size argument is ignored.
        return !this.item.isMusic() ? DrawableRes.ic_default_video : circle
                ? DrawableRes.ic_default_music_circle : DrawableRes.ic_default_music;
    }

    @Override
    public PaletteBitmap getCoverInfo(int limitSize) {
        return artwork;
    }

    /**
     * Builds an explicit service intent limited to this app's package;
     * FLAG_INCLUDE_STOPPED_PACKAGES lets it match even when the package is in the stopped state.
     */
    private Intent createBaseIntent(Context context) {
        Intent baseIntent = new Intent(context, MusicPlayService.class);
        baseIntent.setPackage(context.getPackageName());
        baseIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return baseIntent;
    }

    @Override
    public PendingIntent getContentIntent(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The current time in milliseconds, cast to int, is used as the request code; the cast
        // keeps only the low 32 bits, so the code can be negative. A different request code makes
        // Android keep a separate PendingIntent instead of reusing one for an equal intent.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getPreviousIntent(Context context) {
        Intent intent = createBaseIntent(context);
        // All transport intents share one component, so only the action string tells previous,
        // next, play/pause, shuffle and stop apart.
        intent.setAction("music_action_previous");
        return PendingServiceFactory.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getNextIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.setAction("music_action_next");
        return PendingServiceFactory.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getPlayPauseIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.setAction("music_action_play_pause");
        return PendingServiceFactory.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getShuffleIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.setAction("music_action_random");
        return PendingServiceFactory.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public PendingIntent getStopIntent(Context context) {
        Intent intent = createBaseIntent(context);
        intent.setAction("music_action_stop");
        return PendingServiceFactory.createServicePendingIntent(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public String getTitle() {
        // The notification title is the item's getCategory value.
        return this.item.getCategory();
    }

    @Override
    public String getArtist() {
        // The artist line shows getAlbumName.
        return this.item.getAlbumName();
    }

    @Override
    public MediaItem getMediaItem() {
        return this.item;
    }

    @Override
    public boolean isPlaying() {
        // Play state as captured at construction; it does not follow later playback changes.
        return this.playing;
    }

}
