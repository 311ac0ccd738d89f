/*
 * Filters the host fragment's files by a case-insensitive name search typed into an edit text, and
 * pushes the result to the host's adapter. refresh loads the full list from the adapter into
 * allFiles. Each text change copies that list into filteredFiles and removes files that do not
 * match, or restores the full list when the query is blank. A separate container is shown when a
 * query matches nothing and hidden otherwise; searchVisible tracks its state so repeated calls
 * change visibility only once. onClick handles the cancel and clear ids, and the keyboard's action
 * keys are handled here too.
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

import app.bookmark3.OfflinePageFragment;

public class FileActionsPresenter implements View.OnClickListener, TextView.OnEditorActionListener {
    private AppCompatEditText searchEditText;
    private AppCompatImageView clearButton;
    private View searchContainer;
    private OfflinePageFragment host;
    private View rootView;
    private View containerView;

    /**
     * Set from the adapter's getFiles in refresh and null until then, which makes applyQuery and
     * snapshotList return without doing anything.
     */
    private List<File> allFiles;
    /**
     * Working copy rebuilt by snapshotList before each query, so filterList can remove from it
     * while it iterates over allFiles.
     */
    private List<File> filteredFiles;
    /**
     * Set once by applyHintOnce; until then refresh neither reapplies the current query nor shows
     * the empty view.
     */
    private boolean hintApplied = false;
    /**
     * Records whether searchContainer was last made visible, and is updated even when the
     * container is null.
     */
    private boolean searchVisible = false;

    public FileActionsPresenter(OfflinePageFragment host, View rootView, View containerView) {
        this.host = host;
        this.rootView = rootView;
        this.containerView = containerView;
        bindViews();
    }

    /**
     * When either view is null, binding is skipped and searchEditText and clearButton stay null;
     * later methods that use them depend on this binding having found them.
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
                // Every edit reruns the query, including setText("") from clearText or the clear
                // button, so clearing the text also restores the full list.
                String content = s.toString();
                FileActionsPresenter.this.applyQuery(content);
            }
        });
        clearButton = rootView.findViewById(R.id.action_clear);
        clearButton.setOnClickListener(this);
    }

    private void applyQuery(String content) {
        if (allFiles == null || allFiles.size() == 0 || host == null) {
            return;
        }
        // Each query starts from a fresh full copy, so shortening the query widens the results
        // again instead of filtering the previous result.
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
        // Example: with Notes.txt and photo.jpg and the query "NO", the query becomes "no";
        // notes.txt contains it and stays, photo.jpg does not and is removed, which leaves one
        // item.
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
        // The adapter receives the query as typed, not the lowercased form used for matching.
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
     * Replaces filteredFiles with a new list holding every file in allFiles, and leaves it
     * unchanged when allFiles is null.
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
        // Clearing the text already reaches applyQuery through the watcher; the explicit resetList
        // and hideEmptyView also run when allFiles is empty and applyQuery returned early.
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
        // Snapshot first: applyQuery skips an empty list, and the check below reads filteredFiles.
        snapshotList();
        if (hintApplied && searchEditText != null) {
            applyQuery(searchEditText.getText().toString());
        }
        if (hintApplied && filteredFiles.size() == 0) {
            showEmptyView();
        }
    }

    /**
     * Removes matching files by equals from both lists; this method does not call
     * notifyDataSetChanged on the adapter.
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
        // Cancel is handed to the host. Clear empties the text, which the watcher turns into a
        // full-list reset.
        if (i == R.id.action_cancel) {
            host.hideActions();
        } else if (i == R.id.action_clear) {
            searchEditText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any of these IME actions, or an Enter key event, only hides the keyboard and consumes
        // the event, because filtering already happened as the text changed.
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
