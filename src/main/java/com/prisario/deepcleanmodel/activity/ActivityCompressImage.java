/*
 * Shows the image groups handed over by start() in a 4-column grid, with an estimate of the space
 * that compressing would save. The adapter reports the selected size to onProgress, which updates
 * the summary, the collapsed-toolbar size and the compress button. Tapping the button passes the
 * groups to ActivityCompressImageProgress. An info dialog about the first image appears on the
 * first onResume in the process and whenever the info view is tapped. AppGroup events of type 12
 * remove compressed items and close the screen once no groups are left.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.AnimationSizeView;

import java.util.List;

import app.clean.dialog.AppInfoDialog;
import app.adapter2.ImageAdapter;
import app.clean.event.AppGroup;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;
import app.ui.SpacingDecoration;

import app.selmevio.AppInfoFactory;

import theme.Theme;

import util.BundleUtil;
import app.util2.DensityUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

public class ActivityCompressImage extends BaseActivity implements View.OnClickListener, ProgressListener {

    /**
     * Static, so once cleared it stays false for every later instance in the same process; only
     * the first resume auto-shows the dialog.
     */
    private static boolean autoShowDialog = true;

    private RecyclerView recyclerView;
    private AnimationSizeView topSizeView;

    private TextView summaryText;
    private ImageAdapter adapter;
    private List<AppInfoGroup> groups;
    private TextView sizeSummaryText;
    private AnimationSizeView bottomSizeView;
    private View maskView;

    private TextView toolbarSizeText;
    private AppBarLayout appBar;
    private TextView cleanButton;

    /**
     * Returns the first item of the first group whose count is positive. It returns null when
     * groups is null or every group is empty, and that null is still passed to the dialog.
     */
    private AppInfo findFirstAppInfo() {
        if (groups != null) {
            for (AppInfoGroup group : groups) {
                if (group.getCount() > 0) {
                    return group.getApp(0);
                }
            }
        }
        return null;
    }

    public static void start(Activity activity, List<AppInfoGroup> data) {
        Intent intent = new Intent(activity, ActivityCompressImage.class);
        BundleUtil.put("KEY_GROUP_COMPRESS", data);
        activity.startActivity(intent);
    }

    private void showCompressDialog() {
        AppInfo app = findFirstAppInfo();
        AppInfoDialog.showInfoDialog(this, app);
    }

    /**
     * A positive size enables the button with the compress label plus the formatted size in
     * parentheses; zero disables it and shows the plain label.
     */
    private void updateCleanButton(long size) {
        if (size > 0L) {
            cleanButton.setEnabled(true);
            String text = StorageUtils.formatSize(size);
            text = getResources().getString(StringRes.compress) + " (" + text + ")";
            cleanButton.setText(text);
        } else {
            cleanButton.setEnabled(false);
            cleanButton.setText(StringRes.compress);
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(IdRes.toolbar);
        toolbar.setNavigationIcon(DrawableRes.lib_common_back_icon);
        toolbar.setNavigationOnClickListener(this);
        View sizeLayout = getLayoutInflater().inflate(LayoutRes.layout_compress_size, null);
        toolbarSizeText = sizeLayout.findViewById(IdRes.toolbar_title);
        toolbarSizeText.setText(StringRes.compress);
        summaryText = findViewById(IdRes.compress_summary);
        // Shrinks the title text when it does not fit into the toolbar
        toolbarSizeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbarSizeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = toolbarSizeText.getHeight();
                double width = (double) toolbarSizeText.getWidth();
                Paint paint = toolbarSizeText.getPaint();
                float textWidth = paint.measureText(toolbarSizeText.getText().toString());
                if (textWidth >= width) {
                    toolbarSizeText.setTextSize(18.0F);
                }
            }
        });
        toolbar.addView(sizeLayout, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT));
        sizeLayout.findViewById(IdRes.compress_info_view).setOnClickListener(this);
        sizeSummaryText = rootView.findViewById(IdRes.content_summary);
        recyclerView = rootView.findViewById(IdRes.grid_list);
        int spanCount = 4;
        // Adds 2dp of spacing between grid cells, converted to pixels for the screen density.
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dp2px(this, 2.0F)));
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);

        // Items of view type 1 fill all 4 spans of a row; every other item takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == 1) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter(this, groups);
        adapter.setSizeListener(this);
        recyclerView.setAdapter(adapter);
        topSizeView = rootView.findViewById(IdRes.top_size_view);
        bottomSizeView = sizeLayout.findViewById(IdRes.bottom_size_view);
        maskView = findViewById(IdRes.top_size_mask);
        cleanButton = findViewById(IdRes.clean_button);
        cleanButton.setOnClickListener(this);
        cleanButton.setEnabled(false);

        appBar = rootView.findViewById(IdRes.appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The same collapse math as the other clean screens. With a range of 200 and an
                // offset of -50 the percentage is 0.25, so the mask is 0.75 opaque. A zero range
                // is forced to 0 to avoid dividing by zero.
                float percentage = (float) Math.abs(i) / (float) appBarLayout.getTotalScrollRange();
                if (appBarLayout.getTotalScrollRange() <= 0) {
                    percentage = 0;
                }
                maskView.setAlpha(1f - percentage);
                bottomSizeView.setAlpha(percentage);
                // The bottom size view replaces the toolbar title only at full collapse.
                if (appBarLayout.getTotalScrollRange() > 0 && Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    bottomSizeView.setVisibility(View.VISIBLE);
                    toolbarSizeText.setVisibility(View.GONE);
                } else {
                    bottomSizeView.setVisibility(View.GONE);
                    toolbarSizeText.setVisibility(View.VISIBLE);
                }
            }
        });
        int color = getResources().getColor(ColorRes.lib_theme_primary);
        appBar.setBackgroundColor(color);
        adapter.refresh();
        long totalSize = AppInfoFactory.calculateSize(groups, true);
        topSizeView.setAnimatedSize(totalSize);
        // The savings estimate is 75% of the total size, so 40 MB of images gives a 30 MB figure.
        // The summary is hidden when the total is zero.
        summaryText.setVisibility(totalSize > 0 ? View.VISIBLE : View.GONE);
        summaryText.setText(getResources().getString(StringRes.compress_des, StorageUtils.formatSize((long) (totalSize * 0.75F))));
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_clean_compress;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        // Sets groups before bindView builds the adapter. No null check is made here;
        // findFirstAppInfo and onCleanEnd test for null themselves.
        groups = (List<AppInfoGroup>) BundleUtil.get("KEY_GROUP_COMPRESS", true);
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    public void onProgress(long size) {
        sizeSummaryText.setText(getString(StringRes.clean_storage_fmt, StorageUtils.formatSize(size)));
        bottomSizeView.setSize(size);
        updateCleanButton(size);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe
    public void onCleanEnd(AppGroup appGroup) {
        // The type is fixed at 12 here rather than kept in a field. Compressed items are removed,
        // every size view and the button are recomputed from the remaining selection, and the
        // screen finishes once the list is empty.
        if (appGroup.getType() == 12) {
            if (groups != null && adapter != null) {
                AppInfoFactory.removeApps(groups, appGroup.getApps());
                adapter.notifyDataChanged();
                long totalSize = AppInfoFactory.calculateSize(groups, false);
                sizeSummaryText.setText(getString(StringRes.clean_storage_fmt, StorageUtils.formatSize(totalSize)));
                bottomSizeView.setSize(totalSize);
                topSizeView.setSize(AppInfoFactory.calculateSize(groups, true));
                updateCleanButton(totalSize);
                if (groups.isEmpty()) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.compress_info_view) {
            showCompressDialog();
        } else if (v.getId() == IdRes.clean_button)

        {
            // Does nothing but show a toast when no item is selected; otherwise the whole groups
            // list is handed to the progress screen.
            if (AppInfoFactory.count(groups, false) == 0) {
                ToastUtils.show(ActivityCompressImage.this, StringRes.select_private_empty);
                return;
            }
            ActivityCompressImageProgress.start(ActivityCompressImage.this, groups);
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so later resumes, such as returning from
        // the progress screen, do not open it again.
        if (autoShowDialog) {
            autoShowDialog = false;
            showCompressDialog();
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setBottomVisibility(int visible) {
        super.setBottomVisibility(visible);
        // The compress button follows the same visibility as the base bottom area.
        cleanButton.setVisibility(visible);

    }
}
