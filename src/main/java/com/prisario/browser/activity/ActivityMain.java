/*
 * Runs the browser's main screen. It binds the toolbar, address field, progress bar, home
 * background and drawer, then hands page work to a TabManager, which calls back into this activity
 * with URL, progress and navigation updates. onUrlChanged switches the toolbar between a home
 * layout and a page layout depending on whether the URL is empty, and isHomeShowing reads that
 * state back from the background image's visibility. Lifecycle callbacks are passed on to the
 * TabManager. File-chooser callbacks wait in fields until onActivityResult hands them the picked
 * Uri.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.browser.activity.base.BaseMenuFragment;
import com.prisario.browser.activity.toolbar.ToolbarHelper;
import com.prisario.browser.activity.fragment.HistoryMenuFragment;
import com.prisario.browser.activity.fragment.BookmarkMenuFragment;
import com.prisario.browser.activity.fragment.LeftMenuFragment;
import com.prisario.browser.activity.fragment.PopupFragment;
import dialogs.ActionDialog;
import com.prisario.browser.dialog.MenuDialog;
import com.prisario.browser.module.image.ImageLoader;
import theme.ThemeManager;
import com.prisario.browser.module.web.BackStack;
import com.prisario.browser.module.web.BrowserCallback;
import com.prisario.browser.module.web.CustomWebView;
import com.prisario.browser.module.web.NavigationListener;
import com.android.webviewlib.TabManager;
import com.prisario.browser.module.web.UrlSuggestionHelper;
import com.prisario.browser.util.BrowserSettings;
import com.prisario.browser.util.CommonUtils;
import com.prisario.browser.util.DialogFactory;
import com.prisario.browser.view.CustomRadioGroup;
import com.prisario.privacy.PrivacyHelper;
import com.lb.library.DensityUtil;
import com.lb.library.ScreenUtil;
import com.lb.library.ToastUtil;
import com.lb.library.VersionUtil;
import filesystem.ViewUtil;
import com.lb.library.dialog.DialogParams;
import com.lb.library.dialog.DialogUtils;

/**
 * Serves as the click listener for the shortcut, action, refresh and theme buttons, and receives
 * the browser and navigation events that the TabManager reports.
 */
public class ActivityMain extends ActivityBase implements android.support.v4.widget.y, View.OnClickListener, BrowserCallback, NavigationListener {
    /**
     * Created in initViews. Most methods use it without a null check, so they assume initViews has
     * already run.
     */
    TabManager tabManager;
    TextView titleView;
    View shortcutButton;
    View secondaryButton;
    /**
     * Set true at the end of initViews and after every drawer open. onDrawerOpened refreshes the
     * left menu only while it is true.
     */
    boolean drawerReady;
    /**
     * Holds the last menu dialog shown. showMenuDialog uses it to avoid stacking a second one, and
     * onPause and onConfigurationChanged use it to dismiss the dialog.
     */
    MenuDialog menuDialog;
    View refreshButton;
    DrawerLayout drawerLayout;
    private UrlSuggestionHelper suggestionHelper;
    private ImageView backgroundImage;
    private ImageView themeIcon;
    private AutoCompleteTextView urlInput;
    private View actionButton;
    private View leftButtonGroup;
    private View searchContainer;
    private ProgressBar progressBar;
    /**
     * Pending chooser callback on Lollipop and later, which expects a Uri array. It is cleared
     * once onActivityResult answers it.
     */
    private ValueCallback filePathCallback;
    /**
     * Pending chooser callback on older versions, which receives a single Uri.
     */
    private ValueCallback uploadCallback;
    private ToolbarHelper toolbarController;
    private ClearCacheReceiver clearCacheReceiver;

    /**
     * Works out which URL to open from an incoming intent; a null intent is ignored. A search
     * intent is recognised by the application-id extra, and its query is loaded together with its
     * new-search flag.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String url;
        boolean newSearch;
        Bundle extras = intent.getExtras();
        if (extras != null && extras.get("com.android.browser.application_id") != null) {
            url = extras.getString(SearchManager.QUERY);
            newSearch = extras.getBoolean(SearchManager.EXTRA_NEW_SEARCH);
            tabManager.loadUrl(url, newSearch);
            return;
        }

        // For other intents the data string wins, and the query extra is used only when there is
        // no data. The result may still be null or empty and is passed on as it is.
        url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra(SearchManager.QUERY);
        }
        tabManager.loadUrl(url, false);
    }

    /**
     * Pins the main content to the full current screen width. It runs at start-up and again on
     * configuration change, so the width follows rotation.
     */
    private void adjustLayoutWidth() {
        View mainContent = findViewById(R.id.main_content);
        ViewGroup.LayoutParams mainParams = mainContent.getLayoutParams();
        mainParams.width = ScreenUtil.getScreenWidth(this);
        mainContent.setLayoutParams(mainParams);
    }

    @Override
    public final WebView getWebView(Activity activity) {
        return tabManager.getWebView();
    }

    @Override
    public final void onPreviewCaptured(Bitmap bitmap) {
    }

    @Override
    protected final void initViews(Bundle bundle) {
        if (bundle == null) {
            if (PrivacyHelper.needShow(this)) {
                PrivacyHelper.show(this, new PrivacyAgreementCallback(this));
            } else {
                CommonUtils.startup(this);
            }
        }
        shortcutButton = findViewById(R.id.shortcut_btn);
        shortcutButton.setOnClickListener(this);
        CommonUtils.layoutShortcuts((LinearLayout) findViewById(R.id.shortcut_group));

        adjustLayoutWidth();

        themeIcon = (ImageView) findViewById(R.id.theme_btn);
        themeIcon.setOnClickListener(this);
        refreshButton = findViewById(R.id.refresh_btn);
        refreshButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        urlInput = (AutoCompleteTextView) findViewById(R.id.main_content_url);
        urlInput.addTextChangedListener(new UrlTextWatcher(this));
        suggestionHelper = new UrlSuggestionHelper(this, urlInput);
        leftButtonGroup = findViewById(R.id.left_button_group);
        backgroundImage = (ImageView) findViewById(R.id.home_background);
        searchContainer = findViewById(R.id.search_url_group);
        secondaryButton = findViewById(R.id.secondary_menu_btn);
        actionButton = findViewById(R.id.action_btn);
        actionButton.setOnClickListener(this);
        ViewGroup content = (ViewGroup) findViewById(R.id.html5_video_container);

        // The activity is passed in both as context and as callback, and setCallback registers it
        // again as the receiver of browser events.
        tabManager = new TabManager(this, content, this, bundle);
        tabManager.setCallback(this);
        toolbarController = new ToolbarHelper(this);
        titleView = (TextView) findViewById(R.id.title);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
        drawerLayout.a();
        drawerLayout.a(this);

        // From KitKat on, the search box's top margin is the status bar height (zero in full
        // screen) plus a fixed dimension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) searchContainer.getLayoutParams();
            if (BrowserSettings.getInstance().isFullScreen()) {
                params.topMargin = 0;
            } else {
                params.topMargin = ScreenUtil.getStatusBarHeight(this);
            }
            params.topMargin += getResources().getDimensionPixelSize(R.dimen.dimen7f06009a);
            searchContainer.setLayoutParams(params);
        }

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout.a(new AppBarOffsetListener(this, toolbar));

        tabManager.getTabCount();
        updateTitleScroll();

        updateNavigationState(tabManager.canGoBack(), tabManager.canGoForward());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundImage.getLayoutParams();
        // The home background is 9:16 of the shorter screen side. On a 1080x1920 screen, 0.5625 *
        // 1080 = 607.5, which the cast truncates to 607 pixels.
        layoutParams.height = (int) (0.5625f * Math.min(ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this)));
        backgroundImage.setLayoutParams(layoutParams);
        adjustActionBarHeight();
        applySkin();

        // Runs only after the TabManager exists, because handleIntent loads its URL through it.
        handleIntent(getIntent());
        drawerReady = true;
        // On a fresh start the left menu fragment is added under the tag FragmentMenuLeft, which
        // other methods look it up by. After recreation only the saved drawer flag is acted on:
        // when it is true, DrawerReopenTask is posted after 50 ms.
        if (bundle == null) {
            b().a().b(R.id.main_content, new LeftMenuFragment(), "FragmentMenuLeft").c();
        } else if (bundle.getBoolean("IS_DRAWER_OPEN", false)) {
            drawerLayout.postDelayed(new DrawerReopenTask(this), 50);
        }

        // Listens for the app's clear-cache broadcast action. The receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prisario.browser.ReceiveClearCacheBroadCast");
        clearCacheReceiver = new ClearCacheReceiver(this);
        registerReceiver(clearCacheReceiver, intentFilter);
    }

    public final void setFilePathCallback(ValueCallback callback) {
        // Stores the callback in the field that matches the platform version. onActivityResult
        // reads that field using the same version test, so the two tests must stay in step.
        if (VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            this.filePathCallback = callback;
        } else {
            this.uploadCallback = callback;
        }
    }

    /**
     * Load the URL into the webview.
     *
     * @param url Url to load.
     */
    public final void loadUrl(String url) {
        tabManager.loadUrl(url, false);
    }

    @Override
    public final void updateNavigationState(boolean enableBack, boolean enableForward) {
        // The null check covers any call that comes before initViews has created the
        // ToolbarHelper.
        if (toolbarController != null) {
            toolbarController.updateNavigationState(enableBack, enableForward);
        }
    }

    @Override
    public final void onUrlChanged(String url) {
        suggestionHelper.setUrl(url);
        // The text is replaced only while the field is unfocused, so a URL update does not
        // overwrite what the user is typing.
        if (!urlInput.isFocused()) {
            urlInput.setText(url);
        }
        if (TextUtils.isEmpty(url)) {
            if (backgroundImage.getVisibility() != View.VISIBLE) {
                backgroundImage.setVisibility(View.VISIBLE);
                findViewById(R.id.shortcut_btn).setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                leftButtonGroup.setVisibility(View.VISIBLE);
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) searchContainer.getLayoutParams();
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dimen7f06009c);
                params.rightMargin = params.leftMargin;
                themeIcon.getVisibility();
                searchContainer.setLayoutParams(params);
            }
        } else {
            if (backgroundImage.getVisibility() != View.GONE) {
                backgroundImage.setVisibility(View.GONE);
                findViewById(R.id.shortcut_btn).setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
                actionButton.setVisibility(View.VISIBLE);
                leftButtonGroup.setVisibility(View.GONE);
                Toolbar.LayoutParams params = (Toolbar.LayoutParams) searchContainer.getLayoutParams();
                params.leftMargin = 0;
                params.rightMargin = 0;
                searchContainer.setLayoutParams(params);
                themeIcon.getVisibility();
            }
        }
    }

    /**
     * Toggles the window's full-screen flag, hides the search container and shows the theme button
     * as the way back out, because that button's click calls setFullScreen(false). It also saves
     * the choice in settings and refreshes the left menu so the menu matches the new setting.
     */
    public final void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        adjustActionBarHeight();
        findViewById(R.id.searchContainer).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
        themeIcon.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        BrowserSettings.getInstance().setFullScreen(fullScreen);
        LeftMenuFragment fragment = (LeftMenuFragment) b().a("FragmentMenuLeft");
        if (fragment != null) {
            fragment.refreshMenu();
        }
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_main_001e;
    }

    @Override
    public final void onProgressChanged(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
        if (tabManager != null && !tabManager.isHomePage() && !TextUtils.isEmpty(urlInput.getText().toString())) {
            if (progress >= 10) {
                refreshButton.setVisibility(View.VISIBLE);
                if (progress > 50) {
                    refreshButton.setSelected(true);
                } else {
                    refreshButton.setSelected(false);
                }
            } else {
                refreshButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onTitleChanged(String title) {
    }

    @Override
    public final void applySkin() {
        super.applySkin();
        ImageLoader.load(backgroundImage, ThemeManager.getInstance().isNightMode() ? "file:///android_asset/theme/theme_night.jpg"
                : ThemeManager.getInstance().getBackgroundPaths()[BrowserSettings.getInstance().getThemeIndex()]);
        themeIcon.setImageResource(ThemeManager.getInstance().isNightMode() ? R.drawable.drawable7f0700cc
                : R.drawable.drawable7f0700cb);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ThemeManager.getInstance().getSearchBoxColor());
        drawable.setCornerRadius(DensityUtil.dp2px(this, 6.0F));
        ViewUtil.setBackground(searchContainer, drawable);
        urlInput.setTextColor(ThemeManager.getInstance().isNightMode() ? 0xff888888 : 0xff000000);
        urlInput.setHintTextColor(ThemeManager.getInstance().isNightMode() ? 0xff4c525c : 0xffb3b3b3);
        tabManager.setNightMode(ThemeManager.getInstance().isNightMode());
        toolbarController.applySkin();
    }

    public final void showMenuDialog() {
        // A new dialog is created only when none exists, it has no dialog yet, or it is not
        // showing, so repeated taps never stack two menus.
        if (menuDialog == null || menuDialog.getDialog() == null || !menuDialog.getDialog().isShowing()) {
            menuDialog = new MenuDialog();
            menuDialog.show(b());
        }
    }

    public final void switchToCurrentTab() {
        int index = tabManager.getCurrentIndex();
        tabManager.switchTab(index);
    }

    public final TabManager getTabManager() {
        return tabManager;
    }

    @Override
    public final void updateTitleScroll() {
        if (titleView != null) {
            titleView.postDelayed(new TitleScrollTask(this), 100);
        }
    }

    public final int getVisibleTabCount() {
        // Counts the tabs of the current mode: private tabs in private mode, all the others
        // otherwise. For example, 5 tabs with 2 private give 2 in private mode and 3 in normal
        // mode.
        int count = 0;
        boolean isPrivateMode = BrowserSettings.getInstance().isPrivateMode();
        for (int i = 0; i < this.tabManager.getTabCount(); i++) {
            if (this.tabManager.getTab(i).browserSettings.isPrivate()) {
                count++;
            }
        }

        int visibleTabCount = isPrivateMode ? count : this.tabManager.getTabCount() - count;
        if (visibleTabCount == 0) {
            // No tab in the current mode: open a normal tab or leave private mode, then count again
            if (!BrowserSettings.getInstance().isPrivateMode()) {
                this.tabManager.addTab(false);
            } else {
                BrowserSettings.getInstance().setPrivateMode(false);
            }
            // The recount runs after a normal tab has been added or private mode has been left.
            visibleTabCount = getVisibleTabCount();
        }
        return visibleTabCount;
    }

    public final void clearHistory() {
        tabManager.getCurrentTab().clearHistory();
    }

    public final void showEditBookmarkDialog() {
        // Builds the dialog with title and address fields plus a radio group that chooses where to
        // save. Both fields start empty on the home page. On other pages they are filled from the
        // current web view when there is one.
        DialogParams builder = DialogFactory.createParams(this);
        builder.title = getString(R.string.string7f0e003c);
        builder.positiveText = getString(R.string.string7f0e0057);
        builder.negativeText = getString(R.string.string7f0e0075);
        builder.contentView = getLayoutInflater().inflate(R.layout.activity_main_0044, null);
        EditText title = (EditText) builder.contentView.findViewById(R.id.title_0099);
        EditText url = (EditText) builder.contentView.findViewById(R.id.address);
        ViewUtil.setBackground(title, ThemeManager.getInstance().getEditTextBackground(getResources()));
        ViewUtil.setBackground(url, ThemeManager.getInstance().getEditTextBackground(getResources()));
        CustomRadioGroup pathGroup = (CustomRadioGroup) builder.contentView.findViewById(R.id.shortcut_save_path);
        TextView saveToBookmark = (TextView) pathGroup.findViewById(R.id.save_to_bookmark);
        TextView saveToDesktop = (TextView) pathGroup.findViewById(R.id.save_to_desktop);
        ThemeManager.getInstance().setCompoundDrawable(saveToBookmark, 2131165321);
        ThemeManager.getInstance().setCompoundDrawable(saveToDesktop, 2131165322);
        if (!tabManager.isHomePage()) {
            CustomWebView currentMainWebView = tabManager.getCurrentWebView();
            if (currentMainWebView != null) {
                title.setText(currentMainWebView.getTitle());
                url.setText(currentMainWebView.getUrl());
            }
        }
        // The callback receives the two fields and the radio group, so it reads what the user
        // entered when a button is pressed.
        builder.clickListener = new BookmarkEditCallback(this, title, url, pathGroup);
        ThemeManager.getInstance().applySkin(builder.contentView);
        DialogUtils.showDialog(this, builder);
    }

    public final boolean isHomeShowing() {
        // Relies on onUrlChanged keeping the background visible exactly while the URL is empty.
        return backgroundImage.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 200) {
            if (resultCode == RESULT_OK && intent != null) {
                boolean needRestart = intent.getBooleanExtra("PreferenceChanged", false);
                if (needRestart) {
                    this.tabManager.onPreferenceChanged();
                }
            }
        } else if (requestCode == 201) {
            // When the chooser does not return RESULT_OK, the upload callback is given null.
            if (resultCode != RESULT_OK) {
                intent = null;
            }
            {
                Uri result;
                // On Lollipop and later only the array callback is checked, and the method returns
                // even when that callback is absent.
                if (VersionUtil.isAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    if (this.filePathCallback != null) {
                        if (intent == null) {
                            result = null;
                        } else {
                            result = intent.getData();
                        }
                        if (result != null) {
                            // The Lollipop callback takes an array, so a single pick is wrapped as
                            // one element.
                            Uri[] dataArr = new Uri[]{result};
                            this.filePathCallback.onReceiveValue(dataArr);
                        } else {
                            this.filePathCallback.onReceiveValue(null);
                        }
                        this.filePathCallback = null;
                        return;
                    }
                    return;
                }
                if (this.uploadCallback != null) {
                    if (intent == null) {
                        result = null;
                    } else {
                        result = intent.getData();
                    }
                    if (result != null) {
                        this.uploadCallback.onReceiveValue(result);
                    } else {
                        this.uploadCallback.onReceiveValue(null);
                    }
                    this.uploadCallback = null;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.d()) {
            BaseMenuFragment f = null;
            LeftMenuFragment fragment = (LeftMenuFragment) b().a("FragmentMenuLeft");
            if (fragment != null) {
                f = fragment.getCurrentFragment();
            }

            boolean isMultiState = false;
            if (f instanceof BookmarkMenuFragment) {
                BookmarkMenuFragment multiChoiceFragment = (BookmarkMenuFragment) f;
                if (multiChoiceFragment.isMultiChoiceMode()) {
                    multiChoiceFragment.exitMultiChoiceMode();
                    isMultiState = true;
                }
            } else if (f instanceof HistoryMenuFragment) {
                HistoryMenuFragment multiChoiceFragment = (HistoryMenuFragment) f;
                if (multiChoiceFragment.isMultiChoiceMode()) {
                    multiChoiceFragment.exitMultiChoiceMode();
                    isMultiState = true;
                }
            }

            if (!isMultiState) {
                drawerLayout.c();
            }
            return;
        }

        Fragment fragment = b().a(PopupFragment.class.getSimpleName());
        if (fragment != null && fragment.isResumed()) {
            if (!((PopupFragment) fragment).handleBackPressed()) {
                b().a()
                        .a()
                        .a(fragment)
                        .e();
            }
            return;
        }

        BackStack mCurrentPage = tabManager.getCurrentWebView().getController().getBackStack();
        if (mCurrentPage != null && mCurrentPage.canGoBack()) {
            mCurrentPage.goBack();
        } else if (tabManager.canGoBack()) {
            tabManager.goBack();
        } else if (backgroundImage.getVisibility() != View.VISIBLE && "file:///android_asset/home/home_page.html".equals(tabManager.getCurrentWebView().getUrl())) {
            tabManager.getCurrentWebView().reload();
        } else {
            CommonUtils.showExitDialog(this, new ExitConfirmCallback(this));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shortcut_btn:
            case R.id.action_btn:
                new ActionDialog(this);
                break;
            case R.id.refresh_btn:
                if (view.isSelected()) {
                    tabManager.reload();
                } else {
                    tabManager.getCurrentWebView().stopLoading();
                }
                break;
            case R.id.theme_btn:
                BrowserSettings.getInstance().setFullScreenEnabled(false);
                setFullScreen(false);
                ToastUtil.show(this, R.string.string7f0e008e);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        adjustLayoutWidth();
        this.tabManager.onConfigurationChanged();
        CommonUtils.layoutShortcuts((LinearLayout) findViewById(R.id.shortcut_group));
        if (menuDialog != null && menuDialog.isResumed()) {
            menuDialog.dismiss();
            drawerLayout.postDelayed(new ConfigChangeTask(this), 200);
        }
    }

    @Override
    protected void onDestroy() {
        CommonUtils.release();
        if (tabManager != null) {
            tabManager.onDestroy();
            if (BrowserSettings.getInstance().isClearDataOnExit()) {
                tabManager.clearData();
            }
        }
        super.onDestroy();
        if (clearCacheReceiver != null) {
            unregisterReceiver(clearCacheReceiver);
        }
    }

    @Override
    public void onDrawerClosed(View view) {
    }

    @Override
    public void onDrawerOpened(View view) {
        if (drawerReady) {
            LeftMenuFragment fragment = (LeftMenuFragment) b().a("FragmentMenuLeft");
            if (fragment != null) {
                fragment.refreshMenu();
                fragment.onOpened();
            }
        }
        drawerReady = true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        tabManager.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        if (menuDialog != null && menuDialog.getDialog() != null && menuDialog.getDialog().isShowing()) {
            menuDialog.dismiss();
        }
        super.onPause();
        tabManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tabManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_DRAWER_OPEN", drawerLayout.d());
        tabManager.saveState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BrowserSettings.getInstance().refresh();
    }

    @Override
    protected void onStop() {
        if (!isFinishing()) {
            tabManager.onStop();
        }
        super.onStop();
    }
}
