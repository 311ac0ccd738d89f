/*
 * Shows a popup of preset gradients from ColorRepository; each tap becomes the background at once
 * through MultiFitConfigure and refreshBackground. show() snapshots BgParams and sets changed, so
 * cancel or back restores the earlier background. Done clears changed first, keeping the new
 * gradient, and stores -8 through FrameEditTool when configure holds a gradient.
 */
package app.ui.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.GradientAdapter;
import app.res.IdRes;
import app.res.StringIds;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import java.util.List;

import decoration.GridSpacingDecoration;
import app.util2.DensityUtils;
import color.ColorItem;
import color.ColorRepository;
import app.callback.BackPressListener;

public class GradientPickerPopup implements View.OnClickListener, BackPressListener {
    /**
     * True from show() until Done; onBackPressed restores bgParams only while it is set.
     */
    private boolean changed;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FrameEditTool listener;
    private final View popupView;
    private BgParams bgParams;
    private List<ColorItem> gradients;
    private GradientAdapter adapter;

    public GradientPickerPopup(MultiFitActivity activity, MultiFitConfigure configure, FrameEditTool listener) {
        this.activity = activity;
        this.configure = configure;
        this.listener = listener;
        this.popupView = activity.getLayoutInflater().inflate(StringIds.popup_gradient_bg, null);
        // Consume touches so they do not reach the views below the popup.
        this.popupView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.popupView.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        this.popupView.findViewById(IdRes.btn_done).setOnClickListener(this);
        this.gradients = ColorRepository.getInstance(activity).getGradients();
        RecyclerView recyclerView = this.popupView.findViewById(IdRes.gradient_recycler);
        int space = DensityUtils.dp2px(activity, 4.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        this.adapter = new GradientAdapter(activity, this.gradients, new GradientAdapter.OnGradientSelectListener() {
            public void onGradientSelected(int position, ColorItem color) {
                // Applied immediately; the adapter's check mark follows getSelectedGradient, which
                // reads configure, not a local index.
                configure.setGradientBg(color);
                activity.refreshBackground();
            }

            public ColorItem getSelectedGradient() {
                return configure.getGradientColorEntity();
            }
        });
        recyclerView.setAdapter(this.adapter);
    }

    public void show(OverlayHost host) {
        host.show(this, this.popupView);
        // Captured after showing and before any tap, so it holds the background that was in place
        // when the popup opened.
        this.bgParams = this.configure.getBgParams();
        this.changed = true;
    }

    // Restores the background that was set before the popup opened unless it was confirmed.
    public void onBackPressed() {
        if (this.changed) {
            this.configure.setBgParams(this.bgParams);
            this.activity.refreshBackground();
        }

    }

    public void onClick(View v) {
        int id = v.getId();
        // Cancel leaves changed true, so a following onBackPressed restores the snapshot.
        if (id == IdRes.btn_cancel) {
            this.activity.onBackPressed();
        } else if (id == IdRes.btn_done) {
            this.changed = false;
            // The check reads configure, not a tap in this popup, so Done stores -8 whenever
            // getGradientColorEntity() is non-null.
            if (this.configure.getGradientColorEntity() != null) {
                this.listener.setSelectedBg(-8);
            }

            this.activity.onBackPressed();
        }

    }
}
