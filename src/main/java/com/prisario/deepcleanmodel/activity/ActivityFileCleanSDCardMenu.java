/*
 * Shows the SD-card cleanup menu as eight category rows, each tied to one numeric type code and
 * one list of found files. initViews wires the rows to click handling. distributeData and both
 * event handlers end in refreshAllItems, which recomputes every row's count and formatted size
 * from the current lists. A tap on a row passes that row's type code to openCategory. The same
 * codes appear in refreshAllItems, updateItem, onClick and onEventResult, so a code changed in one
 * of them must be changed in all four.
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
 * 清理 SD卡 菜单
 */
public class ActivityFileCleanSDCardMenu extends ActivityFileCleanSDCardBase {

    /**
     * Row views, one per category. They stay null until initViews runs, so refreshAllItems must
     * not be reached before then or updateItem will dereference null.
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
     * Launches this screen from any Context with a plain Intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent=new Intent(context, ActivityFileCleanSDCardMenu.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_sdcard_menu;
    }

    @Override
    protected void initViews() {
        // The super call runs first. Each row is then looked up and given this activity as its
        // click listener, which is how taps reach onClick. If the layout lacks one of these IDs,
        // findViewById returns null and the following setOnClickListener throws.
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
        // The superclass step runs before the refresh, so the rows show the lists as they stand
        // once that step has finished.
        super.distributeData();
        refreshAllItems();
    }

    // 按分类类型刷新各条目的数量与大小
    private void refreshAllItems() {
        // Four codes (14, 12, 13, 15) pass group lists and four (6, 5, 7, 8) pass flat item lists.
        // Each call is independent, so their order only decides which row is updated first.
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
     * Generic over the AppInfo subtype so that both group lists and item lists fit. It derives a
     * count and a byte total from the list, formats the total once, then writes the list, a
     * summary, a count label and the size label to the row chosen by type.
     */
    private <T extends AppInfo> void updateItem(int type, List<T> list) {
        int count = AppInfoFactory.countItems(list, true);
        long selectedSize = AppInfoFactory.sumGroupedSize(list, true);
        // The formatted size is built once and reused in both the summary text and the size label,
        // so the two always agree.
        String summerySize = StorageUtils.formatSize(selectedSize);
        // A type with no case leaves every row untouched. A new category needs a case here as well
        // as a row field and an entry in onClick.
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
            // Archive, text and download summaries (types 5, 13 and 8) receive only the size
            // argument, while the other five receive count and size. The arguments passed must
            // match the placeholders in each string resource.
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
        // Each row ID maps to the same type code that updateItem uses for that row; for example,
        // the video row opens category 6. A view with none of these IDs does nothing.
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
        // After the base handling of a delete, every row is recomputed so that counts and sizes
        // reflect what the lists still hold.
        super.onEventDeleteCallback(event);
        refreshAllItems();
    }

    @Subscribe
    @Override
    public void onEventResult(AppGroup event) {
        // The base handling runs first. The event's apps are then stripped from all eight lists,
        // and the rows are refreshed once at the end.
        super.onEventResult(event);
        // Group lists (14, 13, 12, 15) go through removeItemsFromGroups and flat item lists (8, 6,
        // 7, 5) go through removeAllItems. Each category's list must use the call that matches its
        // shape.
        AppInfoFactory.removeItemsFromGroups(groupsOfType14, event.getApps());
        AppInfoFactory.removeItemsFromGroups(groupsOfType13, event.getApps());
        AppInfoFactory.removeItemsFromGroups(groupsOfType12, event.getApps());
        AppInfoFactory.removeItemsFromGroups(groupsOfType15, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType8, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType6, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType7, event.getApps());
        AppInfoFactory.removeAllItems(itemsOfType5, event.getApps());
        // Placed after all eight removals, so each row is recomputed once against the final lists
        // rather than once per list.
        refreshAllItems();
    }
}
