/*
 * Fragment dialog with seven checkboxes that choose which kinds of browsing data to clear on exit,
 * each stored as an AppPreferences boolean. onCreateView inflates and themes the layout, binds the
 * boxes, connects the click targets and buttons, and then loads the stored values. Clicking a
 * target toggles its box. The confirm button saves all seven values and dismisses; the other
 * button dismisses without saving. Other code can call shouldClearOnExit without showing the
 * dialog.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.browser.util.AppPreferences;
import app.browser.util.BrowserUtils;

import theme.ThemeManager;
import com.prisario.browser.R;

public class ClearDataDialog extends BaseDialogFragment implements View.OnClickListener {

  private boolean isRestoring;
  private DismissCallback dismissCallback;
  private boolean resultChanged;
  private AppCompatCheckBox openTabsBox;
  private AppCompatCheckBox userHistoryBox;
  private AppCompatCheckBox searchHistoryBox;
  private AppCompatCheckBox cookiesBox;
  private AppCompatCheckBox cacheBox;
  private AppCompatCheckBox locationBox;
  private AppCompatCheckBox downloadsBox;

  public static ClearDataDialog newInstance() {
    return new ClearDataDialog();
  }

  /**
   * True when any of six keys is set; the open-tabs key is not checked, so ticking only that box
   * gives false. Every key defaults to false, and evaluation stops at the first true.
   */
  public static boolean shouldClearOnExit() {
    return AppPreferences.getInstance().getBoolean("clear_search_history_on_exit",
        false)
        || AppPreferences.getInstance().getBoolean("clear_user_history_on_exit",
            false)
        || AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false)
        || AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false)
        || AppPreferences.getInstance().getBoolean("clear_location_access_on_exit",
            false)
        || AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false);
  }

  /**
   * Writes all seven boxes whether or not they changed; only the confirm button calls it.
   */
  private void saveOptions() {
    AppPreferences.getInstance().putBoolean("clear_open_tabs_on_exit",
        openTabsBox.isChecked());
    AppPreferences.getInstance().putBoolean("clear_user_history_on_exit",
        userHistoryBox.isChecked());
    AppPreferences.getInstance().putBoolean("clear_search_history_on_exit",
        searchHistoryBox.isChecked());
    AppPreferences.getInstance().putBoolean("clear_cookies_on_exit",
        cookiesBox.isChecked());
    AppPreferences.getInstance().putBoolean("clear_cache_on_exit",
        cacheBox.isChecked());
    AppPreferences.getInstance().putBoolean("clear_location_access_on_exit",
        locationBox.isChecked());
    AppPreferences.getInstance().putBoolean("clear_downloads_on_exit",
        downloadsBox.isChecked());
  }

  /**
   * The boxes must already be bound in onCreateView; a key with no stored value shows as
   * unchecked.
   */
  public void restoreOptions() {
    openTabsBox.setChecked(
        AppPreferences.getInstance().getBoolean("clear_open_tabs_on_exit", false));
    userHistoryBox.setChecked(
        AppPreferences.getInstance().getBoolean("clear_user_history_on_exit", false));
    searchHistoryBox.setChecked(AppPreferences.getInstance()
        .getBoolean("clear_search_history_on_exit", false));
    cookiesBox.setChecked(
        AppPreferences.getInstance().getBoolean("clear_cookies_on_exit", false));
    cacheBox.setChecked(
        AppPreferences.getInstance().getBoolean("clear_cache_on_exit", false));
    locationBox.setChecked(AppPreferences.getInstance()
        .getBoolean("clear_location_access_on_exit", false));
    downloadsBox.setChecked(
        AppPreferences.getInstance().getBoolean("clear_downloads_on_exit", false));
  }

  /**
   * Each toggle id flips its own box, so the box changes even when the tap misses the checkbox
   * itself. One button dismisses without saving and the other saves first. Any other id does
   * nothing.
   */
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.id7f0a078e) {
      this.openTabsBox.setChecked(!this.openTabsBox.isChecked());
    } else if (id == R.id.id7f0a0167) {
      this.userHistoryBox.setChecked(!this.userHistoryBox.isChecked());
    } else if (id == R.id.id7f0a08e1) {
      this.searchHistoryBox.setChecked(!this.searchHistoryBox.isChecked());
    } else if (id == R.id.id7f0a0258) {
      this.cookiesBox.setChecked(!this.cookiesBox.isChecked());
    } else if (id == R.id.id7f0a01b9) {
      this.cacheBox.setChecked(!this.cacheBox.isChecked());
    } else if (id == R.id.id7f0a0625) {
      this.locationBox.setChecked(!this.locationBox.isChecked());
    } else if (id == R.id.id7f0a0334) {
      this.downloadsBox.setChecked(!this.downloadsBox.isChecked());
    } else if (id == R.id.resourceIdLowerV) {
      dismiss();
    } else if (id == R.id.id7f0a0936) {
      saveOptions();
      dismiss();
    }
  }

  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    // Inflates from the host activity with no parent, not from the inflater passed in;
    // BaseDialogFragment.onStart then sets the window size.
    View inflate = LayoutInflater.from(this.activity).inflate(R.layout.dialog_clear_data, null);
    ThemeManager.getInstance().applyViewTheme(inflate);
    this.openTabsBox = inflate.findViewById(R.id.openTabsBox);
    this.userHistoryBox = inflate.findViewById(R.id.userHistoryBox);
    this.searchHistoryBox = inflate.findViewById(R.id.searchHistoryBox);
    this.cookiesBox = inflate.findViewById(R.id.cookiesBox);
    this.cacheBox = inflate.findViewById(R.id.cacheBox);
    this.locationBox = inflate.findViewById(R.id.locationBox);
    this.downloadsBox = inflate.findViewById(R.id.downloadsBox);
    inflate.findViewById(R.id.id7f0a078e).setOnClickListener(this);
    inflate.findViewById(R.id.id7f0a0167).setOnClickListener(this);
    inflate.findViewById(R.id.id7f0a08e1).setOnClickListener(this);
    inflate.findViewById(R.id.id7f0a0258).setOnClickListener(this);
    inflate.findViewById(R.id.id7f0a01b9).setOnClickListener(this);
    inflate.findViewById(R.id.id7f0a0625).setOnClickListener(this);
    inflate.findViewById(R.id.id7f0a0334).setOnClickListener(this);
    TextView textView = inflate.findViewById(R.id.resourceIdLowerV);
    textView.setOnClickListener(this);
    BrowserUtils.setDimTextStyle(textView);
    TextView textView2 = inflate.findViewById(R.id.id7f0a0936);
    textView2.setOnClickListener(this);
    BrowserUtils.setBrightTextStyle(textView2);
    // Loading last, after every box is bound, makes each new view show the stored choices rather
    // than earlier unsaved ticks.
    restoreOptions();
    return inflate;
  }

  public void onDismiss(DialogInterface dialogInterface) {
    // isRestoring is private and never assigned in this class, so it stays false. resultChanged
    // therefore becomes true on every dismissal, including the no-save button.
    if (!this.isRestoring) {
      this.resultChanged = true;
    }
    if (this.dismissCallback != null) {
      // The callback runs before super.onDismiss.
      this.dismissCallback.onDismissed(this.resultChanged);
    }
    super.onDismiss(dialogInterface);
  }

  public void setDismissListener(DismissCallback dismissListener) {
    this.dismissCallback = dismissListener;
  }

  /**
   * Told about a dismissal; changed carries the resultChanged value set in onDismiss.
   */
  public interface DismissCallback {
    void onDismissed(boolean changed);
  }
}
