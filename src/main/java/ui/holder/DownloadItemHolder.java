/*
 * Binds one download row from a DownloadItem, choosing the thumbnail, status text, size text,
 * progress state and finish date by the item's status. Selection mode and the shared selected list
 * are set through the setters before bind. bind reads them to show the check box and to hide the
 * progress bar and menu. Night mode is remembered in a field, so bind can call refreshTheme(false)
 * cheaply and recolor only after a theme switch. Row, progress bar and menu clicks go to the
 * ItemEventListener with the adapter position.
 */
package ui.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.browser.view.DownloadProgress;
import com.lzy.okserver.model.ProgressExtra1;

import app.browser.util.BrowserUtils;
import app.browser.util.BrowserUtils2;
import util.ColorUtils;
import app.browser.util.MimeUtils;
import app.browser.util.ThemeDrawables;
import app.ui.callback.ItemEventListener;
import app.util.SpeedFormatter;
import download.DownloadItem;
import theme.ThemeManager;

import java.util.ArrayList;

public class DownloadItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

  private final Activity activity;
  private final ItemEventListener listener;
  public final AppCompatCheckBox checkBox;
  public final ImageView thumb;
  public final View openedGroup;
  public final TextView nameText;
  public final TextView statusText;
  public final View sizeGroup;
  public final TextView sizeText;
  public final TextView timeText;
  public final DownloadProgress progressBar;
  public final AppCompatImageView menuIcon;
  public DownloadItem task;
  private boolean selectionMode = false;
  private ArrayList<DownloadItem> selectedTasks = null;
  private boolean nightMode;
  private String keyword;

  public DownloadItemHolder(Activity activity, View itemView, ItemEventListener listener) {
    super(itemView);
    this.activity = activity;
    this.listener = listener;
    checkBox = itemView.findViewById(R.id.item_check);
    thumb = itemView.findViewById(R.id.item_image);
    openedGroup = itemView.findViewById(R.id.item_opened);
    nameText = itemView.findViewById(R.id.item_title);
    statusText = itemView.findViewById(R.id.item_state);
    sizeGroup = itemView.findViewById(R.id.item_progress_group);
    sizeText = itemView.findViewById(R.id.item_size);
    progressBar = itemView.findViewById(R.id.item_progress);
    menuIcon = itemView.findViewById(R.id.item_more);
    timeText = itemView.findViewById(R.id.timeText);

    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);
    progressBar.setOnClickListener(this);
    menuIcon.setOnClickListener(this);
    // Recorded before the forced refresh so the first bind compares against the mode the row was
    // built with.
    nightMode = ThemeManager.getInstance().loadNightMode();
    refreshTheme(true);
  }

  @Override
  public void onClick(View v) {
    if (listener != null) listener.onItemClick(this, v, getAdapterPosition());
  }

  @Override
  public boolean onLongClick(View view) {
    return listener != null && listener.onItemLongClick(this, view, getAdapterPosition());
  }

  @SuppressLint("SetTextI18n")
  public void bind(DownloadItem task) {
    // Runs on every bind but only does work after night mode has flipped. For example, a row built
    // in day mode is recolored on its first bind after the switch to night.
    refreshTheme(false);
    this.task = task;
    checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    if (selectionMode && selectedTasks != null) {
      checkBox.setChecked(selectedTasks.contains(task));
    }

    // Fallback type used when the download carries no ProgressExtra1.
    String mimeType = "*/*";
    if (task.extra instanceof ProgressExtra1) {
      mimeType = ((ProgressExtra1) task.extra).mMimeType;
    }
    // A finished download takes its thumbnail from the saved file; any other state uses the source
    // URL.
    if (task.status == DownloadItem.FINISH) {
      MimeUtils.loadThumbnail(activity, thumb, mimeType, task.filePath);
    } else {
      MimeUtils.loadThumbnail(activity, thumb, mimeType, task.url);
    }

    if (task.extra instanceof ProgressExtra1) {
      var ex = (ProgressExtra1) task.extra;
      // The opened marker shows only for a finished file whose isOpenedFile is 0.
      openedGroup.setVisibility(task.status == DownloadItem.FINISH && ex.isOpenedFile == 0 ? View.VISIBLE : View.GONE);
    }
    nameText.setText(task.fileName);
    // Sizes are formatted by the platform Formatter for the activity's locale. The LOADING and
    // paused rows join them as current/total.
    String current = Formatter.formatFileSize(activity, task.currentSize);
    String total = Formatter.formatFileSize(activity, task.totalSize);

    // Each case sets every status-dependent view, because recycled holders keep what a previous
    // item showed. A status that matches no case leaves those views as they were.
    switch (task.status) {
      case DownloadItem.ERROR:
        statusText.setTextColor(0xffde2424);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.string7f1202d6);
        sizeGroup.setVisibility(View.GONE);
        sizeText.setVisibility(View.GONE);
        progressBar.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        progressBar.setState(4);
        timeText.setVisibility(View.GONE);
        break;
      case DownloadItem.NONE:
      // NONE and PAUSE share the paused display, with current and total size.
      case DownloadItem.PAUSE:
        statusText.setTextColor(ThemeManager.getInstance().getMinorTextColor());
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.paused);
        sizeGroup.setVisibility(View.VISIBLE);
        sizeText.setVisibility(View.VISIBLE);
        sizeText.setText(current + "/" + total);
        progressBar.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        progressBar.setState(3);
        timeText.setVisibility(View.GONE);
        break;
      case DownloadItem.WAITING:
        statusText.setTextColor(ThemeManager.getInstance().getMinorTextColor());
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.waiting);
        sizeGroup.setVisibility(View.GONE);
        sizeText.setVisibility(View.GONE);
        progressBar.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        progressBar.setState(1);
        timeText.setVisibility(View.GONE);
        break;
      case DownloadItem.FINISH:
        statusText.setVisibility(View.GONE);
        sizeGroup.setVisibility(View.GONE);
        sizeText.setVisibility(View.VISIBLE);
        sizeText.setText(total);
        // A finished item hides the progress bar even outside selection mode and shows the total
        // size and the download date instead.
        progressBar.setVisibility(View.GONE);
        progressBar.setState(5);
        timeText.setVisibility(View.VISIBLE);
        timeText.setText(BrowserUtils2.formatDate(task.date));
        break;
      case DownloadItem.LOADING:
        statusText.setTextColor(ThemeManager.getInstance().getAccentColor());
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(SpeedFormatter.formatSpeed(task.speed));
        sizeGroup.setVisibility(View.VISIBLE);
        sizeText.setVisibility(View.VISIBLE);
        sizeText.setText(current + "/" + total);
        progressBar.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        progressBar.setState(2);
        // Only the LOADING state pushes fraction into the bar.
        progressBar.setProgress(task.fraction);
        timeText.setVisibility(View.GONE);
        break;
    }
    menuIcon.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
  }

  // Re-applies theme colors when forced or when night mode changed since the last call.
  public void refreshTheme(boolean force) {

    // nightMode is updated before the early return, so a change is acted on once and later calls
    // see no change.
    boolean changed = ThemeManager.getInstance().loadNightMode() != nightMode;
    nightMode = ThemeManager.getInstance().loadNightMode();
    if (!force && !changed) return;

    if (menuIcon != null) {
      if (ThemeManager.getInstance().loadNightMode()) {
        menuIcon.setColorFilter(0xff4c525c, PorterDuff.Mode.SRC_IN);
      } else {
        menuIcon.setColorFilter(0xff000000, PorterDuff.Mode.SRC_IN);
      }
    }
    if (checkBox != null) {
      ThemeDrawables.setVectorCheckBox(activity, checkBox, false);
    }
    ThemeManager.getInstance().applyViewTheme(itemView);
  }

  public void setSelectionMode(boolean selected) {
    this.selectionMode = selected;
  }

  public void highlightName(String keyword) {
    if (TextUtils.isEmpty(keyword)) {
      // Reads task, so it needs a prior bind; an empty keyword restores the plain file name.
      nameText.setText(task.fileName);
    } else {
      nameText.setText(BrowserUtils.highlightKeyword(task.fileName, keyword));
    }
  }

  public void setSelectedTasks(ArrayList<DownloadItem> selectedTasks) {
    this.selectedTasks = selectedTasks;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
}
