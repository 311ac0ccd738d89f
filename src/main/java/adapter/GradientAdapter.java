/*
 * Builds each swatch in code as a plain View, 48dp square, whose background is a new
 * GradientDrawable with 4dp corners. Selection is held by the listener: bind compares each item
 * with getSelectedGradient using equals and gives the match a 3dp grey stroke. A click reports the
 * position and item, then rebinds every row so the old ring is cleared and the new one drawn.
 */
package adapter;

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
 * A row of gradient swatches (top to bottom through the item's colours); the selected one is ringed.
 */
public class GradientAdapter extends RecyclerView.Adapter<GradientAdapter.GradientHolder> {
    private final AppCompatActivity activity;
    private final List<ColorItem> gradients;
    private final OnGradientSelectListener listener;

    public interface OnGradientSelectListener {
        void onGradientSelected(int position, ColorItem color);

        ColorItem getSelectedGradient();
    }

    public GradientAdapter(AppCompatActivity activity, List<ColorItem> gradients, OnGradientSelectListener listener) {
        this.activity = activity;
        this.gradients = gradients;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return gradients == null ? 0 : gradients.size();
    }

    @NonNull
    @Override
    public GradientHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(activity);
        int size = DensityUtils.dp2px(activity, 48);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new GradientHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GradientHolder holder, int position) {
        holder.bind(position);
    }

    class GradientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        GradientHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        void bind(int position) {
            ColorItem item = gradients.get(position);
            GradientDrawable swatch = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, item.getColors());
            swatch.setCornerRadius(DensityUtils.dp2px(activity, 4));
            boolean selected = item.equals(listener.getSelectedGradient());
            // A stroke width of zero draws no ring, so a row that was selected earlier loses its
            // ring when it is bound again.
            swatch.setStroke(selected ? DensityUtils.dp2px(activity, 3) : 0, Color.GRAY);
            itemView.setBackground(swatch);
            itemView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or is not yet laid out; the click is
            // dropped in that case.
            if (position != RecyclerView.NO_POSITION) {
                listener.onGradientSelected(position, gradients.get(position));
                // The listener is called first, so getSelectedGradient already returns the new
                // item when the rows rebind.
                notifyItemRangeChanged(0, getItemCount());
            }
        }
    }
}
