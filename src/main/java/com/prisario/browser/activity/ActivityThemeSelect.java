/*
 * Shows a swipeable preview pager of color themes. The user can like, download and apply the theme
 * on the current page, and the screen closes after applying. The theme list and the starting
 * selection travel through two BundleUtil keys: start() puts them, initViews reads them back with
 * the removal flag, and onSaveInstanceState puts them again for a recreated screen. Each page
 * change sets selectedTheme, which drives the bottom ViewFlipper: child 0 is the apply button,
 * child 1 the locked text for the active theme, and child 2 the download button with its progress.
 * Download events come through one listener, registered in initViews and removed in onDestroy.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.R;
import com.prisario.browser.activity.base.WebBaseActivity;
import com.prisario.browser.view.NoScrollLoopViewPager;
import com.prisario.browser.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.browser.util.BrowserUtils2;
import app.concurrent.ThreadPools;
import app.taskqueue.TaskQueue;
import theme.ThemeManager;

import theme.Theme;
import style.ThemeUtils;
import download.DownloadListener;
import app.download4.DownloadListeners;

import util.BundleUtil;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.ListUtils;
import app.util.StatusBarUtils;
import util.StringUtils;
import util.ToastUtils;
import util.ColorUtils;
import util.ViewUtils;

import theme3.ThemeAwareView;
import app.adapter3.ThemePagerAdapter;
import adapter.ThemeAdapter;
import remote.ThemeDownloader;

import java.util.ArrayList;
import java.util.List;

public class ActivityThemeSelect extends WebBaseActivity implements LoopViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Helper taken from ThemeManager and cast to ThemeAwareView; it reads and stores the liked
     * flag for each theme.
     */
    private ThemeAwareView themeManager;
    private Toolbar toolbar;
    private View likeView;
    private AppCompatImageView likeIcon;
    private TextView likeText;
    private NoScrollLoopViewPager themePager;
    private ThemePagerAdapter pagerAdapter;
    private ThemeAdapter themeAdapter;
    private ViewFlipper flipper;
    private TextView applyButton;
    private TextView lockedText;
    private TextView downloadButton;
    private ProgressBar downloadProgress;
    /**
     * Replaced in initViews by the list read from BundleUtil, and given to themeAdapter, whose
     * copy onPageSelected reads.
     */
    private List<WebDefaultTheme> themes = new ArrayList<>();
    /**
     * Selection at launch, kept unchanged so onSaveInstanceState restores the entry selection
     * rather than the page the user swiped to.
     */
    private WebDefaultTheme originalTheme;
    /**
     * Theme on the pager's current page. It can be null when the bundle held none, so callbacks
     * and onClick check it first.
     */
    private WebDefaultTheme selectedTheme;
    /**
     * Passed to ThemeDownloader and added to DownloadListeners. Each callback compares themeName
     * with the selected theme's download name, so events for a theme the user has swiped away from
     * leave the buttons alone.
     */
    private DownloadListener downloadCallback = new DownloadListener() {
        @Override
        public void onProgress(String themeName, final long downloaded, final long total) {
            if (selectedTheme != null && StringUtils.equals(selectedTheme.getDownloadName(), themeName)) {
                flipper.setDisplayedChild(2);
                // Worked example: 3,000 of 12,000 bytes gives 3000 / 12000f = 0.25, times 100 =
                // 25, shown as "25%". The float cast avoids integer division, which would give 0
                // until the download completes.
                final int percent = (int) (downloaded / (float) total * 100);
                downloadButton.setText(percent + "%");
                downloadProgress.setProgress(percent);
            }
        }

        @Override
        public void onStart(String themeName) {
            if (selectedTheme != null && StringUtils.equals(selectedTheme.getDownloadName(), themeName)) {
                flipper.setDisplayedChild(2);
                // Paging is frozen while the download runs, so selectedTheme stays the theme being
                // downloaded; onFinish unfreezes it.
                themePager.setNoScroll(true);
                downloadButton.setText("0%");
                downloadProgress.setProgress(0);
            }
        }

        @Override
        public void onFinish(String themeName, int status) {
            if (selectedTheme != null && StringUtils.equals(selectedTheme.getDownloadName(), themeName)) {
                themePager.setNoScroll(false);
                // Status 0 shows the failure toast and status 1 the success toast. Any other value
                // opens the update dialog and returns without redrawing the buttons.
                if (status != 0 && status != 1) {
                    BrowserUtils2.showUpdateDialog(ActivityThemeSelect.this);
                    return;
                }
                ToastUtils.show(ActivityThemeSelect.this, status == 0 ? R.string.download_theme_failure : R.string.download_theme_success);
                // showTheme re-reads the downloader state, so a completed download switches the
                // flipper to the apply button.
                showTheme(selectedTheme);
            }
        }
    };

    /**
     * The list and selection go through BundleUtil, not Intent extras, so initViews must read
     * exactly these two keys.
     */
    public static void start(Activity activity, List<WebDefaultTheme> themes, WebDefaultTheme selected) {
        Intent intent = new Intent(activity, ActivityThemeSelect.class);
        BundleUtil.put("theme_list", themes);
        BundleUtil.put("select_color_theme", selected);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_select;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // An empty or missing list finishes the screen at once, in the else branch.
        themes = (List<WebDefaultTheme>) BundleUtil.get("theme_list", true);
        if (themes != null && !themes.isEmpty()) {
            Theme currentTheme = ThemeManager.getInstance().getAdStyle();
            // Copies the active theme's color onto its matching list entry, so that entry previews
            // the color currently in use.
            for (WebDefaultTheme t : themes) {
                if (currentTheme != null && currentTheme.equals(t)) {
                    t.setColor(currentTheme.getColor());
                }
            }
            selectedTheme = (WebDefaultTheme) BundleUtil.get("select_color_theme", true);
            originalTheme = selectedTheme;
            // indexOf gives -1 when the selection is null or absent; the deferred task below
            // clamps that to page 0.
            final int initialIndex = themes.indexOf(selectedTheme);
            StatusBarUtils.setTranslucent(this);
            StatusBarUtils.applyStatusBarHeight(findViewById(R.id.lay_bar));
            toolbar = findViewById(R.id.tool_bar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityThemeSelect.this.onBackPressed();
                }
            });
            likeView = findViewById(R.id.like_view);
            likeView.setOnClickListener(this);
            likeIcon = findViewById(R.id.like_view_icon);
            likeText = findViewById(R.id.like_view_text);
            flipper = findViewById(R.id.theme_flipper);
            applyButton = findViewById(R.id.theme_apply_btn);
            applyButton.setOnClickListener(this);
            downloadButton = findViewById(R.id.theme_download_btn);
            downloadButton.setOnClickListener(this);
            downloadProgress = findViewById(R.id.theme_download_progress);
            downloadProgress.setMax(100);
            lockedText = findViewById(R.id.theme_locked_txt);
            themePager = findViewById(R.id.theme_preview_pager);
            themePager.setScrollODirectionRatio(0.5f);
            themePager.setOffscreenPageLimit(2);
            pagerAdapter = new ThemePagerAdapter(this);
            themePager.setPageTransformer(false, pagerAdapter);
            // Runs once the activity is resumed. By then themeAdapter, created further down, is
            // set on the pager. onPageSelected is called directly so the flipper and like button
            // match the first page.
            runAfterResumed(new TaskQueue.Task("updateSelectedIndex") {
                @Override
                public void run() {
                    themePager.setCurrentItem(Math.max(initialIndex, 0), false);
                    ActivityThemeSelect.this.onPageSelected(Math.max(initialIndex, 0), false);
                    themeAdapter.bindPager(pagerAdapter);
                }
            }, true);
            themeManager = (ThemeAwareView) ThemeManager.getInstance().getAdHelper();
            // updateLikeButton reads selectedTheme's color when liked, so it is only called with a
            // selection.
            if (selectedTheme != null) {
                updateLikeButton(themeManager.isLiked(selectedTheme));
            }
            themeAdapter = new ThemeAdapter(this);
            themeAdapter.setThemes(themes);
            themePager.setAdapter(themeAdapter);
            themePager.addOnPageChangeListener(this);
            ((ThemeViewPagerContainer) findViewById(R.id.theme_pager_container)).setTouchProxyView(themePager);
            // Registered after all views exist, because the callbacks write to the flipper, the
            // buttons and the pager.
            DownloadListeners.add(downloadCallback);
            refreshLikeColors();
        } else {
            finish();
        }
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
        refreshLikeColors();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onThemeColorChanged(int position) {
    }

    @Override
    public void finish() {
        super.finish();
        // Remove the cached theme list
        BundleUtil.get("theme_list", true);
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Positions outside the adapter's list are ignored and the current selection is kept.
        List<WebDefaultTheme> themeList = themeAdapter.getThemes();
        if (!ListUtils.isIndexInvalid(themeList, position)) {
            selectedTheme = themeList.get(position);
            showTheme(selectedTheme);
            updateLikeButton(themeManager.isLiked(selectedTheme));
            refreshUi();
        }
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public int getNavigationBarColor() {
        // One of two fixed ARGB colors, chosen by night mode.
        return ThemeManager.getInstance().loadNightMode() ? -15262943 : -592138;
    }

    @Override
    public void onClick(View v) {
        if (selectedTheme != null) {
            int id = v.getId();
            if (id == R.id.like_view) {
                // Toggles the stored flag, then refreshes the adapter so the pages reflect the new
                // like state.
                boolean liked = !themeManager.isLiked(selectedTheme);
                themeManager.setLiked(selectedTheme, liked);
                updateLikeButton(liked);
                themeAdapter.refresh();
            } else if (id == R.id.theme_apply_btn) {
                final WebDefaultTheme themeToApply = selectedTheme;
                Theme adStyle = ThemeManager.getInstance().getAdStyle();
                // When the active theme is not custom and equals the selection, tapping does
                // nothing. A custom active theme is always applied again.
                if (!adStyle.isCustom() && StringUtils.equals(themeToApply, adStyle)) {
                    return;
                }
                // The selection is captured before the task is queued, so a later swipe does not
                // change what gets applied. The apply is queued on the single-thread executor and
                // then posted back to the UI thread.
                ThreadPools.getSingleExecutor().execute(() -> ActivityThemeSelect.this.runOnUiThread(() -> applyAndClose(themeToApply)));
            } else if (id == R.id.theme_download_btn && selectedTheme.isDownloadable()) {
                downloadButton.setBackground(null);
                // Tints the progress bar with the theme's own color for the coming download.
                downloadProgress.setProgressTintList(ColorStateList.valueOf(selectedTheme.getColor()));
                ThemeDownloader.download(selectedTheme.getDownloadName(), downloadCallback);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadListeners.remove(downloadCallback);
    }

    private void applyAndClose(WebDefaultTheme theme) {
        // Adapter resources are released before the theme is applied and the screen finishes, only
        // when ThemeUtils reports they need it.
        if (ThemeUtils.needsRelease(themeAdapter.getThemes())) {
            themeAdapter.release();
        }
        ThemeManager.getInstance().applyAdStyle(theme);
        finish();
    }

    private void applyThemeStyle(Theme theme, TextView button) {
        int radius = DensityUtils.dpToPx(this, 24.0f);
        // Pill background with a 24 dp corner radius, filled with the theme color.
        ViewUtils.setBackground(button, DrawableUtils.createBackground(theme.getColor(), 452984831, radius));
        // Text color comes from blending white (-1) with the theme color.
        button.setTextColor(ColorUtils.blend(-1, theme.getColor()));
    }

    private void refreshLikeColors() {
        boolean nightMode = ThemeManager.getInstance().loadNightMode();
        boolean liked = themeManager.isLiked(selectedTheme);
        // White when night mode is on or the theme is liked, since the liked circle is filled with
        // the theme color; otherwise a fixed dark color.
        int color = (nightMode || liked) ? -1 : -15000802;
        likeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        likeText.setTextColor(color);
    }

    private void showTheme(WebDefaultTheme theme) {
        Theme current = ThemeManager.getInstance().getAdStyle();
        // The locked text shows only when the selection equals the active theme and that theme is
        // not custom. Otherwise a downloadable theme not yet in the done state shows "Download" at
        // 0%, and all other themes show the apply button.
        if (current.isCustom() || !StringUtils.equals(theme, current)) {
            if (theme.isDownloadable()) {
                if (ThemeDownloader.getState(theme.getDownloadName()) == ThemeDownloader.STATE_DONE) {
                    flipper.setDisplayedChild(0);
                    applyThemeStyle(theme, applyButton);
                } else {
                    downloadButton.setText(R.string.download);
                    applyThemeStyle(theme, downloadButton);
                    downloadProgress.setProgress(0);
                    flipper.setDisplayedChild(2);
                }
            } else {
                flipper.setDisplayedChild(0);
                applyThemeStyle(theme, applyButton);
            }
            return;
        }
        flipper.setDisplayedChild(1);
        applyThemeStyle(theme, lockedText);
    }

    private void updateLikeButton(boolean liked) {
        // The like view is hidden only for a selected theme of type 0; with no selection it stays
        // visible.
        likeView.setVisibility((selectedTheme == null || selectedTheme.getType() != 0) ? View.VISIBLE : View.GONE);
        int bgColor = ThemeManager.getInstance().loadNightMode() ? 452984831 : -1;
        // A radius of 1000 keeps the background round at any view size. The fill is the theme
        // color when liked, else a fixed color chosen by night mode.
        likeView.setBackground(DrawableUtils.createCircleBackground(1000.0f, liked ? selectedTheme.getColor() : bgColor));
        refreshLikeColors();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts back the two entries that initViews removed, so a recreated activity can read the
        // list and the original selection again.
        BundleUtil.put("theme_list", themes);
        BundleUtil.put("select_color_theme", originalTheme);
    }
}
