package doodle.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import filter.ColorFilter;
import filter.FilterGroup;
import filter.FilterItem;
import photoeditor.adjust.ColorAdjustPanel;
import render.GpuImage;
import tools.FilterLoader;

/**
 * The photo editor's adjust tool: the photo drawn through the GPU filters of ColorAdjustPanel
 * (tone curves first, then brightness, contrast, saturation, hue and temperature); OK hands the
 * filtered photo to the editor.
 */
public class EditorFragment extends BaseFragment implements View.OnClickListener {
    private PhotoEditorActivity activity;
    private final List<FilterItem> filterItems = new ArrayList<>();
    private ImageView photoView;
    private Bitmap filtered;
    private ColorAdjustPanel panel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is the single-photo editor.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_adjust;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        photoView = rootView.findViewById(R.id.editor_adjust_photo);
        photoView.setImageBitmap(activity.getCurrentBitmap());
        rootView.findViewById(R.id.editor_adjust_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.editor_adjust_done).setOnClickListener(this);
        filterItems.clear();
        filterItems.add(new ColorFilter());
        filterItems.addAll(FilterLoader.createAdjustFilters(activity));
        panel = new ColorAdjustPanel(activity, this);
        panel.attach((ViewGroup) rootView.findViewById(R.id.contentLayout));
    }

    public View getRootView() {
        return rootView;
    }

    /** The filters the panel sets, in the order they are drawn. */
    public List<FilterItem> getFilterItems() {
        return filterItems;
    }

    /** Draws the editor's photo through the filters and shows it. */
    public void applyFilter() {
        GpuImage gpuImage = new GpuImage(activity);
        gpuImage.setImage(activity.getCurrentBitmap());
        gpuImage.setFilter(new FilterGroup(new ArrayList<>(filterItems)));
        filtered = gpuImage.getFilteredBitmap();
        photoView.setImageBitmap(filtered);
    }

    @Override
    public boolean onBackPressed() {
        return panel != null && panel.hidePanelIfShown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editor_adjust_done && filtered != null) {
            activity.setCurrentBitmap(filtered);
        }
        close();
    }
}
