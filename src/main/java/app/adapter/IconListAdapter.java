/*
 * Shows one thumbnail per drawable id from FilterLoader and pairs each position with the Pen at
 * the same index in the supplied list. A tap hands that Pen to the IconSelectionListener and then
 * refreshes every cell. Each cell outlines itself when its Pen equals the listener's current
 * selection.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.pen.Pen;
import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import com.lfj.common.view.square.SquareFrameLayout;
import app.util2.DensityUtils;
import tools.FilterLoader;

import java.util.List;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.IconViewHolder> {

    private AppCompatActivity activity;
    private List<Pen> icons;
    private IconSelectionListener listener;
    /**
     * Its length sets the item count. The icons list must therefore hold at least as many Pens as
     * there are ids, or icons.get in bindIcon throws IndexOutOfBoundsException.
     */
    private final int[] drawableIds;
    /**
     * One 2dp, 4dp-radius border, shared as the foreground of whichever frame is selected.
     */
    private GradientDrawable border;

    public IconListAdapter(AppCompatActivity appCompatActivity, List<Pen> icons, IconSelectionListener listener) {
        this.activity = appCompatActivity;
        this.icons = icons;
        this.listener = listener;
        this.drawableIds = FilterLoader.getIconIds();
        border= new GradientDrawable();
        border.setStroke(DensityUtils.dp2px(appCompatActivity, 2.0F), ContextCompat.getColor(appCompatActivity, ColorRes.selectedBorder));
        border.setCornerRadius(DensityUtils.dp2px(appCompatActivity, 4.0F));
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }

    public void refreshSelection() {
        // A "check" payload makes every cell rerun only updateSelection, leaving the thumbnails
        // untouched.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SquareFrameLayout frame;
        private ImageView thumbnail;
        private Pen icon;

        public IconViewHolder(View itemView) {
            super(itemView);
            frame= itemView.findViewById(IdRes.itemFrame);
            thumbnail = itemView.findViewById(IdRes.itemImage);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onIconClicked(icon);
            // Runs after the listener call, so the payload pass sees the new selection. This moves
            // the outline from the old cell to the tapped one.
            refreshSelection();
        }

        public void bindIcon(int position) {
            thumbnail.setImageResource(drawableIds[position]);
            // Kept on the holder so that onClick and payload-only updates use the Pen last bound
            // here.
            icon = icons.get(position);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Ignores the position and compares the Pen with equals. A null selection leaves every
            // frame without a border.
            if (icon.equals(listener.getSelectedIcon())) {
                frame.setForeground(border);
            } else {
                frame.setForeground(null);
            }
        }
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        holder.bindIcon(position);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Payload refreshes touch only the outline, not the image resource.
            holder.updateSelection(position);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemIcon, parent, false));
    }

    public interface IconSelectionListener {
        void onIconClicked(Pen icon);

        Pen getSelectedIcon();
    }

    public void refreshPens() {
        // Only reruns the payload pass. The Pen list and drawable ids stay as they were given.
        refreshSelection();
    }
}
