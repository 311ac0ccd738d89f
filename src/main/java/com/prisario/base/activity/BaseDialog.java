package com.prisario.base.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Centred dialog fragment that keeps its content view, dims what lies behind by getDimAmount and,
 * when themed, picks light or dark system bars from useDarkTheme.
 */
public abstract class BaseDialog<T extends BActivity> extends BDialogFragment<T> {
    protected View contentView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        contentView = view;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    protected float getDimAmount() {
        return 0.6f;
    }

    public boolean isThemeEnabled() {
        return false;
    }

    public boolean useDarkTheme() {
        return false;
    }

    @Override
    public boolean isLightNavigationBar() {
        return isThemeEnabled() ? !useDarkTheme() : super.isLightNavigationBar();
    }

    @Override
    protected void setupWindow(Dialog dialog, Window window) {
        super.setupWindow(dialog, window);
        window.setDimAmount(getDimAmount());
    }
}
