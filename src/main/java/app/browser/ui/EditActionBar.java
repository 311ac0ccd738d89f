/*
 * Filters the download fragment's two task lists by a typed query. refresh copies the adapter's
 * downloading and finished tasks into private full lists, and each text change filters those
 * copies and pushes the result back to the adapter, so the full lists must be taken before typing
 * starts. removeItems and clear keep the copies in step with deletions. init finds the search
 * field once and registers as its watcher; show and hide toggle it.
 */
package app.browser.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.prisario.browser.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter3.DownloadAdapter;
import app.bookmark3.DownloadFragment;
import download.DownloadItem;
import util.KeyboardUtils;

/**
 * Search bar over the download list: while shown it filters the tasks by file name as the user
 * types; hiding it puts the whole list back.
 */
public class EditActionBar implements TextWatcher {
    private final DownloadFragment host;
    private final View rootView;
    private final View containerView;
    private EditText searchEdit;
    private final List<DownloadItem> allDownloading = new ArrayList<>();
    private final List<DownloadItem> allFinished = new ArrayList<>();
    private boolean shown;

    public EditActionBar(DownloadFragment host, View rootView, View containerView) {
        this.host = host;
        this.rootView = rootView;
        this.containerView = containerView;
    }

    public void init() {
        if (searchEdit == null && containerView != null) {
            searchEdit = containerView.findViewById(R.id.download_search_edit);
            if (searchEdit != null) searchEdit.addTextChangedListener(this);
        }
    }

    public void show() {
        init();
        // shown stays false when the layout has no search field, so afterTextChanged and hide then
        // do nothing.
        shown = searchEdit != null;
        if (searchEdit != null) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
        }
    }

    /** Takes the tasks the adapter holds now as the set to filter. */
    public void refresh() {
        DownloadAdapter adapter = host.getAdapter();
        // While a query is typed the adapter holds a filtered list, so copying it then would drop
        // the hidden tasks; the refresh is skipped.
        if (adapter == null || searchEdit != null && searchEdit.length() > 0) return;
        allDownloading.clear();
        allFinished.clear();
        if (adapter.getDownloading() != null) allDownloading.addAll(adapter.getDownloading());
        if (adapter.getFinished() != null) allFinished.addAll(adapter.getFinished());
    }

    public void removeItems(List<DownloadItem> items) {
        allDownloading.removeAll(items);
        allFinished.removeAll(items);
    }

    public void clear() {
        allDownloading.clear();
        allFinished.clear();
    }

    public void hide() {
        if (!shown) return;
        shown = false;
        if (searchEdit != null) {
            KeyboardUtils.hideKeyboard(searchEdit, host.activity);
            // shown is cleared before the text is emptied, so this text change does not run a
            // filter pass in afterTextChanged.
            searchEdit.setText("");
            searchEdit.setVisibility(View.GONE);
        }
    }

    public boolean isHidden() {
        return !shown;
    }

    private List<DownloadItem> filter(List<DownloadItem> items, String query) {
        List<DownloadItem> result = new ArrayList<>();
        for (DownloadItem item : items) {
            // The file name is preferred and the title is the fallback; an item with neither is
            // kept only when the query is empty.
            String name = item.fileName != null ? item.fileName : item.title;
            // The query arrives lower-cased and the name is lowered with the default locale, so
            // "Movie.MP4" matches "mp4".
            if (TextUtils.isEmpty(query) || name != null && name.toLowerCase().contains(query)) result.add(item);
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        DownloadAdapter adapter = host.getAdapter();
        if (adapter == null || !shown) return;
        String key = s.toString();
        // The raw text goes to the adapter as its path filter, while the lists are filtered by the
        // lower-cased text.
        adapter.setPathFilter(key);
        adapter.setTasks(filter(allDownloading, key.toLowerCase()), filter(allFinished, key.toLowerCase()));
    }
}
