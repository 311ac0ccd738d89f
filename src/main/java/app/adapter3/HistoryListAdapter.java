/*
 * Feeds one RecyclerView with four back-to-back sections: bookmarks, browsing history, past search
 * queries and search suggestions, in that order. getItemViewType maps a position to its section by
 * comparing it with running sums of the section sizes. Each holder's bind subtracts the sizes of
 * the earlier sections to index into its own list. Taps on any row go to the SearchFragment found
 * by tag in the host activity, and either run a search or put the row's text into the input box.
 * Search history rows also offer a long-press popup that deletes the entry from the database and
 * from the in-memory list.
 */
package app.adapter3;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.android.webviewlib.entity.UserHistoryItem;
import com.google.android.flexbox.R;

import app.browser.storage.BrowserDatabase;
import app.util.BackgroundExecutor;
import app.dialogs.OptionPopup;
import util.ListUtils;
import app.bookmark3.SearchFragment;
import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录列表适配器
 */
public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating rows, reading resources, building the popup and finding the
     * SearchFragment.
     */
    private Activity activity;
    /**
     * Bookmarks, histories and searches hold the caller's own list objects as passed to setData,
     * not copies, so removing a search entry here also changes the caller's list.
     */
    private List<BookmarkItem> bookmarks;
    private List<UserHistoryItem> histories;
    private List<String> searches;
    /**
     * Unlike the other three, suggestions is a private list that is cleared and refilled, so it is
     * never null and the caller's list is never kept.
     */
    private List<String> suggestions = new ArrayList<>();

    public HistoryListAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // Total of all four sections; for example 2 bookmarks, 3 histories, 1 search and 4
        // suggestions give 10 rows.
        return ListUtils.size(bookmarks)
                + ListUtils.size(histories)
                + ListUtils.size(searches)
                + ListUtils.size(suggestions);
    }

    @Override
    public int getItemViewType(int position) {
        // Sections are tested in order against cumulative sizes. With the 2/3/1/4 example,
        // positions 0–1 are type 0, 2–4 type 1, 5 type 2 and 6–9 type 3.
        if (position < ListUtils.size(bookmarks)) {
            return 0;
        }
        if (position < ListUtils.size(bookmarks) + ListUtils.size(histories)) {
            return 1;
        }
        if (position < ListUtils.size(bookmarks) + ListUtils.size(histories) + ListUtils.size(searches)) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class made in onCreateViewHolder; each bind gets the absolute
        // position and converts it to an index in its own list.
        if (holder instanceof BookmarkHolder) {
            ((BookmarkHolder) holder).bind(position);
        } else if (holder instanceof HistoryHolder) {
            ((HistoryHolder) holder).bind(position);
        } else if (holder instanceof SearchHistoryHolder) {
            ((SearchHistoryHolder) holder).bind(position);
        } else if (holder instanceof SuggestionHolder) {
            ((SuggestionHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Bookmark and history rows share one layout, while search history and suggestion rows
        // each get their own.
        if (viewType == 0) {
            return new BookmarkHolder(LayoutInflater.from(activity).inflate(R.layout.item_history_list, parent, false));
        }
        if (viewType == 1) {
            return new HistoryHolder(LayoutInflater.from(activity).inflate(R.layout.item_history_list, parent, false));
        }
        if (viewType == 2) {
            return new SearchHistoryHolder(LayoutInflater.from(activity).inflate(R.layout.item_history_list_0393, parent, false));
        }
        return new SuggestionHolder(LayoutInflater.from(activity).inflate(R.layout.item_history_list_0391, parent, false));
    }

    /**
     * 获取搜索Fragment
     */
    public SearchFragment getSearchFragment() {
        // Returns null when the activity is not an AppCompatActivity or no fragment tagged
        // SearchFragment is attached, and every click handler then does nothing.
        if (activity instanceof AppCompatActivity) {
            FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
            Fragment fragment = manager.findFragmentByTag("SearchFragment");
            if (fragment instanceof SearchFragment) {
                return (SearchFragment) fragment;
            }
        }
        return null;
    }

    public void setSuggestions(List<String> suggestions) {
        // Returns early only when the held list is already empty and the new one also has size
        // zero, so no redraw happens. Any other input replaces the contents and redraws the whole
        // list.
        if (this.suggestions.isEmpty() && this.suggestions.size() == ListUtils.size(suggestions)) {
            return;
        }
        this.suggestions.clear();
        if (suggestions != null) {
            this.suggestions.addAll(suggestions);
        }
        notifyDataSetChanged();
    }

    public void setDataWithSuggestions(List<BookmarkItem> bookmarks,
                                       List<UserHistoryItem> histories,
                                       List<String> searches,
                                       List<String> suggestions) {
        // Replaces all four sections at once and redraws with one notifyDataSetChanged, so the
        // positions of every section shift together.
        this.bookmarks = bookmarks;
        this.histories = histories;
        this.searches = searches;
        this.suggestions.clear();
        if (suggestions != null) {
            this.suggestions.addAll(suggestions);
        }
        notifyDataSetChanged();
    }

    public void setData(List<BookmarkItem> bookmarks,
                        List<UserHistoryItem> histories,
                        List<String> searches) {
        // Keeps the current suggestions, which stay listed after the new sections.
        this.bookmarks = bookmarks;
        this.histories = histories;
        this.searches = searches;
        notifyDataSetChanged();
    }

    /**
     * 书签项ViewHolder
     */
    private class BookmarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView titleView;
        private TextView urlView;
        private ImageView deleteIcon;
        /**
         * URL of the bound bookmark, kept so the click handlers act on whatever row this recycled
         * holder shows now.
         */
        private String url;

        public BookmarkHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            urlView = itemView.findViewById(R.id.resourceIdUpperW5);
            deleteIcon = itemView.findViewById(R.id.deleteIcon);
            // The whole row and the delete icon share one listener, which tells them apart by view
            // id.
            itemView.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
        }

        public void bind(int position) {
            // The theme is reapplied on every bind so a recycled row matches the current theme.
            ThemeManager.getInstance().applyViewTheme(itemView);
            // Bookmarks come first, so the absolute position is already the list index.
            BookmarkItem bookmark = bookmarks.get(position);
            url = bookmark.getUrl();
            urlView.setText(url);
            titleView.setText(bookmark.getTitle());
            icon.setImageResource(R.drawable.ic_scissor);
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = getSearchFragment();
            if (fragment != null) {
                // A tap on the delete icon puts the URL into the search input for editing; a tap
                // anywhere else on the row searches it straight away.
                if (view.getId() == R.id.deleteIcon) {
                    fragment.setInputText(url);
                } else {
                    fragment.search(url);
                }
            }
        }
    }

    /**
     * 历史记录项ViewHolder
     */
    private class HistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView titleView;
        private TextView urlView;
        private ImageView deleteIcon;
        private String url;

        public HistoryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            urlView = itemView.findViewById(R.id.resourceIdUpperW5);
            deleteIcon = itemView.findViewById(R.id.deleteIcon);
            itemView.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyViewTheme(itemView);
            // Subtracts the bookmark count; with 2 bookmarks, position 4 reads histories index 2.
            UserHistoryItem history = histories.get(position - ListUtils.size(bookmarks));
            url = history.getUrl();
            urlView.setText(url);
            titleView.setText(history.getTitle());
            icon.setImageResource(R.drawable.search_row_history);
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = getSearchFragment();
            if (fragment != null) {
                // Same split as bookmark rows: the icon fills the input and the row runs the
                // search.
                if (view.getId() == R.id.deleteIcon) {
                    fragment.setInputText(url);
                } else {
                    fragment.search(url);
                }
            }
        }
    }

    /**
     * 搜索历史项ViewHolder
     */
    private class SearchHistoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView titleView;
        AppCompatImageView deleteButton;
        /**
         * Full query text, kept whole even when the title shows a shortened form, so clicks and
         * deletion use the complete string.
         */
        private String text;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            deleteButton = itemView.findViewById(R.id.deleteIcon);
            itemView.setOnClickListener(this);
            // A long press opens the delete popup, and plain taps go to onClick.
            itemView.setOnLongClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        /**
         * 显示弹出菜单
         */
        private void showPopupMenu(View view) {
            // The popup has a single entry, so position 0 is the only selection acted on.
            int[] menuItems = {R.string.string7f12023a};
            OptionPopup popup = new OptionPopup(activity, menuItems, true) {
            };
            popup.setDismissListener(new OptionPopup.DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            popup.setItemListener(new OptionPopup.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position == 0) {
                        // Copied into a final local so the background task deletes the entry that
                        // was shown when the item was picked.
                        final String entry = text;
                        // The database delete runs off the main thread, while the in-memory list
                        // and the view are updated at once without waiting for it.
                        BackgroundExecutor.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                BrowserDatabase.getInstance().deleteSearchHistory(entry);
                            }
                        });
                        // Removes the first equal string from the caller's searches list. The
                        // count therefore drops by one before notifyItemRemoved reports this row's
                        // current adapter position.
                        searches.remove(text);
                        getOuter().notifyItemRemoved(getAdapterPosition());
                    }
                }
            });
            // The vertical offset is the row's y coordinate on screen, so the popup lines up with
            // the pressed row.
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            popup.showAt(view, Gravity.END | Gravity.TOP, 0, location[1]);
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = getSearchFragment();
            if (fragment != null) {
                if (view.getId() == R.id.deleteIcon) {
                    fragment.setInputText(text);
                } else {
                    fragment.search(text);
                }
            }
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyViewTheme(itemView);
            // Subtracts the bookmark and history counts; with 2 and 3 of them, position 5 reads
            // searches index 0.
            text = searches.get(position - ListUtils.size(bookmarks) - ListUtils.size(histories));
            // Only the shown title is cut to the resource limit. For a limit of 30, a 45-character
            // query shows its first 30 characters while text keeps all 45.
            int maxLength = activity.getResources().getInteger(com.prisario.browser.R.integer.integer7f0b0025);
            if (text.length() > maxLength) {
                titleView.setText(text.substring(0, maxLength));
            } else {
                titleView.setText(text);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Hides the soft keyboard once the popup is up. Returning true consumes the long
            // press, so no tap is delivered as well.
            showPopupMenu(view);
            SearchFragment fragment = getSearchFragment();
            if (fragment != null) {
                fragment.hideKeyboard();
            }
            return true;
        }

        /**
         * Lets the anonymous listener inside showPopupMenu reach the enclosing adapter for
         * notifyItemRemoved.
         */
        final HistoryListAdapter getOuter() {
            return HistoryListAdapter.this;
        }
    }

    /**
     * 搜索建议项ViewHolder
     */
    private class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        AppCompatImageView deleteButton;
        private String text;

        public SuggestionHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            deleteButton = itemView.findViewById(R.id.deleteIcon);
            itemView.setOnClickListener(this);
            // No long-press listener is set, so suggestion rows offer no delete popup.
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            SearchFragment fragment = getSearchFragment();
            if (fragment != null) {
                // Same split as the other rows: the icon fills the input and the row runs the
                // search.
                if (view.getId() == R.id.deleteIcon) {
                    fragment.setInputText(text);
                } else {
                    fragment.search(text);
                }
            }
        }

        public void bind(int position) {
            ThemeManager.getInstance().applyViewTheme(itemView);
            // Subtracts all three earlier sections; with 2, 3 and 1 of them, position 6 reads
            // suggestions index 0.
            text = suggestions.get(position - ListUtils.size(bookmarks) - ListUtils.size(histories) - ListUtils.size(searches));
            int maxLength = activity.getResources().getInteger(com.prisario.browser.R.integer.integer7f0b0025);
            if (text.length() > maxLength) {
                titleView.setText(text.substring(0, maxLength));
            } else {
                titleView.setText(text);
            }
        }
    }
}
