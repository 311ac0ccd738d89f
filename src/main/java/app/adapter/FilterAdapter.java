/*
 * Renders a row of filter tools, each with an icon, a title and a value label. The selected index
 * is owned by the OnItemSelectListener, not the adapter. Icons and titles come from FilterLoader
 * lists fetched once in the constructor and indexed by position. Value labels come from the
 * FilterItem list given to setFilters. A tap tells the listener, then sends a "check" payload to
 * every row so only colors and labels are refreshed.
 */
package app.adapter;

import com.prisario.browser.R;
import android.graphics.PorterDuff;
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

import filter.FilterItem;
import helper.FilterValueHelper;
import tools.FilterLoader;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ToolViewHolder> {

    private AppCompatActivity activity;
    private OnItemSelectListener listener;

    /**
     * Indexed by the same position as items, so bindItem needs these lists to hold at least as
     * many entries as items.
     */
    private List<Integer> iconRes;
    private List<Integer> textRes;
    private int selectedColor;
    private int normalColor;
    private List<FilterItem> items;

    public void setFilters(List<FilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public FilterAdapter(AppCompatActivity activity, OnItemSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.iconRes = FilterLoader.getIcons(false);
        this.textRes = FilterLoader.getTexts(false);
        this.selectedColor = ContextCompat.getColor(activity, R.color.toolbar_pink);
        this.normalColor = ContextCompat.getColor(activity, R.color.black_80);
    }

    private void refreshSelection() {
        // The "check" payload sends every row to updateState through the three-argument bind,
        // which recolors without resetting icons or titles.
        this.notifyItemRangeChanged(0, this.getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(activity).inflate(R.layout.p_item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload goes through super to the two-argument bind, which is the full bindItem
        // path.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            holder.updateState(position);
        }
    }

    class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;
        private TextView statusView;

        public ToolViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_filter_icon);
            titleView = itemView.findViewById(R.id.item_filter_text);
            statusView = itemView.findViewById(R.id.item_filter_text_check);
            itemView.setOnClickListener(this);
        }

        private void bindItem(int position) {
            iconView.setImageResource(iconRes.get(position));
            titleView.setText(textRes.get(position));
            updateState(position);
        }

        /**
         * The selected row is tinted toolbar_pink and every other row black_80. SRC_IN recolors
         * the icon's opaque pixels with that color.
         */
        private void updateState(int position) {
            if (listener.getSelectedIndex() == position) {
                iconView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
                this.titleView.setTextColor(selectedColor);
                this.statusView.setTextColor(selectedColor);
            } else {
                iconView.setColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
                this.titleView.setTextColor(normalColor);
                this.statusView.setTextColor(normalColor);
            }

            FilterItem item = items.get(position);
            boolean hasValue = FilterValueHelper.hasValue(item);
            // The label is hidden only on unselected rows whose item has a value; the selected row
            // always shows it. For example, with index 2 selected, row 4 with hasValue true
            // becomes INVISIBLE, which keeps its space. Row 5 with hasValue false shows its
            // formatted value.
            boolean hideStatus = listener.getSelectedIndex() != position && hasValue;

            statusView.setVisibility(hideStatus ? View.INVISIBLE : View.VISIBLE);
            if (!hideStatus) {
                int progress = FilterValueHelper.getValue(item);
                boolean isZeroMiddle = FilterValueHelper.isDefault(item);
                statusView.setText(FilterValueHelper.formatValue(progress, isZeroMiddle));
            }
        }


        @Override
        public void onClick(View v) {
            // Order matters. onItemSelected must update what getSelectedIndex returns before
            // refreshSelection recolors the rows; otherwise the old row stays highlighted.
            int position = this.getAdapterPosition();
            FilterItem item = items.get(position);
            int progress = FilterValueHelper.getValue(item);
            boolean isZeroMiddle = FilterValueHelper.isDefault(item);
            statusView.setText(FilterValueHelper.formatValue(progress, isZeroMiddle));
            listener.onItemSelected(position, item);
            refreshSelection();
        }


    }

    /**
     * Holds the selection state that updateState reads for every row.
     */
    public interface OnItemSelectListener {
        int getSelectedIndex();

        void onItemSelected(int position, FilterItem item);
    }
}
