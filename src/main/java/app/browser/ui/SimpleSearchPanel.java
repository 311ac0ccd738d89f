/*
 * Gives a HistoryFragment the same live history filter. Each text change copies allHistory, keeps
 * entries whose lowercased title or URL contains the lowercased query, and passes the date-grouped
 * result and keyword to the host's adapter. Unlike SearchPanel, it neither swaps views nor shows
 * the keyboard when search mode starts. Its empty-state helpers also tolerate a missing empty
 * view, and restoring the full list calls the host's updateEmptyState. refreshHistory loads
 * allHistory from the adapter and must run before typing has any effect.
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

import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bookmark3.HistoryFragment;

import app.util.FileOpener;

import util.KeyboardUtils;
import util.ListUtils;

import app.browser.util.BrowserUtils;

public class SimpleSearchPanel implements View.OnClickListener, TextView.OnEditorActionListener {
    private final HistoryFragment host;
    private final View rootView;
    private final View parentView;

    // Search UI
    private AppCompatEditText editText;
    private View emptyView;
    private AppCompatImageView clearButton;

    // handle data
    public List<UserHistoryItem> allHistory; // total history data
    public List<UserHistoryItem> filteredHistory;

    // UI states
    private boolean searchActive = false;
    /**
     * Tracks the empty view's visibility so show and hide only act on a change.
     */
    private boolean emptyShown = false;

    public SimpleSearchPanel(HistoryFragment fragment,
                             View searchRoot,
                             View parent) {
        this.host = fragment;
        this.rootView = searchRoot;
        this.parentView = parent;
        initUI();
    }

    private void initUI() {
        if (rootView == null || parentView == null) return;
        // Null when the parent has no empty_layout; showEmptyView and hideEmptyView check for
        // that.
        this.emptyView = parentView.findViewById(R.id.empty_layout);
        this.editText = rootView.findViewById(R.id.search_edit);
        this.editText.setOnEditorActionListener(this);
        this.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                applySearch(s.toString()); // real-time search
            }
        });

        this.clearButton = rootView.findViewById(R.id.clear);
        this.clearButton.setOnClickListener(this);
    }

    /**
     * Real-time search
     */
    private void applySearch(String key) {
        if (ListUtils.size(allHistory) == 0) return;
        if (host == null) return;
        // Refills filteredHistory from allHistory so each keystroke filters the full list, not the
        // previous result.
        snapshotHistory();
        if (TextUtils.isEmpty(key)) {
            resetHistory();
            clearButton.setVisibility(View.GONE);
            hideEmptyView();
            return;
        }

        filterHistory(key);
        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Init history recorder list
     */
    private void resetHistory() {
        host.adapter.setKeyword("");
        host.adapter.setData(BrowserUtils.groupHistoryByDate(host.activity, allHistory));
        host.adapter.notifyDataSetChanged();
        // Lets the host set its own empty state from the restored, unfiltered list.
        host.updateEmptyState();
    }

    /**
     * Case-insensitive substring match on title or URL: "MAP" becomes "map" and keeps an entry
     * titled "City Map", while one whose title and URL both lack "map" is removed.
     */
    private void filterHistory(String key) {
        String query = key.toLowerCase();
        Iterator<UserHistoryItem> iterator = filteredHistory.iterator();
        while (iterator.hasNext()) {
            UserHistoryItem item = iterator.next();
            // Each item needs a non-null title and URL, since both are lowercased without checks.
            String title = item.getTitle().toLowerCase();
            String url = item.getUrl().toLowerCase();
            if (title.contains(query) || url.contains(query)) continue;
            iterator.remove();
        }
        if (filteredHistory.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
        host.adapter.setKeyword(key);
        host.adapter.setData(BrowserUtils.groupHistoryByDate(host.activity, filteredHistory));
        host.adapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        if (!emptyShown) {
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
            emptyShown = true;
        }
    }

    private void hideEmptyView() {
        if (emptyShown) {
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            emptyShown = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clear) {
            editText.setText("");
        }
    }

    public void snapshotHistory() {
        // With empty history, filteredHistory keeps its previous value, which may be null.
        if (ListUtils.size(this.allHistory) == 0) return;
        // save all history to filter
        this.filteredHistory = new ArrayList<>();
        this.filteredHistory.addAll(allHistory);
    }

    /**
     * Sets only the flag and the hint; focus and keyboard are left to the caller.
     */
    public void enterSearchMode() {
        if (!searchActive) {
            searchActive = true;
            editText.setHint(R.string.search_history);
        }
    }

    /**
     * Runs whether or not search is active and leaves searchActive unchanged, so refreshHistory
     * afterwards still applies the now empty text.
     */
    public void exitSearchMode() {
        KeyboardUtils.hideKeyboard(editText, host.activity);
        // The emptied text fires the watcher, which restores the list for non-empty history;
        // resetHistory below then runs regardless.
        clearText();
        resetHistory();
        hideEmptyView();
    }

    /**
     * Reads the edit text directly, so it relies on initUI having bound it.
     */
    public boolean isTextEmpty() {
        return TextUtils.isEmpty(editText.getText());
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void refreshHistory() {
        if (this.host == null) return;
        if (this.host.adapter == null) return;
        // The adapter's current data becomes the full history for later filtering.
        this.allHistory = host.adapter.getData();
        if (this.searchActive && editText != null) {
            // While searching, the existing text is applied again so refreshed data stays
            // filtered.
            String keyword = FileOpener.readText(editText);
            applySearch(keyword);
        } else {
            snapshotHistory();
        }
        // Skipped while filteredHistory is null, i.e. before any snapshot of non-empty history.
        if (this.searchActive && filteredHistory != null && filteredHistory.isEmpty()) {
            showEmptyView();
        }
    }

    public void clearText() {
        editText.setText("");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(editText, host.activity);
            // Returning true consumes the editor action; the list already reflects the text, so
            // only the keyboard is hidden.
            return true;
        }
        return false;
    }
}
