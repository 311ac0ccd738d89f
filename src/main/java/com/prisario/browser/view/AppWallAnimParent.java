/*
 * Inflates the animated gift layout into itself and re-themes itself through ThemeManager whenever
 * gift data finishes loading. It registers as a gift state listener with AppWallManager when
 * attached to a window and unregisters on detach, so it only receives callbacks while on screen.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.browser.R;

import app.wall.AppWallManager;
import app.prinolia.GiftDataSource;
import theme.ThemeManager;

public class AppWallAnimParent extends FrameLayout implements GiftDataSource.GiftStateListener {
    public AppWallAnimParent(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppWallAnimParent(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View.inflate(context, R.layout.view_anim_gift, this);
    }

    /**
     * A failed load leaves the current theming as it is.
     */
    @Override
    public void onGiftsFailed() {

    }

    @Override
    public void onGiftsLoaded() {
        ThemeManager.getInstance().applyViewTheme(this);
    }

    @Override
    protected void onAttachedToWindow() {
        // Applies the theme once on attach, so the view is styled even if no load event arrives
        // after registration.
        onGiftsLoaded();
        AppWallManager.getInstance().addStateListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here pairs with the registration in onAttachedToWindow, so the manager
        // does not keep calling a detached view.
        AppWallManager.getInstance().removeStateListener(this);
        super.onDetachedFromWindow();
    }
}
