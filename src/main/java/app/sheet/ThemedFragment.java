/*
 * Base class for bottom-sheet dialogs that follow the app theme. It fixes bottom-sheet mode with a
 * 0.5 dim amount and takes the background and navigation bar lightness from the current theme.
 * onViewCreated applies the current theme at once and registers with AudioController, and
 * onDestroyView removes that listener, so each view lifetime adds it and removes it once.
 */
package app.sheet;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import app.playback.AudioController;

import com.prisario.base.activity.BaseBottomSheetDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.ThemeAware;

import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

public abstract class ThemedFragment extends BaseBottomSheetDialog<BaseActivity>
        implements ThemeApplier, ThemeAware {
    @Override
    public final boolean isBottomSheet() {
        return true;
    }

    @Override
    protected float getDimAmount() {
        return 0.5F;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The theme is read on every call, so each new sheet picks up the theme that is current at
        // that moment.
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // By default no tag is handled; subclasses override this and fall back to it.
        return false;
    }

    @Override
    public void onCustomEvent(Object event) {

    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        // The listener is removed before the base class tears down the view.
        super.onDestroyView();
    }

    @Override
    public boolean isLightNavigationBar() {
        return ThemeManager.getInstance().getCurrentTheme().isLight();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // contentView stays null until a subclass assigns it, so theme changes before that are
        // ignored.
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No change event arrives for the theme that is already active, so it is applied here
        // directly.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
    }
}
