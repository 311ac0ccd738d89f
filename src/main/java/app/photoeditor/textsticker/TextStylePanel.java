/*
 * Drives a style panel for the current text sticker, with four modes (color, stroke, letter
 * spacing, shadow), a horizontal color list and up to four seek bars. refreshPanel reads the
 * sticker and sets the list, its scroll position, the visible bar groups and their enabled state
 * for the checked mode. List clicks, seek bar drags and applyStyle write values back to the
 * sticker and invalidate the StickerView. Undo history for the picker and drag paths shares one
 * pending StickerSnapshot in beforeState: beginEdit or onStartTrackingTouch captures the "before"
 * state, and commitChanges or onStopTrackingTouch captures the "after" state and records it. For
 * that reason commitChanges runs before each new session, so a session that is still open gets its
 * own entry.
 */
package app.photoeditor.textsticker;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;

import history.HistoryManager;
import history.StickerSnapshot;

import base.BasePanel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.ColorGradientButton;
import com.prisario.photoeditor.view.TextViewIndicator;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.radio.RadioCustomGroup;
import com.lfj.common.view.radio.RadioTextView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import sticker.TextSticker;
import sticker.TextStickerUtils;

import tool.StickerEditor;

import tools.LayoutDirection;

import callbacks.PositionCallback;
import callbacks.SelectionListener;

import decoration.GridSpacingDecoration;

import util.ColorUtils;
import app.util2.DensityUtils;
import util.ScreenUtils;

import listener.SeekBarListener;

import color.ColorItem;
import color.ColorRepository;

/**
 * 文字贴纸样式配置面板（描边、颜色、间距、阴影等）。
 * 滚动指示器的选中状态根据 RecyclerView 的滚动位置切换。
 */
public class TextStylePanel extends BasePanel implements View.OnClickListener, SeekBarListener, SelectionListener {

    // ==================== 颜色数据 ====================
    // RecyclerView 数据源：阴影模式使用 darkColors，其余模式使用 lightColors
    private List<ColorItem> darkColors = new ArrayList<>();
    /**
     * Filled in bindData as two ColorItem(0, 0) placeholders at index 0 and 1, followed by the
     * repository's secondary colors. Until bindData runs, both lists are empty and the adapter
     * shows no items.
     */
    private List<ColorItem> lightColors = new ArrayList<>();

    // ==================== Fields ====================

    // UI 容器
    private RadioCustomGroup radioGroup;
    /**
     * isChecked on these buttons decides the mode in every handler. Their selected state is a
     * separate flag, set by updateRadioStates from the sticker's own mode tests.
     */
    private RadioTextView rbColor, rbStroke, rbLetterSpacing, rbShadow;
    /**
     * Group use by mode: the first holds color opacity, stroke width or shadow radius. The second
     * holds gradient width and appears in stroke mode only. The third holds letter spacing, and
     * the fourth holds shadow opacity.
     */
    private LinearLayout firstPanel, secondPanel, thirdPanel, fourthPanel;

    // 滚动指示器（阴影模式下隐藏）
    private TextViewIndicator firstIndicator, secondIndicator;

    /**
     * tvValue4 does not show the raw progress; onProgressChanged scales it by 360/100 first.
     */
    private TextView tvValue1, tvValue2, tvValue3, tvValue4;

    /**
     * All four bars report to this panel. onProgressChanged tells them apart by reference
     * comparison.
     */
    private CustomSeekBar seekBar1, seekBar2, seekBar3, seekBar4;

    /**
     * Its list reference is swapped between lightColors and darkColors by refreshPanel, according
     * to the checked mode.
     */
    private ColorAdapter adapter;

    // 颜色列表
    private RecyclerView colorRecycler;
    // 颜色列表的横向布局管理器
    private LinearLayoutManager layoutManager;

    // 编辑前的贴纸快照，用于记录历史
    private StickerSnapshot beforeState;

    // ==================== 状态 ====================
    private boolean needRecordHistory;
    private StickerEditor stickerEditor;
    /**
     * Every method reads getCurrentTextSticker() again instead of caching it, and most of them do
     * nothing when it returns null.
     */
    private StickerView stickerView;

    /**
     * 构造函数。
     *
     * @param activity           所属 Activity
     * @param stickerEditor      贴纸编辑器
     * @param currentStickerView 当前操作的文字贴纸视图容器
     * @param recordHistory      是否需要记录撤销/重做历史
     */
    public TextStylePanel(AppCompatActivity activity, StickerEditor stickerEditor, StickerView currentStickerView, boolean recordHistory) {
        super(activity);

        this.stickerEditor = stickerEditor;
        this.stickerView = currentStickerView;
        this.needRecordHistory = recordHistory;

        // initViews must run first, because refreshPanel reads the radio buttons, adapter, layout
        // manager and seek bars that it creates.
        initViews();
        // Returns at once when no text sticker is current, so the panel can be built without a
        // selection.
        refreshPanel();
    }

    // ==================== 初始化方法 ====================

    /**
     * 初始化所有 UI 组件：模式切换按钮（颜色/描边/间距/阴影）、
     * 样式颜色选择 RecyclerView、数据适配器、各属性面板及 SeekBar。
     */
    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutRes.layout_sticker_text_panel, null);

        radioGroup = contentView.findViewById(IdRes.radioGroup);
        // The panel itself is the listener. onSelectionChanged, the SelectionListener callback,
        // commits any open edit and refreshes the panel for the new mode.
        radioGroup.setOnCheckedChangeListener(this);

        rbColor = contentView.findViewById(IdRes.rbColor);
        rbStroke = contentView.findViewById(IdRes.rb_stroke);
        rbLetterSpacing = contentView.findViewById(IdRes.rb_letterSpacing);
        rbShadow = contentView.findViewById(IdRes.rb_shadow);

        firstIndicator = contentView.findViewById(IdRes.indicateLeft);
        // Both indicators go to onClick, which jumps the color list to its start or to the
        // dark/light boundary.
        firstIndicator.setOnClickListener(this);
        secondIndicator = contentView.findViewById(IdRes.indicateRight);
        secondIndicator.setOnClickListener(this);

        // 16dp in pixels, passed to the decoration as both of its spacing arguments.
        int spacing = DensityUtils.dp2px(activity, 16);
        colorRecycler = contentView.findViewById(IdRes.recyclerView);
        // Item changes never resize the RecyclerView itself, so swapping lists only rebinds the
        // items.
        colorRecycler.setHasFixedSize(true);
        colorRecycler.addItemDecoration(new GridSpacingDecoration(0,
                true, false, spacing, spacing));

        // Not reversed, even in RTL; onScrolled checks LayoutDirection.isRtl itself and inverts
        // the indicator choice.
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);

        adapter = new ColorAdapter();
        colorRecycler.setAdapter(adapter);
        // Keeps exactly one of the two indicators selected, depending on how far the list has
        // scrolled past the boundary computed below.
        colorRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int scrollX = colorRecycler.computeHorizontalScrollOffset();
                // The boundary treats each item as 40dp wide. With 20 dark entries at density 3,
                // it is 20 × 120 = 2400px. In RTL it is measured from the other end as (light −
                // dark) × 40dp.
                int indicatorOffset = darkColors.size() * DensityUtils.dp2px(activity, 40);
                if (LayoutDirection.isRtl()) {
                    indicatorOffset = (lightColors.size() - darkColors.size()) * DensityUtils.dp2px(activity, 40);
                }

                // Despite the name, this is half the screen width. The switch happens half a
                // screen before the boundary reaches the start edge.
                int fullScreenWidth = ScreenUtils.getScreenWidth(activity) / 2;

                if (LayoutDirection.isRtl()) {
                    // Worked example for LTR: boundary 2400px, screen 1080px, half width 540px,
                    // threshold 1860px. A scroll of 2000px selects the second indicator and 1500px
                    // selects the first. RTL gives the opposite result for the same test.
                    if (scrollX > indicatorOffset - fullScreenWidth) {
                        firstIndicator.setSelected(true);
                        secondIndicator.setSelected(false);
                    } else {
                        firstIndicator.setSelected(false);
                        secondIndicator.setSelected(true);
                    }
                } else {
                    if (scrollX > indicatorOffset - fullScreenWidth) {
                        firstIndicator.setSelected(false);
                        secondIndicator.setSelected(true);
                    } else {
                        firstIndicator.setSelected(true);
                        secondIndicator.setSelected(false);
                    }
                }
            }

            // Scroll state changes are ignored; indicator selection follows onScrolled only.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        });

        firstPanel = contentView.findViewById(IdRes.sbGroup1);
        tvValue1 = contentView.findViewById(IdRes.sbTv1);
        // Each label gets a white/gray state list. setPanelEnabled toggles the label's enabled
        // flag together with its bar.
        tvValue1.setTextColor(ColorUtils.createColorStateList(Color.WHITE, Color.GRAY));
        seekBar1 = contentView.findViewById(IdRes.sb1);
        // The same listener is set on all four bars. The other three groups below are wired the
        // same way.
        seekBar1.setOnSeekBarChangeListener(this);

        secondPanel = contentView.findViewById(IdRes.sbGroup2);
        tvValue2 = contentView.findViewById(IdRes.sbTv2);
        tvValue2.setTextColor(ColorUtils.createColorStateList(Color.WHITE, Color.GRAY));
        seekBar2 = contentView.findViewById(IdRes.sb2);
        seekBar2.setOnSeekBarChangeListener(this);

        thirdPanel = contentView.findViewById(IdRes.sbGroup3);
        tvValue3 = contentView.findViewById(IdRes.sbTv3);
        tvValue3.setTextColor(ColorUtils.createColorStateList(Color.WHITE, Color.GRAY));
        seekBar3 = contentView.findViewById(IdRes.sb3);
        seekBar3.setOnSeekBarChangeListener(this);

        fourthPanel = contentView.findViewById(IdRes.sbGroup4);
        tvValue4 = contentView.findViewById(IdRes.sbTv4);
        tvValue4.setTextColor(ColorUtils.createColorStateList(Color.WHITE, Color.GRAY));
        seekBar4 = contentView.findViewById(IdRes.sb4);
        seekBar4.setOnSeekBarChangeListener(this);

        // The color lists are filled only in bindData. createData and bindData below are the
        // overrides that supply and apply that data.
        loadData();
    }

    /**
     * 更新 RadioGroup 中各模式按钮的选中状态。
     */
    private void updateRadioStates() {
        // Each mode button is marked selected from the sticker's own mode tests, independent of
        // which button is checked. Several buttons can be selected at once.
        if (stickerView.getCurrentTextSticker() != null) {
            rbColor.setSelected(TextStickerUtils.isColorMode(stickerView.getCurrentTextSticker()));
            rbStroke.setSelected(TextStickerUtils.isStrokeMode(stickerView.getCurrentTextSticker()));
            rbLetterSpacing.setSelected(TextStickerUtils.isSpacingMode(stickerView.getCurrentTextSticker()));
            rbShadow.setSelected(TextStickerUtils.isShadowMode(stickerView.getCurrentTextSticker()));
        }
    }

    /**
     * Matches the group container by identity and enables or disables only its seek bar and value
     * label; the container view keeps its own state. Any other view is ignored.
     */
    private void setPanelEnabled(View panel, boolean enabled) {
        if (panel == firstPanel) {
            seekBar1.setEnabled(enabled);
            tvValue1.setEnabled(enabled);
        } else if (panel == secondPanel) {
            seekBar2.setEnabled(enabled);
            tvValue2.setEnabled(enabled);
        } else if (panel == thirdPanel) {
            seekBar3.setEnabled(enabled);
            tvValue3.setEnabled(enabled);
        } else if (panel == fourthPanel) {
            seekBar4.setEnabled(enabled);
            tvValue4.setEnabled(enabled);
        }
    }

    // ==================== 数据刷新方法 ====================

    @Override
    protected Object createData(Object argument) {
        // The returned repository is not read by bindData, which fetches the singleton again.
        return ColorRepository.getInstance(activity);
    }

    /**
     * 填充颜色数据并刷新面板。
     */
    @Override
    protected void bindData(Object data, Object argument) {
        // Clearing before addAll keeps repeated binds from adding the colors twice. The adapter
        // holds this same list object, so it sees the new contents.
        darkColors.clear();
        darkColors.addAll(ColorRepository.getInstance(activity).getPrimaryColors());
        // Both placeholders are ColorItem(0, 0), which moves the real colors to index 2 and up.
        // ColorViewHolder.bindData draws index 0 and index 1 with different button styles, and a
        // click on index 1 opens the color picker.
        darkColors.add(0, new ColorItem(0, 0));
        darkColors.add(1, new ColorItem(0, 0));

        lightColors.clear();
        lightColors.addAll(ColorRepository.getInstance(activity).getSecondaryColors());
        lightColors.add(0, new ColorItem(0, 0));
        lightColors.add(1, new ColorItem(0, 0));

        // Rebinds the adapter and scroll position to the newly filled lists.
        refreshPanel();
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * 切换模式时提交当前编辑并刷新面板。
     */
    @Override
    public void onSelectionChanged(PositionCallback position, int sticker) {

        // Commits first, so the snapshot of the previous mode's picker or drag session is recorded
        // before the UI switches.
        commitChanges();

        refreshPanel();
    }

    /**
     * 外部刷新入口。
     */
    @Override
    public void refresh() {
        refreshPanel();
    }

    /**
     * 刷新面板 UI 状态。根据当前激活的模式（颜色/描边/间距/阴影），
     * 重新加载对应的颜色数据到 RecyclerView，并滚动到当前选中位置。
     */
    private void refreshPanel() {

        // No sticker means no change at all: the list, bars and indicators keep their previous
        // state.
        if (stickerView.getCurrentTextSticker() == null) return;

        TextSticker currentSticker = stickerView.getCurrentTextSticker();

        // Used as the scroll offset, so the chosen item starts half a screen from the start edge.
        // On a 1080px screen that is 540px.
        int centerOffset = ScreenUtils.getScreenWidth(activity) / 2;

        // The checks run color, stroke, spacing in turn. Any other state, including no checked
        // button, falls through to the shadow branch.
        if (rbColor.isChecked()) {
            firstIndicator.setVisibility(View.VISIBLE);
            secondIndicator.setVisibility(View.VISIBLE);

            adapter.setList(lightColors);
            // In color mode the list is only scrolled when the sticker is color-filled; otherwise
            // the scroll position is left as it was.
            if (currentSticker.isColorFilled()) {
                if (currentSticker.isColorDefault()) {
                    // The default state corresponds to the picker slot at index 1.
                    layoutManager.scrollToPositionWithOffset(1, centerOffset);
                } else {
                    ColorItem colorItem = currentSticker.getColor();
                    // indexOf returns -1 for a color missing from the list, and Math.max turns
                    // that into position 0.
                    layoutManager.scrollToPositionWithOffset(Math.max(adapter.indexOf(colorItem), 0), centerOffset);
                }
            }
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.setVisibility(View.GONE);
            thirdPanel.setVisibility(View.GONE);
            fourthPanel.setVisibility(View.GONE);
            // False only when the sticker is filled with the empty ColorItem(0, 0), the "none"
            // choice. The bar is then disabled and shows the remembered default opacity instead of
            // the live value, which a click on "none" has set to 0.
            boolean noPenOutline = !(currentSticker.getColor().equals(new ColorItem(0, 0)) && currentSticker.isColorFilled());
            setPanelEnabled(firstPanel, noPenOutline);
            seekBar1.setProgress(noPenOutline ? currentSticker.getColorOpacity() : currentSticker.getColorDefaultOpacity());
        } else if (rbStroke.isChecked()) {
            firstIndicator.setVisibility(View.VISIBLE);
            secondIndicator.setVisibility(View.VISIBLE);

            adapter.setList(lightColors);
            if (currentSticker.isStrokeDefault()) {
                layoutManager.scrollToPositionWithOffset(1, centerOffset);
            } else {
                ColorItem colorItem = currentSticker.getStroke();
                layoutManager.scrollToPositionWithOffset(Math.max(adapter.indexOf(colorItem), 0), centerOffset);
            }
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.setVisibility(View.VISIBLE);
            thirdPanel.setVisibility(View.GONE);
            fourthPanel.setVisibility(View.GONE);

            // A "none" stroke disables the width bar and shows the remembered default width.
            boolean pen2Outline = currentSticker.getStroke().equals(new ColorItem(0, 0));
            setPanelEnabled(firstPanel, !pen2Outline);
            seekBar1.setProgress(!pen2Outline ? currentSticker.getStrokeWidth() : currentSticker.getStrokeDefaultWidth());

            // Gradient width applies only when a stroke is set and the sticker background is a
            // GradientDrawable. Otherwise the bar is disabled and shows the default width.
            boolean enableGradientPanel = !currentSticker.getStroke().equals(new ColorItem(0, 0))
                    && currentSticker.getBackground() instanceof GradientDrawable;
            setPanelEnabled(secondPanel, enableGradientPanel);
            seekBar2.setProgress(enableGradientPanel ? currentSticker.getGradientWidth() : currentSticker.getGradientDefaultWidth());
        } else if (rbLetterSpacing.isChecked()) {
            firstIndicator.setVisibility(View.VISIBLE);
            secondIndicator.setVisibility(View.VISIBLE);

            adapter.setList(lightColors);
            if (currentSticker.isSpacingDefault()) {
                layoutManager.scrollToPositionWithOffset(1, centerOffset);
            } else {
                ColorItem colorItem = currentSticker.getSpacing();
                layoutManager.scrollToPositionWithOffset(Math.max(adapter.indexOf(colorItem), 0), centerOffset);
            }
            // Spacing mode shows the third group only; the first two are hidden as well as
            // disabled.
            firstPanel.setVisibility(View.GONE);
            secondPanel.setVisibility(View.GONE);
            thirdPanel.setVisibility(View.VISIBLE);
            fourthPanel.setVisibility(View.GONE);
            boolean pen3Outline = currentSticker.getSpacing().equals(new ColorItem(0, 0));
            setPanelEnabled(thirdPanel, !pen3Outline);
            seekBar3.setProgress(!pen3Outline ? currentSticker.getSpacingValue() : currentSticker.getSpacingDefault());
        } else {
            // Shadow mode lists darkColors, and the indicators, which navigate the light-list
            // boundary, are hidden.
            firstIndicator.setVisibility(View.GONE);
            secondIndicator.setVisibility(View.GONE);

            // Shadow mode
            adapter.setList(darkColors);
            if (currentSticker.isShadowDefault()) {
                layoutManager.scrollToPositionWithOffset(1, centerOffset);
            } else {
                ColorItem colorItem = currentSticker.getShadow();
                layoutManager.scrollToPositionWithOffset(Math.max(adapter.indexOf(colorItem), 0), centerOffset);
            }
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.setVisibility(View.GONE);
            thirdPanel.setVisibility(View.GONE);
            fourthPanel.setVisibility(View.VISIBLE);

            // A "none" shadow disables both the radius bar and the opacity bar, and both show
            // their remembered defaults.
            boolean pen4Outline = currentSticker.getShadow().equals(new ColorItem(0, 0));
            boolean enableShadowRadiusPen = !pen4Outline;
            setPanelEnabled(firstPanel, enableShadowRadiusPen);
            seekBar1.setProgress(!pen4Outline ? currentSticker.getShadowRadius() : currentSticker.getShadowRadiusDefault());
            setPanelEnabled(fourthPanel, enableShadowRadiusPen);
            seekBar4.setProgress(!pen4Outline ? currentSticker.getShadowOpacity() : currentSticker.getShadowOpacityDefault());
        }
        // Runs last, after the visible state has been rebuilt from the sticker.
        updateRadioStates();
    }

    // ==================== 业务逻辑：样式应用 ====================

    /**
     * 应用指定颜色到当前选中的文字贴纸。根据当前激活的模式（阴影/描边/间距/颜色），
     * 调用对应的 setter 方法设置颜色值，然后刷新贴纸视图。
     *
     * @param styleColor 要应用的颜色值（ARGB）
     */
    public void applyStyle(int styleColor) {
        // Wraps the ARGB value as a type-0 ColorItem and passes true, where the list click path
        // passes false. A picked color is never "none", so the bars are re-enabled and their
        // current progress is copied back into the sticker.
        if (stickerView.getCurrentTextSticker() != null) {
            TextSticker currentSticker = stickerView.getCurrentTextSticker();
            if (rbColor.isChecked()) {
                setPanelEnabled(firstPanel, true);
                currentSticker.setColorOpacity(seekBar1.getProgress());
                currentSticker.setColorItem(new ColorItem(0, styleColor), true).refreshStyle();
            } else if (rbStroke.isChecked()) {
                setPanelEnabled(firstPanel, true);

                currentSticker.setStrokeWidth(seekBar1.getProgress());
                // The gradient width is written only for a GradientDrawable background, the same
                // test refreshPanel uses to enable the second bar.
                if (currentSticker.getBackground() instanceof GradientDrawable) {
                    setPanelEnabled(secondPanel, true);
                    currentSticker.setGradientWidth(seekBar2.getProgress());
                }
                currentSticker.setStrokeItem(new ColorItem(0, styleColor), true);
            } else if (rbLetterSpacing.isChecked()) {
                setPanelEnabled(thirdPanel, true);
                currentSticker.setSpacing(seekBar3.getProgress());
                currentSticker.setSpacingItem(new ColorItem(0, styleColor), true);
            } else if (rbShadow.isChecked()) {
                setPanelEnabled(firstPanel, true);
                currentSticker.setShadowRadius(seekBar1.getProgress());

                setPanelEnabled(fourthPanel, true);
                currentSticker.setShadowOpacity(seekBar4.getProgress());
                currentSticker.setShadowItem(new ColorItem(0, styleColor), true);
            }
            // Redraws the sticker. notifyCheckChanged then moves the selection border, which
            // leaves the picker slot selected when the mode is in its default state.
            stickerView.invalidate();
            adapter.notifyCheckChanged();
            updateRadioStates();
        }
    }

    /**
     * 滑动条拖动过程中实时更新贴纸属性（如透明度、描边宽度等），
     * 并更新数值显示。
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Has two halves. The sticker is written only for user drags with a sticker present, while
        // the value label is updated on every callback.
        TextSticker currentSticker = stickerView.getCurrentTextSticker();
        // Apply value change while seeking
        if (fromUser && currentSticker != null) {
            if (rbColor.isChecked()) {
                currentSticker.setColorOpacity(progress);
            } else if (rbStroke.isChecked()) {
                // In stroke mode any bar other than seekBar1 is treated as the gradient bar; in
                // shadow mode it is treated as the opacity bar.
                if (seekBar == seekBar1) {
                    currentSticker.setStrokeWidth(progress);
                } else {
                    currentSticker.setGradientWidth(progress);
                }
            } else if (rbLetterSpacing.isChecked()) {
                currentSticker.setSpacing(progress);
            } else if (rbShadow.isChecked()) {
                if (seekBar == seekBar1) {
                    currentSticker.setShadowRadius(progress);
                } else {
                    currentSticker.setShadowOpacity(progress);
                }
            }
            // Restyles and redraws after every drag step, so the change shows while the bar moves.
            currentSticker.refreshStyle();
            stickerView.invalidate();
        }

        // Update value label
        if (rbColor.isChecked()) {
            tvValue1.setText(String.valueOf(progress));
        } else if (rbStroke.isChecked()) {
            if (seekBar == seekBar1) {
                tvValue1.setText(String.valueOf(progress));
            } else {
                tvValue2.setText(String.valueOf(progress));
            }
        } else if (rbLetterSpacing.isChecked()) {
            tvValue3.setText(String.valueOf(progress));
        } else if (rbShadow.isChecked()) {
            if (seekBar == seekBar1) {
                tvValue1.setText(String.valueOf(progress));
            } else {
                // Multiplies before dividing so integer division does not reduce small values to
                // 0. Progress 50 shows 180, and 33 shows 118 (11880 / 100).
                int shadowValue360 = progress * 360 / 100;
                tvValue4.setText(String.valueOf(shadowValue360));
            }
        }
    }

    // ==================== 拖动开始/结束 ====================

    /**
     * 提交当前编辑操作：隐藏 ColorPicker、捕获"操作后"快照、
     * 通过 HistoryManager 提交历史记录。
     */
    public void commitChanges() {
        // Hides the picker on whichever of the four activity types hosts the panel; other
        // activities skip this step.
        if (activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) activity).hideColorPicker();
        } else if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).hideColorPicker();
        } else if (activity instanceof FreestyleActivity) {
            ((FreestyleActivity) activity).hideColorPicker();
        } else if (activity instanceof TemplateActivity) {
            ((TemplateActivity) activity).hideColorPicker();
        }

        // Records only when history is enabled, a sticker is current and a session is open.
        // beforeState is then cleared, so calling this twice records one entry.
        if (needRecordHistory) {
            if (stickerView.getCurrentTextSticker() != null) {
                if (beforeState != null) {
                    beforeState.captureAfter();
                    HistoryManager.getInstance().record(beforeState);
                    beforeState = null;
                }
            }
        }
    }

    /**
     * 开始编辑会话：捕获"操作前"快照并显示 ColorPicker。
     */
    public void beginEdit() {
        // The snapshot is created even when history is disabled; only commitChanges decides
        // whether to record it.
        beforeState = new StickerSnapshot(stickerView.getCurrentTextSticker());
        beforeState.captureBefore();
        // Show ColorPicker
        if (activity instanceof PhotoEditorActivity) {
            ((PhotoEditorActivity) activity).showColorPicker();
        } else if (activity instanceof CollageActivity) {
            ((CollageActivity) activity).showColorPicker();
        } else if (activity instanceof com.prisario.photoeditor.activity.FreestyleActivity) {
            ((com.prisario.photoeditor.activity.FreestyleActivity) activity).showColorPicker();
        } else if (activity instanceof TemplateActivity) {
            ((TemplateActivity) activity).showColorPicker();
        }
    }

    /**
     * SeekBar 开始拖动时，创建快照并捕获"操作前"状态。
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Any pending picker session is closed and recorded first, so it keeps its own entry.
        commitChanges();
        // Drag sessions are opened only when history is enabled. commitChanges above has already
        // recorded and cleared any earlier session.
        if (needRecordHistory) {
            if (stickerView.getCurrentTextSticker() != null) {
                beforeState = new StickerSnapshot(stickerView.getCurrentTextSticker());
                beforeState.captureBefore();
            }
        }
    }

    /**
     * SeekBar 停止拖动时，捕获"操作后"快照并记录历史。
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Same recording rule as commitChanges, but the color picker is left as it is.
        if (needRecordHistory) {
            if (stickerView.getCurrentTextSticker() != null) {
                if (beforeState != null) {
                    beforeState.captureAfter();
                    HistoryManager.getInstance().record(beforeState);
                    beforeState = null;
                }
            }
        }

        // The drag may have changed which mode tests pass on the sticker.
        updateRadioStates();
    }

    // ==================== ColorAdapter ====================

    /**
     * 单个样式颜色项：支持单色按钮或渐变按钮。
     */
    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set in bindData. onClick and updateCheckState compare it with the sticker's value for
         * the checked mode.
         */
        ColorItem item;

        ColorButton colorButton;
        ColorGradientButton gradientButton;

        ColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(IdRes.color_btn);
            gradientButton = itemView.findViewById(IdRes.gradient_btn);
            gradientButton.setOrientation(4);
            // The whole item, not just its button, receives the click.
            itemView.setOnClickListener(this);
        }

        /**
         * 点击颜色项时，将选中颜色应用到当前贴纸，并记录历史。
         */
        @Override
        public void onClick(View view) {
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker currentSticker = stickerView.getCurrentTextSticker();

                // Captured before any change, so the recorded entry covers the whole click.
                StickerSnapshot before = new StickerSnapshot(currentSticker);
                before.captureBefore();

                // Position 1 opens a picker session through beginEdit and records nothing here.
                // Picked colors belong to that session until the next commitChanges.
                if (getAdapterPosition() == 1) {
                    commitChanges();
                    beginEdit();
                } else {
                    commitChanges();

                    if (rbColor.isChecked()) {
                        // Clicking the already applied color returns before any change, so no
                        // history entry is made. The picker has already been closed by
                        // commitChanges.
                        if (item.equals(currentSticker.getColor()) && currentSticker.isColorFilled() && !currentSticker.isColorDefault()) return;
                        // The empty item means "none". The current bar value is saved as the
                        // default and the live value is set to 0. Example: with the bar at 80,
                        // "none" stores colorDefaultOpacity 80 and colorOpacity 0. A later red
                        // click sets colorOpacity back to the bar's 80.
                        if (item.getType() == 0 && item.getValue() == 0) {
                            setPanelEnabled(firstPanel, false);
                            currentSticker.setColorDefaultOpacity(seekBar1.getProgress());
                            currentSticker.setColorOpacity(0);
                        } else {
                            setPanelEnabled(firstPanel, true);
                            currentSticker.setColorOpacity(seekBar1.getProgress());
                        }
                        currentSticker.setColorItem(item, false).refreshStyle();
                    } else if (rbStroke.isChecked()) {
                        if (item.equals(currentSticker.getStroke()) && !currentSticker.isStrokeDefault()) return;
                        // The "none" stroke also zeroes the gradient width, but only for a
                        // GradientDrawable background.
                        if (item.getType() == 0 && item.getValue() == 0) {
                            setPanelEnabled(firstPanel, false);
                            currentSticker.setStrokeDefaultWidth(seekBar1.getProgress());
                            currentSticker.setStrokeWidth(0);
                            if (currentSticker.getBackground() instanceof GradientDrawable) {
                                setPanelEnabled(secondPanel, false);
                                currentSticker.setGradientDefaultWidth(seekBar2.getProgress());
                                currentSticker.setGradientWidth(0);
                            }
                        } else {
                            setPanelEnabled(firstPanel, true);
                            currentSticker.setStrokeWidth(seekBar1.getProgress());
                            if (currentSticker.getBackground() instanceof GradientDrawable) {
                                setPanelEnabled(secondPanel, true);
                                currentSticker.setGradientWidth(seekBar2.getProgress());
                            }
                        }
                        currentSticker.setStrokeItem(item, false);
                    } else if (rbLetterSpacing.isChecked()) {
                        if (item.equals(currentSticker.getSpacing()) && !currentSticker.isSpacingDefault()) return;
                        // Same save-and-zero rule for spacing, using the third bar.
                        if (item.getType() == 0 && item.getValue() == 0) {
                            setPanelEnabled(thirdPanel, false);
                            currentSticker.setSpacingDefault(seekBar3.getProgress());
                            currentSticker.setSpacing(0);
                        } else {
                            setPanelEnabled(thirdPanel, true);
                            currentSticker.setSpacing(seekBar3.getProgress());
                        }
                        currentSticker.setSpacingItem(item, false);
                    } else if (rbShadow.isChecked()) {
                        if (item.equals(currentSticker.getShadow()) && !currentSticker.isShadowDefault()) return;
                        // Shadow "none" saves and zeroes both the radius and the opacity, since
                        // both bars belong to the shadow.
                        if (item.getType() == 0 && item.getValue() == 0) {
                            setPanelEnabled(firstPanel, false);
                            currentSticker.setShadowRadiusDefault(seekBar1.getProgress());
                            currentSticker.setShadowRadius(0);
                            setPanelEnabled(fourthPanel, false);
                            currentSticker.setShadowOpacityDefault(seekBar4.getProgress());
                            currentSticker.setShadowOpacity(0);
                        } else {
                            setPanelEnabled(firstPanel, true);
                            currentSticker.setShadowRadius(seekBar1.getProgress());
                            setPanelEnabled(fourthPanel, true);
                            currentSticker.setShadowOpacity(seekBar4.getProgress());
                        }
                        currentSticker.setShadowItem(item, false);
                    }
                    stickerView.invalidate();

                    // The "after" state is captured after the sticker is updated. The entry is
                    // recorded only when history is enabled.
                    before.captureAfter();
                    if (needRecordHistory) {
                        HistoryManager.getInstance().record(before);
                    }

                    // Moves the selection border to the clicked item and refreshes the picker
                    // slot's swatch.
                    adapter.notifyCheckChanged();
                    updateRadioStates();
                }
            }
        }

        /**
         * 绑定颜色数据并刷新选中状态。
         */
        void bindData(int position, ColorItem colorItem) {
            // Keeps the item for later clicks and check-state updates.
            item = colorItem;

            // The empty item gets button style 0 at index 0 and style 1 at index 1. At any other
            // index it falls to the plain-color branch. Items of any type other than 0 are drawn
            // as gradients.
            if (position == 0 && colorItem.getType() == 0 && colorItem.getValue() == 0) {
                colorButton.setVisibility(View.VISIBLE);
                gradientButton.setVisibility(View.GONE);
                colorButton.setStyle(0);
            } else if (position == 1 && colorItem.getType() == 0 && colorItem.getValue() == 0) {
                colorButton.setVisibility(View.VISIBLE);
                gradientButton.setVisibility(View.GONE);
                colorButton.setStyle(1);
            } else if (colorItem.getType() == 0) {
                colorButton.setVisibility(View.VISIBLE);
                gradientButton.setVisibility(View.GONE);
                colorButton.setStyle(3);
                colorButton.setColor(colorItem.getValue(), false);
            } else {
                colorButton.setVisibility(View.GONE);
                gradientButton.setVisibility(View.VISIBLE);
                gradientButton.setColors(colorItem.getColors());
            }

            // The check state is recomputed at the end of every full bind.
            updateCheckState(getAdapterPosition());
        }

        /**
         * 根据当前贴纸属性更新颜色项的选中态（通过前景 Drawable 框选）。
         */
        void updateCheckState(int position) {
            // Stays false when no sticker is current, which removes the border.
            boolean isCheck = false;
            TextSticker currentSticker = stickerView.getCurrentTextSticker();
            if (currentSticker != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                if (rbColor.isChecked()) {
                    // The picker slot is checked when the mode is in its default state, and then
                    // shows the sticker's current value as its swatch. Other items are checked
                    // only outside the default state and only when equal to the sticker's value.
                    // Color mode also requires the sticker to be filled.
                    if (position == 1) {
                        isCheck = textSticker.isColorDefault() && textSticker.isColorFilled();
                        if (isCheck) {
                            colorButton.setColor(textSticker.getColor().getValue(), true);
                        } else {
                            colorButton.setColor(-1, false);
                        }
                    } else {
                        isCheck = !textSticker.isColorDefault() && item.equals(textSticker.getColor()) && textSticker.isColorFilled();
                    }
                } else if (rbStroke.isChecked()) {
                    if (position == 1) {
                        isCheck = textSticker.isStrokeDefault();
                        if (isCheck) {
                            colorButton.setColor(textSticker.getStroke().getValue(), true);
                        } else {
                            colorButton.setColor(-1, false);
                        }
                    } else {
                        isCheck = !textSticker.isStrokeDefault() && item.equals(textSticker.getStroke());
                    }
                } else if (rbLetterSpacing.isChecked()) {
                    if (position == 1) {
                        isCheck = textSticker.isSpacingDefault();
                        if (isCheck) {
                            colorButton.setColor(textSticker.getSpacing().getValue(), true);
                        } else {
                            colorButton.setColor(-1, false);
                        }
                    } else {
                        isCheck = !textSticker.isSpacingDefault() && item.equals(textSticker.getSpacing());
                    }
                } else if (rbShadow.isChecked()) {
                    if (position == 1) {
                        isCheck = textSticker.isShadowDefault();
                        if (isCheck) {
                            colorButton.setColor(textSticker.getShadow().getValue(), true);
                        } else {
                            colorButton.setColor(-1, false);
                        }
                    } else {
                        isCheck = !textSticker.isShadowDefault() && item.equals(textSticker.getShadow());
                    }
                }
            }

            ((FrameLayout) itemView).setForeground(isCheck ? adapter.borderDrawable : null);
        }

    }

    /**
     * 样式颜色选择器的 RecyclerView Adapter，管理颜色列表数据及选中状态刷新。
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        private List<ColorItem> list;
        /**
         * One drawable is shared as the foreground of every checked item.
         */
        private final GradientDrawable borderDrawable = new GradientDrawable();

        ColorAdapter() {
            int radius = DensityUtils.dp2px(activity, 4);
            // 2dp border in the selected-style color, with 4dp corners. Only a stroke and a radius
            // are set on it.
            borderDrawable.setStroke(DensityUtils.dp2px(activity, 2), ContextCompat.getColor(activity, ColorRes.selected_color_style));
            borderDrawable.setCornerRadius(radius);
        }

        public void setList(List<ColorItem> colorItems) {
            // Keeps the passed list object rather than a copy, so later clear and addAll calls on
            // the panel's lists change what is shown.
            list = colorItems;
            notifyDataSetChanged();
        }

        /**
         * 局部刷新所有项的选中状态（不重绘布局）。
         */
        void notifyCheckChanged() {
            // The "check" payload sends every item through the partial bind, which reruns only
            // updateCheckState.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Zero before the first setList.
            return list == null ? 0 : list.size();
        }

        public int indexOf(ColorItem colorItem) {
            // Relies on ColorItem.equals and returns -1 when the item is absent; callers clamp
            // that to 0.
            return list.indexOf(colorItem);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
            holder.bindData(position, list.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload goes through RecyclerView's default, which calls the two-argument
            // bind for a full rebind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateCheckState(position);
            }
        }

        @NonNull
        @Override
        public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for its layout params but not attached; RecyclerView adds
            // the view itself.
            return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.item_text_style, parent, false));
        }
    }

    // ==================== 点击处理 ====================

    /**
     * 处理滚动指示器的点击：提交当前编辑并滚动颜色列表。
     */
    @Override
    public void onClick(View view) {
        // Closes any open picker or drag session before the list moves.
        commitChanges();

        int clickId = view.getId();
        // Scroll to the leftmost
        if (clickId == IdRes.indicateLeft) {
            // Puts the first item at the start edge.
            layoutManager.scrollToPositionWithOffset(0, 0);
            return;
        }

        // Scroll to the end of the dark color range
        if (clickId == IdRes.indicateRight) {
            // Uses the same dark-entry count as the boundary in onScrolled. With 20 dark entries,
            // item 20 is placed at the start edge.
            layoutManager.scrollToPositionWithOffset(darkColors.size(), 0);
        }
    }
}
