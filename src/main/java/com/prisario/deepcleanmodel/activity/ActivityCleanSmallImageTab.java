/*
 * Hosts the small-image list as a single fragment tab inside ActivityFileBaseTab, with groups
 * handed over by start() through BundleUtil under "key_data". With no groups the activity finishes
 * before any layout is set up. Otherwise initTabs flattens every group into one AppInfo list for
 * the ImageTabProvider fragment and adds a title tab, and bindView hides the tab strip. AppGroup
 * events of type 13, the same type as the presenter's Cleaner, remove cleaned items from the
 * stored groups.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base2.BaseFragment;
import app.clean.event.AppGroup;

import app.filetab.ImageTabProvider;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.model.entity.AppInfoGroup;

import java.util.ArrayList;
import java.util.List;

import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import app.selmevio.CleanerFactory;

import util.BundleUtil;
import util.ListUtils;

import org.greenrobot.eventbus.Subscribe;

import app.resources.StringRes;

public class ActivityCleanSmallImageTab extends ActivityFileBaseTab {
    private List<AppInfoGroup> groups;

    /**
     * Keeps the group order and each group's item order. An empty list of groups gives an empty
     * result.
     */
    private ArrayList<AppInfo> collectAppInfos(List<AppInfoGroup> groups) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (AppInfoGroup group : groups) {
            apps.addAll(group.getApps());
        }
        return apps;
    }

    public static void start(Activity activity, List<AppInfoGroup> appInfoGroups) {
        Intent intent = new Intent(activity, ActivityCleanSmallImageTab.class);
        BundleUtil.put("key_data", appInfoGroups);
        activity.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        return new ImageTabProvider();
    }

    @Override
    public Cleaner createPresenter() {
        return CleanerFactory.create(13);
    }

    @Override
    protected int getTitleResId() {
        return StringRes.cleaner_image_page_title;
    }

    @Override
    protected void initTabs(List<BaseFragment> fragments) {
        addFragmentTab("SmallImage", fragments, collectAppInfos(groups));
        addTitleTab(getResources().getString(StringRes.big_file));
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        groups = (List<AppInfoGroup>) BundleUtil.get("key_data", true);
        // An absent or empty list finishes the activity and returns true without calling super.
        if (ListUtils.size(groups) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(bundle);
    }

    @Subscribe
    public void onEvent(AppGroup appGroup) {
        // Only type 13 events are applied; the groups are updated in place without touching the
        // fragment.
        if (appGroup.getType() == 13) {
            if (groups != null) {
                AppInfoFactory.removeApps(groups, appGroup.getApps());
            }
        }
    }
}
