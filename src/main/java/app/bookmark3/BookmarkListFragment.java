/*
 * Bookmark list that sits inside a HostFragment and leaves listing, clicks and bus events to
 * BaseBookmarkFragment. It passes selection changes, selected counts, select-mode switches and
 * title updates up to the parent, but only when the parent is a HostFragment; otherwise they are
 * dropped. Titles are chosen from the id on top of TabHistoryFragment.history, where -1 means
 * there is no bookmark to look up.
 */
package app.bookmark3;

import android.view.View;

import app.data2.ActionEvent;
import app.data2.PageLoadEvent;
import app.data2.PageUpdateEvent;
import app.storage2.BrowserDatabase;
import org.greenrobot.eventbus.Subscribe;
import app.tabs.TabHistoryFragment;
import app.browser.util.BrowserDialogs;
import com.prisario.browser.R;

public class BookmarkListFragment extends BaseBookmarkFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_list;
    }

    @Override
    public void refreshAdapterOnResume() {
        super.refreshAdapterOnResume();
    }

    @Override
    public void updateActionMode() {
        super.updateActionMode();
        // The parent is told after the base class has updated its own action mode, passing false
        // as its flag.
        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment) getParentFragment()).updateActionMode(false);
        }
    }

    public boolean hasSelection() {
        return !selectedItems.isEmpty();
    }

    @Override
    public View getActionModeAnchor() {
        // Returns null when not hosted by a HostFragment, so there is then no anchor for the
        // action mode.
        if (getParentFragment() instanceof HostFragment) {
            return ((HostFragment) getParentFragment()).anchorView;
        }
        return null;
    }

    @Override
    protected void bindHeaderViews(View view) {
        super.bindHeaderViews(view);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    @Subscribe
    public void onEvent(PageLoadEvent pageLoadEvent) {
        super.onEvent(pageLoadEvent);
    }

    @Override
    @Subscribe
    public void onEvent(PageUpdateEvent pageUpdateEvent) {
        super.onEvent(pageUpdateEvent);
    }

    @Override
    @Subscribe
    public void onEvent(ActionEvent actionEvent) {
        super.onEvent(actionEvent);
    }

    @Override
    protected void onSelectionChanged() {
        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment) getParentFragment()).onSelectionChanged();
        }
    }

    @Override
    public void onSelectedCountChanged(int i) {
        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment) getParentFragment()).onSelectedCountChanged(i);
        }
    }

    /**
     * Sets the title for the folder on top of the history stack. For -1 it sends the true flag
     * with an empty title; for any other id it looks the bookmark up and uses the first match's
     * title, so the id must resolve to at least one bookmark.
     */
    @Override
    protected void onBeforeBack() {
        if (getParentFragment() instanceof HostFragment) {
            if (TabHistoryFragment.history.peek().intValue() == -1) {
                ((HostFragment) getParentFragment()).updateTitle(true, "");
            } else {
                ((HostFragment) getParentFragment()).updateTitle(false, BrowserDatabase.getInstance().getBookmarksById(TabHistoryFragment.history.peek().intValue()).get(0).getTitle());
            }
        }
    }

    /**
     * The flag sent with the opened folder's title is true only when the history top is -1, the
     * same test onBeforeBack uses.
     */
    @Override
    protected void onFolderOpened(String title) {
        if (getParentFragment() instanceof HostFragment) {
            ((HostFragment) getParentFragment()).updateTitle(TabHistoryFragment.history.peek().intValue() == -1, title);
        }
    }

    @Override
    protected void onSelectModeChanged(boolean selectMode) {
        if (selectMode) {
            if (getParentFragment() instanceof HostFragment) {
                ((HostFragment) getParentFragment()).setSelectMode(true);
            }
        } else if (getParentFragment() instanceof HostFragment) {
            ((HostFragment) getParentFragment()).setSelectMode(false);
        }
    }

    /** The add button of the host's bottom bar: a new folder, named new_folder1, 2... */
    public void addFolder() {
        if (getParentFragment() instanceof HostFragment) {
            HostFragment host = (HostFragment) getParentFragment();
            // The host makes the default name, starting its numbering at 1, and the add dialog
            // gets this fragment as its callback target.
            BrowserDialogs.showAddBookmarkDialog(activity, this, host.generateFolderName(this, 1));
        }
    }
}
