/*
 * Bottom sheet of actions for one Item: edit, download, share its URL or delete it. Each action
 * closes the sheet first and then hands off to another dialog or helper. The item is kept both in
 * a field and as a serialized "item" argument, so a sheet recreated through the no-argument
 * constructor can restore it in readArguments.
 */
package app.dialog4;

import android.os.Bundle;

import util.IntentUtils;
import app.res.DrawableRes;
import app.resources.StringRes;
import app.sheet.ItemSheet;
import app.sheet.TintedItemSheet;
import app.transfer.DownloadHelper;
import app.watchlist.WatchEditDialog;
import util.ListUtils;

import app.model.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailDialog extends TintedItemSheet {

    private Item config;

    /** Used when the system recreates the sheet; the item comes back in readArguments. */
    public ItemDetailDialog() {
    }

    /**
     * Storing the item in the arguments as well as the field is what lets a recreated sheet get it
     * back.
     */
    public ItemDetailDialog(Item item) {
        this.config = item;
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        setArguments(args);
    }

    @Override
    public void readArguments(Bundle args) {
        // Only a recreated sheet lacks its item.
        if (config == null) config = (Item) args.getSerializable("item");
    }

    @Override
    protected List<ItemSheet.ItemEntry> buildItems() {
        List<ItemSheet.ItemEntry> items = new ArrayList<>();
        items.add(ItemSheet.ItemEntry.create(StringRes.edit, DrawableRes.icEdit));
        items.add(ItemSheet.ItemEntry.create(StringRes.download, DrawableRes.icDownload));
        items.add(ItemSheet.ItemEntry.create(StringRes.share, DrawableRes.icShare));
        items.add(ItemSheet.ItemEntry.create(StringRes.delete, DrawableRes.icDelete));
        return items;
    }

    @Override
    protected void onItemClick(ItemSheet.ItemEntry entry) {
        dismiss();
        // Entries are matched by their title resource, so each entry built in buildItems needs a
        // distinct title.
        if (entry.getTitleRes() == StringRes.edit) {
            WatchEditDialog.newInstance(config).show(activity.getSupportFragmentManager(), null);
        } else if (entry.getTitleRes() == StringRes.download) {
            DownloadHelper.startDownload(activity, config.getUrl());
        } else if (entry.getTitleRes() == StringRes.share) {
            IntentUtils.shareText(activity, config.getUrl());
        } else if (entry.getTitleRes() == StringRes.delete) {
            // Delete goes through ConfirmDeleteDialog with a one-element list, so the user
            // confirms before anything is removed.
            ConfirmDeleteDialog.newInstance(ListUtils.toList(config)).show(activity.getSupportFragmentManager(), null);
        }
    }

    @Override
    protected String getHeaderTitle() {
        return config.getTitle();
    }
}
