/*
 * Lists saved offline page files and lets the user open, share, rename or delete them, one at a
 * time or in bulk. Files are loaded off the main thread from OfflinePageManager, sorted by the
 * stored preference, then handed to PageListAdapter and FileActionsPresenter. A long press enters
 * edit mode, in which taps toggle rows in selectedFiles. selectedFiles, editMode and allSelected
 * are the shared state, and every view change reads from them. The selection and the edit flag
 * survive recreation through ObjectStore and the saved Bundle. initData uses views that initViews
 * looks up, so initViews must run first.
 */
package app.bookmark3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.activity.DownloadOfflinePageActivity;

import app.browser.ui.FileActionsPresenter;
import app.browser.util.AppPreferences;
import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.dialog3.DialogHelper;
import app.dialogs.OptionPopup;
import app.data2.ActionEvent;
import app.data2.DeleteItemEvent;
import app.data2.OpenFileEvent;
import org.greenrobot.eventbus.EventBus;
import app.util.FileOpener;
import app.util.ObjectStore;
import app.ui.callback.ItemEventListener;
import app.download2.OfflinePageManager;
import app.adapter3.PageListAdapter;
import browser.webview.AppSettings;
import app.tabs.ThemeAwareFragment;
import util.ListUtils;
import util.ToastUtils;
import theme.ThemeManager;
import ui.holder.FileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.prisario.browser.R;
import android.view.Gravity;

public class OfflinePageFragment extends ThemeAwareFragment implements View.OnClickListener, ItemEventListener {
    private TextView actionLabel;
    private AppCompatImageView actionIcon;
    private PageListAdapter adapter;
    /**
     * True when the number selected equals the row count. The select-all control reads it to
     * decide whether to select or clear.
     */
    private boolean allSelected;
    private ViewGroup contentView;
    private ViewGroup deleteContainer;
    private View emptyView;
    /**
     * Controls whether taps toggle selection and which delete action confirmDelete offers. It is
     * restored from the Bundle in initViews.
     */
    private boolean editMode;
    private View moreButton;
    private FileActionsPresenter presenter;
    private TextView selectLabel;
    private ViewGroup selectAllContainer;
    private AppCompatImageView selectAllIcon;
    private ViewGroup shareContainer;
    /**
     * Same key text that onSaveInstanceState and initViews pass as literals to ObjectStore.
     */
    private final String selectFileKey = "KEY_SELECT_FILE";
    /**
     * Same key text that onSaveInstanceState and initViews pass as literals to the Bundle.
     */
    private final String checkModuleKey = "KEY_CHECK_MODULE";
    /**
     * The adapter gets this same list through setSelectedFiles, and the list is changed in place
     * everywhere rather than replaced.
     */
    private final ArrayList<File> selectedFiles = new ArrayList<>();

    /**
     * With no rows, the empty view is shown and the content is hidden (8 is View.GONE), and edit
     * mode is left. Example: deleting the only remaining file gives a count of 0, so the
     * placeholder appears and the select, share and more controls are reset.
     */
    private void updateEmptyState() {
        int i = 0;
        this.emptyView.setVisibility(this.adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        ViewGroup viewGroup = this.contentView;
        if (this.adapter.getItemCount() <= 0) {
            i = 8;
        }
        viewGroup.setVisibility(i);
        if (this.adapter.getItemCount() < 1) {
            exitEditMode();
        }
    }

    /**
     * Restores the non-edit controls and clears the selection, then redraws the rows.
     * deleteContainer is re-enabled because updateSelectionState disables it whenever nothing is
     * selected. The action label goes back to the text that the clear-all dialog also uses as its
     * title.
     */
    private void exitEditMode() {
        this.allSelected = false;
        this.editMode = false;
        this.selectAllContainer.setVisibility(View.GONE);
        this.selectAllIcon.setImageResource(R.drawable.drawable7f0803a2);
        this.selectLabel.setText(R.string.string7f120903);
        this.shareContainer.setVisibility(View.GONE);
        this.deleteContainer.setEnabled(true);
        ThemeManager.getInstance().applyView(this.deleteContainer, true);
        this.actionLabel.setText(R.string.string7f120154);
        this.actionIcon.setImageResource(R.drawable.drawable7f08031f);
        this.moreButton.setVisibility(View.GONE);
        this.selectedFiles.clear();
        refreshAdapter();
        Activity activity = this.activity;
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) activity).setEditMode(false);
        }
    }

    /**
     * In edit mode, deletes only the selected files after confirmation, and an empty selection
     * just shows a toast. Outside edit mode, the same button confirms clearing every archive.
     */
    private void confirmDelete() {
        if (this.editMode) {
            if (this.selectedFiles.isEmpty()) {
                ToastUtils.show(this.activity, R.string.string7f120908);
                return;
            }
            DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(this.activity);
            builder.title = getString(R.string.string7f120231);
            builder.message = getString(R.string.string7f12023f);
            builder.negativeText = getString(R.string.string7f120110);
            builder.positiveText = getString(R.string.string7f120231);
            builder.positiveListener = new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    OfflinePageManager.getInstance().deleteFiles(OfflinePageFragment.this.selectedFiles);
                    // The adapter list and the presenter are pruned before the selection is
                    // cleared, because clearing first would leave removeAll nothing to remove.
                    OfflinePageFragment.this.adapter.getFiles().removeAll(OfflinePageFragment.this.selectedFiles);
                    if (OfflinePageFragment.this.presenter != null) {
                        OfflinePageFragment.this.presenter.removeFiles(OfflinePageFragment.this.selectedFiles);
                    }
                    OfflinePageFragment.this.refreshAdapter();
                    OfflinePageFragment.this.selectedFiles.clear();
                    // If the deletion emptied the list, this also takes the fragment out of edit
                    // mode.
                    OfflinePageFragment.this.updateEmptyState();
                }
            };
            DialogHelper.showDialog(this.activity, builder);
            return;
        }
        DialogHelper.DialogBuilder builder2 = BrowserUtils2.createDialogBuilder(this.activity);
        builder2.title = getString(R.string.string7f120154);
        builder2.message = getString(R.string.string7f12023f);
        builder2.negativeText = getString(R.string.string7f120110);
        builder2.positiveText = getString(R.string.string7f1201c2);
        builder2.positiveListener = new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The archives cleared depend on whether private browsing is on right now.
                OfflinePageManager.getInstance().clearArchives(AppSettings.getInstance().isPrivateBrowsingEnabled());
                if (OfflinePageFragment.this.presenter != null) {
                    OfflinePageFragment.this.presenter.clearLists();
                }
                OfflinePageFragment.this.adapter.getFiles().clear();
                OfflinePageFragment.this.refreshAdapter();
                OfflinePageFragment.this.updateEmptyState();
            }
        };
        DialogHelper.showDialog(this.activity, builder2);
    }

    /**
     * Does nothing until initViews has created the adapter. Otherwise it pushes the current mode
     * and selection to the adapter and redraws every row.
     */
    private void refreshAdapter() {
        PageListAdapter pageListAdapter = this.adapter;
        if (pageListAdapter != null) {
            pageListAdapter.setEditMode(this.editMode);
            this.adapter.setSelectedFiles(this.selectedFiles);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the controls to the selection count. Example: with 5 rows and 5 selected,
     * allSelected is true and the select-all icon and label switch over. With 1 selected, share,
     * delete and more are all enabled. With 0, share and delete are disabled, and with 0 rows
     * allSelected is also true because 0 equals 0.
     */
    private void updateSelectionState() {
        int selectedCount = ListUtils.getSize(this.selectedFiles);
        Activity activity = this.activity;
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) activity).setTitleCount(selectedCount);
        }
        int itemCount = this.adapter.getItemCount();
        boolean singleSelected = false;
        this.allSelected = selectedCount == itemCount;
        this.selectAllIcon.setImageResource(this.allSelected ? R.drawable.drawable7f080321 : R.drawable.drawable7f0803a2);
        this.selectLabel.setText(this.allSelected ? R.string.string7f12024c : R.string.string7f120903);
        this.shareContainer.setEnabled(selectedCount != 0);
        ThemeManager.getInstance().applyView(this.shareContainer, selectedCount != 0);
        this.deleteContainer.setEnabled(selectedCount != 0);
        ThemeManager.getInstance().applyView(this.deleteContainer, selectedCount != 0);
        if (selectedCount == 1) {
            singleSelected = true;
        }
        this.moreButton.setEnabled(singleSelected);
        ThemeManager.getInstance().applyView(this.moreButton, this.moreButton.isEnabled());
    }

    /**
     * The temporary list can be cleared afterwards, because shareFiles builds its own list of Uris
     * before sending.
     */
    private void shareFile(File file) {
        List<File> arrayList = new ArrayList<>();
        arrayList.add(file);
        shareFiles(arrayList);
        arrayList.clear();
    }

    private void shareFiles(List<File> list) {
        try {
            ArrayList arrayList = new ArrayList(list.size());
            for (File file : list) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Activity activity = this.activity;
                    arrayList.add(FileProvider.getUriForFile(activity, activity.getString(R.string.string7f120324), file));
                } else {
                    arrayList.add(Uri.fromFile(file));
                }
            }
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType("*/*");
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
            startActivityForResult(intent, 1000);
        } catch (Exception unused) {
        }
    }

    /**
     * The checkbox state is read before it is flipped, so the file is added when the box was
     * unchecked and removed when it was checked. remove drops only the first equal entry.
     */
    private void toggleItemSelection(FileHolder fileHolder) {
        boolean checked = fileHolder.checkBox.isChecked();
        fileHolder.checkBox.setChecked(!checked);
        if (!checked) {
            this.selectedFiles.add(fileHolder.file);
        } else {
            this.selectedFiles.remove(fileHolder.file);
        }
        updateSelectionState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_offline_page;
    }

    @Override
    protected void initData() {
        super.initData();
        // The root view is passed to the presenter in both view positions.
        this.presenter = new FileActionsPresenter(this, this.rootView, this.rootView);
        registerBus();
        // Edit-only controls start hidden unless edit mode was restored; startEditMode shows them.
        int editVisibility = this.editMode ? View.VISIBLE : View.GONE;
        this.selectAllContainer.setVisibility(editVisibility);
        this.shareContainer.setVisibility(editVisibility);
        this.moreButton.setVisibility(editVisibility);
    }

    /**
     * On recreation, the selection comes back from ObjectStore and the edit flag from the Bundle,
     * before the adapter is built, so the adapter starts with both.
     */
    @Override
    protected void initViews(View view, LayoutInflater layoutInflater, Bundle bundle) {
        if (bundle != null) {
            List list = (List) ObjectStore.get("KEY_SELECT_FILE", true);
            if (list != null) {
                this.selectedFiles.addAll(list);
            }
            this.editMode = bundle.getBoolean("KEY_CHECK_MODULE", false);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Orientation 1 is LinearLayoutManager.VERTICAL, with items not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 1, false));
        PageListAdapter pageListAdapter = new PageListAdapter(this.activity);
        this.adapter = pageListAdapter;
        pageListAdapter.setEditMode(this.editMode);
        this.adapter.setSelectedFiles(this.selectedFiles);
        this.adapter.setItemEventListener(this);
        recyclerView.setAdapter(this.adapter);
        this.emptyView = view.findViewById(R.id.emptyView);
        this.contentView = view.findViewById(R.id.contentView);
        ViewGroup viewGroup = view.findViewById(R.id.viewGroup);
        this.selectAllContainer = viewGroup;
        viewGroup.setOnClickListener(this);
        this.selectAllIcon = view.findViewById(R.id.selectAllIcon);
        this.selectLabel = view.findViewById(R.id.selectLabel);
        ViewGroup viewGroup2 = view.findViewById(R.id.viewGroup2);
        this.shareContainer = viewGroup2;
        viewGroup2.setOnClickListener(this);
        this.deleteContainer = view.findViewById(R.id.deleteContainer);
        this.actionLabel = view.findViewById(R.id.actionLabel);
        this.actionIcon = view.findViewById(R.id.actionIcon);
        this.deleteContainer.setOnClickListener(this);
        View more = view.findViewById(R.id.more);
        this.moreButton = more;
        more.setOnClickListener(this);
    }

    @Override
    protected Object getAsyncData() {
        // The sort key comes from preferences and falls back to "date".
        return OfflinePageManager.getInstance().getOfflineFiles(AppPreferences.getInstance().getString("prisario_offline_web_sort_by", "date"));
    }

    @Override
    protected void onAsyncDataLoaded(Object obj) {
        // The adapter gets the list before the presenter refresh, so the presenter's snapshot sees
        // the loaded files.
        this.adapter.setFiles((List) obj);
        refreshAdapter();
        updateEmptyState();
        refreshPresenter();
    }

    @Override
    public void refreshAdapterOnResume() {
        super.refreshAdapterOnResume();
        refreshAdapter();
    }

    /**
     * Casts the activity without a check, so it requires the host to be
     * DownloadOfflinePageActivity. It shows the search bar and has the presenter snapshot the
     * current list before refreshing.
     */
    public void refreshPresenter() {
        ((DownloadOfflinePageActivity) this.activity).setSearchBarShown(true);
        this.presenter.snapshotList();
        this.presenter.applyHintOnce();
        this.presenter.refresh();
    }

    /**
     * Does nothing if edit mode is already on. A null file enters edit mode with nothing selected,
     * and a non-null file becomes the first selection.
     */
    public void startEditMode(File file) {
        if (this.editMode) {
            return;
        }
        this.editMode = true;
        this.selectAllContainer.setVisibility(View.VISIBLE);
        this.shareContainer.setVisibility(View.VISIBLE);
        this.actionLabel.setText(R.string.string7f120231);
        this.actionIcon.setImageResource(R.drawable.drawable7f08031f);
        this.moreButton.setVisibility(View.VISIBLE);
        if (file != null) {
            this.selectedFiles.add(file);
        }
        refreshAdapter();
        updateSelectionState();
        Activity activity = this.activity;
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) activity).setEditMode(true);
        }
    }

    public void hideActions() {
        FileActionsPresenter fileActionsPresenter = this.presenter;
        if (fileActionsPresenter != null) {
            fileActionsPresenter.resetSearch();
        }
        Activity activity = this.activity;
        if (activity instanceof DownloadOfflinePageActivity) {
            ((DownloadOfflinePageActivity) activity).setSearchBarShown(false);
        }
        // The empty view is shown only when an adapter exists and has zero rows. The content view
        // is left as it is.
        this.emptyView.setVisibility((this.adapter == null || this.adapter.getItemCount() != 0) ? 8 : 0);
    }

    public PageListAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Returns 0 before initViews has created the adapter.
     */
    public int getItemCount() {
        PageListAdapter pageListAdapter = this.adapter;
        if (pageListAdapter == null) {
            return 0;
        }
        return pageListAdapter.getItemCount();
    }

    @Override // app.listener.ItemEventListener
    public void onItemClick(RecyclerView.ViewHolder viewHolder, final View view, int i) {
        if (viewHolder instanceof FileHolder) {
            final FileHolder fileHolder = (FileHolder) viewHolder;
            // The row's more button opens a six-item menu, and each switch index below follows the
            // order of the resource array.
            if (view.getId() == R.id.item_more) {
                OptionPopup popup = new OptionPopup(this.activity, new int[]{R.string.string7f1206ad, R.string.string7f1206ab, R.string.string7f1201cf, R.string.string7f120868, R.string.string7f12004e, R.string.string7f120231}, true);
                popup.setDismissListener(new OptionPopup.DismissListener() {
                    @Override // app.dialogs.OptionPopup.DismissListener
                    public void onDismiss() {
                    }
                });
                popup.setItemListener(new OptionPopup.ItemSelectListener() {
                    @Override // app.dialogs.OptionPopup.ItemSelectListener
                    public void onItemSelected(int i2) {
                        switch (i2) {
                            case 0:
                                EventBus.getDefault().post(new DeleteItemEvent(Uri.fromFile(fileHolder.file).toString()));
                                // Options 0 and 1 post a bus event carrying the file's Uri string
                                // and then close the activity.
                                OfflinePageFragment.this.activity.finish();
                                break;
                            case 1:
                                EventBus.getDefault().post(new OpenFileEvent(Uri.fromFile(fileHolder.file).toString()));
                                OfflinePageFragment.this.activity.finish();
                                break;
                            case 2:
                                FileOpener.copyToClipboard(OfflinePageFragment.this.activity, Uri.fromFile(fileHolder.file).toString());
                                ToastUtils.show(OfflinePageFragment.this.activity, R.string.string7f1205ed);
                                OfflinePageFragment.this.exitEditMode();
                                break;
                            case 3:
                                BrowserDialogs.showRenameFileDialog(OfflinePageFragment.this.activity, fileHolder.file, new BrowserDialogs.DialogCallback() {
                                    @Override // app.browser.util.BrowserDialogs.DialogCallback
                                    public void onNegative() {
                                    }

                                    @Override // app.browser.util.BrowserDialogs.DialogCallback
                                    public void onPositive() {
                                        // After a rename, the fragment registers on the bus again.
                                        OfflinePageFragment.this.registerBus();
                                    }

                                    @Override // app.browser.util.BrowserDialogs.DialogCallback
                                    public void onDismiss() {
                                    }
                                });
                                break;
                            case 4:
                                OfflinePageFragment.this.shareFile(fileHolder.file);
                                break;
                            case 5:
                                BrowserDialogs.showMessageDialog(OfflinePageFragment.this.activity, new BrowserDialogs.DialogCallback() {
                                    @Override // app.browser.util.BrowserDialogs.DialogCallback
                                    public void onNegative() {
                                    }

                                    @Override // app.browser.util.BrowserDialogs.DialogCallback
                                    public void onPositive() {
                                        // Removes the row only when the file was actually deleted
                                        // from disk, then notifies just that position instead of
                                        // redrawing all rows.
                                        if (fileHolder.file.delete()) {
                                            int index = OfflinePageFragment.this.adapter.getFiles().indexOf(fileHolder.file);
                                            OfflinePageFragment.this.adapter.getFiles().remove(index);
                                            OfflinePageFragment.this.adapter.notifyItemRemoved(index);
                                            OfflinePageFragment.this.updateEmptyState();
                                        }
                                    }

                                    @Override // app.browser.util.BrowserDialogs.DialogCallback
                                    public void onDismiss() {
                                    }
                                }, OfflinePageFragment.this.getString(R.string.string7f1201c6));
                                break;
                        }
                    }
                });
                int[] location = new int[2];
                // The menu is shown at the row's on-screen y coordinate.
                view.getLocationOnScreen(location);
                // top | end
                popup.showAt(view, Gravity.TOP | Gravity.END, 0, location[1]);
                return;
            }
            // In edit mode a plain tap toggles the row. Outside it, the file's Uri is posted with
            // action code 108 and the fragment navigates back. Any exception on the way shows a
            // toast.
            if (this.editMode) {
                toggleItemSelection(fileHolder);
                return;
            }
            try {
                ActionEvent actionEvent = new ActionEvent();
                actionEvent.setData(Uri.fromFile(fileHolder.file).toString(), 108);
                EventBus.getDefault().post(actionEvent);
                this.activity.onBackPressed();
            } catch (Exception unused) {
                ToastUtils.show(this.activity, R.string.string7f1206a8);
            }
        }
    }

    /**
     * Idle means there is no presenter yet or its search query is empty. handleBack uses this to
     * decide whether a search needs to be dismissed.
     */
    public boolean isPresenterIdle() {
        FileActionsPresenter fileActionsPresenter = this.presenter;
        return fileActionsPresenter == null || fileActionsPresenter.isQueryEmpty();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1000) {
            exitEditMode();
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(final View view) {
        int id = view.getId();
        boolean showMenu = true;
        // Select-all toggles using the allSelected value from before the click. Example: with 3 of
        // 3 selected, the list is cleared and left empty; with 1 of 3, it is refilled with all 3
        // adapter files.
        if (id == R.id.viewGroup) {
            this.selectedFiles.clear();
            if (!this.allSelected) {
                this.selectedFiles.addAll(this.adapter.getFiles());
            }
            refreshAdapter();
            updateSelectionState();
            return;
        }
        if (id == R.id.viewGroup2) {
            if (this.selectedFiles.isEmpty()) {
                ToastUtils.show(this.activity, R.string.string7f120908);
                return;
            } else {
                shareFiles(this.selectedFiles);
                return;
            }
        }
        if (id == R.id.deleteContainer) {
            confirmDelete();
            return;
        }
        // The more menu opens only when exactly one file is selected, and each option acts on that
        // file at index 0.
        if (id != R.id.more || this.selectedFiles.size() != 1) {
            showMenu = false;
        }
        if (showMenu) {
            OptionPopup popup = new OptionPopup(this.activity, new int[]{R.string.string7f1206ad, R.string.string7f1206ab, R.string.string7f1201cf, R.string.string7f120868}, true);
            popup.setDismissListener(new OptionPopup.DismissListener() {
                @Override // app.dialogs.OptionPopup.DismissListener
                public void onDismiss() {
                }
            });
            popup.setItemListener(new OptionPopup.ItemSelectListener() {
                @Override // app.dialogs.OptionPopup.ItemSelectListener
                public void onItemSelected(int i) {
                    switch (i) {
                        case 0:
                            EventBus.getDefault().post(new DeleteItemEvent(Uri.fromFile(OfflinePageFragment.this.selectedFiles.get(0)).toString()));
                            OfflinePageFragment.this.activity.finish();
                            break;
                        case 1:
                            EventBus.getDefault().post(new OpenFileEvent(Uri.fromFile(OfflinePageFragment.this.selectedFiles.get(0)).toString()));
                            OfflinePageFragment.this.activity.finish();
                            break;
                        case 2:
                            FileOpener.copyToClipboard(OfflinePageFragment.this.activity, Uri.fromFile(OfflinePageFragment.this.selectedFiles.get(0)).toString());
                            ToastUtils.show(OfflinePageFragment.this.activity, R.string.string7f1205ed);
                            OfflinePageFragment.this.exitEditMode();
                            break;
                        case 3:
                            BrowserDialogs.showRenameFileDialog(OfflinePageFragment.this.activity, OfflinePageFragment.this.selectedFiles.get(0), new BrowserDialogs.DialogCallback() {
                                @Override // app.browser.util.BrowserDialogs.DialogCallback
                                public void onNegative() {
                                }

                                @Override // app.browser.util.BrowserDialogs.DialogCallback
                                public void onPositive() {
                                    // Edit mode is left before the bus is registered again, so the
                                    // renamed file is no longer selected.
                                    OfflinePageFragment.this.exitEditMode();
                                    OfflinePageFragment.this.registerBus();
                                }

                                @Override // app.browser.util.BrowserDialogs.DialogCallback
                                public void onDismiss() {
                                }
                            });
                            break;
                    }
                }
            });
            int[] location = new int[2];
            // The menu is placed above the content's top by four times the dimension plus 19
            // pixels. Example: with the top at 400 and a dimension of 48, y = 400 - 192 - 19 =
            // 189.
            this.contentView.getLocationOnScreen(location);
            // top | end
            popup.showAt(view, Gravity.TOP | Gravity.END, 0, location[1] - getResources().getDimensionPixelSize(R.dimen.dimen7f0703b1) * 4 - 19);
        }
    }

    /**
     * The File list goes through ObjectStore rather than the Bundle, and initViews reads it back
     * under the same key.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ObjectStore.put("KEY_SELECT_FILE", this.selectedFiles);
        bundle.putBoolean("KEY_CHECK_MODULE", this.editMode);
    }

    @Override // app.listener.ItemEventListener
    public boolean onItemLongClick(RecyclerView.ViewHolder viewHolder, View view, int i) {
        if (viewHolder instanceof FileHolder) {
            FileHolder fileHolder = (FileHolder) viewHolder;
            if (this.editMode) {
                toggleItemSelection(fileHolder);
            } else {
                startEditMode(fileHolder.file);
                updateSelectionState();
            }
        }
        return true;
    }

    @Override // app.listener.ItemEventListener
    public boolean onItemTouch(RecyclerView.ViewHolder viewHolder, View view, int i, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Back first leaves edit mode, then dismisses an active search. It returns false only when
     * neither applies, so the caller handles back itself.
     */
    public boolean handleBack() {
        if (this.editMode) {
            exitEditMode();
            return true;
        }
        if (isPresenterIdle()) {
            return false;
        }
        hideActions();
        return true;
    }
}
