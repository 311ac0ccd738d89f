package util;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionCheck {

    /** From Android 7 (API 24) file:// URIs may not leave the app; a FileProvider URI is needed. */
    public static boolean isFileProviderRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAtLeast(int sdk) { return Build.VERSION.SDK_INT >= sdk; }

    public static boolean isAtLeastM() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M; }

    public static boolean isMarshmallowOrLater() { return isAtLeastM(); }

    public static boolean isAtLeastOreo() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O; }

    public static boolean isOreoOrLater() { return isAtLeastOreo(); }

    /** Picture-in-picture exists from Android 8 (API 26). */
    public static boolean isPipSupported() { return isAtLeastOreo(); }

    public static boolean isAtLeastPie() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P; }

    /** Android 10 (API 29) and later: media notification and lock-screen changes. */
    public static boolean isNewerRelease() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; }

    public static boolean isNewVersion() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; }

    /** Scoped storage: Android 10 (API 29) and later. */
    public static boolean isScopedStorage() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; }

    /** Android 11 (API 30) and later, where files outside app storage go through MediaStore/SAF. */
    public static boolean isNewApi() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R; }

    /** The loudness enhancer effect exists from Android 4.4 (API 19). */
    public static boolean isSupported() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT; }

    /** Before Android 8 (API 26) there were no background start limits. */
    public static boolean isUnrestrictedVersion() { return Build.VERSION.SDK_INT < Build.VERSION_CODES.O; }

    /** From Android 10 (API 29) starting screens from the background needs the overlay permission. */
    public static boolean prefersOverlayRequest() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; }

    /** From Android 7 (API 24) the user can switch an app's notifications off. */
    public static boolean isNotificationCheckNeeded() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N; }

    /** Before Android 8 (API 26) shortcuts go through the launcher's install broadcast. */
    public static boolean isShortcutCheckNeeded() { return Build.VERSION.SDK_INT < Build.VERSION_CODES.O; }

    /** Android 7 (API 24) and later have the system "default apps" settings screen. */
    public static boolean needsUpdate() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N; }
}
