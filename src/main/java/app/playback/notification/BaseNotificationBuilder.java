/*
 * Base for building the playback notification. It keeps the context, the system
 * NotificationManager and the dark-mode flag, and chooses a background colour. The factory always
 * returns a MediaNotificationBuilder, but for video items it first writes two preference flags.
 */
package app.playback.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.music.util.MusicPreferences;
import palette.PaletteBitmap;
import util.DeviceUtils;
import util.VersionCheck;

public abstract class BaseNotificationBuilder {
    protected final boolean darkMode;
    protected Context context;
    protected NotificationManager notificationManager;

    protected BaseNotificationBuilder(Context context, boolean darkMode) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService("notification");
        this.darkMode = darkMode;
    }

    public static BaseNotificationBuilder create(Context context, NotificationInfo notificationInfo, boolean darkMode) {
        if (notificationInfo.getMediaItem().isVideo()) {
            if (VersionCheck.isAtLeastPie()) {
                // On Pie or later, the old_notification flag is cleared. The color_notification
                // flag is set for every video item, whatever the version.
                MusicPreferences.getInstance().putBoolean("old_notification", false);
            }
            MusicPreferences.getInstance().putBoolean("color_notification", true);
        }
        return new MediaNotificationBuilder(context, darkMode);
    }

    protected int getBackgroundColor(PaletteBitmap paletteBitmap) {
        // In dark mode, API 28 with a dark theme uses one fixed colour and every other case uses
        // 0. Light mode always uses a different fixed colour. The palette argument is not read at
        // this level.
        return this.darkMode ? (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && DeviceUtils.isDarkTheme()) ? -14277082 : 0 : -657931;
    }

    public abstract Notification build(NotificationInfo notificationInfo);
}
