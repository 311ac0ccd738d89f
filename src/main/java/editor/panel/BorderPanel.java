/*
 * Edits the FitView's border color from two color strips and an external color picker, and its
 * width from a seek bar in the editor's root layout. The color's origin is stored on the FitView
 * as two flags beside the color. The picker flag marks a color from applyPickedColor. The palette
 * flag marks a choice in the pickerRecycler strip. Neither flag with a nonzero color marks the
 * ColorRepository strip, and neither flag with color 0 means no border. Every path writes all
 * three values, then refreshes the button highlights and both adapters' selections.
 */
package editor.panel;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ColorAdapter;

import base.BasePanel;

import color.ColorItem;
import color.ColorRepository;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import decoration.GridSpacingDecoration;

import doodle.fragment.EditorController;

import java.util.List;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.StringIds;

import listener.SeekBarListener;

import app.util2.DensityUtils;

public class BorderPanel extends BasePanel implements View.OnClickListener, SeekBarListener {
    private PhotoEditorActivity activity;
    private EditorController editorController;
    private FitView fitView;
    private PanelTabs panelHost;
    private FrameLayout resetButton;
    private FrameLayout confirmButton;
    private ColorButton paletteStyleButton;
    private ColorButton pickerStyleButton;
    private RecyclerView pickerRecycler;
    private RecyclerView paletteRecycler;
    private LinearLayout borderLayout;
    private CustomSeekBar borderWidthSeekBar;
    private ColorAdapter pickerColorAdapter;
    private ColorAdapter paletteColorAdapter;
    /**
     * One drawable is shared as foreground by resetButton and confirmButton. Reset needs the
     * picker flag off and confirm needs it on, so the drawable is never shown on both buttons at
     * once.
     */
    private GradientDrawable selectedBorder;
    private List<ColorItem> colorList;

    public BorderPanel(PhotoEditorActivity activity, EditorController editorController, FitView fitView, PanelTabs panelHost) {
        super(activity);
        this.activity = activity;
        this.editorController = editorController;
        this.fitView = fitView;
        this.panelHost = panelHost;
        // This is built before buildViews because buildViews ends by calling the foreground
        // updaters, which attach this drawable.
        selectedBorder = new GradientDrawable();
        int cornerRadius = DensityUtils.dp2px(activity, 4f);
        int strokeWidth = DensityUtils.dp2px(activity, 2f);
        selectedBorder.setStroke(strokeWidth, ContextCompat.getColor(activity, ColorRes.selectedStroke));
        selectedBorder.setCornerRadius(cornerRadius);
        buildViews();
    }

    /**
     * A ColorRepository color also has both flags off, so the color check is what tells a palette
     * choice apart from the reset state.
     */
    private void updateResetForeground() {
        if (!fitView.isPickerBorderColor() && !fitView.isPaletteBorderColor() && fitView.getBorderColor() == 0) {
            resetButton.setForeground(selectedBorder);
        } else {
            resetButton.setForeground(null);
        }
    }

    /**
     * The confirm button is highlighted while the color came from the external picker.
     * pickerStyleButton then previews that color; otherwise it is given color 0 and false.
     */
    private void updatePickerForeground() {
        if (fitView.isPickerBorderColor()) {
            confirmButton.setForeground(selectedBorder);
            pickerStyleButton.setColor(fitView.getBorderColor(), true);
        } else {
            confirmButton.setForeground(null);
            pickerStyleButton.setColor(0, false);
        }
    }

    /**
     * This writes the exact state that updateResetForeground highlights. The width controls are
     * hidden because updateBorderLayout hides them whenever the color is 0.
     */
    private void resetBorder() {
        fitView.setBorderColor(0);
        fitView.setPickerBorderColor(false);
        fitView.setPaletteBorderColor(false);
        editorController.onBorderChanged();
        updateBorderLayout(false);
        updateResetForeground();
        updatePickerForeground();
        paletteColorAdapter.refreshSelection();
        pickerColorAdapter.refreshSelection();
    }

    /**
     * This is reached through PanelTabs.refreshBorderPanel and swaps the controller's current
     * picker colors into the strip's adapter.
     */
    public void loadColors() {
        colorList = editorController.getPickerColors();
        pickerColorAdapter.setColors(colorList);
    }

    /**
     * With the picker flag on and the palette flag off, both strip adapters' getSelectedColor
     * return 0 after the refresh. The highlight moves to the confirm button.
     */
    public void applyPickedColor(int color) {
        fitView.setBorderColor(color);
        fitView.setPickerBorderColor(true);
        fitView.setPaletteBorderColor(false);
        updateBorderLayout(true);
        updateResetForeground();
        updatePickerForeground();
        paletteColorAdapter.refreshSelection();
        pickerColorAdapter.refreshSelection();
    }

    // Border type 1 is the color border.
    public void updateBorderLayout(boolean visible) {
        // Example: a visible request while the color border shows red displays the layout. The
        // same request after a reset (color 0), or while type 2 is active, hides it.
        if (visible && fitView.getBorderType() == 1 && fitView.getBorderColor() != 0) {
            borderLayout.setVisibility(View.VISIBLE);
        } else {
            borderLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes the bar reports as coming from the user are written to the FitView.
        if (fromUser) {
            fitView.setBorderWidthProgress(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The confirm button changes nothing here; it only asks the controller to open its color
        // picker.
        if (id == IdRes.resetButton) {
            resetBorder();
            updateResetForeground();
        } else if (id == IdRes.confirmButton) {
            editorController.openColorPicker();
        }
    }

    @Override
    public void refresh() {
    }

    public void buildViews() {
        // Buttons and strips come from contentView, but the width layout and seek bar are looked
        // up in the controller's root layout, outside this panel's view.
        contentView = activity.getLayoutInflater().inflate(StringIds.borderPanel, null);
        resetButton = contentView.findViewById(IdRes.resetButton);
        confirmButton = contentView.findViewById(IdRes.confirmButton);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        paletteStyleButton = contentView.findViewById(IdRes.paletteStyleButton);
        paletteStyleButton.setStyle(0);
        pickerStyleButton = contentView.findViewById(IdRes.pickerStyleButton);
        pickerStyleButton.setStyle(1);
        pickerRecycler = contentView.findViewById(IdRes.pickerRecycler);
        paletteRecycler = contentView.findViewById(IdRes.paletteRecycler);
        borderLayout = editorController.getRootLayout().findViewById(IdRes.borderLayout);
        borderWidthSeekBar = editorController.getRootLayout().findViewById(IdRes.borderWidthSeekBar);
        borderWidthSeekBar.setOnSeekBarChangeListener(this);
        borderWidthSeekBar.setProgress(fitView.getBorderWidthProgress());
        colorList = editorController.getPickerColors();
        pickerRecycler.setNestedScrollingEnabled(false);
        pickerRecycler.setFocusableInTouchMode(false);
        pickerRecycler.setHasFixedSize(true);
        pickerRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // A choice in this strip records its origin as the palette flag. getSelectedColor returns
        // the border color only while that flag is on, so this strip shows a selection only for
        // colors it set.
        pickerColorAdapter = new ColorAdapter(activity, colorList, new ColorAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                fitView.setBorderColor(color);
                fitView.setPickerBorderColor(false);
                fitView.setPaletteBorderColor(true);
                editorController.onBorderChanged();
                updateBorderLayout(true);
                updateResetForeground();
                updatePickerForeground();
                pickerColorAdapter.refreshSelection();
                paletteColorAdapter.refreshSelection();
            }

            @Override
            public int getSelectedColor() {
                return fitView.isPaletteBorderColor() ? fitView.getBorderColor() : 0;
            }
        });
        pickerRecycler.setAdapter(pickerColorAdapter);

        // Example: where 8dp is 16px, the decoration gets 16 and 32 as its last two arguments.
        int spacing = DensityUtils.dp2px(activity, 8f);
        paletteRecycler.setNestedScrollingEnabled(false);
        paletteRecycler.setFocusableInTouchMode(false);
        paletteRecycler.setHasFixedSize(true);
        paletteRecycler.addItemDecoration(new GridSpacingDecoration(0, true, false, spacing, spacing * 2));
        paletteRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // This strip marks its choices by clearing both flags. getSelectedColor returns the color
        // only in that state, and after a reset that color is 0.
        paletteColorAdapter = new ColorAdapter(activity, ColorRepository.getInstance(activity).getColors(), new ColorAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                fitView.setBorderColor(color);
                fitView.setPickerBorderColor(false);
                fitView.setPaletteBorderColor(false);
                editorController.onBorderChanged();
                updateBorderLayout(true);
                updateResetForeground();
                updatePickerForeground();
                pickerColorAdapter.refreshSelection();
                paletteColorAdapter.refreshSelection();
            }

            @Override
            public int getSelectedColor() {
                return (!fitView.isPickerBorderColor() && !fitView.isPaletteBorderColor()) ? fitView.getBorderColor() : 0;
            }
        });
        paletteRecycler.setAdapter(paletteColorAdapter);
        // This syncs the highlights with the border the FitView already holds, so it must run
        // after both adapters and buttons are assigned.
        updateResetForeground();
        updatePickerForeground();
    }
}
