/*
 * Applies a Theme to views according to their tag string. applyThemeAttr compares the tag with a
 * fixed set of names and recolours the view by its runtime class. It returns true whenever the tag
 * is recognised, even if the view's class matches no case, and false otherwise.
 * applyViewGroupTheme walks a view tree: it sets a toolbar's title style, hands tagged children to
 * applyThemeAttr, and gives untagged AppCompat buttons, images, menu items and text views ripples
 * and black or white tints. It then recurses into nested groups. The "Toolbar" and
 * "CustomToolbarLayout" tags call back into applyViewGroupTheme, so the two methods are mutually
 * recursive.
 */
package app.theme.apply;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ImageViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.SpeedStepSeekBar;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.commen.VolumeSeekBar;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;

import app.res.DrawableRes;
import app.resources.StringRes;
import res.StyleRes;

import app.music.util.SeekBarThemer;
import app.music.util.SettingsManager;
import app.music.util.ToolbarThemer;

import util.ColorUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

import theme.Theme;
import theme.ThemeApplier;

/**
 * 解析主题XML属性，并生效的类
 */

public class ThemeAttrApplier implements ThemeApplier {

    /**
     * Each tag is compared with equals on the string literal, so a null or non-string tag simply
     * falls through to false; a returned true means only that the tag was recognised.
     */
    public static boolean applyThemeAttr(Theme theme, Object tag, View view) {
        // A SwipeRefreshLayout gets only its spinner colour from this tag; any other view gets
        // pure white in a light theme or the theme's background drawable otherwise.
        if ("activityBackgroundColor".equals(tag)) {
            if (view instanceof SwipeRefreshLayout) {
                SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
                layout.setColorSchemeColors(theme.getThemeColor());
            } else {
                ViewUtils.setBackground(view,
                        theme.isLightTheme() ? new ColorDrawable(0xffffffff) : theme.getBackgroundDrawable());
            }
            return true;
        } else if ("toolbar".equals(tag)) {
            // The cast is unchecked, so a view tagged "toolbar" that is not a Toolbar throws
            // ClassCastException, whereas the "Toolbar" tag below walks the group's children
            // instead.
            ToolbarThemer.apply((Toolbar) view, theme);
            return true;
        } else if ("Toolbar".equals(tag)) {
            applyViewGroupTheme((ViewGroup) view, theme);
            return true;
        } else if ("CustomToolbarLayout".equals(tag)) {
            if (view instanceof CustomToolbarLayout) {
                CustomToolbarLayout customToolbarLayout = (CustomToolbarLayout) view;
                customToolbarLayout.getStatusSpace();
                // Only the inner toolbar is walked, not the rest of the layout.
                applyViewGroupTheme(customToolbarLayout.getToolbar(), theme);
            }
            return true;
        } else if ("tabLayout".equals(tag)) {
            if (view instanceof TabLayout) applyTabTheme((TabLayout) view, theme);
            return true;
        } else if ("themeColor".equals(tag)) {
            int color = theme.getThemeColor();
            // The custom classes are tested before TextView and ImageView, so a custom view that
            // also extends one of those gets its own colour setter instead of the generic one.
            if (view instanceof CustomFloatingActionButton) {
                // 自定义控件
                ((CustomFloatingActionButton) view).setNormalColor(color);
            } else if (view instanceof CustomFloatingActionButton2) {
                // 自定义控件
                ((CustomFloatingActionButton2) view).setBackgroundTintList(ColorStateList.valueOf(color));
            } else if (view instanceof PlayStateView) {
                // 自定义控件
                ((PlayStateView) view).setColor(color);
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
            return true;
        } else if ("titleBackgroundColor".equals(tag)) {
            view.setBackgroundColor(theme.getTitleBackgroundColor());
            return true;
        } else if ("titleColor".equals(tag)) {
            // 标题控件/图片控件 颜色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getTitleColor());
                // The ripple is added only to clickable image views, so static icons keep their
                // current background.
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            }
            return true;
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextColor());
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            } else {
                // Views that are neither text nor image get the colour as a flat background.
                view.setBackgroundColor(theme.getItemTextColor());
            }
            return true;
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getItemTextExtraColor());
            } else {
                view.setBackgroundColor(theme.getItemTextExtraColor());
            }
            return true;
        } else if ("dividerColor".equals(tag)) {
            // A ListView gets a coloured divider of height 1 instead of a background.
            if (view instanceof ListView) {
                ListView childListv = (ListView) view;
                childListv.setDivider(new ColorDrawable(theme.getDividerColor()));
                childListv.setDividerHeight(1);
            } else {
                view.setBackgroundColor(theme.getDividerColor());
            }
            return true;
        } else if ("itemImageBackgroundColor".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            // A rounded rectangle with 8 dp corners, filled with the item image background colour.
            drawable.setCornerRadius(DensityUtils.dpToPx(view.getContext(), 8));
            drawable.setColor(theme.getItemImageBackgroundColor());
            view.setBackground(drawable);
            return true;
        } else if ("itemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRippleBackground(Color.TRANSPARENT, theme.getRippleColor()));
            return true;
        } else if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The base colour depends on lightness; the third colour halves its alpha, so for
                // 0xFF666666 alpha 255 times 0.5 is 127.5, truncated to 127, giving 0x7F666666.
                int color = theme.isLightTheme() ? 0xFF666666 : 0XFFFFFFFF;
                int halfAlphaColor = androidx.core.graphics.ColorUtils.setAlphaComponent(
                        color, (int) (Color.alpha(color) * 0.5F));
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(
                        color, theme.getThemeColor(), halfAlphaColor));
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            }
            return true;
        } else if ("seekBar".equals(tag)) {
            // SeekBar2 is tested before the generic ProgressBar case and always gets a fixed
            // translucent white track, whatever the theme's lightness.
            if (view instanceof SeekBar2) {
                ((SeekBar2) view).setProgressDrawable(DrawableUtils.createProgressDrawable(
                        0x80FFFFFF, theme.getThemeColor(), 4));
            } else if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(
                        theme.isLightTheme() ? 0x1A000000 : 0x4DFFFFFF, theme.getThemeColor(), 4));
            }
            return true;
        } else if ("custom_seekbar".equals(tag)) {        //自定义的SeekBar
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(
                        theme.isLightTheme() ? 0x33000000 : 0x33FFFFFF, theme.getThemeColor(), 10));
            }
            return true;
        } else if ("listImageIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ViewUtils.setImageTint((ImageView) view, theme.isLightTheme() ? 0x80000000 : 0x80FFFFFF);
                if (view.hasOnClickListeners()) {
                    ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                }
            }
            return true;
        } else if ("CardView".equals(tag)) {
            // Light themes get a white card with elevation 2; dark themes get 0x0DFFFFFF, white at
            // alpha 13 of 255, about 5 percent, with no elevation. Both then get compat padding on
            // and corner overlap prevention off.
            if (view instanceof CardView) {
                if (theme.isLightTheme()) {
                    CardView cardView = (CardView) view;
                    cardView.setCardBackgroundColor(Color.WHITE);
                    cardView.setCardElevation(2);
                } else {
                    CardView cardView = (CardView) view;
                    cardView.setCardBackgroundColor(0x0DFFFFFF);
                    cardView.setCardElevation(0);
                }
                CardView cardView = (CardView) view;
                cardView.setUseCompatPadding(true);
                cardView.setPreventCornerOverlap(false);
            }
            return true;
        } else if ("recyclerIndexBar".equals(tag)) {
            if (view instanceof RecyclerIndexBar) {
                ((RecyclerIndexBar) view).setColors(theme.getThemeColor(),
                        theme.isLightTheme() ? 0x66000000 : Color.WHITE);
            }
            return true;
        } else if ("playSeekBar".equals(tag)) {
            int color = theme.getThemeColor();
            // The 4 dp radius is converted to pixels before building the progress drawable.
            int r = DensityUtils.dpToPx(view.getContext(), 4);
            if (view instanceof SeekBar2) {
                SeekBar2 seekBar = (SeekBar2) view;
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x4DFFFFFF, color, r));
                seekBar.setThumbOverlayColor(ColorStateList.valueOf(color));
            } else if (view instanceof SpeedStepSeekBar) {
                SpeedStepSeekBar speedStepSeekBar = (SpeedStepSeekBar) view;
                speedStepSeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(0x4DFFFFFF, color, r));
                speedStepSeekBar.setThumbOverlayColor(ColorStateList.valueOf(color));
            }
            return true;
        } else if ("volumeSeekBar".equals(tag)) {
            int color = theme.getThemeColor();
            int r = DensityUtils.dpToPx(view.getContext(), 4);
            // This cast is unchecked, so any view tagged "volumeSeekBar" that is not a
            // VolumeSeekBar throws ClassCastException.
            VolumeSeekBar seekBar = (VolumeSeekBar) view;
            seekBar.setProgressDrawable(SeekBarThemer.create(0x4DFFFFFF, color, 0xFFFF5B39, r));
            seekBar.setThumbOverlayColor(ColorStateList.valueOf(color));
            return true;
        } else if ("themeSelectItem".equals(tag)) {
            if (view instanceof ImageView) {
                // The same three-colour state list is used as an image tint or a text colour,
                // depending on the view's class.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(
                        0xFFFFFFFF, theme.getThemeColor(), 0XFF808080));
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createColorStateList(
                        0xFFFFFFFF, theme.getThemeColor(), 0XFF808080));
            }
            return true;
        } else if ("swipeRefreshLayout".equals(tag)) {
            if (view instanceof SwipeRefreshLayout) {
                SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
                layout.setColorSchemeColors(theme.getThemeColor());
            }
            return true;
        } else if ("leftMenuIconColor".equals(tag)) {
            // LightingColorFilter multiplies each channel by the first colour and adds the second,
            // so with 0xFF666666 a white pixel becomes 0x666667, while the white multiplier leaves
            // colours as they are plus 1 in blue.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.isLightTheme() ? 0xFF666666 : 0XFFFFFFFF, 1));
            }
            return true;
        } else if ("AppWallIcon".equals(tag)) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(new LightingColorFilter(theme.isLightTheme() ? 0xFF404040 : 0XFFFFFFFF, 1));
            }
            return true;
        } else if ("nightMode".equals(tag)) {//夜间模式

            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // The icon and text follow isNightMode, while their tint follows isLightTheme; the
                // two flags are read independently.
                imageView.setImageResource(theme.isNightMode() ? DrawableRes.ic_night_mode_on : DrawableRes.ic_night_mode_off);
                imageView.setColorFilter(theme.isLightTheme() ? 0xFF666666 : 0XFFFFFFFF);

            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(theme.isNightMode() ? StringRes.night_mode_on : StringRes.night_mode_off);
                textView.setTextColor(theme.isLightTheme() ? 0xFF000000 : 0XFFFFFFFF);
            }
            return true;
        } else if ("onlineView".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.isLightTheme() ? 0xFF6E6E6E : 0X99FFFFFF);
            } else if (view instanceof RelativeLayout) {
                // The background here follows the online-mode setting from SettingsManager, not
                // the theme.
                view.setBackgroundResource(SettingsManager.getInstance().isOnlineMode() ? DrawableRes.online_view_bg_on : DrawableRes.online_view_bg_off);
            }
            return true;
        } else if ("fastRecyclerView".equals(tag)) {
            // Only the scrollbar icon changes, chosen by night mode.
            if (view instanceof MusicRecyclerView) {
                ((MusicRecyclerView) view).setScrollBarIcon(theme.isNightMode() ? DrawableRes.scrollbar_icon_night : DrawableRes.scrollbar_icon_day);
            }
            return true;
        } else if ("mask".equals(tag)) {
            // A 5 percent black fill (alpha 0x0D) with all four corners rounded by 3 dp.
            GradientDrawable fullRoundDrawable = new GradientDrawable();
            fullRoundDrawable.setColor(0x0D000000);
            fullRoundDrawable.setCornerRadius(DensityUtils.dpToPx(view.getContext(), 3));
            ViewUtils.setBackground(view, fullRoundDrawable);
            return true;
        } else if ("maskGrid".equals(tag)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(0x0D000000);
            float r = DensityUtils.dpToPx(view.getContext(), 8);
            // GradientDrawable reads the radii as x/y pairs for top-left, top-right, bottom-right
            // and bottom-left, so only the two top corners are rounded by 8 dp.
            gradientDrawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
            ViewUtils.setBackground(view, gradientDrawable);
            return true;
        }
        return false;
    }

    public static void applyTabTheme(TabLayout tabLayout, Theme theme) {
        // 0xB3 is alpha 179 of 255, about 70 percent, for unselected tab text; the selected tab
        // and the indicator use the theme colour.
        final int tabTextColor = theme.isLightTheme() ? 0xB3000000 : 0xB3FFFFFF;
        int color = theme.getThemeColor();
        tabLayout.setTabTextColors(tabTextColor, color);
        tabLayout.setSelectedTabIndicatorColor(color);
        // Each child of the TabLayout's first child gets a ripple background, but only when that
        // first child is a ViewGroup.
        View view = tabLayout.getChildAt(0);
        if (view != null && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                ViewUtils.setBackground(viewGroup.getChildAt(i),
                        ColorUtils.createRippleColor(Color.TRANSPARENT,
                                theme.isLightTheme() ? 0x0D000000 : 0x1AFFFFFF));
            }
        }
    }

    public static void applyViewGroupTheme(ViewGroup viewGroup, Theme theme) {
        // The title style is chosen from lightness before any child is visited.
        if (viewGroup instanceof Toolbar) {
            if (theme.isLightTheme()) {
                ((Toolbar) viewGroup).setTitleTextAppearance(viewGroup.getContext(), StyleRes.toolbar_title_light);
            } else {
                ((Toolbar) viewGroup).setTitleTextAppearance(viewGroup.getContext(), StyleRes.toolbar_title_dark);
            }
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);

            // A tagged child is handed to applyThemeAttr, and the loop moves on to the later
            // siblings of that group.
            if (view.getTag() != null) {
                applyThemeAttr(theme, view.getTag(), view);
                // Because this skips the recursion check below, children of a tagged group are
                // themed only when its tag branch walks them itself, as "Toolbar" and
                // "CustomToolbarLayout" do.
                continue;
            } else if (view instanceof AppCompatImageButton) {
                ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                ((AppCompatImageButton) view).setColorFilter(new LightingColorFilter(theme.isLightTheme() ? 0xFF000000 : 0XFFFFFFFF, 1));
            } else if (view instanceof AppCompatImageView) {
                ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                ((AppCompatImageView) view).setColorFilter(new LightingColorFilter(theme.isLightTheme() ? 0xFF000000 : 0XFFFFFFFF, 1));
            } else if (view instanceof ActionMenuItemView) {
                ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                ((ActionMenuItemView) view).setTextColor(theme.isLightTheme() ? 0xFF000000 : 0XFFFFFFFF);
                // getCompoundDrawables returns start, top, end and bottom; only the first is
                // tinted, and setting it back with nulls drops the other three.
                Drawable[] drawables = ((ActionMenuItemView) view).getCompoundDrawables();
                if (drawables[0] != null) {
                    drawables[0].setColorFilter(new LightingColorFilter(theme.isLightTheme() ? 0xFF404040 : 0XFFFFFFFF, 1));
                    ((ActionMenuItemView) view).setCompoundDrawables(drawables[0], null, null, null);
                }
            } else if (view instanceof AppCompatTextView) {
                // ActionMenuItemView extends AppCompatTextView, so it must be tested earlier;
                // otherwise menu items would take the item text colour instead of black or white.
                ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getRippleColor()));
                ((AppCompatTextView) view).setTextColor(theme.getItemTextColor());
            }
            // Untagged groups are walked recursively, except AppWallAnimLayout, whose children are
            // left untouched.
            if (view instanceof ViewGroup && !(view instanceof AppWallAnimLayout)) {
                applyViewGroupTheme((ViewGroup) view, theme);
            }
        }
    }
}
