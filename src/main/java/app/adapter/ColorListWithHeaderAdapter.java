/*
 * Lists the repository colors after a leading custom-color cell, mapping adapter position p to
 * list index p - 1. The ColorWithHeaderSelectionListener holds the current color and whether it
 * came from the custom entry. Holders read both on every bind to place the outline and, for the
 * header, to show the custom color itself. Both refreshSelection and refreshColors push a "check"
 * payload, so only the outlines and the header swatch are redrawn.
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

public class ColorListWithHeaderAdapter extends RecyclerView.Adapter<ColorListWithHeaderAdapter.ColorWithHeaderViewHolder> {

    private AppCompatActivity appCompatActivity;
    private List<ColorItem> colors;
    private ColorWithHeaderSelectionListener listener;
    /**
     * Built once and shared by every selected cell. It has a 2dp stroke, and its corner radius is
     * 20dp when shape is 1, otherwise 4dp.
     */
    private final GradientDrawable border;
    private int shape;
    private int theme;

    public ColorListWithHeaderAdapter(AppCompatActivity appCompatActivity, int shape, ColorWithHeaderSelectionListener listener) {
        // Keeps theme at 0 and passes the shape through. For example, shape 1 gives 20dp corners.
        this(appCompatActivity,0, shape, listener);
    }

    public ColorListWithHeaderAdapter(AppCompatActivity appCompatActivity, ColorWithHeaderSelectionListener listener) {
        // Defaults both theme and shape to 0, which gives 4dp corners.
        this(appCompatActivity,0, 0, listener);
    }

    public ColorListWithHeaderAdapter(AppCompatActivity appCompatActivity,int theme, int shape, ColorWithHeaderSelectionListener listener) {
        this.appCompatActivity = appCompatActivity;
        this.theme= theme;
        this.shape= shape;
        this.listener = listener;
        this.colors = ColorRepository.getInstance(appCompatActivity).getColors();
        this.border = new GradientDrawable();
        int r = DensityUtils.dp2px(appCompatActivity, shape == 1 ? 20.0F : 4.0F);
        border.setStroke(DensityUtils.dp2px(appCompatActivity, 2.0F), ContextCompat.getColor(appCompatActivity, ColorRes.selectedBorder));
        border.setCornerRadius(r);
    }


    @Override
    public int getItemCount() {
        // The extra slot is the custom header, so with no repository colors only the header
        // remains.
        return colors.size() + 1;
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(ColorWithHeaderViewHolder holder, int position) {
        holder.bindColor(position);
    }

    @Override
    public void onBindViewHolder(ColorWithHeaderViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public ColorWithHeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorWithHeaderViewHolder(LayoutInflater.from(appCompatActivity)
                .inflate(LayoutRes.itemColor, parent, false));
    }

    class ColorWithHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ColorButton colorButton;

        public ColorWithHeaderViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(IdRes.colorButton);
            // Theme and shape are read from the adapter once per holder, at creation.
            colorButton.setTheme(theme);
            colorButton.setShape(shape);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Position 0 is the custom color entry
            if (position == 0) {
                // The header reports 0 as its color, so the listener must use the position to know
                // the custom entry was tapped.
                listener.onColorSelected(position, 0);
            } else {
                // Skips the header cell. For example, position 2 reports colors.get(1).
                listener.onColorSelected(position, colors.get(position - 1).getColor());
            }
        }

        public void bindColor(int position) {
            if (position == 0) {
                // The header gets style 1 without a color here. Its swatch is set in
                // updateSelection from the listener's state.
                colorButton.setStyle(1);
            } else {
                colorButton.setStyle(3);
                colorButton.setColor(colors.get(position - 1).getColor(), false);
            }
            // Shared with the payload path, so a full bind and a "check" refresh draw the same
            // outline.
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (position == 0) {
                if (listener.isCustomSelected()) {
                    // While custom is active, the header shows the selected color with the border,
                    // so the swatch follows the custom pick.
                    colorButton.setColor(listener.getSelectedColor(), true);
                    ((FrameLayout) itemView).setForeground(border);
                } else {
                    // Clears the swatch to 0 and drops the border whenever a preset is selected
                    // instead.
                    colorButton.setColor(0, false);
                    ((FrameLayout) itemView).setForeground(null);
                }
                return;
            }
            // The custom flag wins. If 0xFF0000 was chosen through the custom entry, a preset with
            // that same value stays unmarked and only the header carries the border. Duplicate
            // presets with equal values are both outlined.
            boolean selected = !listener.isCustomSelected() && listener.getSelectedColor() == colorButton.getColor();
            ((FrameLayout) itemView).setForeground(selected ? border : null);
        }
    }

    public interface ColorWithHeaderSelectionListener {
        void onColorSelected(int position, int color);

        int getSelectedColor();

        boolean isCustomSelected();
    }


    public void refreshColors() {
        // Only reruns the payload pass. The colors list read in the constructor is left as it is.
        refreshSelection();
    }
}
