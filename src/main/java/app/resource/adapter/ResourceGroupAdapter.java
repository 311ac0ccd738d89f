/*
 * Shows resource groups as rows that all use the same group layout and the same kind of shop
 * panel. Each panel is given the editor host passed to the constructor. setGroups replaces the
 * list and redraws every row.
 */
package app.resource.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.entity.ResourceBean;

import app.res.StringIds;

import base.BasePanelAdapter;
import panel.BaseStickerPanel;

import doodle.fragment.EditorPanelHost;

import java.util.List;

import sticker.ShopStickerGroupPanel;

/**
 * 资源分组的适配器
 */
public class ResourceGroupAdapter extends BasePanelAdapter {
    private List<ResourceBean.GroupBean> groups;
    /**
     * Handed unchanged to every panel that createHolder builds.
     */
    private EditorPanelHost loader;

    public ResourceGroupAdapter(AppCompatActivity context, EditorPanelHost loader) {
        super(context);
        this.loader = loader;
    }

    @Override
    public BaseStickerPanel createHolder(View root, int viewType) {
        return new ShopStickerGroupPanel(root, activity, loader);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Only one view type exists, so the layout ignores viewType.
        return StringIds.item_resource_group;
    }

    @Override
    public void onBindViewHolder(BaseStickerPanel holder, int position) {
        holder.bind(position, groups.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero until setGroups supplies a list, which also keeps onBindViewHolder from reading a
        // null list.
        return groups == null ? 0 : groups.size();
    }

    public void setGroups(List<ResourceBean.GroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }
}
