/*
 * Shows groups of large files, lets the user select items and cleans the selection. start stores
 * the groups through BundleUtil, and interceptBeforeSetContentView reads them back, finishing at
 * once if they are empty, before bindView builds the list, adapter, header and clean button. The
 * adapter reports the selected size through onProgress, which updates the total text, the
 * collapsed-header size, the select label and the clean button. The clean button opens a confirm
 * dialog whose positive action calls presenter.clean. An EventBus event of type 14 then removes
 * the cleaned apps and recomputes the sizes. Back presses check the presenter's state before
 * leaving.
 */
package com.prisario.deepcleanmodel.activity;

import app.adapter2.AppGroupAdapter2;
import app.clean.dialog.CleanConfirmDialog;
import app.clean.dialog.DialogFactory;
import app.clean.dialog.ExitDialogs;
import app.clean.event.AppGroup;
import app.dialog3.CommonBaseDialog;
import app.dialog3.DialogHelper;
import util.BaseDividerDecoration;
import app.filetools.ItemOffsetDecoration;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;
import app.filetools.TaskStopper;
import scanner.ScanCleaner;
import app.util.DialogUtil;
import windowing.ActionListener;
import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import theme.Theme;
import theme.ThemeManager;
import util.BundleUtil;
import util.ListUtils;
import util.ToastUtils;
import org.greenrobot.eventbus.Subscribe;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.AnimationSizeView;

import java.util.List;

public class ActivityFileBig extends BaseActivity implements View.OnClickListener, ProgressListener {
    private RecyclerView recyclerView;
    private AnimationSizeView sizeView;
    private TextView toolbarTitle;
    private AnimationSizeView toolbarSizeView;
    private View headerView;
    private TextView totalSizeText;
    private TextView cleanButton;
    private TextView selectText;
    private AppGroupAdapter2 adapter;
    private Cleaner presenter;
    private AppBarLayout appBarLayout;
    /**
     * Read in interceptBeforeSetContentView and shared by the adapter, the presenter and every
     * size calculation. onCleanEnd edits it in place through removeApps.
     */
    private List<AppInfoGroup> groups;

    /**
     * The groups travel through BundleUtil under "KEY_GROUP" instead of as Intent extras.
     * interceptBeforeSetContentView reads them back under that same key.
     */
    public static void start(Activity activity, List<AppInfoGroup> data) {
        Intent intent = new Intent(activity, ActivityFileBig.class);
        BundleUtil.put("KEY_GROUP", data);
        activity.startActivity(intent);
    }

    /**
     * The positive button passes the whole groups list to presenter.clean. The ActionListener
     * makes the dialog cancelable and forwards each visibility change to setCleanVisibility, which
     * also shows or hides the clean button.
     */
    private void showCleanDialog() {
        DialogHelper.DialogBuilder build = DialogFactory.createDialogByState(this);
        build.title = getString(StringRes.CLEAN);
        build.message = getString(StringRes.CLEAN_CONFIRM_MESSAGE);
        build.positiveText = getString(StringRes.CLEAN);
        build.negativeText = getString(StringRes.CANCEL);
        build.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.clean(groups);
            }
        };
        DialogUtil.showDialog(this, build, null, Gravity.BOTTOM, new ActionListener() {
            @Override
            public boolean isCancelable() {
                return true;
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                setCleanVisibility(visibility);
            }
        });
    }

    /**
     * For a positive size the button is enabled, and its text is the clean label followed by the
     * formatted size in parentheses. For zero or a negative size it is disabled and shows the
     * plain label.
     */
    private void updateCleanButton(long cleanSize) {
        if (cleanSize > 0) {
            cleanButton.setEnabled(true);
            String size = StorageUtils.formatSize(cleanSize);
            StringBuffer buffer = new StringBuffer();
            buffer.append(getResources().getString(StringRes.CLEAN)).append(" (").append(size).append(")");
            cleanButton.setText(buffer.toString());
        } else {
            cleanButton.setEnabled(false);
            cleanButton.setText(StringRes.CLEAN);
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(IdRes.TOOLBAR);
        toolbar.setNavigationIcon(DrawableRes.BACK_ARROW);
        toolbar.setNavigationOnClickListener(this);

        View view = getLayoutInflater().inflate(LayoutRes.TOOLBAR_TITLE, null);
        toolbarTitle = view.findViewById(IdRes.TITLE_TEXT);
        toolbarTitle.setText(StringRes.TITLE);
        // Same one-time shrink as the tab screen: if the measured text is at least as wide as the
        // view, the title drops to 18sp.
        toolbarTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Shrink the title when its text is wider than the view
                toolbarTitle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                toolbarTitle.getHeight();
                double width = toolbarTitle.getWidth();
                double textWidth = toolbarTitle.getPaint().measureText(toolbarTitle.getText().toString());
                if (textWidth >= width) {
                    toolbarTitle.setTextSize(18);
                }
            }
        });
        toolbar.addView(view, new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        selectText = view.findViewById(IdRes.SELECT_TEXT);
        selectText.setOnClickListener(this);

        totalSizeText = rootView.findViewById(IdRes.TOTAL_SIZE);
        recyclerView = rootView.findViewById(IdRes.RECYCLER_VIEW);
        final int lightColor = getColor(ColorRes.DIVIDER_LIGHT);
        final int darkColor = getColor(ColorRes.DIVIDER_DARK);
        recyclerView.addItemDecoration(new ItemOffsetDecoration.Builder(this)
                .setSizeProvider(new BaseDividerDecoration.SizeProvider() {
                    @Override
                    public int getSize(int position, RecyclerView parent) {
                        if (ThemeManager.getInstance().getTheme().isDark()) {
                            return lightColor;
                        }
                        return darkColor;
                    }
                })
                .setOrientation(RecyclerView.VERTICAL)
                .build());

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // groups is known to be non-empty here, because interceptBeforeSetContentView finishes the
        // activity otherwise.
        adapter = new AppGroupAdapter2(this, groups);
        adapter.setProgressListener(this);
        recyclerView.setAdapter(adapter);

        sizeView = rootView.findViewById(IdRes.SIZE_VIEW);
        toolbarSizeView = view.findViewById(IdRes.HEADER_SIZE_VIEW);
        headerView = findViewById(IdRes.HEADER_VIEW);

        cleanButton = findViewById(IdRes.CLEAN_BUTTON);
        cleanButton.setOnClickListener(this);
        // The button starts disabled and is enabled only when onProgress reports a size above 0.
        cleanButton.setEnabled(false);

        appBarLayout = rootView.findViewById(IdRes.APP_BAR);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // percent = |offset| / range. With a range of 200 and an offset of -100, the
                // header and the toolbar size each get alpha 0.5. A range of 0 leaves percent at 0
                // and avoids dividing by zero.
                float percent = 0;
                if (appBarLayout.getTotalScrollRange() > 0) {
                    percent = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                }
                headerView.setAlpha(1 - percent);
                toolbarSizeView.setAlpha(percent);

                // Only when fully collapsed (|offset| >= range, e.g. -200 with a range of 200)
                // does the toolbar size replace the title.
                if (appBarLayout.getTotalScrollRange() > 0
                        && Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    toolbarSizeView.setVisibility(View.VISIBLE);
                    toolbarTitle.setVisibility(View.GONE);
                } else {
                    toolbarSizeView.setVisibility(View.GONE);
                    toolbarTitle.setVisibility(View.VISIBLE);
                }
            }
        });
        appBarLayout.setBackgroundColor(getResources().getColor(ColorRes.APP_BAR_BACKGROUND));

        // onBackPressed and onDestroy use this presenter, and showCleanDialog's positive button
        // calls it.
        presenter = new ScanCleaner();
        adapter.expandAll();
        // The header's starting figure uses calculateSize with true. onCleanEnd recomputes it the
        // same way after a clean, while the selected size passed to onProgress uses false.
        long totalSize = AppInfoFactory.calculateSize(groups, true);
        sizeView.initSize(totalSize);

        CleanConfirmDialog.showSelectDialog(this);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.ACTIVITY_FILE_BIG;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        groups = (List<AppInfoGroup>) BundleUtil.get("KEY_GROUP", true);
        // When the list is empty the activity finishes and returns true instead of deferring to
        // the superclass.
        if (ListUtils.size(groups) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void onProgress(long cleanSize) {
        totalSizeText.setText(getString(StringRes.TOTAL_SIZE_FORMAT, StorageUtils.formatSize(cleanSize)));
        toolbarSizeView.setSize(cleanSize);
        if (adapter.isAllSelected()) {
            selectText.setText(StringRes.DESELECT);
        } else {
            selectText.setText(StringRes.SELECT);
        }
        updateCleanButton(cleanSize);
    }

    @Override
    public void onBackPressed() {
        // A running clean is checked first, then a finished one, and only in neither case does
        // back behave normally.
        if (presenter.isCleaning()) {
            ExitDialogs.showExitDialog(ActivityFileBig.this);
        } else if (presenter.isCleanFinished()) {
            ExitDialogs.showFinishDialog(ActivityFileBig.this);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onCleanEnd(AppGroup appGroup) {
        // Only events of type 14 are handled. Dialogs close, cleaned apps leave groups, then the
        // adapter, the header size and the selection UI (through onProgress) are recomputed from
        // what remains.
        if (appGroup.getType() == 14) {
            CommonBaseDialog.dismissAll();
            if (groups != null) {
                AppInfoFactory.removeApps(groups, appGroup.getApps());
            }
            adapter.refreshAfterClean();
            sizeView.setSize(AppInfoFactory.calculateSize(groups, true));
            onProgress(AppInfoFactory.calculateSize(groups, false));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.SELECT_TEXT) {
            // Flips the adapter between all selected and none, based on its current state.
            adapter.setAllSelected(!adapter.isAllSelected());
        } else if (v.getId() == IdRes.CLEAN_BUTTON) {
            // With nothing selected, a toast is shown and no dialog opens.
            if (AppInfoFactory.countSelected(groups, false) == 0) {
                ToastUtils.show(this, StringRes.NO_FILE_SELECTED);
                return;
            }
            showCleanDialog();
        } else {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ExitDialogs.dismissDialog();
        CommonBaseDialog.dismissAll();
        // Stops any task the presenter still has running so that it does not outlive the activity.
        TaskStopper.stopTask(presenter);
        super.onDestroy();
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        // adapter is null if a theme change arrives before bindView, or after
        // interceptBeforeSetContentView finished the activity early.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCleanVisibility(int value) {
        super.setCleanVisibility(value);
        cleanButton.setVisibility(value);
    }
}
