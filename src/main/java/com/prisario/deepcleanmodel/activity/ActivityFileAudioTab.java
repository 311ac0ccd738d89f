/*
 * Shows a list of audio entries on a screen with one tab. The caller's list travels through
 * DataHolder under "key_data": start stores it, and interceptBeforeSetContentView reads it back
 * before the layout is set and closes the screen if the list is empty. The tab strip is hidden.
 * While the screen is open, AppGroup events of type 5 remove the cleaned entries from the held
 * list.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import common.CollectionUtil;
import common.DataHolder;
import app.clean.event.AppGroup;
import app.base2.BaseFragment;
import res.Strings;
import scanner.AppInfoUtil;
import scanner.Scanner;
import scanner.ScannerFactory;

public class ActivityFileAudioTab extends ActivityFileBaseTab {

    private ArrayList<AppInfo> audioItems;

    public static void start(Activity activity, List<AppInfo> data) {
        Intent intent = new Intent(activity, ActivityFileAudioTab.class);
        // The list is stored before startActivity so it is in place when the new screen reads it
        // under the same key.
        DataHolder.put("key_data", data);
        activity.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return Strings.audio_title;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        audioItems = (ArrayList<AppInfo>) DataHolder.get("key_data", true);
        // An empty list ends the screen at once, and true is returned in place of the super
        // result.
        if (CollectionUtil.size(audioItems) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public Scanner createPresenter() {
        return ScannerFactory.create(5);
    }

    @Override
    protected void initTabs(List<BaseFragment> pages) {
        addFragmentTab("FileAudio", pages, audioItems);
        addTitleTab(getResources().getString(Strings.audio_tab_title));
    }

    @Subscribe
    public void onEvent(AppGroup eventBean) {
        // Type 5 is the number passed to ScannerFactory in createPresenter. Events of other types
        // are ignored, and so are events that arrive when no list was read.
        if (eventBean.getType() == 5 && audioItems != null) {
            AppInfoUtil.removeItems(audioItems, eventBean.getCleanedList());
        }
    }
}
