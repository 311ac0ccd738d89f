/*
 * Bottom-sheet dialog with one action that applies a WebDefaultTheme to the host's current page.
 * The theme travels through BundleUtil under the "colorTheme" key, not through fragment arguments.
 * newInstance stores it, createContentView reads it into selectedTheme, and onSaveInstanceState
 * stores it again.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.theme.WebDefaultTheme;
import com.prisario.browser.activity.OnlineThemeActivity;

import theme.ThemeManager;
import util.BundleUtil;
import com.prisario.browser.R;

public class ThemePickerDialog extends BaseBottomSheetDialog implements View.OnClickListener {

  private WebDefaultTheme selectedTheme;

  public static ThemePickerDialog newInstance(WebDefaultTheme colorTheme) {
    ThemePickerDialog dialog = new ThemePickerDialog();
    BundleUtil.putValue("colorTheme", colorTheme);
    return dialog;
  }

  public void onClick(View view) {
    // Every click dismisses the dialog; a theme is applied only for this id when one exists, and
    // the cast requires the host to be an OnlineThemeActivity.
    dismiss();
    if (view.getId() == R.id.id7f0a099a && this.selectedTheme != null) {
      ((OnlineThemeActivity) this.activity).applyThemeToCurrentPage(this.selectedTheme);
    }
  }

  public void onResume() {
    super.onResume();
    BundleUtil.getValue("colorTheme", true);
  }

  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);
    BundleUtil.putValue("colorTheme", this.selectedTheme);
  }

  public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    this.selectedTheme = (WebDefaultTheme) BundleUtil.getValue("colorTheme", true);
    View inflate = layoutInflater.inflate(R.layout.dialog_theme_picker, null);
    inflate.findViewById(R.id.id7f0a099a).setOnClickListener(this);
    ThemeManager.getInstance().applyViewTheme(inflate);
    return inflate;
  }
}
