/*
 * Drives the adjustment panel of the template editor: a horizontal list of adjustment filters plus
 * one seek bar that edits whichever filter is selected. refreshData chooses the filter group to
 * edit and loads the selected filter's value into the seek bar and label. Dragging writes each
 * value straight into the selected FilterItem and redraws its cell. The group is handed to the
 * view group only when the drag ends or reset is tapped. selectedIndex is shared by the adapter
 * callback, the seek bar listener and the reset control, so all three act on the same item.
 */
package photoeditor.template;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterAdapter;
import helper.FilterValueHelper;
import filter.FilterGroup;
import filter.FilterItem;
import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import tools.FilterLoader;
import app.menu.BaseEditMenu;
import app.res.IdRes;
import app.res.StringIds;
import listener.SeekBarListener;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class TemplateFilterPanel extends BaseEditMenu implements SeekBarListener {
    private TemplateActivity activity;
    private TemplateViewGroup viewGroup;

    private List<FilterItem> filterItems;
    private FilterGroup adjustFilter;
    private CenterLayoutManager layoutManager;
    /**
     * Index into filterItems of the filter the seek bar edits. It starts at 0, so refreshData
     * reads the first filter until the adapter reports a selection. It is not reset when
     * filterItems is replaced.
     */
    private int selectedIndex;

    private LinearLayout panelLayout;
    private TextView valueText;
    private FilterSeekBar seekBar;
    private RecyclerView filterRecycler;
    private FilterAdapter filterAdapter;

    public TemplateFilterPanel(TemplateActivity activity, TemplateViewGroup viewGroup) {
        super(activity);
        this.activity = activity;
        this.viewGroup = viewGroup;
        initViews();
        refreshData();
    }

    private void initViews() {
        // The seek-bar controls are looked up on hostActivity, not on the inflated rootView, so
        // seekbar_layout must already be in the activity's layout when this panel is constructed,
        // or getChildAt below fails.
        rootView = hostActivity.getLayoutInflater().inflate(StringIds.layout_template_adjust, null);
        this.panelLayout = hostActivity.findViewById(IdRes.seekbar_layout);
        // The first child acts as a reset control. It only restores the default progress and
        // reapplies the group when the value differs, so tapping it at the default does nothing.
        this.panelLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterItem filterItem = filterItems.get(selectedIndex);
                if (seekBar.getProgress() != FilterValueHelper.getDefaultProgress(filterItem)) {
                    seekBar.setProgress(FilterValueHelper.getDefaultProgress(filterItem));
                    // The group is applied here directly because onStopTrackingTouch, which
                    // normally applies it, is tied to a drag and does not follow a programmatic
                    // setProgress.
                    viewGroup.setAdjustFilter(adjustFilter);
                }
            }
        });
        // Depends on the child order in seekbar_layout: 0 is the reset control, 1 is the seek bar,
        // 2 is the value label; the casts fail if that order changes.
        this.valueText = (TextView) this.panelLayout.getChildAt(2);
        this.seekBar = (FilterSeekBar) this.panelLayout.getChildAt(1);
        this.seekBar.setOnSeekBarChangeListener(this);
        this.filterRecycler = rootView.findViewById(IdRes.adjust_recycler);
        this.filterRecycler.setHasFixedSize(true);
        this.layoutManager = new CenterLayoutManager(this.hostActivity, RecyclerView.HORIZONTAL, false);
        this.filterRecycler.setLayoutManager(this.layoutManager);
        this.filterAdapter = new FilterAdapter(this.hostActivity, new FilterAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, FilterItem filterItem) {
                selectedIndex = position;
                int value = FilterValueHelper.getProgress(filterItem);
                boolean negative = FilterValueHelper.isDoubleOri(filterItem);
                seekBar.setDoubleOri(negative);
                seekBar.setProgress(value);
                // type 1 draws a gradient track, type 0 the plain one
                if (filterItem instanceof HueFilter) {
                    seekBar.setGradientColor(seekBar.getHueColors());
                    seekBar.setType(1);
                } else if (filterItem instanceof ColorTemperatureFilter) {
                    seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                    seekBar.setType(1);
                } else {
                    seekBar.setType(0);
                }
                // The scroll is posted, so it runs after this callback returns. It reads
                // selectedIndex when it runs, so if a second selection happens first, it scrolls
                // to the newer index.
                filterRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(filterRecycler, new RecyclerView.State(), selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        this.filterRecycler.setAdapter(this.filterAdapter);
    }

    public void setPanelVisible(boolean visible) {
        this.panelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean isDoubleOri) {
        // Writes the value into the selected item and redraws only that cell, but does not
        // re-render the photo; the label is formatted with the item's signed/unsigned mode.
        synchronized (this) {
            FilterItem filterItem = filterItems.get(selectedIndex);
            FilterValueHelper.setProgress(filterItem, value);
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean negative = FilterValueHelper.isDoubleOri(filterItem);
            valueText.setText(FilterValueHelper.formatProgress(value, negative));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applying the group only on release re-filters the photo once per drag rather than once
        // per progress step.
        viewGroup.setAdjustFilter(adjustFilter);
    }

    @Override
    public void refreshData() {
        // Source order: with no current photo, reuse the view group's group or build a fresh set;
        // with a photo, use its group or build a fresh set. A fresh FilterGroup wraps the same
        // list as filterItems, so item edits change the group. The cast requires
        // FilterLoader.createAdjustFilters to return an ArrayList, otherwise a ClassCastException
        // is thrown.
        TemplatePhoto entity = viewGroup.getCurrentPhoto();
        if (entity == null) {
            if (viewGroup.getAdjustFilter() == null) {
                filterItems = FilterLoader.createAdjustFilters(hostActivity);
                adjustFilter = new FilterGroup((ArrayList<FilterItem>) filterItems);
            } else {
                adjustFilter = viewGroup.getAdjustFilter();
                filterItems = adjustFilter.getFilters();
            }
        } else if (entity.getAdjustFilter() == null) {
            filterItems = FilterLoader.createAdjustFilters(hostActivity);
            adjustFilter = new FilterGroup((ArrayList<FilterItem>) filterItems);
        } else {
            // The photo's adjust filter must be a FilterGroup, or this cast throws.
            adjustFilter = (FilterGroup) entity.getAdjustFilter();
            filterItems = adjustFilter.getFilters();
        }
        filterAdapter.setFilters(filterItems);
        // Throws if the list is empty or shorter than selectedIndex + 1, because selectedIndex is
        // kept across refreshes.
        FilterItem filterItem = filterItems.get(selectedIndex);
        int value = FilterValueHelper.getProgress(filterItem);
        boolean negative = FilterValueHelper.isDoubleOri(filterItem);
        valueText.setText(FilterValueHelper.formatProgress(value, negative));
        seekBar.setDoubleOri(negative);
        seekBar.setProgress(value);
    }
}
