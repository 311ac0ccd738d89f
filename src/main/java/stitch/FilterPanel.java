/*
 * Adjustment panel for a stitched image. A horizontal list picks one adjustment filter, and a seek
 * bar with a value label and a reset button edits that filter's strength. With a current photo,
 * refresh uses that photo's filter group; with no photo, it uses the view's group. In either case
 * a fresh set from FilterLoader is used if no group exists. Seek-bar edits go into the FilterItem
 * objects themselves, and the group is pushed to the StitchView only when a drag ends or reset is
 * pressed. selectedIndex is shared by the list, the seek bar and refresh.
 */
package stitch;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterAdapter;
import app.res.IdRes;
import app.resources.LayoutRes;

import menu.MenuPanel;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;

import adjust.ColorTemperatureFilter;
import adjust.HueFilter;
import filter.FilterGroup;
import filter.FilterItem;
import tools.FilterLoader;
import listener.SeekBarListener;
import helper.FilterValueHelper;

import java.util.ArrayList;
import java.util.List;

public class FilterPanel extends MenuPanel implements SeekBarListener {
    private LinearLayout container;
    private TextView valueText;
    private FilterSeekBar seekBar;

    private RecyclerView recyclerView;
    private CenterLayoutManager layoutManager;
    private FilterAdapter adapter;
    private List<FilterItem> filters;
    /**
     * Wraps the same list as filters and is handed whole to stitchView.setAdjustFilter.
     */
    private FilterGroup adjustFilter;
    private StitchActivity activity;
    private StitchView stitchView;
    /**
     * Index into filters of the entry being edited. It starts at 0 and is not reset by refresh, so
     * it must stay valid for every list that refresh loads.
     */
    private int selectedIndex;

    public FilterPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        // refresh uses the adapter, label and seek bar that initViews creates, so this order is
        // required.
        initViews();
        refresh();
    }

    private void initViews() {
        // Inflated by hand with a null parent; the seek-bar row below comes from the activity
        // layout instead.
        rootView = activity.getLayoutInflater().inflate(LayoutRes.panel_stitch_filter, null);
        // The container's children are read by position: 0 is the reset button, 1 is the seek bar
        // and 2 is the value label. Reordering the layout breaks the casts below.
        container = activity.findViewById(IdRes.filter_seekbar_layout);
        container.getChildAt(0).setOnClickListener(v -> {
            FilterItem item = filters.get(selectedIndex);
            // The bar is reset and the filter re-applied only when the bar is away from the item's
            // default.
            if (seekBar.getProgress() != FilterValueHelper.getDefaultProgress(item)) {
                seekBar.setProgress(FilterValueHelper.getDefaultProgress(item));
                // Pushed here because otherwise only onStopTrackingTouch sends the group to the
                // view.
                stitchView.setAdjustFilter(adjustFilter);
            }
        });
        valueText = (TextView) container.getChildAt(2);
        seekBar = (FilterSeekBar) container.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        recyclerView = rootView.findViewById(IdRes.filter_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FilterAdapter(activity, new FilterAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int index, FilterItem item) {
                selectedIndex = index;
                // Brings the bar's doubleOri mode and progress in line with the newly chosen item
                // before styling it.
                int value = FilterValueHelper.getProgress(item);
                boolean doubleOri = FilterValueHelper.isDoubleOri(item);
                seekBar.setDoubleOri(doubleOri);
                seekBar.setProgress(value);
                // Hue and color temperature get a gradient track with type 1; every other filter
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
                // Posted to run later on the UI thread; it reads selectedIndex when it runs, not
                // when it is posted.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                    }
                });
            }

            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setVisible(boolean visible) {
        // Toggles the activity-level seek-bar row, not rootView.
        container.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public void onProgressChanged(com.lfj.common.view.seekbar.SeekBar seekBar, int progress, boolean fromUser) {
        synchronized (this) {
            FilterItem item = filters.get(selectedIndex);
            // The value is stored in the item itself, so the group already holds it; the view
            // hears of it only when the drag ends.
            FilterValueHelper.setProgress(item, progress);
            // Redraws only the edited entry in the list.
            adapter.notifyItemChanged(selectedIndex);
            boolean doubleOri = FilterValueHelper.isDoubleOri(item);
            valueText.setText(FilterValueHelper.formatProgress(progress, doubleOri));
        }
    }

    @Override
    public void onStartTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {
        // Pushes the whole group once at the end of a drag; the progress ticks before it change
        // only the item.
        stitchView.setAdjustFilter(adjustFilter);
    }

    @Override
    public void refresh() {
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            if (stitchView.getAdjustFilter() == null) {
                // Cast because FilterGroup's constructor is given an ArrayList. A fresh group
                // reaches the view only after a drag ends or reset is pressed.
                filters = FilterLoader.createAdjustFilters(activity);
                adjustFilter = new FilterGroup((ArrayList<FilterItem>) filters);
            } else {
                adjustFilter = stitchView.getAdjustFilter();
                filters = adjustFilter.getFilters();
            }
        } else {
            if (photo.getAdjustFilter() == null) {
                filters = FilterLoader.createAdjustFilters(activity);
                adjustFilter = new FilterGroup((ArrayList<FilterItem>) filters);
            } else {
                adjustFilter = (FilterGroup) photo.getAdjustFilter();
                filters = adjustFilter.getFilters();
            }
        }
        adapter.setFilters(filters);
        // The index carries over from the previous list, so every loaded list must be longer than
        // selectedIndex.
        FilterItem item = filters.get(selectedIndex);
        int value = FilterValueHelper.getProgress(item);
        boolean doubleOri = FilterValueHelper.isDoubleOri(item);
        valueText.setText(FilterValueHelper.formatProgress(value, doubleOri));
        seekBar.setDoubleOri(doubleOri);
        seekBar.setProgress(value);
    }
}
