/*
 * Previews trash entries in a pager, in plain mode or in a selection mode that writes into a
 * SelectionManager. startPreview or startPreviewWithSelector stores the list and the selector in
 * BundleUtil and puts the starting entity in the intent. loadPreviewData reads them back and
 * positions the pager. In plain mode the More popup offers copy (restore) and delete on the
 * current entity and sets pendingRefresh, and a later DataEvent removes that entity. showControls
 * and hideControls swap the toolbar with the detail layout, and onDestroy restores the theme's
 * navigation bar colour.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.MenuItem2;
import actionmenu.MorePopup;

import app.gallery.adapter.PreviewAdapter;

import app.gallery.album.FeatureFlags;
import app.gallery.album.SelectionManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager2.widget.ViewPager2;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.AndroidUtil;

import common.ActivityUtils;
import util.BundleUtil;
import util.FileUtils;
import app.util.StatusBarUtils;

import display.EdgeToEdgeHelper;

import event.DataEvent;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.util.BrightnessUtil;
import app.gallery.ui.DateTimeUtils;
import app.gallery.ui.ImageOperations;
import app.gallery.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import app.res.ColorRes;
import app.res.IdRes;
import res.LayoutRes;
import app.res.StringIds2;

import theme.ThemeManager;

import app.theme.ThemeColors;

/**
 * Preview for the trash view, with an optional selection mode.
 */
public class PhotoPreviewTrashActivity extends BaseGalleryActivity implements ActionMenu.ActionListener {

    private ViewPager2 viewPager;

    private ViewGroup toolbarLayout;
    private ViewGroup bottomLayout;
    private View statusBar, bottomBar;
    private TextView sizeText, pathText, nameText;
    private ImageView selectIcon;
    private PreviewAdapter adapter;

    /**
     * Replaced by the list read from BundleUtil. startPreview stores a fresh ArrayList, while
     * startPreviewWithSelector stores the caller's list object itself.
     */
    private ArrayList<ImageEntity> entities = new ArrayList<>();
    private int currentIndex;

    private boolean landscape = false;

    /**
     * Null in plain mode; a non-null selector switches the toolbar to the select toggle and hides
     * More.
     */
    private SelectionManager selector;

    private int paddingLeft, paddingRight = 0;
    /**
     * Set by the menu actions and cleared on the next loss of window focus.
     */
    private boolean pendingRefresh = false;

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_photo_preview;
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    // the entity list and the selector are handed over through BundleUtil, not the intent extras
    public static void startPreview(BaseGalleryActivity from, List<ImageEntity> data, int index) {
        // index must be valid in data: that entity is parcelled as the start position.
        Intent intent = new Intent(from, PhotoPreviewTrashActivity.class);
        BundleUtil.put("preview_data", new ArrayList<>(data));
        // Writes null under the selector key, so this launch is read back in plain mode.
        BundleUtil.put("picture_selector", null);
        intent.putExtra("preview_position", data.get(index));
        from.startActivity(intent);
    }

    /**
     * selected must be an ArrayList, because loadPreviewData casts the stored value to ArrayList.
     */
    public static void startPreviewWithSelector(Context context, List<ImageEntity> selected,
            SelectionManager selectionManager, int index) {
        Intent intent = new Intent(context, PhotoPreviewTrashActivity.class);
        BundleUtil.put("preview_data", selected);
        BundleUtil.put("picture_selector", selectionManager);
        intent.putExtra("preview_position", selected.get(index));
        context.startActivity(intent);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        ActivityUtils.configure(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        ActivityUtils.configure(this);
        StatusBarUtils.setLightStatusBar(this, false);
        // The preview navigation bar colour set here is replaced by the theme colour in onDestroy.
        setNavigationBar(getResources().getColor(ColorRes.preview_navigation_bar), false);
        EdgeToEdgeHelper.setEdgeToEdge(this, true);

        if (AppPreferences.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setWindowBrightness(this, 255f);
        }
        statusBar = findViewById(IdRes.preview_status_bar);
        StatusBarUtils.setStatusBarView(statusBar);

        viewPager = findViewById(IdRes.preview_pager);

        bottomBar = findViewById(IdRes.preview_navigation_space);
        toolbarLayout = findViewById(IdRes.preview_trash_controls);
        // consumes taps on the bar so they don't reach the views below
        toolbarLayout.setOnClickListener(v -> {
        });
        // hide all unused controls
        findViewById(IdRes.preview_bottom_bar).setVisibility(View.GONE);
        findViewById(IdRes.preview_secondary_bar).setVisibility(View.GONE);
        findViewById(IdRes.preview_rotate).setVisibility(View.GONE);
        findViewById(IdRes.preview_info).setVisibility(android.view.View.GONE);
        // Here bottomLayout is the detail layout, shown while the toolbar is hidden in plain mode.
        bottomLayout = findViewById(IdRes.preview_detail_layout);
        selectIcon = findViewById(IdRes.preview_select);
        selectIcon.setOnClickListener(this::onStartClick);
        nameText = findViewById(IdRes.preview_name);
        sizeText = findViewById(IdRes.preview_time);
        if (AppPreferences.getInstance().isShowPicTime()) {
            sizeText.setVisibility(View.VISIBLE);
        }
        pathText = findViewById(IdRes.preview_address);
        if (AppPreferences.getInstance().isShowPicAddr()) {
            pathText.setVisibility(View.VISIBLE);
        }
        updateNameVisibility();
        findViewById(IdRes.preview_back).setOnClickListener(this::onStartClick);
        // More is made visible here, then hidden again by loadPreviewData in selection mode.
        findViewById(IdRes.preview_more).setVisibility(View.VISIBLE);
        findViewById(IdRes.preview_more).setOnClickListener(this::onStartClick);

        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The navigation spacer is dropped in landscape; onConfigurationChanged repeats this on
        // rotation.
        bottomBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
        updateStatusBarVisibility();
        loadPreviewData();

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            return applyWindowInsets(v, insets);
        });
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        if (toolbarLayout != null && (insets.getSystemWindowInsetLeft() != paddingLeft || insets.getSystemWindowInsetRight() != paddingRight)) {
            paddingLeft = insets.getSystemWindowInsetLeft();
            paddingRight = insets.getSystemWindowInsetRight();
            toolbarLayout.setPadding(paddingLeft, 0, paddingRight, 0);
        }
        return insets;
    }

    private void loadPreviewData() {
        // With a missing or empty list there is nothing to page through, so the activity ends
        // before the selector is read.
        entities = (ArrayList<ImageEntity>) BundleUtil.get("preview_data", false);
        if (entities == null || entities.isEmpty()) {
            AndroidUtil.end(this);
            return;
        }
        selector = (SelectionManager) BundleUtil.get("picture_selector", false);
        ImageEntity current = getIntent().getParcelableExtra("preview_position");
        // Chooses the start page. With showHidden and no start entity it opens the last page;
        // example: 5 entities give index 4. With a start entity it uses indexOf, which relies on
        // ImageEntity equality. Otherwise currentIndex keeps its int default of 0.
        if (AppFlags.showHidden && current == null) {
            currentIndex = entities.size() - 1;
        } else if (current != null) {
            currentIndex = entities.indexOf(current);
        }
        adapter = new PreviewAdapter(this, entities);
        viewPager.setAdapter(adapter);
        // The position is set before the callback is registered, so updateInfo is called directly
        // below for the first page.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfo();
            }
        });
        // In selection mode the toolbar is forced visible, More is removed and the select toggle
        // shown.
        if (selector != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
            findViewById(IdRes.preview_more).setVisibility(View.GONE);
            selectIcon.setVisibility(View.VISIBLE);
        }
        showControls();
        hideSystemBars();
        updateInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus always hides the system bars again. On a focus loss after a menu action,
        // the flag is cleared and the bars are shown only when FeatureFlags.enabled is set.
        if (hasFocus) {
            hideSystemBars();
        } else if (pendingRefresh) {
            pendingRefresh = false;
            if (FeatureFlags.enabled) {
                showSystemBars();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The fullscreen mode is reapplied for the new orientation only while the toolbar is
        // showing.
        bottomBar.setVisibility(landscape ? View.GONE : View.VISIBLE);
        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (landscape) {
                enableFullscreen();
            } else {
                disableFullscreen();
            }
        }
        updateStatusBarVisibility();
    }

    private void updateStatusBarVisibility() {
        if (statusBar != null) {
            if (landscape) {
                statusBar.setVisibility(View.GONE);
            } else {
                statusBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hiding happens only while the window has focus, so a tap without focus leaves the controls
     * up; showing has no such check.
     */
    public void toggleControls() {
        if (toolbarLayout.getVisibility() == View.VISIBLE) {
            if (hasWindowFocus()) {
                hideControls();
            }
        } else {
            showControls();
        }
    }

    /**
     * In plain mode the detail layout is hidden while the toolbar shows; in selection mode the
     * detail layout is left as it is.
     */
    private void showControls() {
        if (selector == null) {
            bottomLayout.setVisibility(View.GONE);
        }
        toolbarLayout.setVisibility(View.VISIBLE);
        if (landscape) {
            enableFullscreen();
        } else {
            disableFullscreen();
        }
    }

    /**
     * Hiding the controls always enables fullscreen, in either orientation.
     */
    private void hideControls() {
        if (selector == null) {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        toolbarLayout.setVisibility(View.GONE);
        if (landscape) {
            enableFullscreen();
        } else {
            enableFullscreen();
        }
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    public void onStartClick(View view) {
        if (ViewUtils.isFastClick()) {
            return;
        }
        if (view.getId() == IdRes.preview_back) {
            onBackPressed();
        } else if (view.getId() == IdRes.preview_more) {
            // The popup opens only in plain mode and only while the toolbar is visible.
            if (selector == null && toolbarLayout.getVisibility() == View.VISIBLE) {
                new MorePopup(this, this).show(view);
            }
        } else if (view.getId() == IdRes.preview_select) {
            if (selector != null) {
                // The selector gets the opposite of the icon's state before the toggle. Example:
                // an unselected icon calls setSelected(entity, true), then the icon becomes
                // selected.
                selector.setSelected(getCurrentEntity(), !selectIcon.isSelected());
            }
            selectIcon.setSelected(!selectIcon.isSelected());
        }
    }

    /**
     * Plain-mode More popup items: copy and delete.
     */
    @Override
    public List<MenuItem2> getLockedItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(MenuItem2.createFromResId(StringIds2.copy));
        items.add(MenuItem2.createFromResId(StringIds2.delete));
        return items;
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View actionView) {
        // The action always targets the page on screen, wrapped in a one-element list.
        List<ImageEntity> selected = new ArrayList<>(1);
        selected.add(getCurrentEntity());
        if (item.getMenuId() == StringIds2.copy) {
            // pendingRefresh is set before the operation starts, so the next focus loss consumes
            // it.
            pendingRefresh = true;
            ImageOperations.restoreImages(this, selected, null);
        } else if (item.getMenuId() == StringIds2.delete) {
            pendingRefresh = true;
            ImageOperations.deleteImagesConfirmed(this, selected, null);
        }
    }

    /**
     * Reads the pager without changing currentIndex. A position past the end falls back to the
     * first entity.
     */
    private ImageEntity getCurrentEntity() {
        int index = viewPager != null && viewPager.getCurrentItem() >= 0 ? viewPager.getCurrentItem() : 0;
        return index < entities.size() ? entities.get(index) : entities.get(0);
    }

    private void updateInfo() {
        if (!entities.isEmpty() && currentIndex > -1) {
            ImageEntity entity = getCurrentEntity();
            nameText.setText(FileUtils.getFileName(entity.getPath()));
            if (entity.getDateTaken() != 0) {
                sizeText.setText(DateTimeUtils.formatTime(entity.getDateTaken()));
            } else {
                sizeText.setText("");
            }
            if (!TextUtils.isEmpty(entity.getLocation())) {
                pathText.setText(entity.getLocation());
            } else {
                pathText.setText("");
            }
            // In selection mode the toggle is re-synced with the selector on every page change.
            if (selector != null) {
                selectIcon.setSelected(selector.isSelected(entity));
            }
        }
    }

    private void updateNameVisibility() {
        if (AppPreferences.getInstance().isDisplayFileName()) {
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        if (event.index == 8 || event.index == 10) {
            // Removes the entity at the pager's position and steps currentIndex back, never below
            // 0. Example: four entries viewing index 2, so three remain and the pager is set to 1.
            // From index 1 it becomes 0 and only notifyDataSetChanged repositions.
            entities.remove(viewPager.getCurrentItem());
            currentIndex = Math.max(currentIndex - 1, 0);
            // Ends the preview once the last entry is removed, before the adapter is notified.
            if (entities.isEmpty()) {
                AndroidUtil.end(this);
                return;
            }
            if (currentIndex > 0) {
                viewPager.setCurrentItem(currentIndex, false);
            }
            adapter.notifyDataSetChanged();
            updateInfo();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Any exception during dispatch is swallowed and the event is reported as not handled.
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Restores the theme's background colour and dark flag on the navigation bar after the
        // preview colour set in bindView.
        super.onDestroy();
        ThemeColors theme = (ThemeColors) ThemeManager.getInstance().getTheme();
        setNavigationBar(theme.getBackgroundColor(), theme.isDark());
    }
}
