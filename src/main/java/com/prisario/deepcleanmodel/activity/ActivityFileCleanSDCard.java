/*
 * Fills the SD-card overview: a four-column grid of scanned categories built from the base class's
 * flatResultMap and sizeByType, under a collapsing header that fades into a toolbar size view. The
 * base class binds the toolbar and calls initViews, and each later change, from a scan result, a
 * delete event or a clean event, is followed by adapter.updateData so the grid matches the base
 * class's maps. Tapping a category footer opens that category's clean page through openCategory;
 * tapping an item opens it as a photo preview or through FileUtils.
 */
package com.prisario.deepcleanmodel.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.AnimationSizeView;

import app.adapter2.AppGroupAdapter;
import app.clean.event.AppGroup;
import app.clean.event.DeleteEvent;
import app.filetools.FileUtils;
import app.ui.GridDividerDecoration;

import app.selmevio.ScanResultStore;

import theme.Theme;
import theme.ThemeManager;

import util.ListUtils;

import org.greenrobot.eventbus.Subscribe;

import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;

public class ActivityFileCleanSDCard extends ActivityFileCleanSDCardBase {

	private AppGroupAdapter adapter;
	private GridDividerDecoration itemDecoration;

	public static void start(Context context) {
		Intent intent = new Intent(context, ActivityFileCleanSDCard.class);
		context.startActivity(intent);
	}

	private View shadowView;

	@Override
	protected void initViews() {
		super.initViews();
		((AnimationSizeView) findViewById(IdRes.total_size_view)).setSize(ScanResultStore.getInstance()
				.getTotalSize());
        shadowView = findViewById(IdRes.header_view);
        ((CollapsingToolbarLayout) findViewById(IdRes.collapsing_toolbar)).setContentScrimColor(0);
        // Same fade as the single-category screen: alpha is the collapsed fraction of the scroll
        // range, and the toolbar size view replaces the title only when the bar is fully
        // collapsed.
        AppBarLayout layout = findViewById(IdRes.appbar_layout);
        layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float alpha;
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                if (totalScrollRange > 0) {
                    // For example, a 200 px range and an offset of -50 give 0.25, so the header
                    // view is at 0.75 opacity.
                    alpha = Math.abs(verticalOffset) / totalScrollRange;
                } else {
                    alpha = 0;
                }

                shadowView.setAlpha(1 - alpha);
                sizeView.setAlpha(alpha);

                if (totalScrollRange > 0 && Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    sizeView.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                } else {
                    sizeView.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                }

            }
        });
        layout.setBackgroundColor(
                this.getResources().getColor(ColorRes.appbar_background));
        RecyclerView listRecyclerView = findViewById(IdRes.category_recycler_view);
        GridLayoutManager llm = new GridLayoutManager(this, 4);
        // Built inside initViews, which the base class runs before its first distributeData, so
        // the maps may still be empty here; the distributeData override pushes the filled maps
        // right after.
        adapter = new AppGroupAdapter(this, flatResultMap, sizeByType);
        // Headers and footers take all four columns and items one, so every category header and
        // footer sits on a row of its own.
        llm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isHeader(position)) {
                    return 4;
                }
                if (adapter.isFooter(position)) {
                    return 4;
                }
                return 1;

            }
        });
        listRecyclerView.setLayoutManager(llm);
        itemDecoration = new GridDividerDecoration(this, 0, true);
        // The divider colour follows the theme at creation; onThemeChanged sets it again later.
        itemDecoration.setDividerColor(ThemeManager.getInstance()
                .getTheme()
                .isLight() ? 0xfff1f1f1 : 0x0dffffff);
        itemDecoration.setSectionProvider(adapter);
        listRecyclerView.addItemDecoration(itemDecoration);
        adapter.setListener(new AppGroupAdapter.OnAppActionListener() {
            @Override
            public void onFooterClick(int type) {
                openCategory(type);
            }

            @Override
            public void onAppClick(int position, AppInfo appInfo) {
                // Type 1 opens the photo preview with a one-item list at index 0; every other
                // type, 3 included, goes to FileUtils.openFile.
                if (appInfo.getFileType() == 3) {
                    FileUtils.openFile(
                            ActivityFileCleanSDCard.this, appInfo);
                } else if (appInfo.getFileType() == 1) {
                    ActivityPhotoPreview.start(ActivityFileCleanSDCard.this,
                            ListUtils.asList(appInfo),
                            0);
                } else {
                    FileUtils.openFile(
                            ActivityFileCleanSDCard.this, appInfo);

                }
            }
        });
        listRecyclerView.setAdapter(adapter);
    }

    @Override
	protected void distributeData() {
		super.distributeData();
		// The base class rebuilds the maps first, then the grid is given them.
		adapter.updateData(flatResultMap, sizeByType);
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.activity_file_clean_sdcard;
	}

	@Override
	@Subscribe
	public void onEventDeleteCallback(DeleteEvent event) {
		super.onEventDeleteCallback(event);
		// The base handler starts a new scan; this only redraws with the maps as they stand until
		// onDataLoaded redistributes.
		adapter.updateData(flatResultMap, sizeByType);
	}

	@Override
	@Subscribe
	public void onEventResult(AppGroup group) {
		super.onEventResult(group);
		// The base handler removes the cleaned items and lowers the type's size first, so the grid
		// shows the reduced data.
		adapter.updateData(flatResultMap, sizeByType);
	}

	@Override
	public void onThemeChanged(Theme theme) {
		super.onThemeChanged(theme);
		if (itemDecoration != null) {
			itemDecoration.setDividerColor(theme.isLight() ? 0xfff1f1f1 :
					0x0dffffff);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
