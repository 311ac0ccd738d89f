/*
 * Vertical container that inflates a fixed layout holding a status-bar spacer and a Toolbar, and
 * helps an activity use that Toolbar as its action bar. onFinishInflate picks up the two children
 * by position. setupToolbar then sizes the spacer to the status-bar height, sets the title and,
 * unless turned off with setReplaceActionBar, installs the Toolbar as the activity's support
 * action bar. Later title and subtitle changes go through that ActionBar when one was installed,
 * otherwise straight to the Toolbar.
 */
package com.prisario.deepcleanmodel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.prisario.deepcleanmodel.base.BaseActivity;

import app.util2.DensityUtils;

import app.resources.LayoutRes;
import app.resources5.TextStyleRes;

public class CustomToolbarLayout extends LinearLayout {
    private Space statusBarSpace;
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Read only in setupToolbar, so it must be set before that call to have any effect.
     */
    private boolean replaceActionBar = true;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(getContext(), LayoutRes.custom_toolbar_layout, this);
    }

    /**
     * Reads the platform's status_bar_height dimension by name; when the lookup yields no id (0),
     * falls back to 25 dp converted to pixels.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        @SuppressLint("DiscouragedApi")
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return (resourceId > 0)
            ? resources.getDimensionPixelSize(resourceId)
            : DensityUtils.dpToPx(context, 25);
    }

    /**
     * paddingTop true gives the spacer the status-bar height; false collapses it to zero height.
     * Both use full width and LinearLayout parameters.
     */
    public static void applyStatusBarHeight(View statusBarSpace, boolean paddingTop) {
        LayoutParams params = paddingTop ? new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            getStatusBarHeight(statusBarSpace.getContext())
        ) : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        if (statusBarSpace != null) {
            statusBarSpace.setLayoutParams(params);

        }
    }

    public void setupToolbar(
        BaseActivity baseActivity,
        String title,
        @DrawableRes int backIconResId,
        View.OnClickListener backToolbarListener
    ) {
        applyStatusBarHeight(statusBarSpace, true);
        toolbar.setTitle(title);

        if (replaceActionBar) {
            baseActivity.setSupportActionBar(toolbar);
            actionBar = baseActivity.getSupportActionBar();
        }
        // A zero resource id means no back arrow: neither the icon nor the click listener is set.
        if (backIconResId != 0) {
            toolbar.setNavigationIcon(backIconResId);
            toolbar.setNavigationOnClickListener(backToolbarListener);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order comes from the inflated layout: index 0 must be the Space and index 1 the
        // Toolbar, or these casts fail. Until this runs, both fields are null.
        statusBarSpace = (Space) getChildAt(0);
        toolbar = (Toolbar) getChildAt(1);
        toolbar.setTitleTextAppearance(getContext(), TextStyleRes.toolbar_title);
    }

    public void setReplaceActionBar(boolean replaceActionBar) {
        this.replaceActionBar = replaceActionBar;
    }

    public void setSubTitle(String text) {
        // Before setupToolbar, or when replaceActionBar was false, actionBar is null and the
        // Toolbar is updated directly.
        if (actionBar != null) {
            actionBar.setSubtitle(text);
        } else {
            toolbar.setSubtitle(text);
        }
    }

    public void setTitle(String text) {
        if (actionBar != null) {
            actionBar.setTitle(text);
        } else {
            toolbar.setTitle(text);
        }
    }
}
