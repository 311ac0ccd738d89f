/*
 * Lets the user pick images to add to the group passed in the launching intent, using two tabs: a
 * photo grid and a group picker. Both pages share one multi-select SelectionManager. Its count
 * callback drives the title and the select-all and edit buttons. bindView must call initPages
 * before initIndicator, because the tab navigator reads the pager adapter that initPages builds.
 * The edit button passes the selection and the target group to
 * ImageOperations.moveToAlbumAndFinish. Each page is detached when the activity is destroyed.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.gallery.adapter.ContentPagerAdapter;
import app.gallery.album.SelectionManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.ImageOperations;
import util.ToastUtils;
import app.gallery.ui2.AsyncPage;
import app.gallery.ui2.GroupDetailPage;
import app.gallery.ui2.GroupPickerPage;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.preview.PreviewLayout;
import com.prisario.gallery.module.theme.view.ColorImageView;
import net.lucode.hackware.magicindicator.MagicIndicator;
import com.prisario.gallery.view.viewpager.MyViewPager;

import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

import theme.Theme;
import theme.ThemeManager;

import app.util2.DensityUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AddSelectPictureActivity extends BasePreviewActivity implements View.OnClickListener, SelectionManager.ImageSelectListener {
    private MyViewPager viewPager;
    private MagicIndicator indicator;
    private TextView titleView;
    private ImageView editButton;
    private GroupDetailPage galleryPage;
    private ContentPagerAdapter pagerAdapter;
    private List<AsyncPage> pages;
    private GroupPickerPage albumPage;
    private SelectionManager selectionManager;
    private ColorImageView selectButton;
    private GroupEntity groupEntity;

    /**
     * Builds the pill shape drawn behind the tab strip. It has a 26dp corner radius, which matches
     * the round radius of the tab indicator. The fill is a near-white colour for light themes and
     * a translucent white for dark ones.
     */
    private Drawable createIndicatorBackground() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        int radius = DensityUtils.dp2px(this, 26);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (theme.isLight()) {
            drawable.setColor(0xfff9f9f9);
        } else {
            drawable.setColor(0x1AFFFFFF);
        }
        return drawable;
    }

    private void initPages() {
        // The entity may be absent. In that case the title keeps the text from the layout.
        groupEntity = getIntent().getParcelableExtra("group_entity");
        if (groupEntity != null) {
            titleView.setText(getString(StringIds2.add_to_album_format, groupEntity.getBucketName()));
        }
        // When the intent has no data type, AppFlags.pendingAction is used.
        int dataType = getIntent().getIntExtra("data_type", AppFlags.pendingAction);
        // A single manager is shared by both pages, so a pick made in either tab counts toward the
        // same selection. This activity is notified of every count change.
        selectionManager = new SelectionManager();
        selectionManager.setMultiSelect(true);
        selectionManager.setListener(this);
        galleryPage = new GroupDetailPage(this, selectionManager, groupEntity, dataType);
        albumPage = new GroupPickerPage(this, selectionManager, groupEntity, dataType, AppPreferences.getInstance().getAlbumPageMode());
        // The page order is fixed: index 0 is the photo grid and index 1 is the group picker.
        // onSelectedCountChange, onClick and onBackPressed all test getCurrentItem() == 1 to mean
        // the group picker, so reordering these pages would break them.
        int pageCount = 2;
        pages = new ArrayList<>(pageCount);
        pages.add(galleryPage);
        pages.add(albumPage);
        List<String> titles = new ArrayList<>(pageCount);
        titles.add(getString(StringIds2.tab_photos));
        titles.add(getString(StringIds2.tab_albums));
        pagerAdapter = new ContentPagerAdapter(pages, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The select-all state depends on which page's images are compared, so it is
                // recomputed against the new page whenever the tab changes.
                if (selectionManager != null && selectionManager.getSelected() != null) {
                    onSelectedCountChange(selectionManager.getSelected().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndicator() {
        indicator.setBackground(createIndicatorBackground());
        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode makes the titles share the width of the strip.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator is 44dp high with a 0dp offset, so its line height is 44 − 2 × 0 =
                // 44dp. The "line" therefore fills the tab as a rounded pill behind the selected
                // title.
                float heightPx = DensityUtils.dp2px(context, 44);
                float offsetPx = DensityUtils.dp2px(context, 0);
                indicator.setLineHeight(heightPx - 2.0f * offsetPx);
                indicator.setXOffset(offsetPx);
                indicator.setRoundRadius(DensityUtils.dp2px(context, 26));
                indicator.setYOffset(offsetPx);
                indicator.setColors(ThemeManager.getInstance().getCurrentTheme().isLight() ? 0xffefefef : 0x4dffffff);
                return indicator;
            }

            private void selectItem(int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ClipPagerTitleView simplePagerTitleView = new ClipPagerTitleView(context);
                CharSequence title = pagerAdapter.getPageTitle(index);
                if (title != null) {
                    simplePagerTitleView.setText(title.toString());
                }
                simplePagerTitleView.initStyle();
                simplePagerTitleView.setTextSize(UIUtil.dpToPx(context, 14.0));
                Theme theme = ThemeManager.getInstance().getCurrentTheme();
                simplePagerTitleView.setTextColor(theme.getTextColor());
                // The clip colour is used for the part of the title that the pill covers.
                simplePagerTitleView.setClipColor(theme.isLight() ? Color.BLACK : Color.WHITE);
                simplePagerTitleView.setOnClickListener(view -> selectItem(index, view));
                return simplePagerTitleView;
            }
        });
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * The extra keys set here must match the ones read in initPages.
     */
    public static void start(BaseActivity activity, GroupEntity entity, int dataType) {
        Intent intent = new Intent(activity, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", entity);
        intent.putExtra("data_type", dataType);
        activity.startActivity(intent);
    }

    private void setSelectButtonState(boolean selected) {
        selectButton.setSelected(selected);
    }

    @Override
    public void onSelectedCountChange(int count) {
        // With nothing selected, the title falls back to the target group's name and both action
        // buttons are hidden. The title then allows two lines; the selected-count text needs only
        // one.
        if (count == 0) {
            titleView.setMaxLines(2);
            titleView.setText(getString(StringIds2.add_to_album_format, groupEntity.getBucketName()));
            selectButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        } else {
            titleView.setMaxLines(1);
            titleView.setText(getString(StringIds2.selected_count_format, count));
            selectButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
        }
        // An open group on the picker tab is compared against that group's images only. For
        // example, with a 5-image group, a count of 5 with all five selected turns the button on.
        // A count of 7 with only 4 of them selected leaves it off. The photo page is refreshed so
        // its checks follow the picks.
        if (albumPage.isGroupOpened() && viewPager.getCurrentItem() == 1) {
            setSelectButtonState(count >= albumPage.getGroupImageCount() && selectionManager.isAllSelected(albumPage.getGroupImages()));
            galleryPage.refreshSelection();
        } else if (viewPager.getCurrentItem() == 1) {
            // With no group open on the picker tab, the button is compared against every image the
            // picker holds. It stays off while that list is null.
            setSelectButtonState(albumPage.getAllImages() != null && (count >= albumPage.getAllImages().size()) && selectionManager.isAllSelected(albumPage.getAllImages()));
        } else {
            // On the photo tab, the button is compared against the photo page's images. An open
            // group in the picker refreshes its checks so both tabs stay in step.
            setSelectButtonState(count >= galleryPage.getImageCount() && selectionManager.isAllSelected(galleryPage.getImages()));
            if (albumPage.isGroupOpened()) {
                albumPage.refreshCheckedState();
            }
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        findViewById(IdRes.button_back).setOnClickListener(this);
        selectButton = findViewById(IdRes.button_select_all);
        selectButton.setBackgroundView(findViewById(IdRes.button_select_group_holder));
        selectButton.setOnClickListener(this);
        editButton = findViewById(IdRes.button_edit);
        editButton.setOnClickListener(this);
        titleView = findViewById(IdRes.title_view);
        indicator = (MagicIndicator) findViewById(IdRes.top_tab_layout);
        viewPager = findViewById(IdRes.content_view_pager);
        viewPager.setScrollble(false);
        // initPages has to run first, because initIndicator asks pagerAdapter for the page count
        // and titles.
        initPages();
        initIndicator();
    }

    /**
     * Resets the title to the target group's name and clears the select-all button.
     */
    @Override
    public void onSelectModeChange(boolean select) {
        titleView.setText(getString(StringIds2.add_to_album_format, groupEntity.getBucketName()));
        selectButton.setSelected(false);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_add_select_picture;
    }

    /**
     * Opens the given group inside the picker tab.
     */
    public void setAlbum(GroupEntity entity) {
        albumPage.openGroup(entity);
    }

    /**
     * Both pages redraw their check marks from the shared selection.
     */
    @Override
    public void onDataRefresh() {
        galleryPage.refreshSelection();
        albumPage.refreshCheckedState();
    }

    @Override
    public void onBackPressed() {
        // An open preview gets the back press first. On the picker tab, when albumPage.isReady()
        // is true, the press returns without finishing the activity.
        if (previewLayout == null || !previewLayout.handleBackPressed()) {
            if (viewPager.getCurrentItem() == 1 && albumPage != null && albumPage.isReady()) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.button_back) {
            onBackPressed();
        } else if (id == IdRes.button_select_all) {
            // With a group open, select-all toggles only that group's images. It returns early, so
            // only the picker's check marks are redrawn here.
            if (albumPage.isGroupOpened() && viewPager.getCurrentItem() == 1) {
                selectionManager.setSelected(albumPage.getGroupImages(), !selectionManager.isAllSelected(albumPage.getGroupImages()));
                albumPage.refreshCheckedState();
                return;
            } else if ((viewPager.getCurrentItem() == 1) && selectionManager.isAllSelected(albumPage.getAllImages())) {
                selectionManager.clearSelection();
            } else if ((viewPager.getCurrentItem() == 1) && !selectionManager.isAllSelected(albumPage.getAllImages())) {
                // A null image list shows a toast and leaves the selection unchanged.
                if (albumPage.getAllImages() == null) {
                    ToastUtils.showTopToastRes(this, StringIds2.album_list_empty);
                    return;
                }
                selectionManager.selectAll(albumPage.getAllImages());
            } else if (selectionManager.isAllSelected(galleryPage.getImages())) {
                selectionManager.clearSelection();
            } else {
                selectionManager.selectAll(galleryPage.getImages());
            }
            // The photo page is redrawn after any select-all or clear that was not confined to one
            // group.
            galleryPage.refreshSelection();
        } else if (id == IdRes.button_edit) {
            // An empty selection shows a toast and nothing is moved.
            if (selectionManager.getSelected().isEmpty()) {
                ToastUtils.showToast(this, getString(StringIds2.nothing_selected));
                return;
            }
            ImageOperations.moveToAlbumAndFinish(this, selectionManager.getSelected(), groupEntity);
        }
    }

    @Override
    protected void onDestroy() {
        // Each page is detached before the base class tears down the activity.
        if (pages != null) {
            for (AsyncPage page : pages) {
                page.onDetach();
            }
        }
        super.onDestroy();
    }
}
