/*
 * Builds the browser's main menu as a full-window dialog fragment and carries out the item the
 * user taps. onCreateView inflates the menu layout and makes this fragment the click listener of
 * its items. It sets their selected, visible, icon and badge state from AppSettings,
 * ConfigManager, AppConfig and the active tab, then tints the whole tree with applyThemeTo.
 * onClick dismisses the menu and performs the action, mostly flipping one stored setting and
 * asking WebViewManager to refresh tabs. ThemeManager notifies the fragment between onCreate and
 * onDestroyView, and onStart and onDismiss post delayed tab-index changes to the hosting
 * MainActivity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.CustomWebView;
import com.android.webviewlib.CustomWebViewClient;
import com.android.webviewlib.entity.DownloadFile;
import com.prisario.browser.R;
import com.prisario.browser.activity.DownloadActivity;
import com.prisario.browser.activity.HistoryActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.OfflineWebActivity;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.activity.ThemeActivity;
import com.prisario.browser.base.MyApplication;
import com.prisario.browser.view.AppWallCountView;

import androidx.core.widget.ImageViewCompat;

import app.browser.ui.WebViewManager;
import app.browser.util.PermissionHelper;
import app.browser.util.ThemeDrawables;

import app.download2.DownloadManager;
import app.download2.OfflinePageManager;

import layout.LayoutUtils;

import app.daynight.DelayedAction;

import util.ActionHelper;
import util.BitFlagUtil;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.MainThreadExecutor;
import app.util.StatusBarUtils;
import util.ToastUtils;
import util.ViewUtils;

import theme.ThemeManager;

import browser.webview.AppSettings;

import app.ads2.ActionDialogs;

import app.config.AppConfig;

import app.concurrent.MainTaskHandler;

import app.storage2.ConfigManager;

import java.util.List;
import java.util.Locale;

public class BrowserMenuDialog extends BaseDialogFragment implements ThemeManager.OnThemeChangeListener, View.OnClickListener {
    /**
     * Inner panel found by the material content id; prepareContentView hands it to the base class
     * and adjustWidth sizes it, while rootView is the whole inflated layout whose touch listener
     * closes the menu.
     */
    private View contentView;
    private View rootView;

    /**
     * Styles a view by its String tag, then recurses into its children depth-first. A view tagged
     * "ignore" returns before the recursion, so its whole subtree keeps its layout colors. Views
     * with no tag or an unlisted tag get no styling themselves, but their children are still
     * visited.
     */
    private void applyThemeTo(View view) {
        if (view == null) {
            return;
        }

        Object tag = view.getTag();
        if ("ignore".equals(tag)) {
            return;
        }

        // Night mode is read on every call, so a re-run after a theme change picks up the new
        // value; base is the shared foreground from which the icon and text tints are built.
        boolean night = ThemeManager.getInstance().loadNightMode();
        int base = night ? -11775396 : Color.BLACK;
        if ("mainMenuIcon".equals(tag)) {
            if (view instanceof ImageView) {
                // Three colors go to ColorUtils.createColorStateList: base, the accent color, and
                // base with its alpha byte ANDed with 0x80. For the day base Color.BLACK,
                // 0xFF000000 & 0x80ffffff gives 0x80000000.
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(
                        base,
                        ThemeManager.getInstance().getAccentColor(),
                        base & 0x80ffffff
                ));
            }
        } else if ("mainMenuIcon2".equals(tag)) {
            // The color filter needs an ImageView, but the selector background below is set on any
            // view carrying this tag.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(base);
            }
            ViewUtils.setBackground(view, DrawableUtils.createSelector(Color.TRANSPARENT, 0x60CCCCCC));
        } else if ("mainMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtils.createColorStateList(
                        base,
                        ThemeManager.getInstance().getAccentColor(),
                        base & 0x80ffffff
                ));
            }
        } else if ("mainMenuTextExtra".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(night ? 0x804C525C : 0x80000000);
            }
        } else if ("mainMenuCornerBg".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(night ? 0x80242527 : -1, 0x60CCCCCC, 1000.0f));
        } else if ("mainMenuItem".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createItemSelector(Color.TRANSPARENT, 0x60CCCCCC));
        } else if ("mainMenuDivider".equals(tag)) {
            view.setBackgroundColor(night ? 0x0FFFFFFF : 0x0F000000);
        }

        // Children are visited after the parent's own styling, so tagged views nested inside a
        // tagged container are styled as well.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyThemeTo(group.getChildAt(i));
            }
        }
    }

    /**
     * Passed as a method reference to ActionDialogs.performAction in onClick rather than called
     * directly.
     */
    private void openHistory() {
        HistoryActivity.start(this.activity);
    }

    /**
     * Started from the host activity, not the fragment, so the result with request code 1 reaches
     * the activity's onActivityResult after this menu has gone.
     */
    private void openThemeActivity() {
        this.activity.startActivityForResult(new Intent(this.activity, ThemeActivity.class), 1);
    }

    /**
     * Creates a new menu on each call and shows it with the simple class name as its fragment tag.
     */
    public static void showMenu(BaseActivity baseActivity) {
        new BrowserMenuDialog().show(baseActivity.getSupportFragmentManager(), BrowserMenuDialog.class.getSimpleName());
    }

    /**
     * Landscape uses the fixed dialog_main_menu_width dimension; portrait and any other
     * orientation value fill the parent, and height always wraps the items. It edits the view's
     * existing layout params, which contentView has because it is inflated inside rootView.
     */
    private void adjustWidth(Configuration config, View view) {
        if (config == null || view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = activity.getResources().getDimensionPixelOffset(R.dimen.dialog_main_menu_width);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    @Override // app.dialogs.BaseDialogFragment
    protected Drawable getBackgroundDrawable() {
        // The drawable gets DensityUtils.dp2px of 20.0f and a fill color chosen from night mode at
        // the time of the call.
        return DrawableUtils.createRoundDrawable(DensityUtils.dp2px(this.activity, 20.0f), ThemeManager.getInstance().loadNightMode() ? -15132130 : -657672);
    }

    @Override // app.dialogs.BaseDialogFragment
    protected View prepareContentView(View view) {
        // Ignores its argument and returns the field set in onCreateView, so it yields null if
        // called before that.
        return contentView;
    }

    @Override // app.dialogs.BaseDialogFragment
    protected float getDimAmount() {
        return 0.4f;
    }

    @Override // app.dialogs.BaseDialogFragment
    protected int getWindowHeight(Configuration config) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override // app.dialogs.BaseDialogFragment
    protected int getWindowWidth(Configuration config) {
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so together with getWindowHeight the
        // window covers the screen and the visible panel width comes from adjustWidth instead.
        return -1;
    }

    @Override // app.dialogs.BaseDialogFragment
    protected boolean hasCustomTheme() {
        return true;
    }

    @Override // app.dialogs.BaseDialogFragment
    protected void onViewReady() {
        // Applies the current orientation's width to the panel once the base class reports the
        // view ready.
        adjustWidth(activity.getResources().getConfiguration(), this.contentView);
    }

    @Override // app.dialogs.BaseDialogFragment
    protected void applyWindowBlur(Dialog dialog, Window window) {
        // The base blur step runs first. The decor view's system UI flags then follow the
        // full-screen setting: the flag set 5124 is added to the current value when fullScreen is
        // true and removed from it otherwise.
        super.applyWindowBlur(dialog, window);
        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(AppConfig.getInstance().getConfig().fullScreen
                ? BitFlagUtil.addFlags(visibility, 5124) : BitFlagUtil.removeFlags(visibility, 5124));
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Dismissal comes before dispatch, so the menu closes for every id, including ids with no
        // branch below. Each action then works through the host activity rather than this dialog's
        // views.
        dismiss();
        int id = view.getId();
        if (id == R.id.main_text_clearData) {
            // The runnable is handed to ActionDialogs.showClearDataDialog, which decides whether
            // it runs; when it does, the tabs are persisted before MyApplication.clearCache is
            // called.
            ActionDialogs.showClearDataDialog(this.activity, new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    WebViewManager.getInstance().persistTabs();
                    MyApplication.clearCache();
                }
            });
        } else if (id == R.id.main_text_setting) {
            Intent intent = new Intent(this.activity, SettingActivity.class);
            // Request code 200 routes the settings result to the host activity's onActivityResult.
            this.activity.startActivityForResult(intent, 200);
        } else if (id == R.id.main_img_download) {
            DownloadActivity.startWithTag(this.activity, null);
        } else if (id == R.id.main_text_privateMode) {
            // The new flag is stored before WebViewManager.onPause and resetToHome run.
            // MainActivity then gets onTabCountChanged(-1) whether private mode was turned on or
            // off.
            boolean privateMode = !AppSettings.getInstance().isPrivateMode();
            AppSettings.getInstance().setPrivateMode(privateMode);
            WebViewManager.getInstance().onPause();
            if (privateMode) {
                // Private mode browses in a private tab of its own (a new home tab takes the mode).
                WebViewManager.getInstance().resetToHome(false);
            }
            if (this.activity instanceof MainActivity) {
                ((MainActivity) this.activity).onTabCountChanged(-1);
            }
        } else if (id == R.id.main_img_night) {
            ThemeManager.getInstance().setLoaded(true);
            // The target mode is computed now, but it is stored, pushed to all tabs and toasted
            // only in the DismissCallback given to DelayedAction.show with 2000L. nightMode is
            // final, so the callback uses the value from this click.
            final boolean nightMode = !ThemeManager.getInstance().loadNightMode();
            DelayedAction.show(activity, 2000L, nightMode, new DelayedAction.DismissCallback() {
                @Override
                public void onDismiss() {
                    ThemeManager.getInstance().setNightMode(nightMode);
                    WebViewManager.getInstance().updateAllTabs();
                    ToastUtils.show(activity, nightMode ? R.string.text_night_toast : R.string.text_day_toast);
                }
            });

        } else if (id == R.id.main_text_history) {
            // History and theme both go through ActionDialogs.performAction with different boolean
            // arguments; the method references carry out the actual navigation.
            ActionDialogs.performAction(this.activity, true, this::openHistory);
        } else if (id == R.id.main_text_saved) {
            OfflineWebActivity.start(this.activity);
        } else if (id == R.id.main_text_theme) {
            ActionDialogs.performAction(this.activity, false, this::openThemeActivity);
        } else if (id == R.id.main_text_desktop) {
            // Any nonzero stored agent value counts as switched and is written back as 0, while 0
            // becomes 1; for example, stored 1 gives changeDesktop true and writes 0. The active
            // tab is reloaded when it is not the home page, and reloadCurrent is called on every
            // toggle.
            boolean changeDesktop = ConfigManager.getInstance().getInt("prisario_web_view_agent", 0) != 0;
            ConfigManager.getInstance().putInt("prisario_web_view_agent", changeDesktop ? 0 : 1);
            WebViewManager.getInstance().updateAllTabs();
            CustomWebView customWebView = WebViewManager.getInstance().getActiveView();
            if (customWebView != null && !customWebView.isHomePage()) {
                customWebView.reload();
            }
            WebViewManager.getInstance().reloadCurrent();
        } else if (id == R.id.main_text_loadpic) {
            // A nonzero image mode is reset to 0 and 0 becomes 2. The toast follows the new state:
            // stored 2 gives change true, writes 0 and shows text_all_loadpic.
            boolean change = ConfigManager.getInstance().getInt("prisario_load_image_mode", 0) != 0;
            ConfigManager.getInstance().putInt("prisario_load_image_mode", change ? 0 : 2);
            WebViewManager.getInstance().updateAllTabs();
            ToastUtils.show(this.activity, change ? R.string.text_all_loadpic : R.string.text_load_image_lite);
        } else if (id == R.id.main_text_download) {
            //showDownloadDialog
            if (this.activity instanceof MainActivity) {
                ((MainActivity) this.activity).showDownloadDialog();
            }
        } else if (id == R.id.main_text_offline) {
            if (this.activity instanceof MainActivity
                    && !((MainActivity) this.activity).isHomePageShowing()) {
                // The page is sent to the translate service with the device language as target;
                // nothing happens on the home page or outside MainActivity.
                String translateLang = Locale.getDefault().getLanguage();
                // Uri.encode escapes the page URL so its own ? and & characters stay inside the u
                // parameter. With a device language of "de", the pair becomes auto|de.
                String url = "https://translate.google.com/translate?u="
                        + Uri.encode(WebViewManager.getInstance().getUrl())
                        + "&langpair=auto|" + translateLang + "&complete=1&hl=auto&newwindow=1&ie=UTF-8&oe=UTF-8&prev=/language_tools";
                WebViewManager.getInstance().loadUrl(url);
            }

        } else if (id == R.id.main_text_fullscreen) {
            // The toast reports the old value's opposite.
            boolean wasFullScreen = AppConfig.getInstance().getConfig().fullScreen;
            final boolean fullScreen = !wasFullScreen;
            // This is the same config field that applyWindowBlur reads, so windows set up later by
            // this class use the new value; MainActivity is told separately through setFullScreen.
            AppConfig.getInstance().getConfig().fullScreen = fullScreen;

            if (this.activity instanceof MainActivity)
                ((MainActivity) this.activity).setFullScreen(fullScreen);

            ToastUtils.show(this.activity, wasFullScreen ? R.string.text_full_screen_mode_toast_off : R.string.text_full_screen_mode_toast_on);
        } else if (id == R.id.main_text_save_pic) {
            // The screenshot path needs storage permission for "image" and a page other than the
            // home page. Before showScreenshot, the page color, status bar and MainActivity's
            // translucentFrame are all set to the theme primary color.
            if (PermissionHelper.hasStoragePermission(this.activity, "image")) {
                if (((MainActivity) this.activity).isHomePageShowing()) {
                    ToastUtils.show(this.activity, R.string.private_mode_permission_tip);
                    return;
                }
                int primaryColor = ThemeManager.getInstance().getPrimaryColor();
                ((MainActivity) this.activity).applyPageColor(false, 0);
                StatusBarUtils.setStatusBarColor(this.activity, primaryColor, !ThemeManager.getInstance().loadNightMode());
                LayoutUtils.applyBackgroundColor(((MainActivity) this.activity).translucentFrame, primaryColor);
                ((MainActivity) this.activity).showScreenshot();
                return;
            }
            // Without permission, only the request with code 3 is made; the save-page branch below
            // uses the same code.
            PermissionHelper.requestStoragePermission(this.activity, 3);

        } else if (id == R.id.main_text_save_web) {
            if (PermissionHelper.hasStoragePermission(this.activity, "")) {
                if (this.activity instanceof MainActivity && ((MainActivity) this.activity).isHomePageShowing()) {
                    ToastUtils.show(this.activity, R.string.private_mode_permission_tip);
                    return;
                }
                OfflinePageManager.getInstance().savePage(WebViewManager.getInstance().getActiveView());
            } else {
                PermissionHelper.requestStoragePermission((MainActivity) this.activity, 3);
            }

        } else if (id == R.id.main_text_share) {
            // On the home page the app itself is shared instead of the current page address.
            if (this.activity instanceof MainActivity && ((MainActivity) this.activity).isHomePageShowing()) {
                ActionHelper.shareApp(this.activity);
                return;
            }
            // The chooser carries the app name as subject, the tab title as title and the tab URL
            // as the shared text.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");//设置分享内容的类型
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));//添加分享内容标题
            shareIntent.putExtra(Intent.EXTRA_TITLE, WebViewManager.getInstance().getTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT, WebViewManager.getInstance().getUrl());//添加分享内容
            //创建分享的Dialog
            shareIntent = Intent.createChooser(shareIntent, activity.getString(R.string.share_dialog_title));
            this.activity.startActivity(shareIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroyView, so onThemeChanged is not delivered after
        // the views it restyles are gone.
        ThemeManager.getInstance().addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_mainmenu_permanent, container, false);
        // Touches that reach the root rather than a clickable item close the menu on finger-up or
        // cancel. Returning true for every event, ACTION_DOWN included, is what lets the root
        // receive the later UP; dismissAllowingStateLoss also works after the state has been
        // saved.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    dismissAllowingStateLoss();
                }
                return true;
            }
        });
        // The panel is looked up by Material's content id inside the inflated layout; since it
        // lies within rootView, the lookups below can go through either view.
        this.contentView = rootView.findViewById(com.google.android.material.R.id.content);

        this.rootView.findViewById(R.id.main_img_download).setOnClickListener(this);
        this.contentView.findViewById(R.id.main_img_night).setOnClickListener(this);
        this.contentView.findViewById(R.id.main_text_history).setOnClickListener(this);
        this.contentView.findViewById(R.id.main_text_saved).setOnClickListener(this);
        this.contentView.findViewById(R.id.main_text_theme).setOnClickListener(this);
        this.contentView.findViewById(R.id.main_text_desktop).setOnClickListener(this);
        this.contentView.findViewById(R.id.main_text_share).setOnClickListener(this);
        this.rootView.findViewById(R.id.main_text_setting).setOnClickListener(this);
        this.rootView.findViewById(R.id.main_img_download2).setOnClickListener(this);
        this.rootView.findViewById(R.id.main_text_clearData).setOnClickListener(this);
        // Computed once when the view is built. It hides the save-page, translate, save-picture
        // and download items on the home page and does not update while the menu stays open.
        boolean homePageShowing = this.activity instanceof MainActivity && ((MainActivity) this.activity).isHomePageShowing();
        int selectMenu2Color = ThemeManager.getInstance().getAccentColor();
        // The same night/day foreground that applyThemeTo uses; the icons below are tinted from it
        // and the accent color.
        int base = ThemeManager.getInstance().loadNightMode() ? -11775396 : Color.BLACK;
        View privateRoot = this.rootView.findViewById(R.id.main_text_privateMode);
        privateRoot.setOnClickListener(this);
        ViewUtils.setSelected(privateRoot, AppSettings.getInstance().isPrivateMode());
        ((TextView) this.rootView.findViewById(R.id.badge_download)).setText(String.valueOf(ListUtils.size(DownloadManager.getInstance().getDownloadList())));
        ViewUtils.setSelected((TextView) this.contentView.findViewById(R.id.desktop_root), ThemeManager.getInstance().loadNightMode());
        ImageView switchDesktopbtn = this.contentView.findViewById(R.id.main_img_desktop);
        TextView switchDesktopText = this.contentView.findViewById(R.id.main_text_desktop_text);
        // 0 shows the switch-to-desktop icon and text, any other value the switch-to-mobile pair,
        // matching the toggle in onClick.
        int web_view_mode = ConfigManager.getInstance().getInt("prisario_web_view_agent", 0);
        switchDesktopbtn.setImageResource(web_view_mode == 0 ? R.drawable.direct_ic_computer : R.drawable.direct_ic_mobile);
        switchDesktopText.setText(web_view_mode == 0 ? R.string.setting_item_switch_desktop : R.string.setting_item_switch_mobile);
        View loadImageRoot = this.contentView.findViewById(R.id.main_text_loadpic);
        loadImageRoot.setOnClickListener(this);
        ((ImageView) this.contentView.findViewById(R.id.main_img_loadpic)).setImageDrawable(ThemeDrawables.createTintedDrawable(this.activity.getResources(), R.drawable.ic_no_picture, selectMenu2Color, base));
        // Selected whenever the stored image mode is nonzero, the same test onClick uses.
        ViewUtils.setSelected(loadImageRoot, ConfigManager.getInstance().getInt("prisario_load_image_mode", 0) != 0);
        View nightRoot = this.contentView.findViewById(R.id.main_text_fullscreen);
        nightRoot.setOnClickListener(this);
        ((ImageView) this.contentView.findViewById(R.id.main_img_dns)).setImageDrawable(ThemeDrawables.createTintedDrawable(this.activity.getResources(), R.drawable.ic_night_model, selectMenu2Color, base));
        // nightRoot is the full-screen entry; it is selected from AppConfig's fullScreen flag.
        ViewUtils.setSelected(nightRoot, AppConfig.getInstance().getConfig().fullScreen);
        View offlineRoot = this.contentView.findViewById(R.id.main_text_save_web);
        offlineRoot.setOnClickListener(this);
        ViewUtils.setVisible(offlineRoot, !homePageShowing);
        View translateRoot = this.contentView.findViewById(R.id.main_text_offline);
        translateRoot.setOnClickListener(this);
        ViewUtils.setVisible(translateRoot, !homePageShowing);
        View savePicRoot = this.contentView.findViewById(R.id.main_text_save_pic);
        savePicRoot.setOnClickListener(this);
        // Save picture needs both conditions: not the home page, and either private mode off or
        // private saving allowed by ConfigManager. For example, private mode on with saving
        // disabled hides it.
        ViewUtils.setVisible(savePicRoot, (!AppSettings.getInstance().isPrivateMode() || ConfigManager.getInstance().isPrivateSaveEnabled()) && !homePageShowing);
        View downloadRoot = this.contentView.findViewById(R.id.main_text_download);
        downloadRoot.setOnClickListener(this);
        ViewUtils.setVisible(downloadRoot, !homePageShowing);
        // The per-tab badge is updated only when a tab is active. It shows the count when that
        // tab's client has a non-empty download list and sniffing enabled, and is gone otherwise;
        // with no active tab it keeps the layout's own visibility.
        AppWallCountView badge = this.contentView.findViewById(R.id.badge_download2);
        if (WebViewManager.getInstance().getActiveView() != null) {
            CustomWebViewClient webViewClient = WebViewManager.getInstance().getActiveView().getCustomWebViewClient();
            List<DownloadFile> downloadFileList = webViewClient.getDownloadList();
            if (downloadFileList != null && !downloadFileList.isEmpty()) {
                if (webViewClient.isSniffEnabled()) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(String.valueOf(downloadFileList.size()));
                } else {
                    badge.setVisibility(View.GONE);
                }
            } else {
                badge.setVisibility(View.GONE);
            }
        }
        // Theming runs last so it covers every tagged view in the finished tree.
        applyThemeTo(this.rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ThemeManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // After the dialog closes, MainActivity's tab index is set to 0 after 500 ms. The task is
        // posted under the name "ShowBannerParentLayout" so onStart can cancel it if the menu is
        // shown again within that delay.
        MainTaskHandler.postDelayed("ShowBannerParentLayout", new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ((MainActivity) BrowserMenuDialog.this.activity).setTabIndex(0);
            }
        }, 500L);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancels a reset still pending from an earlier dismissal so it cannot fire after this
        // start; tab index 4 is then set 400 ms after the menu starts.
        MainTaskHandler.cancel("ShowBannerParentLayout");
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                ((MainActivity) BrowserMenuDialog.this.activity).setTabIndex(4);
            }
        }, 400L);
    }

    @Override // theme.ThemeManager.OnThemeChangeListener
    public void onThemeChanged() {
        // rootView is passed, but prepareContentView returns contentView, so the background is
        // reapplied to the panel; applyThemeTo then restyles the whole tree for the new mode.
        applyBackground(prepareContentView(rootView));
        applyThemeTo(rootView);
    }
}
