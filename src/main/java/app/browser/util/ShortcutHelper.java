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
import y.t_2;
import y.z0_2;

public class ShortcutHelper {
    /**
     * Dynamic shortcuts need API 25 or higher. Existing ones are removed first, then the four are
     * set again.
     */
    public static void createAppShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= 25) {
            try {
                if (ListUtils.getSize(z0_2.d(context)) > 0) {
                    z0_2.i(context);
                }
                List<t_2> shortcutInfoList = new ArrayList<>(4);
                // Each shortcut opens WelcomeActivity with its own action and with HideEnterAd
                // set; the short and long labels are the same.
                shortcutInfoList.add(new t_2.b_2(context, "shortcut_search")
                        .b(IconCompat.createWithResource(context, 2131232140))
                        .f(context.getString(2131888331))
                        .e(context.getString(2131888331))
                        .c(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_SEARCH").putExtra("HideEnterAd", true))
                        .a());
                shortcutInfoList.add(new t_2.b_2(context, "shortcut_new_tab")
                        .b(IconCompat.createWithResource(context, 2131232142))
                        .f(context.getString(2131887718))
                        .e(context.getString(2131887718))
                        .c(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_TAB_ADD").putExtra("HideEnterAd", true))
                        .a());
                shortcutInfoList.add(new t_2.b_2(context, "shortcut_new_secret_tab")
                        .b(IconCompat.createWithResource(context, 2131232141))
                        .f(context.getString(2131887713))
                        .e(context.getString(2131887713))
                        .c(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_SECRET_TAB_ADD").putExtra("HideEnterAd", true))
                        .a());
                shortcutInfoList.add(new t_2.b_2(context, "shortcut_bookmark")
                        .b(IconCompat.createWithResource(context, 2131232139))
                        .f(context.getString(2131886316))
                        .e(context.getString(2131886316))
                        .c(new Intent(context, WelcomeActivity.class).setAction("com.prisario.music.ACTION_BOOKMARK").putExtra("HideEnterAd", true))
                        .a());
                z0_2.a(context, shortcutInfoList);
            } catch (Exception e) {
                Logger.d("ShortcutUtil", e);
            }
        }
    }
}
