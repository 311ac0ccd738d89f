/*
 * Section title row whose text is picked by the titleType given at construction, with 0 and 1
 * mapping to two fixed strings.
 */
package ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.R;

import theme.ThemeManager;

public class TitleHolder extends RecyclerView.ViewHolder {

  public final TextView titleText;
  private final int titleType;

  public TitleHolder(View itemView, int titleType) {
    super(itemView);
    titleText = itemView.findViewById(R.id.title);
    this.titleType = titleType;
    ThemeManager.getInstance().applyViewTheme(itemView);
  }


  public void bindTitle() {
    // A titleType other than 0 or 1 leaves the text unchanged.
    switch (titleType) {
      case 0: {
        titleText.setText(R.string.string7f120287);
        break;
      }
      case 1: {
        titleText.setText(R.string.string7f120286);
        break;
      }
    }
  }
}
