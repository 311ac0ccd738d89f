/*
 * Lets the user adjust a list of colour filters with one shared seek bar and applies the result to
 * the first sticker on the StickerView. refresh reuses that sticker's FilterGroup when it has one;
 * otherwise it builds default filters and wraps them in a new group. Picking an item in the
 * horizontal list sets selectedIndex and loads that item's stored progress into the bar. Dragging
 * writes progress back into the selected FilterItem and updates the label. The whole group is
 * applied again only when the bar is released or reset.
 */
package app.editor.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import app.adapter.FilterAdapter;
import app.res.IdRes;
import app.res.StringIds;
import base.BasePanel;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import filter.FilterGroup;
import filter.FilterItem;
import helper.FilterValueHelper;
import sticker.BitmapSticker;
import tools.FilterLoader;
import listener.SeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜面板管理器
 * 管理滤镜面板的UI和交互
 */
public class ColorFilterPanel extends BasePanel implements SeekBarListener {
    private PhotoEditorActivity activity;
    private View anchorView;
    private StickerView stickerView;
    private TextView valueView;
    private LinearLayout panelLayout;

    /**
     * Shown by the adapter and indexed by selectedIndex. It is either colorData's own filter list
     * or the list colorData was built from in refresh.
     */
    private List<FilterItem> filterItems;
    
    /**
     * Starts at 0, so the first filter is selected at first. It is not reset in refresh, so the
     * selection survives a reload as long as the new list is large enough.
     */
    private int selectedIndex;

    private RecyclerView itemRecyclerView;
    
    private FilterSeekBar filterSeekBar;

    private CenterLayoutManager layoutManager;
    private FilterAdapter filterAdapter;
    
    /**
     * The group passed to applyFilter. refresh replaces it together with filterItems.
     */
    private FilterGroup colorData;

    public ColorFilterPanel(PhotoEditorActivity activity, View anchorView, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.anchorView = anchorView;
        this.stickerView = stickerView;
        initViews();
        refresh();
    }

    private void initViews() {
        // The recycler lives in this inflated contentView. The reset button, seek bar and value
        // label live in anchorView.
        contentView = activity.getLayoutInflater().inflate(StringIds.colorFilterPanel, null);
        panelLayout = anchorView.findViewById(IdRes.colorSeekLayout);
        // Child order of colorSeekLayout is relied on: 0 is the reset control, 1 the
        // FilterSeekBar, 2 the value TextView. Reordering the layout breaks these lookups and
        // casts.
        View resetView = panelLayout.getChildAt(0);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterItem currentFilter = filterItems.get(selectedIndex);
                // Resets and re-renders only when the bar is away from the item's default. A
                // second tap does no filter work.
                if (filterSeekBar.getProgress() != FilterValueHelper.getDefaultProgress(currentFilter)) {
                    filterSeekBar.setProgress(FilterValueHelper.getDefaultProgress(currentFilter));
                    // Applied here directly because a reset has no touch release to trigger
                    // onStopTrackingTouch.
                    stickerView.applyFilter(activity, (BitmapSticker) stickerView.getStickers().get(0), colorData);
                }
            }
        });
        valueView = (TextView) panelLayout.getChildAt(2);
        filterSeekBar = (FilterSeekBar) panelLayout.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);
        itemRecyclerView = contentView.findViewById(IdRes.filterRecycler);
        itemRecyclerView.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, 0, false);
        itemRecyclerView.setLayoutManager(layoutManager);
        this.filterAdapter = new FilterAdapter(activity, new FilterAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, FilterItem filterItem) {
                // Stored before setProgress. Any progress callback that follows therefore writes
                // into the newly selected filter, not the old one.
                selectedIndex = index;
                int progress = FilterValueHelper.getProgress(filterItem);
                boolean isDoubleOri = FilterValueHelper.isDoubleOri(filterItem);
                // Mode is set before the progress value so the bar reads the value in the right
                // layout.
                filterSeekBar.setDoubleOri(isDoubleOri);
                filterSeekBar.setProgress(progress);
                // Hue and colour-temperature filters get a gradient track and type 1. Every other
                // filter falls back to type 0.
                if (filterItem instanceof HueFilter) {
                    filterSeekBar.setGradientColor(filterSeekBar.getHueColors());
                    filterSeekBar.setType(1);
                } else if (filterItem instanceof ColorTemperatureFilter) {
                    filterSeekBar.setGradientColor(filterSeekBar.getColorTemperatureColors());
                    filterSeekBar.setType(1);
                } else {
                    filterSeekBar.setType(0);
                }
                // Posted so the scroll runs after the current layout work. It is given a fresh
                // RecyclerView.State.
                itemRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(itemRecyclerView, new RecyclerView.State(),
                                selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        itemRecyclerView.setAdapter(filterAdapter);
    }
    
    /**
     * Toggles only the seek row in anchorView. ToolPanelManager calls this when tabs switch.
     */
    public void setPanelVisible(boolean show) {
        if (show) {
            panelLayout.setVisibility(View.VISIBLE);
        } else {
            panelLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        synchronized (this) {
            // Always targets the item at selectedIndex, so the onItemSelected listener must update
            // that field first.
            FilterItem currentFilter = filterItems.get(selectedIndex);
            FilterValueHelper.setProgress(currentFilter, progress);
            // Redraws just the selected cell so its shown value follows the bar.
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean isDoubleOri = FilterValueHelper.isDoubleOri(currentFilter);
            valueView.setText(FilterValueHelper.formatProgress(progress, isDoubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The filter is applied once per drag, on release, not on every progress step.
        stickerView.applyFilter(activity, (BitmapSticker) stickerView.getStickers().get(0), colorData);
    }

    @Override
    public void refresh() {
        // Requires at least one sticker, and the sticker at index 0 must be a BitmapSticker.
        BitmapSticker sticker = (BitmapSticker) stickerView.getStickers().get(0);
        if (sticker.getFilterGroup() == null) {
            filterItems = FilterLoader.createFilters(activity);
            // The cast requires createFilters to return an ArrayList.
            colorData = new FilterGroup((ArrayList<FilterItem>) filterItems);
        } else {
            colorData = sticker.getFilterGroup();
            filterItems = colorData.getFilters();
        }
        filterAdapter.setFilters(filterItems);
        // selectedIndex must still be within the list; it is carried over from the last selection.
        FilterItem currentFilter = filterItems.get(selectedIndex);
        int progress = FilterValueHelper.getProgress(currentFilter);
        boolean isDoubleOri =FilterValueHelper.isDoubleOri(currentFilter);
        valueView.setText(FilterValueHelper.formatProgress(progress, isDoubleOri));
        filterSeekBar.setDoubleOri(isDoubleOri);
        filterSeekBar.setProgress(progress);
    }
}
