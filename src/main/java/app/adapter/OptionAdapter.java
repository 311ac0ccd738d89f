/*
 * Lists filter options, each with an icon, a label and a selection mark; row 0 always shows a
 * fixed "none" icon and label instead of its item's own. The selected row is the one whose item
 * equals the listener's selected item. Tapping another row reports it to the listener and then
 * redraws every row's mark with a "check" payload, which skips rebinding icons and labels. Row 0's
 * mark is a frame on a transparent background, while other rows get a check icon on a colored
 * background.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.res.StringIds2;
import filter.FilterItem;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

    private AppCompatActivity activity;
    private List<FilterItem> items;
    private OptionListener listener;

    public OptionAdapter(AppCompatActivity activity, List<FilterItem> items, OptionListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null item list shows no rows.
        return items == null ? 0 : items.size();
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }


    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelectionMark(position);
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.activity_pager_item, parent, false));
    }

    public interface OptionListener {
        void onItemSelected(int position, FilterItem item);

        FilterItem getSelectedItem();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon, selectedMark;
        private TextView labelView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(IdRes.option_icon);
            labelView = itemView.findViewById(IdRes.option_label);
            selectedMark = itemView.findViewById(IdRes.option_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the already selected item does nothing. getSelectedItem must not return
            // null, because equals is called on its result.
            if (listener.getSelectedItem().equals(items.get(position))) {
                return;
            }
            listener.onItemSelected(position, items.get(position));
            refreshSelection();
        }

        public void bindItem(int position) {
            // the first entry is the "none" option
            if (position == 0) {
                icon.setImageResource(DrawableRes.ic_mosaic_none);
                labelView.setText(StringIds2.none);
            } else {
                // Items from index 1 on supply their own icon and name. items.get(0) is still used
                // for selection matching in updateSelectionMark.
                FilterItem item = items.get(position);
                icon.setImageResource(item.getIconRes());
                labelView.setText(item.getName());
            }
            updateSelectionMark(position);
        }

        public void updateSelectionMark(int position) {
            // Runs from bindItem and for "check" payloads, recomputing from the listener each
            // time. For example, if the selected item equals items.get(3), row 3 shows the check
            // icon and every other row hides its mark with GONE.
            if (listener.getSelectedItem().equals(items.get(position))) {
                if (position == 0) {
                    selectedMark.setBackgroundColor(Color.TRANSPARENT);
                    selectedMark.setImageResource(DrawableRes.selected_frame);
                } else {
                    selectedMark.setBackgroundColor(ContextCompat.getColor(activity, ColorRes.selected_mark_bg));
                    selectedMark.setImageResource(DrawableRes.ic_selected);
                }
                selectedMark.setVisibility(View.VISIBLE);
            } else {
                selectedMark.setVisibility(View.GONE);
            }

        }
    }
}
