/*
 * Wraps an AppCompat AlertDialog that prompts the user and can open the system's default-apps
 * settings screen. The constructor builds the view and the dialog, then styles the window: 0.18
 * dim, transparent background, an enter/exit animation, a status bar colored from the theme, and a
 * panel background that follows night mode. showDialog shows the dialog and then stretches the
 * window over the whole screen. The full-screen root view then catches taps outside the inner
 * content panel, and onClick turns those taps into dismissals.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.R;

import app.browser.util.BrowserUtils;

import theme.ThemeManager;

import app.util2.DensityUtils;
import util.Logger;
import app.util.StatusBarUtils;

public class DefaultAppsDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
  private final AlertDialog dialog;
  private final Window window;
  private final Context context;

  private View contentView;
  private View rootView;

  public void onDismiss(DialogInterface dialogInterface) {
  }

  /**
   * createView runs before create, so contentView exists for the background call below. All window
   * styling, including the panel background, is skipped when getWindow returns null.
   */
  public DefaultAppsDialog(Context context) {
    this.context = context;
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.style7f130119);
    builder.setView(createView());
    dialog = builder.create();
    dialog.setOnDismissListener(this);
    window = dialog.getWindow();
    if (this.window != null) {
      this.window.setDimAmount(0.18f);
      this.window.setBackgroundDrawable(new ColorDrawable(0));
      this.window.setWindowAnimations(R.style.style7f130343);
      StatusBarUtils.initWindow(window);
      // The status bar takes the theme's background color, and the light flag is set whenever
      // night mode is off.
      int statusBarColor = ThemeManager.getInstance().getBackgroundColor();
      boolean lightMode = !ThemeManager.getInstance().loadNightMode();
      StatusBarUtils.setStatusBarColor(window, statusBarColor, lightMode);
      contentView.setBackgroundResource(
          ThemeManager.getInstance().loadNightMode() ? R.drawable.drawable7f080437 : R.drawable.drawable7f080435);
    }
  }

  @SuppressLint("InflateParams")
  private View createView() {
    rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_default_apps, null);
    contentView = rootView.findViewById(R.id.content);
    bindClickListeners(rootView);
    applyTheme();
    return rootView;
  }

  private void bindClickListeners(View view) {
    rootView.setOnClickListener(this);
    contentView.setOnClickListener(this);
    TextView negativeButton = view.findViewById(R.id.resourceIdLowerV);
    negativeButton.setOnClickListener(this);
    BrowserUtils.setDimTextStyle(negativeButton);
    TextView positiveButton = view.findViewById(R.id.textView2);
    positiveButton.setOnClickListener(this);
    BrowserUtils.setBrightTextStyle(positiveButton);
  }

  public void applyTheme() {
    ThemeManager.getInstance().applyViewTheme(rootView);
  }

  /**
   * The window fills the screen so that rootView receives taps around the panel. In landscape the
   * panel gets a fixed 218 dp height and a width from a dimension resource. In portrait it spans
   * the width and keeps the height it was inflated with.
   */
  public void adjustWindowLayout(Configuration configuration) {
    if (window != null) {
      LayoutParams params = window.getAttributes();
      params.gravity = Gravity.BOTTOM;
      params.height = LayoutParams.MATCH_PARENT;
      params.width = LayoutParams.MATCH_PARENT;
      window.setAttributes(params);
      ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
      if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        contentParams.height = DensityUtils.dpToPx(context, 218f);
        contentParams.width =
            context.getResources().getDimensionPixelOffset(R.dimen.dimen7f0700e3);
      } else {
        contentParams.width = LayoutParams.MATCH_PARENT;
      }
      contentView.setLayoutParams(contentParams);
    }
  }

  public void showDialog() {
    // Does nothing when already showing; the layout is adjusted only after show.
    if (dialog != null && !dialog.isShowing()) {
      dialog.show();
      adjustWindowLayout(context.getResources().getConfiguration());
    }
  }

  public void onClick(View view) {
    int id = view.getId();
    // clicks on the content panel itself are swallowed; the area around it dismisses
    if (id == R.id.content) {
      return;
    }
    if (id == R.id.resourceIdLowerV) {
      dialog.dismiss();
      return;
    }
    if (id == R.id.textView2) {
      // The dialog closes first. If the settings screen cannot start, for example because nothing
      // handles the action, the exception is caught and only logged.
      dialog.dismiss();
      try {
        context.startActivity(new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS"));
      } catch (Exception e) {
        Logger.log("WanKaiLog", "Default apps settings not exist");
      }
      return;
    }
    // The clicks that remain come from rootView, the area outside the panel.
    dialog.dismiss();
  }
}
