/*
 * Shows the image named by the launching intent's data URI in a swipeable full-screen pager, with
 * the other images of its album when the URI resolves. loadIntentData passes this activity as a
 * Runnable to a background executor. run resolves the URI, builds the list and sets currentIndex,
 * then posts the list to setEntities on the UI thread, which installs the adapter and a page
 * callback. The entities list and currentIndex are shared by the page callback, getCurrentEntity
 * and the event handler. Every button and menu action works on getCurrentEntity, and album actions
 * are refused while hasEntities is false.
 */
package com.prisario.gallery.activity;

import actionmenu.ActionMenu;
import actionmenu.BottomMorePopup;
import actionmenu.MenuItem2;
import actionmenu.MenuItems;
import actionmenu.MorePopup;
import actionmenu.SubMenuPopup;

import app.gallery.adapter.PreviewAdapter;

import app.gallery.album.AdHelper;
import app.gallery.album.AlbumHelper;

import android.content.res.Configuration;
import android.net.Uri;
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
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.dragview.SlideUpLayout;
import com.lb.library.AndroidUtil;

import common.ActivityUtils;
import util.FileUtils;
import app.util.StatusBarUtils;
import util.ToastUtils;

import concurrent.ThreadPools;

import app.data.ImageDatabase;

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

import app.res.IdRes;
import res.LayoutRes;
import app.res.StringIds2;

/**
 * Full-screen preview of an image opened by its URI, together with the other images of its
 * album when the image can be resolved.
 */
public class PhotoPreviewIntentActivity extends BaseGalleryActivity implements ActionMenu.ActionListener,
        Runnable {

    /**
     * Set by loadIntentData before the executor is started; run reads it on the worker thread.
     */
    private Uri intentUri;
    private ViewPager2 viewPager;
    private ViewGroup toolbarLayout;
    private ViewGroup bottomLayout;
    private View statusBar;
    /**
     * updateInfo writes the formatted date taken into sizeText and the entity's location into
     * pathText.
     */
    private TextView sizeText, pathText, nameText;
    private ImageView editIcon, infoIcon;
    /**
     * Shown while the toolbar and bottom bar are hidden, and hidden while they show; see
     * toggleControls.
     */
    private ViewGroup loadingLayout;

    private PreviewAdapter adapter;

    /**
     * Filled once by setEntities and shrunk by onDataChange; this same instance is handed to
     * PreviewAdapter.
     */
    private final ArrayList<ImageEntity> entities = new ArrayList<>();
    /**
     * Written by run on the worker thread, by the page callback, by the clamp in getCurrentEntity
     * and by onDataChange.
     */
    private int currentIndex = 0;

    private boolean landscape = false;

    /**
     * Last left and right system insets applied to the toolbar; both start at 0 (paddingLeft by
     * the int default), so only a nonzero side inset triggers the first re-pad.
     */
    private int paddingLeft, paddingRight = 0;

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_photo_preview;
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        ActivityUtils.configure(this);
        StatusBarUtils.setLightStatusBar(this, false);
        AdHelper.handleViewIntent(getIntent());
        EdgeToEdgeHelper.setEdgeToEdge(this, true);

        if (AppPreferences.getInstance().isPreviewMaxBrightness()) {
            BrightnessUtil.setWindowBrightness(this, 255f);
        }
        statusBar = findViewById(IdRes.preview_status_bar);
        StatusBarUtils.setStatusBarView(statusBar);

        findViewById(IdRes.preview_back).setOnClickListener(this::onStartClick);
        editIcon = findViewById(IdRes.preview_rotate);
        editIcon.setOnClickListener(this::onStartClick);
        infoIcon = findViewById(IdRes.preview_info);
        infoIcon.setOnClickListener(this::onStartClick);
        findViewById(IdRes.preview_more).setOnClickListener(this::onStartClick);

        viewPager = findViewById(IdRes.preview_pager);
        SlideUpLayout sul = findViewById(IdRes.preview_slide_layout);
        // Sliding out closes the preview; sliding up opens the details screen, but only when the
        // current entity has a non-empty source URI.
        sul.setSlideUpListener(new SlideUpLayout.OnSlideListener() {
            @Override
            public void onSlideOut() {
                finish();
            }

            @Override
            public void onSlideUp() {
                ImageEntity entity = getCurrentEntity();
                if (!TextUtils.isEmpty(entity.getSourceUri())) {
                    DetailPreviewActivity.start(PhotoPreviewIntentActivity.this, entity);
                }
            }
        });
        toolbarLayout = findViewById(IdRes.preview_controls);
        // consumes taps on the bar so they don't reach the views below
        toolbarLayout.setOnClickListener(v -> {
        });
        bottomLayout = findViewById(IdRes.preview_bottom_bar);
        // The secondary bar, the extra action and set-as start hidden; updateInfo can show set-as
        // again for the current entity.
        findViewById(IdRes.preview_secondary_bar).setVisibility(View.GONE);
        nameText = findViewById(IdRes.preview_name);
        loadingLayout = findViewById(IdRes.preview_detail_layout);
        sizeText = findViewById(IdRes.preview_time);
        // The date and address views keep their layout visibility unless the matching preference
        // turns them on here; nothing here hides them.
        if (AppPreferences.getInstance().isShowPicTime()) {
            sizeText.setVisibility(View.VISIBLE);
        }
        pathText = findViewById(IdRes.preview_address);
        if (AppPreferences.getInstance().isShowPicAddr()) {
            pathText.setVisibility(View.VISIBLE);
        }
        updateNameVisibility();
        findViewById(IdRes.preview_action_extra).setVisibility(View.GONE);
        findViewById(IdRes.preview_action_edit).setOnClickListener(this::onStartClick);
        findViewById(IdRes.preview_action_set_as).setVisibility(View.GONE);
        findViewById(IdRes.preview_action_delete).setOnClickListener(this::onStartClick);
        findViewById(IdRes.preview_action_collage).setOnClickListener(this::onStartClick);
        findViewById(IdRes.preview_action_more).setOnClickListener(this::onStartClick);
        findViewById(IdRes.preview_action_share).setOnClickListener(this::onStartClick);

        // Must be computed before updateStatusBarVisibility, which reads it.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateStatusBarVisibility();

        hideSystemBars();
        // Loading runs in the background, so the empty pager and hidden bars appear before any
        // image is bound.
        loadIntentData();

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            return applyWindowInsets(v, insets);
        });
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Re-pads only when a side inset changed; top and bottom padding are forced to 0 each
        // time.
        if (toolbarLayout != null && (insets.getSystemWindowInsetLeft() != paddingLeft || insets.getSystemWindowInsetRight() != paddingRight)) {
            paddingLeft = insets.getSystemWindowInsetLeft();
            paddingRight = insets.getSystemWindowInsetRight();
            toolbarLayout.setPadding(paddingLeft, 0, paddingRight, 0);
        }
        return insets;
    }

    private void loadIntentData() {
        // With no data URI there is nothing to resolve: a toast is shown, the activity ends and
        // the worker is never started.
        intentUri = getIntent().getData();
        if (intentUri == null) {
            ToastUtils.show(this, StringIds2.open_failed);
            AndroidUtil.end(this);
            return;
        }
        ThreadPools.getPrimaryExecutor().execute(this);
    }

    @Override
    public void run() {
        List<ImageEntity> loaded = new ArrayList<>();
        // Resolved image: it is stored if absent and its whole bucket is loaded. Unresolved: one
        // entity is built with the URI string as path and media type 1, currentIndex stays 0, and
        // no bucket id is set on it.
        ImageEntity current = AlbumHelper.getImageByUri(this, intentUri);
        if (current == null) {
            ImageEntity imageEntity = new ImageEntity();
            imageEntity.setPath(intentUri.toString());
            imageEntity.setMediaType(1);
            loaded.add(imageEntity);
        } else {
            // The resolved image is saved only when the database has no row for its path, and this
            // happens before the group query reads the same database.
            if (ImageDatabase.getInstance().getImageByPath(current.getPath()) == null) {
                ImageDatabase.getInstance().saveImage(current);
            }
            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setBucketId(current.getBucketId());
            List<ImageEntity> groupImages = ImageDatabase.getInstance().getGroupImages(groupEntity, AppFlags.pendingAction);
            loaded.addAll(groupImages);
            // Assigned on the worker thread before the result is posted, so setEntities sees it.
            // Example: the resolved path is third in a five-image bucket, so currentIndex becomes
            // 2.
            currentIndex = indexOfEntity(current, loaded);
        }
        runOnUiThread(() -> onDataLoaded(loaded));
    }

    /**
     * Matches by path string equality. If no path matches, it returns 0 and the pager opens on the
     * first image.
     */
    private int indexOfEntity(ImageEntity target, List<ImageEntity> group) {
        for (int i = 0; i < group.size(); i++) {
            if (group.get(i).getPath().equals(target.getPath())) {
                return i;
            }
        }
        return 0;
    }

    private void onDataLoaded(List<ImageEntity> loaded) {
        setEntities(loaded);
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars are re-hidden on regaining focus only while the controls are hidden.
        if (hasFocus && toolbarLayout.getVisibility() != View.VISIBLE) {
            hideSystemBars();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The fullscreen mode is reapplied for the new orientation only while the toolbar is
        // showing; with controls hidden the activity stays fullscreen.
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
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

    public void toggleControls() {
        // Hides the controls whenever they are showing or there is no album. So for an unresolved
        // URI every call keeps them hidden, and the detail layout takes their place.
        if (toolbarLayout.getVisibility() == View.VISIBLE || !hasEntities()) {
            toolbarLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            enableFullscreen();
        } else {
            toolbarLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            if (landscape) {
                enableFullscreen();
            } else {
                disableFullscreen();
            }
        }
    }

    /**
     * Runs on the UI thread once per load. The position is set before the page callback is
     * registered, so updateInfo is called directly at the end for the first page.
     */
    private void setEntities(List<ImageEntity> entityList) {
        entities.clear();
        entities.addAll(entityList);
        adapter = new PreviewAdapter(this, entities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateInfo();
            }
        });
        // The state after this first toggle depends on the toolbar's visibility from the layout.
        toggleControls();
        updateInfo();

        if (!hasEntities()) {
            // Without album images the More button is removed, since its popup works on album
            // entities.
            findViewById(IdRes.preview_more).setVisibility(View.GONE);
        }
    }

    private boolean hasEntities() {
        // True only when the list is non-empty and the first entity's bucket id is nonzero; every
        // album action in onMenuClick is gated on it.
        return entities != null && !entities.isEmpty() && entities.get(0).getBucketId() != 0;
    }

    /**
     * Handles the bottom action bar. With no album it shows a toast and does nothing; otherwise
     * each action gets the current entity alone, or wrapped in a one-element list for collage and
     * delete.
     */
    private void onMenuClick(View view) {
        if (!hasEntities()) {
            ToastUtils.show(this, StringIds2.operation_not_supported);
           return;
        }
        ImageEntity entity = getCurrentEntity();
        int id = view.getId();
        if (id == IdRes.preview_action_collage) {
            ArrayList<ImageEntity> picked = new ArrayList<>();
            picked.add(entity);
            ImageOperations.pickForCollage(this, picked);
        } else if (id == IdRes.preview_action_edit) {
            ImageOperations.editPhoto(this, entity);
        } else if (id == IdRes.preview_action_share) {
            ImageOperations.shareImage(this, entity);
        } else if (id == IdRes.preview_action_delete) {
            List<ImageEntity> list = new ArrayList<>(1);
            list.add(entity);
            ImageOperations.deleteImages(this, list, null);
        } else if (id == IdRes.preview_action_more) {
            new BottomMorePopup(this, this).show(view);
        }
    }

    /**
     * getCurrentEntity re-reads the pager position, so the texts follow the page actually shown
     * rather than a stale currentIndex.
     */
    private void updateInfo() {
        if (!entities.isEmpty() && currentIndex > -1) {
            ImageEntity entity = getCurrentEntity();
            nameText.setText(FileUtils.getFileName(entity.getPath()));
            if (entity.getDateTaken() != 0) {
                sizeText.setText(DateTimeUtils.formatTime(entity.getDateTaken()));
            } else {
                // The text is cleared so the previous image's date or location doesn't stay on
                // screen.
                sizeText.setText("");
            }
            if (!TextUtils.isEmpty(entity.getLocation())) {
                pathText.setText(entity.getLocation());
            } else {
                pathText.setText("");
            }
            // The rotate icon shows only for non-SVG entities that isPicture reports true.
            editIcon.setVisibility((entity.isPicture() && !app.gallery.ui.FileUtils.isSvgEntity(entity)) ? View.VISIBLE : View.GONE);
            // hide set-as-background for videos/gifs
            bottomLayout.findViewById(IdRes.preview_action_set_as)
                    .setVisibility((!entity.isPicture() && !entity.isGif()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * INVISIBLE keeps the name's space in the layout, so the bar doesn't shift when the preference
     * is off.
     */
    private void updateNameVisibility() {
        if (AppPreferences.getInstance().isDisplayFileName()) {
            nameText.setVisibility(View.VISIBLE);
        } else {
            nameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Re-syncs currentIndex with the pager and clamps it into the list. Example: the pager reports
     * 5 with 4 entities, so currentIndex becomes 3.
     */
    private ImageEntity getCurrentEntity() {
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex >= entities.size()) {
            currentIndex = entities.size() - 1;
        }
        return currentIndex >= 0 && currentIndex < entities.size() ? entities.get(currentIndex) :
                entities.get(0);
    }

    public void onStartClick(View view) {
        // Rapid repeated taps are dropped before any dispatch.
        if (ViewUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        // Back is always honoured; rotate and info are ignored while the list is still empty. The
        // rotate icon turns the image 90 degrees, More opens the top popup, and any other id goes
        // to onMenuClick.
        if (id == IdRes.preview_back) {
            onBackPressed();
        } else if (entities.isEmpty() && (id == IdRes.preview_rotate || id == IdRes.preview_info)) {
            // Still loading: there is no image yet to rotate or describe.
            return;
        } else if (id == IdRes.preview_rotate) {
            ImageOperations.rotateImage(getCurrentEntity(), 90);
        } else if (id == IdRes.preview_info) {
            DetailPreviewActivity.start(this, getCurrentEntity());
        } else if (id == IdRes.preview_more) {
            new MorePopup(this, this).show(view);
        } else {
            onMenuClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes directly instead of running the default back handling.
        finish();
    }

    @Override
    public void onMenuItemClick(MenuItem2 item, View view) {
        // Rotate opens a sub-menu with this activity as its listener. The sub-menu's items come
        // back here as rotate left (270 degrees), right (90) or 180.
        if (item.getMenuId() == StringIds2.rotate) {
            new SubMenuPopup(this, 1, this).show(view);
        } else if (item.getMenuId() == StringIds2.rotate_left) {
            ImageOperations.rotateImage(getCurrentEntity(), 270);
        } else if (item.getMenuId() == StringIds2.rotate_right) {
            ImageOperations.rotateImage(getCurrentEntity(), 90);
        } else if (item.getMenuId() == StringIds2.rotate_180) {
            ImageOperations.rotateImage(getCurrentEntity(), 180);
        } else if (item.getMenuId() == StringIds2.set_as_wallpaper) {
            ImageOperations.setAsWallpaper(this, getCurrentEntity());
        } else if (item.getMenuId() == StringIds2.create_shortcut) {
            ImageOperations.createShortcut(this, getCurrentEntity());
        } else if (item.getMenuId() == StringIds2.open_with) {
            ImageOperations.openWithViewer(this, getCurrentEntity());
        } else if (item.getMenuId() == StringIds2.details) {
            DetailPreviewActivity.start(this, getCurrentEntity());
        }
    }

    /**
     * For a picture the list is set-as-wallpaper, create-shortcut and open-with; for anything else
     * it is open-with alone.
     */
    @Override
    public List<MenuItem2> getPrivacyItems() {
        List<MenuItem2> items = new ArrayList<>();
        if (getCurrentEntity().isPicture()) {
            items.add(MenuItem2.createFromResId(StringIds2.set_as_wallpaper));
            items.add(MenuItem2.createFromResId(StringIds2.create_shortcut));
        }
        items.add(MenuItem2.createFromResId(StringIds2.open_with));
        return items;
    }

    @Override
    public List<MenuItem2> getHiddenItems() {
        return MenuItems.getDefaultItems();
    }

    @Subscribe
    public void onDataChange(DataEvent event) {
        // Index 3 only rebinds the pages. Indexes 8 and 6 remove the entity at currentIndex and
        // step back one. Example: three images viewing index 2, so two remain and the pager moves
        // to 1. Viewing index 1, currentIndex becomes 0 and only notifyDataSetChanged repositions.
        if (event.index == 3) {
            adapter.notifyDataSetChanged();
        }
        if (event.index == 8 || event.index == 6) {
            entities.remove(currentIndex);
            currentIndex--;
            // Once the last entity is gone the preview ends, before the adapter is touched.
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
        // An exception during dispatch is printed and the event is reported as not handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
