/*
 * Shows a clickable entry that opens AppWallManager and carries a badge with AppWallManager's
 * count. While attached it listens for data changes and refreshes the badge. It refreshes once on
 * attach, so the current count shows without waiting for a change, and it stops listening on
 * detach. Each time its window turns visible while the view itself is visible, it replays an entry
 * animation.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.prinolia.GiftDataSource;

import res.AnimRes;
import app.res.IdRes;
import app.res.StringIds;

import app.wall.AppWallManager;

public class AppWallView extends RelativeLayout implements View.OnClickListener, GiftDataSource.DataChangeListener {
    private final View badgeView;
    private final Animation entryAnimation;
    private final TextView countView;
    /**
     * Starts at GONE, so the first time the window becomes visible counts as a change and the
     * animation plays.
     */
    private int lastVisibility = GONE;

    public AppWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, StringIds.view_app_wall, this);
        badgeView = findViewById(IdRes.app_wall_badge);
        countView = findViewById(IdRes.app_wall_count);
        setOnClickListener(this);
        entryAnimation = AnimationUtils.loadAnimation(context, AnimRes.app_wall_enter);
    }

    @Override
    protected void onAttachedToWindow() {
        // In the layout editor no manager is touched, because neither the refresh nor the listener
        // registration runs there.
        if (!isInEditMode()) {
            onDataChanged();
            AppWallManager.getInstance().addListener(this);
            super.onAttachedToWindow();
        }
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().open(getContext());
    }

    @Override
    public void onDataChanged() {
        if (!isInEditMode()) {
            // A count of 0 hides the whole badge. Any other count, for example 3, shows it with
            // the text "3".
            if (AppWallManager.getInstance().getCount() == 0) {
                badgeView.setVisibility(GONE);
            } else {
                badgeView.setVisibility(VISIBLE);
                countView.setText(String.valueOf(AppWallManager.getInstance().getCount()));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Matches the addListener in onAttachedToWindow, so a detached view stops receiving
        // data-change callbacks.
        AppWallManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only a real change of window visibility counts, so repeated callbacks with the same
        // value never restart the animation.
        if (lastVisibility != visibility) {
            lastVisibility = visibility;
            if (visibility == VISIBLE && getVisibility() == VISIBLE) {
                startAnimation(entryAnimation);
            }
        }
    }
}
