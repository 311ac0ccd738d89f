/*
 * Runs the download screen, a two-page pager whose page 0 lists downloads in progress and page 1
 * lists finished ones, with a pill-shaped tab strip that is rebuilt when the theme changes.
 * Selection mode is driven by custom events: an EditModeEvent sets selectMode and pageType, locks
 * swiping, retitles the toolbar and rebuilds the options menu, where the download action swaps
 * with the delete and select-all actions. TransferQueue is the shared state; it holds the selected
 * download files and media items, supplies the count through onProgressChanged, and is reset in
 * onDestroy. The top bar and playback bar containers are shown according to the render target's
 * surface type.
 */
package com.prisario.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.viewpager.RtlViewPager;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.music.view.CustomMagicIndicator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import app.equalizer.PageAdapter;
import org.greenrobot.eventbus.Subscribe;
import app.state3.InfoHolder;
import app.download.db.DownloadDao;
import app.event.DeleteTasksEvent;
import app.event.SelectAllEvent;
import app.event.EditModeEvent;
import fragment.DownloadedFragment;
import app.media.ui.DownloadFragment;
import app.dialog5.ModeDialogFragment;
import app.playback.action.ActionParams;
import app.playback.AudioController;
import playbar.PlaybackBarForApp;
import app.player.PlaybackRouter;
import popup.DownloadedMenuPopup;
import popup.DownloadingMenuPopup;
import res.R;
import theme.Theme;
import theme.ThemeManager;
import topbar.TopBarForApp;
import app.transfer.TransferQueue;
import util.MediaUiUtils;
import util.AppContext;
import app.util2.DensityUtils;
import util.ListUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownload extends BaseActivity implements View.OnClickListener, TransferQueue.ProgressListener {
    private CustomToolbarLayout toolbarLayout;
    private RtlViewPager viewPager;
    private PageAdapter pagerAdapter;
    private CustomMagicIndicator magicIndicator;
    /**
     * Set only from EditModeEvent in onCustomEvent; it drives the title, the back button and which
     * menu actions are visible.
     */
    private boolean selectMode;
    private boolean selectAll;
    /**
     * Page type carried by the last EditModeEvent, which can differ from the visible page that
     * getPageType computes.
     */
    private int pageType;

    /**
     * Chooses the starting page (true opens page 0); autoDownload is handed to DownloadFragment.
     */
    private boolean isProgress;
    private boolean autoDownload;

    /**
     * In selection mode the count fills the selected_h format (3 gives that string formatted with
     * 3) and the navigation icon becomes a cancel icon; otherwise the title is the fixed
     * downloading text with a back arrow.
     */
    private void updateTitle(boolean selectMode, int pageType, int progressSize) {
        if (selectMode) {
            toolbarLayout.setTitle(getResources().getString(R.string.selected_h, progressSize));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.vector_cancel);
        } else {
            toolbarLayout.setTitle(getResources().getString(R.string.downloading1));
            toolbarLayout.getToolbar().setNavigationIcon(R.drawable.vector_action_back);
        }
    }

    @Override
    public void onProgressChanged(int downloadSize) {
        updateTitle(selectMode, pageType, downloadSize);
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Both extras default to true when absent, so a bare intent opens the downloading page
        // with autoDownload on.
        if (getIntent() != null) {
            isProgress = getIntent().getBooleanExtra("isProgress", true);
            autoDownload = getIntent().getBooleanExtra("autoDownload", true);
        }
        toolbarLayout = findViewById(R.id.toolbar_layout);
        toolbarLayout.setupToolbar(this, getResources().getString(R.string.downloading1), R.drawable.vector_action_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);

        // Fragment order must match titleList, the tab strip and getPageType: index 0 is
        // DownloadFragment and index 1 is DownloadedFragment.
        List<BaseFragment> fragmentList = new ArrayList<>(1);
        fragmentList.add(DownloadFragment.newInstance(autoDownload));
        fragmentList.add(DownloadedFragment.newInstance());
        ArrayList<String> titleList = new ArrayList<>(2);
        titleList.add(getString(R.string.task_status_downloading));
        titleList.add(getString(R.string.complete));
        pagerAdapter = new PageAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(isProgress ? 0 : 1);
        // The bar fragments are added only on first creation; after recreation the fragment
        // manager restores them, so adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.top_bar_container, new TopBarForApp(), TopBarForApp.class.getName()).replace(R.id.playback_bar_container, new PlaybackBarForApp(), PlaybackBarForApp.class.getName()).commitAllowingStateLoss();
        }
        // Applies the current render target's bar visibility right away instead of waiting for a
        // later InfoHolder event.
        onMediaDisplayChanged(InfoHolder.create(PlaybackRouter.getInstance().getRenderTarget()));
        TransferQueue.getInstance().addListener(this);
    }

    /**
     * Puts the two extras that bindView reads back under the same keys.
     */
    public static void start(BaseActivity baseActivity, boolean isProgress, boolean autoDownload) {
        Intent intent = new Intent(baseActivity, ActivityDownload.class);
        intent.putExtra("isProgress", isProgress);
        intent.putExtra("autoDownload", autoDownload);
        baseActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.download_activity;
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Light themes get a fixed near-white background and dark themes get the theme's
        // background drawable; returning true marks the tag as handled, and unknown tags fall
        // through to super.
        if ("activityBackgroundColor".equals(tag)) {
            ViewUtils.setBackground(view, theme.isLight() ? new ColorDrawable(0xfffafafa) : theme.getBackgroundDrawable());
            return true;
        }
        if ("videoCheckBox".equals(tag)) {
            MediaUiUtils.applyCheckBoxDrawable(theme, tag, view);
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onBackPressed() {
        // While selecting, back dispatches an EditModeEvent that turns selection off for the
        // current pageType instead of closing the screen.
        if (selectMode) {
            AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(false, pageType));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.download_action) {
            // The action opens only if the visible page has something to act on: unfinished files
            // for page 0, local videos for page 1; a zero size shows a toast instead.
            if (ListUtils.size(getPageType() == 0 ? DownloadDao.getUnfinishedFiles() : DownloadDao.getLocalVideos()) == 0) {
                ToastUtils.show(this, R.string.no_video_file);
                return;
            }
            if (getPageType() == 0) {
                new DownloadingMenuPopup(this).show(view);
            } else {
                new DownloadedMenuPopup(this).show(view);
            }
        } else if (id == R.id.delete_action) {
            // 删除
            if (getPageType() == 0) {
                // On the downloading page, delete needs selected download files in TransferQueue
                // and sends that list in a DeleteTasksEvent.
                if (ListUtils.isEmpty(TransferQueue.getInstance().getDownloadFiles())) {
                    ToastUtils.show(this, R.string.please_selected_item);
                    return;
                }
                AudioController.getInstance().dispatchCustomEvent(DeleteTasksEvent.create(TransferQueue.getInstance().getDownloadFiles()));
            } else {
                // On the finished page, the selected media items are copied into a new list and
                // passed to ModeDialogFragment in mode 1.
                List files = TransferQueue.getInstance().getMediaItems();
                if (ListUtils.isEmpty(files)) {
                    ToastUtils.show(this, R.string.please_selected_item);
                } else {
                    ModeDialogFragment.newInstance(1, new ActionParams().setItems(new ArrayList<>(files))).show(getSupportFragmentManager(), null);
                }
            }
        } else if (id == R.id.select_all_action) {
            // Toggles select-all and redraws the menu icon; the event is flagged as coming from
            // the activity, so onCustomEvent ignores this echo.
            selectAll = !selectAll;
            invalidateOptionsMenu();
            AudioController.getInstance().dispatchCustomEvent(SelectAllEvent.create(selectAll, pageType, true));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again on every invalidateOptionsMenu; download is visible only outside selection
        // mode, and delete and select-all only inside it, with each inner button wired to onClick
        // and themed.
        getMenuInflater().inflate(R.menu.download_menu, menu);

        menu.findItem(R.id.download).setVisible(!selectMode);
        View downloadActionView = menu.findItem(R.id.download).getActionView();
        View downloadAction = downloadActionView.findViewById(R.id.download_action);
        downloadAction.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(downloadAction);

        menu.findItem(R.id.download_delete).setVisible(selectMode);
        View downloadDeleteActionView = menu.findItem(R.id.download_delete).getActionView();
        View downloadDeleteAction = downloadDeleteActionView.findViewById(R.id.delete_action);
        downloadDeleteAction.setOnClickListener(this);
        ThemeManager.getInstance().applyTheme(downloadDeleteAction);


        menu.findItem(R.id.download_select_all).setVisible(selectMode);
        View downloadSelectAllActionView = menu.findItem(R.id.download_select_all).getActionView();
        ImageView downloadSelectAllAction = downloadSelectAllActionView.findViewById(R.id.select_all_action);
        downloadSelectAllAction.setOnClickListener(this);
        // The selected state mirrors selectAll, so the icon shows whether everything is selected.
        downloadSelectAllAction.setSelected(selectAll);
        ThemeManager.getInstance().applyTagTheme(downloadSelectAllAction, this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof EditModeEvent) {
            EditModeEvent tVideoSelectEvent = (EditModeEvent) event;
            // Swiping between pages is disabled during selection so it stays on one page; the
            // title count comes from media items for page type 1 and from download files
            // otherwise.
            selectMode = tVideoSelectEvent.isSelectMode();
            viewPager.setEnableScroll(!selectMode);
            magicIndicator.setEnableScroll(!selectMode);
            pageType = tVideoSelectEvent.getPageType();
            if (tVideoSelectEvent.getPageType() == 1) {
                updateTitle(selectMode, pageType, ListUtils.size(TransferQueue.getInstance().getMediaItems()));
            } else {
                updateTitle(selectMode, pageType, ListUtils.size(TransferQueue.getInstance().getDownloadFiles()));
            }
            invalidateOptionsMenu();
        } else if (event instanceof SelectAllEvent) {
            SelectAllEvent tVideoSelectAllEvent = (SelectAllEvent) event;
            // Only select-all changes reported by fragments for the visible page update the icon;
            // events for the other page, or ones this activity sent, are ignored.
            if (tVideoSelectAllEvent.getPageType() == getPageType() && !tVideoSelectAllEvent.isFromActivity()) {
                selectAll = tVideoSelectAllEvent.isSelectAll();
                invalidateOptionsMenu();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection state kept in TransferQueue when the screen goes away.
        TransferQueue.getInstance().reset();
    }

    /**
     * Called directly from bindView and also as an EventBus subscriber; both containers are looked
     * up again on each call.
     */
    @Subscribe
    public void onMediaDisplayChanged(InfoHolder displayInfoController) {
        // 4 shows the top bar, 3 the playback bar, any other type hides both
        switch (displayInfoController.getInfo().getSurfaceType()) {
            case 4:
                findViewById(R.id.top_bar_container).setVisibility(View.VISIBLE);
                findViewById(R.id.playback_bar_container).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.top_bar_container).setVisibility(View.GONE);
                findViewById(R.id.playback_bar_container).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.top_bar_container).setVisibility(View.GONE);
                findViewById(R.id.playback_bar_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // setupMagicIndicator is invoked from here, so the tab strip is built, and rebuilt, on
        // theme-change callbacks.
        setupMagicIndicator();
    }

    private void setupMagicIndicator() {
        // Returns early if bindView has not yet found the indicator view.
        if (magicIndicator == null) return;
        magicIndicator.setBackground(createBackground());
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the two tabs evenly across the strip's width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The tab height is treated as 50dp with a 4dp margin, so the line is 50 - 2*4 =
                // 42dp tall, inset 4dp on x and y; the 50dp radius makes it a pill.
                float space = DensityUtils.dp2px(context, 50);
                float margin = UIUtil.dip2px(context, 4);
                indicator.setLineHeight(space - margin * 2f);
                indicator.setXOffset(margin);
                indicator.setRoundRadius(DensityUtils.dp2px(context, 50));
                indicator.setYOffset(margin);
                // Light themes use a fixed light grey pill and dark themes use the primary color.
                indicator.setColors(ThemeManager.getInstance().getTheme().isLight() ? 0xFFEFEFEF : getResources().getColor(R.color.theme_default_primary));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ClipPagerTitleView titleView = new ClipPagerTitleView(context);
                // Index 0 is labelled downloading and any other index complete, matching the pager
                // order.
                if (index == 0) {
                    titleView.setText(context.getResources().getString(R.string.task_status_downloading));
                } else {
                    titleView.setText(context.getResources().getString(R.string.complete));
                }
                titleView.initStyle();
                titleView.setTextSize(UIUtil.dip2px(context, 14));
                Theme theme = ThemeManager.getInstance().getTheme();
                titleView.setTextColor(context.getResources().getColor(theme.isLight() ? R.color.theme_text_selected_color : R.color.theme_tab_normal_color));
                // The clip color is used for the part of the title covered by the indicator, black
                // on light themes and white on dark ones.
                titleView.setClipColor(theme.isLight() ? 0xff000000 : 0xffffffff);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the indicator in step with pager swipes and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private Drawable createBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // The 50dp corner radius matches the indicator so the track is also a pill; it is white on
        // light themes and download_background on dark ones.
        int y = DensityUtils.dp2px(AppContext.getInstance().getContext(), 50);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(y);
        if (theme.isLight()) {
            background.setColor(0xffffffff);
        } else {
            background.setColor(getResources().getColor(R.color.download_background));
        }
        return background;
    }

    // 0 for the downloading page, 1 for any other page
    public int getPageType() {
        // Looks up the visible fragment by the tag the adapter builds from the pager id and
        // position; if no fragment is found, the instanceof check fails and the result is 1.
        Object currentFragment = getSupportFragmentManager().findFragmentByTag(pagerAdapter.fragmentTag(viewPager.getId(),
                viewPager.getCurrentItem()));
        return currentFragment instanceof DownloadFragment ? 0 : 1;
    }
}
