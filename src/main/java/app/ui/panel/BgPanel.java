/*
 * Shows a horizontal list of background choices for the multi-photo editor and turns each tap into
 * a change of the shared MultiFitConfigure. Plain white and black are applied at once: the
 * activity redraws the background, and the choice is stored in FrameEditTool, whose getSelectedBg
 * value the adapter reads back to draw its check mark. The colour, gradient and texture entries
 * instead open a popup over the OverlayHost. Each popup gets the same configure and FrameEditTool,
 * so it can apply and record its own choice.
 */
package app.ui.panel;

import android.graphics.Color;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BgAdapter;
import app.res.IdRes;
import app.res.StringIds;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;

import base.BasePanel;
import decoration.GridSpacingDecoration;
import app.util2.DensityUtils;

public class BgPanel  extends BasePanel {
    /**
     * Fields are assigned before initViews because it inflates through activity, and its adapter
     * listener reads configure, dataSource and listener.
     */
    public BgPanel(MultiFitActivity activity, MultiFitConfigure configure, FrameEditTool dataSource, OverlayHost listener) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        this.dataSource = dataSource;
        this.listener = listener;
        initViews();
    }

    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private BgAdapter bgAdapter;
    private RecyclerView recyclerView;
    private FrameEditTool dataSource;
    private OverlayHost listener;

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void refresh() {
        // Only asks the adapter to redraw its check marks; the selected entry comes back through
        // getSelectedResourceIndex.
        bgAdapter.notifyCheckChanged();
    }

    public void initViews() {
        contentView = activity.getLayoutInflater().inflate(StringIds.panel_bg, null);
        recyclerView = contentView.findViewById(IdRes.bg_recycler);
        int space = DensityUtils.dp2px(activity, 4.0F);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new GridSpacingDecoration(0, true, false, space, space));

        bgAdapter = new BgAdapter(activity, new BgAdapter.OnBgSelectListener() {
            @Override
            public int getSelectedResourceIndex() {
                return dataSource.getSelectedBg();
            }

            // Negative resource indices mark the built-in background entries.
            @Override
            public void onBgGroupSelected(BgGroup group) {
                if (group.getResourcesIndex() == -5) {
                    configure.setColorBg(Color.WHITE, false);
                    activity.refreshBackground();
                    // Storing -5 lets getSelectedResourceIndex return it, so the white entry is
                    // drawn as checked.
                    dataSource.setSelectedBg(-5);
                } else if (group.getResourcesIndex() == -6) {
                    configure.setColorBg(Color.BLACK, false);
                    activity.refreshBackground();
                    dataSource.setSelectedBg(-6);
                } else if (group.getResourcesIndex() == -7) {
                    // No selection is stored here; the colour popup stores -7 only when its Done
                    // button is pressed while a preset index is known.
                    new ColorPickerPopup(activity, configure, dataSource).show(listener);
                } else if (group.getResourcesIndex() == -8) {
                    new GradientPickerPopup(activity, configure, dataSource).show(listener);
                } else if (group.getResourcesIndex() == -9) {
                    new TexturePickerPopup(activity, configure, dataSource).show(listener);
                }
            }

            @Override
            public int getSelectedGroupIndex() {
                // Always reports the first group as selected.
                return 0;
            }

            @Override
            public void onResourceGroupSelected(ResourceBean.GroupBean group) {
            }
        }, false);
        recyclerView.setAdapter(bgAdapter);
    }
}
