/*
 * Wires the eraser controls, which sit in three layouts of the anchor view. A top bar flips or
 * rotates the current bitmap sticker. A bottom bar sets brush width. A menu switches the
 * StickerView between eraser type 0 (erase) and type 1 (restore). Brush width flows both ways: the
 * bar starts from the StickerView's value, and each change is written back. All three layouts
 * consume their touches and are shown or hidden together.
 */
package app.editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.IdRes;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.BottomMenu;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import sticker.BitmapSticker;
import helper.AdPolicy;
import listener.SeekBarListener;

/**
 * 橡皮擦面板管理器
 * 管理橡皮擦面板的UI和交互
 */
public class EraserPanel implements View.OnClickListener {

    private PhotoEditorActivity activity;
    private StickerView stickerView;
    private ViewGroup topPanel;
    private ViewGroup bottomPanel;
    private ViewGroup eraserPanel;
    private BottomMenu eraseMenu;
    private BottomMenu restoreMenu;
    private ImageView rotateButton;
    private ImageView flipButton;

    private TextView widthValueText;
    private CustomSeekBar widthSeekBar;

    public EraserPanel(PhotoEditorActivity activity, View anchorView, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;

        // 顶部面板
        topPanel = anchorView.findViewById(IdRes.eraserTopLayout);
        // Returning true consumes every touch on the bar, so gestures on it are not handled by the
        // sticker canvas behind it.
        topPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        flipButton = topPanel.findViewById(IdRes.flipButton);
        flipButton.setOnClickListener(this);
        rotateButton = topPanel.findViewById(IdRes.rotateButton);
        rotateButton.setOnClickListener(this);
        // 底部面板
        bottomPanel = anchorView.findViewById(IdRes.eraserSeekLayout);
        bottomPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        widthSeekBar = bottomPanel.findViewById(IdRes.paintWidthSeekBar);
        // Seeded before the listener is attached, so this first value is not written back to
        // stickerView.
        widthSeekBar.setProgress(stickerView.getPaintWidthProgress());
        widthSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label and the StickerView are updated on every step of the drag.
                // widthValueText is looked up just after this listener is registered.
                widthValueText.setText(String.valueOf(progress));
                stickerView.setPaintWidthProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        widthValueText = bottomPanel.findViewById(IdRes.paintWidthText);
        // 擦除面板
        eraserPanel = anchorView.findViewById(IdRes.eraserMenuLayout);
        eraserPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        eraseMenu = eraserPanel.findViewById(IdRes.eraseMenu);
        eraseMenu.setOnClickListener(this);
        restoreMenu = eraserPanel.findViewById(IdRes.restoreMenu);
        restoreMenu.setOnClickListener(this);
        // The initial menu shows erase selected and restore not selected, matching the erase
        // branch of onClick.
        AdPolicy.setMenuSelected(activity, eraseMenu, true);
        AdPolicy.setMenuSelected(activity, restoreMenu, false);
    }

    /**
     * 检查面板是否显示
     */
    public boolean isPanelShown() {
        // isShown is also false when any ancestor of the menu layout is hidden.
        return eraserPanel != null && eraserPanel.isShown();
    }

    /**
     * 显示或隐藏面板
     */
    public void setPanelVisible(boolean visible) {
        // All three layouts change together, so none is left showing alone.
        if (visible) {
            topPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            eraserPanel.setVisibility(View.VISIBLE);
        } else {
            topPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            eraserPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves four views, dispatched by view id.
        int viewId = v.getId();
        if (viewId == IdRes.eraseMenu) {
            AdPolicy.setMenuSelected(activity, eraseMenu, true);
            AdPolicy.setMenuSelected(activity, restoreMenu, false);
            // Type 0 goes with the erase menu and type 1 with the restore menu. Each branch also
            // swaps the two menus' selected state.
            stickerView.setEraserType(0);
        } else if (viewId == IdRes.restoreMenu) {
            AdPolicy.setMenuSelected(activity, eraseMenu, false);
            AdPolicy.setMenuSelected(activity, restoreMenu, true);
            stickerView.setEraserType(1);
        } else if (viewId == IdRes.flipButton) {
            // Flip and rotate do nothing when no bitmap sticker is current. invalidate redraws the
            // view after the change.
            BitmapSticker currentSticker = stickerView.getCurrentBitmapSticker();
            if (currentSticker != null) {
                currentSticker.flip();
                stickerView.invalidate();
            }
        } else if (viewId == IdRes.rotateButton) {
            BitmapSticker currentSticker = stickerView.getCurrentBitmapSticker();
            if (currentSticker != null) {
                currentSticker.rotate();
                stickerView.invalidate();
            }
        }

    }
}
