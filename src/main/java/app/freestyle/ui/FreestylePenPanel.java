/*
 * Runs the freehand doodle panel over a DrawView. It builds one DoodleConfig, sets up three rows
 * (colors, pen types and bitmap styles), a seek bar, an eraser toggle and undo, redo, clear and
 * back buttons. Selections either change drawConfig or call drawView.setPen, then refresh
 * adapters, which read the current state back through their listener getters. savedPen keeps the
 * pen that was active when the eraser was switched on. The eraser toggle, color, style and opacity
 * paths put it back. As a DoodleManager listener, the panel turns undo and redo counts into button
 * enablement, and handleBack uses that enablement to decide whether to confirm before discarding.
 */
package app.freestyle.ui;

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
import app.photoeditor.dialog.ChoiceDialog;
import app.photoeditor.dialog.ConfirmCallback;
import app.pen.BitmapPen;
import app.pen.BitmapPenStyle;
import app.pen.EraserPen;
import app.pen.Pen;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import popup.MenuPopup;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import com.lfj.draw.DrawView;
import base.BasePanel;
import decoration.GridSpacingDecoration;
import util.ClickUtils;
import app.util2.DensityUtils;
import material.MaterialRepository;
import listener.SeekBarListener;
import doodle.DoodleConfig;
import doodle.DoodleManager;
import doodle.PenFactory;

import java.util.List;

/**
 * 自由风格画笔面板
 */
public class FreestylePenPanel extends BasePanel
        implements View.OnClickListener, DoodleManager.DoodleListener, SeekBarListener {
    private FreestyleActivity activity;
    private DrawView drawView;
    private View panelView;

    private TextView modeLabel;
    private TextView valueLabel;
    private CustomSeekBar sizeSeekBar;
    private DoodlePenPreviewView penPreview;
    private View undoButton;
    private View redoButton;
    private ImageView penToggle; // 橡皮擦切换按钮
    private MenuPopup modePopup;
    private ColorListWithHeaderAdapter penTypeAdapter;
    private IconListAdapter penBrushAdapter;
    private MaterialListAdapter penColorAdapter;

    /**
     * One instance is handed to drawView in initViews, and every later size, opacity and color
     * change is made on this same object.
     */
    private DoodleConfig drawConfig;
    /**
     * Created once and reused each time the eraser toggle is switched on.
     */
    private EraserPen eraserPen;
    // 缓存用户选中的笔的类型
    private Pen savedPen;

    /**
     * initViews uses rootView, so it can only run after the BasePanel constructor returns.
     */
    public FreestylePenPanel(FreestyleActivity activity, DrawView drawView) {
        super(activity);
        this.activity = activity;
        this.drawView = drawView;
        initViews();
    }

    /**
     * Goes on only when ClickUtils.isFastClick() returns true. Confirming clears DoodleManager
     * history, drops the draw view's cache path and closes the panel. Dismissing leaves everything
     * as it was.
     */
    private void showClearDialog() {
        if (!ClickUtils.isFastClick()) {
            return;
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(activity);
        choiceDialog.setListener(new ConfirmCallback() {
            @Override
            public void onConfirm() {
                DoodleManager.getInstance().clear();
                drawView.setCacheFilePath(null);
                activity.closePanel();
            }
        });
        choiceDialog.show();
    }

    /**
     * Order matters here: penList, penStyles and drawConfig are built before the listeners that
     * capture them. drawConfig is applied to drawView before the first pen is set.
     */
    public void initViews() {
        // 获取位图画笔样式列表
        List<BitmapPenStyle> penStyles = MaterialRepository.getInstance().getMaterials();
        // 获取画笔类型
        List<Pen> penList = PenFactory.createPens(activity);
        eraserPen = new EraserPen(activity);

        // 拦截面板触摸事件
        panelView = activity.findViewById(IdRes.doodle_layout);
        // Returning true consumes every touch on the panel, so touches do not fall through to the
        // views beneath it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // 初始化操作按钮（返回/清屏/撤销/重做）
        panelView.findViewById(IdRes.btn_back).setOnClickListener(this);
        panelView.findViewById(IdRes.btn_clear).setOnClickListener(this);
        undoButton = panelView.findViewById(IdRes.btn_undo);
        undoButton.setOnClickListener(this);
        // Undo and redo start dimmed (alpha 0.4) and disabled until updateUndoRedo reports a count
        // above zero.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = panelView.findViewById(IdRes.btn_redo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        // 默认配置：硬度/颜色/透明度/线条大小
        drawConfig = new DoodleConfig()
                .setBaseWidth(4f)
                .setHardness(0.3f)
                .setColor(ColorRepository.getInstance(activity).getColors().get(5).getColor(), false)
                .setOpacity(100)
                .setMinSize(DensityUtils.dpToPx(activity, 2))
                .setMaxSize(DensityUtils.dpToPx(activity, 30))
                .setSize(20);
        // The default color is index 5 of the color repository, so that list needs at least six
        // entries. The pen set next is the first one from PenFactory, so penList must not be
        // empty.
        drawView.setDrawConfigure(drawConfig);
        drawView.setPen(penList.get(0));
        // Registers for undo and redo count callbacks handled in updateUndoRedo.
        DoodleManager.getInstance().addListener(this);

        // 透明度/尺寸预览
        penPreview = activity.findViewById(IdRes.pen_preview);

        // Mode label (opacity / size toggle)
        modeLabel = rootView.findViewById(IdRes.tv_mode);
        modeLabel.setOnClickListener(this);

        // 进度值
        valueLabel = rootView.findViewById(IdRes.tv_value);

        // seekBar
        sizeSeekBar = rootView.findViewById(IdRes.seek_bar);
        // The seek bar starts at the opacity value (100). onProgressChanged treats any label text
        // other than the size string as opacity mode.
        sizeSeekBar.setProgress(drawConfig.getOpacity());
        sizeSeekBar.setOnSeekBarChangeListener(this);

        // 橡皮/画笔切换
        penToggle = rootView.findViewById(IdRes.btn_eraser);
        penToggle.setOnClickListener(this);
        penToggle.setSelected(false);

        // 初始化颜色列表
        RecyclerView penTypeRecycler = rootView.findViewById(IdRes.recycler_color);
        int penTypeSpacing = DensityUtils.dpToPx(activity, 4);
        penTypeRecycler.addItemDecoration(new GridSpacingDecoration(0, true, false, penTypeSpacing, penTypeSpacing));
        penTypeRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Position 0 is the header entry. It calls activity.clearPen and leaves drawConfig's color
        // untouched.
        penTypeAdapter = new ColorListWithHeaderAdapter(activity, new ColorListWithHeaderAdapter.ColorWithHeaderSelectionListener() {
            @Override
            public void onColorSelected(int position, int colorValue) {
                // 先判断下是不是第一个
                if (position == 0) {
                    activity.clearPen();
                    return;
                }
                // 隐藏面板
                activity.hideAllPanels();
                // Picking a color while erasing switches back to the pen saved when the eraser was
                // turned on, so the new color is drawn rather than erased.
                if (penToggle.isSelected()) {
                    penToggle.setSelected(false);
                    drawView.setPen(savedPen);
                    penBrushAdapter.refreshSelection();
                }
                // Passes false as the second argument. applyOpacity passes true, and the adapter
                // reads that state back through isCustomSelected.
                drawConfig.setColor(colorValue, false);
                penTypeAdapter.refreshSelection();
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
        penTypeRecycler.setAdapter(penTypeAdapter);

        // 初始化笔的类型
        int margin = DensityUtils.dpToPx(activity, 4);
        int penMargin = DensityUtils.dpToPx(activity, 8);
        RecyclerView penBrushRecycler = rootView.findViewById(IdRes.recycler_pen);
        penBrushRecycler.addItemDecoration(new GridSpacingDecoration(penMargin, true, false, penMargin, penMargin));
        penBrushRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Looked up before the pen adapter is built so its listener can switch this row's
        // visibility.
        RecyclerView imageDetailRecycler = rootView.findViewById(IdRes.recycler_style);
        penBrushAdapter = new IconListAdapter(activity, penList, new IconListAdapter.IconSelectionListener() {
            @Override
            public void onIconClicked(Pen entry) {
                // Hide other panels
                activity.hideAllPanels();

                // Bitmap pens draw in a 30–60dp range and show the style row instead of the color
                // row. A bitmap pen with no style yet loads the first entry of penStyles, so that
                // list must not be empty.
                if (entry instanceof BitmapPen) {
                    // stroke size range
                    drawConfig.setMinSize(DensityUtils.dpToPx(activity, 30))
                            .setMaxSize(DensityUtils.dpToPx(activity, 60));
                    penTypeRecycler.setVisibility(View.GONE);
                    imageDetailRecycler.setVisibility(View.VISIBLE);
                    BitmapPen bitmapPen = (BitmapPen) entry;
                    if (bitmapPen.getStyle() == null) {
                        bitmapPen.loadBitmaps(penStyles.get(0));
                    }
                } else {
                    // Normal pen
                    drawConfig.setMinSize(DensityUtils.dpToPx(activity, 2))
                            .setMaxSize(DensityUtils.dpToPx(activity, 30));
                    penTypeRecycler.setVisibility(View.VISIBLE);
                    imageDetailRecycler.setVisibility(View.GONE);
                }

                drawView.setPen(entry);
                // Choosing a pen type leaves eraser mode without restoring savedPen, because entry
                // replaces it.
                if (penToggle.isSelected()) {
                    penToggle.setSelected(false);
                }
            }

            @Override
            public Pen getSelectedIcon() {
                return drawView.getPen();
            }
        });
        penBrushRecycler.setAdapter(penBrushAdapter);

        // bitmap pen style adapter
        imageDetailRecycler.addItemDecoration(new GridSpacingDecoration(margin, true, false, margin, margin));
        imageDetailRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        penColorAdapter = new MaterialListAdapter(activity, penStyles, new MaterialListAdapter.MaterialSelectionListener() {
            @Override
            public void onMaterialClicked(BitmapPenStyle materialItem) {
                // 如果当前使用了橡皮擦
                if (penToggle.isSelected()) {
                    penToggle.setSelected(false);
                    drawView.setPen(savedPen);
                    penBrushAdapter.refreshSelection();
                }
                // Load bitmaps if current pen is a BitmapPen
                if (drawView.getPen() instanceof BitmapPen) {
                    ((BitmapPen) drawView.getPen()).loadBitmaps(materialItem);
                }
            }

            @Override
            public BitmapPenStyle getSelectedMaterial() {
                // Yields null whenever the current pen is not a BitmapPen, for example while the
                // eraser is active.
                if (drawView.getPen() instanceof BitmapPen) {
                    return ((BitmapPen) drawView.getPen()).getStyle();
                }
                return null;
            }
        });
        imageDetailRecycler.setAdapter(penColorAdapter);
    }

    /**
     * Leaves eraser mode the same way a color pick does, then sets the value as the color with
     * true as the flag, unlike the false used by the color row.
     */
    public void applyOpacity(int opacity) {
        if (penToggle.isSelected()) {
            penToggle.setSelected(false);
            drawView.setPen(savedPen);
            penBrushAdapter.refreshSelection();
        }
        drawConfig.setColor(opacity, true);
        penTypeAdapter.refreshSelection();
    }

    /**
     * 进度条刷新回调
     * 处理值改变
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueLabel.setText(String.valueOf(progress));
        // The mode is found by comparing the label's text with the localized size string.
        // onStartTracking, onStopTracking and the mode popup use the same test.
        if (modeLabel.getText().equals(activity.getString(StringIds2.size))) {
            drawConfig.setSize(progress);
            // The preview takes drawConfig's derived stroke width, not the raw progress value.
            penPreview.setPaintStrokeWidth(drawConfig.getStrokeWidth());
        } else {
            drawConfig.setOpacity(progress);
        }
    }

    @Override
    public void updateUndoRedo(final int undoCount, final int redoCount) {
        // 在主线程里操作
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Enablement is what handleBack checks later: zero undo and zero redo means there
                // is nothing to confirm.
                undoButton.setAlpha(undoCount > 0 ? 1 : 0.4f);
                undoButton.setEnabled(undoCount > 0);
                redoButton.setAlpha(redoCount > 0 ? 1 : 0.4f);
                redoButton.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public int getPanelHeight() {
        return DensityUtils.dpToPx(activity, 160);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.layout_pen_panel;
    }

    @Override
    public void onStartTracking(SeekBar seekBar) {
        // The stroke preview appears only while dragging in size mode, and onStopTracking hides it
        // again.
        activity.hideAllPanels();
        if (modeLabel.getText().equals(activity.getString(StringIds2.size))) {
            penPreview.setPaintStrokeWidth(drawConfig.getStrokeWidth());
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTracking(SeekBar seekBar) {
        if (modeLabel.getText().equals(activity.getString(StringIds2.size))) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click hides the other panels first, whatever the button.
        activity.hideAllPanels();
        int viewId = v.getId();
        if (viewId == IdRes.btn_back) {
            activity.onBackPressed();
        } else if (viewId == IdRes.btn_undo) {
            // undo and redo return the path that becomes the draw view's cache file.
            drawView.setCacheFilePath(DoodleManager.getInstance().undo());
        } else if (viewId == IdRes.btn_redo) {
            drawView.setCacheFilePath(DoodleManager.getInstance().redo());
        } else if (viewId == IdRes.btn_clear) {
            // The clear button clears at once with no dialog, unlike the back path through
            // showClearDialog.
            DoodleManager.getInstance().clear();
            drawView.clearAll();
            activity.closePanel();
        } else if (viewId == IdRes.tv_mode) {
            // The popup is created on first use and reused afterwards. Its item flips the mode:
            // for example, with the label showing size, a tap sets it to opacity and moves the
            // seek bar to drawConfig.getOpacity().
            if (modePopup == null) {
                modePopup = new MenuPopup(activity, new MenuPopup.MenuListener() {
                    @Override
                    public void onItemClick() {
                        if (modeLabel.getText().equals(activity.getString(StringIds2.size))) {
                            modeLabel.setText(activity.getString(StringIds2.opacity));
                            sizeSeekBar.setProgress(drawConfig.getOpacity());
                        } else {
                            modeLabel.setText(activity.getString(StringIds2.size));
                            sizeSeekBar.setProgress(drawConfig.getSize());
                        }
                    }
                });
            }
            // The popup title shows the mode currently in effect.
            if (modeLabel.getText().equals(activity.getString(StringIds2.size))) {
                modePopup.setTitle(activity.getString(StringIds2.size));
            } else {
                modePopup.setTitle(activity.getString(StringIds2.opacity));
            }
            modePopup.show(v);
        } else if (viewId == IdRes.btn_eraser) {
            // 切换橡皮擦
            if (!penToggle.isSelected()) {
                savedPen = drawView.getPen();
                penToggle.setSelected(true);
                drawView.setPen(eraserPen);
                penBrushAdapter.refreshSelection();
            } else {
                penToggle.setSelected(false);
                drawView.setPen(savedPen);
                penBrushAdapter.refreshSelection();
            }
        }
    }

    @Override
    public void hidePanel() {
        // Showing the bottom layout again and turning off drawing reverses showPanel step for
        // step.
        activity.findViewById(IdRes.bottom_layout).setVisibility(View.VISIBLE);
        panelView.setVisibility(View.GONE);
        drawView.setDrawEnable(false);
    }

    /**
     * 点击手机返回键的监听
     */
    @Override
    public boolean handleBack() {
        // With any history present, back shows the discard dialog and returns true to consume the
        // key. Otherwise history and cache path are cleared and false lets normal back handling go
        // on.
        if (undoButton.isEnabled() || redoButton.isEnabled()) {
            showClearDialog();
            return true;
        }
        DoodleManager.getInstance().clear();
        drawView.setCacheFilePath(null);
        return false;
    }

    @Override
    public void showPanel() {
        activity.findViewById(IdRes.bottom_layout).setVisibility(View.GONE);
        panelView.setVisibility(View.VISIBLE);
        drawView.setDrawEnable(true);
    }
}
