/*
 * Styles a dialog built by DialogUtil.buildDialog once it is shown. It aligns the title and
 * message, tints the divider for dark or light mode, and for a fullscreen floating dialog turns
 * the content view into an inset themed card. The root view takes the system-bar insets.
 */
package app.util;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dialog3.CommonBaseDialog;
import dialogoptions.DialogOptions;
import app.resources.ViewIds;
import theme.ThemeManager;

public class DialogDecorator implements CommonBaseDialog.ShowListener {
  private final CommonBaseDialog.DialogConfig builder;
  
  private final DialogOptions options;
  
  public DialogDecorator(CommonBaseDialog.DialogConfig config, DialogOptions dialogOptions) {
    this.builder = config;
    this.options = dialogOptions;
  }
  
  @Override
  public void onShown(Dialog dialog) {
    // Lookups can return null; setAlignment skips a missing title or message view.
    DialogUtil.applyAlignment((TextView)dialog.findViewById(ViewIds.title), (TextView)dialog.findViewById(ViewIds.message), this.options);
    View view = dialog.findViewById(ViewIds.divider);
    if (view != null)
      view.setBackgroundColor(this.options.isDarkMode() ? 352321535 : 218103808); 
    // Everything below runs only for fullscreen dialogs, and only floating ones get the card.
    if (!this.options.isFullscreenMode())
      return; 
    if (this.options.isFloating()) {
      View rootView = dialog.findViewById(ViewIds.root);
      View contentView = dialog.findViewById(ViewIds.content);
      if (rootView != null && contentView != null) {
        // The root applies the system-window insets as padding and the content does not, so the
        // insets are applied once, at the root.
        rootView.setFitsSystemWindows(true);
        contentView.setFitsSystemWindows(false);
        contentView.setBackground(ThemeManager.getInstance().getTheme().getCardDrawable());
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Margins are applied only under FrameLayout params; any other parent layout keeps its
        // own.
        if (params instanceof FrameLayout.LayoutParams) {
          int margin = DialogUtil.getSmallPadding();
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)params;
          layoutParams.leftMargin = margin;
          layoutParams.topMargin = margin;
          layoutParams.rightMargin = margin;
          layoutParams.bottomMargin = margin;
          contentView.setLayoutParams(params);
        } 
      } 
    } 
  }
}
