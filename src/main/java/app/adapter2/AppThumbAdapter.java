/*
 * Shows one thumbnail per AppInfo in a flat list, loading each image from that entry's path, with
 * a placeholder, into the row's root view cast to ImageView.
 */
package app.adapter2;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.filetools.IconLoader;
import app.recycler.RecyclerAdapter;
import app.res.DrawableRes;
import app.resources.LayoutRes;
import util.ListUtils;

import com.prisario.deepcleanmodel.model.entity.AppInfo;

import java.util.List;

public class AppThumbAdapter extends RecyclerAdapter {
    private List<AppInfo> apps;
    private LayoutInflater inflater;

    public AppThumbAdapter(LayoutInflater inflater, List<AppInfo> apps) {
        this.inflater = inflater;
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(apps);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with no parent, so layout params from the item root are not
        // resolved against the list.
        return new ViewHolder(inflater.inflate(LayoutRes.ITEM_THUMB, null));
    }

    @Override
    public boolean isItemEnabled(ViewHolder holder) {
        return false;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder) {
        AppInfo info = apps.get(holder.getPosition());
        IconLoader.loadThumbnail((ImageView) holder.view, info.getPath(), DrawableRes.THUMB_PLACEHOLDER);
    }

    /**
     * Returns null for any position outside 0 to getItemCount() - 1 instead of throwing.
     */
    public AppInfo getAppInfo(int position) {
        if (position < 0 || position >= getItemCount()) return null;
        return apps.get(position);
    }
}
