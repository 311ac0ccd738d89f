/*
 * Lists image groups in a 4-column grid, lets the user select items and deletes the selection
 * through a Cleaner built for cleanType. start() hands the groups, type and title over through
 * BundleUtil, and interceptBeforeSetContentView reads them back. When no groups arrive, bindView
 * starts the cleaner's scan and the results come back through showLoading and onDataLoaded;
 * otherwise the supplied groups are shown directly. The adapter reports the selected size to
 * onProgress, which keeps the summary, select-all state and delete button in step. After a delete,
 * an AppGroup event for the same type removes the cleaned items and recomputes the sizes.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.AnimationSizeView;
import com.prisario.deepcleanmodel.view.SelectBox;
import com.prisario.gallery.view.loadingview.LoadingView;
import com.prisario.deepcleanmodel.view.recyclerview.VideoRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.clean.dialog.DialogFactory;
import app.clean.dialog.ExitDialogs;
import app.adapter2.ImageAdapter;
import app.util.DeviceUtil;
import app.util.DialogUtil;
import app.clean.event.AppGroup;
import app.clean.event.CodeHolder;
import filesystem.ViewUtil;
import windowing.ActionListener;
import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import app.selmevio.CleanerFactory;
import app.selmevio.ItemSelectListener;

import app.filetools.ProgressListener;
import app.filetools.ScreenUtil;
import app.filetools.StorageUtils;
import app.filetools.TaskStopper;

import theme.Theme;

import app.ui.EmptyViewController;

import util.BundleUtil;
import util.ListUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

public class ActivityCleanSmallImage extends BaseActivity
        implements View.OnClickListener, ProgressListener, ItemSelectListener {
    private AnimationSizeView topSizeView;
    private TextView summaryText;
    private View maskView;
    private AnimationSizeView bottomSizeView;
    private TextView cleanButton;

    public static void start(Activity activity, int type, int title, List<AppInfoGroup> data) {
        Intent intent = new Intent(activity, ActivityCleanSmallImage.class);
        BundleUtil.put("KEY_GROUP_SMALL", data);
        BundleUtil.put("KEY_TYPE_SMALL", type);
        BundleUtil.put("KEY_TITLE_SMALL", title);
        activity.startActivity(intent);
    }

    private List<AppInfoGroup> groups = new ArrayList<>();
    private ImageAdapter adapter;
    private TextView selectAllText;
    protected SelectBox selectBox;
    /**
     * Default clean type; interceptBeforeSetContentView replaces it when a type was passed to
     * start(). It picks the Cleaner, filters onDataLoaded and onCleanEnd events, and chooses the
     * empty-selection toast.
     */
    private int cleanType = 13;
    private Cleaner cleaner;
    /**
     * Set in interceptBeforeSetContentView and read in bindView, which therefore needs the
     * intercept step to have run first; true means the list must be scanned rather than taken from
     * the caller.
     */
    private boolean emptyOnStart;
    private EmptyViewController stateHelper;
    private AppInfo pendingApp;

    /**
     * The button is enabled only for a positive size, and its text becomes the delete title
     * followed by the formatted size in parentheses. Zero or a negative size disables it and shows
     * the bare title.
     */
    private void updateCleanButton(long size) {
        if (size > 0L) {
            cleanButton.setEnabled(true);
            String text = title + " (" + StorageUtils.formatSize(size) + ")";
            cleanButton.setText(text);
        } else {
            cleanButton.setEnabled(false);
            cleanButton.setText(title);
        }
    }

    @Override
    public void showLoading(int type) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataLoaded(int type, List<? extends AppInfo> data) {
        if (type == cleanType) {
            groups = (List<AppInfoGroup>) data;
            adapter.setGroups(groups);
            // The true flag gives the figure shown as the large top total, while the false flag
            // elsewhere feeds onProgress.
            long totalSize = AppInfoFactory.calculateSize(groups, true);
            if (topSizeView != null) topSizeView.setAnimatedSize(totalSize);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (ListUtils.isEmpty(groups)) {
            stateHelper.showEmptyView();
        } else {
            stateHelper.showRecyclerView();
        }
    }

    private TextView toolbarTitleText;
    private int titleRes = StringRes.cleaner_image_page_title;
    private LoadingView loadingView;
    private String title;

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        loadingView = rootView.findViewById(IdRes.loading);
        Toolbar toolbar = findViewById(IdRes.toolbar);
        toolbar.setNavigationIcon(DrawableRes.lib_common_back_icon);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setTitle("");
        int resId = ScreenUtil.getTitleLayout();
        // Device types 2 and 3 get the delete_btn string as the button title; the same test in
        // getLayoutId selects the tab layout, so the two choices always agree.
        int deviceScreen = DeviceUtil.getDeviceType(this);
        if (deviceScreen == 2 || deviceScreen == 3) {
            title = getResources().getString(StringRes.delete_btn);
        } else {
            title = getResources().getString(StringRes.delete);
        }
        View customTitle = View.inflate(this, resId, null);
        toolbarTitleText = customTitle.findViewById(IdRes.toolbar_title);
        toolbarTitleText.setText(titleRes);
        // Shrinks the title text when it does not fit into the toolbar
        toolbarTitleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbarTitleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = toolbarTitleText.getHeight();
                double width = (double) toolbarTitleText.getWidth();
                Paint paint = toolbarTitleText.getPaint();
                float textWidth = paint.measureText(toolbarTitleText.getText().toString());
                if (textWidth >= width) {
                    toolbarTitleText.setTextSize(18.0F);
                }
            }
        });
        toolbar.addView(customTitle, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.WRAP_CONTENT));
        selectAllText = customTitle.findViewById(IdRes.toolbar_select_all);
        ViewUtil.setClickListener(selectAllText, this);
        selectBox = customTitle.findViewById(IdRes.toolbar_select_box);
        ViewUtil.setClickListener(selectBox, this);
        summaryText = rootView.findViewById(IdRes.content_summary);
        VideoRecyclerView recyclerView = rootView.findViewById(IdRes.content_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        // Items of view type 1 fill a whole row of 4 cells; every other item takes one cell, so
        // four of them share a row.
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
        stateHelper = new EmptyViewController(recyclerView, (ViewStub) findViewById(IdRes.empty_view_stub));
        stateHelper.setEmptyText(getResources().getString(StringRes.no_duplicate_photo));

        adapter = new ImageAdapter(this, groups);
        adapter.setSizeListener(this);
        recyclerView.setAdapter(adapter);

        topSizeView = rootView.findViewById(IdRes.top_size_view);
        bottomSizeView = customTitle.findViewById(IdRes.bottom_size_view);
        maskView = findViewById(IdRes.top_size_mask);
        cleanButton = findViewById(IdRes.clean_button);
        cleanButton.setOnClickListener(this);
        cleanButton.setEnabled(false);

        AppBarLayout appBar = rootView.findViewById(IdRes.appbar);
        if (appBar != null) {
            appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // The offset is zero or negative while the bar collapses. With a range of 200
                    // and an offset of -100 the percentage is 0.5, so the mask and the bottom size
                    // view are both half opaque. A range of zero would divide by zero, which the
                    // next check resets to 0.
                    float percentage = (float) Math.abs(i) / (float) appBarLayout.getTotalScrollRange();
                    if (appBarLayout.getTotalScrollRange() <= 0) {
                        percentage = 0;
                    }
                    ViewUtil.setAlpha(maskView, 1f - percentage);
                    bottomSizeView.setAlpha(percentage);
                    // Only a fully collapsed bar (offset -200 against a range of 200) swaps the
                    // toolbar title for the bottom size view; any partial offset shows the title
                    // again.
                    if (appBarLayout.getTotalScrollRange() > 0 && Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                        bottomSizeView.setVisibility(View.VISIBLE);
                        toolbarTitleText.setVisibility(View.GONE);
                    } else {
                        bottomSizeView.setVisibility(View.GONE);
                        toolbarTitleText.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        int color = getResources().getColor(ColorRes.lib_theme_primary);
        ViewUtil.setBackgroundColor(appBar, color);
        cleaner = CleanerFactory.create(cleanType);
        cleaner.setProgressListener(this);
        // With no supplied data the cleaner scans, and its results arrive through the
        // ProgressListener callbacks. Otherwise the adapter shows the passed groups and the top
        // total is set right away.
        if (emptyOnStart) {
            cleaner.start();
        } else {
            adapter.refresh();
            long totalSize = AppInfoFactory.calculateSize(groups, true);
            if (topSizeView != null) topSizeView.setAnimatedSize(totalSize);
        }
    }

    @Override
    protected int getLayoutId() {
        int deviceScreen = DeviceUtil.getDeviceType(this);
        if (deviceScreen == 2 || deviceScreen == 3) {
            return LayoutRes.activity_clean_list_tab;
        } else {
            return LayoutRes.activity_clean_list_apk;
        }
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        // The key is looked up with false first, to test for a value, before it is fetched with
        // true. The same pattern guards the title and type keys, so their defaults stay when a key
        // is absent.
        if (BundleUtil.get("KEY_GROUP_SMALL", false) != null) {
            this.groups = (List<AppInfoGroup>) BundleUtil.get("KEY_GROUP_SMALL", true);
        }
        emptyOnStart = ListUtils.isEmpty(groups);
        if (BundleUtil.get("KEY_TITLE_SMALL", false) != null) {
            titleRes = (int) BundleUtil.get("KEY_TITLE_SMALL", true);
        }
        if (BundleUtil.get("KEY_TYPE_SMALL", false) != null) {
            cleanType = (int) BundleUtil.get("KEY_TYPE_SMALL", true);
        }
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    public void onProgress(long size) {
        // Runs whenever the selected size changes. It updates the summary and the
        // collapsed-toolbar size, flips the select-all label and box, and refreshes the delete
        // button.
        ViewUtil.setText(summaryText, getString(StringRes.clean_storage_fmt, StorageUtils.formatSize(size)));
        bottomSizeView.setSize(size);
        if (adapter.isAllSelected()) {
            ViewUtil.setTextRes(selectAllText, StringRes.unselect_all);
            if (selectBox != null) selectBox.setSelected(true);
        } else {
            ViewUtil.setTextRes(selectAllText, StringRes.select_all);
            if (selectBox != null) selectBox.setSelected(false);
        }
        updateCleanButton(size);
    }

    @Override
    public void onBackPressed() {
        // Leaving while a delete runs asks through the exit dialog, and leaving during a scan
        // through the finish dialog. Toolbar navigation clicks come here through onClick, so they
        // pass the same checks.
        if (cleaner.isCleaning()) {
            ExitDialogs.showExitDialog(this);
            return;
        }
        if (cleaner.isScanning()) {
            ExitDialogs.showFinishDialog(this);
            return;
        }
        super.onBackPressed();
    }

    @Subscribe
    public void onCleanEnd(AppGroup appGroup) {
        // Events for other clean types are ignored. Open dialogs are dismissed, the cleaned apps
        // are removed from the shared groups list, and the top total is set without animation
        // while onProgress gets the remaining selected size.
        if (appGroup.getType() == cleanType) {
            CommonBaseDialog.dismissAll();
            if (groups != null) {
                AppInfoFactory.removeApps(groups, appGroup.getApps());
            }
            adapter.notifyDataChanged();
            long totalSize = AppInfoFactory.calculateSize(groups, true);
            if (topSizeView != null) topSizeView.setSize(totalSize);
            onProgress(AppInfoFactory.calculateSize(groups, false));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.toolbar_select_all || id == IdRes.toolbar_select_box) {
            // Acts as a toggle: when everything is already selected, it deselects all.
            adapter.selectAll(!adapter.isAllSelected());
        } else if (id == IdRes.clean_button) {
            // Nothing selected means nothing to delete, so a toast is shown instead of the dialog;
            // type 12 uses the private-file wording.
            if (AppInfoFactory.count(groups, false) == 0) {
                if (cleanType == 12) {
                    ToastUtils.show(ActivityCleanSmallImage.this, StringRes.select_private_empty);
                } else {
                    ToastUtils.show(ActivityCleanSmallImage.this, StringRes.select_file_empty);
                }
                return;
            }
            DialogHelper.DialogBuilder builder = DialogFactory.createDialogByState(ActivityCleanSmallImage.this);
            builder.title = getString(StringRes.delete_btn);
            builder.message = getString(StringRes.delete_confirm);
            builder.positiveText = getString(StringRes.delete_btn);
            builder.negativeText = getString(StringRes.cancel);
            // Deletion starts only after confirmation and is given the whole groups list.
            // Completion is reported later through the onCleanEnd event.
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cleaner.clean(groups);
                }
            };
            // The dialog's visibility changes are passed to setBottomVisibility, which also
            // applies them to the clean button.
            DialogUtil.showDialog(this, builder, null, Gravity.BOTTOM, new ActionListener() {
                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void onVisibilityChanged(int visible) {
                    setBottomVisibility(visible);
                }

            });
        } else {
            // Any other view, including the toolbar navigation icon, is treated as back.
            onBackPressed();
        }
    }

    @Subscribe
    public void onDataChanged(CodeHolder codeHolder) {
        // Removes pendingApp from the groups and clears it. The null checks cover events that
        // arrive before bindView has created the adapter.
        if (groups != null && adapter != null) {
            AppInfoFactory.removeApp(groups, pendingApp);
            adapter.notifyDataChanged();
            pendingApp = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and the cleaner task is stopped before the activity is torn down,
        // so no scan or delete keeps reporting to it.
        CommonBaseDialog.dismissAll();
        TaskStopper.stopTask(cleaner);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(int position, long childSize, int childCount, String groupName) {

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
        cleanButton.setVisibility(visible);

    }
}
