/*
 * Shows the browsing history in a list where a row can be opened, starred as a bookmark, shared,
 * deleted, or picked for bulk actions. Rows come from BrowserDatabase through getAsyncData and
 * onAsyncDataLoaded, or from ObjectStore after the fragment is recreated. Two fields, isCheckMode
 * and selectedItems, hold the multi-select state, and refreshAdapter copies both into the adapter
 * after every change. Each database write runs on BackgroundExecutor and then hops back to the UI
 * thread to call registerBus or to post a refresh event. Star toggles are written after a delay
 * through HistoryHandler, so quick repeated taps on one row reach the database only once.
 */
package app.bookmark3;

import com.prisario.browser.R;
import app.dialogs.OptionPopup;
import app.dialog3.DialogHelper;
import app.storage2.BrowserDatabase;
import app.tabs.ThemeAwareFragment;
import app.browser.ui.SimpleSearchPanel;
import app.browser.ui.WebViewManager;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils;
import app.browser.util.BrowserUtils2;
import theme.ThemeManager;
import ui.holder.HistoryViewHolder;

import app.data2.ActionEvent;
import app.data2.OpenFileEvent;
import app.data2.DeleteItemEvent;
import app.data2.ShareSelectedEvent;
import app.data2.ShareSelectedTextEvent;
import app.data2.UpdateItemEvent;
import app.ui.callback.ItemEventListener;

import app.util.BackgroundExecutor;
import app.util.FileOpener;
import app.util.ObjectStore;

import org.greenrobot.eventbus.EventBus;
import app.adapter3.HistoryAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;

import java.util.ArrayList;
import java.util.List;

import util.ColorUtils;
import util.ToastUtils;
import util.ViewUtils;

/**
 * Handles three kinds of input: taps on its own buttons (onClick), row events from the adapter
 * (the ItemEventListener methods) and actions chosen in an option popup (onItemAction).
 */
public class HistoryFragment extends ThemeAwareFragment implements View.OnClickListener, ItemEventListener, OptionPopup.ItemActionListener {

    /**
     * Created in initViews and null before then, which is why several methods check it first.
     */
    public HistoryAdapter adapter;
    /**
     * Carries the delayed star-toggle writes; each message is keyed by row, so a newer toggle on
     * the same row can cancel the older one.
     */
    private final HistoryHandler handler = new HistoryHandler();
    /**
     * ObjectStore key for the visible history list that onSaveInstanceState stores and initViews
     * reads back.
     */
    private final String tag = "activity.fragment.HistoryStyleAFragment";
    /**
     * ObjectStore key for the selection list; onAsyncDataLoaded reads it back only when the
     * restored isCheckMode is true.
     */
    private final String selectDataKey = "activity.fragment.HistoryStyleAFragment.SELECT_DATA_KEY";

    private ViewFlipper viewFlipper;

    private TextView countText;

    private TextView exportText;
    private TextView editText;

    private TextView selectAllText;

    /**
     * Set by updateSelectAllState; the select-all click reads it to decide between selecting every
     * row and clearing the selection.
     */
    private boolean allSelected;
    /**
     * True while the list is in multi-select mode; it is saved under "IS_CHECK_MODULE" so the mode
     * survives recreation.
     */
    private boolean isCheckMode = false;

    private View bottomBar;
    private View deleteButton;

    public SimpleSearchPanel editMode;

    /**
     * Not final because onAsyncDataLoaded can replace it with the restored list; refreshAdapter
     * hands the current reference to the adapter.
     */
    private ArrayList<UserHistoryItem> selectedItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_a;
    }
    @Override
    protected void initViews(View v, LayoutInflater inflater, Bundle savedInstanceState) {
        viewFlipper = v.findViewById(R.id.view_flipper);
        v.findViewById(R.id.select_all_layout).setOnClickListener(this);

        selectAllText = v.findViewById(R.id.select_all_text);
        v.findViewById(R.id.back_layout).setOnClickListener(this);

        RecyclerView rv = v.findViewById(R.id.recycler_view);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new HistoryAdapter(activity);
        // On a fresh start this is false. After recreation the saved flag is read further down,
        // and onAsyncDataLoaded then pushes it into the adapter.
        adapter.setCheckMode(isCheckMode);
        adapter.setItemEventListener(this);
        rv.setAdapter(adapter);

        bottomBar = v.findViewById(R.id.bottom_bar);

        deleteButton = v.findViewById(R.id.delete_button);

        deleteButton.setOnClickListener(this);

        v.findViewById(R.id.cancel_button).setOnClickListener(this);

        exportText = v.findViewById(R.id.done_text);
        exportText.setOnClickListener(this);
        editText = v.findViewById(R.id.edit_text);
        editText.setOnClickListener(this);

        countText = viewFlipper.findViewById(R.id.count_text);

        editMode = new SimpleSearchPanel(this, v, v);
        editMode.clearText();

        // A fresh start calls registerBus. After recreation the saved flag is read first so that
        // onAsyncDataLoaded can restore edit mode. If ObjectStore returns no list, the code falls
        // back to registerBus.
        if (savedInstanceState == null) {
            registerBus();
        } else {
            isCheckMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", isCheckMode);
            Object saved = ObjectStore.get(tag, true);
            if (saved == null) registerBus();
            else onAsyncDataLoaded(saved);
        }
    }

    @Override
    protected Object getAsyncData() {
        // onAsyncDataLoaded casts its argument to List<UserHistoryItem>, so this value and the
        // ObjectStore list restored in initViews must both have that type.
        return BrowserDatabase.getInstance().getUserHistory();
    }

    @Override
    protected void onAsyncDataLoaded(Object data) {
        // With a null adapter or null data the list is left as it is, but the empty-state and
        // search-panel updates below still run.
        if (adapter != null && data != null) {
            List<UserHistoryItem> items = (List<UserHistoryItem>) data;
            // The adapter receives two views of the same rows: a grouping by date built by
            // BrowserUtils, and the flat list.
            adapter.setGroupedItems(BrowserUtils.groupHistoryByDate(activity, items));
            adapter.setVisibleItems(items);
            refreshAdapter();
            editMode.refreshHistory();

            if (isCheckMode) {
                // Restore the selection saved in onSaveInstanceState
                ArrayList<UserHistoryItem> selected = (ArrayList<UserHistoryItem>) ObjectStore.get(selectDataKey, true);
                if (selected != null) selectedItems = selected;
                // Passing false keeps the delete button visible.
                enterEditMode(false);
                updateCountLabel();
            }
        }
        updateEmptyState();
        refreshUi();
        updateLoadingState();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        int titleColor = ThemeManager.getInstance().getTitleTextColor();
        // The mask keeps the colour's RGB and caps its alpha at 0x4d. For example, opaque
        // 0xff202020 becomes 0x4d202020, a faint copy of the title colour that is passed as the
        // second colour of the state list.
        int dimmedColor = 0x4dffffff & titleColor;
        exportText.setTextColor(ColorUtils.createColorStateList(titleColor, dimmedColor));
        editText.setTextColor(ColorUtils.createColorStateList(titleColor, dimmedColor));
    }

    public void updateEmptyState() {
        // With a null adapter isEmpty stays false. An empty list shows bottomBar and hides the
        // clear and edit texts; a non-empty list does the reverse.
        boolean isEmpty = adapter != null && adapter.getItemCount() == 0;
        bottomBar.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
       ViewUtils.setVisible(exportText, !isEmpty);
       ViewUtils.setVisible(editText, !isEmpty);
    }

    public void updateLoadingState() {
        // The null guard covers calls that come before initViews has created the panel.
        if (editMode == null) return;
        editMode.enterSearchMode();
    }

    public void exitEditMode() {
        // Does nothing outside edit mode. The selection is cleared before refreshAdapter so the
        // adapter rebinds with no rows checked.
        if (isCheckMode) {
            isCheckMode = false;
            viewFlipper.setDisplayedChild(0);
            refreshUi();
            updateSelectAllState();
            selectedItems.clear();
            refreshAdapter();
        }
    }

    public void hideBottomMenu() {
        if (editMode != null) editMode.exitSearchMode();
        refreshUi();
    }

    public void finishActivity() {
        activity.finish();
    }

    public boolean isEditMode() {
        return isCheckMode;
    }

    public boolean isNotLoading() {
        // Returns true when there is no panel, or when the panel's text is not empty.
        return editMode == null || !editMode.isTextEmpty();
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        if (viewHolder instanceof HistoryViewHolder) {
            final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            final int vId = view.getId();
            // Routes by the id of the tapped child view: the star toggles the bookmark mark, the
            // more button opens the row menu, and any other area opens the row or toggles its
            // selection.
            if (vId == R.id.item_star) {
                if (holder.item != null) toggleItemMark(holder);
            } else if (vId == R.id.item_more) {
                // Bookmark state 1 picks the menu variant that has hide_mobile_devices_title in
                // slot 3.
                boolean isMobile = holder.item.getBookmarkState() == 1L;
                showItemMenu(holder, view, isMobile);
            } else {
                if (isCheckMode) {
                   toggleSelection(holder);
                } else {
                    // The item is looked up by the holder's adapter position in getDisplayItems,
                    // not by the position argument.
                    UserHistoryItem item = adapter.getDisplayItems().get(holder.getAdapterPosition());
                    WebViewManager.getInstance().openUrl(item.getUrl(), false);
                    // Leaves the search panel if it is active, then goes back so the page just
                    // opened is shown.
                    if (hasPendingAction()) hideBottomMenu();
                    activity.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int position) {
        if (viewHolder instanceof HistoryViewHolder) {
            final HistoryViewHolder holder = (HistoryViewHolder) viewHolder;
            // A long press outside edit mode enters it with the pressed row already selected.
            // Inside edit mode it toggles the row like a tap. Returning true consumes the event.
            if (isCheckMode) {
                toggleSelection(holder);
            } else {
                selectedItems.add(holder.item);
                enterEditMode(false);
                updateCountLabel();
                updateSelectAllState();
            }
        }
        return true;
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int position, MotionEvent event) {
        return false;
    }

    public boolean hasPendingAction() {
        return editMode != null && editMode.isSearchActive();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 800 is the request code that startShareIntent uses, so returning from the share chooser
        // leaves edit mode.
        if (requestCode == 800)  exitEditMode();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back_layout) {
            activity.onBackPressed();
        } else if (i == R.id.cancel_button) {
            exitEditMode();
        } else if (i == R.id.done_text) {
            // done_text asks to delete every item in the adapter, using the clear-entire-list
            // message.
            showDeleteDialog(adapter.getAllItems(), R.string.button_clear_entire_list_title);
        } else if (i == R.id.edit_text) {
            enterEditMode(false);
            updateCountLabel();
        } else if (i == R.id.select_all_layout) {
            // Works as a toggle. For example, with 3 of 5 rows selected allSelected is false, so
            // all 5 rows are added; with 5 of 5 selected the list ends up empty.
            selectedItems.clear();
            if (!allSelected) selectedItems.addAll(adapter.getAllItems());
            else selectedItems.clear();
            updateCountLabel();
            refreshUi();
            updateSelectAllState();
            refreshAdapter();
        } else if (i == R.id.delete_button) {
            // An empty selection shows a hint instead of a dialog.
            if (selectedItems != null && selectedItems.size() != 0) showDeleteDialog(selectedItems, R.string.delete_selected_history_message);
            else ToastUtils.show(activity, R.string.empty_selection_hint);
        } else if (i == R.id.copy_button) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Stars the selection when it is empty or has any unstarred item. Only when
                    // every selected item is already starred are their bookmarks removed.
                    // selectedItems is read on the background thread here.
                    if (hasUnreadInSelection()) BrowserDatabase.getInstance().insertHistoryBookmarks(selectedItems);
                    else BrowserDatabase.getInstance().deleteBookmarksByHistory(selectedItems);
                    // The UI work is posted back to the main thread because views can be touched
                    // only there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postRefreshEvent();
                            exitEditMode();
                            registerBus();
                        }
                    });
                }
            });
        } else if (i == R.id.menu_button) {
            // Popup position 0 posts the selected URLs as a ShareSelectedEvent and position 1 as a
            // ShareSelectedTextEvent. Both then close the activity.
            int[] popResIds = new int[]{R.string.button_delete, R.string.button_open};
            OptionPopup pop = new OptionPopup(activity, popResIds, true);
            pop.setDismissListener(new OptionPopup.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            pop.setItemListener(new OptionPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    switch (position) {
                        case 0:
                            ShareSelectedEvent event = new ShareSelectedEvent();
                            for (UserHistoryItem item
                                    : selectedItems) {
                                event.addUrl(item.getUrl());
                            }
                            EventBus.getDefault().post(event);
                            finishActivity();
                            break;
                        case 1:
                            ShareSelectedTextEvent textEvent = new ShareSelectedTextEvent();
                            for (UserHistoryItem item
                                    : selectedItems) {
                                textEvent.addUrl(item.getUrl());
                            }
                            EventBus.getDefault().post(textEvent);
                            finishActivity();
                            break;
                        default:
                            break;
                    }
                }
            });
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int dp48 = getResources().getDimensionPixelSize(R.dimen.dimen_48dp);

            // Places the popup two 48dp rows plus 19 px above the button. For example, with the
            // button at y=1000 and 48dp equal to 144 px, the popup goes at 1000 − 288 − 19 = 693.
            pop.showAt(v, Gravity.TOP | Gravity.END, 0, location[1] - dp48 * 2 - 19);

        }
    }

    /**
     * Copies the mode and the selection reference into the adapter and rebinds every row. Call it
     * after changing either one.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setCheckMode(isCheckMode);
            adapter.setSelectedItems(selectedItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshUi() { }

    /**
     * A true argument hides the delete button; every caller in this class passes false.
     */
    private void enterEditMode(boolean isDeleteMode) {
        isCheckMode = true;
        viewFlipper.setDisplayedChild(1);
        refreshUi();
        deleteButton.setVisibility(isDeleteMode ? View.GONE : View.VISIBLE);
        updateSelectAllState();
        refreshAdapter();
    }

    @Override
    public void onItemAction(int type, int position) {
        if (type == R.string.select_title) {
            // Does nothing when no rows are visible. When exactly one row is visible it is
            // selected in advance; otherwise edit mode starts with the selection as it stands.
            int allCount = adapter.getVisibleItems().size();
            if (allCount == 0) return;
            if (allCount == 1) {
                selectedItems.addAll(adapter.getVisibleItems());
            }
            enterEditMode(false);
            updateCountLabel();
        } else if (type == R.string.button_clear_entire_list_title) {
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
            builder.title = activity.getString(R.string.button_clear_entire_list_title);
            builder.message = activity.getString(R.string.button_clear_entire_list_message);
            builder.negativeText = activity.getString(R.string.action_cancel);
            builder.positiveText = activity.getString(R.string.action_clear);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BrowserDatabase.getInstance().deleteHistoryItems(adapter.getVisibleItems());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    selectedItems.clear();
                                    registerBus();
                                }
                            });
                        }
                    });
                    dialog.dismiss();
                }
            };
            DialogHelper.show(activity, builder);
        }
    }

    /**
     * The list may be selectedItems itself. It is read on the background thread, and only after
     * the delete finishes does the UI-thread step call exitEditMode, which clears it.
     */
    private void showDeleteDialog(final List<UserHistoryItem> list, int messageRes) {
        DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
        builder.title = activity.getString(R.string.action_delete);
        builder.message = activity.getString(messageRes);
        builder.negativeText = activity.getString(R.string.action_cancel);
        builder.positiveText = activity.getString(R.string.action_delete);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        BrowserDatabase.getInstance().deleteHistoryItems(list);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                registerBus();
                                exitEditMode();
                            }
                        });
                    }
                });
                dialog.dismiss();
            }
        };
        DialogHelper.show(activity, builder);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_CHECK_MODULE", isCheckMode);
        // Requires adapter to be non-null. initViews and onAsyncDataLoaded read both lists back
        // under the same two keys.
        ObjectStore.put(tag, adapter.getVisibleItems());
        ObjectStore.put(selectDataKey, selectedItems);
    }

    private void updateSelectAllState() {
        // Compares the selection size with getDataCount. For example, 5 selected out of 5 gives
        // allSelected true and the unselect-all label.
        allSelected = selectedItems.size() == adapter.getDataCount();
        selectAllText.setText(allSelected ? R.string.unselect_all_title : R.string.select_all_title);
    }

    private boolean hasUnreadInSelection() {
        // An empty selection also returns true, so the copy action then takes the insert path with
        // an empty list.
        if (!selectedItems.isEmpty()) {
            for (UserHistoryItem item : selectedItems) {
                if (item.getBookmarkState() == 0L) return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Static, so it keeps no reference to the fragment and works only from the message contents.
     */
    public static class HistoryHandler extends Handler {

        HistoryHandler() { }

        @Override
        public void handleMessage(Message msgx) {
            super.handleMessage(msgx);

            // Messages are keyed by row position + 100 and tagged with arg1 == 100
            if (msgx.what >= 100 && msgx.arg1 == 100) {
                // obj is the row's item itself, so its bookmark state is read when the background
                // task runs, which reflects the latest toggle.
                final UserHistoryItem item = (UserHistoryItem) msgx.obj;
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // State 0 after a toggle means the row was unstarred, so its bookmark is
                        // removed by URL; any other state inserts it.
                        if (item.getBookmarkState() == 0L) {
                            BrowserDatabase.getInstance().deleteBookmarkByUrl(item.getUrl());
                        } else {
                            BrowserDatabase.getInstance().insertHistoryBookmark(item);
                        }
                        // postRefreshEvent is static, which lets this static handler call it.
                        postRefreshEvent();
                    }
                });
            }
        }
    }

    private void updateCountLabel() {
        int count = selectedItems.size();
        // For example, 3 selected shows " (3)". A count of 0 shows an empty label and disables and
        // restyles the delete button.
        String text = count > 0 ? " (" + count + ")" : "";
        countText.setText(text);
        deleteButton.setEnabled(count > 0);
        ThemeManager.getInstance().applyView(deleteButton, count > 0);
    }

    /**
     * Writes each item as its title and URL on separate lines, then drops the final newline. For
     * example, one item with title T and URL U gives "T\nU". The list must hold at least one item;
     * the only caller passes exactly one.
     */
    private String buildShareText(List<UserHistoryItem> list) {
        final StringBuilder sb = new StringBuilder();
        for (final UserHistoryItem item : list) {
            sb.append(item.getTitle());
            sb.append("\n");
            sb.append(item.getUrl());
            sb.append("\n");
        }
        sb.deleteCharAt(sb.lastIndexOf("\n"));
        return sb.toString();
    }

    private void showItemMenu(HistoryViewHolder holder, View anchor, boolean isMobile) {
        // The two arrays differ only at index 3. Array indexes match the switch cases below.
        int[] popResIds = isMobile
                ? new int[]{R.string.button_synchronize, R.string.button_open, R.string.button_delete, R.string.hide_mobile_devices_title, R.string.pin_shortcut_title, R.string.action_delete, R.string.action_share}
                : new int[]{R.string.button_synchronize, R.string.button_open, R.string.button_delete, R.string.show_only_mobile_devices_title, R.string.pin_shortcut_title, R.string.action_delete, R.string.action_share};
        OptionPopup pop = new OptionPopup(activity, popResIds, true);
        pop.setDismissListener(new OptionPopup.DismissListener() {
            @Override
            public void onDismiss() { }
        });
        pop.setItemListener(new OptionPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                switch (position) {
                    case 0:
                        // Cases 0–2 post an event carrying the row's URL; cases 1 and 2 also close
                        // the activity.
                        EventBus.getDefault().post(new UpdateItemEvent(holder.item.getUrl()));
                        break;
                    case 1:
                        EventBus.getDefault().post(new OpenFileEvent(holder.item.getUrl()));
                        finishActivity();
                        break;
                    case 2:
                        EventBus.getDefault().post(new DeleteItemEvent(holder.item.getUrl()));
                        finishActivity();
                        break;
                    case 3:
                        toggleItemMark(holder); break;
                    case 4:
                        // Case 4 copies the row's URL to the clipboard and confirms with a toast.
                        FileOpener.copyToClipboard(activity, holder.item.getUrl());
                        ToastUtils.show(activity, R.string.pin_shortcut_message);
                        break;
                    case 5:
                        // Case 5 deletes this one row in the background after confirmation, then
                        // calls registerBus on the UI thread.
                        BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
                            @Override
                            public void onNegative() {

                            }

                            @Override
                            public void onPositive() {
                                BackgroundExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        BrowserDatabase.getInstance().deleteHistoryItem(holder.item);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                registerBus();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onDismiss() {

                            }

                        }, getString(R.string.message_confirmation_clear_history));
                        break;
                    case 6:
                        shareItem(holder.item);
                        break;
                    default:
                        break;

                }
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Opens at the anchor's on-screen y position, with no extra offset.
        pop.showAt(anchor, Gravity.TOP | Gravity.END, 0, location[1]);
    }
    
    private void shareItem(UserHistoryItem item) {
        // Wraps the single item in a temporary list so the list-based share path can be reused.
        List<UserHistoryItem> list = new ArrayList<>();
        list.add(item);
        startShareIntent(list);
        list.clear();
    }

    private void toggleItemMark(HistoryViewHolder holder) {
        // Flips the state between 0 and 1 and updates the star at once; the database write follows
        // in HistoryHandler.
        if (holder.item.getBookmarkState() == 0L) {
            holder.item.setBookmarkState(1);
            holder.markView.setSelected(true);
        } else {
            holder.item.setBookmarkState(0);
            holder.markView.setSelected(false);
        }
        // Persist the change after a short delay, replacing any pending change for this row
        handler.removeMessages(holder.getLayoutPosition() + 100);
        final Message msg = handler.obtainMessage();
        msg.what = holder.getLayoutPosition() + 100;
        msg.arg1 = 100;
        msg.obj = holder.item;
        handler.sendMessageDelayed(msg, 300);
    }

    private void toggleSelection(HistoryViewHolder holder) {
        // The checkbox's current state, not membership in selectedItems, decides whether the item
        // is added or removed.
        boolean checked = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!checked);
        if (!checked) {
            selectedItems.add(holder.item);
        } else {
            selectedItems.remove(holder.item);
        }
        updateCountLabel();
        updateSelectAllState();
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        if (adapter != null) {
            // Rebinds each row with the "theme" payload, which asks the adapter for a partial
            // update rather than a full rebind.
            for (int i = 0; i < adapter.getItemCount(); i++) adapter.notifyItemChanged(i, "theme");
        }
    }

    private static void postRefreshEvent() {
        // Posts an ActionEvent with action code 109 and no target to the default EventBus after
        // bookmark changes.
        ActionEvent event = new ActionEvent();
        event.setAction(null, 109);
        EventBus.getDefault().post(event);
    }

    private void startShareIntent(List<UserHistoryItem> list) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.action_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(list));
        // The chooser is started with request code 800, which onActivityResult checks to leave
        // edit mode.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.dialog_share_using)), 800);
    }

}
