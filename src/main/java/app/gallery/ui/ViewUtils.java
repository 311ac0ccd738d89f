/*
 * Static UI helpers shared across gallery screens: hiding the soft keyboard, building progress and
 * icon drawables tinted with the current theme colour, filling an album header's title,
 * description and top icon from the album id, throttling clicks, enabling or disabling a tab
 * strip, and fading view trees. The drawable builders read the current theme when they are called,
 * so a drawable built before a theme switch keeps the old tint. The click throttle keeps one
 * static timestamp, so every caller in the process shares the same 500 ms window.
 */
package app.gallery.ui;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;

import res.DrawableCache;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds2;
import theme.ThemeManager;
import app.theme.ThemeColors;

public class ViewUtils {

    public static void hideSoftInput(BaseActivity activity) {
        // The service can be absent, hence the null check. Hiding uses the decor view's window
        // token, so it works whichever view in the window holds focus.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static Drawable createProgressDrawable(Context context) {
        // Top-style background, with the fill clipped from the absolute left edge whatever the
        // layout direction.
        return buildProgressDrawable(context, true, true);
    }

    public static Drawable createProgressDrawableOf(Context context, boolean isTop) {
        // Passes alignLeft as false, so the fill grows from Gravity.START and follows
        // right-to-left layouts.
        return buildProgressDrawable(context, isTop, false);
    }

    // Background layer plus a theme-tinted layer clipped horizontally by the progress level.
    public static Drawable buildProgressDrawable(Context context, boolean isTop, boolean alignLeft) {
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();

        Drawable background = DrawableCache.getDrawable(context,
                isTop ? DrawableRes.progressBackground : DrawableRes.progressBackgroundAlt);
        Drawable progress = DrawableCache.getDrawable(context, DrawableRes.progressFill);
        // LightingColorFilter multiplies each channel of the fill by the theme colour's channel
        // over 255, then adds 1. A white fill therefore ends up close to the theme colour itself.
        progress.setColorFilter(new LightingColorFilter(themeColors.getThemeColor(), 1));
        ClipDrawable clipDrawable = new ClipDrawable(progress, alignLeft ? Gravity.LEFT : Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { background, clipDrawable });
        // The android.R.id.background and android.R.id.progress ids let a ProgressBar find these
        // layers. The ClipDrawable's level, from 0 to 10000, sets how much of the fill shows.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    public static Drawable createTintedIcon(Context context) {
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();
        Drawable background = loadPlaceholderDrawable(context);
        // Applies the same multiply-by-theme-colour filter as the progress fill to the placeholder
        // drawable fetched from DrawableCache.
        background.setColorFilter(new LightingColorFilter(themeColors.getThemeColor(), 1));
        return background;
    }

    public static Drawable createBottomProgressDrawable(Context context) {
        ThemeColors themeColors = (ThemeColors) ThemeManager.getInstance().getCurrentTheme();

        Drawable background = DrawableCache.getDrawable(context, DrawableRes.progressBackground);
        Drawable progress = DrawableCache.getDrawable(context, DrawableRes.progressFill);
        progress.setColorFilter(new LightingColorFilter(themeColors.getThemeColor(), 1));
        // Vertical clip anchored at the bottom, so a rising level fills the bar upward instead of
        // sideways.
        ClipDrawable clipDrawable = new ClipDrawable(progress, Gravity.BOTTOM, ClipDrawable.VERTICAL);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] { background, clipDrawable });
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        return layerDrawable;
    }

    public static Drawable loadPlaceholderDrawable(Context context) {
        return DrawableCache.getDrawable(context,
                DrawableRes.tintIcon);
    }

    public static void bindGroupHeader(View view, GroupEntity groupEntity) {
        TextView textView = view.findViewById(IdRes.groupTitle);
        TextView desc = view.findViewById(IdRes.groupDescription);

        // A null entity leaves both text views and the icon unchanged. Otherwise exactly one
        // branch picks the strings and icon by album id.
        if (groupEntity != null) {
            Drawable drawable = null;
            if (groupEntity.getAlbumId() == GroupEntity.VIDEO_ID) {
                textView.setText(view.getContext().getString(StringIds2.album3Title));
                desc.setText(view.getContext().getString(StringIds2.album3Description));
                drawable = DrawableCache.getDrawable(view.getContext(),
                        DrawableRes.albumIcon3);
            } else if (groupEntity.getAlbumId() == GroupEntity.COLLAGE_ID) {
                textView.setText(view.getContext().getString(StringIds2.album4Title));
                desc.setText(view.getContext().getString(StringIds2.album4Description));
                drawable = DrawableCache.getDrawable(view.getContext(),
                        DrawableRes.albumIcon4);
            } else if (groupEntity.getAlbumId() == GroupEntity.FAVORITE_ID) {
                textView.setText(view.getContext().getString(StringIds2.album2Title));
                desc.setText(view.getContext().getString(StringIds2.album2Description));
                drawable = DrawableCache.getDrawable(view.getContext(),
                        DrawableRes.albumIcon2);
            } else if (groupEntity.getAlbumId() == GroupEntity.LOCATION_ID) {
                textView.setText(view.getContext().getString(StringIds2.album6Title));
                desc.setText(view.getContext().getString(StringIds2.album6Description));
                drawable = DrawableCache.getDrawable(view.getContext(),
                        DrawableRes.albumIcon6);
            } else if (groupEntity.getAlbumId() == GroupEntity.PRIVACY_ID) {
                // The privacy album gets no icon of its own and falls through to the default icon
                // below. It also shows the extra view, which no other branch hides again.
                textView.setText(view.getContext().getString(StringIds2.album12Title));
                desc.setText("");
                view.findViewById(IdRes.groupExtra).setVisibility(View.VISIBLE);
            } else if (groupEntity.getAlbumId() == GroupEntity.SEARCH_ID) {
                textView.setText(view.getContext().getString(StringIds2.album9Title));
                desc.setText("");
                drawable = DrawableCache.getDrawable(view.getContext(),
                        DrawableRes.albumIcon9);
            } else if (groupEntity.getAlbumId() == GroupEntity.TRASH_ID) {
                desc.setText(view.getContext().getString(StringIds2.album13Description));
                drawable = DrawableCache.getDrawable(view.getContext(),
                        DrawableRes.albumIcon13);
            } else if (groupEntity.getAlbumId() == GroupEntity.OTHER_ID) {
                desc.setText(view.getContext().getString(StringIds2.album11Description));
            } else {
                textView.setText(view.getContext().getString(StringIds2.defaultTitle));
                desc.setText(view.getContext().getString(StringIds2.defaultDescription));
            }

            // Every branch that picked no icon (privacy, other, and unknown ids) ends up with the
            // default album icon.
            if (drawable == null) {
                drawable = DrawableCache.getDrawable(view.getContext(),
                        DrawableRes.albumIconDefault);
            }
            if (drawable != null) {
                if (ThemeManager.getInstance().getCurrentTheme().isDarkTheme()) {
                    // Dark themes draw the icon at 180 of 255, about 70% opacity. Light themes
                    // reset it to fully opaque, so a reused drawable never keeps the dimmed value.
                    drawable.setAlpha(180);
                } else {
                    drawable.setAlpha(255);
                }

                // setCompoundDrawables draws with the drawable's current bounds, so they are set
                // to its minimum size first. Without this the top icon could have empty bounds and
                // not show.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
            }
        }
    }

    /**
     * Starts at 0, so the first call always passes. It moves forward only on accepted calls.
     */
    private static long lastClickTime;

    // True when called again within 500 ms of the last accepted call.
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // Example: an accepted call at 1000 ms and another at 1300 ms gives a gap of 300, so the
        // second returns true without updating the timestamp. A call at 1600 ms then has a gap of
        // 600 and is accepted. Rejected calls never extend the window.
        if (Math.abs(currentTime - lastClickTime) < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public static void setTabsEnabled(PagerSlidingTabStrip tabStrip, boolean enable) {
        // The first child of the strip must be the LinearLayout that holds the tabs, or the cast
        // fails.
        ViewGroup tabsContainer = (LinearLayout) tabStrip.getChildAt(0);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab != null) {
                // Disabling only turns off clicks on each tab. The strip's overall alpha of 0.5 is
                // the visual sign that tabs are disabled.
                tab.setClickable(enable);
            }
        }

        if (enable) {
            tabStrip.setAlpha(1f);
        } else {
            tabStrip.setAlpha(0.5f);
        }
    }

    public static void setAlphaRecursive(View rootView, float alpha) {
        // Only leaf views receive the alpha. Group containers keep their own alpha, so fading
        // never compounds down nested levels, and an empty group is left untouched.
        if (rootView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setAlphaRecursive(viewGroup.getChildAt(i), alpha);
            }
        } else {
            rootView.setAlpha(alpha);
        }
    }

    /** Shows the empty state of an album (its icon and name) in the given empty view. */
    public static void setupEmptyView(View view, GroupEntity groupEntity) {
        // Reuses the header binding, so the empty view needs the same title, description and extra
        // ids that bindGroupHeader looks up.
        bindGroupHeader(view, groupEntity);
    }
}
