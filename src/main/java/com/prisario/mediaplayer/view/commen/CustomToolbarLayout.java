/*
 * A vertical bar made of a status-bar spacer and a Toolbar, both inflated from a layout in the
 * constructor. onFinishInflate binds the two by position: child 0 is the spacer and child 1 is the
 * Toolbar. The setupToolbar variants fit the spacer, set the title, install the Toolbar as the
 * activity's support action bar and optionally add a navigation icon with its click handler. The
 * title and subtitle setters go through the action bar once setup has run, and straight to the
 * Toolbar before that.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.resources.LayoutRes;

import app.util.StatusBarUtils;

public class CustomToolbarLayout extends LinearLayout {
    private View statusSpace;
    private Toolbar toolbar;
    private ActionBar actionBar;

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), LayoutRes.custom_toolbar, this);
        setBackgroundColor(getResources().getColor(ColorRes.toolbar_background));
    }

    public static void applyStatusSpace(View statusSpace, boolean transparent) {
        StatusBarUtils.fitStatusSpace(statusSpace);
    }

    public void setTitleRes(BaseActivity activity, int resId) {
        setupToolbarWithBack(activity, activity.getString(resId));
    }

    public void setupToolbarWithBack(final BaseActivity activity, String title) {
        setupToolbar(activity, title, DrawableRes.toolbar_back, new OnClickListener() {
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }

    /** Title only, no navigation icon. */
    public void setupToolbar(BaseActivity activity, String title) {
        setupToolbar(activity, title, 0, null);
    }

    public void setupToolbar(BaseActivity activity, String title, int res, OnClickListener onClickListener) {
        applyStatusSpace(statusSpace, true);
        toolbar.setTitle(title);
        // From here the activity uses this Toolbar as its action bar, so actionBar becomes set and
        // later title changes go through it.
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getSupportActionBar();
        // A res of 0 means no navigation icon, and the click listener is then ignored, which is
        // how the title-only overload works.
        if (res != 0) {
            toolbar.setNavigationIcon(res);
            toolbar.setNavigationOnClickListener(onClickListener);
        }
    }

    public View getStatusSpace() {
        return statusSpace;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding by index relies on the inflated layout putting the spacer first and the Toolbar
        // second; any other order makes the cast fail.
        statusSpace = getChildAt(0);
        toolbar = (Toolbar) getChildAt(1);
    }

    public void setStatusSpace(boolean isTranslucent) {
        applyStatusSpace(statusSpace, !isTranslucent);
    }

    public void setSubTitle(String subtitle) {
        // actionBar is assigned only by setupToolbar, so before that call the Toolbar is updated
        // directly.
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        } else {
            toolbar.setSubtitle(subtitle);
        }
    }

    public void setTitle(String title) {
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            toolbar.setTitle(title);
        }
    }
}
