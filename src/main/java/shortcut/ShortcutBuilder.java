/*
 * Asks the launcher to pin a shortcut that starts this app's launch activity, with the caller's
 * label and an optional bitmap icon. pinShortcut returns false when pinning is unsupported or the
 * app has no launch intent, and otherwise returns the result of the pin request.
 */
package shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Pins a launcher shortcut that opens this app, with a bitmap icon (ImageOperations.createShortcut).
 */
public class ShortcutBuilder {
    private final Context context;
    /**
     * Defaults to 0, so unless setIconType(1) is called the bitmap is used as an adaptive icon.
     */
    private int iconType;

    public ShortcutBuilder(Context context) {
        this.context = context;
    }

    /** 1 = bitmap icon as given, otherwise adaptive bitmap icon. */
    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public boolean pinShortcut(String label, Bitmap bitmap) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return false;
        }
        intent.setAction(Intent.ACTION_MAIN);
        // The id appends the current time, so pinning the same label twice creates two shortcuts
        // instead of updating one.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, label + "_" + System.currentTimeMillis())
                .setShortLabel(label)
                .setIntent(intent);
        if (bitmap != null) {
            builder.setIcon(iconType == 1 ? IconCompat.createWithBitmap(bitmap) : IconCompat.createWithAdaptiveBitmap(bitmap));
        }
        // True means the request was made, not that the user accepted the shortcut.
        return ShortcutManagerCompat.requestPinShortcut(context, builder.build(), null);
    }
}
