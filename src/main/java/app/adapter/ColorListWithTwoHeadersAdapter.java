/*
 * Lists the repository colors after two fixed cells: a no-color cell at position 0 and a
 * custom-color cell at position 1. Position p therefore maps to list index p - 2. The
 * ColorWithHeadersSelectionListener keeps the selection: whether none or custom is chosen, and the
 * current color. Holders read these on each bind to place the outline and fill the custom swatch.
 * findPosition maps a color back to an adapter position using the same offsets. refreshSelection
 * sends a "check" payload that redraws only the outlines and the swatch.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import com.prisario.photoeditor.view.ColorButton;
import app.util2.DensityUtils;
import color.ColorItem;
import color.ColorRepository;

import java.util.List;

public class ColorListWithTwoHeadersAdapter extends RecyclerView.Adapter<ColorListWithTwoHeadersAdapter.ColorWithHeadersViewHolder> {

    private AppCompatActivity activity;
    private List<ColorItem> colors;
    private ColorWithHeadersSelectionListener listener;
    /**
     * Shared by every selected cell, with a 2dp stroke and a corner radius chosen from the shape
     * field (20dp for 1, otherwise 4dp).
     */
    private final GradientDrawable border;
    private int theme;
    private int shape;

    public ColorListWithTwoHeadersAdapter(AppCompatActivity activity, ColorWithHeadersSelectionListener listener) {
        this.activity = activity;
        this.theme = theme;
        this.shape = shape;
        this.listener = listener;
        this.colors = ColorRepository.getInstance(activity).getColors();
        this.border = new GradientDrawable();
        int r = DensityUtils.dp2px(activity, shape == 1 ? 20.0F : 4.0F);
        border.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorRes.selectedBorder));
        border.setCornerRadius(r);
    }

    @Override
    public int getItemCount() {
        // Two fixed cells come before the colors, so an empty list still yields two items.
        return colors.size() + 2;
    }

    /**
     * Custom colors always map to 1. A preset at list index i maps to i + 2, so index 3 gives
     * position 5. A color absent from the list falls back to 0, the no-color cell. With duplicate
     * values, the first match wins.
     */
    public int findPosition(int color, boolean isCustomColor) {
        if (isCustomColor) return 1;
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).getColor() == color)
                return i + 2;
        }
        return 0;
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class ColorWithHeadersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ColorButton colorButton;

        public ColorWithHeadersViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(IdRes.colorButton);
            colorButton.setTheme(theme);
            colorButton.setShape(shape);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Positions 0 and 1 are the "no color" and custom color entries
            if (position == 0) {
                // Both fixed cells report color 0, so only the position tells the listener which
                // one was tapped.
                listener.onColorSelected(position, 0);
            } else if (position == 1) {
                listener.onColorSelected(position, 0);
            } else {
                // Skips both fixed cells. For example, position 4 reports colors.get(2).
                listener.onColorSelected(position, colors.get(position - 2).getColor());
            }
        }

        public void bindColor(int position) {
            if (position == 0) {
                // Style 0 is for no color and style 1 for custom. Only preset cells get a color at
                // bind time.
                colorButton.setStyle(0);
            } else if (position == 1) {
                colorButton.setStyle(1);
            } else {
                colorButton.setStyle(3);
                colorButton.setColor(colors.get(position - 2).getColor(), false);
            }
            // Shared with the payload path, so a full bind and a "check" refresh draw the same
            // state.
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (position == 0) {
                ((FrameLayout) itemView).setForeground(listener.isNoneSelected() ? border : null);
                return;
            } else if (position == 1) {
                if (listener.isCustomSelected()) {
                    // While custom is active, the custom cell displays the selected color along
                    // with the border.
                    colorButton.setColor(listener.getSelectedColor(), true);
                    ((FrameLayout) itemView).setForeground(border);
                } else {
                    // Clears the custom swatch to 0 whenever the selection is not custom.
                    colorButton.setColor(0, false);
                    ((FrameLayout) itemView).setForeground(null);
                }
                return;
            }
            // The custom flag wins, so a preset equal to the custom color stays unmarked. Presets
            // sharing one value are all outlined together.
            boolean selected = !listener.isCustomSelected() && listener.getSelectedColor() == colorButton.getColor();
            ((FrameLayout) itemView).setForeground(selected ? border : null);
        }
    }

    @Override
    public void onBindViewHolder(ColorWithHeadersViewHolder holder, int position) {
        holder.bindColor(position);
    }

    @Override
    public void onBindViewHolder(ColorWithHeadersViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload means a full rebind. The base implementation forwards to the
            // two-argument onBindViewHolder, and so to bindColor.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Payload refreshes skip bindColor, so the preset colors and styles stay as they were
            // bound.
            holder.updateSelection(position);
        }
    }

    @Override
    public ColorWithHeadersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorWithHeadersViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemColor, parent, false));
    }

    public interface ColorWithHeadersSelectionListener {
        void onColorSelected(int position, int color);

        int getSelectedColor();

        boolean isCustomSelected();

        boolean isNoneSelected();
    }
}
