/*
 * Holds the app's theme state as one lazily created singleton: night mode, a style index, a skin
 * path and a StyleConfig, with the first three saved in PrefsHelper. It derives every colour from
 * that state. The accent comes from the ThemeController's AdHelper when one is present, and
 * otherwise from the StyleConfig colour arrays indexed by the style index. It recolours views by
 * walking view trees and reading each view's string tag, optionally through a ThemeApplier.
 * Calling loadStyle installs a configuration and restores the saved index and skin path; before
 * that, built-in defaults are used. Setters persist their value and then notify the local
 * OnThemeChangeListener list or the ThemeController.
 */
package theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.concurrent.ThreadPools;
import config.DefaultStyleConfig;
import config.StyleConfig;
import app.ads2.ActionDialogs;
import prefs.PrefsHelper;
import res.DrawableCache;
import skin.AdHelper;
import theme.Theme;
import skin.ThemeController;
import app.ui.util.SkinColorParser;
import theme3.ThemeAwareView;
import skin.ThemeListener;
import util.AppContext;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.MainThreadExecutor;

public class ThemeManager {
    /**
     * Fallback accent used when no AdHelper exists and the configured colour arrays are empty or
     * the style index lies beyond them. It is public, static and assignable, so changing it
     * changes the result of every such fallback.
     */
    public static int defaultColor = 0xff4a8ff8;
    /**
     * Volatile so that double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile ThemeManager instance;

    /**
     * The first check avoids locking once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public boolean dirty = false;
    private boolean loaded = false;
    /**
     * A cached copy only; every colour getter calls loadNightMode, which re-reads the preference
     * and overwrites this field.
     */
    private boolean nightMode;
    /**
     * Indexes StyleConfig.themeColors or skinColors. It stays at the Java default of 0 until
     * loadStyle or setStyleIndex runs.
     */
    private int styleIndex;
    /**
     * Owned by this instance and iterated directly by notifyListeners. Adding or removing a
     * listener from inside onThemeChanged would modify the ArrayList during its for-each loop and
     * throw ConcurrentModificationException.
     */
    private final List<OnThemeChangeListener> listeners = new ArrayList<>();

    private OnStyleChangeListener styleListener;
    /**
     * Null until loadStyle runs; getStyleConfig substitutes a default while it is null.
     */
    private StyleConfig styleConfig;
    private String skinPath;

    /**
     * Private so that getInstance is the only way to create the object. Reading the night-mode
     * preference here means PrefsHelper must already be usable when getInstance is first called.
     */
    private ThemeManager() {
        nightMode = PrefsHelper.getInstance().getBoolean("prisario_night_mode", false);
    }

    /**
     * Colours the whole tree under view as enabled, so disabled-alpha halving never happens on
     * this path.
     */
    public void applyViewTheme(View view) {
        applyColorsToView(view, true);
    }


    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Re-reads the preference on each call rather than trusting the cached field, so a value
     * written by setNightMode or setNightModeAndNotify is seen by the next getter call.
     */
    public boolean loadNightMode() {
        nightMode = PrefsHelper.getInstance().getBoolean("prisario_night_mode", false);
        return nightMode;
    }

    /**
     * Null entries are skipped. addListener can store one null, because contains(null) on an empty
     * list is false.
     */
    public void notifyListeners() {
        for (OnThemeChangeListener listener : listeners) {
            if (listener != null) {
                listener.onThemeChanged();
            }
        }
    }

    /**
     * Accepts hex with or without '#'. For example, "ff333333" becomes "#ff333333" and parses to
     * 0xff333333. Color.parseColor throws IllegalArgumentException on text it cannot parse, and a
     * null argument fails at startsWith.
     */
    public int parseColor(String color) {
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        return Color.parseColor(color);
    }

    /**
     * Duplicates are detected with equals through contains, so registering the same listener twice
     * still calls it only once per notification.
     */
    public void addListener(OnThemeChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Persists the index under the same key loadStyle reads, then notifies theme listeners only.
     * The style listener is reached separately, through notifyStyleChanged.
     */
    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
        PrefsHelper.getInstance().putInt("prisario_style_index", this.styleIndex);
        notifyListeners();
    }

    /**
     * ThemeController.setTheme always runs on the main thread. When called from another thread,
     * the set is posted and this method returns first, so getAdStyle called immediately afterwards
     * may still return the previous theme.
     */
    public void applyAdStyle(final Theme theme) {
        if (ThreadPools.isMainThread()) {
            ThemeController.getInstance().setTheme(theme);
        } else {
            MainThreadExecutor.getInstance().post(() -> ThemeController.getInstance().setTheme(theme));
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Writes night mode to this object, to the ActionDialogs config and to preferences. If the
     * AdHelper is a ThemeAwareView, the change goes to its onNightModeChanged and the local
     * listeners are not notified here; otherwise the listeners are notified.
     */
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        ActionDialogs.getInstance().getConfig().nightMode = nightMode;
        PrefsHelper.getInstance().putBoolean("prisario_night_mode", nightMode);
        if (getAdHelper() instanceof ThemeAwareView) {
            ((ThemeAwareView) getAdHelper()).onNightModeChanged(getAppContext(), nightMode);
        } else {
            notifyListeners();
        }
    }

    /**
     * Only persists the path; no listener is told, so views change only on their next colouring
     * pass.
     */
    public void setSkinPath(String skinPath) {
        this.skinPath = skinPath;
        PrefsHelper.getInstance().putString("prisario_skin_path", skinPath);
    }

    public void applyTabTheme(TabLayout tabLayout) {
        applyTabColors(tabLayout, getAccentColor(), getTextColorSecondary());
    }

    /**
     * selected colours tabs in the selected state and normal colours all others. The indicator
     * always uses the accent colour, whatever selected is.
     */
    public void applyTabColors(TabLayout tabLayout, int selected, int normal) {
        // ColorStateList uses the first entry whose state set matches, so the selected entry must
        // come before the default one or it would never be chosen.
        int[][] states = new int[][]{
                ColorUtils.STATES_SELECTED,
                ColorUtils.STATES_DEFAULT
        };
        int[] colors = new int[]{
                selected, normal
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        applyTabColorState(tabLayout, getAccentColor(), colorStateList);
    }

    /**
     * A null TabLayout is ignored. The same state list tints both the tab icons and the tab text.
     */
    public void applyTabColorState(TabLayout tabLayout, int tabIndicator, ColorStateList colorStateList) {
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(tabIndicator);
            tabLayout.setTabIconTint(colorStateList);
            tabLayout.setTabTextColors(colorStateList);
        }

    }

    public void notifyStyleChanged(Context context, int styleIndex, boolean isFromSettings) {
        // Read once into a local variable so that a concurrent setStyleListener(null) between the
        // null check and the call cannot cause a NullPointerException.
        OnStyleChangeListener styleListener = this.styleListener;
        if (styleListener != null) {
            styleListener.onStyleChanged(context, styleIndex, isFromSettings);
        }
    }

    public void setStyleListener(OnStyleChangeListener styleListener) {
        this.styleListener = styleListener;
    }

    public void applyToolbarTheme(Toolbar toolbar) {
        applyToolbarTint(toolbar, getToolbarTint());
    }

    /**
     * Tints the title, navigation icon and overflow icon with one colour. SRC_IN keeps each icon's
     * shape and alpha but replaces its colour. A null toolbar or a missing icon is skipped.
     */
    public void applyToolbarTint(Toolbar toolbar, int color) {
        if (toolbar != null) {
            toolbar.setTitleTextColor(color);

            // 设置返回图标颜色
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                toolbar.setNavigationIcon(navigationIcon);
            }

            // 设置菜单图标颜色
            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                toolbar.setOverflowIcon(overflowIcon);
            }
        }
    }

    /**
     * Same path as applyViewTheme, but enabled may be false; then text and image tag colours have
     * their alpha halved and those views are disabled.
     */
    public void applyView(View rootView, boolean enabled) {
        applyColorsToView(rootView, enabled);
    }

    public void removeListener(OnThemeChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same writes as setNightMode, without the ThemeAwareView hand-off. Passing notify as false
     * lets a caller change the mode silently and refresh views itself later.
     */
    public void setNightModeAndNotify(boolean nightMode, boolean notify) {
        this.nightMode = nightMode;
        ActionDialogs.getInstance().getConfig().nightMode = nightMode;
        PrefsHelper.getInstance().putBoolean("prisario_night_mode", nightMode);
        if (notify) {
            notifyListeners();
        }
    }

    /**
     * Used for the "color_background_activity" tag, as the fallback for "background_" tags and
     * through getWebBackgroundColor.
     */
    public int getBackgroundColor() {
        if (loadNightMode()) {
            return 0xff171b21;
        }
        return 0xffffffff;
    }


    public int getStyleIndex() {
        return styleIndex;
    }

    /**
     * Returns only the controller's theme. getCurrentTheme first asks the AdHelper and falls back
     * to this same value.
     */
    public Theme getAdStyle() {
        return ThemeController.getInstance().getTheme();
    }

    public AdHelper getAdHelper() {
        return ThemeController.getInstance().getAdHelper();
    }

    /**
     * While no configuration is loaded, each call returns a new DefaultStyleConfig. Callers
     * therefore must not expect changes made to the returned object to persist.
     */
    public StyleConfig getStyleConfig() {
        return styleConfig == null ? new DefaultStyleConfig() : styleConfig;
    }

    public Context getAppContext() {
        return AppContext.getInstance().getContext();
    }

    // 获取分割线颜色
    public int getDividerColor() {
        if (loadNightMode()) {
            return 0x0dffffff;
        }
        return 0x0d000000;
    }

    // 获取次级文字颜色
    public int getTextColorSecondary() {
        if (loadNightMode()) {
            return 0xff4c525c;
        }
        return 0xff666666;
    }

    // 获取第三级文字颜色
    public int getTextColorTertiary() {
        if (loadNightMode()) {
            return 0xff4c525c;
        }
        return 0xff454545;
    }

    // 获取hint文字颜色
    public int getTextColorHint() {
        if (loadNightMode()) {
            return 0xff4c525c;
        }
        return 0xff999999;
    }


    /**
     * Builds a rounded, flat two-layer drawable: a translucent track, with the accent on top
     * clipped from the start edge. Both gradients repeat one colour, so neither shows a gradient.
     */
    public Drawable createProgressDrawable(Context context) {
        int cornerRadius = DensityUtils.dp2px(context, 8.0f); // 圆角 dp

        int backgroundColor;
        if (loadNightMode()) {
            backgroundColor = 0x1affffff;
        } else {
            backgroundColor = 0x29000000;
        }

        // 背景
        GradientDrawable backgroundDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{backgroundColor, backgroundColor}
        );
        // The radius is 8 dp converted to pixels for this context, so it scales with screen
        // density.
        backgroundDrawable.setCornerRadius(cornerRadius);

        // 进度
        int accentColor = getAccentColor();
        GradientDrawable progressDrawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{accentColor, accentColor}
        );
        progressDrawable.setCornerRadius(cornerRadius);

        // ClipDrawable shows a part of the accent proportional to its level, horizontally from
        // Gravity.START; ProgressBar sets that level from its progress.
        ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundDrawable, clipDrawable});
        // ProgressBar finds its layers by these ids; without them the progress would not be
        // clipped to the current value.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    public String getSkinPath() {
        return skinPath;
    }

    public int getTitleTextColor() {
        if (loadNightMode()) {
            return 0xff4c525c;
        }
        return 0xff333333;
    }

    public int getMinorTextColor() {
        if (loadNightMode()) {
            return 0xff4c525c;
        }
        return 0xff999999;
    }

    /**
     * Tried in order: the AdHelper's colour scheme; then themeColors if non-empty; then skinColors
     * when useSkinColors is set; otherwise defaultColor. For example, with no AdHelper, three
     * themeColors in day mode and styleIndex 5, the result is defaultColor.
     */
    public int getAccentColor() {
        if (getAdHelper() != null) {
            return getAdHelper().getColorScheme().getAccentColor();
        } else {
            // A non-empty themeColors array wins over skin colours, even when useSkinColors is
            // true.
            if (getStyleConfig().themeColors.length != 0) {
                // In night mode the first entry is always used, whatever the style index.
                if (loadNightMode()) {
                    return getStyleConfig().themeColors[0];
                } else {
                    if (styleIndex >= getStyleConfig().themeColors.length) {
                        return defaultColor;
                    }
                    return getStyleConfig().themeColors[styleIndex];
                }
            } else if (getStyleConfig().useSkinColors) {
                return getSkinAccentColor();
            } else {
                return defaultColor;
            }
        }
    }

    public OnStyleChangeListener getStyleListener() {
        return styleListener;
    }

    /**
     * Returns 0 when the title should not use the theme colour or when the style index is outside
     * the relevant array; otherwise returns the accent. A 0 result passed to setBackgroundColor
     * gives a transparent title background.
     */
    public int getSecondaryAccentColor() {
        if (!getStyleConfig().titleUsesThemeColor) {
            // 0 here also means a title-coloured view gets no fill from the
            // "color_background_title" tag.
            return 0;
        } else {
            if (getStyleConfig().useSkinColors) {
                if (styleIndex >= getStyleConfig().skinColors.length) {
                    return 0;
                }
            } else {
                if (styleIndex >= getStyleConfig().themeColors.length) {
                    return 0;
                }
            }
            return getAccentColor();
        }
    }

    /**
     * In day mode this is the complement of getSecondaryAccentColor. When the title takes the
     * accent colour, the title divider is 0 (transparent); otherwise it is a faint fixed tint.
     */
    public int getDividerTint() {
        if (loadNightMode()) {
            return 0x0dffffff;
        }
        if (getStyleConfig().titleUsesThemeColor) {
            if (getStyleConfig().useSkinColors) {
                if (styleIndex < getStyleConfig().skinColors.length) {
                    return 0;
                }
            } else {
                if (styleIndex < getStyleConfig().themeColors.length) {
                    return 0;
                }
            }
        }
        return 0x1a000000;
    }

    /**
     * A theme-coloured title on a light theme, or any light skin, uses the title text colour. All
     * other cases use getDefaultTextColor, which is white by day.
     */
    public int getToolbarTint() {
        if ((getStyleConfig().titleUsesThemeColor && getStyleConfig().isLightTheme())
                || getStyleConfig().isLightSkin()) {
            return getTitleTextColor();
        }
        return getDefaultTextColor();
    }

    /**
     * Mirrors the themeColors logic for skinColors: night mode takes entry 0, and an index past
     * the end falls back to defaultColor. An empty array also gives defaultColor.
     */
    public int getSkinAccentColor() {
        if (getStyleConfig().skinColors.length != 0) {
            if (loadNightMode()) {
                return getStyleConfig().skinColors[0];
            }
            if (styleIndex >= getStyleConfig().skinColors.length) {
                return defaultColor;
            }
            return getStyleConfig().skinColors[styleIndex];
        } else {
            return defaultColor;
        }
    }

    /**
     * Returns the same values as getBackgroundColor for both modes.
     */
    public int getPrimaryTextColor() {
        if (loadNightMode()) {
            return 0xff171b21;
        }
        return 0xffffffff;
    }

    /**
     * Night mode gives the shared dimmed grey and day mode gives white; this is the
     * non-light-title branch of getToolbarTint.
     */
    public int getDefaultTextColor() {
        if (loadNightMode()) {
            return 0xff4c525c;
        }
        return 0xffffffff;
    }

    /**
     * The config is stored first, so the defaults passed to the preference reads come from the new
     * config. If it is null, they come from a DefaultStyleConfig.
     */
    public void loadStyle(StyleConfig styleConfig) {
        this.styleConfig = styleConfig;
        // A previously saved index overrides defaultStyleIndex and may lie beyond the new arrays;
        // the colour getters then fall back to defaultColor or 0.
        this.styleIndex = PrefsHelper.getInstance().getInt("prisario_style_index", getStyleConfig().defaultStyleIndex);
        this.skinPath = PrefsHelper.getInstance().getString("prisario_skin_path", getStyleConfig().defaultSkinPath);
    }

    // 根据 tag 名称为视图着色，并递归处理子视图
    public void applyColorsToView(View view, boolean isEnabled) {
        // A null view is ignored. Views without a String tag are not coloured themselves, but
        // their children are still visited.
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof String) {
                String tagString = (String) tag;
                boolean applied = false;
                int color = 0;
                // Branch order matters: a tag containing "color_background" or "color_divider" is
                // handled here even if it also contains "text" or "image". Likewise, an "alpha_"
                // tag containing "text" would reach the text branch first.
                if (tagString.contains("color_background") || tagString.contains("color_divider")) {
                    switch (tagString) {
                        case "color_background_fff1f1f1":
                            if (!loadNightMode()) {
                                color = 0xfff1f1f1;
                            } else {
                                color = 0xff171b21;
                            }
                            applied = true;
                            break;
                        case "color_background_fff6f6f6":
                            if (loadNightMode()) {
                                color = 0;
                            } else {
                                color = 0xfff6f6f6;
                            }
                            applied = true;
                            break;
                        case "color_divider_normal":
                            color = getDividerColor();
                            applied = true;
                            break;
                        case "color_divider_title":
                            color = getDividerTint();
                            applied = true;
                            break;
                        case "color_background_activity":
                            color = getBackgroundColor();
                            applied = true;
                            break;
                        case "color_background_banner":
                            if (!loadNightMode()) {
                                color = 0xfff9f9fa;
                            } else {
                                color = 0xff171b21;
                            }
                            applied = true;
                            break;
                        case "color_background_content":
                            if (!loadNightMode()) {
                                color = 0xfff3f3f3;
                            } else {
                                color = 0xee111111;
                            }
                            applied = true;
                            break;
                        case "color_background_title":
                            if (loadNightMode()) {
                                color = 0;
                            } else {
                                color = getSecondaryAccentColor();
                            }
                            applied = true;
                            break;
                        default:
                            // Unlisted background tags carry both colours. For example,
                            // "color_background_ffeeeeee_ff222222" splits into four parts: day
                            // uses part 2, ffeeeeee, and night uses part 3, ff222222. With fewer
                            // than four parts nothing is applied, and bad hex throws from
                            // parseColor.
                            String[] split = tagString.split("_");
                            if (split.length >= 4) {
                                if (loadNightMode()) {
                                    color = parseColor(split[3]);
                                } else {
                                    color = parseColor(split[2]);
                                }
                                applied = true;
                            }
                            break;
                    }
                    // setBackgroundColor replaces any existing background drawable with a flat
                    // colour.
                    if (applied) {
                        view.setBackgroundColor(color);
                    }
                } else if (tagString.startsWith("background_")) {
                    // A 0 result is treated as "no colour" and leaves the view untouched. An
                    // existing background keeps its shape and is tinted with SRC_IN; a view
                    // without one gets a flat fill.
                    int backgroundColor = SkinColorParser.parseColor(tagString, "background", loadNightMode(), getBackgroundColor());
                    if (backgroundColor != 0) {
                        Drawable background = view.getBackground();
                        if (background != null) {
                            background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN);
                        } else {
                            view.setBackgroundColor(backgroundColor);
                        }
                    }
                } else if (tagString.contains("text") || tagString.contains("image")) {
                    // Named tags with a "home" part give the light-theme colour only when
                    // isLightTheme is true; on other themes they use white, whatever the night
                    // mode.
                    switch (tagString) {
                        case "color_text_image_ffffffff_ff171b21":
                            if (!loadNightMode()) {
                                color = 0xffffffff;
                            } else {
                                color = 0xff171b21;
                            }
                            applied = true;
                            break;
                        case "color_home_text_image_ff000000":
                            if (getStyleConfig().isLightTheme()) {
                                color = loadNightMode() ? 0xff4c525c : 0xff000000;
                            } else {
                                color = 0xffffffff;
                            }
                            applied = true;
                            break;
                        case "color_home_text_image_ff333333":
                            if (getStyleConfig().isLightTheme()) {
                                color = loadNightMode() ? 0xff4c525c : 0xff333333;
                            } else {
                                color = 0xffffffff;
                            }
                            applied = true;
                            break;
                        case "color_home_text_image_ff555555":
                            if (getStyleConfig().isLightTheme()) {
                                color = loadNightMode() ? 0xff4c525c : 0xff555555;
                            } else {
                                color = 0xffffffff;
                            }
                            applied = true;
                            break;
                        case "color_home_text_image_ff999999":
                            if (getStyleConfig().isLightTheme()) {
                                color = loadNightMode() ? 0xff4c525c : 0xff999999;
                            } else {
                                color = 0xffffffff;
                            }
                            applied = true;
                            break;
                        case "color_text_image_theme":
                            color = getAccentColor();
                            applied = true;
                            break;
                        case "color_text_image_title":
                            color = getToolbarTint();
                            applied = true;
                            break;
                        case "color_home_text_image_ffb2b2b2":
                            if (getStyleConfig().isLightTheme()) {
                                color = loadNightMode() ? 0xff4c525c : 0xffb2b2b2;
                            } else {
                                color = 0xffffffff;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff272727":
                            if (!loadNightMode()) {
                                color = 0xff272727;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff1f1f1f":
                            if (!loadNightMode()) {
                                color = 0xff1f1f1f;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff333333":
                            if (!loadNightMode()) {
                                color = 0xff333333;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff4c4c4c":
                            if (!loadNightMode()) {
                                color = 0xff4c4c4c;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff666666":
                            if (!loadNightMode()) {
                                color = 0xff666666;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff707070":
                            if (!loadNightMode()) {
                                color = 0xff707070;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff717171":
                            if (!loadNightMode()) {
                                color = 0xff717171;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff777777":
                            if (!loadNightMode()) {
                                color = 0xff777777;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_a6000000":
                            if (!loadNightMode()) {
                                color = 0xa6000000;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ff888888":
                            if (!loadNightMode()) {
                                color = 0xff888888;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_major":
                            color = getTitleTextColor();
                            applied = true;
                            break;
                        case "color_text_minor":
                            color = getMinorTextColor();
                            applied = true;
                            break;
                        case "color_home_text_image_ff333333_2":
                            if (getStyleConfig().isLightTheme()) {
                                color = loadNightMode() ? 0xff4c525c : 0xff333333;
                            } else {
                                color = loadNightMode() ? 0x66ffffff : 0xffffffff;
                            }
                            applied = true;
                            break;
                        case "color_image_ad":
                            if (!loadNightMode()) {
                                color = 0x99000000;
                            } else {
                                color = 0x99ffffff;
                            }
                            applied = true;
                            break;
                        case "color_text_image_4d000000":
                            if (!loadNightMode()) {
                                color = 0x4d000000;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ffb2b2b2":
                            if (!loadNightMode()) {
                                color = 0xffb2b2b2;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ffc0c2c5":
                            if (!loadNightMode()) {
                                color = 0xffc0c2c5;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ffc1c1c1":
                            if (!loadNightMode()) {
                                color = 0xffc1c1c1;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ffbababa":
                            if (!loadNightMode()) {
                                color = 0xffbababa;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ffcccccc":
                            if (!loadNightMode()) {
                                color = 0xffcccccc;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_text_image_ffffffff":
                            if (!loadNightMode()) {
                                color = 0xffffffff;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_image_major":
                            if (!loadNightMode()) {
                                color = 0xff454545;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        case "color_image_minor":
                            if (!loadNightMode()) {
                                color = 0xff999999;
                            } else {
                                color = 0xff4c525c;
                            }
                            applied = true;
                            break;
                        default:
                            // Unlisted "color_text_image" tags are parsed by SkinColorParser, with
                            // the shared dimmed grey as the night default. A 0 result counts as
                            // not applied, so the view keeps its colour.
                            if (tagString.startsWith("color_text_image")) {
                                color = SkinColorParser.parseColor(tagString, "color_text_image", loadNightMode(), 0xff4c525c);
                                if (color != 0) {
                                    applied = true;
                                }
                            }
                            break;
                    }
                    if (applied) {
                        // Disabled views are drawn at half alpha by halving the color's alpha
                        // byte. For example, 0xff333333 becomes 0x80333333. EditText and
                        // plain views that are neither TextView nor ImageView skip this and
                        // get the full color.
                        int newAlpha = Color.alpha(color);
                        if (!isEnabled) {
                            newAlpha = (newAlpha + 1) / 2;
                        }
                        if (view instanceof TextView) {
                            if (view instanceof EditText) {
                                EditText editText = (EditText) view;
                                // The hint colour is fixed per mode and ignores the tag. The text
                                // gets the tag colour unchanged, and the view's enabled state is
                                // not touched.
                                int hintColor = loadNightMode() ? 0xff4c525c : 0xffb2b2b2;
                                editText.setHintTextColor(hintColor);
                                editText.setTextColor(color);
                            } else {
                                ((TextView) view).setTextColor((color & 0x00ffffff) | (newAlpha << 24));
                                // Enabled state follows isEnabled, so a pass with isEnabled false
                                // also blocks input on tagged text and image views.
                                view.setEnabled(isEnabled);
                            }
                        } else if (view instanceof ImageView) {
                            ((ImageView) view).setColorFilter((color & 0x00ffffff) | (newAlpha << 24), PorterDuff.Mode.SRC_IN);
                            view.setEnabled(isEnabled);
                        } else {
                            // Views that are neither TextView nor ImageView get the tag colour as
                            // a flat background, at full alpha.
                            view.setBackgroundColor(color);
                        }
                    }
                } else if (tagString.startsWith("alpha_")) {
                    // The parsed 0..255 alpha is scaled to View alpha; for example, 0x80 (128)
                    // gives 128/255, about 0.50. The default of 0xff gives 1.
                    int alpha = SkinColorParser.parseAlpha(tagString, "alpha", loadNightMode(), 0xff);
                    view.setAlpha(alpha / 255F);
                } else if ("color_progress_normal".equals(tagString)) {
                    // The tag is ignored on anything but a ProgressBar. A new drawable is built on
                    // each pass, so it follows the current accent and mode.
                    if (view instanceof ProgressBar) {
                        ((ProgressBar) view).setProgressDrawable(createProgressDrawable(view.getContext()));
                    }
                } else if ("color_view_alpha".equals(tagString)) {
                    // Unlike the tags above, this changes the whole view's opacity, children
                    // included, rather than a colour.
                    view.setAlpha(loadNightMode() ? 0.72f : 1f);
                } else if ("color_view_alpha_deep".equals(view.getTag())) {
                    view.setAlpha(loadNightMode() ? 0.36f : 1f);
                } else if ("color_check_box".equals(view.getTag())) {
                    if (view instanceof AppCompatCheckBox) {
                        int normalColor = loadNightMode() ? 0xff4c525c : 0xffcccccc;
                        AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                        // The normal grey is passed first and the accent second; the result
                        // becomes the button tint, so the box shape keeps its own drawable.
                        checkBox.setButtonTintList(ColorUtils.createColorStateList(normalColor, getAccentColor()));
                    }
                } else if ("shape_check_box".equals(view.getTag())) {
                    if (view instanceof CheckBox) {
                        Drawable checkedDrawable = DrawableCache.getDrawable(view.getContext(), CheckBoxRes.checkBoxChecked);
                        Drawable uncheckedDrawable = DrawableCache.getDrawable(view.getContext(), CheckBoxRes.checkBoxUnchecked);

                        // If either cached drawable is missing, the checkbox is left unchanged.
                        if (checkedDrawable != null && uncheckedDrawable != null) {
                            checkedDrawable.setTint(getAccentColor());
                            uncheckedDrawable.setTint(loadNightMode() ? 0xff4c525c : 0xffcccccc);

                            StateListDrawable stateDrawable = new StateListDrawable();
                            stateDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
                            // StateListDrawable uses the first matching entry, and an entry of 0
                            // ends a state spec, so {0} matches any state. Adding it before the
                            // checked entry would hide the checked look.
                            stateDrawable.addState(new int[]{0}, uncheckedDrawable);

                            CheckBox checkBox = (CheckBox) view;
                            checkBox.setButtonDrawable(stateDrawable);
                            // Clearing the background removes any default background drawn behind
                            // the new button drawable.
                            checkBox.setBackground(null);
                        }
                    }
                }
            }
            // Children of RecyclerView and AdapterView are not visited here, because their item
            // views are bound by adapters and coloured when bound.
            if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    View child = viewGroup.getChildAt(i);
                    applyColorsToView(child, isEnabled);
                }
            }
        }
    }

    /**
     * Called with no arguments from notifyListeners; implementations read the new colours from
     * this singleton.
     */
    public interface OnThemeChangeListener {
        void onThemeChanged();
    }

    /**
     * Receives the values given to notifyStyleChanged, in order: the context, the style index and
     * the settings flag.
     */
    public interface OnStyleChangeListener {
        void onStyleChanged(Context context, int cur, boolean isNew);
    }

    /** The name BrowserUtils gives the style listener. */
    public interface StyleChangeListener extends OnStyleChangeListener {
    }

    /** The skin in use: the one the skin source (AdHelper) reports, else the one set last. */
    public Theme getCurrentTheme() {
        // Prefers the AdHelper's current theme; when there is no AdHelper or it reports none,
        // returns the controller's theme. The result may be null if both are absent.
        AdHelper adHelper = getAdHelper();
        Theme theme = adHelper != null ? adHelper.getCurrentTheme() : null;
        return theme != null ? theme : ThemeController.getInstance().getTheme();
    }

    public Theme getTheme() {
        return getCurrentTheme();
    }

    public Theme getStyle() {
        return getCurrentTheme();
    }

    public AdHelper getThemeAwareView() {
        return getAdHelper();
    }

    public boolean isNightMode() {
        return loadNightMode();
    }

    /** Registers a screen or view for skin changes (ThemeListener). */
    public void addListener(ThemeListener listener) {
        ThemeController.getInstance().addListener(listener);
    }

    public void removeListener(ThemeListener listener) {
        ThemeController.getInstance().removeListener(listener);
    }

    /**
     * Colours the view tree by the views' tags for the current skin: the applier handles the tags it
     * knows (returning true), the other views get the default tag colours.
     */
    public void apply(View view, ThemeApplier applier) {
        // A null view ends the call. A null applier uses only the tag colouring, with enabled
        // true.
        if (view == null) {
            return;
        }
        if (applier == null) {
            applyColorsToView(view, true);
            return;
        }
        // A view the applier does not handle gets the default colours (a group on its whole
        // subtree); its children are then offered to the applier, which has the last word.
        Object tag = view.getTag();
        // Views without a tag are never offered to the applier; they go straight to default
        // colouring.
        boolean handled = tag != null && applier.interpretTag(getCurrentTheme(), tag, view);
        if (!handled && view instanceof TextView && ("itemTextColor".equals(tag) || "itemTextExtraColor".equals(tag))) {
            // A row's text and its second line in the skin's colours, as the first commit's ThemeAttrApplier (not built) gives them.
            ((TextView) view).setTextColor("itemTextColor".equals(tag) ? getCurrentTheme().getItemTextColor() : getCurrentTheme().getItemTextExtraColor());
        } else if (!handled) {
            applyColorsToView(view, true);
        }
        // Recursion skips the same container types as applyColorsToView. Each child is offered to
        // the applier after the default pass above has coloured it, so the applier's result is
        // what remains.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof AdapterView)) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                apply(viewGroup.getChildAt(i), applier);
            }
        }
    }

    /**
     * Same as applyTo(View), addView and register: tag colouring only, with every view treated as
     * enabled.
     */
    public void applyTheme(View view) {
        apply(view, null);
    }

    /** Tags the view and colours it with the applier (again on each apply of its tree). */
    public void apply(View view, ThemeApplier applier, Object tag) {
        // The tag is set before colouring, so it stays on the view and each later pass over its
        // tree recolours it the same way. Any earlier tag is replaced.
        if (view != null) {
            view.setTag(tag);
        }
        apply(view, applier);
    }

    /**
     * bindTag below does the same; both overwrite the view's existing tag.
     */
    public void registerTag(View view, ThemeApplier applier, Object tag) {
        apply(view, applier, tag);
    }

    public void bindTag(View view, ThemeApplier applier, Object tag) {
        apply(view, applier, tag);
    }

    public void applyTheme(View view, ThemeApplier applier) {
        apply(view, applier);
    }

    public void applyTo(View view) {
        apply(view, null);
    }

    public void applyTo(View view, ThemeApplier applier) {
        apply(view, applier);
    }

    public void applyCurrentTheme(View view, ThemeApplier applier) {
        apply(view, applier);
    }

    public void applyTagTheme(View view, ThemeApplier applier) {
        apply(view, applier);
    }

    /** Colours a bound item view (adapters call this on each bind). */
    public void addView(View view) {
        // Each bind recolours the whole item subtree from its tags, so a recycled view picks up
        // the current mode.
        apply(view, null);
    }

    public void register(View view) {
        apply(view, null);
    }

    public void applyThemeWithApplier(View view, ThemeApplier applier) {
        apply(view, applier);
    }

    public void applyThemeWithCallback(View view, ThemeApplier applier) {
        apply(view, applier);
    }

    public void applyToolbar(Toolbar toolbar) {
        applyToolbarTheme(toolbar);
    }

    public void applyToolbarColor(Toolbar toolbar, int color) {
        applyToolbarTint(toolbar, color);
    }

    /**
     * A null view is ignored; the colour is applied as given, with no night-mode adjustment.
     */
    public void applyViewBackground(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * getPrimaryColor is identical; both follow the full fallback chain of getAccentColor.
     */
    public int getMainColor() {
        return getAccentColor();
    }

    public int getPrimaryColor() {
        return getAccentColor();
    }

    /**
     * Gives the title text colour, which is the shared dimmed grey at night.
     */
    public int getTextColor() {
        return getTitleTextColor();
    }

    public int getIconColor() {
        // Depends on getCurrentTheme returning a theme; when both the AdHelper and the controller
        // report none, this call fails.
        return getCurrentTheme().getIconColor();
    }

    /**
     * Same values as getBackgroundColor for both modes.
     */
    public int getWebBackgroundColor() {
        return getBackgroundColor();
    }

    /** Makes the skin the current one (on the main thread) and tells the listeners. */
    public void applyTheme(Theme theme) {
        // Delegates to applyAdStyle, so from a background thread the theme is only set after the
        // main thread runs the posted task.
        applyAdStyle(theme);
    }

    /** The source of the current skin. */
    public AdHelper getThemeProvider() {
        // Same object as getAdHelper and getThemeAwareView, obtained from ThemeController on every
        // call.
        return getAdHelper();
    }
}
