/*
 * Shows a list of RatioEntity items, each inflated from a layout with an icon and a name. On each
 * bind the RatioListener is asked whether an item is selected. A click reports the ratio to the
 * listener, then sends a "check" payload to every item. Each item then recolors from the new
 * answer without reloading its icon or text.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import com.prisario.photoeditor.entity.RatioEntity;

import java.util.List;

// List of ratios, each shown as an icon and a name; the selected one is tinted
// with the accent color, the others with the normal color.
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    private AppCompatActivity activity;
    /**
     * Resolved from ColorRes.accent once, in the constructor.
     */
    private int accentColor;
    private List<RatioEntity> ratios;
    private RatioListener listener;
    private int normalColor;

    class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView nameView;
        private RatioEntity ratio;

        @Override
        public void onClick(View view) {
            // The listener is called first so the new selection is recorded before
            // refreshSelection asks every item again.
            RatioAdapter.this.listener.onRatioClick(this.ratio);
            RatioAdapter.this.refreshSelection();
        }

        public RatioViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(IdRes.ratio_image);
            this.nameView = view.findViewById(IdRes.ratio_name);
            view.setOnClickListener(this);
        }

        /**
         * Keeps the ratio shown here, so clicks and later payload refreshes act on the same
         * entity.
         */
        public void bind(int position) {
            this.ratio = RatioAdapter.this.ratios.get(position);
            this.imageView.setImageResource(this.ratio.getDrawableId());
            this.nameView.setText(this.ratio.getRatioName());
            updateSelection(position);
        }

        /**
         * The icon's filter and the name's text get the same color. The early return stops the
         * normal color from overwriting the accent.
         */
        public void updateSelection(int position) {
            if (RatioAdapter.this.listener.isSelected(this.ratio)) {
                this.imageView.setColorFilter(RatioAdapter.this.accentColor);
                this.nameView.setTextColor(RatioAdapter.this.accentColor);
                return;
            }
            this.imageView.setColorFilter(RatioAdapter.this.normalColor);
            this.nameView.setTextColor(RatioAdapter.this.normalColor);
        }
    }

    public interface RatioListener {
        boolean isSelected(RatioEntity ratioEntity);

        void onRatioClick(RatioEntity ratioEntity);
    }

    public RatioAdapter(AppCompatActivity appCompatActivity, List<RatioEntity> list, RatioListener ratioListener) {
        this.activity = appCompatActivity;
        this.ratios = list;
        this.listener = ratioListener;
        this.accentColor = ContextCompat.getColor(appCompatActivity, ColorRes.accent);
        this.normalColor = -7434610;
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RatioViewHolder ratioViewHolder, int position, List<Object> list) {
        // Any payload means only the selection changed, so only colors are updated. An empty list
        // runs the full bind.
        if (list.isEmpty()) {
            super.onBindViewHolder(ratioViewHolder, position, list);
        } else {
            ratioViewHolder.updateSelection(position);
        }
    }

    @Override
    public void onBindViewHolder(RatioViewHolder ratioViewHolder, int position) {
        ratioViewHolder.bind(position);
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new RatioViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_ratio, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.ratios.size();
    }
}
