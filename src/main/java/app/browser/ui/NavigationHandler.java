/*
 * Keeps a snapshot of the host adapter's items in allItems and, while the bar is showing, rebuilds
 * the adapter's displayed list from that snapshot on every text change of the search field. init()
 * looks the field up under the anchor view and registers this object as its watcher; show() calls
 * it first, so the field exists before the bar opens. refresh() has to run after the host's list
 * changes, otherwise filtering works on an old snapshot. filter() does nothing unless the bar is
 * showing and the host has an adapter.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;

import java.util.ArrayList;
import java.util.List;

import app.bookmark3.BaseBookmarkFragment;
import util.KeyboardUtils;

/**
 * Search bar over a bookmark list. While shown it filters the host's list by title or URL as the
 * user types; closing it puts the whole list back.
 */
public class NavigationHandler implements TextWatcher {
    protected final BaseBookmarkFragment host;
    protected final View anchorView;
    protected final View rootView;
    protected EditText searchEdit;
    private final List<BookmarkItem> allItems = new ArrayList<>();
    private boolean showing;

    public NavigationHandler(BaseBookmarkFragment host, View anchorView, View rootView) {
        this.host = host;
        this.anchorView = anchorView;
        this.rootView = rootView;
    }

    public void init() {
        // Once the field is found, later calls skip the lookup, so the watcher is added only once.
        if (searchEdit == null && anchorView != null) {
            searchEdit = anchorView.findViewById(R.id.bookmark_search_edit);
            if (searchEdit != null) searchEdit.addTextChangedListener(this);
        }
    }

    /** Takes the list the host shows now as the set to filter. */
    public void refresh() {
        // && binds tighter than ||, so the snapshot is kept as it is when there is no adapter, or
        // while the bar shows a non-empty query.
        if (host.mAdapter == null || showing && searchEdit != null && searchEdit.length() > 0) return;
        allItems.clear();
        allItems.addAll(host.mAdapter.getItems());
    }

    /** Clears the query, which shows the whole list again. */
    public void reset() {
        // With text present, setText("") fires afterTextChanged, which filters with ""; with no
        // text nothing would fire, so filter("") is called directly.
        if (searchEdit != null && searchEdit.length() > 0) {
            searchEdit.setText("");
        } else {
            filter("");
        }
    }

    public void show() {
        init();
        if (searchEdit == null) return;
        showing = true;
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.requestFocus();
        KeyboardUtils.showKeyboard(searchEdit, host.activity);
    }

    public void close() {
        if (!showing) return;
        showing = false;
        if (searchEdit != null) {
            KeyboardUtils.hideKeyboard(searchEdit, host.activity);
            searchEdit.setText("");
            searchEdit.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    private void filter(String key) {
        // With no adapter or a closed bar, the adapter's list is left untouched.
        if (host.mAdapter == null || !showing) return;
        List<BookmarkItem> result = new ArrayList<>();
        // Query, title and URL are all lowercased with the default locale, so matching ignores
        // case.
        String query = key.toLowerCase();
        for (BookmarkItem item : allItems) {
            String title = item.getTitle() == null ? "" : item.getTitle().toLowerCase();
            String url = item.getUrl() == null ? "" : item.getUrl().toLowerCase();
            // An empty query keeps every item; otherwise a substring of title or URL matches, e.g.
            // query "news" keeps the title "Daily News".
            if (TextUtils.isEmpty(query) || title.contains(query) || url.contains(query)) result.add(item);
        }
        // A null highlight for an empty key turns highlighting off.
        host.mAdapter.setHighlightText(TextUtils.isEmpty(key) ? null : key);
        host.mAdapter.setDisplayedItems(result);
        host.mAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit lands here, setText calls included.
        filter(s.toString());
    }
}
