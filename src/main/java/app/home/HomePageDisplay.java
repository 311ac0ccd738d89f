/*
 * Builds and drives the browser's home screen. It inflates a layout holding a search bar, shortcut
 * rows and a grid of home items, and it wires their taps to activity launches. It also attaches or
 * detaches that view in a container owned by the main activity. A nested handler runs delayed work
 * by message code: 100 opens a URL after an action-dialog check, 102 refreshes the action dialog,
 * and 103 opens a URL in a tab. Attaching schedules a 102 message and detaching removes it, while
 * refreshAd acts only between resume and pause and while attached. Theme colors are set by walking
 * the view tree and matching view tags.
 */
package app.home;

import app.dialogs.FileIcons;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.activity.AllHomeItemsActivity;
import com.prisario.browser.activity.MainActivity;
import com.prisario.browser.activity.MoreHomePageItemsActivity;
import com.prisario.browser.activity.SearchActivity;
import com.prisario.browser.activity.VaultActivity;
import com.prisario.browser.activity.WifiScanActivity;
import com.prisario.browser.entity.HomePageItem;
import com.prisario.browser.util.CatchExceptionLayoutManager;
import com.prisario.browser.view.CustomLinearLayout;
import com.prisario.deepcleanmodel.activity.ActivitySelmeVio;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.video.activity.ActivityNetWork;
import com.lb.library.AndroidUtil;

import app.browser.ui.VoiceSearchSettings;
import app.browser.ui.WebViewManager;

import res.Dimens;

import app.browser.util.BrowserUtils2;

import app.browser.storage.BrowserDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import adapter.ItemClickListener;
import baseadapter.BaseViewHolder;

import theme.ThemeManager;

import util.ListUtils;
import util.ScreenUtils;
import util.DrawableUtils;
import util.Logger;
import util.ToastUtils;

import app.adapter3.HomePageAdapter;

import browser.webview.AppSettings;

import app.ads2.ActionDialogs;

import app.wall.AppWallManager;

public class HomePageDisplay implements View.OnClickListener, ItemClickListener {
    /**
     * The handler keeps only a weak reference to this display, so delayed messages do not keep it
     * reachable; messages that arrive after the display is collected are dropped.
     */
    private final HomeHandler handler = new HomeHandler(this);
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            // Runs on every global layout of the grid and reports the spacer height plus a fixed
            // offset to the activity; it stays registered until unregisterLayoutListener removes
            // it.
            HomePageDisplay.this.activity.updateToolbarState(bottomSpacer.getHeight() + Dimens.offset, false);
        }
    };
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            HomePageDisplay.this.activity.showWelcomeDialog(HomePageDisplay.this.activity, null);
            // Returning false leaves the long click unconsumed, although the welcome dialog has
            // already been requested.
            return false;
        }
    };
    public MainActivity activity;
    public HomePageAdapter adapter;
    /**
     * Item waiting for a new icon; setPendingItemIcon consumes it and sets it back to null.
     */
    public HomePageItem pendingItem;
    /**
     * Query used by submitPendingQuery; an empty string means nothing is pending, and the 103
     * handler path resets it to empty after opening the tab.
     */
    public String pendingQuery = "";
    public List<String> pendingList = new ArrayList();
    private CatchExceptionLayoutManager layoutManager;
    private View bottomSpacer;
    /**
     * A long press on the grid shows the same welcome dialog as a long click on the header.
     */
    private final GestureDetector gestureDetector = new GestureDetector(this.activity, new GestureDetector.SimpleOnGestureListener() {
        public void onLongPress(MotionEvent motionEvent) {
            HomePageDisplay.this.activity.showWelcomeDialog(HomePageDisplay.this.activity, null);
        }
    });
    private CustomLinearLayout headerLayout;
    /**
     * Set by resume and cleared by pause; refreshAd checks it together with attachment.
     */
    private boolean resumed;
    private final AppCompatImageView menuIcon;
    private final RecyclerView recyclerView;
    private final ViewGroup container;
    private final View rootView;
    private final View shadowView;
    private final ImageView voiceIcon;
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only touches on the grid itself reach the gesture detector, and its result decides
            // whether the event counts as consumed; touches on any other view return false.
            if (view instanceof RecyclerView) {
                return HomePageDisplay.this.gestureDetector.onTouchEvent(motionEvent);
            }
            return false;
        }
    };

    /**
     * Inflates the home layout, hooks each clickable area to onClick, sets the voice icon from the
     * current voice-search setting, builds the grid with its adapter and layout manager, and
     * finally themes the whole tree.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public HomePageDisplay(MainActivity mainActivity, ViewGroup viewGroup) {
        this.activity = mainActivity;
        this.container = viewGroup;
        // The view is inflated without a parent, so nothing is attached until attach adds it to
        // the container.
        this.rootView = mainActivity.getLayoutInflater().inflate(R.layout.fragment_search, (ViewGroup) null);
        this.rootView.findViewById(R.id.search_vip_entry).setOnClickListener(this);
        this.headerLayout = this.rootView.findViewById(R.id.header_area);
        this.headerLayout.setOnLongClickListener(this.longClickListener);
        this.rootView.findViewById(R.id.search_engine_row).setOnClickListener(this);
        this.rootView.findViewById(R.id.search_engine_input);
        this.voiceIcon = this.rootView.findViewById(R.id.main_voice_search);
        this.voiceIcon.setOnClickListener(this);
        // The icon reflects the setting only at construction time, while onClick reads the setting
        // again on each tap.
        this.voiceIcon.setImageResource(VoiceSearchSettings.getInstance().isEnabled() ? R.drawable.main_voice_enable : R.drawable.main_voice_disable);
        this.rootView.findViewById(R.id.toolbar_menu).setOnClickListener(this);
        this.menuIcon = this.rootView.findViewById(R.id.menu_item_icon);
        this.rootView.findViewById(R.id.tab_layout_content);
        FileIcons.applyTint(this.menuIcon);
        this.recyclerView = this.rootView.findViewById(R.id.home_item_recycler_view);
        this.adapter = new HomePageAdapter(this.activity);
        this.adapter.setClickListener(this);
        // Creates the layout manager on its first call, so it must run before setLayoutManager
        // below, which would otherwise receive null.
        updateLayoutManager();
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setOnTouchListener(this.touchListener);
        this.bottomSpacer = this.rootView.findViewById(R.id.bottom_spacer);
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        this.rootView.findViewById(R.id.search_net_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.search_notification_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.search_clean_layout).setOnClickListener(this);
        this.rootView.findViewById(R.id.search_discovery_settings_layout).setOnClickListener(this);
        this.shadowView = this.rootView.findViewById(R.id.separator_top_shadow);
        applyTheme(this.rootView);
    }

    /**
     * Recursively recolors the view and its descendants by tag, using night mode and light style
     * read from ThemeManager. A view tagged "ignore" is skipped together with its whole subtree,
     * because the recursion sits inside the same check. Views with unmatched tags stay unchanged,
     * but their children are still visited.
     */
    private void applyTheme(View view) {
        Object tag = view.getTag();
        if (!"ignore".equals(tag)) {
            boolean loadNightMode = ThemeManager.getInstance().loadNightMode();
            boolean isLightStyle = ThemeManager.getInstance().getStyleConfig().isLightStyle();
            // The color is chosen first by light style and then by night mode, which gives four
            // combinations.
            if ("homeAppNameIcon".equals(tag) && (view instanceof ImageView)) {
                ((ImageView) view).setColorFilter(isLightStyle ? loadNightMode ? 1719374251 : -8678997 : loadNightMode ? 1728053247 : -1, PorterDuff.Mode.SRC_IN);
            } else if ("homeSearchBarBG".equals(tag)) {
                view.setBackground(DrawableUtils.createRoundRectDrawable(1000.0f, loadNightMode ? -14999769 : -1));
            } else if ("homeHintText".equals(tag)) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(isLightStyle ? loadNightMode ? -11775396 : -7039852 : loadNightMode ? 1728053247 : -3684409);
                }
            } else if ("homeIconArrow".equals(tag)) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(isLightStyle ? loadNightMode ? -11775396 : -6512213 : loadNightMode ? -11775396 : 855638016, PorterDuff.Mode.SRC_IN);
                }
            } else if ("homeSearchBarIcon".equals(tag)) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(isLightStyle ? loadNightMode ? -11775396 : -16777216 : loadNightMode ? 1728053247 : -3684409, PorterDuff.Mode.SRC_IN);
                }
                // The search-bar icon gets the rounded bordered background whether or not it is an
                // ImageView.
                view.setBackground(DrawableUtils.createBorderedDrawable(0, 1624034508, 1000.0f));
            } else if ("mainFunctionsBg".equals(tag)) {
                view.setBackgroundResource(loadNightMode ? R.drawable.main_functions_bg_night : R.drawable.main_functions_bg);
            } else if ("mainFunctionsIcon".equals(tag)) {
                view.setBackground(DrawableUtils.createBorderedDrawable(0, 1624034508, 1000.0f));
            } else if ("mainFunctionsText".equals(tag) && (view instanceof TextView)) {
                ((TextView) view).setTextColor(loadNightMode ? -11775396 : -13421773);
            }
            // Children are themed after their parent, depth first.
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    applyTheme(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Uses six columns on a large screen in landscape and five otherwise. The manager is created
     * once, and later calls only change its span count and lookup, so the instance already set on
     * the grid is reused. Nothing happens when the activity is null or destroyed.
     */
    public void updateLayoutManager() {
        if (this.activity != null && !this.activity.isDestroyed()) {
            int i = (BrowserUtils2.isLargeScreen(this.activity) && ScreenUtils.isLandscape(this.activity)) ? 6 : 5;
            if (this.layoutManager == null) {
                this.layoutManager = new CatchExceptionLayoutManager(this.activity, i);
            }
            this.layoutManager.setSpanCount(i);
            // Every item spans one column, so twelve items on five columns fill two rows and two
            // cells of a third.
            this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                public int getSpanSize(int i) {
                    return 1;
                }
            });
        }
    }

    /**
     * Adds the root view only when it has no parent, so repeated calls add it once; the 102
     * message sent after 200 ms then calls refreshAd.
     */
    public void attach() {
        Logger.log("HomePageDisplay", "attach()");
        if (this.rootView.getParent() == null) {
            this.container.addView(this.rootView);
            scheduleRefresh(200);
        }
    }

    /**
     * Mirrors attach: it removes the pending 102 message so the refresh cannot fire while
     * detached, and it dismisses any action dialog.
     */
    public void detach() {
        Logger.log("HomePageDisplay", "detach()");
        if (this.rootView.getParent() != null) {
            this.container.removeView(this.rootView);
            this.handler.removeMessages(102);
            ActionDialogs.dismiss(true);
        }
    }

    public HomePageAdapter getAdapter() {
        return this.adapter;
    }

    public List<HomePageItem> getItems() {
        // Returns null rather than an empty list when no adapter exists.
        if (this.adapter == null) {
            return null;
        }
        return this.adapter.getItems();
    }

    public void refreshAd() {
        // A paused or detached display shows no action dialog, even when a scheduled 102 message
        // arrives.
        if (this.resumed && isAttached()) {
            ActionDialogs.showActionDialog(this.activity);
        }
    }

    public Bitmap getHeaderBitmap() {
        return this.headerLayout == null ? null : this.headerLayout.captureScaledBitmap(720);
    }

    /**
     * The path is stored as the image URL of the pending item, not as its title. The pending
     * item is cleared afterwards, so a second call does nothing until a new item is set.
     */
    public void setPendingItemIcon(String iconPath) {
        if (this.pendingItem != null) {
            this.pendingItem.setImageUrl(iconPath);
            BrowserDatabase.getInstance().updateHomePage(this.pendingItem);
            this.adapter.updateItem(this.pendingItem);
            this.pendingItem = null;
        }
    }

    /**
     * Returns the header bounds in screen coordinates, or null without a header. For example, a
     * header at screen position (0, 120) measuring 1080 by 300 gives Rect(0, 120, 1080, 420).
     */
    public Rect getHeaderRect() {
        if (this.headerLayout == null) {
            return null;
        }
        Rect rect = new Rect();
        int[] iArr = new int[2];
        this.headerLayout.getLocationOnScreen(iArr);
        int i = iArr[0];
        rect.set(i, iArr[1], this.headerLayout.getWidth() + i, iArr[1] + this.headerLayout.getHeight());
        return rect;
    }

    public boolean isAttached() {
        return this.rootView.getParent() != null;
    }

    public void notifyDataChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches taps by view id. Voice search starts recognition with request code 205 only when
     * it is enabled, and otherwise opens the text search screen. The vault and cleaner screens
     * open only when requestStoragePermission returns false; when it returns true, that tap
     * launches nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_engine_row) {
            SearchActivity.startSearch(this.activity);
        } else if (id == R.id.main_voice_search) {
            if (VoiceSearchSettings.getInstance().isEnabled()) {
                BrowserUtils2.startVoiceSearch(this.activity, 205, (androidx.fragment.app.Fragment) null);
            } else {
                SearchActivity.startSearch(this.activity);
            }
        } else if (id == R.id.toolbar_menu) {
            app.dialogs.BrowserMenuDialog.showMenu(this.activity);
        } else if (id == R.id.search_vip_entry) {
            AppWallManager.getInstance().open(this.activity);
        } else if (id == R.id.search_net_layout) {
            AndroidUtil.start(this.activity, ActivityNetWork.class);
        } else if (id == R.id.search_notification_layout) {
            if (!BaseGalleryActivity.requestStoragePermission(this.activity)) {
                VaultActivity.start(this.activity);
            }
        } else if (id == R.id.search_clean_layout) {
            if (!BaseGalleryActivity.requestStoragePermission(this.activity)) {
                ActivitySelmeVio.start(this.activity);
            }
        } else if (id == R.id.search_discovery_settings_layout) {
            AndroidUtil.start(this.activity, WifiScanActivity.class);
        }
    }

    /**
     * Dispatches by the adapter's view type at the tapped position: type 3 opens that item's URL,
     * type 4 opens the more-items screen and type 6 the all-items screen; other types are ignored.
     * Types 3 and 4 go through ActionDialogs.checkAndRun, and the navigation happens inside the
     * runnable passed to it.
     */
    public void onItemClick(BaseViewHolder itemViewHolder, final int i) {
        int itemViewType = this.adapter.getItemViewType(i);
        if (itemViewType != 3) {
            if (itemViewType != 4) {
                if (itemViewType == 6) {
                    AllHomeItemsActivity.start(this.activity);
                }
            } else {
                ActionDialogs.checkAndRun(this.activity, true, new Runnable() {
                    public void run() {
                        MoreHomePageItemsActivity.start(HomePageDisplay.this.activity);
                    }
                });
            }
        } else {
            ActionDialogs.checkAndRun(this.activity, true, new Runnable() {
                public void run() {
                    // The item is looked up by position only when the runnable runs, and a null
                    // item is skipped.
                    HomePageItem item = HomePageDisplay.this.adapter.getItem(i);
                    if (item != null) {
                        HomePageDisplay.this.activity.openUrl(item.getUrl());
                    }
                }
            });
        }
    }

    /**
     * Only type 3 items get the item menu, and returning true reports the touch as handled. The
     * cast assumes positions of type 3 are bound to AppIconViewHolder.
     */
    public boolean onItemTouch(BaseViewHolder itemViewHolder, int i) {
        if (this.adapter.getItemViewType(i) != 3) {
            return false;
        }
        BrowserUtils2.showMainHomeItemMenu(this.activity, (HomePageAdapter.AppIconViewHolder) itemViewHolder, i);
        return true;
    }

    public void refreshTheme() {
        applyTheme(this.rootView);
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getItemCount(); i++) {
                // Each item is notified with the payload "theme" rather than a full data-set
                // change.
                this.adapter.notifyItemChanged(i, "theme");
            }
        }
    }

    public void reloadPage() {
        this.activity.loadHomePageAsync();
    }

    /**
     * Removing the message before sending keeps at most one 102 message pending, and each call
     * restarts the delay.
     */
    public void scheduleRefresh(long delayMillis) {
        this.handler.removeMessages(102);
        this.handler.sendEmptyMessageDelayed(102, delayMillis);
    }

    public void unregisterLayoutListener() {
        if (this.recyclerView != null) {
            this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
    }

    public void pause() {
        this.resumed = false;
    }

    public void resume() {
        this.resumed = true;
        refreshAd();
    }

    public void submitPendingQuery(boolean incognito) {
        if (!TextUtils.isEmpty(this.pendingQuery)) {
            startDelayedOpen(incognito, this.pendingQuery);
        }
    }

    /**
     * Switches incognito mode only when it differs, resets the web views to home and sets the tab
     * index to -1. It then posts a 100 message carrying the URL after 100 ms. An earlier message
     * that has not yet been handled is removed, so of several quick calls only the last URL opens.
     */
    public void startDelayedOpen(boolean incognito, String url) {
        if (AppSettings.getInstance().isIncognitoMode() != incognito) {
            AppSettings.getInstance().setIncognitoMode(incognito);
        }
        WebViewManager.getInstance().resetToHome(false);
        this.activity.setTabIndex(-1);
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.what = 100;
        obtainMessage.obj = url;
        this.handler.removeMessages(100);
        this.handler.sendMessageDelayed(obtainMessage, 100);
    }

    /**
     * Shows a toast, resets the web views and posts a 103 message with the URL after 100 ms,
     * replacing any pending 103 message; the handler then opens the tab.
     */
    public void startDelayedOpenInNewTab(boolean z, String url) {
        ToastUtils.showToast(this.activity, R.string.toast_open_host_tabs);
        WebViewManager.getInstance().resetWithMode(false, true);
        this.activity.setTabIndex(-1);
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.what = 103;
        obtainMessage.obj = url;
        this.handler.removeMessages(103);
        this.handler.sendMessageDelayed(obtainMessage, 100);
    }

    /**
     * Opens each URL in its own tab in the requested mode, switching incognito mode first only
     * when it differs; an empty list changes nothing.
     */
    public void processUrlList(List<String> list, boolean incognito) {
        if (ListUtils.size(list) > 0) {
            if (AppSettings.getInstance().isIncognitoMode() != incognito) {
                AppSettings.getInstance().setIncognitoMode(incognito);
            }
            for (String url : list) {
                WebViewManager.getInstance().openUrlInTab(url, true, incognito);
            }
            // The caller's list is cleared in place, so it must be mutable, and a second call with
            // the same list does nothing.
            list.clear();
        }
    }

    public void setShadowVisibility(int visibility) {
        this.shadowView.setVisibility(visibility);
    }

    public void setItems(List<HomePageItem> list) {
        if (this.adapter != null) {
            this.adapter.setItems(list);
        }
    }

    public void updateMenuIcon() {
        FileIcons.applyTint(this.menuIcon);
    }

    public void onLoaded() {
    }

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the display.
     */
    public static class HomeHandler extends Handler {
        private final WeakReference<HomePageDisplay> display;

        HomeHandler(HomePageDisplay homePageDisplay) {
            this.display = new WeakReference<>(homePageDisplay);
        }

        public void handleMessage(Message message) {
            final HomePageDisplay homePageDisplay = this.display.get();
            if (homePageDisplay != null) {
                // Code 100 opens the URL through checkAndRun, 102 calls refreshAd and 103 opens
                // the URL in a tab. Messages 100 and 103 whose obj is not a String are ignored, as
                // are unknown codes.
                if (message.what != 100) {
                    if (message.what == 102) {
                        homePageDisplay.refreshAd();
                    } else if (message.what == 103 && (message.obj instanceof String)) {
                        final String str = (String) message.obj;
                        // The Thread object serves only as a Runnable here: runOnUiThread runs it
                        // on the UI thread, and no new thread is started.
                        homePageDisplay.activity.runOnUiThread(new Thread(new Runnable() {
                            public void run() {
                                homePageDisplay.activity.openUrlInTab(str, false);
                                // pendingQuery is cleared only after the tab has been opened.
                                homePageDisplay.pendingQuery = "";
                            }
                        }));
                    }
                } else if (message.obj instanceof String) {
                    final String str2 = (String) message.obj;
                    ActionDialogs.checkAndRun(homePageDisplay.activity, true, new Runnable() {
                        public void run() {
                            homePageDisplay.activity.openUrl(str2);
                        }
                    });
                }
            }
        }
    }
}
