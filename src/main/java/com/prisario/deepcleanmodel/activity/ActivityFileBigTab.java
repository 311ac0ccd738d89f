/*
 * Tabbed version of the big-file screen. An "All" tab holds every group's items, followed by one
 * tab per group. The groups arrive through BundleUtil under "key_data" and are read back before
 * the content view is set, and an empty list finishes the activity. Events of type 8 remove the
 * cleaned apps from the groups.
 */
package com.prisario.deepcleanmodel.activity;

import app.clean.dialog.CleanConfirmDialog;
import app.clean.event.AppGroup;
import scanner.ScanCleaner;
import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import util.BundleUtil;
import util.ListUtils;
import org.greenrobot.eventbus.Subscribe;
import app.resources.StringRes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base2.BaseFragment;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.List;

public class ActivityFileBigTab extends ActivityFileBaseTab {

    private List<AppInfoGroup> groups;

    public static void start(Activity activity, List<AppInfoGroup> data) {
        Intent intent = new Intent(activity, ActivityFileBigTab.class);
        BundleUtil.put("key_data", data);
        activity.startActivity(intent);
    }

    @Override
    public Cleaner createPresenter() {
        return new ScanCleaner();
    }

    @Override
    protected void initTabs(List<BaseFragment> tabList) {
        // Each fragment and its title are added as a pair, "All" first, so tab indexes match page
        // indexes. Per-group tags are made unique with the group's hashCode.
        addFragmentTab("FileBigAll", tabList, collectAppInfos(groups));
        addTitleTab(getResources().getString(StringRes.ALL));
        for (AppInfoGroup group : groups) {
            addFragmentTab("FileBig" + group.hashCode(), tabList, (ArrayList<AppInfo>) group.getAppInfos());
            addTitleTab(group.getTitle());
        }
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        CleanConfirmDialog.showSelectDialog(this);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        groups = (List<AppInfoGroup>) BundleUtil.get("key_data", true);
        if (ListUtils.size(groups) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Subscribe
    public void onEvent(AppGroup appGroup) {
        if (appGroup.getType() == 8 && groups != null) {
            AppInfoFactory.removeApps(groups, appGroup.getApps());
        }
    }

    /**
     * Flattens the groups in order. For example, groups holding 2 and 3 items give one list of 5
     * for the "All" tab.
     */
    private ArrayList<AppInfo> collectAppInfos(List<AppInfoGroup> groips) {
        ArrayList<AppInfo> list = new ArrayList<>();
        for (AppInfoGroup group : groips) {
            list.addAll(group.getAppInfos());
        }
        return list;
    }
}
