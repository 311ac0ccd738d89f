/*
 * Shows the progress and result of compressing images for a list of app groups. The groups are
 * passed through BundleUtil under "KEY_GROUP", read before the layout is set, and handed to a
 * CompressCleaner in bindView. Main-thread EventBus handlers react only to events of type 12: a
 * start toast, a status text that tracks progress, and a final view that swaps the spinner for the
 * done icon and shows the freed size. The back key and onDestroy both check or stop that same
 * cleaner.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.clean.dialog.ExitDialogs;
import app.clean.event.AppGroup;
import app.clean.event.CleanProgressEvent;
import app.clean.event.ValueHolder;
import app.filetools.StorageUtils;
import cleaner.CompressCleaner;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;
import com.prisario.deepcleanmodel.view.CustomToolbarLayout;
import com.prisario.deepcleanmodel.view.WaveView;

import java.util.List;

import app.selmevio.Cleaner;

import theme.Theme;

import util.ToastUtils;

import util.ListUtils;
import app.util.StatusBarUtils;
import util.BundleUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

public class ActivityCompressImageProgress extends BaseActivity {
    /**
     * Passes the list through BundleUtil instead of an Intent extra, so
     * interceptBeforeSetContentView must read it back under the same "KEY_GROUP" key.
     */
    public static void start(Activity activity, List<AppInfoGroup> applist) {
        Intent intent = new Intent(activity, ActivityCompressImageProgress.class);
        BundleUtil.put("KEY_GROUP", applist);
        activity.startActivity(intent);
    }

    private ImageView doneIcon;
    private TextView sizeText;
    private ImageView progressIcon;
    private ImageView spinnerIcon;
    private TextView statusText;
    private WaveView waveView;
    private Cleaner compressTask;
    private List<AppInfoGroup> groups;

    @Override
    public int getStatusBarColor() {
        return getResources().getColor(ColorRes.statusBar);
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public boolean isLightNavBar() {
        return false;
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = rootView.findViewById(IdRes.toolbar);
        toolbarLayout.setupToolbar(this, getResources().getString(StringRes.compressImage), DrawableRes.backIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        waveView = rootView.findViewById(IdRes.wave);
        doneIcon = rootView.findViewById(IdRes.doneIcon);
        progressIcon = rootView.findViewById(IdRes.progressIcon);
        spinnerIcon = rootView.findViewById(IdRes.spinnerIcon);
        statusText = rootView.findViewById(IdRes.statusText);
        sizeText = rootView.findViewById(IdRes.sizeText);
        // The cleaner takes the groups stored by interceptBeforeSetContentView, so that method
        // must have run before bindView.
        compressTask = new CompressCleaner();
        compressTask.setGroups(groups);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.compress_image_progress;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        groups = (List<AppInfoGroup>) BundleUtil.get("KEY_GROUP", true);
        // When ListUtils.size reports zero groups, the activity finishes and returns true, so no
        // layout or cleaner is built.
        if (ListUtils.size(groups) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While the cleaner is running, or once it has finished, back opens a dialog instead of
        // leaving; only before cleaning starts does it fall through to the default behaviour.
        if (compressTask.isCleaning()) {
            ExitDialogs.showExitDialog(this);
        } else if (compressTask.hasFinished()) {
            ExitDialogs.showFinishDialog(this);
        } else {
            super.onBackPressed();
        }

    }

    // Events of type 12 belong to image compression
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCleanEnd(AppGroup event) {
        if (event.getType() != 12) {
            return;
        }
        spinnerIcon.clearAnimation();
        spinnerIcon.setVisibility(View.GONE);
        progressIcon.setVisibility(View.GONE);
        doneIcon.setVisibility(View.VISIBLE);
        waveView.setVisibility(View.VISIBLE);
        // The freed string is joined directly to the formatted total size, with no separator
        // added.
        sizeText.setText(getString(StringRes.freed) + StorageUtils.formatSize(event.getTotalSize()));
        // With 3 apps and count 2 the status is cleanedCount filled with "2". With 1 app and count
        // 1 it is cleaned. A count of 0 gives cleanedNothing in either case.
        if (event.getApps().size() > 1) {
            if (event.getCount() > 0) {
                statusText.setText(getString(StringRes.cleanedCount, "" + event.getCount()));
            } else {
                statusText.setText(StringRes.cleanedNothing);
            }
        } else {
            if (event.getCount() > 0) {
                statusText.setText(StringRes.cleaned);
            } else {
                statusText.setText(StringRes.cleanedNothing);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCleanProgress(CleanProgressEvent event) {
        if (event.getType() == 12) {
            // A progress of 45 gives the cleaning string followed by "45%..."; other event types
            // leave the text as it is.
            final String formatProgressString = getString(StringRes.cleaning)
                    + event.getProgress() + "%...";
            statusText.setText(formatProgressString);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCleanStart(ValueHolder<Integer> event) {
        if (event.getValue() == 12) {
            ToastUtils.show(this, getString(StringRes.startCleaning));
        }
    }

    @Override
    protected void onDestroy() {
        ExitDialogs.dismissDialog();
        // compressTask is created only in bindView, so it can still be null when the activity
        // finished early for lack of groups.
        if (compressTask != null) {
            compressTask.cancel();
        }
        super.onDestroy();
    }


    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        // The navigation bar style is reapplied only for translucent status styles, while the
        // status bar colour is reapplied on every theme change.
        if(isTranslucentStatusStyle()) {
            StatusBarUtils.setLightNavBar(this, isLightNavBar());
        }
        StatusBarUtils.setStatusBarColor(this, getStatusBarColor(), isLightStatusBar());
    }
}
