/*
 * Shows a popup of preset colours; each tap is applied to the background immediately, and the
 * change can then be confirmed or undone. show() snapshots BgParams and sets changed. Cancel and
 * back restore that snapshot while changed is still true, whereas Done clears changed first, so
 * the colour stays, and stores -7 through FrameEditTool when a preset index is known. The chosen
 * index is kept here, while the adapter's check mark comes from getSelectedColor, which reads
 * configure.
 */
package app.ui.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ColorAdapter;
import app.res.IdRes;
import app.res.StringIds;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.recycler.CenterLayoutManager;

import decoration.GridSpacingDecoration;
import app.util2.DensityUtils;
import color.ColorRepository;
import app.callback.BackPressListener;

public class ColorPickerPopup implements View.OnClickListener, BackPressListener {
    /**
     * True from show() until Done is pressed; decides whether onBackPressed restores bgParams.
     */
    private boolean changed;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FrameEditTool listener;
    private ColorAdapter adapter;
    private BgParams bgParams;
    private RecyclerView recyclerView;
    /**
     * -1 means no preset colour is known to be selected.
     */
    private int selectedIndex;
    private CenterLayoutManager layoutManager;
    private View popupView;

    public ColorPickerPopup(MultiFitActivity activity, MultiFitConfigure configure, FrameEditTool listener) {
        this.selectedIndex = -1;
        this.activity = activity;
        this.configure = configure;
        this.listener = listener;
        this.popupView = activity.getLayoutInflater().inflate(StringIds.popup_color_bg, null);
        // Consume touches so they do not reach the views below the popup.
        this.popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.popupView.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        this.popupView.findViewById(IdRes.btn_done).setOnClickListener(this);
        this.recyclerView = this.popupView.findViewById(IdRes.color_recycler);
        int space = DensityUtils.dp2px(activity, 16.0F);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(0, true, false, space, space));
        this.layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new ColorAdapter(activity, ColorRepository.getInstance(activity).getColors(), new ColorAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                // The tap is applied at once; only bgParams, captured in show(), allows it to be
                // undone.
                configure.setColorBg(color, false);
                activity.refreshBackground();
                selectedIndex = position;
                adapter.notifyCheckChanged();
            }

            @Override
            public int getSelectedColor() {
                // Only a plain Integer background not marked as a picker colour counts as a
                // preset; anything else reports -1.
                return configure.getBgObject() instanceof Integer && !configure.isPickerColor() ? (Integer) configure.getBgObject() : -1;
            }
        });
        this.recyclerView.setAdapter(adapter);
    }

    public void show(OverlayHost listener) {
        listener.show(this, this.popupView);
        // The snapshot is taken after the popup is shown and before any tap, so a cancel returns
        // to this state.
        this.bgParams = configure.getBgParams();
        this.changed = true;
        this.selectedIndex = -1;
        if (this.configure.getBgObject() instanceof Integer && !this.configure.isPickerColor()) {
            int pos = this.adapter.indexOfColor((Integer) this.configure.getBgObject());
            // A colour missing from the presets leaves selectedIndex at -1.
            if (pos >= 0) {
                this.selectedIndex = pos;
            }
        }
        this.adapter.notifyCheckChanged();
        // Scrolling is posted so it runs after the list has been laid out; with no known preset
        // nothing scrolls.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    // Restores the background that was set before the popup opened unless it was confirmed.
    @Override
    public void onBackPressed() {
        if (this.changed) {
            this.configure.setBgParams(this.bgParams);
            this.activity.refreshBackground();
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_cancel) {
            // Cancel leaves changed true, so a following onBackPressed restores the snapshot.
            this.activity.onBackPressed();
        } else if (id == IdRes.btn_done) {
            this.changed = false;
            // selectedIndex also counts a preset found in show(), so confirming without a tap
            // still stores -7 when the background was already a preset colour.
            if (this.selectedIndex >= 0) {
                this.listener.setSelectedBg(-7);
            }
            this.activity.onBackPressed();
        }
    }
}
