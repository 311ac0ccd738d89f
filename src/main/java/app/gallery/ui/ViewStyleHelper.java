/*
 * Restyles a view's title and subtitle for one theme. When the current theme is a ThemeColors with
 * id 1000 and both views are found, the subtitle gets a rounded theme-color background with white
 * text. The title gets a faint rounded background with translucent text. Each view is found by
 * trying several ids in turn, and the first match that is a TextView wins.
 */
package app.gallery.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import util.DrawableUtils;
import app.res.IdRes;
import app.theme.ThemeColors;
import theme.Theme;
import theme.ThemeManager;

public class ViewStyleHelper {
    private static TextView findTitleView(View root) {
        // A view found under an id that is not a TextView is skipped, and the next id is tried.
        View titleView = root.findViewById(IdRes.dialogTitle);
        if (titleView instanceof TextView) return (TextView) titleView;
        titleView = root.findViewById(IdRes.titleText);
        if (titleView instanceof TextView) return (TextView) titleView;
        titleView = root.findViewById(IdRes.titleLabel);
        if (titleView instanceof TextView) return (TextView) titleView;
        return null;
    }

    private static TextView findSubtitleView(View root) {
        View subtitleView = root.findViewById(IdRes.dialogSubtitle);
        if (subtitleView instanceof TextView) return (TextView) subtitleView;
        subtitleView = root.findViewById(IdRes.subtitleText);
        if (subtitleView instanceof TextView) return (TextView) subtitleView;
        subtitleView = root.findViewById(IdRes.subtitleLabel);
        if (subtitleView instanceof TextView) return (TextView) subtitleView;
        subtitleView = root.findViewById(IdRes.subtitleSummary);
        if (subtitleView instanceof TextView) return (TextView) subtitleView;
        return null;
    }

    public static Drawable createThemedBackground(boolean isDark) {
        // Alpha 0x0D is 13 of 255, about 5 %: faint white on dark themes, faint black on light
        // ones.
        int bgColor = isDark ? 0x0DFFFFFF : 0x0D000000;
        return DrawableUtils.createRoundDrawable(bgColor, 0x33FFFFFF, 1000.0f);
    }

    public static int getTextColorForTheme(boolean isDark) {
        // Alpha 0x99 is 153 of 255, which is 60 % opaque.
        return isDark ? 0x99FFFFFF : 0x99000000;
    }

    public static Drawable createAccentBackground() {
        return DrawableUtils.createRoundDrawable(ThemeManager.getInstance().getCurrentTheme().getThemeColor(),
                0x33FFFFFF, 1000.0f);
    }

    public static int getWhiteColor() {
        return 0xFFFFFFFF;
    }

    public static void applyStyle(View root) {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        if (!(theme instanceof ThemeColors)) return;
        // Any other theme leaves the views as they are.
        if (((ThemeColors) theme).getThemeId() != 1000) return;

        TextView subtitle = findSubtitleView(root);
        TextView title = findTitleView(root);
        // Both views are required; if either one is missing, neither is styled.
        if (subtitle == null || title == null) return;

        subtitle.setBackground(createAccentBackground());
        subtitle.setTextColor(getWhiteColor());

        boolean isDark = ThemeManager.getInstance().getCurrentTheme().isDark();
        title.setBackground(createThemedBackground(isDark));
        title.setTextColor(getTextColorForTheme(isDark));
    }
}
