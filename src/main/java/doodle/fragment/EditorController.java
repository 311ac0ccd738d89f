package doodle.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import color.ColorItem;
import common.ViewBitmaps;
import editor.panel.BrushTab;
import editor.panel.PanelTabs;

/**
 * The border and frame tool of the photo editor: the photo in a FitView with the border and frame
 * panels (PanelTabs) under it. Colours taken with the picker are kept as the picker colours; done
 * hands the bordered or framed picture to the editor.
 */
public class EditorController extends BaseFragment implements View.OnClickListener, ColorPickerView.ColorPickerListener {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private PanelTabs panelTabs;
    private ColorPickerView colorPicker;
    private final List<ColorItem> pickerColors = new ArrayList<>();
    private int pickedColor;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fit_editor;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(R.id.fit_close).setOnClickListener(this);
        rootView.findViewById(R.id.fit_done).setOnClickListener(this);
        fitView = rootView.findViewById(R.id.fit_view);
        fitView.setBitmap(activity.getCurrentBitmap(), true);
        colorPicker = rootView.findViewById(R.id.fit_color_picker);
        colorPicker.setOnColorPickerChangeListener(this);
        panelTabs = new PanelTabs(activity, this, fitView, new BrushTab(activity));
        FrameLayout panelContainer = rootView.findViewById(R.id.fit_panel_container);
        panelTabs.addTo(panelContainer);
        panelTabs.showIn(panelContainer);
    }

    public View getRootLayout() {
        return rootView;
    }

    /** The colours taken from the picture with the picker, newest first. */
    public List<ColorItem> getPickerColors() {
        return pickerColors;
    }

    /** Lets the user take the border colour from the picture. */
    public void openColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        colorPicker.setCurrentBitmap(ViewBitmaps.capture(fitView));
        colorPicker.startPicking();
    }

    @Override
    public void onPanelValueChanged(int color) {
        pickedColor = color;
    }

    @Override
    public void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
        colorPicker.setCurrentBitmap(null);
        if (pickedColor != 0) {
            pickerColors.add(0, new ColorItem(0, pickedColor));
            panelTabs.refreshBorderPanel();
            panelTabs.applyPickedColor(pickedColor);
            pickedColor = 0;
            onBorderChanged();
        }
    }

    /** The border or frame changed: the picture is drawn again. */
    public void onBorderChanged() {
        fitView.invalidate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fit_close) {
            close();
        } else if (id == R.id.fit_done) {
            Bitmap result = fitView.createBitmap();
            activity.setCurrentBitmap(result);
            close();
        }
    }
}
