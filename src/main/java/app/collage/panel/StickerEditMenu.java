/*
 * Drives the three bars of sticker edit mode: a top bar with done, cancel and flip buttons, a side
 * bar with a paint-width seek bar, and a bottom bar choosing erase or restore. Every click acts on
 * the sticker view's current bitmap sticker and redraws where the sticker changes. Done and cancel
 * keep or discard the edit, then report through the callback that editing has ended. The bars come
 * from the activity layout, and this class only wires them and toggles their visibility together.
 */
package app.collage.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.R;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.BottomMenu;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;
import helper.AdPolicy;
import listener.SeekBarListener;
import sticker.BitmapSticker;

public class StickerEditMenu
        implements View.OnClickListener {
    private ViewGroup topBar;
    private ViewGroup sideBar;
    private ViewGroup bottomBar;
    private CustomSeekBar sizeSeekBar;
    private TextView sizeText;
    private BottomMenu eraserMenu;
    private BottomMenu restoreMenu;
    private StickerView stickerView;
    private CollageActivity activity;
    /**
     * Called with false when done or cancel finishes an edit.
     */
    private StickerEditCallback callback;

    public StickerEditMenu(CollageActivity activity, StickerView stickerView, StickerEditCallback callback) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.callback = callback;
        topBar = activity.findViewById(R.id.topBarCollageView);
        // Each bar's touch listener returns true for every event, so touches on a bar are consumed
        // by it instead of passing to views behind it.
        topBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        topBar.findViewById(R.id.btn_done).setOnClickListener(this);
        topBar.findViewById(R.id.btn_cancel).setOnClickListener(this);
        topBar.findViewById(R.id.btn_horizontal_flip).setOnClickListener(this);
        topBar.findViewById(R.id.btn_vertical_flip).setOnClickListener(this);

        sideBar = activity.findViewById(R.id.sideBar);
        sideBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        sizeSeekBar = sideBar.findViewById(R.id.sizeSeekBar);
        // The starting width is read from the sticker view and applied before the listener is
        // attached.
        sizeSeekBar.setProgress(stickerView.getPaintWidthProgress());
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sizeText.setText(String.valueOf(progress));
                // Every progress step updates both the label and the sticker view's paint width,
                // not just the final value on release.
                stickerView.setPaintWidthProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sizeText = sideBar.findViewById(R.id.size_text);

        bottomBar = activity.findViewById(R.id.bottomBarCollageView);
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        eraserMenu = bottomBar.findViewById(R.id.erase_menu);
        eraserMenu.setOnClickListener(this);
        restoreMenu = bottomBar.findViewById(R.id.restore_menu);
        restoreMenu.setOnClickListener(this);
        // The bottom bar opens with erase highlighted and restore not.
        AdPolicy.setMenuSelected(activity, eraserMenu, true);
        AdPolicy.setMenuSelected(activity, restoreMenu, false);
    }

    public boolean isBottomShown() {
        return bottomBar != null && bottomBar.isShown();
    }

    /**
     * All three bars are shown or hidden together.
     */
    public void setMenusVisible(boolean visible) {
        if (visible) {
            topBar.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            topBar.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every action needs a current bitmap sticker. With none, clicks are ignored, including
        // done and cancel, so the callback is not called.
        BitmapSticker sticker = stickerView.getCurrentBitmapSticker();
        if (sticker == null) return;
        int id = v.getId();
        if (id == R.id.btn_done) {
            // applyEdit keeps the changes and cancelEdit discards them. Both redraw and then
            // report through the callback that edit mode has ended.
            sticker.applyEdit();
            stickerView.invalidate();
            callback.onEditStateChanged(false);
        } else if (id == R.id.btn_cancel) {
            sticker.cancelEdit();
            stickerView.invalidate();
            callback.onEditStateChanged(false);
        } else if (id == R.id.erase_menu) {
            AdPolicy.setMenuSelected(activity, eraserMenu, true);
            AdPolicy.setMenuSelected(activity, restoreMenu, false);
            stickerView.setEraserType(0);
        } else if (id == R.id.restore_menu) {
            AdPolicy.setMenuSelected(activity, eraserMenu, false);
            AdPolicy.setMenuSelected(activity, restoreMenu, true);
            stickerView.setEraserType(1);
        } else if (id == R.id.btn_horizontal_flip) {
            // A flip changes only the sticker object, so the view is invalidated to show it.
            sticker.flipHorizontal();
            stickerView.invalidate();
        } else if (id == R.id.btn_vertical_flip) {
            sticker.flipVertical();
            stickerView.invalidate();
        }
    }
}
