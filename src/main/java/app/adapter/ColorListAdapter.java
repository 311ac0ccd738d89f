/*
 * Shows the colors from ColorRepository after a leading no-color cell, so adapter position p maps
 * to list index p - 1. Each holder reports taps to the ColorSelectionListener and also asks it
 * which cell to outline. The listener owns the selection state, and the adapter only mirrors it.
 * After the listener changes its selection, refreshSelection sends a "check" payload that redraws
 * only the outlines, without rebinding any colors.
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

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorViewHolder> {

    private AppCompatActivity activity;
    private List<ColorItem> colors;
    private ColorSelectionListener listener;
    /**
     * Built once and reused as the foreground of whichever cell is selected, rather than allocated
     * per holder.
     */
    private final GradientDrawable border;

    private int theme;
    private int shape;

    public ColorListAdapter(AppCompatActivity appCompatActivity, int theme, int shape, ColorSelectionListener listener) {
        this.activity = appCompatActivity;
        this.theme = theme;
        this.shape = shape;
        this.listener = listener;
        colors = ColorRepository.getInstance(appCompatActivity).getColors();
        border = new GradientDrawable();
        // The corner radius follows the shape: 20dp when shape is 1, otherwise 4dp. The stroke is
        // always 2dp wide.
        int r = DensityUtils.dp2px(appCompatActivity, shape == 1 ? 20.0F : 4.0F);
        border.setStroke(DensityUtils.dp2px(appCompatActivity, 2.0F), ContextCompat.getColor(appCompatActivity, ColorRes.selectedBorder));
        border.setCornerRadius(r);
    }

    public ColorListAdapter(AppCompatActivity appCompatActivity, ColorSelectionListener listener) {
        // Uses theme 0 and shape 0, so the border gets the 4dp corner radius.
        this(appCompatActivity, 0, 0, listener);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the leading no-color cell, so an empty repository list still yields
        // one item.
        return colors.size() + 1;
    }

    public void refreshSelection() {
        // A non-empty payload sends each visible cell through the three-argument onBindViewHolder,
        // which only refreshes the outline.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ColorButton colorButton;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(IdRes.colorButton);
            // Theme and shape are applied once when the holder is created. They never change after
            // construction in this adapter.
            colorButton.setTheme(theme);
            colorButton.setShape(shape);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Position 0 is the "no color" entry
            if (position == 0) {
                listener.onColorSelected(position, 0);
                return;
            }
            // Shifts by one to skip the header cell. For example, position 3 reports
            // colors.get(2).
            listener.onColorSelected(position, colors.get(position - 1).getColor());
        }

        public void bindColor(int position) {
            // The header cell gets style 0 and no color. Color cells get style 3 plus their list
            // color, which updateSelection later compares against.
            if (position == 0)
                colorButton.setStyle(0);
            else {
                colorButton.setStyle(3);
                colorButton.setColor(colors.get(position - 1).getColor(), false);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (position == 0) {
                ((FrameLayout) itemView).setForeground(listener.isNoneSelected() ? border : null);
                return;
            }
            // Compares against the color that bindColor stored on the button. If two list entries
            // share a value, both are outlined.
            boolean selected = listener.getSelectedColor() == colorButton.getColor();
            ((FrameLayout) itemView).setForeground(selected ? border : null);
        }
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.bindColor(position);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload list means a full rebind. The base implementation forwards to the
            // two-argument onBindViewHolder, and from there to bindColor.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemColor, parent, false));
    }

    public interface ColorSelectionListener {
        void onColorSelected(int position, int color);

        int getSelectedColor();

        boolean isNoneSelected();
    }
}
