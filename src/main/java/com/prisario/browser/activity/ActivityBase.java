/*
 * Base for the browser's activities. onCreate sends the user to ActivityWelcome and stops if the
 * app state is not initialized, unless a subclass skips that check. Otherwise it sets up the
 * window, registers for theme changes, inflates getLayoutId and calls initViews. Every content
 * view set through this class is recorded, so applySkin can theme it. The activity is unregistered
 * from the theme manager in onDestroy.
 */
package com.prisario.browser.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.c.a.b;
import com.prisario.browser.module.theme.ThemeAware;
import theme.ThemeManager;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.StatusBarHelper;
import com.lb.library.AppState;
import com.lb.library.ScreenUtil;
import com.lb.library.SdkUtil;

public abstract class ActivityBase extends AppCompatActivity implements ThemeAware {
    private View contentView;
    private View actionBar;

    protected abstract void initViews(Bundle bundle);

    protected abstract int getLayoutId();

    /**
     * Uses the window's content frame as the root, so the content view must already be set.
     */
    public final void adjustActionBarHeight() {
        setActionBarHeight(findViewById(android.R.id.content));
    }

    @Override
    public void applySkin() {
        ThemeManager.getInstance().applyTheme(contentView);
    }

    protected boolean isWelcomeSkipped() {
        return false;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.isWelcomeSkipped() && !AppState.getInstance().isInitialized()) {
            Intent intent = new Intent(this, ActivityWelcome.class);
            intent.setFlags(0x10000000);
            // The welcome screen receives the data URI this activity was opened with.
            if (this.getIntent() != null) {
                intent.setData(this.getIntent().getData());
            }

            this.startActivity(intent);
            // Returning here means initViews never runs in this case.
            this.finish();
            return;
        }

        // On API 22 and up, the flag added above is cleared again and the status bar colour is set
        // to 0, which is transparent.
        if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(0x4000000);
            if (SdkUtil.hasApi(22)) {
                Window window = this.getWindow();
                window.addFlags(-2147483648);
                window.clearFlags(0x4000000);
                window.setStatusBarColor(0);
                this.getWindow().getDecorView().setSystemUiVisibility(0x2400);
            }
        }
        if (BrowserSettings.getInstance().isFullScreen()) {
            this.getWindow().setFlags(1024, 1024);
        }

        AppState.getInstance().init(this.getApplication());
        ThemeManager.getInstance().register(this);
        // A subclass can return -1 to skip inflating here. contentView then stays null until it
        // calls setContentView itself.
        if (this.getLayoutId() != -1) {
            this.contentView = this.getLayoutInflater().inflate(this.getLayoutId(), null);
            this.setContentView(this.contentView);
        }

        this.initViews(savedInstanceState);
    }

    protected void onDestroy() {
        ThemeManager.getInstance().unregister(this);
        super.onDestroy();
    }

    protected void onPause() {
        b.a(this);
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        b.b(this);
        // The status bar setting is applied again on every resume.
        StatusBarHelper.apply(this, BrowserSettings.getInstance().getStatusBarSetting());
    }

    /**
     * Does nothing below API 19. Otherwise it sizes the actionBar view to the status bar height,
     * or to 0 in full screen. It creates layout params when the view has none.
     */
    public void setActionBarHeight(View view) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        this.actionBar = view.findViewById(com.prisario.browser.R.id.actionBar);
        if (this.actionBar != null) {
            ViewGroup.LayoutParams layoutParams = this.actionBar.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(-1, 0);
            }

            layoutParams.height = BrowserSettings.getInstance().isFullScreen() ? 0 : ScreenUtil.getStatusBarHeight(this);
            this.actionBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Goes through the View overload so the inflated view is recorded in contentView.
     */
    public void setContentView(int layoutResId) {
        this.setContentView(this.getLayoutInflater().inflate(layoutResId, null));
    }

    public void setContentView(View view) {
        this.contentView = view;
        super.setContentView(view);
    }

    static {
        android.support.v7.app.q.l();
    }
}
