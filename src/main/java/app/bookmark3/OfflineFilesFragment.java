/*
 * Lists saved offline pages as files and lets the user open, share, rename, sort and delete them,
 * with a multi-select edit mode. The file list comes from getAsyncData, is put into
 * PageListAdapter by onAsyncDataLoaded, and is then handed to the search panel through reloadData.
 * The methods share editMode, allSelected and the selectedFiles list. syncAdapter copies editMode
 * and selectedFiles into the adapter and must run after either changes. When the host is an
 * OfflineWebActivity, it is told when edit mode starts or ends, how many files are selected, and
 * whether search is on.
 */
package app.bookmark3;

import app.dialogs.OptionPopup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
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
import com.prisario.browser.activity.OfflineWebActivity;

import app.browser.ui.FileSearchPanelV2;

import app.util.ObjectStore;
import app.util.FileOpener;

import app.browser.util.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.DensityUtils;
import util.ListUtils;
import util.ToastUtils;
import util.ViewUtils;

import ui.holder.FileHolder;

import app.tabs.ThemeAwareFragment;
import app.ui.callback.ItemEventListener;
import app.adapter3.PageListAdapter;
import app.download2.OfflinePageManager;
import org.greenrobot.eventbus.EventBus;
import app.data2.ActionEvent;
import app.data2.OpenFileEvent;
import app.data2.DeleteItemEvent;
import browser.webview.AppSettings;
import app.dialog3.DialogHelper;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import popup.SelectPopup;
import theme.ThemeManager;

/**
 * Acts as its own click handler, adapter item listener and popup action listener, so onClick,
 * onItemClick, onItemLongClick and onItemAction are where all user input arrives.
 */
public class OfflineFilesFragment extends ThemeAwareFragment
        implements View.OnClickListener, ItemEventListener, OptionPopup.ItemActionListener {
    /**
     * ObjectStore key for the selection list across recreation; the list itself is never written
     * into the Bundle.
     */
    private final String selectKey;
    /**
     * Bundle key for the saved editMode flag.
     */
    private final String checkKey;
    /**
     * Files currently checked; this instance is what syncAdapter and initViews pass to the
     * adapter, and being final it is never replaced, only cleared and refilled.
     */
    private final ArrayList<File> selectedFiles;
    private boolean editMode;
    /**
     * True when the selected count equals the adapter's item count, as worked out in
     * updateSelectionUi; the select-all row reads it to choose between selecting everything and
     * clearing.
     */
    private boolean allSelected;
    private PageListAdapter adapter;
    /**
     * Search panel built in initData; the methods that use it null-check it, except reloadData.
     */
    private FileSearchPanelV2 loader;
    private View emptyView;
    private ViewGroup editBar;
    private ViewGroup selectAllView;
    private ImageView menuButton;
    private TextView headerText;
    private ViewGroup actionBar;
    private TextView countText;

    public OfflineFilesFragment() {
        selectKey = "KEY_SELECT_FILE";
        checkKey = "KEY_CHECK_MODULE";
        selectedFiles = new ArrayList<>();
    }

    /**
     * Shows the empty placeholder when the adapter has no rows. At zero rows it also forces edit
     * mode off, so no selection bar stays over an empty list. Runs after each load and deletion.
     */
    private void updateEmptyState() {
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        updateMenuButton();
        if (adapter.getItemCount() < 1) {
            exitEditMode();
        }
    }

    /**
     * Leaves selection mode: resets both flags, restores the header text, hides the edit bar,
     * re-enables the action bar and empties the selection. syncAdapter runs after the clear so the
     * adapter drops its checkboxes and never redraws with stale selections.
     */
    private void exitEditMode() {
        allSelected = false;
        editMode = false;
        headerText.setText(R.string.select_os_directory);
        editBar.setVisibility(View.INVISIBLE);
        ViewUtils.setEnabled(actionBar, true);
        ThemeManager.getInstance().applyView(actionBar, true);
        selectedFiles.clear();
        updateMenuButton();
        syncAdapter();
        if (activity instanceof OfflineWebActivity) {
            ((OfflineWebActivity) activity).onWebStyleChanged(false);
        }
    }

    /**
     * In edit mode it asks to delete only the checked files, and shows a toast instead when none
     * are checked. Outside edit mode it asks to clear all archives. Each confirmation removes
     * entries from storage, the adapter list and the search panel, then refreshes the views.
     */
    private void showDeleteDialog() {
        if (editMode) {
            if (selectedFiles.isEmpty()) {
                ToastUtils.show(activity, R.string.prisario_Note_select_ota_file);
                return;
            }
            DialogHelper.DialogBuilder dialogBuilder = BrowserUtils2.createDialogBuilder(activity);
            dialogBuilder.title = getString(R.string.delete);
            dialogBuilder.message = getString(R.string.all_sure);
            dialogBuilder.negativeText = getString(R.string.cancel);
            dialogBuilder.positiveText = getString(R.string.delete);
            dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    OfflinePageManager.getInstance().deleteFiles(selectedFiles);
                    adapter.getFiles().removeAll(selectedFiles);
                    if (loader != null) {
                        loader.removeFiles(selectedFiles);
                    }
                    syncAdapter();
                    // The selection is emptied only after removeAll and removeFiles have used it;
                    // updateEmptyState then exits edit mode if the list became empty.
                    selectedFiles.clear();
                    updateEmptyState();
                }
            };
            DialogHelper.show(activity, dialogBuilder);
            return;
        }
        DialogHelper.DialogBuilder dialogBuilder = BrowserUtils2.createDialogBuilder(activity);
        dialogBuilder.title = getString(R.string.delete_history);
        dialogBuilder.message = getString(R.string.all_sure);
        dialogBuilder.negativeText = getString(R.string.cancel);
        dialogBuilder.positiveText = getString(R.string.all_delete);
        dialogBuilder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Storage is cleared first, using the private-browsing flag from AppSettings, and
                // only then the panel and adapter lists.
                OfflinePageManager.getInstance().clearArchives(AppSettings.getInstance().isPrivateBrowsingEnabled());
                if (loader != null) {
                    loader.clearLists();
                }
                adapter.getFiles().clear();
                syncAdapter();
                updateEmptyState();
            }
        };
        DialogHelper.show(activity, dialogBuilder);
    }

    /**
     * Turns the stored sort key into the row index preselected in the sort popup: "fileName" gives
     * 0, "totalSize" 1, "date" 2 and "type" 3. A missing or unknown value falls back to 2, the
     * same as the default "date".
     */
    private int getSortOrder(String key) {
        String sort = AppPreferences.getInstance().getString(key, "date");
        if ("date".equals(sort)) {
            return 2;
        }
        if ("fileName".equals(sort)) {
            return 0;
        }
        if ("totalSize".equals(sort)) {
            return 1;
        }
        return "type".equals(sort) ? 3 : 2;
    }

    /**
     * Pushes editMode and the selection into the adapter and redraws every row; does nothing
     * before initViews has created the adapter.
     */
    private void syncAdapter() {
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.setSelectedFiles(selectedFiles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Recomputes everything that depends on the selected count. With 3 of 5 rows checked,
     * allSelected is false, the header offers select-all and the count reads " (3)". With 5 of 5
     * checked, the header offers deselect. With zero rows and zero checked the counts also match,
     * so allSelected becomes true. The action bar is enabled only while at least one file is
     * checked.
     */
    private void updateSelectionUi() {
        int selectedCount = ListUtils.size(selectedFiles);
        if (activity instanceof OfflineWebActivity) {
            ((OfflineWebActivity) activity).onWebStyleSelected(selectedCount);
        }
        allSelected = selectedCount == adapter.getItemCount();
        headerText.setText(allSelected ? R.string.deselect : R.string.selected_all);
        countText.setText(selectedCount > 0 ? " (" + selectedCount + ")" : "");
        boolean hasSelection = selectedCount != 0;
        ViewUtils.setEnabled(actionBar, hasSelection);
        ThemeManager.getInstance().applyView(actionBar, hasSelection);
    }

    /**
     * The overflow button shows only outside edit mode and only when there are rows; INVISIBLE
     * keeps its layout space.
     */
    private void updateMenuButton() {
        menuButton.setVisibility(!isEditMode() && adapter.getItemCount() != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Wraps one file in a temporary list for shareFiles, then clears that list.
     */
    private void shareFile(File file) {
        List<File> files = new ArrayList<>();
        files.add(file);
        shareFiles(files);
        files.clear();
    }

    /**
     * Builds one URI per file and sends a multi-item share intent with request code 1000, which
     * onActivityResult uses to leave edit mode. On API 24 and later the URIs come from
     * FileProvider, with the authority read from R.string.application_id; older versions use file
     * URIs. Any exception is caught and ignored, so a failure shows nothing.
     */
    private void shareFiles(List<File> files) {
        try {
            ArrayList<Uri> uris = new ArrayList<>(files.size());
            for (File file : files) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(FileProvider.getUriForFile(activity, activity.getString(R.string.application_id), file));
                } else {
                    uris.add(Uri.fromFile(file));
                }
            }
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType("*/*");
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
            startActivityForResult(intent, 1000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Flips the row's checkbox and mirrors the change in selectedFiles: the old checked state
     * decides whether the file is added or removed, then the selection UI is refreshed.
     */
    private void toggleItem(FileHolder holder) {
        boolean checked = holder.checkBox.isChecked();
        holder.checkBox.setChecked(!checked);
        if (!checked) {
            selectedFiles.add(holder.file);
        } else {
            selectedFiles.remove(holder.file);
        }
        updateSelectionUi();
    }

    /**
     * Touch events are never consumed here.
     */
    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int action, MotionEvent event) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offline_files;
    }

    @Override
    protected void initData() {
        super.initData();
        // The panel is built on the root view here; that is why the other methods null-check
        // loader.
        loader = new FileSearchPanelV2(this, rootView, rootView);
        registerBus();
    }

    /**
     * Restores the selection and edit flag before the adapter exists, so its first bind already
     * reflects them. Then it finds the views and wires the click targets to this fragment.
     */
    @Override
    protected void initViews(View rootView, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            List<File> saved = (List<File>) ObjectStore.get(selectKey, true);
            if (saved != null) {
                selectedFiles.addAll(saved);
            }
            editMode = savedInstanceState.getBoolean(checkKey, false);
        }
        menuButton = rootView.findViewById(R.id.faq_bar_btn);
        menuButton.setOnClickListener(this);
        rootView.findViewById(R.id.group_back).setOnClickListener(this);
        RecyclerView recyclerView = rootView.findViewById(R.id.faq_listview);
        recyclerView.setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        adapter = new PageListAdapter(activity);
        adapter.setEditMode(editMode);
        adapter.setSelectedFiles(selectedFiles);
        adapter.setItemListener(this);
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.folder_empty);
        editBar = rootView.findViewById(R.id.action_bar);
        selectAllView = rootView.findViewById(R.id.selected_all_ll);
        selectAllView.setOnClickListener(this);
        headerText = rootView.findViewById(R.id.textView_scroll);
        countText = rootView.findViewById(R.id.selected_count_tv);
        actionBar = rootView.findViewById(R.id.delete_rl);
        actionBar.setOnClickListener(this);
        rootView.findViewById(R.id.delete_back).setOnClickListener(this);
    }

    /**
     * Handles the overflow menu. select_item enters edit mode with nothing checked. sort_way opens
     * a three-row chooser, but only when there are rows. Picking index 0, 1 or 2 stores fileName,
     * totalSize or date under the sort key, then calls registerBus, the same call initData makes.
     */
    @Override
    public void onItemAction(int actionId, int position) {
        if (actionId == R.string.select_item) {
            enterEditMode(null);
        } else if (actionId == R.string.sort_way && getAdapterItemCount() > 0) {
            // The preselected row comes from getSortOrder, so a stored "date" highlights row 2,
            // "settings_sort_time".
            int selected = getSortOrder("prisario_offline_web_sort_by");
            List<Integer> options = new ArrayList<>();
            options.add(R.string.file_name);
            options.add(R.string.test_times);
            options.add(R.string.settings_sort_time);
            // The popup is 196 dp wide, converted to pixels, and anchored to the menu button with
            // gravity 53, which is Gravity.TOP | Gravity.RIGHT.
            new SelectPopup(activity, new SelectPopup.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    if (index == 0) {
                        AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "fileName");
                    } else if (index == 1) {
                        AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "totalSize");
                    } else if (index == 2) {
                        AppPreferences.getInstance().putString("prisario_offline_web_sort_by", "date");
                    }
                    registerBus();
                }
            }, DensityUtils.dp2px(activity, 196.0F), selected, options)
                    .show(menuButton, 53);
        }
    }

    @Override
    protected Object getAsyncData() {
        // Loads files from OfflinePageManager ordered by the stored sort key, defaulting to
        // "date"; onAsyncDataLoaded casts the result back to List<File>.
        return OfflinePageManager.getInstance().loadFiles(AppPreferences.getInstance().getString("prisario_offline_web_sort_by", "date"));
    }

    /**
     * Installs the loaded list, redraws, updates the empty state and edit mode, then hands the
     * list to the search panel through reloadData.
     */
    @Override
    protected void onAsyncDataLoaded(Object result) {
        adapter.setFiles((List<File>) result);
        syncAdapter();
        updateEmptyState();
        reloadData();
    }

    @Override
    public void refresh() {
        // After the base refresh, re-applies edit mode and selection to the adapter.
        super.refresh();
        syncAdapter();
    }

    /**
     * Tells the host that search is on, then lets the panel snapshot the current list, apply its
     * hint and refresh. The host must be an OfflineWebActivity, because the cast here is not
     * checked.
     */
    public void reloadData() {
        ((OfflineWebActivity) activity).onWebStyleToggled(true);
        loader.snapshotList();
        loader.applyHintOnce();
        loader.refresh();
    }

    /**
     * Enters edit mode only once; calls made while already editing do nothing, and initialFile is
     * ignored then. A long press passes the pressed file so it starts checked, while the menu
     * passes null for an empty selection.
     */
    public void enterEditMode(File initialFile) {
        if (!editMode) {
            editMode = true;
            editBar.setVisibility(View.VISIBLE);
            if (initialFile != null) {
                selectedFiles.add(initialFile);
            }
            updateMenuButton();
            syncAdapter();
            updateSelectionUi();
            if (activity instanceof OfflineWebActivity) {
                ((OfflineWebActivity) activity).onWebStyleChanged(true);
            }
        }
    }

    /**
     * Resets the panel's search and tells the host that search is off. The empty view is shown
     * only if the adapter exists and has no rows.
     */
    public void stopLoading() {
        if (loader != null) {
            loader.resetSearch();
        }
        if (activity instanceof OfflineWebActivity) {
            ((OfflineWebActivity) activity).onWebStyleToggled(false);
        }
        emptyView.setVisibility(adapter != null && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public PageListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Returns 0 before the adapter exists, so callers can test for rows without a null check.
     */
    public int getAdapterItemCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getItemCount();
    }

    /**
     * Routes a row tap. The row's menu button opens a six-item popup. In edit mode the tap toggles
     * the check. Otherwise the file's URI is posted as an ActionEvent and the screen is closed
     * through a back press.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        if (holder instanceof FileHolder) {
            FileHolder fileHolder = (FileHolder) holder;
            if (view.getId() == R.id.app_menu_btn) {
                int[] permissionArray = {R.string.more_copyLocation, R.string.more_copy, R.string.property, R.string.forward, R.string.rename, R.string.delete};
                OptionPopup optionPopup = new OptionPopup(activity, permissionArray, true);
                optionPopup.setDismissListener(new OptionPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                optionPopup.setItemListener(new OptionPopup.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int itemId) {
                        // Popup indices act as follows: 0 posts a DeleteItemEvent and 1 an
                        // OpenFileEvent with the file URI, and both finish the activity. 2 copies
                        // the URI, 3 renames, 4 shares, and 5 confirms, then deletes.
                        if (itemId == 0) {
                            EventBus.getDefault().post(new DeleteItemEvent(Uri.fromFile(fileHolder.file).toString()));
                            activity.finish();
                        } else if (itemId == 1) {
                            EventBus.getDefault().post(new OpenFileEvent(Uri.fromFile(fileHolder.file).toString()));
                            activity.finish();
                        } else if (itemId == 2) {
                            FileOpener.copyToClipboard(activity, Uri.fromFile(fileHolder.file).toString());
                            ToastUtils.show(activity, R.string.bookmark_copy_suc);
                            exitEditMode();
                        } else if (itemId == 3) {
                            BrowserDialogs.showRenameFileDialog(activity, fileHolder.file, new BrowserDialogs.DialogCallback() {
                                @Override
                                public void onCancel() {}

                                @Override
                                public void onConfirm() {
                                    registerBus();
                                }

                                @Override
                                public void onDismiss() {}
                            });
                        } else if (itemId == 4) {
                            shareFile(fileHolder.file);
                        } else if (itemId == 5) {
                            BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                    // Nothing changes unless the file is actually removed from
                                    // disk.
                                    if (fileHolder.file.delete()) {
                                        // The index is found before removal so notifyItemRemoved
                                        // updates just that row instead of redrawing the list.
                                        int index = adapter.getFiles().indexOf(fileHolder.file);
                                        adapter.getFiles().remove(index);
                                        adapter.notifyItemRemoved(index);
                                        if (loader != null) {
                                            loader.removeFiles(new ArrayList<File>(Arrays.asList(fileHolder.file)));
                                        }
                                        // Dropping the file from the selection keeps the count
                                        // right; the selection UI is refreshed only while editing.
                                        selectedFiles.remove(fileHolder.file);
                                        updateEmptyState();
                                        if (editMode) {
                                            updateSelectionUi();
                                        }
                                    }
                                }

                                @Override
                                public void onDismiss() {
                                }
                            }, getString(R.string.deleteFileTip));
                        }
                    }
                });
                int[] coords = new int[2];
                view.getLocationOnScreen(coords);
                // Anchored at the button's screen y, so the popup lines up with the tapped row.
                optionPopup.showAt(view, Gravity.TOP | Gravity.END, 0, coords[1]);
                return;
            }
            if (editMode) {
                toggleItem(fileHolder);
                return;
            }
            try {
                ActionEvent actionEvent = new ActionEvent();
                // The event is posted before leaving the screen; if either step throws, a toast is
                // shown instead.
                actionEvent.setData(Uri.fromFile(fileHolder.file).toString(), 108);
                EventBus.getDefault().post(actionEvent);
                activity.onBackPressed();
            } catch (Exception ignored) {
                ToastUtils.show(activity, R.string.web_open_failed);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the share chooser ends selection mode
        if (requestCode == 1000) {
            exitEditMode();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks. group_back leaves the screen and delete_back runs handleBack. The
        // select-all row toggles every file, delete_rl opens the delete dialog, and faq_bar_btn
        // opens the overflow menu. more_rl opens a four-item menu only when exactly one file is
        // checked.
        int id = view.getId();
        if (id == R.id.group_back) {
            activity.onBackPressed();
        } else if (id == R.id.delete_back) {
            handleBack();
        } else if (id == R.id.selected_all_ll) {
            // Select-all toggles. With 5 of 5 checked, allSelected is true, so the list is only
            // cleared. Otherwise it is cleared and refilled with every adapter file, so files
            // checked earlier are not added twice.
            selectedFiles.clear();
            if (!allSelected) {
                selectedFiles.addAll(adapter.getFiles());
            }
            syncAdapter();
            updateSelectionUi();
        } else if (id == R.id.delete_rl) {
            showDeleteDialog();
        } else if (id == R.id.faq_bar_btn) {
            int[] permissionArray = {R.string.select_item, R.string.sort_way};
            OptionPopup optionPopup = new OptionPopup(activity, permissionArray, true);
            optionPopup.setActionListener(this);
            // With this fixed array the test holds, so the sort row is drawn checked and the
            // select row is not.
            if (permissionArray[1] == R.string.sort_way) {
                boolean[] check = new boolean[2];
                Arrays.fill(check, false);
                check[1] = true;
                optionPopup.setCheckedStates(check);
            }
            int[] coords = new int[2];
            view.getLocationOnScreen(coords);
            // Placed just below the button: its screen y plus its height.
            optionPopup.showAt(view, Gravity.TOP | Gravity.END, 0, coords[1] + view.getHeight());
        } else if (id == R.id.more_rl && selectedFiles.size() == 1) {
            int[] permissionArray = {R.string.more_copyLocation, R.string.more_copy, R.string.property, R.string.forward};
            OptionPopup optionPopup = new OptionPopup(activity, permissionArray, true);
            optionPopup.setDismissListener(new OptionPopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            optionPopup.setItemListener(new OptionPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int itemId) {
                    // Indices 0 to 3 act as in the row menu, but on the single checked file; a
                    // confirmed rename also leaves edit mode before registerBus.
                    if (itemId == 0) {
                        EventBus.getDefault().post(new DeleteItemEvent(Uri.fromFile(selectedFiles.get(0)).toString()));
                        activity.finish();
                    } else if (itemId == 1) {
                        EventBus.getDefault().post(new OpenFileEvent(Uri.fromFile(selectedFiles.get(0)).toString()));
                        activity.finish();
                    } else if (itemId == 2) {
                        FileOpener.copyToClipboard(activity, Uri.fromFile(selectedFiles.get(0)).toString());
                        ToastUtils.show(activity, R.string.bookmark_copy_suc);
                        exitEditMode();
                    } else if (itemId == 3) {
                        BrowserDialogs.showRenameFileDialog(activity,
                                selectedFiles.get(0),
                                new BrowserDialogs.DialogCallback() {
                                    @Override
                                    public void onCancel() {}

                                    @Override
                                    public void onConfirm() {
                                        exitEditMode();
                                        registerBus();
                                    }

                                    @Override
                                    public void onDismiss() {}
                                });
                    }
                }
            });
            int[] location = new int[2];
            editBar.getLocationOnScreen(location);
            // Opens above the edit bar, leaving room for the four menu rows
            optionPopup.showAt(view, Gravity.TOP | Gravity.END, 0,
                    location[1] - 4 * getResources().getDimensionPixelSize(R.dimen.dp_38) - 19);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selection goes to ObjectStore under selectKey and the flag into the Bundle;
        // initViews reads both back.
        super.onSaveInstanceState(outState);
        ObjectStore.put(selectKey, selectedFiles);
        outState.putBoolean(checkKey, editMode);
    }

    public boolean isLoaderIdle() {
        // Idle means there is no panel or its query is empty.
        return loader == null || loader.isQueryEmpty();
    }

    /**
     * Returns true when it handled the back press: edit mode is left first, otherwise an active
     * search is stopped. Returning false lets the caller do the normal back.
     */
    public boolean handleBack() {
        if (editMode) {
            exitEditMode();
            return true;
        }
        if (!isLoaderIdle()) {
            stopLoading();
            return true;
        }
        return false;
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int position) {
        // A long press toggles the row while editing, or enters edit mode with the pressed file
        // already checked. It reports the event handled in every case, including rows that are not
        // FileHolders.
        if (holder instanceof FileHolder) {
            FileHolder fileHolder = (FileHolder) holder;
            if (editMode) {
                toggleItem(fileHolder);
            } else {
                enterEditMode(fileHolder.file);
                updateSelectionUi();
            }
        }
        return true;
    }
}
