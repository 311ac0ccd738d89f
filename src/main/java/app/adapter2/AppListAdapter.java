/*
 * Shows a flat list of app entries with icon, name, date, size and a select box. Whenever
 * selection changes through a row or selectAll, it reports the combined size from
 * AppInfoFactory.calculateSize to a ProgressListener. Each row's holder keeps its bound entry so
 * that its click and select callbacks act on it, and tapping a row opens a detail dialog.
 */
package app.adapter2;

import app.util.DateFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.deepcleanmodel.base.BaseActivity;
import com.prisario.deepcleanmodel.model.entity.AppInfo;
import com.prisario.deepcleanmodel.view.SelectBox;

import java.util.List;

import app.clean.dialog.AppDetailDialog;
import app.filetools.ProgressListener;
import app.filetools.StorageUtils;
import app.filetools.IconLoader;
import app.selmevio.AppInfoFactory;
import app.res.IdRes;
import app.resources.LayoutRes;
import theme.ThemeManager;
import util.ListUtils;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<AppInfo> items;
    private ProgressListener listener;

    public AppListAdapter(BaseActivity activity, List<AppInfo> items) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.items = items;
    }

    private class AppItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private ImageView iconView;
        private TextView nameView;
        private TextView sizedView;
        private TextView dateView;
        private SelectBox selectBox;
        /**
         * The entry last passed to bind; the callbacks below act on it, so they rely on bind
         * having run.
         */
        private AppInfo item;

        public AppItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(IdRes.list_icon);
            nameView = itemView.findViewById(IdRes.list_name);
            sizedView = itemView.findViewById(IdRes.list_size);
            dateView = itemView.findViewById(IdRes.list_date);
            selectBox = itemView.findViewById(IdRes.list_select_box);
            itemView.setOnClickListener(this);
            selectBox.setOnSelectChangedListener(this);
        }

        @Override
        public void onSelectChanged(SelectBox box, boolean selected, boolean byUser) {
            if (selected) {
                item.setSelected(byUser);
                selectBox.setSelected(item.isSelected());
                updateTotalSize();
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the holder itself to the dialog along with the activity and the entry.
            AppDetailDialog.showAppDialog(activity, item, this);
        }

        public void bind(AppInfo fileInfo) {
            this.item = fileInfo;
            ThemeManager.getInstance().applyTheme(itemView);
            IconLoader.loadAppIcon(iconView, fileInfo);
            nameView.setText(fileInfo.getName());
            dateView.setText(DateFormatter.formatDate(fileInfo.getDate(), null));
            selectBox.setSelected(fileInfo.isSelected());
            sizedView.setText(StorageUtils.formatSize(fileInfo.getSize()));
        }
    }


    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    /**
     * A null or empty list counts as not all selected; otherwise the result is true only when
     * every entry is selected.
     */
    public boolean isAllSelected() {
        if (ListUtils.isEmpty(items)) {
            return false;
        }
        boolean selected = true;
        for (AppInfo fileInfo : items) {
            if (!fileInfo.isSelected()) {
                selected = false;
            }
        }
        return selected;
    }

    public void updateTotalSize() {
        if (listener != null) {
            // Recomputed over the whole list each time; nothing is computed when no listener is
            // set.
            long size = AppInfoFactory.calculateSize(items, false);
            listener.onProgress(size);
        }
    }

    /**
     * Writes the flag onto each entry, rebinds every row and reports the new total; a null list
     * still triggers the notify and the report.
     */
    public void selectAll(boolean selectAll) {
        if (items != null) {
            for (AppInfo fileInfo : items) {
                fileInfo.setSelected(selectAll);
            }
        }
        notifyDataSetChanged();
        updateTotalSize();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AppItemViewHolder) holder).bind(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppItemViewHolder(inflater.inflate(LayoutRes.item_app_list, parent, false));
    }

    /**
     * Replaces the list reference and rebinds all rows without reporting a new total.
     */
    public void setItems(List<AppInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectionListener(ProgressListener listener) {
        this.listener = listener;
    }

}
