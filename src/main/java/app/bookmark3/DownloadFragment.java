/*
 * Lists download records in two groups fetched from the download query helper and lets the user
 * open, share, redownload, delete or re-sort them. The list can also switch into a multi-select
 * edit mode that has its own bottom bar. The first load goes through getAsyncData and
 * onAsyncDataLoaded; later re-sorts run on the IO executor and post their lists back with
 * runOnUiThread before handing them to the adapter. The selectedTasks list and the editMode flag
 * are pushed into the adapter on every refresh, and both are kept across recreation through
 * ObjectStore and the saved bundle. A package broadcast receiver watches for an install of the
 * last file that was opened, so its record can be removed.
 */
package app.bookmark3;

import app.dialogs.OptionPopup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.activity.DownloadActivity;
import com.lzy.okserver.model.ProgressExtra1;

import app.util.ObjectStore;
import app.util.FileOpener;

import app.browser.util.AppPreferences;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.browser.ui.EditActionBar;
import app.tabs.ThemeAwareFragment;
import app.dialog3.DialogHelper;
import app.concurrent.ThreadPools;
import popup.SelectPopup;
import theme.ThemeManager;

import app.download2.DownloadManager;
import app.download2.DownloadQuery;
import download.DownloadItem;
import download.DownloadController;
import download.DownloadHandle;
import ui.holder.DownloadItemHolder;
import app.adapter3.DownloadAdapter;
import app.ui.callback.ItemEventListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.util2.DensityUtils;
import util.ListUtils;
import util.Logger;
import util.ToastUtils;
import util.ViewUtils;
import android.view.Gravity;

public class DownloadFragment extends ThemeAwareFragment implements View.OnClickListener, ItemEventListener, OptionPopup.ItemActionListener {

    private DownloadAdapter adapter;
    private View emptyView;
    private ViewGroup selectAllLayout;
    private TextView selectText;
    private TextView countText;
    private ViewGroup deleteLayout;
    private ImageView menuButton;
    public EditActionBar editBar;
    private ViewGroup bottomBar;
    /**
     * Key for the ObjectStore entry that holds the selection list across recreation, since the
     * list of DownloadItem objects is not written into the Bundle itself.
     */
    private final String selectFileKey = DownloadFragment.class.getName() + ".KEY_SELECT_FILE";
    /**
     * Items chosen in edit mode. It is handed to the adapter by updateAdapter, cleared on exit and
     * after a bulk delete, and read as the single target of the bottom share menu.
     */
    private final ArrayList<DownloadItem> selectedTasks = new ArrayList<>();
    /**
     * Bundle key for the editMode flag, written in onSaveInstanceState and read back in initViews.
     */
    private final String checkModuleKey = "KEY_CHECK_MODULE";
    private boolean editMode;
    /**
     * Set by updateSelectState when the number selected equals the adapter's data count. The
     * select-all button reads it to decide between selecting everything and clearing.
     */
    private boolean allSelected;
    /**
     * Last item passed to openFile. The package receiver compares it with installed packages, so
     * only the most recently opened file can be auto-removed.
     */
    private DownloadItem currentTask;
    private boolean receiverRegistered = false;

    /**
     * Acts only when the auto-delete preference is on and a file has been opened. It reads the
     * package name from the opened file as an archive, and if that package was just added or
     * replaced, it deletes the record and refreshes the list.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false)
                    && currentTask != null) {
                String dataString = intent.getDataString();
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(currentTask.filePath, PackageManager.GET_ACTIVITIES);
                // The broadcast data is a "package:" URI, so it must equal "package:" plus the
                // archive's package name to tie the install to this download.
                if (packageInfo != null && dataString != null && dataString.equals("package:" + packageInfo.packageName)) {
                    removeTaskOf(DownloadFragment.this, currentTask);
                    refreshAdapter(DownloadFragment.this);
                    refreshUi(DownloadFragment.this);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered against the activity, so it lives from onCreate until
        // onDestroy; receiverRegistered keeps the unregister from running twice or without a
        // prior register, which would throw.
        if (activity != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            activity.registerReceiver(packageReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters in onDestroy, matching the register in onCreate, so the receiver stays on
        // while the view is torn down and rebuilt from the back stack.
        if (activity != null && receiverRegistered) {
            activity.unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
        // Restores the selection and the mode before the adapter is built, so the adapter below
        // starts with the saved state rather than an empty one.
        if (savedInstanceState != null) {
            List<DownloadItem> saved = (List<DownloadItem>) ObjectStore.get(selectFileKey, true);
            if (saved != null) {
                selectedTasks.addAll(saved);
            }
            editMode = savedInstanceState.getBoolean(checkModuleKey, false);
        }
        menuButton = root.findViewById(R.id.download_iv_menu);
        menuButton.setOnClickListener(this);
        root.findViewById(R.id.download_iv_title_back).setOnClickListener(this);

        RecyclerView listView = root.findViewById(R.id.list_view);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        adapter = new DownloadAdapter(activity);
        adapter.setEditMode(editMode);
        adapter.setSelectedItems(selectedTasks);
        adapter.setItemListener(this);
        listView.setAdapter(adapter);

        emptyView = root.findViewById(R.id.empty_view);
        bottomBar = root.findViewById(R.id.bottom_bar);
        selectAllLayout = root.findViewById(R.id.select_all_layout);
        selectAllLayout.setOnClickListener(this);
        selectText = root.findViewById(R.id.select_text);
        countText = root.findViewById(R.id.count_text);
        deleteLayout = root.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);
        root.findViewById(R.id.download_iv_back).setOnClickListener(this);
        // The edit bar is given this fragment and the root view. initEditBar later shows it and
        // refreshes it once data has arrived.
        editBar = new EditActionBar(this, root, root);
        editBar.init();
        registerBus();
    }

    @Override
    public void onItemAction(int actionId, int position) {
        // Action ids come from the two-entry menu built in onClick. The sort popup opens only when
        // there is data, and its row order must match the indexes that getSortIndex returns.
        if (actionId == R.string.edit) {
            enterEditMode(null);
        } else if (actionId == R.string.sort_type && adapter.getDataCount() > 0) {
            final int sortIndex = getSortIndex("prisario_download_sort_by");
            List<Integer> sortItems = new ArrayList<>();
            sortItems.add(R.string.name);
            sortItems.add(R.string.window_popup_size);
            sortItems.add(R.string.broser_date);
            sortItems.add(R.string.video_type);
            new SelectPopup(activity, new SelectPopup.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Each choice reloads on the IO executor and stores the key that getAsyncData
                    // and the redownload callbacks read later. Only "fileName" loads with the
                    // ascending flag set to true. Size and date go through loadTasksSorted with
                    // the flag set to false, and type sorting uses its own loader.
                    if (index == 0) {
                        loadTasksAsync(true, "fileName");
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "fileName");
                    } else if (index == 1) {
                        loadTasksSorted("totalSize");
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "totalSize");
                    } else if (index == 2) {
                        loadTasksSorted("date");
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "date");
                    } else if (index == 3) {
                        loadTasksByTypeAsync();
                        AppPreferences.getInstance().putString("prisario_download_sort_by", "type");
                    }
                }
            }, DensityUtils.dp2px(activity, 196.0f), sortIndex, sortItems)
                    .show(menuButton, 53);
        }
    }

    @Override
    protected Object getAsyncData() {
        DataHolder data = new DataHolder();
        String sortType = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        if ("type".equals(sortType)) {
            data.items = sortTasksByType(DownloadQuery.getItems(false));
            data.otherItems = sortTasksByType(DownloadQuery.getOtherItems(false));
        } else if ("fileName".equals(sortType)) {
            data.items = DownloadQuery.getSortedItems(true, sortType);
            data.otherItems = DownloadQuery.getSortedOtherItems(true, sortType);
        } else {
            data.items = DownloadQuery.getSortedItems(false, sortType);
            data.otherItems = DownloadQuery.getSortedOtherItems(false, sortType);
        }
        return data;
    }

    @Override
    protected void onAsyncDataLoaded(Object result) {
        // Both lists reach the adapter before refreshViews, because the empty view and the menu
        // button depend on getDataCount. openTaskFromArguments also needs the items loaded so it
        // can find the requested tag.
        adapter.setData(((DataHolder) result).items, ((DataHolder) result).otherItems);
        refreshViews();
        openTaskFromArguments();
        initEditBar();
    }

    /**
     * Carries the main and other item lists from getAsyncData to onAsyncDataLoaded as a single
     * result object.
     */
    public class DataHolder {
        private List<DownloadItem> items;
        private List<DownloadItem> otherItems;
    }

    public List<DownloadItem> sortTasksByType(List<DownloadItem> tasks) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadItem item = tasks.get(i);
            String mime = item.extra instanceof ProgressExtra1
                    ? ((ProgressExtra1) item.extra).mMimeType
                    : "*/*";
            if (!TextUtils.isEmpty(mime)) {
                if (mime.startsWith("audio")) {
                    item.fileType = 3;
                } else if (mime.startsWith("image")) {
                    item.fileType = 1;
                } else if (mime.startsWith("text")) {
                    item.fileType = 6;
                } else if (mime.startsWith("video")) {
                    item.fileType = 2;
                } else if (mime.equals("application/vnd.android.package-archive")) {
                    item.fileType = 5;
                } else if (mime.contains("pdf")) {
                    item.fileType = 4;
                } else {
                    item.fileType = 7;
                }
            } else {
                item.fileType = 7;
            }
        }
        // Subtracting the codes cannot overflow, because every code is between 1 and 7.
        Collections.sort(tasks, new Comparator<DownloadItem>() {
            @Override
            public int compare(DownloadItem a, DownloadItem b) {
                return a.fileType - b.fileType;
            }
        });
        return tasks;
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();
        updateAdapter();
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int position, MotionEvent event) {
        return false;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (!(holder instanceof DownloadItemHolder)) {
            return;
        }
        final DownloadItemHolder itemHolder = (DownloadItemHolder) holder;
        // In edit mode every tap anywhere on a row only toggles its selection, so the progress,
        // more and open handlers below run only in normal mode.
        if (editMode) {
            toggleTaskSelected(itemHolder);
            return;
        }
        if (view.getId() == R.id.item_progress) {
            Log.d("SampleLog", "mFile.status = " + itemHolder.task.status);
            // The item's tag looks up the live controller handle. When there is no handle the tap
            // is ignored, and FINISH or any unlisted status does nothing in the switch.
            DownloadHandle downloadHandler = DownloadController.getInstance().getTask(itemHolder.task.tag);
            if (downloadHandler == null) {
                return;
            }
            switch (itemHolder.task.status) {
                case DownloadItem.NONE:
                case DownloadItem.PAUSE:
                    downloadHandler.start();
                    break;
                case DownloadItem.LOADING:
                    downloadHandler.pause();
                    break;
                case DownloadItem.ERROR:
                    downloadHandler.restart();
                    break;
            }
        } else if (view.getId() == R.id.item_more) {
            showItemMenu(itemHolder, view, itemHolder.task.status == DownloadItem.FINISH);
        } else {
            DownloadItem download = itemHolder.task;
            // Tapping the row body opens the file only when the download has finished.
            if (download.status == DownloadItem.FINISH) {
                openFile(download);
            }
        }
    }

    private void showItemMenu(final DownloadItemHolder holder, View anchor, final boolean downloaded) {
        // The option indexes used in the listener below must stay in step with these arrays. A
        // finished item offers five actions at positions 0 to 4, and an unfinished one offers two,
        // so "delete" is position 4 in one case and position 1 in the other.
        int[] items = downloaded
                ? new int[]{R.string.open, R.string.share, R.string.re_download, R.string.tab_settings_offline_title, R.string.delete}
                : new int[]{R.string.share, R.string.delete};

        OptionPopup popup = new OptionPopup(activity, items, true);
        popup.setItemListener(new OptionPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int which) {
                if (downloaded) {
                    if (which == 0) {
                        openTaskOf(DownloadFragment.this, holder.task);
                    } else if (which == 1) {
                        FileOpener.openLink(activity, holder.task.url);
                        ToastUtils.show(activity, R.string.download_cached_already);
                    } else if (which == 2) {
                        try {
                            // A missing file removes the record and ends edit mode instead of
                            // offering a redownload. If the existence check throws, the exception
                            // is printed and the dialog opens anyway.
                            if (!DownloadQuery.fileExists(holder.task)) {
                                ToastUtils.show(activity, R.string.download_file_not_exist);
                                removeTaskOf(DownloadFragment.this, holder.task);
                                exitEditMode();
                                refreshUi(DownloadFragment.this);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BrowserDialogs.showRedownloadDialog(activity, holder.task, new BrowserDialogs.DialogCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                // The row is rebound after confirmation, and the list is then
                                // reloaded with the stored sort key using the same branches as
                                // getAsyncData.
                                holder.bind(holder.task);
                                String sortType = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                if ("type".equals(sortType)) {
                                    loadTasksByTypeAsync();
                                } else if ("fileName".equals(sortType)) {
                                    loadTasksAsync(true, sortType);
                                } else {
                                    loadTasksSorted(sortType);
                                }
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                    } else if (which == 3) {
                        shareTaskOf(DownloadFragment.this, holder.task);
                    } else if (which == 4) {
                        confirmRemoveOf(DownloadFragment.this, holder);
                    }
                } else {
                    if (which == 0) {
                        FileOpener.openLink(activity, holder.task.url);
                        ToastUtils.show(activity, R.string.download_cached_already);
                    } else if (which == 1) {
                        confirmRemoveOf(DownloadFragment.this, holder);
                    }
                }
            }
        });
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // y is the anchor's top on screen so the popup opens at the row.
        popup.showAt(anchor, Gravity.TOP | Gravity.END, 0, location[1]);
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        // A long press in normal mode enters edit mode with this row already selected. In edit
        // mode it toggles the row like a tap. It always returns true, so the click is consumed.
        if (holder instanceof DownloadItemHolder) {
            DownloadItemHolder itemHolder = (DownloadItemHolder) holder;
            if (editMode) {
                toggleTaskSelected(itemHolder);
            } else {
                enterEditMode(itemHolder.task);
                updateSelectState();
            }
        }
        return true;
    }

    /**
     * Casts the host without checking, so it requires a DownloadActivity and throws with any other
     * host. It shows and refreshes the edit bar and then redraws every row.
     */
    public void initEditBar() {
        ((DownloadActivity) activity).setEditBarVisible(true);
        editBar.show();
        editBar.refresh();
        adapter.notifyItemsChanged("all");
    }

    /**
     * Does nothing when already in edit mode, so a second long press cannot add a duplicate
     * selection. The bottom bar is shown and the menu button is hidden through updateMoreButton.
     */
    public void enterEditMode(DownloadItem item) {
        if (!editMode) {
            editMode = true;
            bottomBar.setVisibility(View.VISIBLE);
            if (item != null) {
                selectedTasks.add(item);
            }
            updateMoreButton();
            updateAdapter();
            updateSelectState();
            if (activity instanceof DownloadActivity) {
                ((DownloadActivity) activity).setEditMode(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the request code that shareTasks uses, so returning from the share chooser leaves
        // edit mode.
        if (requestCode == 900) {
            exitEditMode();
        }
    }

    @Override
    public void onClick(View v) {
        boolean confirmText = false;
        final int id = v.getId();
        if (id == R.id.download_iv_title_back) {
            activity.onBackPressed();
        } else if (id == R.id.download_iv_back) {
            handleBackPressed();
        } else if (id == R.id.download_iv_menu) {
            // checkedStates ends up as {false, true}, so the sort entry is always shown as
            // checked. The popup's y position is the bottom edge of the menu button.
            final int[] menuItems = new int[]{R.string.edit, R.string.sort_type};
            final OptionPopup popup = new OptionPopup(activity, menuItems, true);
            popup.setActionListener(this);
            if (menuItems[1] == R.string.sort_type) {
                final boolean[] checkedStates = new boolean[2];
                Arrays.fill(checkedStates, confirmText);
                checkedStates[1] = true;
                popup.setCheckedStates(checkedStates);
            }
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            popup.showAt(v, Gravity.TOP | Gravity.END, 0, location[1] + v.getHeight());
        } else if (id == R.id.select_all_layout) {
            // Clearing first means a press while everything is selected leaves the selection
            // empty. Otherwise the selection is filled with the adapter's selectable items, and
            // updateSelectState then recomputes allSelected.
            selectedTasks.clear();
            if (!allSelected) {
                selectedTasks.addAll(adapter.getSelectableItems());
            }
            updateAdapter();
            updateSelectState();
        } else if (id == R.id.delete_layout) {
            showDeleteDialog();
        } else if (id == R.id.share_bottom && selectedTasks.size() == 1) {
            int[] menuItems = new int[]{R.string.open, R.string.share,
                    R.string.re_download};
            OptionPopup popup = new OptionPopup(activity, menuItems, true);
            popup.setDismissListener(new OptionPopup.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popup.setItemListener(new OptionPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int which) {
                    if (which == 0) {
                        openTaskOf(DownloadFragment.this, selectedTasks.get(0));
                        exitEditMode();
                    } else if (which == 1) {
                        FileOpener.openLink(activity, selectedTasks.get(0).url);
                        ToastUtils.show(activity, R.string.download_cached_already);
                        exitEditMode();
                    } else if (which == 2) {
                        try {
                            if (!DownloadQuery.fileExists(selectedTasks.get(0))) {
                                ToastUtils.show(activity, R.string.download_file_not_exist);
                                removeTaskOf(DownloadFragment.this, selectedTasks.get(0));
                                exitEditMode();
                                refreshUi(DownloadFragment.this);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        BrowserDialogs.showRedownloadDialog(activity, selectedTasks.get(0), new BrowserDialogs.DialogCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                exitEditMode();
                                String sortType = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                if ("type".equals(sortType)) {
                                    loadTasksByTypeAsync();
                                } else if ("fileName".equals(sortType)) {
                                    loadTasksAsync(true, sortType);
                                } else {
                                    loadTasksSorted(sortType);
                                }
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
                }
            });
            // For an unfinished download only the middle entry stays enabled, because confirmText
            // is still false here.
            if (selectedTasks.get(0).status != DownloadItem.FINISH) {
                popup.setEnabledStates(new boolean[]{confirmText, true, confirmText});
            }
            int[] location = new int[2];
            bottomBar.getLocationOnScreen(location);
            // Places the popup above the bottom bar at one item height per entry plus 19px. For
            // example, with three entries and a 48px item height it opens 163px above the bar's
            // top.
            popup.showAt(v, Gravity.TOP | Gravity.END, 0, location[1] - getResources().getDimensionPixelSize(R.dimen.item_size) * menuItems.length - 19);
        }
    }

    /**
     * Pushes the mode and the selection into the adapter and redraws every row with the "all"
     * payload. It is a no-op before initViews has created the adapter.
     */
    private void updateAdapter() {
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.setSelectedItems(selectedTasks);
            adapter.notifyItemsChanged("all");
        }
    }

    private void updateSelectState() {
        // ListUtils.size gives the selection count for the activity badge and the label. With
        // three rows and three selected the label reads "deselect" with " (3)", and with none
        // selected the count text is empty and delete is disabled.
        int selectedIndex = ListUtils.size(selectedTasks);
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setSelectedCount(selectedIndex);
        }
        allSelected = selectedIndex == adapter.getDataCount();
        selectText.setText(allSelected ? R.string.deselect : R.string.select);
        countText.setText(selectedIndex > 0 ? " (" + selectedIndex + ")" : "");
        boolean confirmText = selectedIndex != 0;
        ViewUtils.setEnabled(deleteLayout, confirmText);
        ThemeManager.getInstance().applyView(deleteLayout, confirmText);
    }

    private void openFile(DownloadItem download) {
        // Recorded before anything can fail, so a later package-added broadcast can be matched to
        // this file.
        currentTask = download;
        try {
            // A record whose file is gone is deleted and the list refreshed instead of launching a
            // viewer.
            if (!DownloadQuery.fileExists(download)) {
                ToastUtils.show(activity, R.string.download_file_not_exist);
                removeTask(download);
                exitEditMode();
                refreshViews();
                return;
            }
            String mimeType = download.extra instanceof ProgressExtra1 ? ((ProgressExtra1) download.extra).mMimeType : "*/*";
            Intent intent = BrowserUtils2.createOpenFileIntent(activity, download, mimeType);
            startActivity(intent);
            // After a launch the item is marked as opened, saved through DownloadQuery.update and
            // redrawn.
            if (download.extra instanceof ProgressExtra1) {
                ((ProgressExtra1) download.extra).isOpenedFile = 1;
                DownloadQuery.update(download);
                updateAdapter();
            }
        } catch (Exception e) {
            try {
                startActivity(BrowserUtils2.createOpenFileIntent(activity, download, "*/*"));
            } catch (Exception e2) {
                // ignored
            }
        }
    }

    /**
     * Deletes the record through DownloadManager, then removes it from the adapter and the edit
     * bar. An exception at any step skips the remaining steps without a report.
     */
    private void removeTask(DownloadItem download) {
        try {
            DownloadManager.getInstance().delete(download);
            if (adapter != null) {
                adapter.removeItem(download);
            }
            if (editBar != null) {
                List<DownloadItem> list = new ArrayList<>();
                list.add(download);
                editBar.removeItems(list);
            }
        } catch (Exception e) {
        }
    }

    private void removeTasks(ArrayList<DownloadItem> downloads) {
        try {
            DownloadManager.getInstance().deleteAll(downloads);
            if (adapter != null) {
                adapter.removeItems(downloads);
            }
            if (editBar != null) {
                editBar.removeItems(downloads);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wipes the whole download history through DownloadManager, then empties the edit bar and the
     * adapter. The caller refreshes the views afterwards.
     */
    private void clearAllTasks() {
        DownloadManager.getInstance().clearAll();
        if (editBar != null) {
            editBar.clear();
        }
        if (adapter != null) {
            adapter.clearItems();
        }
    }

    private void updateMoreButton() {
        // INVISIBLE rather than GONE keeps the title layout stable. The button shows only in
        // normal mode when the list has data.
        menuButton.setVisibility(!isEditMode() && adapter.getDataCount() != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Wraps one item so it goes through the same single-item SEND path in shareTasks.
     */
    private void shareTask(DownloadItem download) {
        List<DownloadItem> list = new ArrayList<>();
        list.add(download);
        shareTasks(list);
        list.clear();
    }

    private void shareTasks(List<DownloadItem> downloads) {
        try {
            ArrayList<Uri> uris = new ArrayList<>(downloads.size());
            for (DownloadItem download : downloads) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider), new File(download.filePath)));
                } else {
                    uris.add(Uri.fromFile(new File(download.filePath)));
                }
            }
            Intent intent;
            if (downloads.size() == 1) {
                intent = new Intent("android.intent.action.SEND");
                String mimeType = downloads.get(0).extra instanceof ProgressExtra1
                        ? ((ProgressExtra1) downloads.get(0).extra).mMimeType
                        : "*/*";
                intent.setType(mimeType);
                intent.putExtra("android.intent.extra.STREAM", uris.get(0));
            } else {
                intent = new Intent("android.intent.action.SEND_MULTIPLE");
                intent.setType("*/*");
                intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            }
            startActivityForResult(intent, 900);
        } catch (Exception e) {
            Logger.log("SampleLog", e);
        }
    }

    private void showDeleteDialog() {
        DialogHelper.DialogBuilder builder;
        // The same delete button has two meanings. In edit mode it deletes the selection, and an
        // empty selection shows a toast instead of a dialog. In normal mode it asks to clear the
        // entire download history.
        if (editMode) {
            if (selectedTasks.isEmpty()) {
                ToastUtils.show(activity, R.string.no_file_to_delete);
                return;
            }
            builder = BrowserUtils2.createDialogBuilder(activity);
            builder.title = getString(R.string.delete);
            builder.message = getString(R.string.sure_delete_file);
            builder.negativeText = getString(R.string.brw_bm_cancel);
            builder.positiveText = getString(R.string.delete);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The selection is passed to the removal first and cleared only afterwards,
                    // because removeTasks still reads this list.
                    removeTasksOf(DownloadFragment.this, selectedTasks);
                    selectedTasks.clear();
                    refreshAdapter(DownloadFragment.this);
                    refreshUi(DownloadFragment.this);
                }
            };
            DialogHelper.show(activity, builder);
        } else {
            builder = BrowserUtils2.createDialogBuilder(activity);
            builder.title = getString(R.string.empty_download_history);
            builder.message = getString(R.string.sure_delete_download);
            builder.negativeText = getString(R.string.brw_bm_cancel);
            builder.positiveText = getString(R.string.confirm);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clearAllOf(DownloadFragment.this);
                    refreshAdapter(DownloadFragment.this);
                    refreshUi(DownloadFragment.this);
                }
            };
            DialogHelper.show(activity, builder);
        }
    }

    public void toggleTaskSelected(DownloadItemHolder holder) {
        // The checkbox state is read before it is flipped. An unchecked row is added to the
        // selection, and a checked row is removed.
        boolean isChecked = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!isChecked);
        if (!isChecked) {
            selectedTasks.add(holder.task);
        } else {
            selectedTasks.remove(holder.task);
        }
        updateSelectState();
    }

    private void setAdapterItems(List<DownloadItem> items, List<DownloadItem> inProgress) {
        adapter.setData(items, inProgress);
    }

    /**
     * Runs on the IO thread through loadTasksByTypeAsync. Only handing the lists to the adapter is
     * posted to the UI thread.
     */
    private void loadTasksByType() {
        final List<DownloadItem> sorted = sortTasksByType(DownloadQuery.getItems(false));
        final List<DownloadItem> otherSorted = sortTasksByType(DownloadQuery.getOtherItems(false));
        activity.runOnUiThread(() -> setAdapterItems(sorted, otherSorted));
    }

    /**
     * Date and size orders always load with the ascending flag set to false.
     */
    public void loadTasksSorted(String sortType) {
        loadTasksAsync(false, sortType);
    }

    public void loadTasksAsync(final boolean ascending, final String sortType) {
        ThreadPools.getIoExecutor().execute(() -> loadTasks(ascending, sortType));
    }

    public void loadTasksByTypeAsync() {
        ThreadPools.getIoExecutor().execute(() -> loadTasksByType());
    }

    /**
     * Maps the stored key to the row of the sort popup: fileName 0, totalSize 1, date 2, type 3.
     * An unknown key falls back to 2, the same as the "date" default.
     */
    private int getSortIndex(String preferenceKey) {
        String sortType = AppPreferences.getInstance().getString(preferenceKey, "date");
        if ("date".equals(sortType)) {
            return 2;
        } else if ("fileName".equals(sortType)) {
            return 0;
        } else if ("totalSize".equals(sortType)) {
            return 1;
        } else {
            return "type".equals(sortType) ? 3 : 2;
        }
    }

    private void setAdapterData(List<DownloadItem> items, List<DownloadItem> inProgress) {
        adapter.setData(items, inProgress);
    }

    /**
     * Queries both sorted lists on the calling worker thread and posts only the adapter update
     * back to the main thread.
     */
    private void loadTasks(boolean ascending, String sortType) {
        final List<DownloadItem> sorted = DownloadQuery.getSortedItems(ascending, sortType);
        final List<DownloadItem> inProgress = DownloadQuery.getSortedOtherItems(ascending, sortType);
        activity.runOnUiThread(() -> setAdapterData(sorted, inProgress));
    }

    /**
     * When the fragment was started with a "download_progress_tag" argument, the first loaded item
     * with that tag is opened once the data arrives. If no item matches, nothing happens.
     */
    private void openTaskFromArguments() {
        if (getArguments() != null) {
            String targetId = getArguments().getString("download_progress_tag", null);
            if (!TextUtils.isEmpty(targetId)) {
                for (DownloadItem item : adapter.getItems()) {
                    if (targetId.equals(item.tag)) {
                        openFile(item);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection goes into ObjectStore under selectFileKey, and only the boolean mode is
        // written into the Bundle.
        ObjectStore.put(selectFileKey, selectedTasks);
        outState.putBoolean(checkModuleKey, editMode);
    }

    /**
     * Returns true when the press was used. It first leaves edit mode, then hides a visible edit
     * bar. Only when neither applies does it return false, so the caller handles the back press.
     */
    public boolean handleBackPressed() {
        if (editMode) {
            exitEditMode();
            return true;
        } else if (!isBarHidden()) {
            updateEmptyView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the bottom bar, clears the selection and re-enables the delete button so its
     * normal-mode clear-history action works. It does nothing when not in edit mode.
     */
    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            selectText.setText(R.string.select_all);
            bottomBar.setVisibility(View.INVISIBLE);
            ViewUtils.setEnabled(deleteLayout, true);
            ThemeManager.getInstance().applyView(deleteLayout, true);
            selectedTasks.clear();
            updateMoreButton();
            updateAdapter();
            if (activity instanceof DownloadActivity) {
                ((DownloadActivity) activity).setEditMode(false);
            }
        }
    }

    private void refreshViews() {
        // An empty list shows the empty view and also forces an exit from edit mode, so nothing
        // stays selected after the last item is gone.
        emptyView.setVisibility(adapter.getDataCount() > 0 ? View.GONE : View.VISIBLE);
        updateMoreButton();
        if (adapter.getDataCount() < 1) {
            exitEditMode();
        }
    }

    /**
     * These static forwarders take the fragment explicitly and call its private methods. The
     * anonymous listeners and the receiver use them instead of calling those methods directly.
     */
    private static void refreshUi(DownloadFragment fragment) {
        fragment.refreshViews();
    }

    private static void refreshAdapter(DownloadFragment fragment) {
        fragment.updateAdapter();
    }

    private static void openTaskOf(DownloadFragment fragment, DownloadItem download) {
        fragment.openFile(download);
    }

    private static void clearAllOf(DownloadFragment fragment) {
        fragment.clearAllTasks();
    }

    private static void removeTaskOf(DownloadFragment fragment, DownloadItem download) {
        fragment.removeTask(download);
    }

    private static void removeTasksOf(DownloadFragment fragment, ArrayList<DownloadItem> downloads) {
        fragment.removeTasks(downloads);
    }

    private static void shareTaskOf(DownloadFragment fragment, DownloadItem download) {
        fragment.shareTask(download);
    }

    private static void confirmRemoveOf(DownloadFragment fragment, final DownloadItemHolder holder) {
        fragment.confirmRemoveTask(holder);
    }

    /**
     * Asks for confirmation before deleting the row's item. Only on confirm is the record removed
     * and the adapter and views refreshed. Cancel and dismiss do nothing.
     */
    private void confirmRemoveTask(final DownloadItemHolder holder) {
        BrowserDialogs.showDeleteDialog(activity, new BrowserDialogs.DialogCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                removeTaskOf(DownloadFragment.this, holder.task);
                refreshAdapter(DownloadFragment.this);
                refreshUi(DownloadFragment.this);
            }

            @Override
            public void onDismiss() {

            }
        }, getString(R.string.confirm_delete));
    }

    /**
     * Hides the edit bar both in the fragment and in the activity's bar state, then shows the
     * empty view only when the adapter has no items. Here the test uses getItemCount, whereas
     * refreshViews uses getDataCount.
     */
    public void updateEmptyView() {
        if (editBar != null) {
            editBar.hide();
        }
        if (activity instanceof DownloadActivity) {
            ((DownloadActivity) activity).setEditBarVisible(false);
        }
        emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public DownloadAdapter getAdapter() {
        return adapter;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isBarHidden() {
        // Treats a missing edit bar as hidden, so handleBackPressed does not try to hide it before
        // initViews has run.
        return editBar == null || editBar.isHidden();
    }
}
