/*
 * Shows one category of scanned files as a selectable list the user can delete from, with animated
 * size read-outs in the header and the toolbar. The list is either handed over by start() and read
 * back in interceptBeforeSetContentView, or, when that hand-off has no items, produced by a
 * Cleaner built for fileType, whose onDataLoaded callback fills the adapter. onProgress refreshes
 * the summary, the select-all label and the clean button from a size it is given. Cleaning is
 * confirmed in a bottom dialog, and its result comes back as an AppGroup event in onCleanEnd,
 * which prunes the list and closes the screen once nothing is left. bindView depends on title,
 * fileType, appInfos and noGroupData, which interceptBeforeSetContentView sets.
 */
package com.prisario.deepcleanmodel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.AnimationSizeView;
import com.prisario.gallery.view.loadingview.LoadingView;
import com.prisario.deepcleanmodel.view.recyclerview.VideoRecyclerView;

import app.adapter2.AppListAdapter;
import app.clean.dialog.DialogFactory;
import app.clean.dialog.ExitDialogs;
import app.clean.event.AppGroup;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import filetools.DividerDecoration;
import app.filetools.ItemOffsetDecoration;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;
import app.filetools.TaskStopper;
import app.ui.EmptyViewController;

import app.util.DialogUtil;
import windowing.ActionListener;
import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import app.selmevio.CleanerFactory;
import app.selmevio.ItemSelectListener;
import util.BundleUtil;
import util.ListUtils;
import util.ToastUtils;
import org.greenrobot.eventbus.Subscribe;

import theme.Theme;
import theme.ThemeManager;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityFileClean extends BaseActivity implements View.OnClickListener, ProgressListener, ItemSelectListener {
    private AnimationSizeView sizeView;
    private AppBarLayout appbar_layout;
    private VideoRecyclerView recycler_view;
    private AppListAdapter adapter;
    private TextView btn_clean;
    private TextView txt_all_select;
    private TextView txt_summary;
    /**
     * Built in bindView for fileType. It scans when no list was handed over and performs the
     * clean, and its scanning and cleaning state decides what Back does.
     */
    private Cleaner scanner;
    private String title;
    private TextView txt_title;
    private AnimationSizeView toolbarSizeView;
    private LoadingView loadingView;
    private View collapsedView;
    private EmptyViewController emptyStateView;
    /**
     * Read from the intent and defaults to 14 when the extra is absent; it picks the Cleaner,
     * whose getType() filters AppGroup events.
     */
    private int fileType;
    /**
     * True when ListUtils.size reports zero items for the handed-over list, which makes bindView
     * start a scan instead of showing that list.
     */
    private boolean noGroupData;

    /**
     * The list shown and cleaned; it is replaced in onDataLoaded and has cleaned items removed in
     * onCleanEnd.
     */
    private List<AppInfo> appInfos;

    /**
     * The list is parked in BundleUtil under KEY_GROUP_FILE rather than in the intent, and
     * interceptBeforeSetContentView reads it back from there by the same key.
     */
    public static void start(
        Activity activity, int type, String title, List<AppInfo> data) {
        Intent intent = new Intent(activity, ActivityFileClean.class);
        intent.putExtra("KEY_TITLE_FILE", title);
        intent.putExtra("KEY_TYPE_FILE", type);
        BundleUtil.put("KEY_GROUP_FILE", data);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_file_clean;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        if (getIntent() != null) {
            title = getIntent().getStringExtra("KEY_TITLE_FILE");
            fileType = getIntent().getIntExtra("KEY_TYPE_FILE", 14);
        }
        // The unchecked cast assumes the value stored by start() under this key is a List of
        // AppInfo.
        appInfos = (List<AppInfo>) BundleUtil.get("KEY_GROUP_FILE", true);
        if (ListUtils.size(appInfos) == 0) {
            noGroupData = true;
        } else {
            // Sorts largest first: compare returns -1 when o1 is bigger, so sizes 5, 20, 10 become
            // 20, 10, 5, and equal sizes keep their order because Collections.sort is stable.
            Collections.sort(appInfos, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    if (o1.getSize() > o2.getSize()) {
                        return -1;
                    }
                    if (o1.getSize() < o2.getSize()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        Toolbar mToolbar = findViewById(IdRes.toolbar);
        mToolbar.setNavigationIcon(DrawableRes.ic_back);
        mToolbar.setNavigationOnClickListener(this);
        View customNav = getLayoutInflater().inflate(LayoutRes.layout_file_clean_title, null);
        txt_title = customNav.findViewById(IdRes.toolbar_title);
        txt_title.setText(title);
        // Waits for the first layout, when the title has a real width, then removes itself so
        // later layouts don't shrink it again.
        txt_title.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        txt_title.getViewTreeObserver()
                                 .removeGlobalOnLayoutListener(this);
                        double height = txt_title.getHeight();
                        double width = txt_title.getWidth();
                        float textWidth = txt_title.getPaint()
                                                   .measureText(txt_title.getText()
                                                                         .toString());
                        // Shrink the title when it does not fit in one line
                        if (textWidth >= width) {
                            // setTextSize(int) takes scaled pixels, so a title measuring 420 px of
                            // text in a 400 px view drops to 18sp.
                            txt_title.setTextSize(18);
                        }
                    }
                });
        mToolbar.addView(
                customNav, new Toolbar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        txt_all_select = customNav.findViewById(IdRes.toolbar_select_all);
        txt_all_select.setOnClickListener(this);
        txt_summary = rootView.findViewById(IdRes.summary_text);
        loadingView = rootView.findViewById(IdRes.loading_view);
        recycler_view = rootView.findViewById(IdRes.recycler_view);
        // Both colours are resolved once; the provider picks one from the current theme each time
        // the decoration asks, so a theme change shows after the list redraws.
        int color1 = getColor(ColorRes.divider_light);
        int color2 = getColor(ColorRes.divider_dark);
        recycler_view.addItemDecoration(new ItemOffsetDecoration.Builder(this)
                                            .colorProvider(new DividerDecoration.ColorProvider() {
                                                @Override
                                                public int getDividerColor(int index, RecyclerView conditionProvider) {
                                                    return ThemeManager.getInstance()
                                                                       .getTheme()
                                                                       .isLight()
                                                                       ? color1 : color2;
                                                }
                                            })
                                            .size(1)
                                            .build());
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // When noGroupData is set the adapter starts with the empty or absent hand-off, and
        // onDataLoaded later gives it the scanned list through setItems.
        adapter = new AppListAdapter(this, appInfos);
        adapter.setSelectionListener(this);
        emptyStateView = new EmptyViewController(
            recycler_view, (ViewStub) findViewById(IdRes.empty_stub));
        emptyStateView.setEmptyText(
            this.getResources().getString(StringRes.empty_files));
        recycler_view.setAdapter(adapter);
        sizeView = rootView.findViewById(IdRes.size_view);
        toolbarSizeView = customNav.findViewById(IdRes.toolbar_size_view);
        collapsedView = findViewById(IdRes.header_layout);
        btn_clean = this.findViewById(IdRes.clean_button);
        btn_clean.setOnClickListener(this);
        // Stays disabled until updateCleanButton receives a size above zero.
        btn_clean.setEnabled(false);
        appbar_layout = rootView.findViewById(IdRes.appbar_layout);
        appbar_layout.addOnOffsetChangedListener(
                new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(
                        AppBarLayout appBarLayout, int verticalOffset) {
                        float alpha;
                        float totalScrollRange = appBarLayout.getTotalScrollRange();
                        if (totalScrollRange > 0) {
                            // alpha is the collapsed fraction: with a 300 px scroll range and an
                            // offset of -150 it is 0.5, so the header view and the toolbar size
                            // view are each half visible. The range check avoids dividing by zero.
                            alpha = Math.abs(verticalOffset) / totalScrollRange;
                        } else {
                            alpha = 0;
                        }
                        collapsedView.setAlpha(1 - alpha);
                        toolbarSizeView.setAlpha(alpha);

                        // Only a fully collapsed bar swaps the toolbar title for the size view;
                        // any partial expansion shows the title again.
                        if (totalScrollRange > 0
                                && Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                            toolbarSizeView.setVisibility(View.VISIBLE);
                            txt_title.setVisibility(View.GONE);
                        } else {
                            toolbarSizeView.setVisibility(View.GONE);
                            txt_title.setVisibility(View.VISIBLE);
                        }

                    }
                }
        );
        appbar_layout.setBackgroundColor(
                this.getResources().getColor(ColorRes.appbar_background));
        // noGroupData picks the data source: a scan whose results arrive in onDataLoaded, or the
        // handed-over list shown at once with its total animated.
        scanner = CleanerFactory.create(fileType);
        scanner.setListener(this);
        if (noGroupData) {
            scanner.start();
        } else {
            adapter.updateTotalSize();
            final long totalSize = AppInfoFactory.calculateSize(appInfos, true);
            sizeView.animateToSize(totalSize);
        }

    }

    /**
     * One listener serves the select-all text, the clean button and the toolbar navigation icon;
     * any other id, the navigation icon included, goes to onBackPressed.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.toolbar_select_all) {
            // Toggles: a fully selected list is cleared, anything else becomes fully selected.
            adapter.selectAll(!adapter.isAllSelected());
        } else if (view.getId() == IdRes.clean_button) {
            // When countItems with false finds nothing, a toast is shown and no dialog opens.
            if (AppInfoFactory.countItems(appInfos, false) == 0) {
                ToastUtils.show(this, StringRes.no_file_selected);
                return;
            }
            DialogHelper.DialogBuilder builder = DialogFactory.createDialogByState
                (this);

            builder.title = getString(StringRes.clean);
            builder.message = getString(StringRes.clean_confirm_message);
            builder.positiveText = getString(StringRes.clean);
            builder.negativeText = getString(StringRes.cancel);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cleans the current appInfos on confirmation; the outcome arrives later as an
                    // AppGroup event in onCleanEnd.
                    scanner.clean(appInfos);
                }
            };

            DialogUtil.showDialog(
                    this, builder, null, Gravity.BOTTOM,
                    new ActionListener() {
                        @Override
                        public void onVisibilityChanged(int step) {
                            // Forwards the dialog's visibility steps so the clean button follows
                            // the bottom bar, see setBottomBarVisibility.
                            setBottomBarVisibility(step);
                        }

                        @Override
                        public boolean isEnabled() {
                            return true;
                        }
                    });


        } else {
            onBackPressed();
        }
    }

    /**
     * Cancels the cleaner and closes the exit and common dialogs before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (scanner != null) {

            scanner.cancel();
        }
        ExitDialogs.dismissDialog();
        CommonBaseDialog.dismissAll();
        TaskStopper.stopTask(scanner);

        super.onDestroy();
    }

    @SuppressLint({"StringFormatInvalid", "StringFormatMatches"})
    @Override
    public void onProgress(long leftSize) {
        txt_summary.setText(
            this.getString(StringRes.summary_selected_size,
                           StorageUtils.formatSize(leftSize)));
        toolbarSizeView.setSize(leftSize);
        if (adapter.isAllSelected()) {
            txt_all_select.setText(StringRes.deselect_all);
        } else {
            txt_all_select.setText(StringRes.select_all);
        }
        updateCleanButton(leftSize);
    }

    /**
     * A positive size enables the button and labels it with the clean text followed by the
     * formatted size in parentheses; zero or a negative size disables it and shows the plain
     * label.
     */
    private void updateCleanButton(long totalSize) {
        if (totalSize > 0) {
            btn_clean.setEnabled(true);
            String sizeText = StorageUtils.formatSize(totalSize);
            StringBuffer buffer = new StringBuffer();
            buffer.append(this.getResources()
                              .getString(StringRes.clean));
            buffer.append(" (");
            buffer.append(sizeText);
            buffer.append(")");
            btn_clean.setText(buffer.toString());
        } else {
            btn_clean.setEnabled(false);
            btn_clean.setText(StringRes.clean);
        }
    }

    @Override
    public void showLoading(int scanType) {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanProgress(
        int scanType, long size, int currentItem,
        String filterExtra) {

    }

    /**
     * Replaces the list with the scan result, sorts it largest first the same way as
     * interceptBeforeSetContentView, hands it to the adapter, animates the total and then chooses
     * between the empty view and the list.
     */
    @Override
    public void onDataLoaded(
        int scanType,
        List<? extends AppInfo> itemData) {
        // The cast lets the list be sorted and later pruned in place through appInfos.
        appInfos = (List<AppInfo>) itemData;
        Collections.sort(appInfos, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                if (o1.getSize() > o2.getSize()) {
                    return -1;
                }
                if (o1.getSize() < o2.getSize()) {
                    return 1;
                }
                return 0;
            }
        });
        adapter.setItems(appInfos);
        adapter.updateTotalSize();
        final long totalSize = AppInfoFactory.calculateSize(appInfos, true);
        sizeView.animateToSize(totalSize);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (ListUtils.isEmpty(appInfos)) {
            emptyStateView.showEmptyView();
        } else {
            emptyStateView.showRecyclerView();
        }
    }

    /**
     * Back only closes an idle screen: while scanning it shows an exit dialog and while cleaning a
     * finish dialog, without calling the base.
     */
    @Override
    public void onBackPressed() {
        if (scanner.isScanning()) {
            ExitDialogs.showExitDialog(this);
        } else if (scanner.isCleaning()) {
            ExitDialogs.showFinishDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onCleanEnd(AppGroup group) {
        // Clean results arrive through EventBus; only those whose type matches this cleaner are
        // handled, and an empty result only closes the dialogs.
        if (group.getType() == scanner.getType()) {
            CommonBaseDialog.dismissAll();
            if (group.getApps()
                     .isEmpty()) {
                return;
            }
            if (appInfos != null) {
                // removeAll drops every item equal to a cleaned one, using AppInfo equality.
                appInfos.removeAll(group.getApps());
            }
            adapter.notifyDataSetChanged();
            final long totalSize = AppInfoFactory.calculateSize(appInfos, true);
            // The header gets calculateSize with true, while onProgress gets calculateSize with
            // false.
            sizeView.setSize(totalSize);
            onProgress(AppInfoFactory.calculateSize(appInfos, false));
            // The screen finishes once the list is empty or its sumSize with false is zero or
            // less.
            if (appInfos.isEmpty() || AppInfoFactory.sumSize(appInfos, false) <= 0) {
                finish();
            }

        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // Rebinding every row lets the rows and the theme-dependent divider colour be drawn again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void setBottomBarVisibility(int step) {
        super.setBottomBarVisibility(step);
        // step is applied directly as a View visibility value on the clean button.
        btn_clean.setVisibility(step);
    }
}
