/*
 * Shows the user's browsing history grouped by date and lets the user open an entry, toggle its
 * favorite state, share it, delete it, or enter a multi-select edit mode with a batch bar at the
 * bottom. History comes from getAsyncData() and reaches the list in onAsyncDataLoaded();
 * registerBus() runs on first setup and after deletions. The fields editMode, selectedItems and
 * allSelected are shared selection state: updateSelectionUi() syncs the batch bar and
 * refreshAdapter() syncs the rows. Favorite taps update the row at once and reach the database
 * later through DelayedToggleHandler. Edit mode and the loaded lists are saved to BundleUtil and
 * restored in initViews().
 */
package app.bookmark3;

import com.prisario.browser.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import app.browser.ui.SearchPanel;
import app.browser.ui.WebViewManager;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils;
import app.browser.util.BrowserUtils2;
import app.dialog3.DialogHelper;
import app.dialogs.OptionPopup;
import app.data2.DeleteItemEvent;
import app.data2.OpenFileEvent;
import app.data2.ShareSelectedEvent;
import app.data2.ShareSelectedTextEvent;
import app.data2.UpdateItemEvent;
import org.greenrobot.eventbus.EventBus;
import app.adapter3.HistoryAdapter;
import app.ui.callback.ItemEventListener;
import app.storage2.BrowserDatabase;
import app.tabs.ThemeAwareFragment;
import app.util.BackgroundExecutor;
import util.BundleUtil;
import app.util.FileOpener;
import util.ListUtils;
import util.ToastUtils;
import theme.ThemeManager;
import ui.holder.HistoryViewHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryStyleBFragment extends ThemeAwareFragment implements View.OnClickListener, ItemEventListener {
    /**
     * Key under which onSaveInstanceState() stores every adapter item; initViews() reads it back
     * to restore the list without a database read.
     */
    private final String fragmentKey = "activity.fragment.HistoryStyleBFragment";

    /**
     * Key for the saved selection, which onAsyncDataLoaded() reads only when edit mode was
     * restored.
     */
    private final String selectedDataKey = "activity.fragment.HistoryStyleBFragment.SELECT_DATA_KEY";

    /**
     * One handler serves every row; its messages use the row's layout position plus 100 as the
     * what code, so each row is debounced on its own.
     */
    private final DelayedToggleHandler delayedHandler = new DelayedToggleHandler();

    public HistoryAdapter adapter;

    private View emptyView;

    private AppCompatImageView headerIcon;

    public SearchPanel batchHelper;

    /**
     * Replaced by the restored list after recreation and cleared by exitEditMode();
     * refreshAdapter() passes this same reference to the adapter.
     */
    public ArrayList<UserHistoryItem> selectedItems;

    private boolean editMode;

    private View batchBar;

    private TextView selectAllLabel;

    private AppCompatImageView selectAllIcon;

    private ViewGroup shareButton;

    private ViewGroup deleteButton;

    /**
     * Cached by updateSelectionUi() and read by the select-all click to decide whether that tap
     * selects everything or nothing.
     */
    private boolean allSelected;




    /**
     * Joins each item as its getTitle() value then its getUrl() value, one per line; for two items the result
     * is "title1\nurl1\ntitle2\nurl2" once the trailing newline is removed.
     */
    private String buildShareText(List<UserHistoryItem> items) {
        String separator = "\n";
        StringBuilder builder = new StringBuilder();
        for (UserHistoryItem item : items) {
            builder.append(item.getTitle());
            builder.append(separator);
            builder.append(item.getUrl());
            builder.append(separator);
        }

        // For any non-empty list the loop leaves one trailing newline, and removing the last
        // separator trims it.
        int lastPosition = builder.lastIndexOf(separator);
        builder.deleteCharAt(lastPosition);
        return String.valueOf(builder);
    }

    /**
     * The adapter sees edit mode and the selection only through these setters, so this must run
     * after either changes; the null check covers calls made before initViews() created the
     * adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Derives the batch-bar state from the selection count. Example: with 3 of 3 items selected,
     * allSelected becomes true, the box shows checked in the accent color and the label reads
     * deselect-all; with 0 selected, share and delete are disabled. It does not redraw rows, so
     * callers that change rows also call refreshAdapter().
     */
    private void updateSelectionUi() {
        int selectedCount = ListUtils.count(selectedItems);

        // update title and count on parent fragment
        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment)getParentFragment()).updateSelectedCount(selectedCount);
        }

        allSelected = selectedCount == adapter.getAllItems().size();

        selectAllIcon.setImageResource(allSelected ? R.drawable.ic_check_box : R.drawable.ic_check_box_outline);
        selectAllIcon.setColorFilter(allSelected ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getTextColorTertiary());
        selectAllLabel.setText(allSelected ? R.string.menu_deselect_all : R.string.menu_select_all);

        boolean active = selectedCount != 0;
        shareButton.setEnabled(active);
        ThemeManager.getInstance().applyView(shareButton, active);
        deleteButton.setEnabled(active);
        ThemeManager.getInstance().applyView(deleteButton, active);
    }


    private void toggleFavorite(final HistoryViewHolder holder) {
        // getBookmarkState() of 0 means the item is not a favorite, and setBookmarkState() writes the new state. The icon is
        // updated at once, while the database write waits in the delayed handler.
        if (holder.item.getBookmarkState() == 0L) {
            holder.item.setBookmarkState(1);
            holder.markView.setSelected(true);
        } else {
            holder.item.setBookmarkState(0);
            holder.markView.setSelected(false);
        }

        // Cancelling the pending message for this row makes rapid taps collapse into one write 300
        // ms after the last tap. For example, row 4 uses what code 104.
        delayedHandler.removeMessages(holder.getLayoutPosition() + 100);
        Message message = delayedHandler.obtainMessage();
        message.what = holder.getLayoutPosition() + 100;
        // handleMessage() accepts only messages with arg1 of 100 and a what code of at least 100.
        message.arg1 = 100;
        // The handler reads getBookmarkState() on this same item object when the delay ends, so it stores the
        // state as it stood after the last tap, not the state at the time of posting.
        message.obj = holder.item;
        delayedHandler.sendMessageDelayed(message, 300);
    }

    /**
     * Wraps one item in a list so startShareIntent() can be reused. Clearing afterwards is safe
     * because the share text was already built inside that call.
     */
    private void shareItem(UserHistoryItem item) {
        List<UserHistoryItem> temp = new ArrayList<>();
        temp.add(item);
        startShareIntent(temp);
        temp.clear();
    }

    /**
     * Returns false so the touch is not consumed and normal click handling goes on.
     */
    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View v, int p, MotionEvent m) {
        return false;
    }
    /**
     * Request code 800 lets onActivityResult() leave edit mode when the chooser returns. The text
     * is built from the items as they are at call time.
     */
    private void startShareIntent(List<UserHistoryItem> items) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, activity.getString(R.string.menu_share));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildShareText(items));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.menu_share)), 800);
    }


    /**
     * The two label arrays differ only in the first entry. Switch cases are indexed by position in
     * the array, so labels and cases must keep the same order.
     */
    private void showItemMenu(final HistoryViewHolder holder, View anchor, boolean favorite) {
        int[] items;
        if (favorite) {
            items = new int[]{
                    R.string.menu_un_favorite,
                    R.string.menu_delete,
                    R.string.menu_update,
                    R.string.menu_search_in_home,
                    R.string.open_with,
                    R.string.menu_share,
                    R.string.menu_remove_history,
            };
        } else {
            items = new int[]{
                    R.string.menu_favorite,
                    R.string.menu_delete,
                    R.string.menu_update,
                    R.string.menu_search_in_home,
                    R.string.open_with,
                    R.string.menu_share,
                    R.string.menu_remove_history,
            };
        }

        final OptionPopup menu = new OptionPopup(activity, items, true);
        menu.setDismissListener(new OptionPopup.DismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        menu.setItemListener(new OptionPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0: // Add/Remove Bookmark
                        toggleFavorite(holder);
                        break;
                    case 1:
                        // Posts the item's URL and closes the activity, so whatever handles the
                        // event acts after this screen is gone.
                        EventBus.getDefault().post(new DeleteItemEvent(holder.item.getUrl()));
                        activity.finish();
                        break;
                    case 2:
                        EventBus.getDefault().post(new UpdateItemEvent(holder.item.getUrl()));
                        break;
                    case 3:
                        EventBus.getDefault().post(new OpenFileEvent(holder.item.getUrl()));
                        activity.finish();
                        break;
                    case 4: // Open With
                        FileOpener.copyToClipboard(activity, holder.item.getUrl());
                        ToastUtils.show(activity, R.string.app_select_action_tip);
                        break;
                    case 5: // Share
                        shareItem(holder.item);
                        break;
                    case 6: // Remove History
                        BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
                            @Override
                            public void onPositive() {
                                // The row is removed from the database first; registerBus() then
                                // runs, as it does after the batch delete.
                                BrowserDatabase.getInstance().deleteHistoryItem(holder.item);
                                registerBus();
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onDismiss() {
                            }
                        }, getString(R.string.remove_history_confirm));
                        break;
                }
            }
        });

        // The popup's vertical offset is the anchor's y position on screen, so the menu lines up
        // with the row that was tapped.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        menu.showAt(anchor, Gravity.TOP | Gravity.END, 0, location[1]);
    }

    /**
     * The checkbox state read before the flip decides whether the item is added to or removed from
     * the selection. The checkbox and the list therefore change together, and the batch bar is
     * refreshed afterwards.
     */
    private void toggleItemSelection(HistoryViewHolder holder) {
        boolean selected = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!selected);
        if (!selected) {
            selectedItems.add(holder.item);
        } else {
            selectedItems.remove(holder.item);
        }
        updateSelectionUi();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_history_style_b;
    }

    /**
     * Each view creation starts outside edit mode with an empty selection; saved state may then
     * switch edit mode back on.
     */
    @Override
    protected void initViews(View v, LayoutInflater inflater, Bundle savedInstanceState) {
        editMode = false;
        selectedItems = new ArrayList<>();
        RecyclerView list = v.findViewById(R.id.recent_files_list);
        list.setHasFixedSize(true);
        list.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new HistoryAdapter(activity);
        adapter.setEditMode(editMode);
        adapter.setItemEventListener(this);
        list.setAdapter(adapter);

        batchBar = v.findViewById(R.id.batch_bar);

        // 全选
        v.findViewById(R.id.select_all_container).setOnClickListener(this);
        selectAllIcon = v.findViewById(R.id.select_all_icon);
        selectAllLabel = v.findViewById(R.id.select_all_label);

        shareButton = v.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);

        deleteButton = v.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);

        v.findViewById(R.id.more_btn).setOnClickListener(this);

        emptyView = v.findViewById(R.id.home_empty);
        headerIcon = v.findViewById(R.id.home_empty_icon);

        // With no saved state or no cached list, loading goes through registerBus(). Otherwise the
        // edit flag is restored first, because onAsyncDataLoaded() reads editMode to decide
        // whether to restore the selection.
        Object cache = BundleUtil.get(fragmentKey, true);
        if (savedInstanceState == null || cache == null) {
            registerBus();
        } else {
            editMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", editMode);
            onAsyncDataLoaded(cache);
        }
    }

    @Override
    protected Object getAsyncData() {
        // Returns the full history list, which onAsyncDataLoaded() casts to a List of
        // UserHistoryItem.
        return BrowserDatabase.getInstance().getUserHistory();
    }

    @Override
    protected void onAsyncDataLoaded(Object object) {
        if (adapter != null) {
            List<UserHistoryItem> dates = (List<UserHistoryItem>) object;
            // setItems() receives the list grouped by date for display, while setVisibleItems()
            // receives the flat list as loaded.
            adapter.setItems(BrowserUtils.groupHistoryByDate(activity, dates));
            adapter.setVisibleItems(dates);

            refreshAdapter();

            // The parent's title is refreshed after each load, and an open search panel reloads
            // its history as well.
            if (getParentFragment() instanceof HostFragment) {
                ((HostFragment)getParentFragment()).refreshTitle();
            }
            if (batchHelper != null) {
                batchHelper.refreshHistory();
            }

            if (editMode) {
                // A restored selection replaces the current list only when one was saved.
                // enterEditMode() still does nothing if the loaded list is empty.
                ArrayList<UserHistoryItem> objects = (ArrayList<UserHistoryItem>) BundleUtil.get(selectedDataKey, true);
                if (objects != null) {
                    selectedItems = objects;
                }
                enterEditMode();
            }

            // The empty view tracks the adapter's item count after every load.
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        headerIcon.setImageResource(R.drawable.ic_history_white);
    }

    /**
     * Does nothing on an empty list, so the batch bar never appears with nothing to select. Edit
     * mode and the search panel cannot be open together, so an active panel is closed here, just
     * as startBatchSelection() leaves edit mode first.
     */
    public void enterEditMode() {
        if (adapter.getItemCount() == 0) {
            return;
        }
        editMode = true;
        updateSelectionUi();

        // update title on parent fragment
        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment)getParentFragment()).setBatchMode(true);
        }

        batchBar.setVisibility(View.VISIBLE);
        refreshAdapter();

        if (isBatchHelperActive()) stopBatchSelection();
    }

    /**
     * Builds a new SearchPanel on each call, bound to the parent's search container and this
     * fragment's root view. It does this only when the parent is a HostFragment; otherwise
     * batchHelper keeps its old value.
     */
    public void startBatchSelection() {
        if (editMode) exitEditMode();

        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment)getParentFragment()).setSearchMode(true);

            batchHelper = new SearchPanel(this, ((HostFragment)getParentFragment()).searchContainer, rootView);
            batchHelper.resetSearchUi();
            batchHelper.updateBackground();
            batchHelper.refreshHistory();
            batchHelper.enterSearchMode();
        }
    }

    /**
     * The selection is cleared before updateSelectionUi() runs, so the count reads 0, share and
     * delete turn off, and the parent's count is reset.
     */
    public void exitEditMode() {
        if (!editMode) {
            return;
        }
        // reset and hide
        editMode = false;
        selectedItems.clear();
        updateSelectionUi();

        // update title on parent fragment
        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment)getParentFragment()).setBatchMode(false);
        }

        batchBar.setVisibility(View.GONE);
        refreshAdapter();
    }

    /**
     * batchHelper is kept after the panel closes, so isBatchHelperActive() depends on
     * isSearchActive() rather than on a null check.
     */
    public void stopBatchSelection() {
        if (batchHelper != null) {
            batchHelper.exitSearchMode();
        }

        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment)getParentFragment()).setSearchMode(false);
        }

        // The empty view is shown only when an adapter exists and holds no items.
        emptyView.setVisibility(adapter == null || adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isBatchHelperActive() {
        // True only when a panel exists and reports that its search is active.
        return batchHelper != null && batchHelper.isSearchActive();
    }

    /**
     * The star and more buttons work in either mode. A tap elsewhere on the row toggles selection
     * in edit mode, and otherwise opens the URL and closes the activity.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder cell, View v, int p) {
        if (cell instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) cell;
            int id = v.getId();
            if (id == R.id.item_star) {
                if (holder.item != null) {
                    toggleFavorite(holder);
                }
            } else if (id == R.id.item_more) {
                // A getBookmarkState() value of exactly 1 marks a favorite and picks the "un-favorite" menu
                // labels.
                showItemMenu(holder, v, holder.item.getBookmarkState() == 1L);
            } else if (editMode) {
                toggleItemSelection(holder);
            } else {
                List items = adapter.getItems();
                // The adapter position indexes adapter.getItems(), and the entry there is cast to
                // UserHistoryItem.
                final UserHistoryItem item = (UserHistoryItem) items.get(holder.getAdapterPosition());
                // 打开
                WebViewManager.getInstance().openUrl(item.getUrl(), false);

                if (isBatchHelperActive()) {
                    stopBatchSelection();
                }
                activity.finish();
            }
        }
    }

    /**
     * Outside edit mode, the pressed item is added before enterEditMode() so the first count shown
     * is 1. updateSelectionUi() still runs if enterEditMode() returned early on an empty list.
     * Returning true consumes the long press.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder cell, View v, int p) {
        if (cell instanceof HistoryViewHolder) {
            HistoryViewHolder holder = (HistoryViewHolder) cell;
            if (editMode) {
                toggleItemSelection(holder);
            } else {
                selectedItems.add(holder.item);
                enterEditMode();
                updateSelectionUi();
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 800) {
            exitEditMode();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_all_container) {
            // Clearing first and refilling only when not everything was selected makes each tap
            // switch between all and none. Example: with 2 of 5 selected, allSelected is false and
            // the tap selects all 5; with 5 of 5, it leaves 0.
            selectedItems.clear();
            if(!allSelected) {
                selectedItems.addAll(adapter.getAllItems());
            }

            updateSelectionUi();
            refreshAdapter();
        } else if (id == R.id.share_btn) {
            startShareIntent(selectedItems);
        } else if (id == R.id.delete_btn) {
            // An empty selection shows a hint toast instead of the confirm dialog.
            if (selectedItems == null || selectedItems.size() == 0) {
                ToastUtils.show(activity, R.string.app_select_item_tip);
                return;
            }

            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
            builder.title = activity.getString(R.string.menu_remove_history);
            builder.negativeText = activity.getString(R.string.dialog_cancel);
            builder.positiveText = activity.getString(R.string.menu_remove_history);
            builder.message = activity.getString(R.string.dialog_delete_selected_message);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // Deletes in the database, then checks containsAll() while the selection is
                    // still intact: if every item was removed, edit mode ends. Only after that are
                    // registerBus(), the clear and the bar refresh run.
                    BrowserDatabase.getInstance().deleteHistoryItems(selectedItems);

                    // check if all selected
                    if (selectedItems.containsAll(adapter.getAllItems())) {
                        exitEditMode();
                    }
                    registerBus();
                    selectedItems.clear();
                    updateSelectionUi();
                }
            };
            DialogHelper.show(activity, builder);
        } else if (id == R.id.more_btn) {
            // A single selection offers four options and any other count offers two. The listener
            // chosen below uses the same count test, so positions match the array in use.
            int[] items;
            if (ListUtils.count(selectedItems) == 1) {
                items = new int[]{
                        R.string.menu_delete,
                        R.string.menu_update,
                        R.string.menu_search_in_home,
                        R.string.open_with};
            } else {
                items = new int[]{
                        R.string.menu_delete,
                        R.string.menu_search_in_home};
            }
            final OptionPopup menu = new OptionPopup(activity, items, true);
            menu.setDismissListener(new OptionPopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            if (ListUtils.count(selectedItems) == 1) {
                menu.setItemListener(new OptionPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                ShareSelectedEvent shareSelectedEvent = new ShareSelectedEvent();
                                for (UserHistoryItem item : selectedItems) {
                                    shareSelectedEvent.add(item.getUrl());
                                }
                                EventBus.getDefault().post(shareSelectedEvent);
                                activity.finish();
                                break;
                            case 1:
                                // Index 0 is valid here because this listener is used only when
                                // exactly one item is selected.
                                EventBus.getDefault().post(new UpdateItemEvent(selectedItems.get(0).getUrl()));
                                break;
                            case 2:
                                ShareSelectedTextEvent event = new ShareSelectedTextEvent();
                                for (UserHistoryItem item : selectedItems) {
                                    event.add(item.getUrl());
                                }
                                EventBus.getDefault().post(event);
                                activity.finish();
                                break;
                            case 3:// Open With
                                FileOpener.copyToClipboard(activity, selectedItems.get(0).getUrl());
                                ToastUtils.show(activity, R.string.app_select_action_tip);
                                exitEditMode();
                                break;
                        }
                    }
                });

            } else {
                menu.setItemListener(new OptionPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                            case 0:
                                ShareSelectedEvent event = new ShareSelectedEvent();
                                for (UserHistoryItem item : selectedItems) {
                                    event.add(item.getUrl());
                                }
                                EventBus.getDefault().post(event);
                                break;
                            case 1:
                                ShareSelectedTextEvent shareSelectedTextEvent = new ShareSelectedTextEvent();
                                for (UserHistoryItem item : selectedItems) {
                                    shareSelectedTextEvent.add(item.getUrl());
                                }
                                EventBus.getDefault().post(shareSelectedTextEvent);
                                break;
                        }
                    }
                });
            }

            // The popup is lifted above the batch bar by the menu's height, which is the row
            // height times the item count, plus 19 pixels. For example, with 48-pixel rows and 4
            // items, y is the bar's top minus 211.
            int[] location = new int[2];
            batchBar.getLocationOnScreen(location);
            menu.showAt(v, Gravity.TOP | Gravity.END, 0, location[1]
                    - getResources().getDimensionPixelSize(R.dimen.menu_item_height)
                    * items.length - 19);
        }
    }

    /**
     * The edit flag goes into the Bundle, while the item list and the selection go into BundleUtil
     * under the two key fields; initViews() and onAsyncDataLoaded() read them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_CHECK_MODULE", editMode);
        BundleUtil.put(fragmentKey, adapter.getAllItems());
        BundleUtil.put(selectedDataKey, selectedItems);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        // Each row is notified with a "theme" payload so its holder can rebind colors without a
        // full rebind.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.notifyItemChanged(i, "theme");
        }
    }

    /**
     * Turns a debounced favorite toggle into a database write on a background thread. An item
     * whose getBookmarkState() is now 0 has its bookmark deleted by URL, and any other value inserts one.
     */
    public static class DelayedToggleHandler extends Handler {
        DelayedToggleHandler() {}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This matches only the what and arg1 values that toggleFavorite() sets.
            if (msg.what >= 100 && msg.arg1 == 100) {
                final UserHistoryItem historyItem = (UserHistoryItem) msg.obj;
                // The database write runs on the background executor. getBookmarkState() is read
                // inside run(), so the write uses the item's state at that moment.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (historyItem.getBookmarkState() == 0L) { // 收藏 -> 取消收藏
                            BrowserDatabase.getInstance().deleteBookmarkByUrl(historyItem.getUrl());
                        } else { // 取消收藏 -> 收藏
                            BrowserDatabase.getInstance().insertHistoryBookmark(historyItem);
                        }
                    }
                });
            }
        }
    }
}
