/*
 * Base for dialogs that follow the current theme, taking the background, dim amount and dark flag
 * from ThemeManager's current theme. Once the view exists, it applies that theme and registers
 * with AudioController. It unregisters when the view is destroyed.
 */
package app.dialog5;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.base.activity.BaseDialog;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.ThemeAware;

import app.playback.AudioController;
import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;

public abstract class ThemeFragment extends BaseDialog<BaseActivity> implements ThemeApplier, ThemeAware {

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    @Override
    public final boolean isThemeEnabled() {
        return true;
    }

    @Override
    public boolean useDarkTheme() {
        return ThemeManager.getInstance().getCurrentTheme().isDarkTheme();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the base class has handled the new view before the theme is
        // applied.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // Skipped while contentView is null, so a theme change before the view exists does
        // nothing.
        if (contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, this);
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Claims no tag; subclasses override this to handle their own.
        return false;
    }

    @Override
    public void onCustomEvent(Object event) {

    }
}
