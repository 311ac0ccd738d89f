/*
 * Edits a fixed set of adjustment filters, among them hue and colour temperature, held in one
 * FilterGroup that is handed to MultiFitConfigure. The list chooses which filter the seek bar
 * controls. Dragging writes the value into that FilterItem and updates its label and thumbnail,
 * while the image is re-filtered through activity.applyFilter() only when a drag ends or the reset
 * control is tapped. The reset control, seek bar and value label are the first three children of a
 * container in the activity's layout.
 */
package app.ui.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterAdapter;
import app.res.IdRes;
import app.res.StringIds;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.List;

import base.BasePanel;
import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import filter.FilterGroup;
import filter.FilterItem;
import tools.FilterLoader;
import listener.SeekBarListener;
import helper.FilterValueHelper;

public class FilterAdjustPanel  extends BasePanel implements SeekBarListener {
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FilterAdapter adapter;
    private RecyclerView recyclerView;
    private List<FilterItem> filters;
    private FilterSeekBar seekBar;
    /**
     * Starts at 0 by Java default, so the constructor's refresh() shows the first filter, and the
     * filter list must not be empty.
     */
    private int selectedIndex;
    private CenterLayoutManager layoutManager;
    private LinearLayout container;
    private TextView valueText;
    private FilterGroup adjustFilter;

    public FilterAdjustPanel(MultiFitActivity activity, MultiFitConfigure configure) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        // Filters are loaded before initViews, which hands them to the adapter, and refresh runs
        // after it because it needs the seek bar and value label.
        this.filters = FilterLoader.loadAdjustFilters(activity);
        adjustFilter = new FilterGroup(filters);
        initViews();
        refresh();
    }

    private void initViews() {
        contentView = hostActivity.getLayoutInflater().inflate(StringIds.panel_filter_adjust, null);
        container = hostActivity.findViewById(IdRes.adjust_layout);
        // The first child resets the selected filter to its default value.
        container.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterItem item = filters.get(selectedIndex);
                // A reset only re-filters the image when the bar is away from the filter's
                // default, so tapping while at the default does nothing.
                if (seekBar.getProgress() != FilterValueHelper.getDefaultProgress(item)) {
                    seekBar.setProgress(FilterValueHelper.getDefaultProgress(item));
                    configure.setAdjustFilter(adjustFilter);
                    activity.applyFilter();
                }
            }
        });
        // Child 1 is the seek bar and child 2 the value label; these indices must match the
        // layout.
        valueText = (TextView) container.getChildAt(2);
        seekBar = (FilterSeekBar) container.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        recyclerView = contentView.findViewById(IdRes.filter_recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FilterAdapter(hostActivity, new FilterAdapter.OnItemSelectListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void onItemSelected(int position, FilterItem item) {
                selectedIndex = position;

                // Selecting a filter copies its stored value and double-ori flag into the bar, so
                // switching filters keeps each filter's own value.
                int value = FilterValueHelper.getProgress(item);
                boolean doubleOri = FilterValueHelper.isDoubleOri(item);
                seekBar.setDoubleOri(doubleOri);
                seekBar.setProgress(value);

                // Hue and colour temperature get a gradient track with type 1; every other filter
                // uses type 0.
                if (item instanceof HueFilter) {
                    seekBar.setGradientColor(seekBar.getHueColors());
                    seekBar.setType(1);
                } else if (item instanceof ColorTemperatureFilter) {
                    seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                    seekBar.setType(1);
                } else {
                    seekBar.setType(0);
                }

                // The scroll is posted to the list's queue and centres the newly selected item.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                    }
                });
            }
        });
        adapter.setFilters(filters);
        recyclerView.setAdapter(adapter);
    }


    public void setPanelVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        synchronized(this) {
            FilterItem item = filters.get(selectedIndex);
            FilterValueHelper.setProgress(item, progress);
            // Only the selected thumbnail is redrawn, and the label is formatted with the same
            // double-ori flag the bar uses.
            adapter.notifyItemChanged(selectedIndex);
            boolean doubleOri = FilterValueHelper.isDoubleOri(item);
            valueText.setText(FilterValueHelper.formatProgress(progress, doubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The group is handed to configure and applied once per drag, not on every progress step.
        configure.setAdjustFilter(adjustFilter);
        activity.applyFilter();
    }

    @Override
    public void refresh() {
        FilterItem item = filters.get(selectedIndex);
        int value = FilterValueHelper.getProgress(item);
        boolean doubleOri = FilterValueHelper.isDoubleOri(item);
        valueText.setText(FilterValueHelper.formatProgress(value, doubleOri));
        seekBar.setDoubleOri(doubleOri);
        seekBar.setProgress(value);
    }
}
