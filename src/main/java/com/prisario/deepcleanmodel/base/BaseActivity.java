/*
 * Base screen that ties each activity to locale handling, the theme manager, the event dispatcher
 * and status-bar styling, and offers a three-step load pipeline. The locale wrapper goes on in
 * attachBaseContext, and LocaleUtils.onCreate runs before the content view is set. Once the
 * content view is ready, the activity paints its background, registers with EventDispatcher and
 * (when shouldRegisterTheme allows) with ThemeManager, then applies the current theme; onDestroy
 * undoes those registrations. As a Runnable, run() calls onPreLoad and onPostLoad through
 * runOnUiThread around loadInBackground, which runs on whatever thread calls run().
 */
package com.prisario.deepcleanmodel.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.ijoysoftlib.base.BBaseActivity;
import com.android.theme.WebDefaultTheme;

import app.res.ColorRes;
import app.util.DeviceUtil;
import app.util.FileOpener;

import theme.Theme;
import skin.ThemeListener;
import theme.ThemeManager;

import app.util.StatusBarUtils;

import event.EventDispatcher;

import locale.LocaleUtils;

import permission.PermissionChecker;
import android.view.WindowManager;

public abstract class BaseActivity extends BBaseActivity implements Runnable, ThemeListener {

	static {
		// Runs once when the class loads, so the AppCompat vector-resource switch is set
		// process-wide before any subclass inflates a layout.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Starts true and turns false only in onContentViewReady; finish() and onDestroy set it back,
	 * so isDestroyed reports true both before the content is ready and right after finish().
	 */
	private boolean destroyed = true;

	public int getDefaultBarColor() {
		return getResources().getColor(ColorRes.primary, getTheme());
	}

	public int getStatusBarColor() {
		// The cast requires the current theme to be a WebDefaultTheme, otherwise it throws
		// ClassCastException; a theme that does not use its default color falls back to the
		// primary color resource.
		WebDefaultTheme theme = (WebDefaultTheme) ThemeManager.getInstance().getCurrentTheme();
		return theme.useDefaultColor() ? theme.getDefaultColor() : getResources().getColor(ColorRes.primary, getTheme());
	}

	@Override
	public void updateFitsSystemWindows() {
	}

	public void applyTheme(Theme theme) {
		FileOpener.refreshTheme(mContentView);
		// Icon lightness is set here only for translucent-status styles, while the bar color and
		// navigation-bar icons are applied on every call; onThemeChanged reaches this same path.
		if (isTranslucentStatusStyle()) {
			StatusBarUtils.setLightStatusBar(this, isLightStatusBarStyle());
		}
		StatusBarUtils.setStatusBarColor(this, getStatusBarColor(), isLightStatusBar());
		StatusBarUtils.setLightNavBar(this, isLightNavBar());
	}

	public boolean isFullScreen() {
		return false;
	}

	public boolean isNightMode() {
		return false;
	}

	/** Screens that size their content to the window override this. */
	public void onContentHeightChanged(int windowHeight, int contentHeight, int insetTop, int insetBottom) {
	}

	/** Screens override this for light navigation-bar icons; by default it follows the status bar. */
	public boolean isLightNavBar() {
		return isLightStatusBar();
	}

	public boolean isLightStatusBar() {
		return ThemeManager.getInstance().getCurrentTheme().isLight();
	}

	public boolean isLightStatusBarStyle() {
		// Modes 0 and 1 always give dark icons; every other mode follows the current theme's
		// isLight.
		int modeFor = DeviceUtil.getModeFor(this);
		if (modeFor == 0 || modeFor == 1) {
			return false;
		} else if (modeFor == 2 || modeFor == 3) {
			return ThemeManager.getInstance().getCurrentTheme().isLight();
		} else {
			return ThemeManager.getInstance().getCurrentTheme().isLight();
		}
	}

	protected Object loadInBackground() {
		return null;
	}

	@Override
	protected boolean interceptBeforeSetContentView(Bundle bundle) {
		LocaleUtils.onCreate(this, bundle);
		return false;
	}

	@Override
	protected boolean isFirstActivity() {
		return false;
	}

	protected boolean shouldRegisterTheme() {
		return true;
	}

	@Override
	public boolean shouldIgnoreCutout() {
		return false;
	}

	protected void onPostLoad(Object result) {
	}

	protected void onPreLoad() {
	}

	@Override
	protected void setSystemUiFlags(Bundle bundle) {
	}

	@Override
	public boolean shouldFitSystemWindows() {
		return false;
	}

	public void applyContentBackground() {
		setContentBackground(getDefaultBarColor());
	}

	public void setContentBackground(int color) {
		// Paints the parent of the content view, not the view itself, and does nothing while the
		// view has no parent; mContentView must be non-null here.
		ViewParent parent = mContentView.getParent();
		if (parent != null) {
			((View) parent).setBackgroundColor(color);
		}
	}

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleUtils.wrap(context));
	}

	@Override
	public void finish() {
		super.finish();
		this.destroyed = true;
	}

	@Override
	public View getContentView() {
		return mContentView;
	}

	@Override
	public boolean isDestroyed() {
		return this.destroyed;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		LocaleUtils.onConfigurationChanged(this, configuration);
		super.onConfigurationChanged(configuration);
	}

	@Override
	protected void onContentViewReady() {
		super.onContentViewReady();
		// Only a subclass returning true from shouldIgnoreCutout gets the no-title, fullscreen
		// window; the default is false.
		if (shouldIgnoreCutout()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (mContentView != null) {
			applyContentBackground();
		}
		// Registration comes after the background is applied and before the first applyTheme;
		// onDestroy removes the theme listener under the same shouldRegisterTheme check, so add
		// and remove stay paired.
		this.destroyed = false;
		EventDispatcher.getInstance().register(this);

		if (shouldRegisterTheme()) {
			ThemeManager.getInstance().addListener(this);
		}
		applyTheme(ThemeManager.getInstance().getCurrentTheme());
	}

	@Override
	protected void onDestroy() {
		EventDispatcher.getInstance().unregister(this);
		this.destroyed = true;
		LocaleUtils.onDestroy(this);
		if (shouldRegisterTheme()) {
			ThemeManager.getInstance().removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocaleUtils.onResume(this);
	}

	/** The screens and dialogs name the bottom-bar switch of BannerVisibilityCallback in these forms. */
	public void onDialogAction(int visibility) {
		setBannerVisibility(visibility);
	}

	public void setBottomBarVisibility(int visibility) {
		setBannerVisibility(visibility);
	}

	public void setBottomVisibility(int visibility) {
		setBannerVisibility(visibility);
	}

	public void setCleanVisibility(int visibility) {
		setBannerVisibility(visibility);
	}

	@Override
	public void onThemeChanged(Theme theme) {
		applyTheme(theme);
	}

	@Override
	public void run() {
		// runOnUiThread executes at once when run() is already on the UI thread and otherwise
		// posts; onPostLoad receives whatever loadInBackground returned, null by default.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPreLoad();
			}
		});
		final Object result = loadInBackground();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onPostLoad(result);
			}
		});
	}
}
