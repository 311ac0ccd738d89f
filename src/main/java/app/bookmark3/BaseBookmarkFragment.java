/*
 * Shows the bookmarks and folders under the current folder in a list, with a multi-select mode for
 * bulk share, delete, move and open, and per-row popup menus. The history stack of folder ids
 * drives navigation: opening a folder pushes its id, navigateBack pops it, and data loading and
 * export read the top. selectedItems is one list that this class and the adapter share, and
 * refreshAdapter keeps them in step. Bookmark import and export requests, and refresh broadcasts,
 * arrive through EventBus. Registration happens in initViews and is undone in onDestroyView.
 * Subclasses plug in through empty hooks such as bindHeaderViews, setupExtraViews and
 * onSelectionChanged.
 */
package app.bookmark3;

import com.prisario.browser.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;

import app.adapter3.BookmarkAdapter;

import bookmark.io.BookmarkExporter;
import bookmark.io.BookmarkImporter;

import app.browser.ui.NavigationHandler;
import app.browser.ui.WebViewManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.util.BackgroundExecutor;
import app.util.FileOpener;
import app.util.ObjectStore;

import app.concurrent.ThreadPools;

import app.dialog3.DialogHelper;

import app.data2.ActionEvent;
import app.data2.DeleteItemEvent;
import app.data2.OpenFileEvent;
import app.data2.PageLoadEvent;
import app.data2.PageUpdateEvent;
import app.data2.ShareSelectedEvent;
import app.data2.ShareSelectedTextEvent;
import app.data2.UpdateItemEvent;

import ui.holder.BookmarkViewHolder;

import app.ui.callback.ItemEventListener;

import app.dialogs.OptionPopup;

import app.storage2.BrowserDatabase;

import app.tabs.TabHistoryFragment;

import theme.ThemeManager;

import app.browser.util.BrowserDialogs;
import app.browser.util.BrowserUtils2;
import app.browser.util.DragItemCallback;
import app.browser.util.FragmentUtils;

import util.BundleUtil;
import util.ListUtils;
import util.ToastUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBookmarkFragment extends TabHistoryFragment implements
    View.OnClickListener,
    ItemEventListener {

  public RecyclerView mRecyclerView;
  public BookmarkAdapter mAdapter;

  protected View mEmptyView;
  /**
   * Null until startActionMode creates it; isActionModeActive and updateEmptyView treat null as
   * "not showing".
   */
  public NavigationHandler actionMode;

  protected TextView titleView;
  protected View shareButton;
  protected View deleteButton;
  protected View moveButton;
  protected View moreButton;
  protected View anchorView;
  
  protected AppCompatImageView selectAllIcon;
  protected ItemTouchHelper itemTouchHelper;
  /**
   * Set by enterSelectMode and exitSelectMode, restored from saved state, and pushed to the
   * adapter by refreshAdapter.
   */
  protected boolean selectMode;
  /**
   * Recomputed by updateSelectionState; the select-all click reads it to decide whether to select
   * everything or clear the selection.
   */
  protected boolean allSelected;
  /**
   * The same list object is handed to the adapter, so changes here show up on the next notify.
   * onAsyncDataLoaded may replace the reference, and refreshAdapter re-sends it.
   */
  protected ArrayList<BookmarkItem> selectedItems = new ArrayList<>();
  
  /**
   * Key under which the list contents are saved and then read back on restore.
   */
  public final String fragmentKey = "com.android.fragment.BookmarkFragment";
  /**
   * Key under which the selection is saved and then read back in onAsyncDataLoaded when select
   * mode is restored.
   */
  public final String selectDataKey = "com.android.fragment.BookmarkFragment.SELECT_DATA_KEY";
  
  @Override
  protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    super.initViews(rootView, inflater, savedInstanceState);
    // Pairs with the unregister in onDestroyView, so the @Subscribe handlers receive events only
    // while the view exists.
    EventBus.getDefault().register(this);
    selectMode = false;
    
    // Subclass hook, called before any base view is looked up.
    bindHeaderViews(rootView);

    mRecyclerView = rootView.findViewById(R.id.web_tab_list);
    mRecyclerView.setHasFixedSize(true);

    LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
    mRecyclerView.setLayoutManager(mLayoutManager);

    mAdapter = new BookmarkAdapter(activity);
    mAdapter.setSelectMode(selectMode);
    // Shares the selection list by reference rather than by copy.
    mAdapter.setSelectedItems(selectedItems);
    mAdapter.setItemListener(this);
    mRecyclerView.setAdapter(mAdapter);
    
    // Dragging is switched off in the callback; onItemTouch still asks the helper to start a drag
    // when the handle is pressed.
    DragItemCallback callback = new DragItemCallback(null, false);
    callback.setDragEnabled(false);
    itemTouchHelper = new ItemTouchHelper(callback);
    itemTouchHelper.attachToRecyclerView(mRecyclerView);

    mEmptyView = rootView.findViewById(R.id.layout_empty);
    anchorView = rootView.findViewById(R.id.anchor_offset);
    
    View selectAll = rootView.findViewById(R.id.bookmark_select_all);
    selectAll.setOnClickListener(this);

    selectAllIcon = rootView.findViewById(R.id.bookmark_select_all_icon);
    titleView = rootView.findViewById(R.id.bookmark_select_all_text);

    shareButton = rootView.findViewById(R.id.bookmark_share);
    // The share and more buttons may be absent from a layout, so they are null-checked here and
    // wherever they are used. The delete and move buttons are assumed present.
    if (shareButton != null)
      shareButton.setOnClickListener(this);
    
    deleteButton = rootView.findViewById(R.id.bookmark_delete);
    deleteButton.setOnClickListener(this);

    moveButton = rootView.findViewById(R.id.bookmark_move);
    moveButton.setOnClickListener(this);

    moreButton = rootView.findViewById(R.id.bookmark_more);
    if (moreButton != null)
      moreButton.setOnClickListener(this);

    // Runs after the base views are bound and before any data arrives.
    setupExtraViews();
    try {
      if (savedInstanceState == null) {
        loadData();
      } else {
        // selectMode is restored before onAsyncDataLoaded runs, because that method reads it to
        // rebuild the selection and re-enter select mode.
        selectMode = savedInstanceState.getBoolean("IS_CHECK_MODULE", selectMode);
        // Restore from the saved store; any failure falls back to a fresh load
        List<BookmarkItem>[] lists = (List<BookmarkItem>[]) ObjectStore.get(fragmentKey, true);
        // The restored object must have the same shape that getAsyncData returns: an array of two
        // lists.
        onAsyncDataLoaded(lists);
      }
    } catch (Exception e) {
      loadData();
    }
  }

  @Override
  protected Object getAsyncData() {
    // Both queries ask for the children of the folder whose id is on top of history. Slot 0 holds
    // type 1 items (folders) and slot 1 holds type 0 items (bookmarks); onAsyncDataLoaded reads
    // them in that order.
    return new List[]{
        BrowserDatabase.getInstance().getChildBookmarksByType(history.peek(), 1),
        BrowserDatabase.getInstance().getChildBookmarksByType(history.peek(), 0)
    };
  }

  @Override
  protected void onAsyncDataLoaded(Object data) {
    // Expects the two-slot array from getAsyncData or from the restore path in initViews.
    List<BookmarkItem>[] lists = (List<BookmarkItem>[]) data;
    if (mAdapter != null) {
      mAdapter.setData(lists[0], lists[1]);

      // Each new data set resets and closes any open action mode.
      if (actionMode != null) {
        actionMode.reset();
        actionMode.close();
      }
      
      if (selectMode) {
        // Only the restore path reaches this with selectMode true. The saved selection replaces
        // the shared list, and enterSelectMode then re-sends it to the adapter.
        ArrayList<BookmarkItem> data2 = (ArrayList<BookmarkItem>) ObjectStore.get(selectDataKey, true);
        if (data2 != null)
          selectedItems = data2;
        enterSelectMode();
      }
      updateEmptyView();
      onSelectionChanged();
      
      // When no action mode is showing, the filter is cleared and the whole list is rebound and
      // scrolled to the top.
      if (!isActionModeActive()) {
        mAdapter.resetFilter();
        refreshAdapter();
      }
    }
  }

  @Override
  public void onPageShown() {
    super.onPageShown();
    if (actionMode != null)
      actionMode.refresh();
  }

  public void navigateBack() {
    // The pop must come before loadData, so that getAsyncData peeks the parent folder's id.
    history.pop();
    onBeforeBack();
    loadData();
  }

  /**
   * While an action mode is showing, the empty view stays hidden whatever the count. Otherwise it
   * is shown only when an adapter exists and holds zero items.
   */
  protected void updateEmptyView() {
    if (isActionModeActive()) {
      mEmptyView.setVisibility(View.GONE);
      return;
    }

    mEmptyView.setVisibility(
        mAdapter != null && mAdapter.getItemCount() == 0
            ? View.VISIBLE
            : View.GONE);
  }

  public void shareBookmark(BookmarkItem item) {
    List<BookmarkItem> list = new ArrayList<>();
    list.add(item);
    shareBookmarks(list);
    // The text has already been built into the intent, so clearing the one-item wrapper does not
    // change what is shared.
    list.clear();
  }
  
  public void shareBookmarks(List<BookmarkItem> list) {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share));
    sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(list));
    
    Intent shareIntent = Intent.createChooser(sendIntent, activity.getString(R.string.share));
    // Request code 700 is matched in onActivityResult, which leaves select mode once the chooser
    // returns.
    startActivityForResult(shareIntent, 700);
  }

  /**
   * Only a positive result changes state: it leaves select mode and reloads the current folder.
   * Cancel and dismiss do nothing.
   */
  public void showEditDialog(BookmarkItem bookmark) {
    BrowserDialogs.showEditBookmarkDialog(activity, this, bookmark, new BrowserDialogs.DialogCallback() {
      @Override
      public void onPositive() {
        exitSelectMode();
        loadData();
      }

      @Override
      public void onNegative() {

      }

      @Override
      public void onDismiss() {

      }
    });
  }

  /**
   * Used for the folder Edit entry. On a positive result it leaves select mode and reloads, as
   * showEditDialog does.
   */
  public void showPropertiesDialog(BookmarkItem bookmarkItem) {
    BrowserDialogs.showRenameBookmarkDialog(activity, this, bookmarkItem, new BrowserDialogs.DialogCallback() {
      @Override
      public void onPositive() {
        exitSelectMode();
        loadData();
      }

      @Override
      public void onNegative() {

      }

      @Override
      public void onDismiss() {

      }
    });
  }

  public void enterSelectMode() {
    // Select mode never starts on a missing or empty list. In that case nothing changes, and any
    // item a caller already added stays in selectedItems.
    if (mAdapter == null || mAdapter.getItemCount() == 0) 
      return;
    // The flag is set before the hooks run, so subclasses see the new mode. updateSelectionState
    // runs before refreshAdapter, so the buttons are ready when rows rebind.
    selectMode = true;
    onSelectModeChanged(true);
    onSelectionChanged();
    updateSelectionState();
    setAnchorVisible(true);
    refreshAdapter();
    
    // An open action mode is closed when select mode begins.
    if (isActionModeActive())
      updateActionMode();
  }

  public void startActionMode() {
    // Selection and action mode are exclusive: select mode is left before the action mode opens.
    if (selectMode)
      exitSelectMode();
    View anchor = getActionModeAnchor();
    // The base getActionModeAnchor returns null, so this returns early unless a subclass supplies
    // an anchor.
    if (anchor == null)
      return;
    if (getParentFragment() instanceof HostFragment)
      ((HostFragment) getParentFragment()).setActionModeVisible(true);

    actionMode = new NavigationHandler(this, anchor, rootView);
    // The handler is initialised, refreshed and reset before it is shown.
    actionMode.init();
    actionMode.refresh();
    actionMode.reset();
    actionMode.show();
  }
  
  public void selectBookmark(BookmarkItem item) {
    // Guards against duplicates, since selectedItems is a list and not a set.
    if (!selectedItems.contains(item))
      selectedItems.add(item);
    enterSelectMode();
  }

  public void exitSelectMode() {
    // Does nothing outside select mode, so calling it again is harmless. Clearing the shared list
    // also clears the adapter's selection.
    if (selectMode) {
      selectMode = false;
      selectedItems.clear();
      onSelectModeChanged(false);
      onSelectionChanged();
      updateSelectionState();
      setAnchorVisible(false);
      refreshAdapter();
    }
  }

  public void updateActionMode() {
    // Closes any open action mode, then re-evaluates the empty view, which depends on whether an
    // action mode is showing.
    if (actionMode != null)
      actionMode.close();
    updateEmptyView();
  }

  public void closeActivity() {
    activity.finish();
  }

  public View getActionModeAnchor() {
    return null;
  }

  /**
   * Each item adds its title and URL, each on its own line, and the final newline is then removed.
   * Items ("A", "u1") and ("B", "u2") give "A\nu1\nB\nu2". The list must not be empty, because
   * deleteCharAt needs a newline to find; callers pass one item or check the selection first.
   */
  public String buildShareText(List<BookmarkItem> list) {
    StringBuilder sb = new StringBuilder();
    for (BookmarkItem item : list) {
      sb.append(item.getTitle());
      sb.append("\n");
      sb.append(item.getUrl());
      sb.append("\n");
    }
    sb.deleteCharAt(sb.lastIndexOf("\n"));
    return String.valueOf(sb);
  }

  /**
   * These static forwarders let the anonymous menu listener reach the private collectors through
   * the fragment reference.
   */
  static void feedUrlsToEvent(BaseBookmarkFragment fragment, ShareSelectedTextEvent event) {
    fragment.addUrlsTo(event);
  }

  static void feedUrlsToRecord(BaseBookmarkFragment fragment, ShareSelectedEvent event) {
    fragment.addUrlsToRecord(event);
  }

  // Bookmarks add their own URL; folders add the URLs of all bookmarks they contain
  private void addUrlsTo(ShareSelectedTextEvent event) {
    for (BookmarkItem item : selectedItems) {
      if (item.getType() == 0) {
        event.addUrl(item.getUrl());
      } else {
        List<BookmarkItem> result = new ArrayList<>();
        BrowserDatabase.getInstance().collectBookmarkUrls(result, item.getId());
        for (BookmarkItem r : result) {
          event.addUrl(r.getUrl());
        }
      }
    }
  }
  
  /**
   * Same walk as addUrlsTo, but it fills the other event type used by the more menu's first entry.
   */
  private void addUrlsToRecord(ShareSelectedEvent event) {
    for (BookmarkItem item : selectedItems) {
      if (item.getType() == 0) {
        event.addUrl(item.getUrl());
      } else {
        List<BookmarkItem> result = new ArrayList<>();
        BrowserDatabase.getInstance().collectBookmarkUrls(result, item.getId());
        for (BookmarkItem r : result) {
          event.addUrl(r.getUrl());
        }
      }
    }
  }
  
  /**
   * Also true for an empty selection; updateSelectionState combines it with the non-empty check.
   */
  private boolean hasNoFolders() {
    for (BookmarkItem item : selectedItems) {
      if (item.getType() == 1) {
        return false;
      }
    }
    return true;
  }

  /**
   * Subclass hook for extra views, run once the standard views are wired.
   */
  protected void setupExtraViews() {
    
  }
  
  @Override
  public void onItemClick(RecyclerView.ViewHolder holder, View v, final int position) {
    if (!(holder instanceof BookmarkViewHolder)) 
      return;
    final BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
    // The row's overflow control opens a menu, and the menu depends on the type: 1 for folders,
    // anything else for bookmarks. The id passed to onItemSelected is the position in the items
    // array.
    if (v.getId() == R.id.item_more) {
      if (bookmarkHolder.bookmarkItem.getType() == 1) {
        int[] items = new int[] {
          R.string.edit,
          R.string.move,
          R.string.delete
        };
        OptionPopup popupMenu = new OptionPopup(activity, items, true);
        popupMenu.setItemListener(new OptionPopup.ItemSelectListener() {
          @Override
          public void onItemSelected(int id) {
            switch (id) {
              case 0: {
                showPropertiesDialog(bookmarkHolder.bookmarkItem);
                break;
              }
              case 1: {
                List<BookmarkItem> list = new ArrayList<BookmarkItem>();
                list.add(bookmarkHolder.bookmarkItem);
                FragmentUtils.replaceFragment((AppCompatActivity) activity, 
                        new BookmarkFolderTreeFragment(BaseBookmarkFragment.this, list),
                   "BookmarkFolderTreeFragment", R.anim.anim_in_1, R.anim.anim_out_1);
                break;
              }
              case 2: {
                // Deleting a folder removes the whole tree; the bookmark branch below uses
                // deleteBookmark for a single entry.
                BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
                  public void onPositive() {
                    // The database work runs on the background executor. loadData is sent back to
                    // the UI thread, and the refresh event is posted from the background thread.
                    BackgroundExecutor.execute(new Runnable() {
                      public void run() {
                        BrowserDatabase.getInstance().deleteBookmarkTree(bookmarkHolder.bookmarkItem);
                        activity.runOnUiThread(new Runnable() {
                          public void run() {
                            loadData();
                          }
                        });
                        postRefreshEvent();
                      }
                    });
                  }

                  public void onNegative() {}

                  public void onDismiss() {}
                }, getString(R.string.confirm_delete_item));
                
                break;
              }
            }
          }
        });
        int[] providerLocation = new int[2];
        v.getLocationOnScreen(providerLocation);
        // The popup is placed at the top end, at the clicked view's on-screen y position.
        popupMenu.showAt(v, Gravity.TOP | Gravity.END, 0, providerLocation[1]);
        return;
      }
      OptionPopup popupMenu = 
              new OptionPopup(activity, new int[] {
                R.string.load_page, R.string.load_in_foreground,
                R.string.load_in_background, R.string.open_with, R.string.edit, R.string.move, R.string.share, R.string.delete}, true);
      popupMenu.setDismissListener(new OptionPopup.DismissListener() {
        public void onDismiss() {}
      });
      popupMenu.setItemListener(new OptionPopup.ItemSelectListener() {
        public void onItemSelected(int id) {
          switch (id) {
            // The first three entries post an event carrying the URL and record the visit time.
            // Entries 0 and 2 also finish the activity; entry 1 keeps the screen open.
            case 0:
              EventBus.getDefault().post(new DeleteItemEvent(bookmarkHolder.bookmarkItem.getUrl()));
              bookmarkHolder.bookmarkItem.setLastVisitTime(System.currentTimeMillis());
              BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmarkItem);
              closeActivity();
              break;
            case 1:
              EventBus.getDefault().post(new UpdateItemEvent(bookmarkHolder.bookmarkItem.getUrl()));
              bookmarkHolder.bookmarkItem.setLastVisitTime(System.currentTimeMillis());
              BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmarkItem);
              break;
            case 2:
              EventBus.getDefault().post(new OpenFileEvent(bookmarkHolder.bookmarkItem.getUrl()));
              bookmarkHolder.bookmarkItem.setLastVisitTime(System.currentTimeMillis());
              BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmarkItem);
              closeActivity();
              break;
            case 3:
              // This entry copies the URL to the clipboard and shows a hint instead of launching
              // anything.
              FileOpener.copyToClipboard(activity, bookmarkHolder.bookmarkItem.getUrl());
              ToastUtils.show(activity, R.string.open_browser_hint);
              exitSelectMode();
              break;
            case 4:
              showEditDialog(bookmarkHolder.bookmarkItem);
              break;
            case 5:
              List<BookmarkItem> list = new ArrayList<BookmarkItem>();
              list.add(bookmarkHolder.bookmarkItem);
              FragmentUtils.replaceFragment((AppCompatActivity) activity, 
                      new BookmarkFolderTreeFragment(BaseBookmarkFragment.this, list), 
                  "BookmarkFolderTreeFragment", R.anim.anim_in_1, R.anim.anim_out_1);
              break;
            case 6:
              shareBookmark(bookmarkHolder.bookmarkItem);
              break;
            case 7:
              BrowserDialogs.showMessageDialog(activity, new BrowserDialogs.DialogCallback() {
                public void onPositive() {
                  BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                      BrowserDatabase.getInstance().deleteBookmark(bookmarkHolder.bookmarkItem);
                      activity.runOnUiThread(new Runnable() {
                        public void run() {
                          loadData();
                        }
                      });
                      postRefreshEvent();
                    }
                  });
                }

                public void onNegative() {}

                public void onDismiss() {}
              }, getString(R.string.confirm_delete_item));
              
              break;
            default:
              return;
          }
        }
      });
      int[] providerLocation = new int[2];
      v.getLocationOnScreen(providerLocation);
      popupMenu.showAt(v, Gravity.TOP | Gravity.END, 0, providerLocation[1]);
    } else {
      // A tap on a folder in select mode toggles its selection. Otherwise it closes any action
      // mode, pushes the folder id so the next load lists its children, lets the subclass update
      // its title, and records the visit.
      if (bookmarkHolder.bookmarkItem.getType() == 1) {
        if (selectMode) {
          toggleItemSelection(bookmarkHolder);
          return;
        }
        if (isActionModeActive())
          updateActionMode();
        history.push(bookmarkHolder.bookmarkItem.getId());
        onFolderOpened(bookmarkHolder.bookmarkItem.getTitle());
        loadData();
        bookmarkHolder.bookmarkItem.setLastVisitTime(System.currentTimeMillis());
        BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmarkItem);
        return;
      }
      // The item is looked up through the holder's adapter position in the adapter's own list, not
      // through the position parameter.
      List<BookmarkItem> list = mAdapter.getItems();
      if (selectMode) {
        toggleItemSelection(bookmarkHolder);
        return;
      }
      BookmarkItem item = list.get(bookmarkHolder.getAdapterPosition());
      // Opens the URL, records the visit, closes any action mode and finishes the activity.
      WebViewManager.getInstance().openUrl(item.getUrl(), false);
      bookmarkHolder.bookmarkItem.setLastVisitTime(System.currentTimeMillis());
      BrowserDatabase.getInstance().updateBookmark(bookmarkHolder.bookmarkItem);
      if (isActionModeActive())
        updateActionMode();
      closeActivity();
    }
  }

  @Override
  public boolean onItemTouch(RecyclerView.ViewHolder holder, View v, int position, MotionEvent event) {
    // A drag starts only on ACTION_DOWN on the drag handle, and only while the list is not laying
    // out or animating.
    if (v.getId() == R.id.rv_drag_handle && 
      !mRecyclerView.isComputingLayout() && 
      !mRecyclerView.getItemAnimator().isRunning() && 
      event.getAction() == MotionEvent.ACTION_DOWN) {
      itemTouchHelper.startDrag(holder);
    }
    // Returning false leaves the touch unconsumed, so normal click handling still runs.
    return false;
  }

  @Override
  public boolean onItemLongClick(RecyclerView.ViewHolder holder, View itemView, int position) {
    if (holder instanceof BookmarkViewHolder) {
      BookmarkViewHolder bookmarkHolder = (BookmarkViewHolder) holder;
      // The first long press selects the pressed row and enters select mode. Later long presses
      // toggle rows like taps do. The press is always consumed.
      if (!selectMode) {
        selectedItems.add(bookmarkHolder.bookmarkItem);
        enterSelectMode();
      } else {
        toggleItemSelection(bookmarkHolder);
      }
    }
    return true;
  }

  public void toggleItemSelection(BookmarkViewHolder bookmarkHolder) {
    // The checkbox is flipped first, and list membership then follows its new state. Removal
    // relies on BookmarkItem equality.
    bookmarkHolder.checkBox.setChecked(!bookmarkHolder.checkBox.isChecked());
    if (bookmarkHolder.checkBox.isChecked()) {
      selectedItems.add(bookmarkHolder.bookmarkItem);
    } else {
      selectedItems.remove(bookmarkHolder.bookmarkItem);
    }
    onSelectionChanged();
    updateSelectionState();
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.bookmark_select_all) {
      
      // Pressing select-all toggles the selection. With 4 of 4 rows selected, allSelected is true
      // and the press leaves the list empty. With 2 of 4 selected, it refills the list with all 4
      // adapter items.
      selectedItems.clear();
      
      if (!allSelected)
        selectedItems.addAll(mAdapter.getItems());
      
      updateSelectionState();
      refreshAdapter();
      onSelectionChanged();
      
    } else if (viewId == R.id.bookmark_share) {
      
      if (selectedItems == null || selectedItems.size() == 0) {
        ToastUtils.show(activity, R.string.hint_choose_one);
        return;
      }
      
      shareBookmarks(selectedItems);
      
    } else if (viewId == R.id.bookmark_delete) {
      
      if (selectedItems == null || selectedItems.size() == 0) {
        ToastUtils.show(activity, R.string.hint_choose_one);
        return;
      }
      
      DialogHelper.DialogBuilder builder = BrowserUtils2.createDialogBuilder(activity);
      builder.title = activity.getString(R.string.delete);
      builder.message = activity.getString(R.string.confirm_delete_selection);
      builder.negativeText = activity.getString(R.string.cancel);
      builder.positiveText = activity.getString(R.string.delete);
      builder.positiveListener = new DialogInterface.OnClickListener() {
        
        public void onClick(final DialogInterface dialog, int 
        	which) {
          // A snapshot is taken because exitSelectMode later clears the shared list on the UI
          // thread while the background delete may still be iterating.
          final ArrayList<BookmarkItem> toDelete = new ArrayList<>(selectedItems);
          BackgroundExecutor.execute(new Runnable() {
            public void run() {
              BrowserDatabase.getInstance().deleteBookmarks(toDelete);
              activity.runOnUiThread(new Runnable() {
                
                // After the delete, the UI thread reloads, leaves select mode, refreshes the
                // button states and broadcasts a refresh.
                public void run() {
                  loadData();
                  exitSelectMode();
                  updateSelectionState();
                  
                  postRefreshEvent();
                  
                }
              });
            }
          });
          dialog.dismiss();
        }
      };
      
      DialogHelper.show(activity, builder);
      
    } else if (viewId == R.id.bookmark_more) {
      
      int[] items = new int[] {
        R.string.load_page,
        R.string.load_in_background
      };
      OptionPopup popupMenu = new OptionPopup(activity, items, true);
      popupMenu.setDismissListener(new OptionPopup.DismissListener() {
        public void onDismiss() {
          
        }
      });
      popupMenu.setItemListener(new OptionPopup.ItemSelectListener() {
        public void onItemSelected(int id) {
          switch (id) {
            case 0: {
              // Collects URLs from the selected bookmarks and from every bookmark under the
              // selected folders, posts them, and finishes the activity.
              ShareSelectedEvent record = new ShareSelectedEvent();
			  feedUrlsToRecord(BaseBookmarkFragment.this, record);
              EventBus.getDefault().post(record);
              closeActivity();
              break;
            }
            case 1: {
              ShareSelectedTextEvent text = new ShareSelectedTextEvent();
			  feedUrlsToEvent(BaseBookmarkFragment.this, text);
              EventBus.getDefault().post(text);
              closeActivity();
              break;
            }
          }
        }
      });
      int[] location = new int[2];
      // The popup's y is the anchor's screen y minus twice the rect_size_36 dimension minus 19
      // pixels. With the anchor at y 1500 and the dimension at 96 px, that gives 1500 - 192 - 19 =
      // 1289.
      anchorView.getLocationOnScreen(location);
      popupMenu.showAt(view, Gravity.TOP | Gravity.END, 0, location[1] 
        - getResources().getDimensionPixelSize(R.dimen.rect_size_36) * 2 - 19);
    } else if (viewId == R.id.bookmark_move) {
      // The folder picker opens only when something is selected, but select mode is left either
      // way.
      if (selectedItems.size() != 0) 
        FragmentUtils.replaceFragment((AppCompatActivity) activity, 
                new BookmarkFolderTreeFragment(this, selectedItems),
           "BookmarkFolderTreeFragment", R.anim.anim_in_1, R.anim.anim_out_1);
      exitSelectMode();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 700: {
        exitSelectMode();
        break;
      }
    }
  }

  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  @Subscribe
  public void onEvent(PageLoadEvent event) {
    // Exports the folder on top of history to the event's URI on the IO executor. Both callbacks
    // skip the toast once the activity is destroyed.
    BookmarkExporter exporter = new BookmarkExporter(event.getUri()).setFolderId(history.peek()).setCallback(new BookmarkExporter.ExportCallback() {
      @Override
      public void onFailure() {
        if (activity.isDestroyed())
          return;
        ToastUtils.show(activity, R.string.hint_browser_export_error);
      }

      @Override
      public void onSuccess() {
        if (activity.isDestroyed())
          return;
        ToastUtils.show(activity, R.string.hint_browser_export_success);
      }
    });
    ThreadPools.getIoExecutor().execute(exporter);
  }

  @Subscribe
  public void onEvent(PageUpdateEvent event) {
    // Imports from the event's URI on the IO executor. On success the screen leaves select mode,
    // reloads and broadcasts a refresh.
    BookmarkImporter importer = new BookmarkImporter(event.getUri()).setCallback(new BookmarkImporter.ImportCallback() {
      @Override
      public void onFailure() {
        ToastUtils.show(activity, R.string.hint_browser_import_error);
      }

      @Override
      public void onSuccess() {
        if (activity.isDestroyed())
          return;
        exitSelectMode();
        loadData();
        
        postRefreshEvent();
		
        ToastUtils.show(activity, R.string.hint_browser_import_success);
      }
    });
    ThreadPools.getIoExecutor().execute(importer);
  }

  @Subscribe
  public void onEvent(ActionEvent event) {
    // Type 109 is the code that postRefreshEvent uses, so any refresh broadcast, including one
    // from this fragment, reloads the list. With EventBus's default thread mode, this handler runs
    // on the thread that posted the event.
    if (event.getType() == 109)
      loadData();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The same "IS_CHECK_MODULE" key is read back in initViews.
    outState.putBoolean("IS_CHECK_MODULE", selectMode);
	if (mAdapter != null)
	  BundleUtil.put(fragmentKey, mAdapter.getItems());
    BundleUtil.put(selectDataKey, selectedItems);
  }
  
  /**
   * Sends the current selectMode and selection reference to the adapter, rebinds every row and
   * jumps back to the first row.
   */
  public void refreshAdapter() {
    if (mAdapter != null) {
      mAdapter.setSelectMode(selectMode);
      mAdapter.setSelectedItems(selectedItems);
      mAdapter.notifyDataSetChanged();
      scrollToTop();
    }
  }
  
  /**
   * Static, so background runnables can post it without a fragment reference. The data is null and
   * only the type is meaningful.
   */
  protected static void postRefreshEvent() {
    ActionEvent event = new ActionEvent();
    event.setData(null, 109);
    EventBus.getDefault().post(event);
  }

  /**
   * Only linear layout managers are scrolled; any other manager is left alone.
   */
  private void scrollToTop() {
    if (mRecyclerView != null) {
      RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
      if (layoutManager instanceof LinearLayoutManager) {
        ((LinearLayoutManager) layoutManager).scrollToPosition(0);
      }
    }
  }
  
  /**
   * Subclass hook, run first in initViews, before any of the base views are looked up.
   */
  protected void bindHeaderViews(View rootView) {
    
  }
  
  public boolean isSelectMode() {
    return selectMode;
  }
  
  /**
   * Reports false when no action mode has been created yet.
   */
  public boolean isActionModeActive() {
    if (actionMode != null)
      return actionMode.isShowing();
    return false;
  }
  
  protected void updateSelectionState() {
    // allSelected is true when the selected count equals the adapter count. With 4 rows and 4
    // selected it is true, the icon takes the accent colour, and the title reads select_none.
    int count = ListUtils.size(selectedItems);
    onSelectedCountChanged(count);
    allSelected = mAdapter != null && count == mAdapter.getItemCount();
    if (selectAllIcon != null) { 
      selectAllIcon.setImageResource(
        allSelected ? R.drawable.ic_select_all : R.drawable.ic_ink_select_none
      );
      selectAllIcon.setColorFilter(
        allSelected ? ThemeManager.getInstance().getAccentColor()
          : ThemeManager.getInstance().getTextColorTertiary()
        );
    }
    // titleView is used without a null check, so the layout must provide it.
    titleView.setText(allSelected ? R.string.select_none : R.string.Back);
    
    // Move, delete and more are enabled only when at least one item is selected.
    boolean enabled = count != 0;
    moveButton.setEnabled(enabled);
    
    ThemeManager.getInstance().applyView(moveButton, enabled);
    
    // Sharing is only offered when no folder is selected
    if (shareButton != null) {
      // Share is both hidden and disabled when any selected item is a folder.
      ViewUtils.setVisible(shareButton, enabled && hasNoFolders());
      ThemeManager.getInstance().applyView(shareButton, enabled && hasNoFolders());
    }
    
    deleteButton.setEnabled(enabled);
    ThemeManager.getInstance().applyView(deleteButton, enabled);
    
    if (moreButton != null) {
      moreButton.setEnabled(enabled);
      ThemeManager.getInstance().applyView(moreButton, enabled);
    }
  }
  
  /**
   * Shows the anchor while select mode is on; enterSelectMode and exitSelectMode call this with
   * true and false.
   */
  protected void setAnchorVisible(boolean show) {
    if (show)
      anchorView.setVisibility(View.VISIBLE);
    else
      anchorView.setVisibility(View.GONE);
  }
  
  /**
   * Subclass hook that receives the selected count each time updateSelectionState runs.
   */
  public void onSelectedCountChanged(int count) {
    
  }
  
  @Override
  public void onThemeChanged() {
    super.onThemeChanged();
    // Each row is notified with the "theme" payload, which lets the adapter rebind only what the
    // theme changes. mAdapter must already exist.
    for (int i = 0; i < mAdapter.getItemCount(); i++)
      mAdapter.notifyItemChanged(i, "theme");
  }

  /**
   * Subclass hook, called after selectMode is set, whenever select mode starts or ends.
   */
  protected void onSelectModeChanged(boolean enabled) {
    
  }

  /**
   * Subclass hook, called after the selection or select mode changes.
   */
  protected void onSelectionChanged() {
    
  }

  /**
   * Subclass hook, called after the history pop and before the reload.
   */
  protected void onBeforeBack() {
    
  }

  /**
   * Subclass hook, called with the opened folder's title after its id is pushed and before
   * loading.
   */
  protected void onFolderOpened(String title) {
    
  }
  

    /**
     * Every reload path in this class goes through this method, which delegates to the inherited
     * registerBus.
     */
    public void loadData() {
        registerBus();
    }
}
