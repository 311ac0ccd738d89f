/*
 * RecyclerView row for one file. It shows the file name with optional keyword highlighting, its
 * size and modified date, a menu button, and a check box in select mode. Clicks on the row or the
 * menu button, and long clicks on the row, go to an ItemEventListener together with this holder
 * and its adapter position. The owner sets the select mode and the checked-file list on the
 * holder, and bindFile is the only place that reads them, so they must be set before binding to
 * take effect. Theme colors are applied fully on creation, and afterwards only when night mode has
 * changed.
 */
package ui.holder;

import com.prisario.browser.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.util.BrowserUtils;
import app.browser.util.ThemeDrawables;

import app.ui.callback.ItemEventListener;

import app.util.DateFormatter;

import theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;

public class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public final TextView infoView;
    public final TextView nameView;
    public final AppCompatImageView menuView;
    public final AppCompatCheckBox checkBox;

    private final ItemEventListener listener;
    private final Activity activity;
    private boolean selectMode = false;
    private ArrayList<File> checkedFiles = null;
    public File file;
    public boolean nightMode;

    public FileHolder(Activity activity, View container, ItemEventListener listener) {
        super(container);
        this.activity = activity;
        this.listener = listener;
        checkBox = container.findViewById(R.id.item_record_check_box);
        nameView = container.findViewById(R.id.app_name_file);
        infoView = container.findViewById(R.id.app_info_file);
        menuView = container.findViewById(R.id.app_menu_btn);
        container.setOnClickListener(this);
        container.setOnLongClickListener(this);
        menuView.setOnClickListener(this);
        nightMode = ThemeManager.getInstance().loadNightMode();
        applyTheme(true);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(this, v, getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener, the long click is not consumed, so default handling continues.
        return listener != null && listener.onItemLongClick(this, v, getAdapterPosition());
    }

    @SuppressLint("SetTextI18n")
    public void bindFile(File fileInfo, String highlight) {
        // Re-themes only if night mode changed since the last time the theme was applied.
        applyTheme(false);
        file = fileInfo;
        checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        if (selectMode && checkedFiles != null) {
            // Membership uses File.equals, which compares pathnames, so a different File object
            // with the same path still counts as checked.
            checkBox.setChecked(checkedFiles.contains(fileInfo));
        }
        // A null or empty keyword shows the plain name.
        if (TextUtils.isEmpty(highlight)) {
            nameView.setText(fileInfo.getName());
        } else {
            nameView.setText(BrowserUtils.highlightKeyword(fileInfo.getName(), highlight));
        }
        // The size is formatted by Android's Formatter for the current locale and joined to the
        // date with two spaces.
        infoView.setText(Formatter.formatFileSize(activity, fileInfo.length()) + "  " + DateFormatter.formatDate(fileInfo.lastModified(), null));
        menuView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
    }

    public void applyTheme(boolean force) {
        // The comparison must run before nightMode is overwritten on the next line; otherwise
        // changed would always be false.
        boolean changed = ThemeManager.getInstance().loadNightMode() != nightMode;
        nightMode = ThemeManager.getInstance().loadNightMode();
        // Returns early when neither forced nor changed, for example on every bind after
        // construction while night mode stays the same.
        if (!force && !changed) {
            return;
        }
        if (menuView != null) {
            if (ThemeManager.getInstance().loadNightMode()) {
                menuView.setColorFilter(0xFF4C525C, PorterDuff.Mode.SRC_IN);
            } else {
                menuView.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
            }
        }
        if (checkBox != null) {
            ThemeDrawables.setVectorCheckBox(activity, checkBox, false);
        }
        ThemeManager.getInstance().applyViewTheme(itemView);
    }

    public void setSelectMode(boolean enabled) {
        selectMode = enabled;
    }

    public void setCheckedFiles(ArrayList<File> files) {
        checkedFiles = files;
    }
}
