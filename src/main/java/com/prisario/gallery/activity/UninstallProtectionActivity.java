/*
 * Asks the user to turn on device admin through DeviceAdminManager, and closes itself once admin
 * is active, which is checked on every resume. A cancel-lock event always closes the screen. A
 * lock-private event calls showLockIfNeeded only while admin is still inactive. Theme handling
 * sets the window background and tints the panel background for dark or light themes.
 */
package com.prisario.gallery.activity;

import org.greenrobot.eventbus.Subscribe;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.gallery.ui.DeviceAdminManager;
import theme.ThemeManager;
import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.base.BaseGalleryActivity;

import theme.Theme;

import event.CancelLockEvent;
import event.LockPrivateEvent;

public class UninstallProtectionActivity extends BaseGalleryActivity {

    private View rootView;

    public static void start(Context context) {
        Intent intent = new Intent(context, UninstallProtectionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activity_uninstall_protection;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(IdRes.back).setOnClickListener(v -> onBackPressed());
        findViewById(IdRes.activate)
                .setOnClickListener(
                        v -> DeviceAdminManager.getInstance().requestAdmin(this));
        this.rootView = findViewById(IdRes.panel);
        // Applied once while binding, so the screen starts in the current theme before any change
        // event.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        finish();
    }

    /**
     * Once admin is active there is nothing to lock here, so the event is ignored.
     */
    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        if (DeviceAdminManager.getInstance().isAdminActive()) {
            return;
        }
        showLockIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again each time the user comes back, such as after the activate request, and
        // finishes once admin is active.
        if (DeviceAdminManager.getInstance().isAdminActive()) {
            finish();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Dark themes reuse the theme's background drawable, and light themes use one fixed
        // colour.
        if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
            mContentView.setBackground(
                    ThemeManager.getInstance().getTheme().getBackgroundDrawable());
        } else {
            mContentView.setBackgroundColor(-591617);
        }
        // SRC_IN keeps the panel background's shape and replaces its colour with one of two fixed
        // values chosen by the dark-theme check. A panel without a background is left as it is.
        Drawable background = rootView.getBackground();
        if (background != null) {
            background.setColorFilter(
                    ThemeManager.getInstance().getTheme().isDarkTheme() ? 452984831 : -1, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }
}
