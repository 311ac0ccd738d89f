/*
 * Binds a bookmark folder row: its title, a left indent that grows with folder depth, and an icon
 * that marks the folder currently on top of TabHistoryFragment.history. Clicks and long clicks on
 * the row container go to the ItemEventListener with the adapter position, and the listener
 * decides what they do.
 */
package ui.holder;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.BookmarkItem;
import com.prisario.browser.R;

import app.tabs.TabHistoryFragment;
import app.ui.callback.ItemEventListener;

import app.util2.DensityUtils;

public class BookmarkFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

  private final Activity activity;
  private final ItemEventListener listener;
  public BookmarkItem bookmarkItem;
  public final TextView titleText;
  public final AppCompatImageView icon;
  public final LinearLayout container;
  private int basePadding;

  public BookmarkFolderHolder(Activity activity, View itemView, ItemEventListener listener) {
    super(itemView);
    this.activity = activity;
    this.listener = listener;
    container = itemView.findViewById(R.id.item_main_layout);
    container.setOnClickListener(this);
    container.setOnLongClickListener(this);
    titleText = itemView.findViewById(R.id.titleText);
    icon = itemView.findViewById(R.id.item_folder);

    // One indent step in pixels, converted once so bind can multiply it without re-reading display
    // density.
    basePadding = DensityUtils.dpToPx(activity, 40);

  }

  @Override
  public void onClick(View v) {
    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is updating, so
    // the listener must handle -1.
    if (listener != null) listener.onItemClick(this, v, getAdapterPosition());
  }

  @Override
  public boolean onLongClick(View view) {
    return listener != null && listener.onItemLongClick(this, view, getAdapterPosition());
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // With no listener, falls back to performClick so the touch still counts as a click.
    return listener != null ? listener.onItemTouch(this, v, getAdapterPosition(), event) : v.performClick();
  }

  public void bind(BookmarkItem bookmarkItem) {
    this.bookmarkItem = bookmarkItem;
    // Indent by folder depth, capped at four levels.
    int level = bookmarkItem.getFolderLevel();
    if (level > 4) {
      level = 4;
    }
    // Level 0 gets one step and level 2 gets three steps (120 dp); level 7 is capped to five
    // steps. Only the left padding changes.
    container.setPadding((level + 1) * basePadding, container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom());
    titleText.setText(bookmarkItem.getTitle());
    // Only the folder whose id matches the top of TabHistoryFragment.history gets the open icon
    // and tint; any other folder gets the plain folder icon back.
    if (bookmarkItem.getId() == TabHistoryFragment.history.peek()) {
      icon.setImageResource(R.drawable.icon_folder_open);
      icon.setColorFilter(0xff4888ff);
    } else {
      icon.setImageResource(R.drawable.bookmark_folder);
      // Clearing the filter matters because holders are recycled and may still carry the
      // open-folder tint.
      icon.clearColorFilter();
    }
  }
}
