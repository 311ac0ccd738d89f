/*
 * Bottom panel for tuning the freestyle view's adjustment filters: a horizontal list picks which
 * filter to edit, a seek bar sets its value, and a text view shows the formatted value. reload()
 * decides which FilterGroup is being edited and publishes its filters to the adapter. The fields
 * filters, selectedIndex and filterGroup are shared by every callback and always describe that
 * same group. Dragging writes progress into the selected FilterItem, and releasing the bar hands
 * the whole group back to the FreeStyleView.
 */
package app.freestyle.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import app.adapter.FilterAdapter;
import adjust.ColorTemperatureFilter;
import filter.FilterGroup;
import filter.FilterItem;
import helper.FilterValueHelper;
import adjust.HueFilter;
import collage.FreestylePhoto;
import listener.SeekBarListener;
import tools.FilterLoader;
import base.BasePanel;
import app.res.IdRes;
import app.res.LayoutIds;

public class FilterAdjustPanel extends BasePanel implements SeekBarListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private LinearLayout panel;
    private FilterSeekBar seekBar;
    private TextView valueView;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    private CenterLayoutManager layoutManager;
    private List<FilterItem> filters;
    private int selectedIndex;
    private FilterGroup filterGroup;

    public FilterAdjustPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        // initViews must run before reload, because reload uses filterAdapter, valueView and
        // seekBar.
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initViews();
        reload();
    }


    private void initViews() {
        rootView = hostActivity.getLayoutInflater().inflate(LayoutIds.panel_bottom_filter_layout, null);
        // The adjust bar is looked up in the activity's layout, not in rootView, and is read by
        // child position: 0 is the reset button, 1 the seek bar, 2 the value text.
        panel = hostActivity.findViewById(IdRes.panel);
        panel.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterItem item = filters.get(selectedIndex);
                // Resets only when the value differs from the item's default, and then pushes the
                // group at once, because a click never reaches onStopTrackingTouch, where drags
                // push it.
                if (seekBar.getProgress() != FilterValueHelper.getDefaultProgress(item)) {
                    seekBar.setProgress(FilterValueHelper.getDefaultProgress(item));
                    freeStyleView.setAdjustFilter(filterGroup);
                }
            }
        });
        valueView = (TextView) panel.getChildAt(2);
        seekBar = (FilterSeekBar) panel.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        filterList = rootView.findViewById(IdRes.filter_list);
        filterList.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterAdapter = new FilterAdapter(hostActivity, new FilterAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, FilterItem item) {
                selectedIndex = index;
                int progress = FilterValueHelper.getProgress(item);
                boolean isDoubleOri = FilterValueHelper.isDoubleOri(item);
                seekBar.setDoubleOri(isDoubleOri);
                seekBar.setProgress(progress);
                // Hue and colour temperature show a gradient track and use type 1; every other
                // filter uses the plain type 0.
                if (item instanceof HueFilter) {
                    seekBar.setGradientColor(seekBar.getHueColors());
                    seekBar.setType(1);
                } else if (item instanceof ColorTemperatureFilter) {
                    seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                    seekBar.setType(1);
                } else {
                    seekBar.setType(0);
                }
                // Posting defers the centring scroll until the list has handled the current
                // selection change.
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

    public void setAdjustBarVisible(boolean show) {
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The tool panel refreshes its tabs when it shows: the lists load again for the photo selected then. */
    @Override
    public void refresh() {
        reload();
    }

    @Override
    public void reload() {
        FreestylePhoto selectedPhoto = freeStyleView.getCurrentPhoto();
        // A selected photo's own adjust group wins; with no photo selected the view-level group is
        // used, and a fresh group from FilterLoader is built only when the chosen source has none.
        if (selectedPhoto == null) {
            if (freeStyleView.getAdjustFilter() == null) {
                filters = FilterLoader.loadFilters(hostActivity);
                // The cast requires FilterLoader to return an ArrayList; any other List type
                // throws ClassCastException here.
                filterGroup = new FilterGroup((ArrayList<FilterItem>) filters);
            } else {
                filterGroup = freeStyleView.getAdjustFilter();
                filters = filterGroup.getFilters();
            }
        } else {
            if (selectedPhoto.getAdjustFilter() == null) {
                filters = FilterLoader.loadFilters(hostActivity);
                filterGroup = new FilterGroup((ArrayList<FilterItem>) filters);
            } else {
                filterGroup = selectedPhoto.getAdjustFilter();
                filters = filterGroup.getFilters();
            }
        }
        filterAdapter.setFilters(filters);
        // selectedIndex is kept across reloads, so it must stay below the size of the newly chosen
        // list.
        FilterItem item = filters.get(selectedIndex);
        int progress = FilterValueHelper.getProgress(item);
        boolean isDoubleOri = FilterValueHelper.isDoubleOri(item);
        valueView.setText(FilterValueHelper.formatProgress(progress, isDoubleOri));
        seekBar.setDoubleOri(isDoubleOri);
        seekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only updates the item and the labels; the group reaches the view when tracking stops, or
        // through the reset button.
        synchronized (this) {
            FilterItem item = filters.get(selectedIndex);
            FilterValueHelper.setProgress(item, progress);
            // Refreshes only the selected cell, so its displayed value follows the drag.
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean isDoubleOri = FilterValueHelper.isDoubleOri(item);
            valueView.setText(FilterValueHelper.formatProgress(progress, isDoubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        freeStyleView.setAdjustFilter(filterGroup);
    }
}
