/*
 * Shows the SD-card cleanup screen in its tab layout, with eight category rows each bound to a
 * numeric type code and a list of found files. Its logic matches ActivityFileCleanSDCardMenu line
 * for line except for the layout it inflates, so changes to type codes or rows belong in both.
 * initViews wires the rows, and distributeData plus the delete and result events all end in
 * refreshAllItems, which recomputes each row's count and size. A tap on a row opens that row's
 * category by code.
 */
package com.prisario.deepcleanmodel.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.clean.event.AppGroup;
import app.clean.event.DeleteEvent;
import app.selmevio.AppInfoFactory;
import app.filetools.StorageUtils;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.SelmeVioItemView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 清理 SD卡
 */
public class ActivityFileCleanSDCardTab extends ActivityFileCleanSDCardBase {

    /**
     * Row views for the eight categories. They are null until initViews assigns them, and
     * updateItem relies on every one being set.
     */
    private SelmeVioItemView loadedItem;
    private SelmeVioItemView videoItem;
    private SelmeVioItemView downloadItem;
    private SelmeVioItemView imageItem;
    private SelmeVioItemView documentItem;
    private SelmeVioItemView otherItem;
    private SelmeVioItemView textItem;
    private SelmeVioItemView archiveItem;

    /**
     * Starts this screen from any Context with an Intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent=new Intent(context, ActivityFileCleanSDCardTab.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        // The only difference from the menu variant is this layout, which must still contain all
        // eight row IDs used below.
        return LayoutRes.activity_sdcard_tab;
    }

    @Override
    protected void initViews() {
        // Runs the superclass setup first, then binds each row and registers this activity as its
        // listener so taps arrive in onClick. A missing ID would leave a null field and make the
        // next call throw.
        super.initViews();
        loadedItem = findViewById(IdRes.loaded_item);
        loadedItem.setOnClickListener(this);
        videoItem = findViewById(IdRes.video_item);
        videoItem.setOnClickListener(this);
        imageItem = findViewById(IdRes.image_item);
        imageItem.setOnClickListener(this);
        documentItem = findViewById(IdRes.document_item);
        documentItem.setOnClickListener(this);
        archiveItem = findViewById(IdRes.archive_item);
        archiveItem.setOnClickListener(this);
        textItem = findViewById(IdRes.text_item);
        textItem.setOnClickListener(this);
        otherItem = findViewById(IdRes.other_item);
        otherItem.setOnClickListener(this);
        downloadItem = findViewById(IdRes.download_item);
        downloadItem.setOnClickListener(this);
    }

    @Override
    protected void distributeData() {
        // The refresh follows the superclass step, so it reads the category lists after that step
        // has run.
        super.distributeData();
        refreshAllItems();
    }

    // 按分类类型刷新各条目的数量与大小
    private void refreshAllItems() {
        // Group lists feed types 14, 12, 13 and 15, and item lists feed 6, 5, 7 and 8. The calls
        // do not depend on each other.
        updateItem(14, groupsOfType14);
        updateItem(6, itemsOfType6);
        updateItem(5, itemsOfType5);
        updateItem(7, itemsOfType7);
        updateItem(12, groupsOfType12);
        updateItem(13, groupsOfType13);
        updateItem(15, groupsOfType15);
        updateItem(8, itemsOfType8);
    }

    /**
     * Accepts any list of AppInfo subtypes. It computes the count and byte total, formats the
     * total once, and pushes the list, summary, count label and size label into the row picked by
     * type.
     */
    private <T extends AppInfo> void updateItem(int type, List<T> list) {
        int count = AppInfoFactory.countItems(list, true);
        long selectedSize = AppInfoFactory.sumGroupedSize(list, true);
        // One formatted string serves both the summary and the size label, so they cannot diverge.
        String summerySize = StorageUtils.formatSize(selectedSize);
        // Unknown types fall through every case and change nothing.
        switch (type) {
            case 14:
                loadedItem.setData(type, list);
                loadedItem.setSummery(getString(StringRes.loaded_summary, count, summerySize));
                loadedItem.setSummeryCount(getString(StringRes.loaded_count, count));
                loadedItem.setSummerySize(summerySize);
                break;
            case 6:
                videoItem.setData(type, list);
                videoItem.setSummery(getString(StringRes.video_summary, count, summerySize));
                videoItem.setSummeryCount(getString(StringRes.video_count, count));
                videoItem.setSummerySize(summerySize);
                break;
            case 12:
                imageItem.setData(type, list);
                imageItem.setSummery(getString(StringRes.image_summary, count, summerySize));
                imageItem.setSummeryCount(getString(StringRes.image_count, count));
                imageItem.setSummerySize(summerySize);
                break;
            // Types 5, 13 and 8 format their summary from the size alone, while the rest pass
            // count and size. The argument count has to fit each resource's placeholders.
            case 5:
                archiveItem.setData(type, list);
                archiveItem.setSummery(getString(StringRes.archive_summary, summerySize));
                archiveItem.setSummeryCount(getString(StringRes.archive_count, count));
                archiveItem.setSummerySize(summerySize);
                break;
            case 7:
                documentItem.setData(type, list);
                documentItem.setSummery(getString(StringRes.document_summary, count, summerySize));
                documentItem.setSummeryCount(getString(StringRes.document_count, count));
                documentItem.setSummerySize(summerySize);
                break;
            case 13:
                textItem.setData(type, list);
                textItem.setSummery(getString(StringRes.text_summary, summerySize));
                textItem.setSummeryCount(getString(StringRes.text_count, count));
                textItem.setSummerySize(summerySize);
                break;
            case 8:
                downloadItem.setData(type, list);
                downloadItem.setSummery(getString(StringRes.download_summary, summerySize));
                downloadItem.setSummeryCount(getString(StringRes.download_count, count));
                downloadItem.setSummerySize(summerySize);
                break;
            case 15:
                otherItem.setData(type, list);
                otherItem.setSummery(getString(StringRes.other_summary, count, summerySize));
                otherItem.setSummeryCount(getString(StringRes.other_count, count));
                otherItem.setSummerySize(summerySize);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Translates the tapped row's ID into the type code shared with updateItem; for example,
        // the image row opens 12. Other IDs are ignored.
        int id = v.getId();
        if (id == IdRes.loaded_item) {
            openCategory(14);
        } else if (id == IdRes.video_item) {
            openCategory(6);
        } else if (id == IdRes.image_item) {
            openCategory(12);
        } else if (id == IdRes.document_item) {
            openCategory(7);
        } else if (id == IdRes.archive_item) {
            openCategory(5);
        } else if (id == IdRes.text_item) {
            openCategory(13);
        } else if (id == IdRes.other_item) {
            openCategory(15);
        } else if (id == IdRes.download_item) {
            openCategory(8);
        }
    }

    @Subscribe
    @Override
    public void onEventDeleteCallback(DeleteEvent event) {
        // Recomputes all rows after the base delete handling so the shown totals follow the
        // shrunken lists.
        super.onEventDeleteCallback(event);
        refreshAllItems();
    }

    @Subscribe
    @Override
    public void onEventResult(AppGroup event) {
        // Base handling first, then the event's apps are removed from all eight lists, then one
        // refresh.
        super.onEventResult(event);
        // Group-shaped lists use removeItemsFromGroups and flat lists use removeAllItems. Each
        // list must go through the call that matches its shape.
        AppInfoFactory.removeItemsFromGroups(groupsOfType14, event.getApps());
        AppInfoFactory.removeItemsFromGroups(groupsOfType13, event.getApps());
        AppInfoFactory.removeItemsFromGroups(groupsOfType12, event.getApps());
        AppInfoFactory.removeItemsFromGroups(groupsOfType15, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType8, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType6, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType7, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType5, event.getApps());
        // Refreshing once after every removal recomputes each row against the final lists.
        refreshAllItems();
    }
}
