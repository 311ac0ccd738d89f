/*
 * Shows a list of colour items as 36 dp round swatches in a RecyclerView. The listener owns the
 * selection: each bind asks it for the selected colour and rings the swatch whose colour matches
 * with a 3 dp grey stroke, and a tap reports the position and colour back to it. The adapter keeps
 * only the list it was given and never changes it itself.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util2.DensityUtils;
import color.ColorItem;

/**
 * A row of colour swatches; the swatch of the listener's selected colour is ringed.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private final AppCompatActivity activity;
    private List<ColorItem> colors;
    private final ColorSelectListener listener;

    public interface ColorSelectListener {
        void onColorSelected(int position, int color);

        int getSelectedColor();
    }

    public ColorAdapter(AppCompatActivity activity, List<ColorItem> colors, ColorSelectListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    public void setColors(List<ColorItem> colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    /** Position of the colour among the swatches, -1 when it is not one of them. */
    public int indexOfColor(int color) {
        // Linear scan from the start, so with duplicate colours the first position wins; a null
        // list yields -1.
        for (int i = 0; colors != null && i < colors.size(); i++) {
            if (colors.get(i).getColor() == color) {
                return i;
            }
        }
        return -1;
    }

    /** The selected colour changed: only the rings are redrawn. */
    public void notifyCheckChanged() {
        // The "check" payload marks a partial change, but onBindViewHolder here takes no payloads,
        // so every row still runs the full bind.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void refreshSelection() {
        notifyCheckChanged();
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A bare View with an oval GradientDrawable background is the swatch; no layout is
        // inflated.
        View view = new View(activity);
        int size = DensityUtils.dp2px(activity, 36);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.bind(position);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final GradientDrawable swatch = new GradientDrawable();

        ColorViewHolder(View view) {
            super(view);
            swatch.setShape(GradientDrawable.OVAL);
            view.setBackground(swatch);
            view.setOnClickListener(this);
        }

        void bind(int position) {
            int color = colors.get(position).getColor();
            swatch.setColor(color);
            // Matching by colour value, not position, rings every swatch of that colour when the
            // list holds it twice.
            boolean selected = listener.getSelectedColor() == color;
            // A stroke width of 0 removes a ring left from an earlier bind of this recycled view.
            swatch.setStroke(selected ? DensityUtils.dp2px(activity, 3) : 0, Color.GRAY);
            itemView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the row is being removed or the data is changing;
            // the tap is then dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onColorSelected(position, colors.get(position).getColor());
            }
        }
    }
}
