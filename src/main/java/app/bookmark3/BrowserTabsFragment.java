/*
 * Shows the tab switcher screen. It has a two-page pager with normal tabs at position 0 and
 * incognito tabs at position 1, a tab layout for choosing a page, and a bottom bar with back,
 * close-all, add, menu and view-mode buttons. Choosing a tab stores the incognito setting and
 * recolours the status bar. It then runs updateCurrentPage, which themes the views, selects the
 * page, shows its current tab and refreshes the tab count and the pages' view mode. All delayed
 * actions go through one TabHandler: message 0 rebuilds the pages after a configuration change,
 * and messages 1 and 2 reset to home and finish the activity. Back, close-all, add and the mode
 * switch all end in finishBrowser, which the child pages also reach through their parent.
 */
package app.bookmark3;

import com.prisario.browser.R;
import app.dialogs.ItemPopupWindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.prisario.browser.activity.SettingActivity;
import com.prisario.browser.view.CustomViewPager;

import app.browser.ui.WebViewManager;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils2;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import app.tabs.TabDeckFragment;
import app.tabs.ThemeAwareFragment;

import app.thumbnail.CleanupManager;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ScreenUtils;
import app.util.StatusBarUtils;

import theme.ThemeManager;

import app.adapter3.TabPagerAdapter;

import browser.webview.AppSettings;

import app.ads2.ActionDialogs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import android.view.Gravity;

public class BrowserTabsFragment extends ThemeAwareFragment  implements View.OnClickListener, ItemPopupWindow.OnItemClickListener {
    /**
     * Holds the fragment through a weak reference, so a queued delayed message does not keep the
     * fragment reachable after it is gone.
     */
    public static class TabHandler extends Handler {
        private final WeakReference<BrowserTabsFragment> fragmentRef;

        TabHandler(BrowserTabsFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message message) {
            // The reference can already be cleared when a delayed message arrives, so the message
            // is ignored then.
            BrowserTabsFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            int i = message.what;
            if (i == 0) {
                // Message 0 ends the rebuild begun in onConfigurationChanged: new page instances
                // are added in title order, normal at 0 and incognito at 1, and then the adapter
                // is told the list changed.
                fragment.fragments.clear();
                fragment.fragments.add(new NormalTabsFragment());
                fragment.fragments.add(new IncognitoTabsFragment());
                fragment.pagerAdapter.notifyDataSetChanged();
            } else if (i == 1) {
                WebViewManager.getInstance().resetToHome(false);
                fragment.finishBrowser(false);
            } else if (i == 2) {
                // Message 2 does what message 1 does, but any exception from the reset or the
                // finish is caught and dropped; the add button and the mode switch send this code.
                try {
                    WebViewManager.getInstance().resetToHome(false);
                    fragment.finishBrowser(false);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shared by every delayed action of this fragment and its dialog callbacks; pending messages
     * are told apart only by their code 0, 1 or 2.
     */
    private final TabHandler handler = new TabHandler(this);
    private CustomViewPager viewPager;
    private ViewGroup bottomBar;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    /**
     * Page list for the adapter; its order must match titleList and the position checks, since
     * position 1 is cast to IncognitoTabsFragment and tab 1 means incognito.
     */
    private ArrayList<Fragment> fragments;
    /**
     * True when the incognito page is shown. It is read from the stored setting at start, then
     * changed by tab selection and switchIncognitoMode, and the colours in applyTabStyle and
     * applyThemeToViews follow it.
     */
    private boolean incognitoPage;
    private TextView tabCountText;
    private ImageView viewModeIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_browser_tabs;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Read first because updateCurrentPage, at the end of this method, uses it to choose the
        // start page and the colours.
        incognitoPage = AppSettings.getInstance().isIncognitoMode();
        viewPager = rootView.findViewById(R.id.browser_tabs_pager);
        bottomBar = rootView.findViewById(R.id.bottomBar);
        bottomBar.findViewById(R.id.iv_close).setOnClickListener(this);
        bottomBar.findViewById(R.id.ll_add_tab).setOnClickListener(this);
        bottomBar.findViewById(R.id.iv_back).setOnClickListener(this);
        bottomBar.findViewById(R.id.iv_menu).setOnClickListener(this);
        tabCountText = bottomBar.findViewById(R.id.tv_tab_count);

        viewModeIcon = bottomBar.findViewById(R.id.iv_tab_mode);
        viewModeIcon.setOnClickListener(this);


        fragments = new ArrayList<>();
        fragments.add(new NormalTabsFragment());
        fragments.add(new IncognitoTabsFragment());

        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getResources().getString(R.string.browser_normal));
        titleList.add(getResources().getString(R.string.browser_incognito));
        // The adapter is built from fragments and titleList index for index.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titleList);
        pagerAdapter = tabPagerAdapter;
        viewPager.setAdapter(tabPagerAdapter);
        // Swiping between pages is turned off, so the page only changes through the tab layout,
        // which runs applyIncognitoMode.
        viewPager.setCanScroll(false);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        // Tabs are made from the pager's pages, so a tab's position equals its page's position.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                incognitoPage = tab.getPosition() == 1;
                applyIncognitoMode(incognitoPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Selects the start page without animation and themes the views before the stored view
        // mode is shown.
        updateCurrentPage();
        // Stored view mode, or 2 when nothing is stored; the view-mode button cycles the same key.
        int viewAs = AppPreferences.getInstance().getInt("key_tab_view_as", 2);
        setViewModeIcon(viewAs);
    }

    @Override
    public void applyTheme() {
        // The base theme is applied first, then the tab layout, the root background and the bottom
        // bar's tagged views.
        super.applyTheme();
        applyTabStyle();
        applyBackgroundColor(rootView);
        applyThemeToViews(bottomBar); // 应用主题到底部栏
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finishBrowser(false);
        } else if (id == R.id.iv_close) {
            // Close-all asks for confirmation first; the positive button closes the tabs of the
            // current mode and finishes the activity.
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
            builder.title = activity.getString(R.string.delete_dialog_title);
            builder.message = activity.getString(R.string.delete_dialog_content);
            builder.positiveText = activity.getString(R.string.close);
            builder.negativeText = activity.getString(R.string.common_cancel);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The fragment may be detached while the dialog is open; then no tabs are
                    // closed and the dialog is only dismissed.
                    if (BrowserTabsFragment.this.getContext() != null) {
                        WebViewManager.getInstance().closeCurrentModeTabs();
                        BrowserTabsFragment.this.finishBrowser(false);
                    }
                    dialogInterface.dismiss();
                }
            };
            DialogHelper.showDialog(activity, builder);
        } else if (id == R.id.ll_add_tab) {
            // A pending message 1 is dropped and message 2 is queued for 100 ms later, which
            // resets to home and finishes.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(2, 100L);
        } else if (id == R.id.iv_menu) {
            // The order of these four labels fixes the positions 0 to 3 that onItemClick handles.
            ItemPopupWindow itemPopupWindow = new ItemPopupWindow(activity, new int[]{R.string.night_mode_on, R.string.night_mode_off, R.string.close_all_tabs, R.string.menu_settings}, true);
            itemPopupWindow.setOnItemClickListener(this);
            itemPopupWindow.setContentPadding(DensityUtils.dp2px(activity, 6.0f));
            int[] iArr = new int[2];
            bottomBar.getLocationOnScreen(iArr);
            // The y offset is the screen height minus the bar's top and its height, which places
            // the popup just above the bottom bar.
            itemPopupWindow.showAt(view, Gravity.BOTTOM | Gravity.END, 0, (ScreenUtils.getScreenHeight(activity, true) - iArr[1]) - bottomBar.getHeight() + DensityUtils.dp2px(activity, 0.0f));
        } else if (id == R.id.iv_tab_mode) {
            // 点击后循环
            int current = AppPreferences.getInstance().getInt("key_tab_view_as", 2);
            // Cycles through 0, 1 and 2: the default 2 gives (2+1)%3 = 0, then 1, then back to 2.
            // The new value is stored before the pages are refreshed and the icon is changed.
            int next = (current + 1) % 3;
            AppPreferences.getInstance().putInt("key_tab_view_as", next);
            refreshFragments();
            setViewModeIcon(next); // 只调用封装方法
        }

    }

    /**
     * Menu rows are 0 night mode on, 1 night mode off, 2 close all and 3 settings. Row 0 calls
     * switchIncognitoMode(true) and row 1 calls switchIncognitoMode(false), as the rows' labels say.
     */
    @Override
    public void onItemClick(int position) {
        if (position != 0) {
            if (position == 1) {
                switchIncognitoMode(false);
            } else if (position == 2) {
                // Same confirmation as the bottom bar's close button.
                DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
                builder.title = activity.getString(R.string.delete_dialog_title);
                builder.message = activity.getString(R.string.delete_dialog_content);
                builder.positiveText = activity.getString(R.string.close);
                builder.negativeText = activity.getString(R.string.common_cancel);
                builder.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (BrowserTabsFragment.this.getContext() != null) {
                            WebViewManager.getInstance().closeCurrentModeTabs();
                            BrowserTabsFragment.this.finishBrowser(false);
                        }
                        dialogInterface.dismiss();
                    }
                };
                DialogHelper.showDialog(activity, builder);
            } else if (position == 3) {
                // Opens settings with request code 200.
                Intent intent = new Intent(activity, SettingActivity.class);
                activity.startActivityForResult(intent, 200);
            }
        } else {
            switchIncognitoMode(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The null checks cover a change that comes before initViews has run. The pages are
        // emptied at once and refilled by message 0 after 300 ms; a pending 0 is removed first, so
        // several quick changes lead to one rebuild.
        if (pagerAdapter != null) {
            if (fragments != null) {
                fragments.clear();
                pagerAdapter.notifyDataSetChanged();
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 300L);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void finishBrowser(boolean z) {
        // Does nothing when the fragment is not attached, for example when a delayed message or a
        // dialog callback arrives after detach.
        if (getContext() == null) {
            return;
        }
        // Open dialogs and a pending message 1 are cleared before the activity is finished.
        CommonBaseDialog.dismissAll();
        handler.removeMessages(1);
        CleanupManager.getInstance().clear();
        WebViewManager.getInstance().onResume();
        // Page 1 is the incognito page; its countdown is stopped only when that page exists.
        IncognitoTabsFragment incognitoTabsFragment = (IncognitoTabsFragment) getPageFragment(1);
        if (incognitoTabsFragment != null) {
            incognitoTabsFragment.cancelCountdown();
        }
        activity.finish();
    }

    public Fragment getPageFragment(int position) {
        // Finds a page by the tag the adapter names for this pager's id and the position. Returns
        // null when no fragment has that tag, so callers check for null.
        return getChildFragmentManager().findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), (long) position));
    }

    public void applyTabStyle() {
        if (tabLayout != null) {
            boolean loadNightMode = ThemeManager.getInstance().loadNightMode();
            if (tabLayout != null) {
                int indicatorInset = DensityUtils.dp2px(activity, 4.0f);
                int indicatorHeight = DensityUtils.dp2px(activity, 46.0f);
                // The shown page is checked before night mode, so incognitoPage chooses the
                // background even in night mode.
                tabLayout.setBackground(DrawableUtils.createRoundRectDrawable(1000.0f, incognitoPage ? -12961712 : loadNightMode ? -13158341 : -657673));
                // The selected indicator is a round rect inset 4 dp on each side and 46 dp tall,
                // tinted next with the same page-then-night priority.
                tabLayout.setSelectedTabIndicator(
                        new InsetDrawable(DrawableUtils.createRoundRectDrawable(1000.0f, -1), indicatorInset, 0, indicatorInset, 0));
                tabLayout.setSelectedTabIndicatorColor(
                        incognitoPage ? -11974815 : loadNightMode ? -11184294 : -1);
                tabLayout.setSelectedTabIndicatorHeight(indicatorHeight);
                // Unlike the indicator, the text colour uses the stored incognito setting rather
                // than incognitoPage.
                tabLayout.setTabTextColors(loadNightMode ? -11775396
                        : !AppSettings.getInstance().isIncognitoMode() ? -13421773 : -1,
                        ThemeManager.getInstance().getAccentColor());
            }
        }
    }

    private void applyBackgroundColor(View view) {
        int color;
        // Follows the stored incognito setting, then night mode; applyIncognitoMode uses the same
        // three colours for the status bar.
        if (AppSettings.getInstance().isIncognitoMode()) {
            color = -14211781;
        } else {
            if (ThemeManager.getInstance().loadNightMode()) {
                color = -14408409;
            } else {
                color = -1;
            }
        }
        view.setBackgroundColor(color);
    }

    private void applyIncognitoMode(boolean incognitoPage) {
        handler.removeMessages(1);
        TabDeckFragment currentFragment = (TabDeckFragment) getPageFragment(viewPager.getCurrentItem());
        // Acts only when there is no current page yet or its base class reports all tasks visible;
        // otherwise the call changes nothing.
        if (currentFragment == null || currentFragment.areAllTasksVisible()) {
            AppSettings.getInstance().setIncognitoMode(incognitoPage);

            // A light status bar is requested only in day theme outside incognito, judged after
            // the new mode has been stored.
            StatusBarUtils.setLightStatusBar(activity, !ThemeManager.getInstance().loadNightMode() && !AppSettings.getInstance().isIncognitoMode());

            int statusBarColor;
            if (AppSettings.getInstance().isIncognitoMode()) {
                statusBarColor = -14211781;
            } else {
                if (ThemeManager.getInstance().loadNightMode()) {
                    statusBarColor = -14408409;
                } else {
                    statusBarColor = -1;
                }
            }

            boolean statusBarTextDark = !ThemeManager.getInstance().loadNightMode() && !AppSettings.getInstance().isIncognitoMode();
            StatusBarUtils.setStatusBarColor(activity, statusBarColor, statusBarTextDark);

            // updateCurrentPage can change the current item, so the page is looked up again before
            // scrolling.
            updateCurrentPage();
            TabDeckFragment currentFragment2 = (TabDeckFragment) getPageFragment(viewPager.getCurrentItem());
            if (currentFragment2 != null) {
                currentFragment2.scrollToCurrentTab();
            }
        }
    }

    /**
     * Uses the same visibility check as applyIncognitoMode. The new mode is saved, then the dialog's
     * callback closes the browser 100 ms later through message 2.
     */
    private void switchIncognitoMode(boolean incognito) {
        handler.removeMessages(1);
        TabDeckFragment tabDeckFragment = (TabDeckFragment) getPageFragment(viewPager.getCurrentItem());
        if (tabDeckFragment == null || tabDeckFragment.areAllTasksVisible()) {
            // The field and the stored setting are changed together and the screen is not
            // refreshed here; the dialog callback later queues message 2, which finishes the
            // activity.
            incognitoPage = incognito;
            AppSettings.getInstance().setIncognitoMode(incognitoPage);
            handler.removeMessages(1);
            ActionDialogs.show(activity, true, new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(2, 100L);
                }
            });
        }
    }

    public void refreshFragments() {
        // getChildFragmentManager needs an attached fragment, so nothing runs before it is added.
        // Each page is updated only if it exists and is a TabDeckFragment.
        if (isAdded()) {
            Fragment f1 = getChildFragmentManager().findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), 0L));
            if (f1 instanceof TabDeckFragment) {
                ((TabDeckFragment) f1).applyTabViewMode();
            }
            Fragment f2 = getChildFragmentManager().findFragmentByTag(pagerAdapter.fragmentNameOf(viewPager.getId(), 1L));
            if (f2 instanceof TabDeckFragment) {
                ((TabDeckFragment) f2).applyTabViewMode();
            }
        }
    }

    private void applyThemeToViews(View view) {
        if (view == null) return;

        Object tag = view.getTag();
        // An ignore tag skips this view and its whole subtree, because the method returns before
        // the child loop.
        if ("ignore".equals(tag)) return; // 忽略指定 view


        if ("tabIconNormal".equals(tag)) {
            // 普通 ImageView，日夜间模式修改 color + 主题色波纹
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(incognitoPage ? Color.WHITE : (ThemeManager.getInstance().loadNightMode() ? 0x66FFFFFF : Color.BLACK), PorterDuff.Mode.SRC_IN);

            }
            view.setBackground(DrawableUtils.createRippleDrawable(0, 1624034508));
        } else if ("tabIconAdd".equals(tag)) {
            // Add 按钮，仅主题色波纹
            view.setBackground(DrawableUtils.createRippleDrawable(0, 1624034508));

        } else if ("tabTextNormal".equals(tag)) {
            // TextView 改变文字颜色
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(incognitoPage ? Color.WHITE : (ThemeManager.getInstance().loadNightMode() ? 0x66FFFFFF : Color.BLACK));
            }

        } else if ("tabBottomBarBg".equals(tag)) {
            // 底部栏背景
            view.setBackgroundResource(incognitoPage ? R.drawable.browser_bottom_bar_night : (ThemeManager.getInstance().loadNightMode() ? R.drawable.browser_bottom_bar_dark : R.drawable.browser_bottom_bar));
        }
        // 递归子 view（辅助函数，针对 ViewGroup）
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyThemeToViews(group.getChildAt(i));
            }
        }
    }

    public void updateTabCountText() {
        if (tabCountText == null) return;
        // Shows the number of tabs in the current mode, and never shows a value below 1.
        int count = WebViewManager.getInstance().countTabsByMode(incognitoPage);
        // 避免显示 count 为 0
        tabCountText.setText(String.valueOf(Math.max(1, count)));
    }

    private void setViewModeIcon(int mode) {
        if (viewModeIcon == null) return; // view 未初始化, 直接返回

        // Modes 0 and 1 have their own icons; 2 and any other stored value show the grid icon.
        if (mode == 0) {
            viewModeIcon.setImageResource(R.drawable.ic_view_tile_outline); // 横向
        } else if (mode == 1) {
            viewModeIcon.setImageResource(R.drawable.ic_view_agenda_outline); // 纵向
        } else {
            viewModeIcon.setImageResource(R.drawable.ic_view_grid_outline); // 网格
        }
    }

    private void updateCurrentPage() {
        applyTheme();
        // Incognito: an empty page is reset to home and refilled with private tabs, otherwise its
        // current tab is shown. The pager then moves to page 1 without animation.
        if (incognitoPage) {
            IncognitoTabsFragment incognitoTabsFragment = (IncognitoTabsFragment) getPageFragment(1);
            if (incognitoTabsFragment != null) {
                if (incognitoTabsFragment.resetIfEmpty()) {
                    WebViewManager.getInstance().resetToHome(false);
                    incognitoTabsFragment.refreshPrivateTabs();
                } else {
                    incognitoTabsFragment.showCurrentPrivateTab();
                }
            }
            viewPager.setCurrentItem(1, false);
        } else {
            // Normal: the pager moves first, and after an optional reset and refill the current
            // normal tab is always shown.
            viewPager.setCurrentItem(0, false);
            NormalTabsFragment normalTabsFragment = (NormalTabsFragment) getPageFragment(0);
            if (normalTabsFragment != null) {
                if (normalTabsFragment.resetIfEmpty()) {
                    WebViewManager.getInstance().resetToHome(false);
                    normalTabsFragment.refreshNormalTabs();
                }
                normalTabsFragment.showCurrentNormalTab();
            }
        }
        // The count and the view mode are refreshed last, after the page and its tabs are settled.
        updateTabCountText(); // ✅ 每次页面更新时顺便刷新数字
        refreshFragments();
    }
}
