/*
 * Shows the app's downloads as two lists in one RecyclerView, with a horizontal category strip
 * that filters them. The user can open, share, rename, delete, pause or resume items, and can
 * switch into an edit mode for multi-select. The first load goes through getAsyncData, which
 * builds a LoadData that onAsyncDataLoaded hands to the adapter. Later reloads run on the IO
 * executor and post their lists back to the UI thread. The selection list, edit mode flag,
 * category filter and per-category counts live in this fragment and are pushed to the adapter by
 * syncAdapter after each change, while a package broadcast receiver removes an opened APK once its
 * package is installed.
 */
package app.bookmark3;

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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.activity.DownloadOfflinePageActivity;
import com.lzy.okserver.model.ProgressExtra1;

import app.adapter3.CategoryAdapter;
import app.adapter3.DownloadAdapter;
import app.browser.ui.SearchBarController;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.browser.util.MimeUtils;
import app.concurrent.ThreadPools;
import app.dialog3.DialogHelper;
import app.dialogs.OptionPopup;
import app.download2.DownloadManager;
import app.download2.DownloadQuery;
import download.DownloadController;
import download.DownloadItem;
import download.DownloadHandle;
import app.ui.callback.ItemEventListener;
import app.util.FileOpener;
import app.util.ObjectStore;
import app.tabs.ThemeAwareFragment;
import util.ListUtils;
import util.Logger;
import util.ToastUtils;
import theme.ThemeManager;
import ui.holder.DownloadItemHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import android.view.Gravity;

/**
 * Acts as the click listener for its own action bar views and as the item listener for both the
 * download adapter and the category adapter, so onItemClick tells the two apart by holder type.
 */
public class DownloadOfflineFragment extends ThemeAwareFragment implements View.OnClickListener, ItemEventListener {
    /**
     * Key under which the selection list is parked in ObjectStore across a saved-instance round
     * trip, since the items themselves are not written to the Bundle.
     */
    private final String selectFileKey = DownloadOfflineFragment.class.getName() + ".KEY_SELECT_FILE";
    /**
     * Bundle key for the edit mode flag, read back in initViews before the adapter is built.
     */
    private final String checkModuleKey = "KEY_CHECK_MODULE";
    private RecyclerView typeList;
    private boolean editMode;
    private boolean allSelected;
    private CategoryAdapter categoryAdapter;
    /**
     * Category filter pushed to the adapter; the literal "all" means no filter and is what every
     * reset path falls back to.
     */
    public String selectedType = "all";
    public SearchBarController searchHelper;
    private TextView titleText;
    private AppCompatImageView modeIcon;
    private AppCompatImageView checkIcon;
    private TextView selectionText;
    private DownloadAdapter adapter;
    /**
     * Items chosen in edit mode; the same list object is handed to the adapter, and exitEditMode
     * clears it.
     */
    private final ArrayList<DownloadItem> selectedItems = new ArrayList<>();
    private ViewGroup selectAllButton, shareButton, deleteButton;
    private View moreButton;
    private View emptyView;
    private ViewGroup listContainer;
    /**
     * Item count per category name from categoryOf, rebuilt by refreshCategories and decremented
     * in place by removeItem and removeItems; null until the first refresh.
     */
    private HashMap<String, Integer> typeCounts;

    /**
     * Guards registerPackageReceiver and onDestroyView, because registering the same receiver
     * twice or unregistering one that is not registered would fail.
     */
    private boolean receiverRegistered = false;
    /**
     * Last item passed to openItemFile, kept so the package receiver can compare an install
     * broadcast against the APK at its path.
     */
    private DownloadItem pendingItem;
    // Removes the last opened APK from the list once its package has been installed.
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole removal is opt-in through this preference and is off by default.
            boolean autoDeleteApk = AppPreferences.getInstance().getBoolean("prisario_auto_delete_apk_after_installed", false);
            if (autoDeleteApk) {
                if (pendingItem == null) {
                    return;
                }
                // The data string is the full "package:<name>" URI, so the match below compares
                // against that same form.
                String packageName = intent.getDataString();
                PackageManager packageManager = context.getPackageManager();
                // Reads the package name from the APK file itself; the result is null when the
                // file is not a readable package, and then nothing is removed.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(pendingItem.filePath, PackageManager.GET_ACTIVITIES);
                if (packageInfo != null && packageName != null && packageName.equals("package:" + packageInfo.packageName)) {
                    removeItem(pendingItem);
                    syncAdapter();
                    updateEmptyState();
                }
            }
        }
    };

    /**
     * Pushes the fragment's edit flag, selection list and category filter into the adapter; call
     * it after any of the three changes so the rows redraw with matching state.
     */
    private void syncAdapter() {
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.setSelectedItems(selectedItems);
            adapter.setSelectedType(selectedType);
        }
    }

    /**
     * Recomputes the selection counters and button states from selectedItems; it reads adapter,
     * checkIcon and the buttons, so it can only run after initViews.
     */
    private void updateSelectionUi() {
        int selectedCount = ListUtils.size(selectedItems);
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) activity).setTitleCount(selectedCount);
        }
        // Select-all toggles on this flag: with 5 items and 5 selected it becomes true and the
        // next tap clears the selection. An empty adapter with nothing selected also yields true.
        allSelected = selectedCount == adapter.getTotalCount();
        checkIcon.setImageResource(allSelected ? R.drawable.drawable7f080321 : R.drawable.drawable7f0803a2);
        selectionText.setText(allSelected ? R.string.string7f12024c : R.string.string7f120903);
        // Share and delete need at least one selected item, while the more menu acts on exactly
        // one.
        shareButton.setEnabled(selectedCount != 0);
        ThemeManager.getInstance().applyView(shareButton, shareButton.isEnabled());
        deleteButton.setEnabled(selectedCount != 0);
        ThemeManager.getInstance().applyView(deleteButton, deleteButton.isEnabled());
        moreButton.setEnabled(selectedCount == 1);
        ThemeManager.getInstance().applyView(moreButton, moreButton.isEnabled());
    }

    /**
     * Opens the download whose tag arrived in the fragment arguments; it is called only after the
     * lists are loaded, because it searches adapter.getItemList() and stops at the first tag
     * match.
     */
    private void openFromArguments() {
        if (getArguments() != null) {
            String selectedTag = getArguments().getString("download_progress_tag", null);
            if (!TextUtils.isEmpty(selectedTag)) {
                for (DownloadItem mfile : adapter.getItemList()) {
                    if (selectedTag.equals(mfile.tag)) {
                        openItemFile(mfile);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens a finished download with an external app, removing the row instead when its file is
     * gone.
     */
    private void openItemFile(DownloadItem mfile) {
        // Set before the existence check so the package receiver can match this item even if it is
        // an APK being installed.
        pendingItem = mfile;
        try {
            // A missing file is dropped from the store and the list at once, and edit mode is
            // left, so no stale row or selection remains.
            if (!DownloadQuery.fileExists(mfile)) {
                ToastUtils.show(activity, R.string.string7f12031b);
                removeItem(mfile);
                exitEditMode();
                updateEmptyState();
                return;
            }
            // Falls back to the wildcard type when the item carries no ProgressExtra1.
            String mimetype = "*/*";
            if (mfile.extra instanceof ProgressExtra1) mimetype = ((ProgressExtra1) mfile.extra).mMimeType;
            startActivity(BrowserUtils2.createOpenFileIntent(activity, mfile, mimetype));
            // The opened flag is set only after startActivity returned, so a failed launch leaves
            // the item unmarked.
            if (mfile.extra instanceof ProgressExtra1) {
                ((ProgressExtra1) mfile.extra).isOpenedFile = 1;
                DownloadQuery.markOpened(mfile);
                syncAdapter();
            }
        } catch (Exception e) {
            // Any failure to open, such as no app for the type, falls back to offering the file
            // through a share intent, and a second failure is ignored.
            try {
                startActivity(BrowserUtils2.createShareIntent(activity, mfile));
            } catch (Exception e2) {
            }
        }
    }

    /**
     * Clears every download from the store and the list; the caller follows with syncAdapter and
     * updateEmptyState.
     */
    private void clearAllItems() {
        DownloadManager.getInstance().clearAll();
        if (searchHelper != null) {
            searchHelper.clear();
        }
        if (adapter != null) {
            adapter.clearItems();
            // typeCounts stays null until the first load has run; refreshCategories then rebuilds
            // the map from the now empty adapter.
            if (typeCounts != null) typeCounts.clear();
            // With the adapter empty this yields no categories, so the strip is hidden.
            refreshCategories();
        }
    }

    /**
     * Removes one download everywhere it is held: the store, the adapter, the search controller's
     * data and the category counts. Any exception is swallowed, so later steps may be skipped
     * silently.
     */
    private void removeItem(DownloadItem mfile) {
        try {
            DownloadManager.getInstance().removeTask(mfile);
            if (adapter != null) {
                adapter.removeItem(mfile);
            }
            if (searchHelper != null) {
                List<DownloadItem> temp = new ArrayList<>();
                temp.add(mfile);
                searchHelper.setData(temp);
            }
            // The category is recomputed from the item's MIME type with the same categoryOf used
            // to build typeCounts, so the keys match.
            String key = categoryOf(mfile);
            // Example: with 3 images the count drops to 2 and the strip is kept; deleting the only
            // image falls to the else branch.
            if (typeCounts != null && typeCounts.containsKey(key) && typeCounts.get(key) > 1) {
                typeCounts.put(key, typeCounts.get(key) - 1);
            } else {
                // Resetting before the refresh keeps the adapter from filtering on a category that
                // no longer exists.
                if (selectedType.equals(key)) {
                    selectedType = "all";
                }
                refreshCategories();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bulk version of removeItem. The first item that empties its category triggers a full
     * refreshCategories, which also replaces typeCounts with fresh counts for the items still in
     * the adapter, so the loop stops there.
     */
    private void removeItems(ArrayList<DownloadItem> list) {
        // The store and the adapter are updated for the whole list in one call each; only the
        // count bookkeeping walks the items.
        try {
            DownloadManager.getInstance().removeTasks(list);
            if (adapter != null) {
                adapter.removeItems(list);
            }
            if (searchHelper != null) {
                searchHelper.setData(list);
            }
            // Example: deleting 2 of 4 videos decrements videos twice; deleting the only PDF among
            // them stops at that item and rebuilds every count.
            for (DownloadItem mfile : list) {
                String key = categoryOf(mfile);
                // containsKey is needed here for a category missing from the map; without the
                // check, unboxing a null count would throw.
                if (typeCounts != null && typeCounts.containsKey(key) && typeCounts.get(key) > 1) {
                    typeCounts.put(key, typeCounts.get(key) - 1);
                } else {
                    if (selectedType.equals(key)) {
                        selectedType = "all";
                    }
                    refreshCategories();
                    // The refresh counted only the items left in the adapter, so later items need
                    // no decrement; the filter falls back if its category is gone.
                    if (typeCounts != null && !typeCounts.containsKey(selectedType)) {
                        selectedType = "all";
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shares one or more downloaded files through the system share sheet; it is launched with
     * request code 900, and onActivityResult uses that code to leave edit mode.
     */
    private void shareItems(List<DownloadItem> list) {
        try {
            ArrayList<Uri> uris = new ArrayList<>(list.size());
            for (DownloadItem mfile : list) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.string7f120324), new File(mfile.filePath)));
                } else {
                    uris.add(Uri.fromFile(new File(mfile.filePath)));
                }
            }
            Intent intent;
            String mimetype = "*/*";
            // A single file keeps its own MIME type; several files are sent together with the
            // wildcard type.
            if (list.size() == 1) {
                intent = new Intent(Intent.ACTION_SEND);
                if (list.get(0).extra instanceof ProgressExtra1) mimetype = ((ProgressExtra1) list.get(0).extra).mMimeType;
                intent.setType(mimetype);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            } else {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("*/*");
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            // Any failure here, such as a path FileProvider does not cover, is only logged.
            startActivityForResult(intent, 900);
        } catch (Exception e) {
            Logger.d("DownloadLog", e);
        }
    }

    /**
     * Wraps one item in a temporary list for shareItems; the list is discarded afterwards.
     */
    private void shareItem(DownloadItem mfile) {
        List<DownloadItem> list = new ArrayList<>();
        list.add(mfile);
        shareItems(list);
        list.clear();
    }

    /**
     * Asks for confirmation before deleting the download behind this row; only the positive button
     * acts, and negative or dismiss leave everything as it was.
     */
    private void confirmDeleteItem(DownloadItemHolder holder) {
        BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive() {
                removeItem(holder.task);
                syncAdapter();
                updateEmptyState();
            }

            @Override
            public void onDismiss() {
            }
        }, getString(R.string.string7f1201c6));
    }

    /**
     * Shows the per-row menu anchored to the tapped view; completed downloads get five actions,
     * unfinished ones only two.
     */
    private void showItemMenu(final DownloadItemHolder holder, View anchor, final boolean completed) {
        // The position switches below depend on this order, so adding or reordering entries must
        // keep both arrays and both switches in step.
        int[] menuItems = completed ? new int[]{R.string.string7f1206b7, R.string.string7f1201cf, R.string.string7f120868, R.string.string7f12004e, R.string.string7f120231} : new int[]{R.string.string7f1201cf, R.string.string7f120231};
        OptionPopup popup = new OptionPopup(activity, menuItems, true);
        popup.setDismissListener(new OptionPopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        popup.setItemListener(new OptionPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int pos) {
                    // For completed items: 0 opens, 1 opens the folder, 2 renames, 3 shares and 4
                    // deletes.
                    if (completed) {
                        switch (pos) {
                            case 0:
                                openItemFile(holder.task);
                                break;
                            // Renaming first checks the file still exists; a missing file is
                            // removed like in openItemFile instead of opening the dialog.
                            case 2:
                                try {
                                    if (!DownloadQuery.fileExists(holder.task)) {
                                        ToastUtils.show(activity, R.string.string7f12031b);
                                        removeItem(holder.task);
                                        exitEditMode();
                                        updateEmptyState();
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                BrowserDialogs.showRenameDownloadDialog(activity, holder.task, new BrowserDialogs.DialogCallback() {
                                    @Override
                                    public void onNegative() {
                                    }

                                    @Override
                                    public void onPositive() {
                                        // Rebinds the row to show the new name, then reloads with
                                        // the same sort rule as getAsyncData, since a rename can
                                        // move the item under name sorting.
                                        holder.bind(holder.task);
                                        String type = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                        if ("type".equals(type)) {
                                            loadByType();
                                        } else if ("fileName".equals(type)) {
                                            loadSorted(true, type);
                                        } else {
                                            reloadSorted(type);
                                        }
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                                break;
                            case 1:
                                FileOpener.openFolder(activity, holder.task.folder);
                                ToastUtils.show(activity, R.string.string7f1205ed);
                                break;
                            case 3:
                                shareItem(holder.task);
                                break;
                            case 4:
                                confirmDeleteItem(holder);
                                break;
                        }
                    } else {
                        // For unfinished items: 0 opens the folder and 1 deletes.
                        switch (pos) {
                            case 0:
                                FileOpener.openFolder(activity, holder.task.folder);
                                ToastUtils.show(activity, R.string.string7f1205ed);
                                break;
                            case 1:
                                confirmDeleteItem(holder);
                                break;
                        }
                    }
                }
            });
        // The popup is placed at the anchor's on-screen y.
        int[] buffer = new int[2];
        // Reads the anchor's position in screen coordinates into the two-element buffer, x first.
        anchor.getLocationOnScreen(buffer);
        popup.showAt(anchor, Gravity.TOP | Gravity.END, 0, buffer[1]);
    }

    /**
     * Switches between the empty placeholder and the list by the adapter's total item count.
     */
    private void updateEmptyState() {
        emptyView.setVisibility(adapter.getTotalCount() > 0 ? View.GONE : View.VISIBLE);
        listContainer.setVisibility(adapter.getTotalCount() > 0 ? View.VISIBLE : View.GONE);
        // Edit mode is left when nothing remains, so the selection bar does not stay up over an
        // empty screen.
        if (adapter.getTotalCount() < 1) {
            exitEditMode();
        }
    }

    /**
     * The delete button has two meanings: in edit mode it removes the selected items, otherwise it
     * offers to clear every download.
     */
    private void showDeleteDialog() {
        if(editMode) {
            // An empty selection only shows a toast and opens no dialog.
            if(selectedItems.isEmpty()) {
                ToastUtils.show(activity, R.string.string7f120908);
                return;
            }
            DialogHelper.DialogBuilder build = BrowserUtils2.createDialogBuilder(activity);
            build.title = getString(R.string.string7f120231);
            build.message = getString(R.string.string7f120234);
            build.negativeText = getString(R.string.string7f120110);
            build.positiveText = getString(R.string.string7f120231);
            build.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // removeItems runs before the clear, because it reads the same selectedItems
                    // list.
                    removeItems(selectedItems);
                    selectedItems.clear();
                    syncAdapter();
                    updateEmptyState();
                }
            };
            DialogHelper.show(activity, build);
        }else {
            DialogHelper.DialogBuilder alertDialog = BrowserUtils2.createDialogBuilder(activity);
            alertDialog.title = getString(R.string.string7f120154);
            alertDialog.message = getString(R.string.string7f120164);
            alertDialog.negativeText = getString(R.string.string7f120110);
            alertDialog.positiveText = getString(R.string.string7f1201c2);
            alertDialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    clearAllItems();
                    syncAdapter();
                    updateEmptyState();
                }
            };
            DialogHelper.show(activity, alertDialog);
        }

    }

    /**
     * Rebuilds the category strip and typeCounts from every item in the adapter; any exception is
     * swallowed, which can leave typeCounts partly filled.
     */
    private void refreshCategories() {
        try {
            List<DownloadItem> items = adapter.getAllItems();
            List<String> categories = new ArrayList<>();
            // A fresh map replaces the old one rather than clearing it.
            typeCounts = new HashMap<>();
            // Sorting by fileType first makes categories appear in the strip in that order, each
            // at its first occurrence.
            items = sortByMimeType(items);
            // Example: items image, image, video give categories [image, video] and counts
            // image=2, video=1.
            for (DownloadItem mfile : items) {
                String category = categoryOf(mfile);
                if (!typeCounts.containsKey(category)) {
                    categories.add(category);
                    typeCounts.put(category, 1);
                } else {
                    typeCounts.put(category, typeCounts.get(category) + 1);
                }
            }
            // A new CategoryAdapter is created on every refresh and gets this fragment as its
            // listener, so its taps reach onItemClick.
            categoryAdapter = new CategoryAdapter(activity, categories, DownloadOfflineFragment.this);
            typeList.setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
            // With zero or one category there is nothing to filter, so the strip is hidden.
            if (categories.size() < 2) {
                typeList.setVisibility(View.GONE);
            } else {
                typeList.setVisibility(View.VISIBLE);
            }
        } catch(Exception e) {
        }
    }


    // Items without a ProgressExtra1 use the wildcard type, as in sortByMimeType.
    private String categoryOf(DownloadItem mfile) {
        String mimeType = "*/*";
        if (mfile.extra instanceof ProgressExtra1) mimeType = ((ProgressExtra1) mfile.extra).mMimeType;
        return MimeUtils.getMimeCategory(mimeType);
    }

    /**
     * Runs on the UI thread and swaps both lists into the adapter; categories and the empty state
     * are not refreshed here.
     */
    private void applyLoadedLists(List<DownloadItem> primary, List<DownloadItem> secondary) {
        adapter.setLists(primary, secondary);
    }

    /**
     * Runs on the IO executor: both queries are made off the UI thread and the results are posted
     * back, because the adapter may only be touched on the UI thread.
     */
    private void loadListsInBackground(boolean resort, String type) {
        final List<DownloadItem> primary = DownloadQuery.queryPrimary(resort, type);
        final List<DownloadItem> secondary = DownloadQuery.querySecondary(resort, type);
        activity.runOnUiThread(() -> applyLoadedLists(primary, secondary));
    }

    /**
     * Posted target of preloadDefaultLists; it does the same swap as applyLoadedLists.
     */
    private void applyPreloadedLists(List<DownloadItem> primary, List<DownloadItem> secondary) {
        adapter.setLists(primary, secondary);
    }

    /**
     * Background load for the "type" sort: unsorted queries, then each list is grouped by
     * sortByMimeType before being posted to the UI thread.
     */
    private void preloadDefaultLists() {
        final List<DownloadItem> primary = sortByMimeType(DownloadQuery.queryPrimary(false));
        final List<DownloadItem> secondary = sortByMimeType(DownloadQuery.querySecondary(false));
        activity.runOnUiThread(() -> applyPreloadedLists(primary, secondary));
    }

    /**
     * Reload in the non-ascending order for the given sort key.
     */
    public void reloadSorted(String type) {
        loadSorted(false, type);
    }

    /**
     * Queues loadListsInBackground on the IO executor; the call returns at once and the adapter is
     * updated later on the UI thread.
     */
    public void loadSorted(boolean isAscendingOrder, String type) {
        ThreadPools.getIoExecutor().execute(() -> loadListsInBackground(isAscendingOrder, type));
    }

    /**
     * Queues preloadDefaultLists, the variant used when the sort preference is "type".
     */
    public void loadByType() {
        ThreadPools.getIoExecutor().execute(() -> preloadDefaultLists());
    }

    /**
     * Carrier for the two lists produced by getAsyncData and cast back in onAsyncDataLoaded.
     */
    public class LoadData{
        private List<DownloadItem> primaryItems;
        private List<DownloadItem> secondaryItems;
    }

    /**
     * Returns false so touches are not consumed and normal click handling proceeds.
     */
    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View parent, int position, MotionEvent event) {
        return false;
    }

    /**
     * Back handling for the host: returns true when the press was used here, first to leave edit
     * mode, then to close an active search, and false to let the host go back.
     */
    public boolean handleBackPress() {
        if(editMode) {
            exitEditMode();
            return true;
        }
        // updateEmptyView hides the search bar, which is how a non-idle search is closed here.
        if(!isSearchIdle()) {
            updateEmptyView();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_offline;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Restores the selection and edit flag before the adapter is created, so the adapter
        // starts with them.
        if (savedInstanceState != null) {
            // The list is fetched with the key saved in onSaveInstanceState.
            List<DownloadItem> fileList = (List<DownloadItem>) ObjectStore.get(selectFileKey, true);
            if(fileList != null) selectedItems.addAll(fileList);
            editMode = savedInstanceState.getBoolean(checkModuleKey, false);
        }
        RecyclerView recyclerView = rootView.findViewById(R.id.video_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // The adapter gets this fragment as its item listener, which routes row taps to
        // onItemClick and onItemLongClick.
        adapter = new DownloadAdapter(activity);
        adapter.setEditMode(editMode);
        adapter.setSelectedItems(selectedItems);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);

        emptyView = rootView.findViewById(R.id.layout_empty);
        listContainer = rootView.findViewById(R.id.video_info_container);

        selectAllButton = rootView.findViewById(R.id.action_select_all);
        selectAllButton.setOnClickListener(this);
        checkIcon = rootView.findViewById(R.id.select_all_icon);
        selectionText = rootView.findViewById(R.id.select_all_text);

        shareButton = rootView.findViewById(R.id.download_share);
        shareButton.setOnClickListener(this);

        deleteButton = rootView.findViewById(R.id.download_delete);
        deleteButton.setOnClickListener(this);


        titleText = rootView.findViewById(R.id.title_text);
        modeIcon = rootView.findViewById(R.id.mode_icon);
        moreButton = rootView.findViewById(R.id.action_more);
        moreButton.setOnClickListener(this);

        typeList = rootView.findViewById(R.id.type_list);
        typeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // The search controller is built on the root view and initialised before the bus and the
        // receiver are registered.
        searchHelper = new SearchBarController(this, rootView, rootView);
        searchHelper.init();
        registerBus();
        // This second call matters when the view is recreated after onDestroyView unregistered the
        // receiver.
        registerPackageReceiver();
    }

    /**
     * Builds the first LoadData for onAsyncDataLoaded, choosing the query by the saved sort
     * preference with "date" as the default.
     */
    @Override
    protected Object getAsyncData() {
        LoadData data = new LoadData();
        String type = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
        // The three branches match the reload paths: "type" groups by sortByMimeType, "fileName"
        // queries with true, and any other key queries with false.
        if ("type".equals(type)) {
            data.primaryItems = sortByMimeType(DownloadQuery.queryPrimary(false));
            data.secondaryItems = sortByMimeType(DownloadQuery.querySecondary(false));
        }else if ("fileName".equals(type)) {
            data.primaryItems = DownloadQuery.queryPrimary(true,type);
            data.secondaryItems = DownloadQuery.querySecondary(true, type);
        }else {
            data.primaryItems = DownloadQuery.queryPrimary(false,type);
            data.secondaryItems = DownloadQuery.querySecondary(false, type);
        }
        return data;

    }

    // Assigns a category (1 image, 2 video, 3 audio, 4 pdf, 5 apk, 6 text, 7 other) and sorts by it.
    public List<DownloadItem> sortByMimeType(List<DownloadItem> downloadItems) {
        // Writes fileType onto each item in place, then sorts the same list in place and returns
        // it, so callers get the list they passed in.
        for (int position = 0; position < downloadItems.size(); position++) {
            DownloadItem downloadItem = downloadItems.get(position);
            String mimeType = "*/*";
            if (downloadItem.extra instanceof ProgressExtra1) mimeType = ((ProgressExtra1) downloadItem.extra).mMimeType;
            // An empty MIME type is treated as other.
            if (TextUtils.isEmpty(mimeType)) {
                downloadItem.fileType = 7;
            } else if (mimeType.startsWith("audio")) {
                downloadItem.fileType = 3;
            } else if (mimeType.startsWith("image")) {
                downloadItem.fileType = 1;
            } else if (mimeType.startsWith("text")) {
                downloadItem.fileType = 6;
            } else if (mimeType.startsWith("video")) {
                downloadItem.fileType = 2;
            } else if (mimeType.equals("application/vnd.android.package-archive")) {
                downloadItem.fileType = 5;
            } else if (mimeType.contains("pdf")) {
                downloadItem.fileType = 4;
            } else {
                downloadItem.fileType = 7;
            }
        }
        // Collections.sort is stable, so items of one category keep the order the query returned.
        Collections.sort(downloadItems, new Comparator<DownloadItem>() {
            @Override
            public int compare(DownloadItem downloadItem, DownloadItem t1) {
                // Subtraction cannot overflow for categories 1 to 7. Example: image (1) against
                // video (2) gives -1, so the image comes first.
                return downloadItem.fileType - t1.fileType;
            }
        });
        return downloadItems;
    }

    /**
     * Applies the first load; the order matters, because refreshCategories needs the items,
     * openFromArguments searches them and resetToAll needs the categoryAdapter that
     * refreshCategories creates.
     */
    @Override
    protected void onAsyncDataLoaded(Object data) {
        adapter.setLists(((LoadData) data).primaryItems, ((LoadData) data).secondaryItems);
        refreshCategories();
        updateEmptyState();
        // Select-all, share and more are shown only by enterEditMode, so they start hidden.
        selectAllButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        openFromArguments();
        // Each load ends with the search bar shown and the filter set back to "all".
        resetToAll();
    }

    /**
     * Flips a row's check box and keeps selectedItems in step with it; the check box state read
     * first decides whether the item is added or removed.
     */
    public void toggleSelection(DownloadItemHolder holder) {
        boolean selected = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!selected);
        if (!selected) {
            selectedItems.add(holder.task);
        } else {
            selectedItems.remove(holder.task);
        }
        updateSelectionUi();
    }

    /**
     * Reapplies adapter state on refresh; the category adapter is null until the first load.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        syncAdapter();
    }

    /**
     * One handler serves both adapters: download rows and category chips are told apart by holder
     * type.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View parent, int position) {
        if (holder instanceof DownloadItemHolder) {
            DownloadItemHolder itemHolder = (DownloadItemHolder) holder;
            // In edit mode any tap on a row toggles its selection, whatever view was hit.
            if (editMode) {
                toggleSelection(itemHolder);
            } else if (parent.getId() == R.id.item_state_icon) {
                Log.d("DownloadLog", "mFile.status = " + itemHolder.task.status);
                // Without a controller handle for the tag the tap does nothing.
                DownloadHandle info = DownloadController.getInstance().getHandle((itemHolder.task.tag));
                if (info == null) return;
                // NONE and PAUSE start, LOADING pauses and ERROR resumes; other states, such as
                // FINISH, are ignored here.
                switch (itemHolder.task.status) {
                    case DownloadItem.NONE:
                    case DownloadItem.PAUSE:
                        info.start();
                        break;
                    case DownloadItem.LOADING:
                        info.pause();
                        break;
                    case DownloadItem.ERROR:
                        info.resume();
                        break;
                }
            } else if (parent.getId() == R.id.item_download_menu) {
                showItemMenu(itemHolder, parent, itemHolder.task.status == DownloadItem.FINISH);
            } else if (itemHolder.task.status == DownloadItem.FINISH) {
                openItemFile(itemHolder.task);
            }
        }
        // A category tap closes search and edit mode, then toggles that chip; tapping the selected
        // chip again yields -1, which means "all".
        if (holder instanceof CategoryAdapter.CategoryHolder) {
            updateEmptyView();
            exitEditMode();
            categoryAdapter.toggleSelection(position);
            if (categoryAdapter.getSelectedPosition() == -1) {
                selectedType = "all";
            } else {
                selectedType = ((CategoryAdapter.CategoryHolder) holder).getType();
            }
            adapter.setSelectedType(selectedType);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the search bar and clears the filter. It casts activity without a check, so this
     * fragment must be hosted by DownloadOfflinePageActivity.
     */
    public void resetToAll() {
        ((DownloadOfflinePageActivity) activity).setSearchBarShown(true);
        // Showing and resetting the search controller clears any query before the filter goes back
        // to "all".
        searchHelper.show();
        searchHelper.reset();
        selectedType = "all";
        // -1 deselects every chip, matching the "all" filter set above.
        categoryAdapter.toggleSelection(-1);
        adapter.setSelectedType(selectedType);
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the screen into multi-select; a repeat call while already in edit mode does
     * nothing, so the first item is not added twice.
     */
    public void enterEditMode(DownloadItem item) {
        if (editMode) return;
        editMode = true;
        selectAllButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.string7f120231);
        modeIcon.setImageResource(R.drawable.drawable7f08031f);
        moreButton.setVisibility(View.VISIBLE);
        // A null item enters edit mode with an empty selection.
        if (item != null) selectedItems.add(item);
        syncAdapter();
        updateSelectionUi();
        // The host activity is told about the switch only when it is DownloadOfflinePageActivity.
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) (activity)).setEditMode(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the request code shareItems uses, so returning from a share leaves edit mode
        // whatever the result.
        if (requestCode == 900) {
            exitEditMode();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Select-all toggles on the allSelected flag from the last updateSelectionUi: the
        // selection is cleared, then refilled with every item only if it was not full.
        if (id == R.id.action_select_all) {
            selectedItems.clear();
            if (!allSelected) {
                selectedItems.addAll(adapter.getAllItems());
            }
            syncAdapter();
            updateSelectionUi();
        } else if (id == R.id.download_share) {
            if(selectedItems.isEmpty()) {
                ToastUtils.show(activity, R.string.string7f120908);
                return;
            }
            shareItems(selectedItems);
        } else if (id == R.id.download_delete) {
            showDeleteDialog();
        } else if (id == R.id.action_more) {
            if(selectedItems.size() != 1) return;
            // Positions: 0 opens, 1 opens the folder and 2 renames, matching the switch below.
            int[] menuItems = new int[]{R.string.string7f1206b7, R.string.string7f1201cf, R.string.string7f120868};
            OptionPopup popup = new OptionPopup(activity, menuItems, true);
            popup.setDismissListener(new OptionPopup.DismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            popup.setItemListener(new OptionPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int pos) {
                    switch (pos) {
                        case 0:
                            openItemFile(selectedItems.get(0));
                            exitEditMode();
                            break;
                        // Same existence check and rename flow as the row menu, but edit mode is
                        // left before the reload.
                        case 2:
                            try {
                                if (!DownloadQuery.fileExists(selectedItems.get(0))) {
                                    ToastUtils.show(activity, R.string.string7f12031b);
                                    removeItem(selectedItems.get(0));
                                    exitEditMode();
                                    updateEmptyState();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            BrowserDialogs.showRenameDownloadDialog(activity, selectedItems.get(0), new BrowserDialogs.DialogCallback() {
                                @Override
                                public void onNegative() {
                                }

                                @Override
                                public void onPositive() {
                                    exitEditMode();
                                    String type = AppPreferences.getInstance().getString("prisario_download_sort_by", "date");
                                    if ("type".equals(type)) {
                                        loadByType();
                                    } else if ("fileName".equals(type)) {
                                        loadSorted(true, type);
                                    } else {
                                        reloadSorted(type);
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                            break;
                        case 1:
                            FileOpener.openFolder(activity, selectedItems.get(0).folder);
                            ToastUtils.show(activity, R.string.string7f1205ed);
                            exitEditMode();
                            break;
                    }
                }
            });
            // For an unfinished item only the folder entry stays enabled.
            if (selectedItems.get(0).status != DownloadItem.FINISH) {
                popup.setEnabledStates(new boolean[]{false, true, false});
            }
            int[] buffer = new int[2];
            listContainer.getLocationOnScreen(buffer);
            // The popup's y is the list container's screen y, raised by three times a dimension
            // resource and a fixed 19 pixels.
            popup.showAt(view, Gravity.TOP | Gravity.END, 0, buffer[1] - getResources().getDimensionPixelSize(R.dimen.dimen7f0703b1) * 3 - 19);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered in onCreate, again in initViews when the view is recreated,
        // and unregistered in onDestroyView; receiverRegistered keeps either from running twice.
        registerPackageReceiver();
    }

    /**
     * Listens for package installs and replacements; the "package" scheme is required because
     * these broadcasts carry package: data, and a filter without a data scheme matches no intent
     * that has data.
     */
    private void registerPackageReceiver() {
        if (activity != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addDataScheme("package");
            activity.registerReceiver(packageReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super.onDestroyView, and clearing the flag, lets initViews register
        // again when the view comes back.
        if (activity != null && receiverRegistered) {
            activity.unregisterReceiver(packageReceiver);
            receiverRegistered = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection goes into ObjectStore under selectFileKey, and only the edit flag is
        // written to the Bundle.
        ObjectStore.put(selectFileKey, selectedItems);
        outState.putBoolean(checkModuleKey, editMode);
    }

    /**
     * Leaves multi-select and restores the normal bar; it does nothing when not in edit mode, so
     * it can be called freely from delete, share and category paths.
     */
    public void exitEditMode() {
        if (!editMode) return;
        editMode = false;
        selectAllButton.setVisibility(View.GONE);
        checkIcon.setImageResource(R.drawable.drawable7f0803a2);
        selectionText.setText(R.string.string7f120903);
        shareButton.setVisibility(View.GONE);
        // The delete button stays visible in both modes, where it offers to clear all, so it is
        // re-enabled even if no selection disabled it.
        deleteButton.setEnabled(true);
        ThemeManager.getInstance().applyView(deleteButton, deleteButton.isEnabled());
        titleText.setText(R.string.string7f120154);
        modeIcon.setImageResource(R.drawable.drawable7f08031f);
        moreButton.setVisibility(View.GONE);
        // Clearing before syncAdapter makes the adapter drop every check mark in the same pass.
        selectedItems.clear();
        syncAdapter();
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) (activity)).setEditMode(false);
        }
    }

    /**
     * Hides the search UI, both this fragment's controller and the host's bar, and shows the
     * placeholder when the adapter has no rows.
     */
    public void updateEmptyView() {
        if (null != searchHelper) {
            searchHelper.hide();
        }
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) activity).setSearchBarShown(false);
        }
        emptyView.setVisibility(adapter == null || adapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    public DownloadAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns 0 before initViews has created the adapter.
     */
    public int getAdapterItemCount () {
        if(adapter == null) return 0;
        return adapter.getItemCount();
    }

    /**
     * Treated as idle when the search controller does not exist yet.
     */
    public boolean isSearchIdle() {
        if(searchHelper == null) return true;
        return searchHelper.isIdle();
    }

    /**
     * A long press starts edit mode with the pressed item selected, or toggles it if edit mode is
     * already on.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof DownloadItemHolder) {
            DownloadItemHolder itemHolder = (DownloadItemHolder) holder;
            if (editMode) {
                toggleSelection(itemHolder);
            } else {
                enterEditMode(itemHolder.task);
                updateSelectionUi();
            }
        }
        // Always consumes the long press, so no normal click follows it.
        return true;
    }
}
