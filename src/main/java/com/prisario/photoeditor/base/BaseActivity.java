package com.prisario.photoeditor.base;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.prisario.base.activity.BActivity;

import app.res.ColorRes;
import app.res.IdRes;

/**
 * Base of the photo editor's screens: content from getLayoutId/bindView (see BActivity), a theme
 * colour, and the full-screen tool fragments editors put over their content (fragment_container).
 */
public abstract class BaseActivity extends BActivity {

    /** Editor screens answer true. */
    protected boolean isEditorScreen() {
        return false;
    }

    /** The module's first screen answers true. */
    protected boolean isHomeScreen() {
        return false;
    }

    public int getThemeColor() {
        return ContextCompat.getColor(this, ColorRes.primary);
    }

    protected boolean useLightStatusBar() {
        return false;
    }

    protected boolean shouldShowToolbar() {
        return false;
    }

    /** The extra cell of the photo grids: pick a photo with another app. */
    public void onExtraItemClick() {
        helper.CollageNavigator.openAlbumPicker(this);
    }

    /** Shows a tool fragment over the content, in the layout's fragment container. */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(IdRes.fragment_container, fragment).commitAllowingStateLoss();
    }

    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
