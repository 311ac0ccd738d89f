/*
 * Shows sticker resource groups as rows of panels. The first row gets a custom-sticker panel, the
 * second a local-sticker panel, and every later row an online group panel. getItemViewType turns a
 * position into type 0, 1 or 2, and getItemLayoutId and createHolder both pick by that same type,
 * so the three mappings must change together. setGroups swaps in a new list and redraws every row;
 * until it is first called the adapter shows nothing.
 */
package app.resource.adapter;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.entity.ResourceBean;

import app.res.StringIds;

import base.BasePanelAdapter;
import panel.BaseStickerPanel;

import java.util.List;

import sticker.CustomStickerPanel;
import sticker.LocalStickerPanel;
import sticker.OnlineStickerGroupPanel;

/**
 * 资源分组的适配器
 */
public class GroupAdapter extends BasePanelAdapter {
    /**
     * Stored as passed and null until setGroups runs.
     */
    private List<ResourceBean.GroupBean> groups;

    public GroupAdapter(AppCompatActivity context) {
        super(context);
    }

    @Override
    public BaseStickerPanel createHolder(View root, int viewType) {
        // The type comes from getItemViewType, so type 0 is always position 0 and type 1 is always
        // position 1.
        if (viewType == 0)
            return new CustomStickerPanel(root, activity);
        else if (viewType == 1)
            return new LocalStickerPanel(root, activity);
        else
            return new OnlineStickerGroupPanel(root, activity);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Picks the same layout for a type as createHolder's panel, so each panel gets the view it
        // expects.
        return viewType == 0 ? StringIds.item_resource_custom : viewType == 1 ? StringIds.item_resource_local : StringIds.item_resource_group;
    }

    @Override
    public void onBindViewHolder(BaseStickerPanel holder, int position) {
        // Only called for positions below getItemCount, which is zero while groups is null, so the
        // list is present here.
        holder.bind(position, groups.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first two positions get their own types; position 5, for example, falls through
        // to type 2.
        return position == 0 ? 0 : position == 1 ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void setGroups(List<ResourceBean.GroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }
}
