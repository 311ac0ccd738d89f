/*
 * Binds one browsing-history row: favicon, title with an optional keyword highlight, URL and a
 * bookmark star. In selection mode it also shows a check box. Selection mode and the shared
 * selected list are set before bind, which reads them. Clicks on the row, its delete button and
 * its menu icon, and long clicks on the row, go to the ItemEventListener with the adapter
 * position.
 */
package ui.holder;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.R;

import app.browser.util.BrowserUtils;
import app.browser.util.ThemeDrawables;
import app.thumbnail.FaviconUtil;
import app.ui.callback.ItemEventListener;
import theme.ThemeManager;

import java.util.ArrayList;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  private final Activity activity;
  private final ItemEventListener listener;
  public UserHistoryItem item;

  public TextView titleText;
  public TextView domainText;
  public AppCompatImageView faviconView;
  public AppCompatImageView markView;
  public final AppCompatImageView menuIcon;

  private boolean selectionMode = false;
  private ArrayList<UserHistoryItem> selectedItems = null;
  public AppCompatCheckBox checkBox;

  public HistoryViewHolder(Activity activity, View itemView, ItemEventListener listener) {
    super(itemView);
    this.activity = activity;
    this.listener = listener;
    checkBox = itemView.findViewById(R.id.item_check);
    titleText = itemView.findViewById(R.id.item_title);
    domainText = itemView.findViewById(R.id.item_domain);
    faviconView = itemView.findViewById(R.id.item_image);
    // The delete button shares onClick with the row, so the listener tells them apart by the
    // clicked view.
    itemView.findViewById(R.id.item_delete).setOnClickListener(this);
    markView = itemView.findViewById(R.id.item_star);
    menuIcon = itemView.findViewById(R.id.item_more);

    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);
    menuIcon.setOnClickListener(this);
    // Called last because it tints menuIcon and checkBox, which must already be found.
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

  public void refreshTheme() {
    final boolean isNightMode = ThemeManager.getInstance().loadNightMode();
    if (isNightMode) {
      menuIcon.setColorFilter(0xff4c525c, PorterDuff.Mode.SRC_IN);
    } else {
      menuIcon.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
    }
    ThemeManager.getInstance().applyViewTheme(itemView);
    ThemeDrawables.setVectorCheckBox(activity, checkBox, false);
  }

  public void bind(UserHistoryItem userHistoryItem, String highlight) {
    this.item = userHistoryItem;
    faviconView.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
    // The favicon is loaded even in selection mode, where its view is hidden.
    FaviconUtil.loadHistoryIcon(faviconView, userHistoryItem);
    checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    if (selectionMode && selectedItems != null) {
      // The box is ticked when the shared list holds an equal item; outside selection mode it
      // keeps its previous state.
      checkBox.setChecked(selectedItems.contains(userHistoryItem));
    }
    if (TextUtils.isEmpty(highlight)) {
      titleText.setText(userHistoryItem.getTitle());
    } else {
      titleText.setText(BrowserUtils.highlightKeyword(userHistoryItem.getTitle(), highlight));
    }
    domainText.setText(userHistoryItem.getUrl());
    // Any nonzero bookmark state shows the star as selected.
    markView.setSelected(userHistoryItem.getBookmarkState() != 0);
    menuIcon.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
  }

  public void setSelectionMode(boolean selected) {
    this.selectionMode = selected;
  }

  public void setSelectedItems(ArrayList<UserHistoryItem> selectedItems) {
    this.selectedItems = selectedItems;
  }
}
