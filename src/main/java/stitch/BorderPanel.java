/*
 * Bottom panel that sets the border of a stitched image. A horizontal color list picks the border
 * color and a seek bar sets its ratio, and both write straight into the StitchView. Picking the
 * first color entry sets the border to transparent and disables the seek bar; picking any other
 * entry enables it. The seek bar is looked up in the activity layout, not the panel's root view,
 * so onShow and onHide toggle it alongside the panel. The close button hands control back to the
 * activity.
 */
package stitch;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ColorListAdapter;
import app.res.IdRes;
import app.resources.LayoutRes;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lfj.common.view.recycler.CenterLayoutManager;
import com.lfj.common.view.seekbar.CustomSeekBar;

import base.BasePanel;
import decoration.GridSpacingDecoration;
import app.util2.DensityUtils;
import listener.SeekBarListener;

public class BorderPanel extends BasePanel
        implements View.OnClickListener, SeekBarListener {

    private RecyclerView recyclerView;
    private CenterLayoutManager layoutManager;
    private ColorListAdapter adapter;
    private CustomSeekBar seekBar;
    private StitchActivity activity;
    private StitchView stitchView;

    /**
     * The fields are assigned before initViews because its setup and listeners read activity and
     * stitchView.
     */
    public BorderPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    public void onProgressChanged(com.lfj.common.view.seekbar.SeekBar seekBar, int progress, boolean fromUser) {
        // Every reported change goes to the view, whatever fromUser says.
        stitchView.setBorderRatio(progress);
    }

    @Override
    public int getPanelHeight() {
        // Fixed height of 152dp, converted to pixels for the screen density.
        return DensityUtils.dp2px(activity, 152);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.panel_stitch_border;
    }

    @Override
    public void onStartTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so any click here closes the panel.
        activity.closePanel();
    }

    @Override
    public void onHide() {
        // The seek bar sits outside rootView, so it has to be hidden here along with the panel.
        seekBar.setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        seekBar.setVisibility(View.VISIBLE);
    }

    public void initViews() {
        rootView.findViewById(IdRes.border_close).setOnClickListener(this);
        recyclerView = rootView.findViewById(IdRes.border_color_list);
        // The same 16dp gap is passed for both spacing arguments of the decoration.
        int spaceSize = DensityUtils.dp2px(activity, 16);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration(0, true, false, spaceSize, spaceSize));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColorListAdapter(activity, new ColorListAdapter.ColorSelectionListener() {
            @Override
            public void onColorSelected(int position, int color) {
                // The first item means no border
                if (position == 0) {
                    stitchView.setBorderColor(Color.TRANSPARENT);
                    // The slider stays locked while the border is transparent.
                    seekBar.setEnabled(false);
                } else {
                    stitchView.setBorderColor(color);
                    seekBar.setEnabled(true);
                }
                // Redraws the selection marker; the adapter reads the state back through
                // getSelectedColor and isNoneSelected below.
                adapter.refreshSelection();
            }

            @Override
            public int getSelectedColor() {
                return stitchView.getBorderColor();
            }

            @Override
            public boolean isNoneSelected() {
                // Equality with Color.TRANSPARENT is the only test for the no-border state.
                return stitchView.getBorderColor() == Color.TRANSPARENT;
            }
        });
        recyclerView.setAdapter(adapter);
        // Found through the activity, not rootView, because the bar belongs to the activity
        // layout.
        seekBar = activity.findViewById(IdRes.border_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(stitchView.getBorderRatio());
        // The bar starts disabled whatever the current border color is; only a color pick enables
        // it.
        seekBar.setEnabled(false);
    }
}
