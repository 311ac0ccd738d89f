/*
 * Runs the doodle drawing panel: it binds the stroke toolbar to a shared DoodleConfig and a
 * DrawView, and switches between pens, colors, bitmap materials and an eraser. Pen, color and
 * material choices all write into drawConfig or the DrawView's current pen. The adapters then read
 * those values back to highlight the selection. DoodleManager keeps the undo/redo history and
 * reports counts through updateUndoRedo, which drives the enabled state of the undo and redo
 * buttons. onBackPressed uses that state to decide whether to ask before discarding strokes.
 * initViews must run before any other method, because every field used later is assigned there.
 */
package photoeditor.template;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ColorListWithHeaderAdapter;
import app.adapter.IconListAdapter;
import app.adapter.MaterialListAdapter;

import color.ColorRepository;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.lfj.draw.DrawView;

import decoration.GridSpacingDecoration;
import app.photoeditor.dialog.ChoiceDialog;
import app.photoeditor.dialog.ConfirmCallback;
import doodle.DoodleConfig;
import doodle.DoodleManager;
import doodle.PenFactory;

import java.util.List;

import listener.SeekBarListener;
import material.MaterialRepository;
import base.BasePanel;
import app.pen.BitmapPen;
import app.pen.BitmapPenStyle;
import app.pen.EraserPen;
import app.pen.Pen;
import popup.MenuPopup;
import res.R;
import util.ClickUtils;
import app.util2.DensityUtils;

public class DoodlePenPanel extends BasePanel implements View.OnClickListener, 
        DoodleManager.DoodleListener, SeekBarListener {

    private TemplateActivity activity;
    private View rootView;
    private View undoView;
    private View redoView;
    private ImageView toggleView;
    private CustomSeekBar seekBar;
    private TextView valueText;
    private MaterialListAdapter colorAdapter;
    private IconListAdapter penTypeAdapter;
    private ColorListWithHeaderAdapter strokeAdapter;
    private DrawView drawView;
    /**
     * Pen that was active before the eraser toggle was switched on; it is restored when the toggle
     * is turned off or when a color or material is picked.
     */
    private Pen savedPen;
    private EraserPen eraserPen;
    /**
     * Shared, mutable drawing settings; the same instance is handed to drawView, so later setter
     * calls change the strokes that follow without re-registering it.
     */
    private DoodleConfig drawConfig;
    private DoodlePenPreviewView previewView;
    private MenuPopup labelPopup;
    private TextView modeLabel;

    public DoodlePenPanel(TemplateActivity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    /**
     * Asks for confirmation before discarding strokes, and only when ClickUtils.canClick() allows
     * it. On confirm the history is cleared, the cache path is reset to null and the menu closes
     * without applying the drawing.
     */
    private void showClearDialog() {
        if (ClickUtils.canClick()) {
            ChoiceDialog dialog = new ChoiceDialog(activity);
            dialog.setListener(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    DoodleManager.getInstance().clear();
                    drawView.setCacheFilePath(null);
                    activity.closeMenu();
                }
            });
            dialog.show();
        }
    }

    /**
     * Wires every control to drawConfig and drawView. It requires PenFactory to return at least
     * one pen and MaterialRepository at least one material, since index 0 of each is read.
     */
    public void initViews() {
        List<BitmapPenStyle> materials = MaterialRepository.getInstance().getMaterials();
        List<Pen> penStyles = PenFactory.createPens(activity);
        eraserPen = new EraserPen(activity);
        
        rootView = activity.findViewById(R.id.container_fl_stroke);
        // Consume all touches on the container
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes each touch on the container, so touches inside the panel
                // do not reach the views underneath it.
                return true;
            }
        });
        
        View backView = rootView.findViewById(R.id.back_top_view);
        backView.setOnClickListener(this);
        
        View doneView = rootView.findViewById(R.id.done_top_view);
        doneView.setOnClickListener(this);
        
        undoView = rootView.findViewById(R.id.undo_view);
        undoView.setOnClickListener(this);
        // Undo and redo start dimmed and disabled; they turn on only when DoodleManager reports a
        // positive count through updateUndoRedo.
        undoView.setAlpha(0.4f);
        undoView.setEnabled(false);
        
        redoView = rootView.findViewById(R.id.redo_view);
        redoView.setOnClickListener(this);
        redoView.setAlpha(0.4f);
        redoView.setEnabled(false);
        
        drawView = activity.findViewById(R.id.draw_view);
        // The default is a 2–30 dp width range at size progress 20, full alpha, and the preset
        // color at index 5 marked as non-custom.
        DoodleConfig defaultConfig = new DoodleConfig()
                .setSmoothness(4.0f)
                .setWidthRatio(0.3f)
                .setColor(ColorRepository.getInstance(activity).getColors().get(5).getColor(), false)
                .setAlphaProgress(100)
                .setMinStrokeWidth(DensityUtils.dpToPx(activity, 2.0f))
                .setMaxStrokeWidth(DensityUtils.dpToPx(activity, 30.0f))
                .setSizeProgress(20);
        drawConfig = defaultConfig;
        drawView.setDrawConfigure(drawConfig);
        drawView.setPen(penStyles.get(0));
        // Registers this panel so history changes call updateUndoRedo.
        DoodleManager.getInstance().setListener(this);
        previewView = activity.findViewById(R.id.stroke_preview);
        
        modeLabel = contentView.findViewById(R.id.mode_label);
        modeLabel.setOnClickListener(this);
        
        valueText = contentView.findViewById(R.id.tv_progress);
        seekBar = contentView.findViewById(R.id.seek_bar);
        // The seek bar starts on the size value, so it matches the size mode that the label text
        // selects in onProgressChanged.
        seekBar.setProgress(drawConfig.getSizeProgress());
        seekBar.setOnSeekBarChangeListener(this);
        
        toggleView = contentView.findViewById(R.id.switch_view);
        toggleView.setOnClickListener(this);
        toggleView.setSelected(false);
        
        RecyclerView strokeRecycler = contentView.findViewById(R.id.rv_stroke);
        int spacing = DensityUtils.dpToPx(activity, 4.0f);
        strokeRecycler.addItemDecoration(new GridSpacingDecoration(0, true, false, spacing, spacing));
        strokeRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        strokeAdapter = new ColorListWithHeaderAdapter(activity, new ColorListWithHeaderAdapter.ColorWithHeaderSelectionListener() {
            
            @Override
            public void onColorSelected(int index, int color) {
                // Position 0 is the header entry that opens the color picker; every other position
                // is a preset color.
                if (index == 0) {
                    activity.showColorPicker();
                } else {
                    activity.hideColorPicker();
                    // Picking a color while the eraser is active switches back to the saved pen
                    // first, so the new color is not applied while erasing.
                    if (toggleView.isSelected()) {
                        toggleView.setSelected(false);
                        drawView.setPen(savedPen);
                        penTypeAdapter.refreshSelection();
                    }
                    // The false flag marks a preset color, so isCustomSelected stays false and the
                    // header is not highlighted.
                    drawConfig.setColor(color, false);
                    strokeAdapter.refreshSelection();
                }
            }

            @Override
            public int getSelectedColor() {
                return drawConfig.getColor();
            }

            @Override
            public boolean isCustomSelected() {
                return drawConfig.isCustomColor();
            }
        });
        strokeRecycler.setAdapter(strokeAdapter);
        
        int colorSpacing = DensityUtils.dpToPx(activity, 4.0f);
        RecyclerView colorRecycler = contentView.findViewById(R.id.rv_color);
        colorRecycler.addItemDecoration(new GridSpacingDecoration(colorSpacing, true, false, colorSpacing, colorSpacing));
        colorRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        colorAdapter = new MaterialListAdapter(activity, materials, new MaterialListAdapter.MaterialSelectionListener() {
            
            @Override
            public void onMaterialClicked(BitmapPenStyle style) {
                if (toggleView.isSelected()) {
                    toggleView.setSelected(false);
                    drawView.setPen(savedPen);
                    penTypeAdapter.refreshSelection();
                }
                // A material is applied only when the current pen is a BitmapPen; for other pens
                // the click just leaves eraser mode.
                if (drawView.getPen() instanceof BitmapPen) {
                    ((BitmapPen) drawView.getPen()).loadBitmaps(style);
                }
            }

            @Override
            public BitmapPenStyle getSelectedMaterial() {
                if (drawView.getPen() instanceof BitmapPen) {
                    return ((BitmapPen) drawView.getPen()).getStyle();
                }
                // No material is reported as selected while a non-bitmap pen is active.
                return null;
            }
        });
        colorRecycler.setAdapter(colorAdapter);
        
        int penSpacing = DensityUtils.dpToPx(activity, 8.0f);
        RecyclerView penTypeRecycler = contentView.findViewById(R.id.rv_pen_type);
        penTypeRecycler.addItemDecoration(new GridSpacingDecoration(penSpacing, true, false, penSpacing, penSpacing));
        penTypeRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        penTypeAdapter = new IconListAdapter(activity, penStyles, new IconListAdapter.IconSelectionListener() {
            
            @Override
            public void onIconClicked(Pen newPen) {
                activity.hideColorPicker();
                // Bitmap pens use a wider 30–60 dp range and show the material list instead of the
                // color list. Other pens go back to 2–30 dp with the color list shown.
                if (newPen instanceof BitmapPen) {
                    drawConfig.setMinStrokeWidth(DensityUtils.dpToPx(activity, 30.0f))
                            .setMaxStrokeWidth(DensityUtils.dpToPx(activity, 60.0f));
                    strokeRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.VISIBLE);
                    
                    BitmapPen bitmapPen = (BitmapPen) newPen;
                    // A bitmap pen with no style yet gets the first material, so it never draws
                    // with an empty style.
                    if (bitmapPen.getStyle() == null) {
                        bitmapPen.loadBitmaps(materials.get(0));
                    }
                } else {
                    drawConfig.setMinStrokeWidth(DensityUtils.dpToPx(activity, 2.0f))
                            .setMaxStrokeWidth(DensityUtils.dpToPx(activity, 30.0f));
                    strokeRecycler.setVisibility(View.VISIBLE);
                    colorRecycler.setVisibility(View.GONE);
                }
                drawView.setPen(newPen);
                // Choosing a pen leaves eraser mode; savedPen is not updated here, because the
                // next eraser toggle captures the current pen again.
                if (toggleView.isSelected()) {
                    toggleView.setSelected(false);
                }
            }

            @Override
            public Pen getSelectedIcon() {
                return drawView.getPen();
            }
        });
        penTypeRecycler.setAdapter(penTypeAdapter);
    }

    /**
     * Applies a color from the picker; the true flag marks it custom, so the header entry shows as
     * selected in the color list.
     */
    public void applyStroke(int color) {
        if (toggleView.isSelected()) {
            toggleView.setSelected(false);
            drawView.setPen(savedPen);
            penTypeAdapter.refreshSelection();
        }
        drawConfig.setColor(color, true);
        strokeAdapter.refreshSelection();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));
        if (modeLabel.getText().equals(activity.getString(R.string.stroke_length))) {
            drawConfig.setSizeProgress(progress);
            previewView.setPaintStrokeWidth(drawConfig.getStrokeWidth());
        } else {
            drawConfig.setAlphaProgress(progress);
        }
    }

    @Override
    public void updateUndoRedo(final int undoCount, final int redoCount) {
        // The UI change is posted with runOnUiThread, so DoodleManager may report from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A zero count dims the button to 0.4 alpha and disables it. For example,
                // undoCount 3 and redoCount 0 enable undo at full alpha and leave redo dimmed.
                undoView.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
                undoView.setEnabled(undoCount > 0);
                redoView.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
                redoView.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public int getPanelHeight() {
        return DensityUtils.dpToPx(activity, 160.0f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.panel_stroke_draw;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.hideColorPicker();
        // The stroke preview appears only while dragging in size mode, and it starts at the
        // current width.
        if (modeLabel.getText().equals(activity.getString(R.string.stroke_length))) {
            previewView.setPaintStrokeWidth(drawConfig.getStrokeWidth());
            previewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (modeLabel.getText().equals(activity.getString(R.string.stroke_length))) {
            previewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every click closes the color picker first, whichever control was pressed.
        activity.hideColorPicker();
        int id = view.getId();
        if (id == R.id.back_top_view) {
            activity.onBackPressed();
        } else if (id == R.id.undo_view) {
            // Undo and redo both hand DrawView the cache path that DoodleManager returns for the
            // new history position.
            drawView.setCacheFilePath(DoodleManager.getInstance().undo());
        } else if (id == R.id.redo_view) {
            drawView.setCacheFilePath(DoodleManager.getInstance().redo());
        } else if (id == R.id.done_top_view) {
            // Done clears the history, applies the drawing to the DrawView, then closes the menu.
            DoodleManager.getInstance().clear();
            drawView.applyDrawing();
            activity.closeMenu();
        } else if (id == R.id.mode_label) {
            // The popup is created on first use and reused afterwards.
            if (labelPopup == null) {
                labelPopup = new MenuPopup(activity, new MenuPopup.MenuListener() {
                    @Override
                    public void onItemClick() {
                        // Choosing the popup item flips the label between the two modes and moves
                        // the seek bar to the stored progress for the new mode.
                        if (modeLabel.getText().equals(activity.getString(R.string.stroke_length))) {
                            modeLabel.setText(activity.getString(R.string.stroke_width));
                            seekBar.setProgress(drawConfig.getAlphaProgress());
                        } else {
                            modeLabel.setText(activity.getString(R.string.stroke_length));
                            seekBar.setProgress(drawConfig.getSizeProgress());
                        }
                    }
                });
            }
            
            if (modeLabel.getText().equals(activity.getString(R.string.stroke_length))) {
                labelPopup.setSelectedText(activity.getString(R.string.stroke_length));
            } else {
                labelPopup.setSelectedText(activity.getString(R.string.stroke_width));
            }
            labelPopup.show(view);
        } else if (id == R.id.switch_view) {
            // Toggle between the eraser and the previously used pen
            if (!toggleView.isSelected()) {
                savedPen = drawView.getPen();
                toggleView.setSelected(true);
                drawView.setPen(eraserPen);
                penTypeAdapter.refreshSelection();
            } else {
                toggleView.setSelected(false);
                drawView.setPen(savedPen);
                penTypeAdapter.refreshSelection();
            }
        }
    }

    @Override
    public void hidePanel() {
        rootView.setVisibility(View.GONE);
        // Drawing is turned off while the panel is hidden and turned back on in showPanel.
        drawView.setDrawEnable(false);
    }

    @Override
    public boolean onBackPressed() {
        // With both buttons disabled there is nothing to undo or redo, so the history is cleared
        // and false lets the caller handle back. Otherwise the confirm dialog is shown and true
        // consumes the event.
        if (!undoView.isEnabled() && !redoView.isEnabled()) {
            DoodleManager.getInstance().clear();
            drawView.setCacheFilePath(null);
            return false;
        } else {
            showClearDialog();
            return true;
        }
    }

    @Override
    public void showPanel() {
        rootView.setVisibility(View.VISIBLE);
        drawView.setDrawEnable(true);
    }
}
