/*
 * Binds one bookmark or bookmark folder row and switches its controls between normal and selection
 * mode. The owner sets selection mode and the shared selected list through the setters, then calls
 * bind. bind reads both to choose which icons show and whether the check box is ticked. Row, menu
 * and drag-handle events go to the ItemEventListener with the adapter position, and refreshTheme
 * recolors the row for day or night mode.
 */
package ui.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;

import app.browser.util.BrowserUtils;
import app.browser.util.ThemeDrawables;
import app.storage2.BrowserDatabase;
import app.thumbnail.FaviconUtil;
import app.ui.callback.ItemEventListener;
import theme.ThemeManager;

import java.util.ArrayList;

public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

  private final Activity activity;
  private final ItemEventListener listener;
  public BookmarkItem bookmarkItem;
  /** The same item as bookmarkItem, under the name the bookmark screen reads. */
  public BookmarkItem bookmark;

  public final AppCompatCheckBox checkBox;
  public final AppCompatImageView thumbIcon;
  public final AppCompatImageView folderIcon;
  public final AppCompatImageView dragIcon;

  public final TextView urlText;
  public final TextView infoText;
  public final AppCompatImageView menuIcon;
  private boolean selectionMode = false;
  private ArrayList<BookmarkItem> selectedItems = null;

  /**
   * Suppresses the lint warning raised for setting a touch listener on the drag handle, whose
   * onTouch can return the result of performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  public BookmarkViewHolder(Activity activity, View itemView, ItemEventListener listener) {
    super(itemView);
    this.activity = activity;
    this.listener = listener;
    checkBox = itemView.findViewById(R.id.item_check);
    thumbIcon = itemView.findViewById(R.id.item_image);
    folderIcon = itemView.findViewById(R.id.item_folder);

    dragIcon = itemView.findViewById(R.id.item_drag);
    urlText = itemView.findViewById(R.id.item_title);
    infoText = itemView.findViewById(R.id.item_domain);
    menuIcon = itemView.findViewById(R.id.item_more);

    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);
    // Only the drag handle forwards raw touches, so onItemTouch is called only for touches on the
    // handle, not on the whole row.
    dragIcon.setOnTouchListener(this);
    menuIcon.setOnClickListener(this);
    // Must run after the view lookups, since refreshTheme tints checkBox, menuIcon and dragIcon.
    refreshTheme();
  }

  @Override
  public void onClick(View v) {
    if (listener != null) listener.onItemClick(this, v, getAdapterPosition());
  }

  @Override
  public boolean onLongClick(View view) {
    return listener != null && listener.onItemLongClick(this, view, getAdapterPosition());
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return listener != null ? listener.onItemTouch(this, v, getAdapterPosition(), event) : v.performClick();
  }

  public void refreshTheme() {
    ThemeManager.getInstance().applyViewTheme(itemView);
    ThemeDrawables.setVectorCheckBox(activity, checkBox, false);

    final boolean isNightMode =  ThemeManager.getInstance().loadNightMode();
    if (isNightMode) {
      menuIcon.setColorFilter(0xff4c525c, PorterDuff.Mode.SRC_IN);
    } else {
      menuIcon.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
    }
    // The drag icon is tinted only when its layout tag matches; otherwise it keeps its own colors.
    if ("bookmarkItemIcon01".equals(dragIcon.getTag())) {
      if (isNightMode) {
        dragIcon.setColorFilter(0xff4c525c, PorterDuff.Mode.SRC_IN);
      } else {
        dragIcon.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
      }
    }
  }

  @SuppressLint("SetTextI18n")
  public void bind(BookmarkItem bookmarkItem, String highlight) {
    this.bookmarkItem = bookmarkItem;
    this.bookmark = bookmarkItem;
    // Selection mode hides the favicon and menu and shows the check box and drag handle. The flag
    // must be set before bind, since setSelectionMode itself updates no views.
    thumbIcon.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
    checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    dragIcon.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    menuIcon.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
    if (selectionMode && selectedItems != null) {
      // contains uses equals, so ticking depends on how BookmarkItem defines equality. Outside
      // selection mode the check state is left as it was.
      checkBox.setChecked(selectedItems.contains(bookmarkItem));
    }
    // Order 1 marks a folder, which shows the folder icon and a count instead of a favicon and
    // URL.
    if (bookmarkItem.getOrder() == 1) {
      thumbIcon.setVisibility(View.GONE);
      folderIcon.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
      ArrayList<BookmarkItem> subList = new ArrayList<>();
      int size = BrowserDatabase.getInstance().collectBookmarkUrls(subList, bookmarkItem.getId());
      // collectBookmarkUrls fills subList, and its return value is shown; for example, 5 becomes
      // "5 " followed by the item string.
      infoText.setText(size + " " + activity.getText(R.string.item));
    } else {
      FaviconUtil.loadBookmarkIcon(thumbIcon, bookmarkItem);
      folderIcon.setVisibility(View.GONE);
      infoText.setText(bookmarkItem.getUrl());
    }
    // An empty or null highlight shows the plain title; otherwise the title goes through
    // highlightKeyword with that keyword.
    if (TextUtils.isEmpty(highlight)) {
      urlText.setText(bookmarkItem.getTitle());
    } else {
      urlText.setText(BrowserUtils.highlightKeyword(bookmarkItem.getTitle(), highlight));
    }
  }

  public void setSelectionMode(boolean selected) {
    this.selectionMode = selected;
  }

  public void setSelectedItems(ArrayList<BookmarkItem> selectedItems) {
    this.selectedItems = selectedItems;
  }
}
