/*
 * Publishes the launcher's dynamic shortcuts. On API 25 and later it removes the existing dynamic
 * shortcuts and adds four, with ids shortcut_search, shortcut_new_tab, shortcut_new_secret_tab and
 * shortcut_bookmark. Each one opens WelcomeActivity with its own action and a HideEnterAd extra
 * set to true, so the activity tells them apart by action. Any exception is logged and never
 * reaches the caller.
 */
package app.browser.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.graphics.drawable.IconCompat;

import com.prisario.browser.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

import util.ListUtils;
import util.Logger;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import com.prisario.browser.R;

public class ShortcutHelper {
    public static void createAppShortcuts(Context context) {
        // ShortcutManager exists from N_MR1 (API 25); on older devices the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            try {
                // Clearing first means a repeated call replaces the set instead of adding to it.
                if (ListUtils.getSize(ShortcutManagerCompat.getDynamicShortcuts(context)) > 0) {
                    ShortcutManagerCompat.removeAllDynamicShortcuts(context);
                }
                // Capacity 4 matches the four shortcuts added below.
                List<ShortcutInfoCompat> shortcutInfoList = new ArrayList<>(4);
                // Shortcut intents must have an action, and the platform rejects a shortcut
                // without one. Each shortcut uses the same string for its short and long labels.
                shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_search")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.drawable7f08058c))
                        .setShortLabel(context.getString(R.string.string7f1208cb))
                        .setLongLabel(context.getString(R.string.string7f1208cb))
                        .setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_SEARCH").putExtra("HideEnterAd", true))
                        .build());
                shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_tab")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.drawable7f08058e))
                        .setShortLabel(context.getString(R.string.string7f120666))
                        .setLongLabel(context.getString(R.string.string7f120666))
                        .setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_TAB_ADD").putExtra("HideEnterAd", true))
                        .build());
                shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_new_secret_tab")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.drawable7f08058d))
                        .setShortLabel(context.getString(R.string.string7f120661))
                        .setLongLabel(context.getString(R.string.string7f120661))
                        .setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_SECRET_TAB_ADD").putExtra("HideEnterAd", true))
                        .build());
                shortcutInfoList.add(new ShortcutInfoCompat.Builder(context, "shortcut_bookmark")
                        .setIcon(IconCompat.createWithResource(context, R.drawable.drawable7f08058b))
                        .setShortLabel(context.getString(R.string.string7f1200ec))
                        .setLongLabel(context.getString(R.string.string7f1200ec))
                        .setIntent(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_BOOKMARK").putExtra("HideEnterAd", true))
                        .build());
                // The four shortcuts are added together in one call after the old ones are
                // removed.
                ShortcutManagerCompat.addDynamicShortcuts(context, shortcutInfoList);
            } catch (Exception e) {
                Logger.d("ShortcutUtil", e);
            }
        }
    }
}
