/*
 * Holds two snapshots of the adapter's lists, downloading and finished, and turns each query into
 * a new pair handed to adapter.setLists; only show(), clear() and setData() change the snapshots.
 * init() must run before any other method, since later calls use the views it looks up. Until
 * show() sets shown, applyQuery returns early, and hide() resets shown only after clearing the
 * text, so that clear still restores the full lists. The keyboard's search, done or enter key only
 * hides the soft keyboard, because filtering already runs on each edit.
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

import java.util.ArrayList;
import java.util.List;

import app.adapter3.DownloadAdapter;
import app.bookmark3.DownloadOfflineFragment;
import download.DownloadItem;
import util.KeyboardUtils;

/**
 * Search box over the download list of DownloadOfflineFragment. show() takes the list's downloads;
 * every text change then hands the adapter the downloads whose file name holds the text, and an
 * empty text gives the whole list back.
 */
public class SearchBarController implements View.OnClickListener, TextView.OnEditorActionListener {
    private final DownloadOfflineFragment host;
    private final View rootView;
    private final View containerView;
    private AppCompatEditText searchEditText;
    private AppCompatImageView clearButton;
    private View searchContainer;

    private final List<DownloadItem> allDownloading = new ArrayList<>();
    private final List<DownloadItem> allFinished = new ArrayList<>();
    /**
     * False until show(); text changes before then filter nothing.
     */
    private boolean shown;

    public SearchBarController(DownloadOfflineFragment host, View rootView, View containerView) {
        this.host = host;
        this.rootView = rootView;
        this.containerView = containerView;
    }

    public void init() {
        // Only this lookup goes through containerView; the edit text and clear button are found
        // under rootView.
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
                applyQuery(s.toString());
            }
        });
        clearButton = rootView.findViewById(R.id.action_clear);
        clearButton.setOnClickListener(this);
    }

    /**
     * Takes the downloads the list holds now and filters them by the current text.
     */
    public void show() {
        DownloadAdapter adapter = host.getAdapter();
        allDownloading.clear();
        allFinished.clear();
        // A null list from the adapter leaves that snapshot empty instead of failing.
        if (adapter.getDownloading() != null) {
            allDownloading.addAll(adapter.getDownloading());
        }
        if (adapter.getFinished() != null) {
            allFinished.addAll(adapter.getFinished());
        }
        // Set before applying, otherwise applyQuery would return at once.
        shown = true;
        // Reapplies any text already in the field, so reopening keeps the last filter.
        applyQuery(searchEditText.getText().toString());
    }

    /**
     * An empty text gives the whole list back (the text watcher runs on setText too).
     */
    public void reset() {
        searchEditText.setText("");
    }

    public void hide() {
        KeyboardUtils.hideSoftInput(searchEditText, host.activity);
        reset();
        // Cleared only after reset(), so the empty-text pass restores the full lists while
        // filtering is still active.
        shown = false;
        searchContainer.setVisibility(View.GONE);
    }

    public void clear() {
        // After clear(), an empty query hands the adapter two empty lists until show() takes a new
        // snapshot.
        allDownloading.clear();
        allFinished.clear();
    }

    /**
     * Drops the given (deleted) downloads from the searched lists.
     */
    public void setData(List<DownloadItem> removed) {
        // removeAll matches by DownloadItem equals; a null argument throws NullPointerException.
        allDownloading.removeAll(removed);
        allFinished.removeAll(removed);
    }

    public boolean isIdle() {
        return TextUtils.isEmpty(searchEditText.getText());
    }

    private void applyQuery(String content) {
        if (!shown) {
            return;
        }
        DownloadAdapter adapter = host.getAdapter();
        // setPathFilter receives the raw, non-lowercased text on every call, the empty text
        // included.
        adapter.setPathFilter(content);
        if (TextUtils.isEmpty(content)) {
            clearButton.setVisibility(View.GONE);
            searchContainer.setVisibility(View.GONE);
            // New lists are passed, so changes the adapter makes to its lists do not reach the
            // snapshots.
            adapter.setLists(new ArrayList<>(allDownloading), new ArrayList<>(allFinished));
            return;
        }
        clearButton.setVisibility(View.VISIBLE);
        List<DownloadItem> downloading = filter(allDownloading, content);
        List<DownloadItem> finished = filter(allFinished, content);
        // searchContainer shows only when a non-empty query matches nothing in either list, e.g.
        // "pdf" with no such file name gives two empty lists and shows it.
        searchContainer.setVisibility(downloading.isEmpty() && finished.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setLists(downloading, finished);
    }

    /**
     * Matches the lowercased text anywhere in the lowercased file name.
     */
    private static List<DownloadItem> filter(List<DownloadItem> items, String content) {
        String query = content.toLowerCase();
        List<DownloadItem> result = new ArrayList<>();
        for (DownloadItem item : items) {
            // A null file name never matches; "Report.PDF" matches the query "pdf".
            if (item.fileName != null && item.fileName.toLowerCase().contains(query)) {
                result.add(item);
            }
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.action_clear) {
            // Same effect as reset(): the watcher then restores the full lists.
            searchEditText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            KeyboardUtils.hideSoftInput(searchEditText, host.activity);
            // Returning true consumes the action; any other action returns false and is left to
            // the default handling.
            return true;
        }
        return false;
    }
}
