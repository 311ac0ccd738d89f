/*
 * Builds a scrolling row of colour swatches from ColorRepository and applies a tapped colour, or a
 * font, to the text sticker selected in the StickerView, then redraws it.
 */
package panel;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;

import color.ColorItem;
import color.ColorRepository;
import sticker.Sticker;
import sticker.TextSticker;

/**
 * Text style panel of the collage: the colour of the selected text sticker, and its font.
 */
public class TextPanel extends SubPanel {
    private final StickerView stickerView;

    public TextPanel(CollageActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
    }

    @Override
    protected View createView() {
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout list = new LinearLayout(activity);
        // Swatches are 40 dp squares, shown in the order getColors returns them.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        for (final ColorItem color : ColorRepository.getInstance(activity).getColors()) {
            View item = new View(activity);
            item.setBackgroundColor(color.getColor());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setValue(color.getColor());
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(size, size));
        }
        scroll.addView(list);
        return scroll;
    }

    private TextSticker currentText() {
        Sticker sticker = stickerView.getCurrentSticker();
        // Null when nothing is selected or the selection is not a TextSticker; setValue and
        // setFont then do nothing.
        return sticker instanceof TextSticker ? (TextSticker) sticker : null;
    }

    /** Colour of the selected text. */
    public void setValue(int color) {
        TextSticker sticker = currentText();
        if (sticker != null) {
            // The colour goes straight onto the sticker's paint, so invalidate is needed for the
            // view to draw it.
            sticker.getPaint().setColor(color);
            stickerView.invalidate();
        }
    }

    public void setFont(FontEntity font) {
        TextSticker sticker = currentText();
        if (sticker != null && font != null) {
            sticker.setFont(font);
            // update runs before invalidate so the redraw uses the sticker's state after the font
            // change; a null font is ignored.
            sticker.update();
            stickerView.invalidate();
        }
    }

    /** A new text became the selected sticker. */
    public void onTextCommitted() {
        // Shown active, so the panel takes value changes, and without animation.
        show(true, false);
    }

    public void reset() {
        if (rootView != null) {
            // Scrolls the swatch row back to its start; before the view exists there is nothing to
            // reset.
            rootView.scrollTo(0, 0);
        }
    }
}
