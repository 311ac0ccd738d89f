/*
 * Lets the user tune a FilterGroup of adjustment filters, either for the current collage photo or
 * for the whole collage view. loadFilters picks that group and fills the horizontal filter list.
 * Picking an item points the seek bar at that filter. Dragging the bar writes the value into the
 * FilterItem at once and updates the list and the value label. The group is only handed to the
 * collage view when tracking stops or when the reset control changes the value. selectedIndex is
 * shared by the adapter callback, the seek bar listener and loadFilters, and must index a valid
 * item of the current list.
 */
package app.collage.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import app.adapter.FilterAdapter;
import app.res.IdRes;
import app.res.StringIds;
import base.BasePanel;
import filter.FilterGroup;
import filter.FilterItem;
import helper.FilterValueHelper;
import tools.FilterLoader;
import listener.SeekBarListener;

public class CollageFilterPanel extends BasePanel implements SeekBarListener {

    private CollageActivity activity;

    private FilterAdapter filterAdapter;
    private RecyclerView filterList;
    private CollageView collageView;
    private List<FilterItem> filters;

    private LinearLayout seekBarContainer;
    private FilterSeekBar filterSeekBar;
    private TextView valueText;
    private int selectedIndex;
    /**
     * The group being edited; it holds the same FilterItem objects as filters, so progress changes
     * made through filters show up in it.
     */
    private FilterGroup adjustFilter;

    /**
     * Kept as a field so the posted scroll in onItemSelected can call smoothScrollToPosition on
     * it.
     */
    private CenterLayoutManager filterLayoutManager = null;

    public CollageFilterPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        // initViews must run first because loadFilters uses filterAdapter, valueText and
        // filterSeekBar, which it creates.
        initViews();
        loadFilters();
    }

    private void initViews() {
        // Unlike the other panels, this one inflates its own root from the layout id and looks the
        // seek bar row up through the activity.
        rootView = context.getLayoutInflater().inflate(StringIds.collageFilterLayout, null);
        seekBarContainer = context.findViewById(IdRes.filterSeekLayout);
        // Child 0 of the seek bar row acts as a reset control for the selected filter.
        seekBarContainer.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterItem filter = filters.get(selectedIndex);
                // Acts only when the value differs from the filter's default, so the collage view
                // is only updated when something changes.
                if (filterSeekBar.getProgress() != FilterValueHelper.getDefaultProgress(filter)) {
                    filterSeekBar.setProgress(FilterValueHelper.getDefaultProgress(filter));
                    collageView.setAdjustFilter(adjustFilter);
                }
            }
        });
        // The row's children are read by position: 1 is the seek bar and 2 is the value label.
        valueText = (TextView) seekBarContainer.getChildAt(2);
        filterSeekBar = (FilterSeekBar) seekBarContainer.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);
        filterList = rootView.findViewById(IdRes.filterRecycler);
        filterList.setHasFixedSize(true);
        filterLayoutManager = new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(filterLayoutManager);
        filterAdapter = new FilterAdapter(context, new FilterAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, FilterItem item) {
                // Stored first so later seek bar callbacks and the posted scroll use the new
                // position.
                selectedIndex = position;
                int progress = FilterValueHelper.getProgress(item);
                boolean isDoubleOri = FilterValueHelper.isDoubleOri(item);
                // The double-origin mode is set before the progress, so the new value is placed on
                // the right scale.
                filterSeekBar.setDoubleOri(isDoubleOri);
                filterSeekBar.setProgress(progress);
                // Hue and colour temperature filters get a gradient track with type 1; every other
                // filter uses type 0.
                if (item instanceof HueFilter) {
                    filterSeekBar.setGradientColor(filterSeekBar.getHueColors());
                    filterSeekBar.setType(1);
                } else if (item instanceof ColorTemperatureFilter) {
                    filterSeekBar.setGradientColor(filterSeekBar.getColorTemperatureColors());
                    filterSeekBar.setType(1);
                } else {
                    filterSeekBar.setType(0);
                }
                // Posted so the scroll runs on a later turn of the UI loop; it reads selectedIndex
                // at that moment, so a quicker second pick wins.
                filterList.post(new Runnable() {
                    @Override
                    public void run() {
                        filterLayoutManager.smoothScrollToPosition(filterList, new RecyclerView.State(), selectedIndex);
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

    public void setPanelVisible(boolean visible) {
        seekBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The filter lookup, value write and label update run as one block under this panel's
        // lock.
        synchronized (this) {
            FilterItem filter = filters.get(selectedIndex);
            FilterValueHelper.setProgress(filter, progress);
            // Redraws only the edited item so the list can show its new value.
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean isDoubleOri = FilterValueHelper.isDoubleOri(filter);
            valueText.setText(FilterValueHelper.formatProgress(progress, isDoubleOri));
        }
    }

    @Override
    public void onStartTracking(SeekBar seekBar) {

    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        // The edited group reaches the collage view only when the drag ends, not on every step.
        collageView.setAdjustFilter(adjustFilter);
    }

    @Override
    public void loadFilters() {
        // The current photo's group is used if it has one; otherwise the collage view's group is
        // used.
        CollagePhoto item = collageView.getCurrentPhoto();
        if (item == null) {
            if (collageView.getAdjustFilter() == null) {
                // With no existing group, a fresh filter list is built and wrapped in a new group;
                // the cast requires the loader to return an ArrayList. The new group is only
                // handed to the collage view later, by onStopTracking or the reset control.
                this.filters = FilterLoader.createAdjustFilters(context);
                this.adjustFilter = new FilterGroup((ArrayList<FilterItem>) this.filters);
            } else {
                this.adjustFilter = collageView.getAdjustFilter();
                this.filters = this.adjustFilter.getFilters();
            }
        } else {
            if (item.getAdjustFilter() == null) {
                this.filters = FilterLoader.createAdjustFilters(context);
                this.adjustFilter = new FilterGroup((ArrayList<FilterItem>) this.filters);
            } else {
                this.adjustFilter = item.getAdjustFilter();
                this.filters = this.adjustFilter.getFilters();
            }
        }
        filterAdapter.setFilters(this.filters);
        // selectedIndex is not reset here, so the previous position is reused and must be inside
        // the new list.
        FilterItem filterItem = filters.get(selectedIndex);
        int progress = FilterValueHelper.getProgress(filterItem);
        boolean isDoubleOri = FilterValueHelper.isDoubleOri(filterItem);
        valueText.setText(FilterValueHelper.formatProgress(progress, isDoubleOri));
        // Double-origin mode is set before the progress, as in onItemSelected.
        filterSeekBar.setDoubleOri(isDoubleOri);
        filterSeekBar.setProgress(progress);
    }
}
