/*
 * Shared base for the browser's screens that applies theme, bar styling, screen brightness and the
 * secure-window flag, and reroutes launches made before app startup. interceptBeforeSetContentView
 * registers the activity as a theme listener, which onDestroy removes. It also sends any screen
 * that is not the first activity back through WelcomeActivity while AppContext reports
 * uninitialized. initData sets up full-screen and the status bar, then calls applyWindowStyle,
 * which onThemeChanged repeats after initFeatures. Subclasses tune the styling through
 * getWindowStyle, isDarkMode, isTranslucentNav and getNavigationBarColor, and onResume reapplies
 * brightness and the secure flag whenever the screen returns.
 */
package com.prisario.browser.activity.base;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.android.ijoysoftlib.base.BaseActivity;
import com.prisario.browser.activity.WelcomeActivity;

import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils2;
import app.config.AppConfig;
import app.startup2.AppStartup;
import app.storage2.ConfigManager;
import app.util.BrightnessUtil;
import browser.webview.AppSettings;
import util.AppContext;
import app.util.StatusBarUtils;
import theme.ThemeManager;
import android.view.WindowManager;

public abstract class WebBaseActivity extends BaseActivity implements ThemeManager.OnThemeChangeListener {
    @Override
    public void initFeatures() {
        super.initFeatures();
        setTheme(BrowserUtils2.getThemeResource());
    }

    @Override
    protected void initData() {
        setFullScreen(shouldIgnoreCutout());
        // Stored style, default 0, passed to a method subclasses may override to ignore it.
        setStatusBarColor(AppPreferences.getInstance().getInt("LockWindowStyle", 0));
        StatusBarUtils.initStatusBar(this);
        applyWindowStyle();
    }

    public int getWindowStyle() {
        return ThemeManager.getInstance().getBackgroundColor();
    }

    public void applyWindowStyle() {
        // Themes mContentView first, then the navigation and status bars from the subclass hooks.
        ThemeManager.getInstance().applyViewTheme(mContentView);
        StatusBarUtils.setTranslucentNavigation(this, isTranslucentNav());
        StatusBarUtils.setStatusBarColor(this, getWindowStyle(), isDarkMode());
        if (getNavigationBarColor() != 0) getWindow().setNavigationBarColor(getNavigationBarColor());
    }

    /** The navigation bar colour of this screen; 0 leaves the window's own. */
    public int getNavigationBarColor() {
        return 0;
    }

    public void updateSecureFlag() {
        // The window is secured only with private browsing on and capture not allowed; any other
        // combination clears the flag, and a change shows on the next onResume.
        if (!AppSettings.getInstance().isPrivateBrowsingEnabled() || ConfigManager.getInstance().isCaptureAllowed()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public boolean isDarkMode() {
        return BrowserUtils2.isLightMode(this);
    }

    public boolean isTranslucentNav() {
        return BrowserUtils2.isLightModeForActivity(this);
    }

    public void applyBrightness() {
        // Following the system (the default) passes -1.0F; otherwise the stored level is used,
        // defaulting to the current system brightness.
        BrightnessUtil.setWindowBrightness(this, AppPreferences.getInstance().getBoolean("prisario_brightness_is_follow_system", true)
                ? -1.0F
                : AppPreferences.getInstance().getInt("prisario_brightness", BrightnessUtil.getSystemBrightness(this)));
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        // Registered before the redirect check, so even a redirected activity stays a listener
        // until onDestroy.
        ThemeManager.getInstance().addListener(this);
        if (!isFirstActivity() && !AppContext.getInstance().isInitialized()) {
            Intent launchIntent = new Intent(this, WelcomeActivity.class);
            // Starts a new task; action and data with type are forwarded, extras are not.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (getIntent() != null) {
                if (!TextUtils.isEmpty(getIntent().getAction())) {
                    launchIntent.setAction(getIntent().getAction());
                }
                if (getIntent().getData() != null) {
                    launchIntent.setDataAndType(getIntent().getData(), getIntent().getType());
                }
            }
            startActivity(launchIntent);
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(bundle);
    }

    /** Whether the screen is in landscape, read before the content view is built and kept on rotation. */
    protected boolean mLandscape;

    @Override
    protected void setFeatureBeforeSuperOnCreate(Bundle savedInstanceState) {
        super.setFeatureBeforeSuperOnCreate(savedInstanceState);
        // Read from the current configuration before the superclass onCreate runs.
        mLandscape = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onScreenOrientationChanged(boolean landscape) {
        super.onScreenOrientationChanged(landscape);
        mLandscape = landscape;
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyBrightness();
        updateSecureFlag();
    }

    @Override
    public void startupAfterApplicationInitialized(Application application) {
        super.startupAfterApplicationInitialized(application);
        new AppStartup().startupAfterApplicationInitialized(application);
    }

    @Override
    public void onThemeChanged() {
        // Any exception while re-theming is discarded, so a theme change cannot crash a listening
        // screen.
        try {
            initFeatures();
            applyWindowStyle();
        } catch (Exception ignored) {}
    }

    protected boolean shouldIgnoreCutout() {
        // WelcomeActivity overrides this to true.
        return AppConfig.getInstance().getConfig().fullScreen;
    }

    @Override
    public void applyStatusBarPaddingToContent() {
        BBaseActivity.applyStatusBarPaddingWithCutout(this, mContentView, false);
    }
}
