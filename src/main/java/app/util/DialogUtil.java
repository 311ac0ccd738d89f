/*
 * Builds and shows the app's dialogs. buildDialog fills a DialogHelper.DialogBuilder with shared
 * defaults and lets DialogOptions adjust it. It then fixes the width, margin and blur and attaches
 * a DialogDecorator for show-time styling. showDialogWithListener creates the Dialog, stores a
 * DismissCallback on the builder, and brackets show() between WindowController.prepare and
 * onShown; the callback later releases the controller. The other methods supply resource sizes,
 * theme colours, pill backgrounds and text alignment.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.dialog3.DialogHelper;
import dialogoptions.DialogOptions;
import resources.ColorIds;
import res.FastScrollDimens;
import util.AppContext;
import app.util2.DensityUtils;
import util.DrawableUtils;
import theme.ThemeManager;
import windowing.ActionListener;
import banner.BannerVisibilityCallback;
import windowing.WindowController;
import android.view.Gravity;

public class DialogUtil {
  /**
   * Both flags are set once by the static block and are public, so other code may overwrite them.
   */
  public static boolean themeEnabled;
  
  public static boolean blurEnabled;
  
  static {
    // Runs on first use of the class, so AppContext must already hold a context. Mode 0 or 3
    // enables blur and any other mode disables it; theme is on either way.
    int mode = DeviceUtil.getModeFor(AppContext.getInstance().getContext());
    if (mode != 0 && mode != 3) {
      themeEnabled = true;
      blurEnabled = false;
    } else {
      themeEnabled = true;
      blurEnabled = true;
    } 
  }
  
  public static int getSmallPadding() {
    // 12 dp in pixels for the current density; DialogDecorator uses it as the floating card's
    // margin.
    return DensityUtils.dpToPx(AppContext.getInstance().getContext(), 12.0F);
  }
  
  public static int getLargeMargin() {
    return AppContext.getInstance().getContext().getResources().getDimensionPixelSize(FastScrollDimens.largeMargin);
  }
  
  public static int getSmallMargin() {
    return AppContext.getInstance().getContext().getResources().getDimensionPixelSize(FastScrollDimens.smallMargin);
  }
  
  public static DialogHelper.DialogBuilder buildDialog(Context context, DialogOptions options) {
    boolean bool;
    // The builder starts in fullscreen or normal form to match the options.
    DialogHelper.DialogBuilder dialogBuilder = DialogHelper.DialogBuilder.create(context, options.isFullscreenMode());
    if (options.isFullscreenMode()) {
      // Floating fullscreen dialogs leave both bars untinted. Non-floating ones ask for light
      // status icons only when the theme is not dark.
      if (options.isFloating()) {
        dialogBuilder.statusBarTint = false;
        dialogBuilder.navigationBarTint = false;
        dialogBuilder.lightStatusBarIcons = false;
      } else {
        if (!ThemeManager.getInstance().getTheme().isDark()) {
          bool = true;
        } else {
          bool = false;
        } 
        dialogBuilder.lightStatusBarIcons = bool;
      } 
    } 
    // These defaults come before options.configure, so the options may change them.
    dialogBuilder.dimAmount = 0.2F;
    dialogBuilder.padding = getSmallMargin();
    dialogBuilder.touchOutside = false;
    dialogBuilder.sizeMode = options.getSizeMode();
    // Width, start margin, blur and the show callback are set after configure, so any values
    // configure puts there are overwritten.
    options.configure(context, dialogBuilder);
    dialogBuilder.width = getDialogWidth();
    dialogBuilder.marginStart = getLargeMargin();
    dialogBuilder.blurBehind = false;
    // The decorator is called when the dialog shows and applies alignment, divider colour and card
    // styling.
    dialogBuilder.showCallback = new DialogDecorator(dialogBuilder, options);
    return dialogBuilder;
  }
  
  public static int getDialogWidth() {
    return AppContext.getInstance().getContext().getResources().getDimensionPixelSize(FastScrollDimens.dialogWidth);
  }
  
  /**
   * The fill depends on dark while the stroke colour is fixed. The radius of 1000 matches the one
   * used for the positive button's pill.
   */
  public static Drawable getBackgroundDrawable(boolean dark) {
    int i;
    if (dark) {
      i = 234881023;
    } else {
      i = 218103808;
    } 
    return DrawableUtils.createRoundRect(i, 872415231, 1000.0F);
  }
  
  public static int getTextColor(boolean dark) {
    if (dark)
      return -1711276033; 
    return -1728053248;
  }
  
  public static int getTitleColor(boolean dark) {
    if (dark)
      return -2135180357; 
    return -1728053248;
  }
  
  public static Drawable getDefaultBackground() {
    // Same shape and stroke as getBackgroundDrawable, filled with the accent colour from
    // resources.
    return DrawableUtils.createRoundRect(getAccentColor(), 872415231, 1000.0F);
  }
  
  public static int getWhiteColor() {
    // -1 is opaque white as a packed ARGB int.
    return -1;
  }
  
  public static int getAccentColor() {
    return AppContext.getInstance().getContext().getResources().getColor(ColorIds.accent);
  }
  
  public static void applyAlignment(TextView titleView, TextView messageView, DialogOptions options) {
    setAlignment(titleView, messageView, options.isCentered());
  }
  
  /**
   * Gravity and text alignment are set together so they agree. A null view is skipped while the
   * other is still updated.
   */
  public static void setAlignment(TextView titleView, TextView messageView, boolean centered) {
    if (titleView != null)
      if (centered) {
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextAlignment(4);
      } else {
        titleView.setGravity(8388739);
        titleView.setTextAlignment(5);
      }  
    if (messageView != null)
      if (centered) {
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextAlignment(4);
      } else {
        messageView.setGravity(8388739);
        messageView.setTextAlignment(5);
      }  
  }
  
  public static DialogHelper.DialogBuilder createBuilder(Context context, DialogOptions options) {
    return buildDialog(context, options);
  }
  
  /**
   * The overload without a listener passes null, which selects WindowController's two-argument
   * constructor.
   */
  public static void showDialog(Activity activity, DialogHelper.DialogBuilder dialogBuilder, DialogInterface.OnDismissListener dismissListener, int mode, ActionListener actionListener) {
    showDialogWithListener(activity, dialogBuilder, dismissListener, mode, actionListener);
  }
  
  public static void showDialog(Activity activity, DialogHelper.DialogBuilder dialogBuilder, DialogInterface.OnDismissListener dismissListener, int mode) {
    showDialogWithListener(activity, dialogBuilder, dismissListener, mode, null);
  }
  
  public static void showDialogWithListener(Activity activity, DialogHelper.DialogBuilder dialogBuilder, DialogInterface.OnDismissListener dismissListener, int mode, ActionListener actionListener) {
    // An activity that does not implement BannerVisibilityCallback gets no dialog and no error.
    if (!(activity instanceof BannerVisibilityCallback))
      return; 
    // A drawable is built from the background colour only when the builder has that colour and no
    // positive drawable yet. A preset drawable, and with it the text colour, is left alone.
    if (dialogBuilder.backgroundColor != 0 && dialogBuilder.positiveBackground == null) {
      dialogBuilder.positiveBackground = DrawableUtils.createRoundRectDrawable(dialogBuilder.backgroundColor, dialogBuilder.strokeColor, 1000); 
      // The pill's word stands out against it: white on a dark pill, black on a light one.
      if (dialogBuilder.positiveButtonColor == 0)
        dialogBuilder.positiveButtonColor = android.graphics.Color.luminance(dialogBuilder.backgroundColor | 0xFF000000) < 0.5F ? android.graphics.Color.WHITE : android.graphics.Color.BLACK; 
    } 
    Dialog dialog = DialogHelper.createDialog(activity, dialogBuilder);
    WindowController windowController;
    if (actionListener != null) {
      windowController = new WindowController((BannerVisibilityCallback)activity, mode, actionListener);
    } else {
      windowController = new WindowController((BannerVisibilityCallback)activity, mode);
    } 
    // DismissCallback releases the controller before calling the caller's listener.
    dialogBuilder.onDismissListener = new DismissCallback(dialog, windowController, dismissListener);
    // prepare runs on the window before show() and onShown runs after it, so the controller
    // brackets the dialog's display; release follows on dismiss.
    windowController.prepare(dialog.getWindow());
    dialog.show();
    windowController.onShown(dialog.getWindow());
  }
  
  /**
   * Holds the dialog weakly so this listener does not keep it alive. Once the dialog is collected,
   * release gets a null window.
   */
  public static class DismissCallback implements DialogInterface.OnDismissListener {
    private final WeakReference<Dialog> dialogRef;
    
    private final WindowController controller;
    
    private final DialogInterface.OnDismissListener listener;
    
    public DismissCallback(Dialog dialog, WindowController windowController, DialogInterface.OnDismissListener dismissListener) {
      this.dialogRef = new WeakReference<Dialog>(dialog);
      this.controller = windowController;
      this.listener = dismissListener;
    }
    
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
      Dialog dialog = this.dialogRef.get();
      Window window = null;
      if (dialog != null)
        window = dialog.getWindow(); 
      // release runs on every dismiss, with or without a window, before the caller's listener.
      this.controller.release(window);
      DialogInterface.OnDismissListener onDismissListener = this.listener;
      if (onDismissListener != null)
        onDismissListener.onDismiss(dialogInterface); 
    }
  }
}
