/*
 * Shows downloaded files for cleaner type 8, split into tabs by media type. start passes the list
 * through BundleUtil under "key_data". interceptBeforeSetContentView reads it back and finishes
 * when it is empty. initTabs adds an All tab and then one tab for each non-empty media bucket.
 * AppGroup events of type 8 remove their apps from the full list.
 */
package com.prisario.deepcleanmodel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.base2.BaseFragment;
import app.clean.event.AppGroup;
import util.BundleUtil;
import util.ListUtils;
import app.selmevio.AppInfoFactory;
import app.selmevio.Cleaner;
import app.selmevio.CleanerFactory;
import app.resources.StringRes;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ActivityFileDownloadTab extends ActivityFileBaseTab {

    /**
     * The complete download list, shown in the All tab and split into the media buckets.
     */
    private ArrayList<AppInfo> selectedItems;

    public static void start(Activity context, List<AppInfo> items) {
        Intent intent = new Intent(context, ActivityFileDownloadTab.class);
        // Stored in BundleUtil rather than the Intent. It is read back with an ArrayList cast, so
        // an ArrayList is expected.
        BundleUtil.put("key_data", items);
        context.startActivity(intent);
    }

    @Override
    public Cleaner createPresenter() {
        // Type 8 matches the filter in onEvent.
        return CleanerFactory.create(8);
    }

    @Override
    protected int getTitleResId() {
        return StringRes.download_title;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        selectedItems = (ArrayList<AppInfo>) BundleUtil.get("key_data", true);
        // With zero entries there is nothing to show, so the activity finishes and returns true.
        if (ListUtils.getSize(selectedItems) == 0) {
            finish();
            return true;
        }
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void initTabs(List<BaseFragment> list) {
        // The All tab always comes first, each fragment followed by its title.
        addFragmentTab("FileDownloadAll", list, selectedItems);
        addTitleTab(getResources().getString(StringRes.tab_all));
        ArrayList<AppInfo> others = new ArrayList<>();
        ArrayList<AppInfo> videos = new ArrayList<>();
        ArrayList<AppInfo> photos = new ArrayList<>();
        ArrayList<AppInfo> audios = new ArrayList<>();
        for (AppInfo item : selectedItems) {
            // 媒体类型：1 图片，2 音频，3 视频
            switch (item.getMediaType()) {
                case 2:
                    audios.add(item);
                    break;
                case 3:
                    videos.add(item);
                    break;
                case 1:
                    photos.add(item);
                    break;
                // Any media type other than 1, 2 or 3, for example 0, falls here and lands in
                // others.
                default:
                    others.add(item);
                    break;
            }
        }

        // Empty buckets get no tab. The order after All is Other, Videos, Images, Audio, which
        // differs from the order the buckets are declared in.
        if (ListUtils.getSize(others) > 0) {
            addFragmentTab("FileDownloadOther", list, others);
            addTitleTab(getResources().getString(StringRes.tab_other));
        }
        if (ListUtils.getSize(videos) > 0) {
            addFragmentTab("FileDownloadVideos", list, videos);
            addTitleTab(getResources().getString(StringRes.tab_videos));
        }
        if (ListUtils.getSize(photos) > 0) {
            addFragmentTab("FileDownloadImage", list, photos);
            addTitleTab(getResources().getString(StringRes.tab_images));
        }
        if (ListUtils.getSize(audios) > 0) {
            addFragmentTab("FileDownloadAudio", list, audios);
            addTitleTab(getResources().getString(StringRes.tab_audio));
        }
    }

    @Subscribe
    public void onEvent(AppGroup event) {
        // Only type 8 events with a loaded list are applied, and only the full list is trimmed,
        // not the per-media buckets.
        if (event.getType() == 8 && selectedItems != null) {
            AppInfoFactory.removeAllItems(selectedItems, event.getApps());
        }
    }
}
