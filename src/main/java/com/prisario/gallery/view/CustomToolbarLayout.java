/*
 * Vertical layout holding a status-bar spacer and a Toolbar, inflated from a layout resource. It
 * installs the toolbar as an activity's support action bar with a separate title view, a
 * navigation icon and a click handler. While attached it follows ThemeManager: on each theme
 * change it recolours the background, title, navigation and overflow icons and picks a dark or
 * light popup theme. When spacing is enabled, the spacer is sized to the status bar height at
 * setup and on every configuration change.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StyleAttrs;
import res.StyleRes;

import com.prisario.gallery.base.BaseActivity;

import app.theme.ThemeColors;

import theme.Theme;
import skin.ThemeListener;
import theme.ThemeManager;

import app.util.StatusBarUtils;

public class CustomToolbarLayout extends LinearLayout implements ThemeListener {
    private Space spaceView;
    private Toolbar toolbar;
    private TextView titleView;
    private ActionBar actionBar;
    /**
     * Read from the spaceEnable attribute, default true. It decides whether the spacer takes the
     * status bar height.
     */
    private boolean spaceEnabled;
    /**
     * When false, onThemeChanged leaves every colour alone.
     */
    private boolean colorEnabled;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spaceEnabled = true;
        colorEnabled = true;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrs.CustomToolbarLayout);
            spaceEnabled = typedArray.getBoolean(StyleAttrs.CustomToolbarLayout_spaceEnable, true);
            typedArray.recycle();
        }
        setOrientation(LinearLayout.VERTICAL);
        // These views are added before any XML children, so onFinishInflate finds them at indexes
        // 0 and 1. A view built in code never runs onFinishInflate, so its toolbar fields stay
        // null.
        View.inflate(getContext(), StringIds.layout_custom_toolbar, this);
    }

    public void addToToolbar(View child, ViewGroup.LayoutParams layoutParams) {
        toolbar.addView(child, layoutParams);
    }

    /**
     * Resolves the string, then goes through setTitleWithBack into setupToolbar with the back
     * icon.
     */
    public void setTitleRes(BaseActivity activity, int resId) {
        setTitleWithBack(activity, activity.getString(resId));
    }

    /** Title from a string resource and the back icon; same as setTitleRes. */
    public void setupToolbar(BaseActivity activity, int resId) {
        setTitleRes(activity, resId);
    }

    public void setTitleWithBack(final BaseActivity activity, String titleRes) {
        // The back icon's click is forwarded to the activity's onBackPressed.
        setupToolbar(activity, titleRes, DrawableRes.toolbar_back, v -> activity.onBackPressed());
    }

    public void setupToolbar(BaseActivity activity, String title, int iconResId, OnClickListener onClickListener) {
        if (spaceEnabled) {
            StatusBarUtils.applyStatusBarHeight(spaceView);
        }
        titleView.setText(title);
        // The toolbar's own title is cleared so only titleView shows the text after the toolbar
        // becomes the action bar.
        toolbar.setTitle("");
        activity.setSupportActionBar(toolbar);
        // Kept so setSubTitle can go through the action bar once setup has run.
        actionBar = activity.getSupportActionBar();
        // An icon id of 0 means no navigation icon, and then the click listener is not set either.
        if (iconResId != 0) {
            toolbar.setNavigationIcon(iconResId);
            toolbar.setNavigationContentDescription("");
            toolbar.setNavigationOnClickListener(onClickListener);
        }
        // Applies the current theme straight away so a navigation icon just set is tinted.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onAttachedToWindow() {
        // The listener is added even in the layout editor, but the theme is applied only outside
        // it.
        ThemeManager.getInstance().addListener(this);
        if (!isInEditMode()) {
            onThemeChanged(ThemeManager.getInstance().getTheme());
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (spaceEnabled && spaceView != null) {
            StatusBarUtils.applyStatusBarHeight(spaceView);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are cast by position, so the inflated layout must start with a Space followed
        // by a Toolbar.
        spaceView = (Space) getChildAt(0);
        toolbar = (Toolbar) getChildAt(1);
        toolbar.setTitleTextAppearance(getContext(), StyleRes.ToolbarTitleAppearance);
        titleView = toolbar.findViewById(IdRes.toolbar_title);
    }

    @Override
    public void onThemeChanged(Theme theme) {
        if (colorEnabled) {
            // The theme returned by ThemeManager must be a ThemeColors, or this cast throws
            // ClassCastException.
            setBackground(((ThemeColors) theme).getToolbarBackground());
            // The toolbar is null until onFinishInflate has run, so only the background changes
            // before then.
            if (toolbar != null) {
                int toolbarTextColor = theme.getToolbarTextColor();
                toolbar.setTitleTextColor(toolbarTextColor);
                titleView.setTextColor(toolbarTextColor);
                Drawable navigationIcon = toolbar.getNavigationIcon();
                if (navigationIcon != null) {
                    // The filter multiplies each channel by the text colour and adds 1. A white
                    // pixel under colour 0xFF202020 becomes 0x21 per channel, so white icons take
                    // the text colour.
                    navigationIcon.setColorFilter(new LightingColorFilter(toolbarTextColor, 1));
                    toolbar.setNavigationIcon(navigationIcon);
                }
                Drawable overflowIcon = toolbar.getOverflowIcon();
                if (overflowIcon != null) {
                    overflowIcon.setColorFilter(new LightingColorFilter(toolbarTextColor, 1));
                    toolbar.setOverflowIcon(overflowIcon);
                }
                if (theme.isDark()) {
                    toolbar.setPopupTheme(StyleRes.PopupThemeDark);
                } else {
                    toolbar.setPopupTheme(StyleRes.PopupThemeLight);
                }
            }
        }
    }

    /**
     * Affects only later theme changes; colours already applied stay.
     */
    public void setColorEnable(boolean colorEnabled) {
        this.colorEnabled = colorEnabled;
    }

    public void setNavigationIcon(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    /**
     * Takes effect at the next setupToolbar call or configuration change.
     */
    public void setSpaceEnable(boolean spaceEnabled) {
        this.spaceEnabled = spaceEnabled;
    }

    public void setSubTitle(String subTitleRes) {
        // Before setupToolbar runs, actionBar is null, so the subtitle goes straight to the
        // toolbar.
        if (actionBar != null) {
            actionBar.setSubtitle(subTitleRes);
        } else {
            toolbar.setSubtitle(subTitleRes);
        }
    }

    public void setTitle(String titleRes) {
        // titleView is null until onFinishInflate, so earlier calls are dropped.
        if (titleView != null) {
            titleView.setText(titleRes);
        }
    }
}
