/*
 * Edits the filter settings of the sticker view's current bitmap sticker. A horizontal list picks
 * one filter item, and a seek bar in the activity layout adjusts its value. Moving the bar writes
 * the value into the selected item and updates its label and list row. The sticker is re-rendered
 * through applyFilter only when the drag ends or the reset control changes the value. refresh must
 * run before the bar or the reset control is used, because both read filters, which it assigns.
 */
package app.collage.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import app.adapter.FilterAdapter;
import app.res.R;
import base.BasePanel;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import filter.FilterGroup;
import filter.FilterItem;
import helper.FilterValueHelper;
import tools.FilterLoader;
import listener.SeekBarListener;
import sticker.BitmapSticker;

import java.util.ArrayList;
import java.util.List;

public class StickerFilterPanel
        extends BasePanel
        implements SeekBarListener {
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    /**
     * The seek-bar container comes from the activity layout, not rootView, so setContainerVisible
     * controls it separately. Its children are used by position: 0 is the reset control, 1 the
     * seek bar and 2 the value text.
     */
    private LinearLayout container;
    private TextView valueText;
    private FilterSeekBar filterSeekBar;
    private StickerView stickerView;
    /**
     * filters is the list of items shown and edited; filterSet is the group passed to applyFilter.
     */
    private List<FilterItem> filters;
    private FilterGroup filterSet;
    /**
     * Position in filters of the selected item. It is kept across refresh calls, so the same
     * position is selected for the next sticker.
     */
    private int selectedIndex;
    private com.lfj.common.view.recycler.CenterLayoutManager layoutManager;
    private CollageActivity activity;

    public StickerFilterPanel(CollageActivity activity, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.stickerView = stickerView;
        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(R.layout.app_filter_panel, null);
        container = activity.findViewById(R.id.container_filter);
        // Tapping child 0 resets the selected item's bar to its default progress. applyFilter runs
        // only if the value actually differed, so a tap at the default does no rendering.
        container.getChildAt(0).setOnClickListener(v -> {
            FilterItem filterItem = filters.get(selectedIndex);
            if (filterSeekBar.getProgress() != FilterValueHelper.getDefaultProgress(filterItem)) {
                filterSeekBar.setProgress(FilterValueHelper.getDefaultProgress(filterItem));
                stickerView.applyFilter(activity, stickerView.getCurrentBitmapSticker(), filterSet);
            }
        });
        valueText = (TextView) container.getChildAt(2);
        filterSeekBar = (FilterSeekBar) container.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);
        filterList = rootView.findViewById(R.id.filter_recycler_view);
        filterList.setHasFixedSize(true);
        layoutManager = new com.lfj.common.view.recycler.CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterAdapter = new FilterAdapter(activity, new FilterAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, FilterItem filterItem) {
                // Records the index and applies the item's doubleOri mode and stored progress to
                // the bar. Hue and color temperature items get their gradient colors and type 1;
                // all other items use type 0.
                selectedIndex = position;
                int progress = FilterValueHelper.getProgress(filterItem);
                boolean doubleOri = FilterValueHelper.isDoubleOri(filterItem);
                filterSeekBar.setDoubleOri(doubleOri);
                filterSeekBar.setProgress(progress);
                if (filterItem instanceof HueFilter) {
                    filterSeekBar.setGradientColor(filterSeekBar.getHueColors());
                    filterSeekBar.setType(1);
                } else if (filterItem instanceof ColorTemperatureFilter) {
                    filterSeekBar.setGradientColor(filterSeekBar.getColorTemperatureColors());
                    filterSeekBar.setType(1);
                } else {
                    filterSeekBar.setType(0);
                }
                // The scroll is posted, so it runs later from the list's message queue instead of
                // inside the selection callback.
                filterList.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(filterList, new RecyclerView.State(), selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        filterList.setAdapter(filterAdapter);
    }

    public void setContainerVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Writes the value into the selected item, redraws only that row of the list, and formats
        // the label using the item's doubleOri mode. The sticker itself is not re-rendered here.
        synchronized (this) {
            FilterItem item = filters.get(selectedIndex);
            FilterValueHelper.setProgress(item, progress);
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean doubleOri = FilterValueHelper.isDoubleOri(item);
            valueText.setText(FilterValueHelper.formatProgress(progress, doubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Re-renders the current sticker with the whole filter group once the drag ends, so
        // intermediate positions are never rendered.
        stickerView.applyFilter(activity, stickerView.getCurrentBitmapSticker(), filterSet);
    }

    @Override
    public void refresh() {
        // Reuses the sticker's own filter group when it has one, so earlier adjustments reappear.
        // Otherwise a default item list and a new group wrapping it are created. The bar is then
        // synced to the item at the kept selectedIndex: if item 3 was selected for the previous
        // sticker, item 3 of this list drives the bar.
        BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
        if (sticker.getFilterGroup() == null) {
            filters = FilterLoader.createFilters(activity);
            filterSet = new FilterGroup((ArrayList<FilterItem>) filters);
        } else {
            filterSet = sticker.getFilterGroup();
            filters = filterSet.getFilters();
        }
        filterAdapter.setFilters(filters);
        FilterItem item = filters.get(selectedIndex);
        int progress = FilterValueHelper.getProgress(item);
        boolean doubleOri = FilterValueHelper.isDoubleOri(item);
        filterSeekBar.setDoubleOri(doubleOri);
        filterSeekBar.setProgress(progress);
    }
}
