/*
 * Base for the app's DialogFragments: hook methods decide the window's gravity, size, dim level,
 * soft input mode, animation, theme and blur settings, and fixed lifecycle steps apply them.
 * onAttach stores the host as a BaseActivity and notes whether it is a tablet. onCreate sets the
 * style. onViewCreated calls onViewReady and then adds the background. onActivityCreated styles
 * the system bars. onStart writes the layout params into the window. A change in tablet status
 * resizes the window. show and showNow do nothing once the FragmentManager has saved its state.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.ijoysoftlib.base.BaseActivity;

import theme.ThemeManager;
import utils.FlagUtil;
import util.ScreenUtils;
import app.util.StatusBarUtils;
import util.ViewUtils;
import com.prisario.browser.R;

public abstract class BaseDialogFragment extends DialogFragment {
  private boolean viewDestroyed = true;
  /**
   * Set in onAttach and null before that; the drawable and width helpers dereference it, so they
   * must not run earlier.
   */
  protected BaseActivity activity;
  /**
   * Tablet status from the last configuration seen; onConfigurationChanged compares against it to
   * detect a switch.
   */
  protected boolean isTablet;
  private DialogInterface.OnDismissListener dismissListener;

  protected boolean isOuterBlurred() {
    return FlagUtil.isSet(getStyleFlags());
  }

  protected void applyBackground(View view) {
    ViewUtils.setBackground(view, getBackgroundDrawable());
  }

  /**
   * Four possible backgrounds: a bottom-sheet or a centered shape, each in a night or day variant
   * chosen by ThemeManager's night-mode flag.
   */
  protected Drawable getBackgroundDrawable() {
    if (isBottomSheet()) {
      return ContextCompat.getDrawable(activity,
          ThemeManager.getInstance().loadNightMode() ? R.drawable.drawable7f080437 : R.drawable.drawable7f080435);
    } else {
      return ContextCompat.getDrawable(activity,
          ThemeManager.getInstance().loadNightMode() ? R.drawable.drawable7f0804b9 : R.drawable.drawable7f0804b8);
    }
  }

  protected View prepareContentView(View contentView) {
    return contentView;
  }

  protected float getDimAmount() {
    return 0.5f;
  }

  protected int getGravity() {
    return isBottomSheet() ? Gravity.BOTTOM : Gravity.CENTER;
  }

  protected int getWindowHeight(Configuration configuration) {
    return LayoutParams.WRAP_CONTENT;
  }

  public int getBlurRadius() {
    return 0;
  }

  protected int getSoftInputMode() {
    return -1;
  }

  protected int getStyleFlags() {
    return 0;
  }

  /**
   * Bottom sheets span the full width; other dialogs take a 0.9 ratio of the screen width as
   * computed by ScreenUtils.
   */
  protected int getWindowWidth(Configuration configuration) {
    return isBottomSheet() ? LayoutParams.MATCH_PARENT : ScreenUtils.getWidthByRatio(activity, 0.9f);
  }

  protected int getWindowAnimations() {
    return R.style.style7f130343;
  }

  protected boolean isBottomSheet() {
    return false;
  }

  protected boolean isCanceledOnTouchOutside() {
    return true;
  }

  public boolean isBlurEnabled() {
    return FlagUtil.isSet(getBlurRadius());
  }

  public boolean isFullscreen() {
    return false;
  }

  protected boolean hasCustomTheme() {
    return false;
  }

  protected void onLayoutChanged(boolean isTablet2) {
    onViewReady();
  }

  /**
   * getDialog and getWindow can each be null, for instance before the dialog exists, so both are
   * checked before styling.
   */
  public void applyWindowStyle() {
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window dialogWindow = dialog.getWindow();
      if (dialogWindow != null) {
        applyWindowBlur(dialog, dialogWindow);
      }
    }
  }

  /**
   * Without a custom theme, super.getTheme returns the theme that onCreate passed to setStyle.
   */
  public int getTheme() {
    return hasCustomTheme() ? R.style.style7f130119 : super.getTheme();
  }

  /**
   * onStart calls this and then setAttributes, so every hook is evaluated again each time the
   * dialog starts.
   */
  protected void applyLayoutParams(LayoutParams layoutParams) {
    layoutParams.gravity = getGravity();
    Configuration configuration = activity.getResources().getConfiguration();
    layoutParams.width = getWindowWidth(configuration);
    layoutParams.height = getWindowHeight(configuration);
    layoutParams.horizontalMargin = 0.0f;
    layoutParams.dimAmount = getDimAmount();
    int mode = getSoftInputMode();
    // -1 keeps the window's default soft input mode
    if (mode != -1) {
      layoutParams.softInputMode = mode;
    }
    layoutParams.windowAnimations = getWindowAnimations();
  }

  protected void onViewReady() {
  }

  /**
   * Only custom-themed dialogs get here. Because hasCustomTheme defaults to false, the base class
   * never changes the system bars.
   */
  protected void applyWindowBlur(Dialog dialog, Window dialogWindow) {
    if (hasCustomTheme()) {
      StatusBarUtils.setupSystemBars(dialogWindow, isOuterBlurred(), getStyleFlags(), isFullscreen(),
          isBlurEnabled(), getBlurRadius());
    }
  }

  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    applyWindowStyle();
  }

  /**
   * The host must be a BaseActivity or the cast throws. The field is set before super.onAttach, so
   * it is ready from then on.
   */
  public void onAttach(Context context) {
    this.activity = (BaseActivity) context;
    super.onAttach(context);
    this.isTablet = ScreenUtils.isTablet(this.activity.getResources().getConfiguration());
  }

  /**
   * Only a switch between tablet and non-tablet resizes the window; rotating within the same class
   * keeps the old size. onLayoutChanged runs even when no dialog exists.
   */
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    boolean isTablet2 = ScreenUtils.isTablet(configuration);
    if (this.isTablet != isTablet2) {
      this.isTablet = isTablet2;
      if (getDialog() != null) {
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
          LayoutParams params = dialogWindow.getAttributes();
          if (params != null) {
            params.width = getWindowWidth(configuration);
            params.height = getWindowHeight(configuration);
            dialogWindow.setAttributes(params);
          }
        }
      }
      onLayoutChanged(isTablet2);
    }
  }

  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // setStyle has to come before the dialog is created to have any effect.
    setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    setShowsDialog(true);
    setCancelable(true);
    this.viewDestroyed = false;
  }

  public void onDestroyView() {
    this.viewDestroyed = true;
    super.onDestroyView();
  }

  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);
    if (this.dismissListener != null) {
      this.dismissListener.onDismiss(dialogInterface);
    }
  }

  public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      Window dialogWindow = dialog.getWindow();
      if (dialogWindow != null) {
        LayoutParams layoutParams = dialogWindow.getAttributes();
        if (layoutParams != null) {
          applyLayoutParams(layoutParams);
          dialogWindow.setAttributes(layoutParams);
          // The transparent ColorDrawable(0) removes the window's own frame, so the background set
          // in onViewCreated gives the visible shape.
          dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }
      }
      dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
    }
  }

  public void onViewCreated(View view, Bundle bundle) {
    this.viewDestroyed = false;
    // onViewReady runs before the background is applied and before super, so subclasses see the
    // view first.
    onViewReady();
    applyBackground(prepareContentView(view));
    super.onViewCreated(view, bundle);
  }

  public void show(FragmentManager fragmentManager, String str) {
    // Committing after the state is saved would throw IllegalStateException, so the request is
    // dropped and nothing is shown.
    if (!fragmentManager.isStateSaved()) {
      super.show(fragmentManager, str);
    }
  }

  public void showNow(FragmentManager fragmentManager, String str) {
    if (!fragmentManager.isStateSaved()) {
      super.showNow(fragmentManager, str);
    }
  }
}
