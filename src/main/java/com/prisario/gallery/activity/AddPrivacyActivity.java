/*
 * Lets the user pick images and videos to move into a private album or the app locker. Two pages,
 * GroupDetailPage and GroupPickerPage, share one SelectionManager in select mode. Each selection
 * change arrives in onSelectionCountChanged, which updates the title, the select-all lock toggle
 * and the edit button, then reloads the other page. The edit button passes the selection to
 * loadImages or verifyWithPassword from the base activity, which finish the screen after a short
 * delay. Album id and name come from the extras written by start, and initIndicator builds the tab
 * indicator on theme changes.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import util.ToastUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import res.R;

import app.gallery.adapter.ContentPagerAdapter;
import app.gallery.album.SelectionManager;
import app.gallery.ui2.AsyncPage;
import app.gallery.ui2.GroupDetailPage;
import app.gallery.ui2.GroupPickerPage;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import theme.Theme;
import theme.ThemeManager;

import event.CancelLockEvent;
import event.LockPrivateEvent;

import app.util2.DensityUtils;
import util.ToastUtils;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AddPrivacyActivity extends BasePrivacyActivity
        implements View.OnClickListener, SelectionManager.ImageSelectListener {
    /**
     * Holds -1 when the intent carries no album id.
     */
    private int albumId;
    private ImageView editBtn;
    private List<AsyncPage> editPages;
    private ColorImageView lockView;
    private String name;
    private ContentPagerAdapter pagerAdapter;
    private SelectionManager selector;
    private TextView title;
    private GroupDetailPage tabAlbum;
    private GroupPickerPage tabVideo;
    private MyViewPager viewPager;
    private MagicIndicator indicator;

    /**
     * Pill-shaped background with a 26dp corner radius. A dark theme gets an opaque near-white
     * fill, and a light theme gets a translucent white one.
     */
    private Drawable createIndicatorBackground() {
        Theme theme = ThemeManager.getInstance().getTheme();
        int cornerRadius = DensityUtils.dp2px(this, 26.0f);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerRadius);
        if (theme.isDark()) {
            drawable.setColor(0xfff9f9f9);
            return drawable;
        }
        drawable.setColor(0x1affffff);
        return drawable;
    }


    /**
     * Posts finish on the view pager 100 ms later; passed as the callback to loadImages.
     */
    private void finishAfterLock() {
        viewPager.postDelayed(this::finish, 100);
    }

    /**
     * Same 100 ms delayed finish, passed to verifyWithPassword.
     */
    private void finishAfterUnlock() {
        viewPager.postDelayed(this::finish, 100);
    }

    /**
     * Needs title and viewPager, so it must run after bindView has found them.
     */
    private void initPages() {
        albumId = getIntent().getIntExtra("key_album_id", -1);
        name = getIntent().getStringExtra("key_album");
        if (TextUtils.isEmpty(name)) {
            // Without an album name the title shows the count-style hint with 0 items.
            title.setText(getString(R.string.select_priva_hint2, 0));
        } else {
            title.setText(getString(R.string.select_priva_hint, name));
        }

        selector = new SelectionManager();
        selector.setSelectMode(true);
        selector.setListener(this);

        // Both pages start on the same empty group; onGroupChanged later gives the video page a
        // real one.
        GroupEntity albumEntity = new GroupEntity();
        tabAlbum = new GroupDetailPage(this, selector, albumEntity, AppFlags.pendingAction);
        tabVideo = new GroupPickerPage(this, selector, albumEntity, AppFlags.pendingAction, AppPreferences.getInstance().isViewAsList());
        editPages = new ArrayList<>(2);
        editPages.add(tabAlbum);
        editPages.add(tabVideo);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.hide_private_change_image));
        titles.add(getString(R.string.add_slide_video));
        pagerAdapter = new ContentPagerAdapter(editPages, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Re-runs the selection update so the lock toggle and buttons match the newly
                // shown page.
                if (selector != null && selector.getSelected() != null) {
                    onSelectionCountChanged(selector.getSelected().size());
                }
                // Page 0 always hides the lock. Page 1 shows it only once loaded and with
                // something selected; otherwise the visibility stays as it was.
                if (position == 0) {
                    lockView.setVisibility(View.GONE);
                } else if (position == 1 && tabVideo.isLoaded() && !selector.getSelected().isEmpty()) {
                    lockView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initIndicator() {
        // Returns without building anything when the layout has no indicator view.
        if (indicator == null) {
            return;
        }
        indicator.setBackground(createIndicatorBackground());
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            private void selectPage(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerIndicator createIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line height is 44dp minus twice the padding. Padding is 0dp, so the line
                // fills the full 44dp and forms a rounded pill behind the selected title.
                float h = DensityUtils.dp2px(context, 44.0f);
                float padding = DensityUtils.dp2px(context, 0.0f);
                indicator.setLineHeight(h - padding * 2f);
                indicator.setXOffset(padding);
                indicator.setRoundRadius(DensityUtils.dp2px(context, 26.0f));
                indicator.setYOffset(padding);
                indicator.setColors(ThemeManager.getInstance().getTheme().isDark() ? 0xffefefef : 0x4dffffff);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int position) {
                ClipPagerTitleView titleTextView = new ClipPagerTitleView(context);
                CharSequence title = pagerAdapter.getTitle(position);
                if (title != null) {
                    titleTextView.setText(title.toString());
                }
                titleTextView.init();
                titleTextView.setTextSize(UIUtil.sp2px(context, 14.0));
                Theme theme = ThemeManager.getInstance().getTheme();
                titleTextView.setTextColor(theme.getTextColor());
                // The clip color is the text color used where the indicator pill covers the title.
                titleTextView.setClipColor(theme.isDark() ? 0xff000000 : 0xffffffff);
                // Tapping a title switches the pager to that page.
                titleTextView.setOnClickListener(v -> selectPage(position, v));
                return titleTextView;
            }
        });
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Passes the album id and name as the extras that initPages reads.
     */
    public static void start(BaseActivity baseActivity, int id, String name) {
        Intent intent = new Intent(baseActivity, AddPrivacyActivity.class);
        intent.putExtra("key_album_id", id);
        intent.putExtra("key_album", name);
        baseActivity.startActivity(intent);
    }

    public static void start(BaseActivity baseActivity, String name) {
        startWithAlbum(baseActivity, name);
    }

    /**
     * Uses -1 as the album id, meaning no specific album.
     */
    public static void startWithAlbum(BaseActivity baseActivity, String name) {
        start(baseActivity, -1, name);
    }

    private void setLockSelected(boolean selected) {
        lockView.setSelected(selected);
    }

    /**
     * The count test is a quick reject before the full isAllSelected check. Example: the video
     * page is loaded with 5 images and 5 are selected; if isAllSelected agrees, the lock shows as
     * selected.
     */
    @Override
    public void onSelectionCountChanged(int current) {
        // With nothing selected, both the lock and the edit button are hidden, and the title falls
        // back to the album-name hint.
        if (current == 0) {
            if (TextUtils.isEmpty(name)) {
                title.setText(getString(R.string.select_priva_hint2, current));
            } else {
                title.setText(getString(R.string.select_priva_hint, name));
            }
            lockView.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
        } else {
            title.setText(getString(R.string.select_priva_hint2, current));
            editBtn.setVisibility(View.VISIBLE);
            if (viewPager.getCurrentItem() == 1 && tabVideo.isLoaded()) {
                lockView.setVisibility(View.VISIBLE);
            }
        }
        // Three cases. A loaded video page compares against getImageList and reloads the album
        // page. An unloaded page 1 compares against getImages after a null check. Page 0 compares
        // against the album count and reloads the video page if it is loaded.
        if (tabVideo.isLoaded() && viewPager.getCurrentItem() == 1) {
            setLockSelected(current >= tabVideo.getImageCount() && selector.isAllSelected(tabVideo.getImageList()));
            tabAlbum.reload();
        } else if (viewPager.getCurrentItem() == 1) {
            setLockSelected(tabVideo.getImages() != null && current >= tabVideo.getImages().size() && selector.isAllSelected(tabVideo.getImages()));
        } else {
            setLockSelected(current >= tabAlbum.getCount() && selector.isAllSelected(tabAlbum.getImages()));
            if (tabVideo.isLoaded()) {
                tabVideo.reload();
            }
        }
    }

    @Override
    protected void bindView(View view, Bundle bundle) {
        // The views must be found before initPages runs, because it writes the title and sets the
        // pager adapter.
        super.bindView(view, bundle);
        ((ImageView) findViewById(R.id.toolbar_back)).setOnClickListener(this);
        lockView = findViewById(R.id.title_edit_btn);
        lockView.setBackgroundView(findViewById(R.id.title_edit));
        lockView.setOnClickListener(this);
        editBtn = findViewById(R.id.title_edit_btn2);
        editBtn.setOnClickListener(this);
        title = findViewById(R.id.tool_bar_title);
        indicator = findViewById(R.id.library_indicator);
        viewPager = findViewById(R.id.library_view_pager);
        viewPager.setScrollble(false);
        initPages();
    }

    @Override
    protected boolean shouldRegisterEvents() {
        return true;
    }

    /**
     * Resets the title and lock state as if nothing were selected; the SelectionManager itself is
     * not cleared here.
     */
    @Override
    public void onPrivacyModeChanged(boolean secret) {
        if (TextUtils.isEmpty(name)) {
            title.setText(getString(R.string.select_priva_hint2, 0));
        } else {
            title.setText(getString(R.string.select_priva_hint, name));
        }
        lockView.setSelected(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_priva;
    }

    /**
     * Hides the lock toggle on request, whatever the current selection is.
     */
    public void hideLockView() {
        lockView.setVisibility(View.GONE);
    }

    /**
     * Reloads both pages so they reflect the current shared selection.
     */
    @Override
    public void refreshPages() {
        tabAlbum.reload();
        tabVideo.reload();
    }

    @Override
    public void onBackPressed() {
        // The preview layout gets the first chance to handle back. On page 1, while tabVideo
        // reports isReady, back is ignored.
        if (previewLayout == null || !previewLayout.handleBackPressed()) {
            if (viewPager.getCurrentItem() == 1 && tabVideo != null && tabVideo.isReady()) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        // A cancelled lock closes the screen.
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.toolbar_back) {
            onBackPressed();
            return;
        }
        // The lock button toggles select-all for the visible page. A loaded video page toggles its
        // image list and reloads only itself. Page 1 when not loaded clears the selection, or
        // selects getImages, or shows a toast when that list is null. Page 0 toggles the album
        // images. clearSelection empties the whole shared selection, not just the current page.
        if (id == R.id.title_edit_btn) {
            if (tabVideo.isLoaded() && viewPager.getCurrentItem() == 1) {
                selector.setSelected(tabVideo.getImageList(), !selector.isAllSelected(tabVideo.getImageList()));
                tabVideo.reload();
                return;
            } else if (viewPager.getCurrentItem() == 1 && selector.isAllSelected(tabVideo.getImages())) {
                selector.clearSelection();
            } else if (viewPager.getCurrentItem() == 1 && !selector.isAllSelected(tabVideo.getImages())) {
                if (tabVideo.getImages() == null) {
                    ToastUtils.showTopToastRes(this, R.string.load_picture_error);
                    return;
                } else {
                    selector.selectAll(tabVideo.getImages());
                }
            } else if (selector.isAllSelected(tabAlbum.getImages())) {
                selector.clearSelection();
            } else {
                selector.selectAll(tabAlbum.getImages());
            }
            // The album page is reloaded for every branch except the loaded video page, which
            // returned above.
            tabAlbum.reload();
            return;
        }
        // With nothing selected, a tip is shown. With no album name or the default locker id, the
        // selection goes to loadImages, with a flag telling whether the target is the default
        // locker. Otherwise the named album goes through verifyWithPassword.
        if (id == R.id.title_edit_btn2) {
            if (selector.getSelected().isEmpty()) {
                ToastUtils.show(this, getString(R.string.select_priva_tips));
            } else if (TextUtils.isEmpty(name) || albumId == GroupEntity.APP_LOCKER_DEFAULT) {
                loadImages(selector.getSelected(), albumId == GroupEntity.APP_LOCKER_DEFAULT, this::finishAfterLock);
            } else {
                verifyWithPassword(name, selector.getSelected(), true, this::finishAfterUnlock);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches each page before the base class tears down.
        if (editPages != null) {
            for (AsyncPage page : editPages) {
                page.onDetach();
            }
        }
        super.onDestroy();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // Delegates to the base activity's showLockIfNeeded whenever a LockPrivateEvent arrives.
        showLockIfNeeded();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebuilds the indicator so its colors follow the new theme.
        initIndicator();
    }

    public void onGroupChanged(GroupEntity albumEntity) {
        // Points the video page at the chosen group, and shows the lock toggle when a selection
        // already exists.
        tabVideo.setGroup(albumEntity);
        if (!selector.getSelected().isEmpty()) {
            lockView.setVisibility(View.VISIBLE);
        }
    }
}
