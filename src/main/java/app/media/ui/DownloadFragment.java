/*
 * Lists unfinished downloads in a RecyclerView and keeps each row current from DownloadManager and
 * TransferQueue callbacks, while bus events drive edit mode, pause/resume, deletion and
 * select-all. loadInBackground fills downloadList, and onDataLoaded hands that same list object to
 * the adapter, so the fragment and adapter share one list. Download callbacks find a row by
 * indexOf in downloadList and send a payload through notifyItemChanged, and the adapter applies it
 * to the DownloadFile before rebinding. In edit mode, the chosen files live in TransferQueue. The
 * listeners are registered in initView and removed in onDestroyView.
 */
package app.media.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog4.DeleteTasksDialog;
import app.download.db.DownloadDao;
import app.event.DeleteTasksEvent;
import app.event.EditModeEvent;
import app.event.FailedEvent;
import app.event.ProgressEvent;
import app.event.RemoveFilesEvent;
import app.event.SelectAllEvent;
import app.event.StatusEvent;
import app.event.TogglePauseEvent;
import app.music.util.TimeFormatter;
import app.playback.AudioController;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import resources.ResourceIds;
import app.resources.StringRes;
import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;
import app.transfer.DownloadHelper;
import app.transfer.DownloadManager;
import app.transfer.TransferQueue;
import util.DrawableUtils;
import util.FileUtils;
import util.ListUtils;
import util.MainThreadExecutor;
import util.ToastUtils;
import util.ViewUtils;
import com.prisario.music.activity.base.BaseFragment;
import com.prisario.video.entity.DownloadFile;
import app.ui.util.ImageLoader;
import util.MediaSetHelper;
import util.MediaUiUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment implements DownloadManager.DownloadListener, TransferQueue.ProgressListener {

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private View emptyView;
    private boolean editMode;
    private boolean autoDownload;
    private List<DownloadFile> downloadList = new ArrayList<>();
    private boolean allSelected;

    /**
     * The flag travels in the arguments Bundle and is read back in initView.
     */
    public static DownloadFragment newInstance(boolean autoDownload) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putBoolean("autoDownload", autoDownload);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter holds the same list object as downloadList after setFiles, so its removeFile
     * already takes the entry out. The empty view and edit mode are then updated from what
     * remains.
     */
    private void removeDownload(DownloadFile file) {
        if (adapter != null) {
            adapter.removeFile(file);
            downloadList.remove(file);
            emptyView.setVisibility(ListUtils.isEmpty(downloadList) ? View.VISIBLE : View.GONE);
            // Deleting the last row leaves edit mode and tells other event listeners, since there
            // is nothing left to select.
            if (editMode && ListUtils.isEmpty(downloadList)) {
                editMode = false;
                AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(false, 0));
            }
        }

    }

    /**
     * Runs later on the main thread through the RecyclerView's queue. Files DownloadManager
     * already reports as downloading are skipped, so a repeated load does not add them twice.
     */
    private void startDownloads(List<DownloadFile> downloadFiles) {

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < downloadFiles.size(); i++) {
                    DownloadFile downloadFile = downloadFiles.get(i);
                    if (!DownloadManager.getInstance().isDownloading(downloadFile)) {
                        DownloadManager.getInstance().addDownload(downloadFiles.get(i));
                    }
                }
            }
        });


    }

    /**
     * Stores the byte counts on every call but only redraws the row when the whole percentage
     * changes.
     */
    @Override
    public void onProgress(DownloadFile downloadFile, long current, long total) {
        if (downloadFile == null) {
            return;
        }
        int index = downloadList.indexOf(downloadFile);
        // Integer percent from the byte counts: 250 of 1000 gives 25. With an unknown total (zero
        // or less), the stored percent is kept, so progressChanged is false and no redraw happens.
        int progress = total > 0 ? (int) (100 * current / total) : downloadFile.getProgress();
        boolean progressChanged = progress != downloadFile.getProgress();
        if (progressChanged) {
            downloadFile.setProgress(progress);
        }
        downloadFile.setCompletedBytes(current);
        downloadFile.setTotalSize(total);
        if (progressChanged) {
            if (index != -1) {
                adapter.notifyItemChanged(index, ProgressEvent.create(current, total, progress));
            }
        }

    }


    /**
     * Moves the row to state 2 through a payload; updateState then shows the transfer speed, and
     * the action button stops the file.
     */
    @Override
    public void onRemoved(DownloadFile downloadFile) {
        if (downloadFile == null) {
            return;
        }
        int index = downloadList.indexOf(downloadFile);
        if (index != -1) {
            adapter.notifyItemChanged(index, StatusEvent.create(2));
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_download;
    }

    /**
     * Sets the row list as a side effect and returns the pending files, which onDataLoaded starts
     * when autoDownload is set.
     */
    @Override
    protected Object loadInBackground(Object o) {
        downloadList = DownloadDao.getUnfinishedFiles();
        return DownloadDao.getPendingFiles();
    }

    /**
     * The adapter is built before the listeners are added because the callbacks call it without a
     * null check. loadData comes last so the views exist when the data arrives.
     */
    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        if (getArguments() != null) {
            autoDownload = getArguments().getBoolean("autoDownload");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView = rootView.findViewById(ResourceIds.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(ResourceIds.empty_view);
        DownloadManager.getInstance().addListener(this);
        TransferQueue.getInstance().addListener(this);
        loadData();

    }

    @Override
    protected void onDataLoaded(Object data, Object o2) {
        List<DownloadFile> downloadFiles = (List<DownloadFile>) o2;
        // With nothing to show, edit mode cannot continue: onProgressChanged(0) clears allSelected
        // and announces that, then edit mode is switched off.
        if (ListUtils.isEmpty(downloadList)) {
            emptyView.setVisibility(View.VISIBLE);
            if (editMode) {
                editMode = false;
                onProgressChanged(0);
                AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(false, 0));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setFiles(downloadList);
        if (autoDownload) {
            startDownloads(downloadFiles);
        }
    }

    /**
     * Called by TransferQueue with the selected count. With 3 rows and 3 selected, allSelected
     * becomes true. With no rows, the count is 0 and the progress > 0 check keeps it false.
     */
    @Override
    public void onProgressChanged(int progress) {
        allSelected = ListUtils.size(downloadList) == progress && progress > 0;
        AudioController.getInstance().dispatchCustomEvent(SelectAllEvent.create(allSelected, 0, false));
    }

    /**
     * Gives progress bars tagged "custom_seekbar" a translucent track and an accent-coloured fill.
     * The tag counts as handled even when the view is not a ProgressBar; other tags go to the base
     * class.
     */
    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("custom_seekbar".equals(tag)) {
            if (view instanceof ProgressBar) {
                ProgressBar seekbar = (ProgressBar) view;
                seekbar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isDark() ? 0x33000000 : 0x33ffffff, theme.getAccentColor(), 10));
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof EditModeEvent) {
            EditModeEvent editModeEvent = (EditModeEvent) event;
            // Only type 0 events apply here. Entering edit mode with no rows is refused with a
            // toast.
            if (editModeEvent.getType() == 0) {
                if (ListUtils.isEmpty(downloadList) && editModeEvent.isEditMode()) {
                    ToastUtils.showToast(activity, StringRes.no_download_to_edit);
                    return;
                }
                editMode = editModeEvent.isEditMode();
                // Leaving edit mode drops the whole selection, and the full refresh lets every row
                // swap its action icons for the select icon, or back.
                if (!editMode) {
                    TransferQueue.getInstance().clearDownloads();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (event instanceof TogglePauseEvent) {
            if (((TogglePauseEvent) event).isPause()) {
                DownloadManager.getInstance().pauseAll();
            } else {
                DownloadManager.getInstance().restoreTasks();
            }
        } else if (event instanceof DeleteTasksEvent) {
            DeleteTasksEvent deleteTasksEvent = (DeleteTasksEvent) event;
            // The files are copied into a new list before going to the confirmation dialog.
            DeleteTasksDialog dialog = DeleteTasksDialog.newInstance(new ArrayList<>(deleteTasksEvent.getFiles()));
            dialog.show(activity.getSupportFragmentManager(), null);
        } else if (event instanceof RemoveFilesEvent) {
            List<DownloadFile> list = ((RemoveFilesEvent) event).getFiles();
            for (DownloadFile file : list) {
                removeDownload(file);
            }
            // Removing a single file keeps the rest of the selection. A batch removal clears it.
            if (ListUtils.size(list) > 1) {
                TransferQueue.getInstance().clearDownloads();
            }

        } else if (event instanceof SelectAllEvent) {
            SelectAllEvent selectAllEvent = (SelectAllEvent) event;
            // Acts only on active type-0 events that change the current state. Selecting all puts
            // the whole downloadList into TransferQueue, and the full refresh makes bind read
            // allSelected.
            if (selectAllEvent.getType() == 0 && selectAllEvent.isActive() && allSelected != selectAllEvent.isAllSelected()) {
                allSelected = selectAllEvent.isAllSelected();
                if (allSelected) {
                    TransferQueue.getInstance().setDownloadFiles(downloadList);
                } else {
                    TransferQueue.getInstance().clearDownloads();
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the singletons calling into a fragment whose views are gone.
        DownloadManager.getInstance().removeListener(this);
        TransferQueue.getInstance().removeListener(this);

    }

    /**
     * Sends the file's own current state as the row payload; onQueued does the same.
     */
    @Override
    public void onCompleted(DownloadFile downloadFile) {
        if (downloadFile == null) {
            return;
        }
        int index = downloadList.indexOf(downloadFile);
        if (index != -1) {
            adapter.notifyItemChanged(index, StatusEvent.create(downloadFile.getDownloadState()));
        }
    }

    @Override
    public void onQueued(DownloadFile downloadFile) {
        if (downloadFile == null) {
            return;
        }
        int index = downloadList.indexOf(downloadFile);
        if (index != -1) {
            adapter.notifyItemChanged(index, StatusEvent.create(downloadFile.getDownloadState()));
        }
    }

    @Override
    public void onStatusChanged(DownloadFile file, int status) {

        // Only statuses 0 and 1 are handled: 0 shows the completion toast and maps to state 3, and
        // 1 shows the failure toast and maps to state 5.
        if (file == null || status != 0 && status != 1) {
            return;
        }
        ToastUtils.showToast(activity, status == 0 ? StringRes.download_complete : StringRes.download_failed);
        int statusResult = status == 0 ? 3 : 5;
        int index = downloadList.indexOf(file);
        if (status == 0) {
            // A finished file stays visible for 500 ms before its row goes. If edit mode is on, it
            // is also taken out of the selection so TransferQueue does not keep a file that has no
            // row.
            MainThreadExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editMode) {
                        TransferQueue.getInstance().removeDownload(file);
                    }
                    removeDownload(file);
                }
            }, 500);
        } else {
            if (index != -1) {
                // The row's own record takes the new state too: a full rebind reads it.
                downloadList.get(index).setDownloadState(statusResult);
                adapter.notifyItemChanged(index, StatusEvent.create(statusResult));
            }
        }

    }

    @Override
    public void onFailed(DownloadFile downloadFile, String msg) {
        if (downloadFile == null) {
            return;
        }
        int index = downloadList.indexOf(downloadFile);
        // The message is shown only while the file is in state 2, so a failure reported after the
        // state has moved on leaves the status text alone.
        if (index != -1 && downloadFile.getDownloadState() == 2) {
            adapter.notifyItemChanged(index, FailedEvent.create(msg));
        }

    }

    /**
     * Holds the list given to setFiles by reference, not as a copy. Before the first setFiles it
     * has no list.
     */
    public class DownloadAdapter extends RecyclerView.Adapter<DownloadViewHolder> {
        private List<DownloadFile> files;


        @Override
        public int getItemCount() {
            return ListUtils.size(files);
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
            holder.bind(files.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Payloads merged since the last layout (a started, then a failed status) are applied
            // in the order they were sent, so the last state is the one the full bind reads.
            for (Object object : payloads) {
                // A payload for a position beyond the current list is skipped rather than read.
                if (object != null && !ListUtils.isOutOfBounds(files, position)) {
                    // State and progress payloads are written to the DownloadFile first, so the
                    // full bind that follows shows the same values.
                    if (object instanceof StatusEvent) {
                        StatusEvent statusEvent = (StatusEvent) object;
                        DownloadFile downloadFile = files.get(position);
                        downloadFile.setDownloadState(statusEvent.getStatus());
                        holder.updateState(downloadFile.getDownloadState());
                    } else if (object instanceof ProgressEvent) {
                        ProgressEvent statusEvent = (ProgressEvent) object;
                        DownloadFile downloadFile = files.get(position);
                        downloadFile.setProgress(statusEvent.getProgress());
                        downloadFile.setCompletedBytes(statusEvent.getCompletedBytes());
                        downloadFile.setTotalSize(statusEvent.getTotalSize());
                        holder.setSizeText(statusEvent.getCompletedBytes(), statusEvent.getTotalSize());
                        holder.setProgress(statusEvent.getProgress());
                    } else if (object instanceof FailedEvent) {
                        FailedEvent statusEvent = (FailedEvent) object;
                        holder.setStatusText(statusEvent.getMessage());
                    }
                }

            }
            // RecyclerView's base implementation ignores payloads and calls the two-argument bind,
            // so every partial update ends with a full bind from the updated model.
            super.onBindViewHolder(holder, position, payloads);
        }

        @NonNull
        @Override
        public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // The item is inflated against the parent but not attached, because RecyclerView
            // attaches it itself.
            View itemView = LayoutInflater.from(activity).inflate(LayoutRes.item_download2, viewGroup, false);
            return new DownloadViewHolder(itemView);
        }

        /**
         * The index is taken before the removal, so the notification names the row's old position.
         * A file not in the list changes nothing.
         */
        public void removeFile(DownloadFile file) {
            int index = files.indexOf(file);
            if (index != -1) {
                notifyItemRemoved(index);
                files.remove(file);
            }
        }

        public void setFiles(List<DownloadFile> files) {
            this.files = files;
            notifyDataSetChanged();
        }
    }

    /**
     * One download row. It keeps the file it last showed, so clicks and later payload updates act
     * on that record.
     */
    class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ThemeApplier {
        private ImageView thumbnail;
        private ImageView deleteIcon, actionIcon, selectIcon;
        private TextView siteText;
        private TextView sizeText;
        private TextView statusText;
        private ImageView errorIcon;
        private ProgressBar progressBar;
        private DownloadFile file;


        /**
         * The delete button, the action button, a tap on the row and a long press are all wired to
         * this holder. Theming then runs with this holder reading the view tags.
         */
        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds.item_thumbnail);
            deleteIcon = itemView.findViewById(ResourceIds.item_delete);
            deleteIcon.setOnClickListener(this);
            actionIcon = itemView.findViewById(ResourceIds.item_action);
            actionIcon.setOnClickListener(this);
            siteText = itemView.findViewById(ResourceIds.item_title);
            sizeText = itemView.findViewById(ResourceIds.item_size);
            statusText = itemView.findViewById(ResourceIds.item_status);
            errorIcon = itemView.findViewById(ResourceIds.item_error);
            progressBar = itemView.findViewById(ResourceIds.progress_bar);
            selectIcon = itemView.findViewById(ResourceIds.item_select);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            ThemeManager.getInstance().applyTo(itemView, this);
        }

        /**
         * Three row tags are handled here, and any other tag returns false. Icons get a ripple
         * background only if they already have a click listener.
         */
        @Override
        public boolean interpretTag(Theme theme, Object tag, View view) {
            if ("videoCheckBox".equals(tag)) {
                MediaUiUtils.applyCheckBoxDrawableWithTheme(theme, tag, view);
                return true;
            } else if ("itemRemoveIcon".equals(tag)) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    imageView.setColorFilter(theme.getTextColor());
                    if (imageView.hasOnClickListeners()) {
                        ViewUtils.setBackground(imageView, DrawableUtils.createRippleDrawable(0, theme.getRippleColor()));
                    }
                }
                return true;
            } else if ("itemThemeIcon".equals(tag)) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    imageView.setColorFilter(theme.getAccentColor());
                    if (imageView.hasOnClickListeners()) {
                        ViewUtils.setBackground(imageView, DrawableUtils.createRippleDrawable(0, theme.getRippleColor()));
                    }

                }
                return true;
            }
            return false;
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == ResourceIds.item_delete) {
                DeleteTasksDialog deleteTasksDialog = DeleteTasksDialog.newInstance(ListUtils.singletonList(file));
                deleteTasksDialog.show(activity.getSupportFragmentManager(), null);
            } else if (v.getId() == ResourceIds.item_action) {
                // States 2 and 1 stop the file, and states 4 and 5 queue it again. Any other state
                // makes the button do nothing.
                if (file.getDownloadState() == 2 || file.getDownloadState() == 1) {
                    DownloadManager.getInstance().stopFile(file, true);
                } else if (file.getDownloadState() == 4 || file.getDownloadState() == 5) {
                    DownloadManager.getInstance().enqueue(file);
                }
            } else {
                // Outside edit mode, a tap on the row does nothing. Inside it, the select icon and
                // TransferQueue are toggled together so they stay in step.
                if (editMode) {
                    if (selectIcon.isSelected()) {
                        selectIcon.setSelected(false);
                        TransferQueue.getInstance().removeDownload(file);
                    } else {
                        selectIcon.setSelected(true);
                        TransferQueue.getInstance().addDownload(file);
                    }
                }
            }
        }

        /**
         * A long press outside edit mode selects this row and asks for edit mode through the bus.
         * Returning true consumes the press so no click follows.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!editMode) {
                selectIcon.setSelected(true);
                TransferQueue.getInstance().addDownload(file);
                AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(true, 0));
            }
            return true;
        }

        public void bind(DownloadFile downloadFile) {
            this.file = downloadFile;
            // The thumbnail is loaded from getFileName, while the title shows the name part of the
            // save path.
            ImageLoader.loadUrl(thumbnail, downloadFile.getFileName(), MediaSetHelper.getEmptyHintRes(false, false));
            siteText.setText(FileUtils.getNameFromPath(file.getSavePath()));
            updateState(file.getDownloadState());
            // With a known total but a stored progress of 0, the percent is worked out from bytes:
            // 300 of 1200 gives 25.
            if (file.getTotalSize() != 0 && file.getProgress() == 0) {
                setProgress((int) (100 * file.getCompletedBytes() / file.getTotalSize()));
            } else {
                setProgress(file.getProgress());
            }
            setSizeText(file.getCompletedBytes(), file.getTotalSize());
            deleteIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
            actionIcon.setVisibility(editMode ? View.GONE : View.VISIBLE);
            selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // Select-all marks every row. Otherwise a row is marked only if TransferQueue holds
            // its file.
            if (allSelected) {
                selectIcon.setSelected(true);
            } else {
                selectIcon.setSelected(TransferQueue.getInstance().getDownloadFiles().contains(downloadFile));
            }
        }

        public void setStatusText(String msg) {
            statusText.setText(msg);
        }

        public void setProgress(int progress) {
            progressBar.setProgress(progress);
        }

        /**
         * Reads the state from the bound file, so file must be set before any call. The size text
         * appears only in states 2 and 4, as "current/total".
         */
        @SuppressLint("SetTextI18n")
        public void setSizeText(long current, long total) {
            if (file.getDownloadState() == 2 || file.getDownloadState() == 4) {
                sizeText.setVisibility(View.VISIBLE);
            } else {
                sizeText.setVisibility(View.GONE);
            }
            if (sizeText.getVisibility() == View.VISIBLE) {
                sizeText.setText(TimeFormatter.formatFileSize(current) + "/" + TimeFormatter.formatFileSize(total));
            }

        }

        /**
         * Sets the status text, colours, action icon and progress bar for a state. It is called on
         * every bind and on every state payload.
         */
        public void updateState(int state) {
            Theme theme = ThemeManager.getInstance().getTheme();
            // State 2 shows the file's current speed from DownloadManager. Other states use the
            // helper's text for the given state.
            if (state == 2) {
                statusText.setText(DownloadManager.getInstance().getSpeed(file.getFileName()));
            } else {
                statusText.setText(DownloadHelper.getStatusText(state));
            }
            errorIcon.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
            // State 5 uses red, and state 1 uses a muted blue on dark themes or the text colour
            // otherwise. Every other state uses the accent colour.
            int statusColor;
            if (state == 5) {
                statusColor = 0xffff0000;
            } else if (state == 1) {
                statusColor = theme.isDark() ? 0xff879fb9 : theme.getTextColor();
            } else {
                statusColor = theme.getAccentColor();
            }
            statusText.setTextColor(statusColor);
            ViewUtils.setTint(actionIcon, ThemeManager.getInstance().getTheme().getAccentColor());
            // The bar is made visible before the state checks so a recycled row that last showed
            // state 5 gets its bar back. The accent tint set just above is likewise overridden in
            // red only for state 5.
            progressBar.setVisibility(View.VISIBLE);
            int progressColor = theme.getAccentColor();
            if (state == 1) {
                actionIcon.setImageResource(DrawableRes.ic_stop);
            } else if (state == 4) {
                actionIcon.setImageResource(DrawableRes.ic_start);
            } else if (state == 5) {
                actionIcon.setImageResource(DrawableRes.ic_retry);
                progressBar.setVisibility(View.GONE);
                ViewUtils.setTint(actionIcon, 0xffef1212);
            } else {
                actionIcon.setImageResource(DrawableRes.ic_download);
            }
            // A new progress drawable is made on each call, with the same track colours as the
            // fragment's custom_seekbar tag.
            progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isDark() ? 0x33000000 : 0x33ffffff, progressColor, 10));


        }
    }
}
