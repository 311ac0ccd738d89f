package app.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.base.BaseFragment;
import theme.ThemeManager;

public abstract class ThemeAwareFragment extends BaseFragment implements ThemeManager.OnThemeChangeListener {

    @Override
    protected void initData() {
        applyTheme();
    }

    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
    }

    public void applyTheme() {
        ThemeManager.getInstance().applyViewTheme(this.rootView);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered in onCreate and removed in onDestroy, so a view recreated without a new
        // onCreate stays registered.
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override // theme.ThemeManager.OnThemeChangeListener
    public void onThemeChanged() {
        // Exceptions are swallowed, since the callback can arrive when rootView is no longer
        // usable.
        try {
            applyTheme();
        } catch (Exception unused) {
        }
    }

    /** Loads the page's data again (getAsyncData in the background, then onAsyncDataLoaded). */
    public void refresh() {
        registerBus();
    }

    /** Hooks for pages held in a pager: the page became visible / its list should be redrawn. */
    public void onPageShown() {
    }

    public void refreshAdapterOnResume() {
    }
}
