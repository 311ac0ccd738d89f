/*
 * Lists files in a RecyclerView through FileHolder, passing each holder the current search
 * keyword, the select mode and the shared list of selected files. Every setter only stores its
 * value and none notifies the adapter, so the caller must trigger a refresh after changing files,
 * keyword or mode. The setters at the end are extra names that forward to the plain ones.
 */
package app.adapter3;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.ItemEventListener;
import ui.holder.FileHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.prisario.browser.R;

/**
 * 文件列表适配器
 */
public class PageListAdapter extends RecyclerView.Adapter<FileHolder> {

    private List<File> files;
    private ItemEventListener listener;
    private final LayoutInflater inflater;
    private final Activity activity;
    private String keyword;
    private boolean selectMode = false;
    /**
     * Passed by reference to each holder on bind; null until setSelectedFiles is called.
     */
    private ArrayList<File> selectedFiles = null;

    public PageListAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        // A file list that was never set counts as empty.
        return files == null ? 0 : files.size();
    }

    public List<File> getFiles() {
        return files;
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        // Mode and selection are pushed on every bind because a recycled holder may last have
        // shown another state.
        holder.setSelectMode(selectMode);
        holder.setCheckedFiles(selectedFiles);
        holder.bindFile(files.get(position), keyword);
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_page_list, parent, false);
        // The listener is handed over at creation, so one set after holders exist reaches only
        // holders made later.
        return new FileHolder(activity, view, listener);
    }

    public void setFiles(List<File> files) {
        // Stores the caller's list as is; nothing redraws until the caller notifies the adapter.
        this.files = files;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setListener(ItemEventListener listener) {
        this.listener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSelectedFiles(ArrayList<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public void setItems(List<File> files) {
        setFiles(files);
    }

    public void setQuery(String keyword) {
        setKeyword(keyword);
    }

    public void setEditMode(boolean selectMode) {
        setSelectMode(selectMode);
    }

    public void setItemEventListener(ItemEventListener listener) {
        setListener(listener);
    }

    public void setItemListener(ItemEventListener listener) {
        setListener(listener);
    }
}
