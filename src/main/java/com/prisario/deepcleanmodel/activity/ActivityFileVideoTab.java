/*
 * Shows video files for cleaner type 6 in a single tab with the tab bar hidden. start hands the
 * list over through BundleUtil under "key_data", and the screen finishes at once if the list is
 * empty. createFragment supplies an ImageTabProvider for the content, and AppGroup events of type
 * 6 remove their apps from the list.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.base2.BaseFragment;
import app.clean.event.AppGroup;
import util.BundleUtil;
import util.ListUtils;
import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import app.selmevio.CleanerFactory;
import app.filetab.ImageTabProvider;
import app.resources.StringRes;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ActivityFileVideoTab extends ActivityFileBaseTab {


    /**
     * The video list read back in interceptBeforeSetContentView, with an ArrayList cast.
     */
    private ArrayList<AppInfo> selectedItems;

    public static void start(Activity context, List<AppInfo> items) {
        Intent intent = new Intent(context, ActivityFileVideoTab.class);
        BundleUtil.put("key_data", items);
        context.startActivity(intent);
    }

    @Override
    protected BaseFragment createFragment() {
        // The fragment this screen uses is an ImageTabProvider.
        return new ImageTabProvider();
    }

    @Override
    public Cleaner createPresenter() {
        // Type 6 must match the value onEvent checks.
        return CleanerFactory.create(6);
    }

    @Override
    protected int getTitleResId() {
        return StringRes.video_title;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        selectedItems = (ArrayList<AppInfo>) BundleUtil.get("key_data", true);
        // An empty list closes the screen and returns true instead of going on to the base setup.
        if (ListUtils.getSize(selectedItems) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void initTabs(List<BaseFragment> list){
        // Only one tab is built, holding the whole list.
        addFragmentTab("FileVideo", list, selectedItems);
        addTitleTab(getResources().getString(StringRes.tab_all));
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        // Hidden after the super call, because a single tab needs no tab bar.
        tabLayout.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(AppGroup event) {
        // Removes the deleted apps from the list, but only for type 6 events once the list has
        // been read.
        if (event.getType() == 6 && selectedItems != null) {
            AppInfoFactory.removeAllItems(selectedItems, event.getApps());
        }
    }


}
