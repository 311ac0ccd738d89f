/*
 * Builds a bar with two buttons, delete and flip, which setActive adds to the bottom of
 * stickerView or removes from it. Each button asks stickerView for its current sticker when
 * clicked and does nothing if none is selected. Delete removes the sticker from stickerView. Flip
 * mirrors the sticker's matrix left to right and redraws the layer.
 */
package tool;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.sticker.StickerView;

import sticker.Sticker;

/**
 * Bar shown while an image sticker is selected: delete it, or flip it left to right.
 */
public class StickerEditor {
    private final CollageActivity activity;
    private final StickerView stickerView;
    private final LinearLayout bar;
    /**
     * Set only by setActive, and always matches whether the bar was last asked to be shown.
     */
    private boolean active;

    public StickerEditor(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        bar = new LinearLayout(activity);
        // Black with alpha 0xCC (204 of 255), so the stickers below show through a little.
        bar.setBackgroundColor(0xCC000000);
        bar.setGravity(Gravity.CENTER);
        bar.addView(button(R.string.editor_tool_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sticker sticker = StickerEditor.this.stickerView.getCurrentSticker();
                if (sticker != null) {
                    StickerEditor.this.stickerView.removeSticker(sticker);
                }
            }
        }));
        bar.addView(button(R.string.editor_tool_flip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sticker sticker = StickerEditor.this.stickerView.getCurrentSticker();
                if (sticker != null) {
                    // Prepends a mirror around the sticker's vertical centre line in its own
                    // coordinates. With a width of 200, x = 50 maps to 150 and x = 0 maps to 200,
                    // so the sticker stays in place, and flipping twice restores it.
                    sticker.getMatrix().preScale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
                    // The matrix was changed directly, so the layer has to be redrawn to show the
                    // flip.
                    StickerEditor.this.stickerView.invalidate();
                }
            }
        }));
    }

    private TextView button(int text, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(listener);
        return view;
    }

    public boolean isActive() {
        return active;
    }

    /** Shows the bar at the bottom of the sticker layer, or removes it. */
    public void setActive(boolean active) {
        this.active = active;
        // Checking the parent stops a second add, which Android rejects for a view that already
        // has a parent, and stops removing a bar that isn't there.
        if (active && bar.getParent() == null) {
            stickerView.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        } else if (!active && bar.getParent() != null) {
            stickerView.removeView(bar);
        }
    }
}
