/*
 * Filters the history list of a HistoryStyleBFragment as the user types. Each text change copies
 * allHistory into filteredHistory and drops entries whose title and URL both lack the lowercased
 * query. The date-grouped result and the keyword then go to the host's adapter. enterSearchMode
 * swaps the header for the search box and raises the keyboard, and exitSearchMode reverses that
 * and restores the full list. Searching does nothing until refreshHistory has loaded allHistory
 * from the adapter, and the empty hint view is toggled through the emptyShown flag.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.bookmark3.HistoryStyleBFragment;

import app.util.FileOpener;

import util.KeyboardUtils;
import util.ListUtils;

import theme.ThemeManager;

import app.browser.util.BrowserUtils;

public class SearchPanel implements View.OnClickListener, TextView.OnEditorActionListener {
    private final HistoryStyleBFragment host;
    private final View rootView;
    private final View parentView;

    // Search UI
    private FrameLayout searchContainer;
    private AppCompatEditText searchEditText;
    private AppCompatImageView clearButton;
    private View emptyView;

    // Handled data
    public List<UserHistoryItem> allHistory; // total history data
    /**
     * Working copy rebuilt from allHistory by snapshotHistory and then shrunk in place by
     * filterHistory.
     */
    public List<UserHistoryItem> filteredHistory;

    private boolean searchActive = false;
    /**
     * Mirrors whether emptyView is currently visible, so its visibility is only set on a change.
     */
    private boolean emptyShown = false;

    public SearchPanel(HistoryStyleBFragment fragment, View rootView, View parentView) {
        this.host = fragment;
        this.rootView = rootView;
        this.parentView = parentView;
        initUI();
    }

    private void initUI() {
        // With either view missing, no fields are bound and the other methods fail on their first
        // view access.
        if (rootView == null || parentView == null) return;

        searchContainer = rootView.findViewById(R.id.search_container);
        rootView.findViewById(R.id.clear_btn).setOnClickListener(this);
        emptyView = parentView.findViewById(R.id.empty_hint_layout);
        ((ImageView) emptyView.findViewById(R.id.icon_search_none)).setImageResource(R.drawable.history_empty_icon);

        searchEditText = rootView.findViewById(R.id.search_edit);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every edit, including programmatic setText calls such as the one in
                // resetSearchUi.
                applySearch(s.toString()); // real-time search
            }
        });

        clearButton = rootView.findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
    }

    /**
     * Real-time search
     */
    private void applySearch(String key) {
        // Nothing happens until refreshHistory has loaded non-empty history, so typing before then
        // neither filters nor toggles the clear button.
        if (ListUtils.size(allHistory) == 0) return;
        if (host == null) return;
        // Each call restarts from the full list, so deleting characters widens the results again
        // instead of filtering the already shrunk list.
        snapshotHistory();
        if (TextUtils.isEmpty(key)) {
            resetHistory();
            clearButton.setVisibility(View.GONE);
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
            return;
        }
        // Example: "MAIL" is matched as "mail" and keeps an entry titled "Inbox" whose URL
        // contains "mail", while an entry titled "News" whose URL lacks it is removed.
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
    }

    private void filterHistory(String key) {
        // Both sides are lowercased with the default locale, which makes the match
        // case-insensitive.
        String query = key.toLowerCase();
        Iterator<UserHistoryItem> iterator = filteredHistory.iterator();
        while (iterator.hasNext()) {
            UserHistoryItem item = iterator.next();
            // Titles and URLs are lowercased without checks, so every history item must have both.
            String title = item.getTitle().toLowerCase();
            String url = item.getUrl().toLowerCase();
            if (title.contains(query) || url.contains(query)) continue;
            iterator.remove();
        }
        if (filteredHistory.size() == 0) {
            showEmptyView();
        } else {
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }
        // The adapter receives the keyword together with only the filtered entries, grouped by
        // date.
        host.adapter.setKeyword(key);
        host.adapter.setData(BrowserUtils.groupHistoryByDate(host.activity, filteredHistory));
        host.adapter.notifyDataSetChanged();
    }

    private void showEmptyView() {
        if (!emptyShown) {
            emptyView.setVisibility(View.VISIBLE);
            emptyShown = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // clear_btn ends batch selection in the host rather than touching the search text.
        if (id == R.id.clear_btn) {
            host.stopBatchSelection();
            return;
        }

        if (id == R.id.clear) {
            // Setting empty text fires the watcher, which restores the full list and hides the
            // clear button.
            searchEditText.setText("");
        }
    }

    public void snapshotHistory() {
        // Empty history leaves filteredHistory as it was, which may be null or an earlier
        // snapshot.
        if (ListUtils.size(this.allHistory) == 0) return;

        // save all history to filter
        this.filteredHistory = new ArrayList<>();
        this.filteredHistory.addAll(allHistory);
    }

    /**
     * Only the first call while inactive changes the UI; repeated calls leave focus and keyboard
     * alone.
     */
    public void enterSearchMode() {
        if (!searchActive) {
            searchActive = true;
            rootView.findViewById(R.id.header_draw).setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            searchEditText.setHint(R.string.search_your_tabs_b);
            searchEditText.requestFocus();
            KeyboardUtils.showKeyboard(searchEditText, host.activity);
        }
    }

    public void exitSearchMode() {
        if (searchActive) {
            searchActive = false;
            KeyboardUtils.hideKeyboard(searchEditText, host.activity);
            // Clearing the text fires the watcher, which restores the list when history is
            // non-empty; resetHistory then sets the full list in either case.
            resetSearchUi();
            resetHistory();
            if (emptyShown) {
                emptyView.setVisibility(View.GONE);
                emptyShown = false;
            }
        }
    }

    public void resetSearchUi() {
        rootView.findViewById(R.id.header_draw).setVisibility(View.VISIBLE);
        searchEditText.setText("");
        searchContainer.setVisibility(View.GONE);
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public void refreshHistory() {
        if (this.host == null) return;
        if (this.host.adapter == null) return;
        // The adapter's current data becomes the full history, which later searches regroup and
        // hand back to the same adapter.
        this.allHistory = host.adapter.getData();
        if (this.searchActive && searchEditText != null) {
            // While searching, the current text is applied again so that new data stays filtered.
            String keyword = FileOpener.readText(searchEditText);
            applySearch(keyword);
        } else {
            snapshotHistory();
        }
        // Repeated after applySearch because applySearch returns early on empty history and would
        // leave the hint hidden. filteredHistory may still be null or stale when history is empty.
        if (this.searchActive && (ListUtils.size(allHistory) == 0 || ListUtils.size(filteredHistory) == 0)) {
            showEmptyView();
        }
    }

    public void updateBackground() {
        // Chooses the night or day background from ThemeManager's current mode, so it needs
        // calling again after a theme change.
        searchContainer.setBackgroundResource(ThemeManager.getInstance().loadNightMode() ? R.drawable.search_container_background_n : R.drawable.search_container_background);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideKeyboard(searchEditText, host.activity);
            // Returning true marks the action as handled, so the editor's default, such as moving
            // focus on NEXT, does not run; results are already live, so only the keyboard is
            // hidden.
            return true;
        }
        return false;
    }
}
