/*
 * Shows the app groups whose images can be compressed in a single CompressImageFragment tab, with
 * the tab strip hidden. The groups arrive through BundleUtil under "key_data" and are flattened
 * into one list for that tab. The clean button, or the first resume in the process, opens an info
 * dialog for the first app of the first non-empty group. cleanApps starts
 * ActivityCompressImageProgress with the full group list, and type 12 AppGroup events refresh the
 * groups through AppInfoFactory.fillGroups.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base2.BaseFragment;
import app.clean.dialog.AppInfoDialog;
import app.clean.event.AppGroup;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.List;

import fragment.CompressImageFragment;

import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;

import util.ListUtils;
import util.BundleUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.res.IdRes;
import app.resources.StringRes;

public class ActivityCompressImageTab extends ActivityFileBaseTab {
    private List<AppInfoGroup> groups;
    // Shared across instances: the info dialog is shown automatically only on the first resume
    private static boolean firstResume = true;

    /**
     * Returns app 0 of the first group whose count is above zero. For counts 0 and 3 that is the
     * second group's first app. It returns null when groups is null or every count is zero.
     */
    private AppInfo getFirstAppInfo() {
        if (groups != null) {
            for (AppInfoGroup groupInfo : groups) {
                if (groupInfo.getCount() > 0) {
                    return groupInfo.getApp(0);
                }
            }
        }
        return null;
    }

    /**
     * Joins the groups' app lists in group order, so groups of 2 and 3 apps give one list of 5.
     */
    private ArrayList<AppInfo> collectAppInfos(List<AppInfoGroup> groups) {
        ArrayList<AppInfo> result = new ArrayList<AppInfo>();
        for (AppInfoGroup group : groups) {
            result.addAll(group.getApps());
        }
        return result;
    }

    public static void start(Activity activity, List<AppInfoGroup> applist) {
        Intent intent = new Intent(activity, ActivityCompressImageTab.class);
        BundleUtil.put("key_data", applist);
        activity.startActivity(intent);
    }

    private void startCleanAction() {
        AppInfoDialog.showInfoDialog(this, getFirstAppInfo());
    }

    @Override
    protected BaseFragment createFragment() {
        return new CompressImageFragment();
    }

    @Override
    public Cleaner createPresenter() {
        return null;
    }


    @Override
    protected int getTitleResId() {
        return StringRes.compressImage;
    }

    @Override
    public void cleanApps(List<AppInfo> applist) {
        // The applist argument is ignored; the progress screen receives every group read at
        // startup.
        ActivityCompressImageProgress.start(this, groups);
    }

    @Override
    protected void initTabs(List<BaseFragment> fragments) {
        addFragmentTab("CompressImage", fragments, collectAppInfos(groups));
        addTitleTab(getResources().getString(StringRes.compressTab));
    }


    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        backButton.setVisibility(View.VISIBLE);
        // initTabs adds only one tab, so the tab strip is hidden.
        tabLayout.setVisibility(View.GONE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        groups = (List<AppInfoGroup>) BundleUtil.get("key_data", true);
        // An empty group list finishes the activity before any layout, fragment or tab is built.
        if (ListUtils.size(groups) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.cleanButton) {
            startCleanAction();
        } else {
            super.onClick(v);
        }
    }

    // Type 12 is the image compression clean
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppGroup event) {
        // The null check covers events that arrive before the groups have been read.
        if (event.getType() == 12 && groups != null) {
            AppInfoFactory.fillGroups(groups, event.getApps());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            startCleanAction();
        }
    }

}
