/*
 * Exit prompt with a single button: it dismisses the dialog and then finishes the host activity.
 * The background dim is stronger than the base class's default.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.browser.util.BrowserUtils;

import theme.ThemeManager;
import com.prisario.browser.R;

public class ExitConfirmDialog extends BaseDialogFragment {
  public static ExitConfirmDialog newInstance() {
    return new ExitConfirmDialog();
  }

  private void dismissAndExit(View view) {
    dismiss();
    this.activity.finish();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_exit_confirm, null);
    ExitConfirmDialog exitDialog = this;
    view.findViewById(R.id.resourceIdUpperQ).setOnClickListener(clicked -> exitDialog.dismissAndExit(clicked));
    ThemeManager.getInstance().applyViewTheme(view);
    BrowserUtils.setBrightTextStyle((TextView) view.findViewById(R.id.resourceIdUpperQ));
    return view;
  }

  protected float getDimAmount() {
    // A 0.7 dim, above the 0.5 base default.
    return 0.7f;
  }
}
