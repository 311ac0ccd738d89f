/*
 * Shows the provider's entries as a RecyclerView list of icon, name and color rows, and marks the
 * row whose position equals the listener's selected position with a shared foreground drawable. A
 * full bind goes through bindItem. A "check" payload from refreshSelection only reruns
 * updateForeground, so selection changes redraw highlights without rebinding text and icons.
 * Tapping row 0 clears the selection through the listener; tapping any other row hands its
 * position to the listener.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.nav.NavEntry;
import provider.DataProvider;

public class ColorAdapter2 extends RecyclerView.Adapter<ColorAdapter2.ColorViewHolder> {

    private AppCompatActivity activity;
    /**
     * Loaded once in the constructor and reused as the foreground of every selected row.
     */
    private final Drawable selectedForeground;
    private final List<NavEntry> items;
    private ColorListener listener;

    public ColorAdapter2(AppCompatActivity activity, DataProvider provider, ColorListener listener) {
        this.activity = activity;
        // Entries are fetched once at construction; getItemCount and bindItem both index this list
        // by adapter position.
        items = provider.getEntries();
        this.listener = listener;
        selectedForeground = ContextCompat.getDrawable(activity, DrawableRes.selected_frame);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void refreshSelection() {
        // Rebinds every row with the "check" payload, which the three-argument onBindViewHolder
        // routes only to updateForeground.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; the super call falls through to the
        // two-argument onBindViewHolder and so to bindItem.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateForeground(position);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.activity_pager_item5, parent, false));
    }

    public interface ColorListener {
        int getSelectedPosition();

        void onClearSelection();

        void onItemSelected(int position);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView nameView;
        private NavEntry item;

        public ColorViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(IdRes.group_icon);
            nameView = itemView.findViewById(IdRes.group_name);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Row 0 acts as a clear option. Tapping it while position 0 is already selected does
            // nothing; otherwise the listener clears the selection and this adapter redraws every
            // highlight. Taps on other rows only notify the listener, and the adapter does not
            // refresh for them.
            if (position == 0) {
                if (listener.getSelectedPosition() == 0) {
                    return;
                }
                listener.onClearSelection();
                refreshSelection();
            } else {
                listener.onItemSelected(position);
            }
        }

        public void bindItem(int position) {
            item = items.get(position);
            icon.setImageResource(item.getIconRes());
            nameView.setText(item.getName());
            nameView.setBackgroundColor(item.getColor());
            updateForeground(position);
        }

        /**
         * Compares against the listener's position at call time; for example, with selected
         * position 3 only row 3 gets the frame and every other row has its foreground cleared. The
         * cast requires the inflated item root to be a FrameLayout.
         */
        public void updateForeground(int position) {
            if (listener.getSelectedPosition() == position) {
                ((FrameLayout) itemView).setForeground(selectedForeground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

    }
}
