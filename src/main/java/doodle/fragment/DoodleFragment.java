/*
 * Runs a doodle screen over the editor's current bitmap. A DrawView paints with one shared
 * DoodleConfig, and a color list with a picker header, a texture list, a pen list, an eraser
 * toggle and a size/opacity slider all either write into that config or swap the pen on the
 * DrawView. Choosing the eraser stores the previous pen in savedPen, and any color, texture or
 * opacity pick puts that pen back. DoodleManager reports undo/redo counts through
 * updateButtonStates, and the resulting enabled states decide whether back asks for confirmation
 * and whether save exports anything. initViews relies on activity, which onAttach assigns.
 */
package doodle.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ColorListWithHeaderAdapter;
import app.adapter.IconListAdapter;
import app.adapter.MaterialListAdapter;
import app.photoeditor.dialog.ConfirmCallback;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.concurrent.ThreadPools;
import app.pen.BitmapPen;
import app.pen.BitmapPenStyle;
import app.pen.EraserPen;
import app.pen.Pen;
import base.BaseFragment;
import popup.MenuPopup;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.draw.DrawView;
import common.ViewBitmaps;
import decoration.GridSpacingDecoration;
import app.util2.DensityUtils;
import material.MaterialRepository;
import listener.SeekBarListener;
import color.ColorRepository;
import doodle.DoodleConfig;
import doodle.DoodleManager;
import doodle.PenFactory;

import java.util.List;

/**
 * Fragment that is its own click, seek bar, color picker and DoodleManager listener, so one
 * instance routes every control of the doodle screen.
 */
public class DoodleFragment extends BaseFragment implements View.OnClickListener, DoodleManager.DoodleListener, SeekBarListener, ColorPickerView.ColorPickerListener {
    private DoodlePenPreviewView penPreview;
    private TextView switchLabel;
    private CustomSeekBar sizeSeekBar;
    private TextView sizeText;
    private IconListAdapter penTypeAdapter;
    private ColorListWithHeaderAdapter penSizeAdapter;
    private MaterialListAdapter colorAdapter;
    private DrawView drawView;
    private PhotoEditorActivity activity;
    /**
     * Created once in initViews and swapped onto drawView whenever the eraser button becomes
     * selected.
     */
    private EraserPen eraserPen;
    /**
     * The pen that was active before the eraser was selected. The eraser branch of onClick sets it
     * first, so each restore path, which runs only while the eraser is selected, finds it
     * non-null.
     */
    private Pen savedPen;
    private ImageView eraserButton;
    private View redoButton;
    private View undoButton;
    /**
     * Single config object read by drawView, the slider and the color list, so a change here
     * affects the next stroke.
     */
    private DoodleConfig drawConfig;
    private ColorPickerView colorPicker;
    /**
     * Built lazily on the first tap of switch_label and reused after that.
     */
    private MenuPopup menuPopup;

    @Override
    protected int getLayoutId() {
        return StringIds.fragment_doodle;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Returning true consumes every touch that reaches the root, so those touches never fall
        // through to views underneath this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Untyped list; its items are later cast to BitmapPenStyle when a bitmap pen needs a
        // default texture.
        List materialItems = MaterialRepository.getInstance().getMaterials();
        List<Pen> penList = PenFactory.createPens(activity);
        eraserPen = new EraserPen(activity);
        // 初始化控件
        rootView.findViewById(IdRes.close_button).setOnClickListener(this);
        rootView.findViewById(IdRes.save_button).setOnClickListener(this);
        undoButton = rootView.findViewById(IdRes.undo_button);
        undoButton.setOnClickListener(this);
        // Undo and redo start dimmed and disabled until updateButtonStates reports counts;
        // handleBack and save both read these enabled states.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);

        redoButton = rootView.findViewById(IdRes.redo_button);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        drawView = rootView.findViewById(IdRes.draw_view);
        drawView.setDrawEnable(true);

        // The default color is index 5 of the repository, so that list needs at least six entries.
        // The false flag marks it as a preset color, not a custom one.
        drawConfig = new DoodleConfig()
                .setSmoothing(4)
                .setSpacingRatio(0.3f)
                .setColor(ColorRepository.getInstance(activity).getColors().get(5).getColor(), false)
                .setAlphaProgress(100) // 笔画透明度默认设置成全透明度
                .setMinStrokeWidth(DensityUtils.dp2px(activity, 2)) // 笔画最小尺寸设置成2dp
                .setMaxStrokeWidth(DensityUtils.dp2px(activity, 30)) // 笔画最大尺寸设置成30dp
                .setSizeProgress(20);
        drawView.setDrawConfigure(drawConfig);
        // Takes the first pen from the factory, so PenFactory must return a non-empty list.
        drawView.setPen(penList.get(0));// 设置默认画笔

        Bitmap bitmap = activity.getEditBitmap();// 获取待编辑图片
        drawView.setImageBitmap(bitmap);

        // Registers for undo/redo count callbacks; onDestroyView releases the manager again.
        DoodleManager.getInstance().setListener(this);

        penPreview = rootView.findViewById(IdRes.pen_preview);
        switchLabel = rootView.findViewById(IdRes.switch_label);
        switchLabel.setOnClickListener(this);
        sizeText = rootView.findViewById(IdRes.progress_text);
        sizeSeekBar = rootView.findViewById(IdRes.seek_bar);
        // The slider starts in size mode, and switchLabel's text decides whether later moves edit
        // size or opacity.
        sizeSeekBar.setProgress(drawConfig.getSizeProgress());
        sizeSeekBar.setOnSeekBarChangeListener(this);
        eraserButton = rootView.findViewById(IdRes.eraser_button);
        eraserButton.setOnClickListener(this);
        eraserButton.setSelected(false);
        // 初始化列表
        RecyclerView penSizeList = rootView.findViewById(IdRes.color_list);
        penSizeList.addItemDecoration(new GridSpacingDecoration(0, true, false, DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 4)));
        penSizeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Position 0 is the picker header. Any other position applies a preset color, and if the
        // eraser is on it first restores savedPen so the color lands on a drawing pen.
        penSizeAdapter = new ColorListWithHeaderAdapter(activity, new ColorListWithHeaderAdapter.ColorWithHeaderSelectionListener() {
            @Override
            public void onColorSelected(int position, int color) {
                // the first item opens the color picker
                if (position == 0) {
                    showColorPicker();
                } else {
                    hideColorPicker();
                    if (eraserButton.isSelected()) {
                        eraserButton.setSelected(false);
                        drawView.setPen(savedPen);
                        penTypeAdapter.refreshPens();
                    }
                    // False marks a preset color; onOpacityChanged passes true instead, and
                    // isCustomSelected reports that flag back to the adapter.
                    drawConfig.setColor(color, false);
                    penSizeAdapter.refreshColors();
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
        penSizeList.setAdapter(penSizeAdapter);


        RecyclerView textureList = rootView.findViewById(IdRes.material_list);
        textureList.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(activity, 4), true, false, DensityUtils.dp2px(activity, 4), DensityUtils.dp2px(activity, 4)));
        textureList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new MaterialListAdapter(activity, materialItems, new MaterialListAdapter.MaterialSelectionListener() {
            @Override
            public void onMaterialClicked(BitmapPenStyle style) {
                if (eraserButton.isSelected()) {
                    eraserButton.setSelected(false);
                    drawView.setPen(savedPen);
                    penTypeAdapter.refreshPens();
                }
                // Textures apply only when the active pen, possibly just restored from savedPen,
                // is a BitmapPen; other pens ignore the click.
                if(drawView.getPen() instanceof BitmapPen){
                    ((BitmapPen)drawView.getPen()).setStyle(style);
                }
            }

            @Override
            public BitmapPenStyle getSelectedMaterial() {
                // Null is returned when the active pen is not a BitmapPen, so no texture shows as
                // selected.
                if(drawView.getPen() instanceof BitmapPen){
                    return ((BitmapPen) drawView.getPen()).getStyle();
                }else{
                    return null;
                }
            }
        });
        textureList.setAdapter(colorAdapter);


        RecyclerView iconList = rootView.findViewById(IdRes.pen_list);
        iconList.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(activity, 8), true, false, DensityUtils.dp2px(activity, 8), DensityUtils.dp2px(activity, 8)));
        iconList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        penTypeAdapter = new IconListAdapter(activity, penList, new IconListAdapter.IconSelectionListener() {
            @Override
            public void onIconClicked(Pen pen) {
                hideColorPicker();
                if(pen instanceof BitmapPen){
                    // Bitmap pens get a 30–60dp stroke range and the texture list instead of the
                    // color list. The stored size progress is kept and only the range changes.
                    drawConfig.setMinStrokeWidth(DensityUtils.dp2px(activity, 30)).setMaxStrokeWidth(DensityUtils.dp2px(activity, 60));
                    penSizeList.setVisibility(View.GONE);
                    textureList.setVisibility(View.VISIBLE);
                    BitmapPen bitmapPen = (BitmapPen) pen;
                    // A bitmap pen with no texture yet gets the first material, which needs
                    // materialItems to be non-empty.
                    if(bitmapPen.getStyle()==null){
                        bitmapPen.setStyle((BitmapPenStyle) materialItems.get(0));
                    }
                }else{
                    drawConfig.setMinStrokeWidth(DensityUtils.dp2px(activity, 2)).setMaxStrokeWidth(DensityUtils.dp2px(activity, 30));
                    penSizeList.setVisibility(View.VISIBLE);
                    textureList.setVisibility(View.GONE);
                }
                drawView.setPen(pen);
                // The new pen replaces the eraser directly, so the eraser is only deselected here
                // and savedPen is not restored.
                if (eraserButton.isSelected()) {
                    eraserButton.setSelected(false);
                }
            }

            @Override
            public Pen getSelectedIcon() {
                return drawView.getPen();
            }
        });
        iconList.setAdapter(penTypeAdapter);
        colorPicker = rootView.findViewById(IdRes.color_picker);
        colorPicker.setOnColorPickerChangeListener(this);
    }

    @Override
    public boolean handleBack() {
        // If neither undo nor redo is enabled, it returns false without asking. Otherwise, before
        // confirmation, it shows the dialog and returns true; once confirmed, exitConfirmed is
        // true and it returns false.
        if (!undoButton.isEnabled() && !redoButton.isEnabled()) {
            return false;
        }
        if (!exitConfirmed) {
            showExitDialog(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    DoodleFragment.this.exitConfirmed = true;
                    close();
                }
            });
        }
        return !exitConfirmed;
    }

    @Override
    public void onProgressChanged(com.lfj.common.view.seekbar.SeekBar seekBar, int progress, boolean fromUser) {
        sizeText.setText(String.valueOf(progress));
        // The mode is found by comparing the label text with the size string. In size mode the
        // preview stroke width follows the new size; otherwise only the alpha progress changes.
        if (switchLabel.getText().equals(activity.getString(StringIds2.size))) {
            drawConfig.setSizeProgress(progress);
            penPreview.setPaintStrokeWidth(drawConfig.getStrokeWidth());
        } else {
            drawConfig.setAlphaProgress(progress);
        }
    }


    @Override
    public void updateButtonStates(final int undoCount, final int redoCount) {
        // The update is posted to the UI thread, so the buttons can be changed whichever thread
        // DoodleManager reports from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A count of 0 dims the button to 0.4 alpha and disables it; any positive count
                // restores full alpha and enables it.
                undoButton.setAlpha(undoCount > 0 ? 1f : 0.4f);
                undoButton.setEnabled(undoCount > 0);
                redoButton.setAlpha(redoCount > 0 ? 1f : 0.4f);
                redoButton.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // A value of 0 is ignored. Any other value from the picker is stored as a custom color,
        // after leaving eraser mode the same way a preset color pick does.
        if (opacity != 0) {
            if (eraserButton.isSelected()) {
                eraserButton.setSelected(false);
                drawView.setPen(savedPen);
                penTypeAdapter.refreshPens();
            }
            drawConfig.setColor(opacity, true);
            penSizeAdapter.refreshColors();
        }
    }

    @Override
    public void onStartTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {
        hideColorPicker();
        // The stroke preview is shown only in size mode and only while the thumb is being dragged;
        // onStopTrackingTouch hides it again.
        if (switchLabel.getText().equals(activity.getString(StringIds2.size))) {
            penPreview.setPaintStrokeWidth(drawConfig.getStrokeWidth());
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(com.lfj.common.view.seekbar.SeekBar seekBar) {
        if (switchLabel.getText().equals(activity.getString(StringIds2.size))) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any activity other than PhotoEditorActivity throws ClassCastException here.
        this.activity = (PhotoEditorActivity) context;
    }


    @Override
    public void onClick(View v) {
        hideColorPicker();
        int id = v.getId();
        if (id == IdRes.close_button) {
            close();
        } else if (id == IdRes.undo_button) {
            // DoodleManager returns a cache file path for the previous state, and drawView loads
            // it; redo does the same for the next state.
            drawView.setCacheFilePath(DoodleManager.getInstance().undo());
        } else if (id == IdRes.redo_button) {
            drawView.setCacheFilePath(DoodleManager.getInstance().redo());
        } else if (id == IdRes.save_button) {
            // With undo disabled, save closes without exporting, even if redo is enabled.
            if (!undoButton.isEnabled()) {
                close();
            } else {
                // Setting exitConfirmed before the export makes handleBack return false while the
                // export runs.
                exitConfirmed = true;
                this.activity.showLoading(true);
                // exportBitmap runs on the IO executor, and loading, applying and closing are
                // posted back to the UI thread.
                ThreadPools.getIoExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = drawView.exportBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                activity.applyBitmap(bitmap);
                                close();
                            }
                        });
                    }
                });

            }
        } else if (id == IdRes.switch_label) {
            // The popup listener swaps the label between size and opacity and loads that mode's
            // stored progress into the slider, so each mode keeps its own value.
            if (menuPopup == null) {
                menuPopup = new MenuPopup(activity, new MenuPopup.MenuListener() {
                    @Override
                    public void onItemClick() {
                        if (switchLabel.getText().equals(activity.getString(StringIds2.size))) {
                            switchLabel.setText(activity.getString(StringIds2.opacity));
                            sizeSeekBar.setProgress(drawConfig.getAlphaProgress());
                        } else {
                            switchLabel.setText(activity.getString(StringIds2.size));
                            sizeSeekBar.setProgress(drawConfig.getSizeProgress());
                        }
                    }
                });
            }
            // Marks the current mode in the popup before it is shown.
            if (switchLabel.getText().equals(activity.getString(StringIds2.size))) {
                menuPopup.setSelectedText(activity.getString(StringIds2.size));
            } else {
                menuPopup.setSelectedText(activity.getString(StringIds2.opacity));
            }
            menuPopup.show(v);
        } else if (id == IdRes.eraser_button) {
            // Toggles the eraser. Turning it on saves the current pen and turning it off puts that
            // pen back, and in both cases the pen list is refreshed so its selection matches.
            if (!eraserButton.isSelected()) {
                savedPen = drawView.getPen();
                eraserButton.setSelected(true);
                drawView.setPen(eraserPen);
                penTypeAdapter.refreshPens();
            } else {
                eraserButton.setSelected(false);
                drawView.setPen(savedPen);
                penTypeAdapter.refreshPens();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the manager registered in initViews when the view goes away.
        DoodleManager.getInstance().release();
    }

    public void showColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        // The picker samples colors from a snapshot of the current drawing taken at the moment it
        // opens.
        colorPicker.setCurrentBitmap(ViewBitmaps.capture(drawView));
        colorPicker.startPicking();
    }

    @Override
    public void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
        // Drops the snapshot when the picker hides; every click, slider drag and list pick calls
        // this first.
        colorPicker.setCurrentBitmap(null);
    }

}
