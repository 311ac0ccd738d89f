/*
 * Shows a date header row in the history list, taking its text from the item's title. It is themed
 * with a rounded background and a day or night text color.
 */
package ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.webviewlib.entity.UserHistoryItem;
import com.prisario.browser.R;

import app.browser.util.ThemeDrawables;
import theme.ThemeManager;

public class HistoryDateHolder extends RecyclerView.ViewHolder {

  private final TextView dateText;

  public HistoryDateHolder(View itemView) {
    super(itemView);
    dateText = itemView.findViewById(R.id.item_date);
    refreshTheme();
  }

  public void refreshTheme() {
    ThemeManager.getInstance().applyViewTheme(itemView);
    ThemeDrawables.setRoundBackground(dateText);
    // Text color is overridden only when the tag matches, with one fixed color for night and one
    // for day.
    if ("historyItemDate01".equals(dateText.getTag())) {
      boolean isNightMode = ThemeManager.getInstance().loadNightMode();
      dateText.setTextColor(isNightMode ? 0x99ffffff : 0x99000000);
    }
  }

  public void bindDate(UserHistoryItem item) {
    dateText.setText(item.getTitle());
  }
}
