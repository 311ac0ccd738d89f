/*
 * Runs the main gallery screen: a tabbed pager of pages, plus a ViewFlipper that swaps the pager
 * for a preview container while an image preview is open. Setup first registers receivers and
 * event-bus subscriptions, then binds views and builds the pages. It also loads trash images on a
 * background executor and purges the expired ones back on the UI thread. The selected page, kept
 * in currentPage, supplies every menu item list and receives the menu clicks, back presses and
 * activity results this class does not handle itself. Event subscribers rebuild the pages or swap
 * the album host's child, and onDestroy detaches the pages and undoes the receiver and bus
 * registrations.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.ImagePopupMenu;
import actionmenu.MenuItem2;
import actionmenu.PopupMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewFlipper;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import app.gallery.adapter.ContentPagerAdapter;
import org.greenrobot.eventbus.Subscribe;
import event.EventBusHolder;
import concurrent.ThreadPools;
import app.data.ExportManager;
import app.database3.HideDbManager;
import org.greenrobot.eventbus.EventBus;
import event.PaddingEvent;
import event.PrivacyEvent;
import event.PrivacyTabHiddenEvent;
import event.ResumeEvent;
import event.SortTypeEvent;
import event.UnlockPrivateEvent;
import event.ViewAsChangeEvent;
import listener.ItemOperationListener;
import app.gallery.ui2.AlbumGroupPage;
import app.gallery.ui2.AsyncPage;
import app.gallery.ui2.BaseAlbumPage;
import app.gallery.ui2.BaseGroupSelectActivityPresenter;
import app.gallery.ui2.GalleryMainPage;
import app.gallery.ui2.GroupListPage;
import app.gallery.ui2.PageHost;
import permission.PermissionChecker;
import privacy.PrivacyManager;
import res.R;
import app.theme.ThemeColors;
import app.storage.StoragePermission;
import theme.Theme;
import theme.ThemeManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.behavior.HeaderLayoutBehavior;
import com.prisario.gallery.receiver.DataChangeReceiver;
import com.prisario.gallery.receiver.LocaleChangeReceiver;
import com.prisario.gallery.view.viewpager.MyViewPager;
import com.prisario.gallery.view.viewpager.PagerSlidingTabStrip;
import com.lb.library.AndroidUtil;

import dialogs.DetailDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so the activity itself can be handed to the primary executor; run reads the
 * trash from the database off the UI thread.
 */
public class GalleryActivity extends BasePreviewActivity implements View.OnClickListener, Runnable, ActionMenu.ActionListener, ItemOperationListener {
    /**
     * Set by markRefreshPending and consumed at most once by the next onResume, which clears it
     * before calling currentPage.onEmptyAction.
     */
    protected boolean refreshPending;
    protected ViewFlipper flipper;
    protected PagerSlidingTabStrip tabStrip;
    protected MyViewPager pager;
    protected ViewGroup previewContainer;
    /**
     * Index of the selected tab, seeded from preferences and written back on every page selection,
     * so the app reopens on the last tab.
     */
    protected int startPage;
    /**
     * Tracks whether the flipper shows the preview (child 1) or the pager (child 0);
     * setPreviewShown swaps children only when this value changes.
     */
    protected boolean previewShown;
    protected List<AsyncPage> pages;
    /**
     * Page at the pager's current item, assigned by initPages or onPageSelected; the menu getters
     * below dereference it without a null check.
     */
    protected BaseAlbumPage currentPage;
    protected PageHost albumPage;
    protected GalleryMainPage galleryPage;
    protected View bottomBar;
    protected HeaderLayoutBehavior behavior;
    /**
     * Stored through setDisplayMode; onItemClick opens the detail dialog only when it is 1 or
     * more.
     */
    protected int displayMode;
    protected PopupMenu menu;
    /**
     * Kept so that a later initPages call can remove the old listener before adding a new one;
     * without this, each rebuild would stack another set of callbacks on the pager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Read before bindView runs initPages, which uses startPage to choose the first tab.
        startPage = AppPreferences.getInstance().getLastTabIndex();
        DataChangeReceiver.getInstance().register(this);
        LocaleChangeReceiver.getInstance().register(this);
        // Matched by the unregister in onDestroy; this registration is what delivers the
        // @Subscribe handlers below.
        EventBusHolder.getDefault().register(this);
        PrivacyManager.getInstance().attach(this, savedInstanceState);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // Views are looked up before initPages, because initPages uses pager, tabStrip and
        // bottomBar.
        flipper = findViewById(R.id.flipper);
        previewContainer = flipper.findViewById(R.id.layout_preview);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.more).setOnClickListener(this);
        findViewById(R.id.left).setVisibility(View.VISIBLE);
        tabStrip = findViewById(R.id.tab_strip);
        pager = findViewById(R.id.view_pager);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomBar.setOnClickListener(this);
        initPages();
        // Runs this activity's run method on a pool thread to fetch the trash images.
        ThreadPools.getPrimaryExecutor().execute(this);
        // Applied only after tabStrip and previewContainer are bound, since onThemeChanged
        // dereferences both.
        onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
    }

    /**
     * Replaces only the child inside the PageHost, so the adapter keeps the same page object at
     * the same position.
     */
    public void setAlbumPage(BaseAlbumPage gridPage) {
        albumPage.setChild(gridPage);
    }

    private void scrollToStartPage() {
        pager.setCurrentItem(startPage, false);
    }

    /**
     * Can run more than once (onHidePrivacyTab calls it again), so it detaches any previous pages
     * and swaps the listener rather than adding a second one.
     */
    protected void initPages() {
        AppFlags.showHidden = AppPreferences.getInstance().isBottomToTopSlide();
        galleryPage = new GalleryMainPage(this);
        albumPage = new PageHost(this);
        // The album host's child follows the list/grid preference, which is the same choice
        // onViewAsChange makes later.
        if (AppPreferences.getInstance().isViewAsList()) {
            albumPage.setChild(new GroupListPage(this));
        } else {
            albumPage.setChild(new AlbumGroupPage(this));
        }
        onRefresh();

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.my_secure));
        titles.add(getString(R.string.albums));
        // A third tab title is added only when AppFlags.loopEnabled is false.
        if (!AppFlags.loopEnabled) {
            titles.add(getString(R.string.group_lock));
        }
        if (pages != null) {
            for (AsyncPage page : pages) {
                page.onDetach();
            }
        }
        pages = new ArrayList<>();
        pages.add(galleryPage);
        pages.add(albumPage);
        ContentPagerAdapter pageAdapter = new ContentPagerAdapter(pages, titles);
        // Keeps pages up to two positions from the current one alive, so switching tabs does not
        // recreate their views.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pageAdapter);
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A selection persists the index, updates currentPage and refreshes the bottom bar
                // before handling the keyboard.
                startPage = position;
                AppPreferences.getInstance().setLastTabIndex(startPage);
                currentPage = (BaseAlbumPage) pages.get(startPage);
                updateBottomBarVisibility();
                // The soft keyboard is hidden on every tab except index 2.
                if (startPage != 2) {
                    // 关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(pager);

        // Assumes app_bar sits in a CoordinatorLayout; if it has no behavior attached, neither
        // header listener is installed.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.app_bar).getLayoutParams();
        behavior = (HeaderLayoutBehavior) layoutParams.getBehavior();
        if (behavior != null) {
            // The gallery page allows expanding only while the header state is STATE_HIDDEN.
            behavior.setOnStateChangedListener(state -> setGalleryVisible(state));
            behavior.setOnOffsetChangedListener(padding -> {
                // Each header offset change is broadcast as a PaddingEvent so subscribers can
                // adjust their padding.
                EventBus.getDefault().post(new PaddingEvent(padding));
            });
        }


        // For a nonzero tab, the scroll is posted so it runs after the adapter is in place, and
        // onPageSelected then sets currentPage; for example, startPage 1 leads to
        // setCurrentItem(1), then onPageSelected(1), which makes albumPage current. Index 0 is the
        // pager's first item, so currentPage is assigned directly.
        if (startPage != 0) {
            pager.post(() -> scrollToStartPage());
        } else {
            currentPage = (BaseAlbumPage) pages.get(startPage);
        }
        updateBottomBarVisibility();
    }

    @Override
    public void onImageClicked(ImageEntity entity) {
        if (currentPage != null) {
            // Stores the clicked image's index within the current page in the inherited flags
            // field.
            super.flags = currentPage.getImageIndex(entity);
        }
    }

    @Override
    public void setPreviewShown(boolean shown) {
        // Opening a preview expands the header without animation; while a preview is shown, pager
        // swiping and the tabs are disabled.
        if (behavior != null && shown) {
            behavior.setExpanded(true, false);
        }
        pager.setScrollble(!shown);
        ViewUtils.setTabsEnabled(tabStrip, !shown);
        if (previewShown != shown) {
            previewShown = shown;
            if (shown) {
                // The current page's root view is placed into the cleared preview container before
                // the flipper switches to it.
                View view = ((BaseAlbumPage) pages.get(pager.getCurrentItem())).getRootView();
                previewContainer.removeAllViews();
                previewContainer.addView(view);
                flipper.setDisplayedChild(1);
            } else {
                flipper.setDisplayedChild(0);
            }
        }
        updateBottomBarVisibility();
    }

    @Override
    public void updateBottomBarVisibility() {
        // The bar shows only when no preview is open and there is either no current page or it is
        // in multi-select; for example, previewShown true gives GONE whatever the page state.
        bottomBar.setVisibility(!previewShown && (currentPage == null || currentPage.isMultiSelect()) ? View.VISIBLE : View.GONE);
    }

    protected void purgeExpiredTrash(List<ImageEntity> bin) {
        ImageOperations.purgeExpiredRecycle(this, bin, null);
    }

    @Override
    public void run() {
        // Runs on the executor thread; only the list is passed back, and the purge happens on the
        // UI thread.
        List<ImageEntity> images = HideDbManager.getInstance().getTrashImages();
        runOnUiThread(() -> onTrashLoaded(images));
    }

    private void onTrashLoaded(List<ImageEntity> images) {
        // Expired entries are removed through ImageOperations with a null third argument.
        purgeExpiredTrash(images);
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 3 and 2 notify the current page whatever the result; codes 6, 7 and 8 do
        // so only on RESULT_OK.
        if (requestCode == 3 || requestCode == 2) {
            if (currentPage != null) {
                currentPage.isReady();
            }
        } else if (resultCode == RESULT_OK
                && (requestCode == 6 || requestCode == 7 || requestCode == 8)) {
            if (currentPage != null) {
                currentPage.isReady();
                return;
            }
        } else if (requestCode == 2002 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) { // 如果是管理所有文件权限
                onRefresh();
            }
        } else if (requestCode == 2001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) { // 如果是管理所有文件权限
                // After a grant for code 2001, which onItemClick requests for hidden files, both
                // flags are reset, saved to preferences, and a SortTypeEvent is posted.
                AppFlags.vibrateEnabled = false;
                AppFlags.timeoutSeconds = 30;
                AppPreferences.getInstance().setHideTrash(AppFlags.vibrateEnabled);
                AppPreferences.getInstance().setTrashTime(AppFlags.timeoutSeconds);
                EventBus.getDefault().post(SortTypeEvent.create());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The preview layout gets the first chance to consume back; next, the current page
        // consumes it if isReady returns true; otherwise the default handling closes the activity.
        if (previewLayout != null && previewLayout.handleBackPressed()) {
            return;
        }
        if (currentPage != null && currentPage.isReady()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.search) {
            AndroidUtil.start(this, SearchActivity.class);
        } else if (v.getId() == R.id.more) {
            // A new popup is built on each tap, kept in menu, and anchored to the tapped view.
            menu = new ImagePopupMenu(this, this);
            menu.show(v);
        } else if (v.getId() == R.id.bottom_bar) {
            // The bottom bar acts only on the album host, whose child is cast to
            // BaseGroupSelectActivityPresenter to start group creation.
            if (currentPage == albumPage) {
                ((BaseGroupSelectActivityPresenter) albumPage.getChild()).onCreateGroupClicked();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the pages and undoes the three registrations made in
        // interceptBeforeSetContentView.
        for (AsyncPage page : pages) {
            page.onDetach();
        }
        DataChangeReceiver.getInstance().unregister(this);
        LocaleChangeReceiver.getInstance().unregister(this);
        EventBusHolder.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onHidePrivacyTab(PrivacyTabHiddenEvent event) {
        // Rebuilds the whole pager, including titles, adapter and listener.
        initPages();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // The "open_privacy" action closes any open preview and jumps to pager item 2 without
        // animation.
        if (action != null && action.equals("open_privacy")) {
            if (previewLayout != null) {
                previewLayout.hidePreview();
            }
            pager.setCurrentItem(2, false);
        }
    }

    @Subscribe
    public void onPrivacyViewAsChange(PrivacyEvent event) {
        onRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On Android 14 and later, a result for request 2000 reloads the export data if either the
        // user-selected media set or the legacy media set is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && requestCode == 2000 && (
                PermissionChecker.hasPermissions(GalleryActivity.this, BaseActivity.visualUserSelectedPermissions)
                        || PermissionChecker.hasPermissions(GalleryActivity.this, BaseActivity.mediaPermissionsLegacy))) {
            ExportManager.getInstance().reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A ResumeEvent is posted on every resume; the pending refresh runs only if
        // markRefreshPending was called earlier.
        EventBus.getDefault().post(ResumeEvent.create());
        if (refreshPending) {
            refreshPending = false;
            currentPage.onEmptyAction();
        }
    }

    @Override
    public void markRefreshPending() {
        refreshPending = true;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        tabStrip.setTextColors(theme.getAccentColor(), theme.getSecondaryColor());
        tabStrip.setIndicatorColor(theme.getAccentColor());
        // Casts the theme to ThemeColors, so any theme passed here must be one.
        previewContainer.setBackgroundColor(((ThemeColors) theme).getBackgroundColor());
    }

    @Subscribe
    public void onUnLockPrivate(UnlockPrivateEvent event) {
        onRefresh();
    }

    @Subscribe
    public void onViewAsChange(ViewAsChangeEvent event) {
        // Swaps only the album host's child to match the current list/grid preference; the pager
        // itself is left unchanged.
        if (AppPreferences.getInstance().isViewAsList()) {
            setAlbumPage(new GroupListPage(this));
        } else {
            setAlbumPage(new AlbumGroupPage(this));
        }
    }

    @Override
    public void onItemClick(MenuItem2 item, View anchor) {
        // Menu ids known here are handled directly; anything else is passed to the current page,
        // if there is one.
        if (item.getMenuId() == R.string.main_menu_search) {
            AndroidUtil.start(this, SearchActivity.class);
        } else if (item.getMenuId() == R.string.set_details) {
            if (displayMode >= 1) {
                DetailDialog.show(this);
            } else {
                ToastUtils.show(this, R.string.detail_msg);
            }
        } else if (item.getMenuId() == R.string.view_gif) {
            ImageOperations.openGifAlbum(this);
        } else if (item.getMenuId() == R.string.hidden_files) {
            // On Android R and later without storage access, this requests it with code 2001,
            // which onActivityResult handles; otherwise it opens the trash screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !StoragePermission.isGranted()) {
                StoragePermission.request(this, 2001);
            } else {
                TrashActivity.start(this);
            }
        } else if (item.getMenuId() == R.string.menu_settings) {
            SettingActivity.launch(this);
        } else if (currentPage != null) {
            currentPage.onMenuItemClick(item, anchor);
        }
    }

    @Override
    public boolean shouldRefreshTheme() {
        return true;
    }

    private void setGalleryVisible(int state) {
        if (galleryPage != null) {
            // Enables expanding on the gallery page only for the hidden header state, and disables
            // it for every other state.
            galleryPage.setExpandEnabled(state == HeaderLayoutBehavior.STATE_HIDDEN);
        }
    }

    @Override
    public List<MenuItem2> getHiddenItems() {
        // Each menu getter delegates to currentPage, so these calls must come after initPages has
        // assigned it.
        return currentPage.getTopMenuItems();
    }

    @Override
    public List<MenuItem2> getSecureItems() {
        return currentPage.getSelectMenuItems();
    }

    @Override
    public List<MenuItem2> getLockedItems() {
        return currentPage.getGroupMenuItems();
    }

    @Override
    public List<MenuItem2> getToolbarItems() {
        return currentPage.getBottomMenuItems();
    }

    @Override
    public List<MenuItem2> getMenuItems() {
        return currentPage.getOverflowMenuItems();
    }

    @Override
    public List<MenuItem2> getFooterItems() {
        return currentPage.getImageMenuItems();
    }

    @Override
    public List<MenuItem2> getOverlayItems() {
        return currentPage.getOverlayMenuItems();
    }


    /**
     * Called from initPages, the code 2002 permission result and the privacy and unlock event
     * handlers; its body here is empty.
     */
    @Override
    public void onRefresh() {

    }
}
