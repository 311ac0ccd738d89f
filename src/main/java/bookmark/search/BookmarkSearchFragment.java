/*
 * A screen for picking a bookmark parent or adding a new entry. It loads bookmarks from
 * BrowserDatabase in the background, shows them as an indented list, filters them by title as the
 * user types, and creates new entries under the current selection. getAsyncData fills the store's
 * item list off the main thread, and onAsyncDataLoaded adds a root row and hands the ordered list
 * to the adapter; text edits go through updateList and filterBookmarks. currentFolderId is shared
 * state: row highlighting, duplicate checks and createBookmark read it, and clicks and successful
 * creation change it. Selecting or creating an entry posts a BookmarkWrapper on EventBus and
 * switches the enclosing BookmarkDialogHelper to page 0.
 */
package bookmark.search;

import com.prisario.browser.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.bookmark.BookmarkList;
import app.bookmark4.BookmarkManager;
import app.ui.callback.ItemEventListener;
import app.bookmark2.BookmarkWrapper;
import app.dialogs.BookmarkDialogHelper;
import app.tabs.ThemeAwareFragment;
import app.browser.util.ListSorter;
import app.browser.util.ThemeDrawables;
import app.util.BackgroundExecutor;
import util.MainThreadExecutor;
import app.util2.DensityUtils;
import util.ToastUtils;
import util.KeyboardUtils;
import util.ViewUtils;
import util.ListUtils;
import app.storage2.BrowserDatabase;
import org.greenrobot.eventbus.EventBus;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkSearchFragment extends ThemeAwareFragment implements View.OnClickListener, ItemEventListener {
    private ViewFlipper flipper;
    private AppCompatEditText searchInput;
    /**
     * Set on every text change; bind reads it to drop row indentation while a query is present.
     */
    private boolean hasText;
    private AppCompatImageView toggleButton;
    private View optionsPanel;
    private View emptyView;
    private int highlightColor;
    /**
     * Title entry inside the options panel, separate from searchInput, which only drives
     * filtering.
     */
    private AppCompatEditText inputField;
    private BookmarkAdapter adapter;
    /**
     * -1 stands for the root row; any other value is compared against item ids to pick the
     * highlighted row and the parent of a new entry.
     */
    private int currentFolderId = -1;
    /**
     * getItems holds the full loaded list, used for filtering and duplicate checks;
     * getOrderedItems is the list the adapter displays.
     */
    private final BookmarkList store = new BookmarkList();
    /**
     * Reused by every filter pass, so the returned list is always this same instance; updateList
     * copies it into the store's ordered list.
     */
    private final List<BookmarkItem> filteredItems = new ArrayList<>();

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // hasText is updated before updateList so rows rebound by setItems already use the new
            // indentation rule.
            hasText = !TextUtils.isEmpty(str);
            updateList(str);
        }
    };

    private void toggleOptionsPanel() {
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.setVisibility(View.GONE);
            toggleButton.setImageResource(R.drawable.arrows_ic_btn_round_more_normal_holo_light);
        } else {
            // On opening, focus goes to the title field with select-all, so typing replaces any
            // earlier text.
            inputField.setSelectAllOnFocus(true);
            inputField.requestFocus();
            toggleButton.setImageResource(R.drawable.ic_chevron_up);
            optionsPanel.setVisibility(View.VISIBLE);
        }
    }

    private void showSearch() {
        // Child 1 is the search state; returning early keeps repeated taps from queueing more
        // keyboard requests.
        if (flipper.getDisplayedChild() == 1) return;
        if (optionsPanel.getVisibility() == View.VISIBLE) {
            optionsPanel.setVisibility(View.GONE);
            toggleButton.setImageResource(R.drawable.arrows_ic_btn_round_more_normal_holo_light);
        }
        flipper.setDisplayedChild(1);
        // The keyboard request runs 250 ms later on the main thread, after the flip to the search
        // child.
        MainThreadExecutor.getInstance().postDelayed(() -> showKeyboard(), 250L);
    }

    private void hideSearch() {
        if (flipper.getDisplayedChild() == 0) return;
        KeyboardUtils.hideKeyboard(searchInput, activity);
        flipper.setDisplayedChild(0);
        // Clearing the text fires the watcher, which resets hasText and restores the unfiltered
        // list.
        searchInput.setText("");
    }

    @Override
    public boolean onItemLongClick(RecyclerView.ViewHolder holder, View view, int pos) {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_bookmark_search;
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Choosing the initial selection: with a folder selected, the editing item's parent wins
        // unless folderChanged is set; otherwise show_all_functions selects the root (-1), else
        // the selected folder. With no selected folder, the editing item's parent or -1 is used.
        BookmarkItem current = BookmarkManager.selectedFolder;
        if (current != null) {
            BookmarkItem selection = BookmarkDialogHelper.editingItem;
            if (!BookmarkDialogHelper.folderChanged && selection != null) {
                currentFolderId = selection.getParentId();
            } else {
                if (getArguments() != null && getArguments().getBoolean("show_all_functions", false)) {
                    currentFolderId = -1;
                } else {
                    currentFolderId = BookmarkManager.selectedFolder.getId();
                }
            }
        } else {
            BookmarkItem selection = BookmarkDialogHelper.editingItem;
            currentFolderId = selection != null ? selection.getParentId() : -1;
        }

        flipper = view.findViewById(R.id.searchStateFlipper);
        searchInput = flipper.findViewById(R.id.searchQueryInput);
        searchInput.addTextChangedListener(textWatcher);
        view.findViewById(R.id.saveBookmarkButton).setOnClickListener(this);
        view.findViewById(R.id.searchShowButton).setOnClickListener(this);
        view.findViewById(R.id.searchCloseButton).setOnClickListener(this);
        toggleButton = view.findViewById(R.id.optionsToggleButton);
        toggleButton.setOnClickListener(this);
        emptyView = view.findViewById(R.id.emptyView);
        highlightColor = activity.getResources().getColor(R.color.startpage_bottom_action_bg_highlight_light);

        RecyclerView recycler = view.findViewById(R.id.searchResultsRecycler);
        recycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new BookmarkAdapter();
        recycler.setAdapter(adapter);

        optionsPanel = view.findViewById(R.id.optionsPanel);
        inputField = view.findViewById(R.id.optionsInput);
        ViewUtils.setBackground(inputField, ThemeDrawables.createFocusDrawable(activity.getResources()));
        view.findViewById(R.id.optionsSaveButton).setOnClickListener(this);

        registerBus();
    }

    @Override
    protected Object getAsyncData() {
        // Cleared first so a repeated load does not append a second copy; the returned list is the
        // store's own list.
        store.getItems().clear();
        BrowserDatabase.getInstance().collectChildBookmarksExcluding(store.getItems(), -1, null);
        return store.getItems();
    }

    @Override
    protected void onAsyncDataLoaded(Object data) {
        List<BookmarkItem> list = (List<BookmarkItem>) data;
        // The root row is inserted into the store's own item list, so filtering and duplicate
        // checks also see it, and an empty query lists it first.
        if (list != null) {
            // Root entry (id and level -1) shown at the top of the list
            BookmarkItem favorites = new BookmarkItem();
            favorites.setId(-1); favorites.setLevel(-1);
            favorites.setTitle(activity.getString(R.string.favorite));
            list.add(0, favorites);
        }
        store.getOrderedItems().clear();
        store.getOrderedItems().addAll(list);
        // Data can arrive before or after the views exist, so the adapter may still be null.
        if (adapter != null) adapter.setItems(store.getOrderedItems());
    }

    /**
     * The flag is read back in initViews to decide whether the root row starts selected.
     */
    public static BookmarkSearchFragment newInstance(boolean showAllFunctions) {
        Bundle args = new Bundle();
        args.putBoolean("show_all_functions", showAllFunctions);
        BookmarkSearchFragment fragment = new BookmarkSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    private List<BookmarkItem> filterBookmarks(String query) {
        // Null means nothing is loaded yet; updateList then leaves the list as it is, so typing
        // before the load finishes has no effect.
        if (store.getItems().isEmpty()) return null;
        filteredItems.clear();
        if (TextUtils.isEmpty(query)) {
            filteredItems.addAll(store.getItems());
            return filteredItems;
        }

        // Case-insensitive substring match in the default locale: "Work" matches "My work links".
        // Missing titles become "", which never contains a non-empty query.
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < store.getItems().size(); i++) {
            BookmarkItem item = store.getItems().get(i);
            if (item == null) continue;
            String title = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle().toLowerCase();
            if (title.contains(lowerQuery)) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * An empty title counts as a duplicate. Otherwise this is an exact, case-sensitive match among
     * items whose parent id equals folderId: under a folder holding "News", "News" is rejected but
     * "news" is not.
     */
    private boolean isDuplicate(int folderId, String title) {
        if (TextUtils.isEmpty(title)) return true;
        for (BookmarkItem b : store.getItems()) {
            if (b.getParentId() == folderId && title.equals(b.getTitle())) return true;
        }
        return false;
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(searchInput, activity);
    }

    private void updateList(String query) {
        List<BookmarkItem> items = filterBookmarks(query);
        if (items == null) return;
        // The empty view is shown only when a loaded list has no matches.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(query)) {
            // Sorting only applies while a query is present; with no query the list keeps its
            // loaded order. The sort reorders filteredItems in place.
            ListSorter.sort(items, store.getComparator());
        }
        store.getOrderedItems().clear();
        store.getOrderedItems().addAll(items);
        adapter.setItems(store.getOrderedItems());
    }

    @Override
    public boolean onItemTouch(RecyclerView.ViewHolder holder, View view, int pos, MotionEvent event) {
        return false;
    }

    /**
     * The adapter keeps a reference to the store's ordered list, so later inserts into the store
     * show up through notify calls without calling setItems again.
     */
    public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkViewHolder> {
        private List<BookmarkItem> items;

        @Override
        public int getItemCount() {
            return ListUtils.size(items);
        }

        @Override
        public void onBindViewHolder(BookmarkViewHolder holder, int pos) {
            holder.bind(items.get(pos));
        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_bookmark_search_row, parent, false);
            ThemeManager.getInstance().applyViewTheme(view);
            return new BookmarkViewHolder(view);
        }

        public void setItems(List<BookmarkItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int pos) {
        // The clicked id becomes the selection, so the root row gives -1, and the root is posted
        // as null. notifyDataSetChanged rebinds every row so the highlight moves. The dialog
        // helper is looked up first on the activity, then inside each fragment of the support
        // manager, stopping at the first one found.
        if (holder instanceof BookmarkViewHolder vh) {
            BookmarkItem item = vh.getItem();
            currentFolderId = item.getId();
            BookmarkItem selected = item.getLevel() == -1 ? null : item;
            EventBus.getDefault().post(BookmarkWrapper.of(selected));
            adapter.notifyDataSetChanged();

            if (activity instanceof AppCompatActivity dialog) {
                Fragment dlgFragment = BookmarkDialogHelper.findInActivity(dialog);
                if (dlgFragment instanceof BookmarkDialogHelper) {
                    ((BookmarkDialogHelper) dlgFragment).setCurrentPage(0);
                } else {
                    List<Fragment> children = dialog.getSupportFragmentManager().getFragments();
                    for (Fragment child : children) {
                        Fragment nestedFragment = BookmarkDialogHelper.findInParent(child);
                        if (nestedFragment instanceof BookmarkDialogHelper) {
                            ((BookmarkDialogHelper) nestedFragment).setCurrentPage(0);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This button saves nothing here; it hides the keyboard and returns the dialog to page 0.
        if (id == R.id.saveBookmarkButton) {
            KeyboardUtils.hideKeyboard(searchInput, activity);
            if (activity instanceof AppCompatActivity dialog) {
                Fragment dlgFragment = BookmarkDialogHelper.findInActivity(dialog);
                if (dlgFragment instanceof BookmarkDialogHelper) {
                    ((BookmarkDialogHelper) dlgFragment).setCurrentPage(0);
                } else {
                    List<Fragment> children = dialog.getSupportFragmentManager().getFragments();
                    for (Fragment child : children) {
                        Fragment nestedFragment = BookmarkDialogHelper.findInParent(child);
                        if (nestedFragment instanceof BookmarkDialogHelper) {
                            ((BookmarkDialogHelper) nestedFragment).setCurrentPage(0);
                            break;
                        }
                    }
                }
            }
        } else if (id == R.id.searchShowButton) {
            showSearch();
        } else if (id == R.id.searchCloseButton) {
            hideSearch();
        } else if (id == R.id.optionsToggleButton) {
            toggleOptionsPanel();
        } else if (id == R.id.optionsSaveButton) {
            String title = "";
            // The title is trimmed, so whitespace-only input becomes empty and gets the hint
            // toast.
            if (inputField.getText() != null && !TextUtils.isEmpty(inputField.getText().toString())) {
                title = inputField.getText().toString().trim();
            }
            if (TextUtils.isEmpty(title)) {
                ToastUtils.show(activity, R.string.bookmark_input_hint);
                return;
            }
            if (isDuplicate(currentFolderId, title)) {
                ToastUtils.show(activity, R.string.bookmark_exist);
                return;
            }
            // An effectively final copy for the lambda; the database write runs off the main
            // thread.
            String txt = title;
            BackgroundExecutor.execute(() -> createBookmark(txt));
        }
    }

    /**
     * Runs on the background thread. The url field gets the current time in milliseconds as a
     * string. Parent and level are set only when the selection is a real id that BookmarkManager
     * can find; otherwise they keep BookmarkItem's defaults. The refresh event is posted only for
     * a positive id, and the result is always handed back to the main thread.
     */
    private void createBookmark(String title) {
        BookmarkItem newBookmark = new BookmarkItem();
        newBookmark.setTitle(title);
        newBookmark.setUrl(String.valueOf(System.currentTimeMillis()));
        newBookmark.setType(1);
        newBookmark.setCreateTime(System.currentTimeMillis());
        newBookmark.setUpdateTime(System.currentTimeMillis());
        // With the root row selected (-1), no parent is assigned.
        if (currentFolderId >= 0) {
            BookmarkItem parent = BookmarkManager.getInstance().findById(currentFolderId);
            if (parent != null) {
                newBookmark.setParentId(parent.getId());
                newBookmark.setLevel(parent.getLevel() + 1);
            }
        }
        long id = BrowserDatabase.getInstance().addBookmarkFolderId(newBookmark);
        if (id > 0) BookmarkDialogHelper.postRefreshEvent();
        MainThreadExecutor.getInstance().post(() -> onBookmarkCreated(id, newBookmark));
    }

    /**
     * On success the entry is added to the store at the position insertAfterParent returns. When
     * that position is positive, the new row is announced, the entry becomes the selection, and
     * the dialog returns to page 0.
     */
    private void onBookmarkCreated(long id, BookmarkItem newBookmark) {
        KeyboardUtils.hideKeyboard(inputField, activity);
        if (id > 0) {
            int pos = store.insertAfterParent(newBookmark);
            ToastUtils.show(activity, R.string.bookmark_added);
            if (pos > 0) {
                // The database id is assigned only after insertion, narrowed from long to int.
                newBookmark.setId((int) id);
                adapter.notifyItemInserted(pos);
                // The row above the new one is also rebound. The rebind happens on a later layout
                // pass, so it already sees the currentFolderId set below.
                adapter.notifyItemChanged(pos - 1);
                currentFolderId = newBookmark.getId();
                inputField.setText("");
                EventBus.getDefault().post(BookmarkWrapper.of(newBookmark));

                if (activity instanceof AppCompatActivity dialog) {
                    Fragment dlgFragment = BookmarkDialogHelper.findInActivity(dialog);
                    if (dlgFragment instanceof BookmarkDialogHelper) {
                        ((BookmarkDialogHelper) dlgFragment).setCurrentPage(0);
                        return;
                    } else {
                        List<Fragment> children = dialog.getSupportFragmentManager().getFragments();
                        for (Fragment child : children) {
                            Fragment nestedFragment = BookmarkDialogHelper.findInParent(child);
                            if (nestedFragment instanceof BookmarkDialogHelper) {
                                ((BookmarkDialogHelper) nestedFragment).setCurrentPage(0);
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            ToastUtils.show(activity, R.string.bookmark_add_failed);
        }
        // Reached on failure, when the insert position is 0 or less, or when no dialog helper was
        // found. Toggling then closes the panel if it is open.
        toggleOptionsPanel();
    }

    /**
     * Clicks on a row go to the fragment's onItemClick with the row's adapter position.
     */
    public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View rowView;
        private LinearLayout indentView;
        private TextView titleView;
        private BookmarkItem item;

        public BookmarkViewHolder(View view) {
            super(view);
            rowView = view.findViewById(R.id.rowContainer);
            indentView = view.findViewById(R.id.indentSpacer);
            titleView = view.findViewById(R.id.bookmarkTitle);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            BookmarkSearchFragment.this.onItemClick(this, view, getAdapterPosition());
        }

        public void bind(BookmarkItem item) {
            this.item = item;
            int depth = item.getLevel();
            // Depth is capped at 4, and indent is 24 dp times (depth + 1). The root row (level -1)
            // gets 0, level 0 gets 24 dp, and level 6 is capped to 4 and gets 120 dp.
            if (depth > 4) depth = 4;
            // No indentation while a search query is shown
            int padding = hasText ? 0 : DensityUtils.dpToPx(activity, 24.0f);
            indentView.setPadding(padding * (depth + 1), indentView.getPaddingTop(),
                    indentView.getPaddingRight(), indentView.getPaddingBottom());
            titleView.setText(item.getTitle());
            updateHighlight();
        }

        public BookmarkItem getItem() {
            return item;
        }

        public void updateHighlight() {
            // The root row is highlighted only at position 0 while the selection is -1. Otherwise
            // the row whose id equals the selection is highlighted, and colour 0 clears the
            // background.
            if (getAdapterPosition() == 0 && currentFolderId == -1 && item != null && item.getLevel() == -1) {
                rowView.setBackgroundColor(highlightColor);
            } else if (currentFolderId >= 0 && item != null) {
                rowView.setBackgroundColor(currentFolderId == item.getId() ? highlightColor : 0);
            } else {
                rowView.setBackgroundColor(0);
            }
        }
    }
}
