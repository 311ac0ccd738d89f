/*
 * Runs a case-insensitive file-name search over the host fragment's adapter, with the same flow as
 * the other search panel in this package. refresh takes the adapter's file list. Each edit copies
 * it into filteredFiles and drops files whose names lack the query, or restores the whole list for
 * a blank query, then notifies the adapter. A container is toggled to signal that a query matched
 * nothing, and searchVisible keeps that toggle idempotent. Here the cancel id stops the host's
 * loading.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.browser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.KeyboardUtils;

import app.bookmark3.OfflineFilesFragment;

public class FileSearchPanelV2 implements View.OnClickListener, TextView.OnEditorActionListener {
    private AppCompatEditText searchEditText;
    private AppCompatImageView clearButton;
    private View searchContainer;
    private OfflineFilesFragment host;
    private View rootView;
    private View containerView;

    /**
     * Assigned in refresh from getFiles; while it is null or empty, applyQuery leaves the adapter
     * untouched.
     */
    private List<File> allFiles;
    /**
     * Rebuilt as a full copy before each query so that filterList can remove entries while it
     * walks allFiles by index.
     */
    private List<File> filteredFiles;
    /**
     * Flipped once by applyHintOnce; refresh reapplies the query or shows the empty view only
     * after it is set.
     */
    private boolean hintApplied = false;
    /**
     * Tracks the state last given to searchContainer, even when that view was not found.
     */
    private boolean searchVisible = false;

    public FileSearchPanelV2(OfflineFilesFragment host, View rootView, View containerView) {
        this.host = host;
        this.rootView = rootView;
        this.containerView = containerView;
        bindViews();
    }

    /**
     * When either view is null, nothing is bound, and the methods that touch searchEditText or
     * clearButton then have nothing to work on.
     */
    private void bindViews() {
        if (rootView == null || containerView == null) {
            return;
        }
        searchContainer = containerView.findViewById(R.id.action_search_container);
        searchEditText = rootView.findViewById(R.id.action_search_edittext);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including programmatic setText(""), so the clear button
                // and clearText both end in the blank-query branch.
                String content = s.toString();
                FileSearchPanelV2.this.applyQuery(content);
            }
        });
        clearButton = rootView.findViewById(R.id.action_clear);
        clearButton.setOnClickListener(this);
    }

    private void applyQuery(String content) {
        if (allFiles == null || allFiles.size() == 0 || host == null) {
            return;
        }
        // Filtering always restarts from the full list; typing "ab" and then deleting back to "a"
        // filters all files again, not the "ab" result.
        snapshotList();
        if (!TextUtils.isEmpty(content)) {
            filterList(content);
            clearButton.setVisibility(View.VISIBLE);
        } else {
            resetList();
            clearButton.setVisibility(View.GONE);
            hideEmptyView();
        }
    }

    private void resetList() {
        host.getAdapter().setQuery("");
        host.getAdapter().setItems(allFiles);
        host.getAdapter().notifyDataSetChanged();
    }

    private void filterList(String content) {
        String query = content.toLowerCase();
        // Example: for the files Report.PDF and data.csv and the query "pdf", report.pdf contains
        // "pdf" and is kept, data.csv is removed, and the adapter shows one file.
        for (int i = 0; i < allFiles.size(); i++) {
            String fileName = allFiles.get(i).getName().toLowerCase();
            if (!fileName.contains(query)) {
                filteredFiles.remove(allFiles.get(i));
            }
        }
        if (filteredFiles.size() == 0) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        // The adapter gets the original-case query together with the remaining files.
        host.getAdapter().setQuery(content);
        host.getAdapter().setItems(filteredFiles);
        host.getAdapter().notifyDataSetChanged();
    }

    private void hideEmptyView() {
        if (searchVisible) {
            if (searchContainer != null) {
                searchContainer.setVisibility(View.GONE);
            }
            searchVisible = false;
        }

    }

    private void showEmptyView() {
        if (!searchVisible) {
            if (searchContainer != null) {
                searchContainer.setVisibility(View.VISIBLE);
            }
            searchVisible = true;
        }
    }

    public void clearLists() {
        if (allFiles != null) {
            allFiles.clear();
        }
        if (filteredFiles != null) {
            filteredFiles.clear();
        }
    }

    /**
     * Creates a new list rather than clearing the old one; nothing happens while allFiles is null.
     */
    public void snapshotList() {
        if (allFiles == null) {
            return;
        }
        filteredFiles = new ArrayList<>();
        filteredFiles.addAll(allFiles);
    }

    public void applyHintOnce() {
        if (!hintApplied) {
            hintApplied = true;
            searchEditText.setHint(R.string.file_search_hint);
        }
    }

    public void resetSearch() {
        // The explicit reset and hide cover the case where the text-change path returned early
        // because there were no files.
        KeyboardUtils.hideSoftInput(searchEditText, host.activity);
        clearText();
        resetList();
        hideEmptyView();
    }

    public boolean isQueryEmpty() {
        return TextUtils.isEmpty(searchEditText.getText());
    }

    public void refresh() {
        if (host == null || host.getAdapter() == null) {
            return;
        }
        this.allFiles = host.getAdapter().getFiles();
        // applyQuery takes its own snapshot when there are files, so the else branch takes one
        // only when the query is not reapplied.
        if (hintApplied && searchEditText != null) {
            applyQuery(searchEditText.getText().toString());
        } else {
            snapshotList();
        }
        // Shows the empty view for an empty file list, which applyQuery skips (leaving filteredFiles
        // unset when there never were files).
        if (hintApplied && (filteredFiles == null || filteredFiles.size() == 0)) {
            showEmptyView();
        }
    }

    /**
     * Drops the given files from both lists by equals, without notifying the adapter.
     */
    public void removeFiles(List<File> files) {
        if (allFiles != null) {
            allFiles.removeAll(files);
        }
        if (filteredFiles != null) {
            filteredFiles.removeAll(files);
        }
    }

    public void clearText() {
        searchEditText.setText("");
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Cancel stops the host's loading, and clear empties the text, which resets the list
        // through the watcher.
        if (i == R.id.action_cancel) {
            host.stopLoading();
        } else if (i == R.id.action_clear) {
            searchEditText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Each listed IME action, or an Enter key event, hides the keyboard and reports the event
        // handled; the query itself was applied as the user typed.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideSoftInput(searchEditText, host.activity);
            return true;
        }
        return false;
    }
}
