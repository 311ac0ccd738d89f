/*
 * Drives color adjustments in the photo editor: a horizontal list of adjustment items, one shared
 * seek bar, and a curve editor that replaces the content area. Tapping item 0 opens the curve
 * panel, inflated from a ViewStub on first show; tapping any other item selects it, loads its
 * value into the seek bar and shows the bar. Bar moves write the value into the selected
 * FilterItem and re-apply the editor's filter, while curve edits are copied into the first filter
 * item. selectedIndex links the list rows, the bar and the value text.
 */
package photoeditor.adjust;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.StringIds;

import base.BasePanel;

import com.prisario.photoeditor.view.editor.curve.ColorAdjustButton;
import com.prisario.photoeditor.view.editor.curve.CurveView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.FilterSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import curve.ColorAdjustType;

import doodle.fragment.EditorFragment;

import java.util.List;

import filter.ColorFilter;
import adjust.ColorTemperatureFilter;
import adjust.HueFilter;

import filter.FilterItem;

import util.ScreenUtils;

import tools.FilterLoader;

import listener.SeekBarListener;

import helper.FilterValueHelper;

/**
 * 调色
 *
 */
public class ColorAdjustPanel extends BasePanel implements ViewStub.OnInflateListener, View.OnClickListener, SeekBarListener {
    /**
     * Supplies the filter items, the root view holding the adjust bar and curve stub, and
     * applyFilter.
     */
    private EditorFragment editor;

    private View contentView;
    private RecyclerView recyclerView;
    private ColorAdapter adapter;
    private List<FilterItem> filterList;
    /**
     * Stays -1 until a row other than 0 is tapped; taps on row 0 never change it.
     */
    private int selectedIndex = -1;
    private LinearLayout adjustControl;
    private TextView progressText;
    private FilterSeekBar seekBar;
    /**
     * Item 0 of the editor's list, the target of every curve edit.
     */
    private ColorFilter selectedFilter;
    private CenterLayoutManager centerLayoutManager;
    private ViewStub panelViewStub;
    private ViewGroup panelView;
    private ColorAdjustButton rgb;
    private ColorAdjustButton redChannel;
    private ColorAdjustButton blueChannel;
    private ColorAdjustButton greenChannel;
    /**
     * Both buttons are dimmed to 40% alpha whenever they are disabled.
     */
    private LinearLayout undoButton;
    private LinearLayout resetButton;
    private CurveView curveView;

    /**
     * The editor's filter list must be non-empty with a ColorFilter at index 0, or the cast or get
     * below throws.
     */
    public ColorAdjustPanel(AppCompatActivity act, EditorFragment fragment) {
        super(act);
        this.editor = fragment;
        filterList = fragment.getFilterItems();
        selectedFilter = (ColorFilter) filterList.get(0);
        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(StringIds.colorAdjustLayout, null);
        recyclerView = rootView.findViewById(IdRes.recyclerView);
        recyclerView.setHasFixedSize(true);
        centerLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(centerLayoutManager);
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);

        // The bar lives in the editor's layout, not this panel's; its children are used by
        // position: 0 resets to default, 1 is the seek bar, 2 the value text.
        adjustControl = editor.getRootView().findViewById(IdRes.adjustLayout);
        adjustControl.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is only shown when selectedIndex > 0, which gives this lookup a valid
                // index.
                FilterItem filterItem = filterList.get(selectedIndex);
                if (seekBar.getProgress() != FilterValueHelper.getDefaultValue(filterItem)) {
                    seekBar.setProgress(FilterValueHelper.getDefaultValue(filterItem));
                }

            }
        });
        progressText = (TextView) adjustControl.getChildAt(2);
        seekBar = (FilterSeekBar) adjustControl.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        contentView = editor.getRootView().findViewById(IdRes.contentLayout);
        panelViewStub = editor.getRootView().findViewById(IdRes.curveStub);
        // Wired before any inflate, so the first setPanelShown(true) runs onInflate and binds the
        // curve controls.
        panelViewStub.setOnInflateListener(this);

    }

    /**
     * The curve panel and contentView take turns; showing the panel hides the bar, and hiding it
     * restores the bar only when an item is selected.
     */
    private void setPanelShown(boolean shown) {
        if (shown) {
            contentView.setVisibility(View.GONE);
            if (panelView == null) {
                panelViewStub.inflate();
            } else {
                panelView.setVisibility(View.VISIBLE);
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            if (panelView != null) {
                panelView.setVisibility(View.GONE);
            }
        }
        setAdjustBarVisible(!shown);
    }

    public void setAdjustBarVisible(boolean show) {
        // Row 0 never shows the bar; INVISIBLE keeps its layout space.
        if (show && selectedIndex > 0) {
            adjustControl.setVisibility(View.VISIBLE);
        } else {
            adjustControl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores bar changes before any item is selected.
        if (selectedIndex < 0) {
            return;
        }
        synchronized (this) {
            FilterItem filterItem = filterList.get(selectedIndex);
            FilterValueHelper.setValue(filterItem, progress);
            // No payload, so the row gets a full rebind through bindData and shows the new value.
            adapter.notifyItemChanged(selectedIndex);
            boolean isDoubleOri = FilterValueHelper.isDoubleOri(filterItem);
            progressText.setText(FilterValueHelper.formatValue(progress, isDoubleOri));

            // Re-renders the photo with the value just stored in the item.
            editor.applyFilter();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }


    /**
     * The four channel buttons act as a radio group; tapping the checked one does nothing, another
     * one switches which curve curveView edits.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.rgbButton) {
            if (!rgb.isChecked()) {
                rgb.setChecked(true);
                redChannel.setChecked(false);
                greenChannel.setChecked(false);
                blueChannel.setChecked(false);
                curveView.setColorAdjustType(ColorAdjustType.RGB);
            }
        } else if (id == IdRes.redButton) {
            if (!redChannel.isChecked()) {
                rgb.setChecked(false);
                redChannel.setChecked(true);
                greenChannel.setChecked(false);
                blueChannel.setChecked(false);
                curveView.setColorAdjustType(ColorAdjustType.R);
            }
        } else if (id == IdRes.greenButton) {
            if (!greenChannel.isChecked()) {
                rgb.setChecked(false);
                redChannel.setChecked(false);
                greenChannel.setChecked(true);
                blueChannel.setChecked(false);
                curveView.setColorAdjustType(ColorAdjustType.G);
            }
        } else if (id == IdRes.blueButton) {
            if (!blueChannel.isChecked()) {
                rgb.setChecked(false);
                redChannel.setChecked(false);
                greenChannel.setChecked(false);
                blueChannel.setChecked(true);
                curveView.setColorAdjustType(ColorAdjustType.B);
            }
        } else if (id == IdRes.undoLayout) {
            curveView.undo();
        } else if (id == IdRes.resetLayout) {
            // After a reset, undo stays enabled only if curveView still reports adjustments, and
            // reset only if the current curve is not the default.
            curveView.reset();
            undoButton.setEnabled(curveView.hasAdjustments());
            undoButton.setAlpha(curveView.hasAdjustments() ? 1.0f : 0.4f);
            resetButton.setEnabled(!curveView.getCurrentAdjustIsDefault());
            resetButton.setAlpha(!curveView.getCurrentAdjustIsDefault() ? 1.0f : 0.4f);
        }
    }

    @Override
    public void onInflate(ViewStub stub, View view) {
        this.panelView = (ViewGroup) view;
        // The stub's parent must use FrameLayout params for this cast; height is three quarters of
        // the screen width, e.g. 1080 px gives 810.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(activity) / 4.0f * 3);
        panelView.setLayoutParams(layoutParams);

        // swallow touches so they do not reach the views underneath
        panelView.findViewById(IdRes.touchLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rgb = view.findViewById(IdRes.rgbButton);
        redChannel = view.findViewById(IdRes.redButton);
        greenChannel = view.findViewById(IdRes.greenButton);
        blueChannel = view.findViewById(IdRes.blueButton);

        rgb.setOnClickListener(this);
        redChannel.setOnClickListener(this);
        greenChannel.setOnClickListener(this);
        blueChannel.setOnClickListener(this);

        undoButton = view.findViewById(IdRes.undoLayout);
        undoButton.setOnClickListener(this);
        resetButton = view.findViewById(IdRes.resetLayout);
        resetButton.setOnClickListener(this);

        curveView = view.findViewById(IdRes.curveView);
        // The loop is bounded by the RGB curve's length, so the other three filter arrays must be
        // at least that long and every view array at least 2n − 1 long for n filter points.
        curveView.setOnCurveChangeListener(new CurveView.OnCurveChangeListener() {
            @Override
            public void onCurveChanged(float[] rgbCurve, float[] redCurve, float[] greenCurve, float[] blueCurve) {
                float[] rgbCurv = selectedFilter.getRgbCurve();
                float[] redCurv = selectedFilter.getRedCurve();
                float[] greenCurv = selectedFilter.getGreenCurve();
                float[] blueCurv = selectedFilter.getBlueCurve();

                // copy every second point of the view's curves into the filter
                for (int i = 0; i < rgbCurv.length; i++) {
                    int sourceIndex = i * 2;
                    rgbCurv[i] = rgbCurve[sourceIndex];
                    redCurv[i] = redCurve[sourceIndex];
                    greenCurv[i] = greenCurve[sourceIndex];
                    blueCurv[i] = blueCurve[sourceIndex];
                }

                // The new points are written into the arrays the filter's getters return before
                // updateCurves and applyFilter run.
                selectedFilter.updateCurves();

                editor.applyFilter();
                undoButton.setEnabled(curveView.hasAdjustments());
                undoButton.setAlpha(curveView.hasAdjustments() ? 1.0f : 0.4f);
                resetButton.setEnabled(!curveView.getCurrentAdjustIsDefault());
                resetButton.setAlpha(!curveView.getCurrentAdjustIsDefault() ? 1.0f : 0.4f);
            }
        });
        // Sets the button states once at inflation; later curve changes refresh them in the
        // callback above.
        undoButton.setEnabled(curveView.hasAdjustments());
        undoButton.setAlpha(curveView.hasAdjustments() ? 1.0f : 0.4f);
        resetButton.setEnabled(!curveView.getCurrentAdjustIsDefault());
        resetButton.setAlpha(!curveView.getCurrentAdjustIsDefault() ? 1.0f : 0.4f);
    }

    @Override
    public boolean hidePanelIfShown() {
        // isShown also requires every ancestor to be visible; true tells the caller the panel was
        // closed.
        if (panelView != null && panelView.isShown()) {
            setPanelShown(false);
            return true;
        }
        return false;
    }

    /**
     * Item count comes from hueColors; tempColors and the filter list are read at the same
     * positions, so they must be at least as long.
     */
    class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        /**
         * Entries are used as drawable resource ids for the row icons.
         */
        private List<Integer> hueColors = FilterLoader.loadHueColors(true);
        /**
         * Passed to setText(int), so entries act as string resource ids for the row labels.
         */
        private List<Integer> tempColors = FilterLoader.loadTempColors(true);
        /**
         * nColor tints the selected row, sColor every other row.
         */
        private int nColor = ContextCompat.getColor(activity, ColorRes.colorSelected);
        private int sColor = ContextCompat.getColor(activity, ColorRes.colorNormal);

        @Override
        public int getItemCount() {
            return hueColors.size();
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater
                    .from(activity)
                    .inflate(StringIds.colorAdjustItem, parent, false));

        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
            // The "check" payload only restyles selection and value text, skipping icon and label.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);

            }
        }

        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView textView;
        private TextView progressTextV;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(IdRes.itemIcon);
            textView = itemView.findViewById(IdRes.itemName);
            progressTextV = itemView.findViewById(IdRes.itemProgress);
            itemView.setOnClickListener(this);
        }

        private void bindData(int position) {
            imageView.setImageResource(adapter.hueColors.get(position));
            textView.setText(adapter.tempColors.get(position));
            updateSelection(position);
        }

        /**
         * The value text is INVISIBLE for a row that is modified and not selected; every other row
         * shows its current formatted value.
         */
        private void updateSelection(int position) {
            if (selectedIndex == position) {
                imageView.setColorFilter(adapter.nColor, PorterDuff.Mode.SRC_IN);
                textView.setTextColor(adapter.nColor);
                progressTextV.setTextColor(adapter.nColor);
            } else {
                imageView.setColorFilter(adapter.sColor, PorterDuff.Mode.SRC_IN);
                textView.setTextColor(adapter.sColor);
                progressTextV.setTextColor(adapter.sColor);
            }
            FilterItem item = filterList.get(position);
            boolean modified = FilterValueHelper.isModified(item);
            progressTextV.setVisibility(selectedIndex != position && modified ? View.INVISIBLE : View.VISIBLE);
            if (!(selectedIndex != position && modified)) {
                int value = FilterValueHelper.getValue(item);
                boolean isDoubleOri = FilterValueHelper.isDoubleOri(item);
                progressTextV.setText(FilterValueHelper.formatValue(value, isDoubleOri));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Row 0 opens the curve panel without changing the selection or scrolling.
            if (position == 0) {
                setPanelShown(true);
                return;
            } else {
                selectedIndex = position;
                // Restyles every row so the previously selected one loses its highlight.
                adapter.notifyCheckChanged();
                FilterItem item = filterList.get(position);
                int value = FilterValueHelper.getValue(item);
                boolean isDoubleOri = FilterValueHelper.isDoubleOri(item);
                progressTextV.setText(FilterValueHelper.formatValue(value, isDoubleOri));
                seekBar.setDoubleOri(isDoubleOri);
                seekBar.setProgress(value);
                // Hue and temperature items get a gradient track with type 1; every other item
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
                setAdjustBarVisible(true);
            }
            // Posted so the scroll runs after this click handler returns, centering the selected
            // row.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    centerLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                }
            });
        }
    }


}
