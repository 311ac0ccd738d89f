/*
 * Holds five fixed background kinds, each a BgGroup made from a negative id and a name string, in
 * the order white, black, colour, gradient, texture. The selection lives in the listener. When a
 * row is bound, it is marked if its group's resources index equals getSelectedResourceIndex. A tap
 * only passes the bound group to onBgGroupSelected and redraws nothing, so after the selection
 * changes the owner calls notifyCheckChanged to refresh the marks.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.res.StringIds;
import com.prisario.photoeditor.entity.BgGroup;
import com.prisario.photoeditor.entity.ResourceBean;

/**
 * The background kinds of the multi-fit editor in a row: white, black, colour, gradient and
 * texture. A tap hands the kind to the listener; the listener's selected index is marked.
 */
public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgHolder> {
    private final Activity activity;
    private final OnBgSelectListener listener;
    private final List<BgGroup> groups = new ArrayList<>();

    /** The flag asks for downloaded resource groups after the built-in kinds; the multi-fit panel lists none (false). */
    public BgAdapter(Activity activity, OnBgSelectListener listener, boolean showResourceGroups) {
        this.activity = activity;
        this.listener = listener;
        // The list is filled only here and never changes afterwards, so getItemCount is always
        // five.
        groups.add(new BgGroup(-5, StringIds.bg_white));
        groups.add(new BgGroup(-6, StringIds.bg_black));
        groups.add(new BgGroup(-7, StringIds.bg_color));
        groups.add(new BgGroup(-8, StringIds.bg_gradient));
        groups.add(new BgGroup(-9, StringIds.bg_texture));
    }

    /** The selected entry changed: only the marks are redrawn. */
    public void notifyCheckChanged() {
        // The "check" payload lets RecyclerView rebind the existing holders in place. This adapter
        // has no payload-aware bind, so each row runs the full bind again, text included.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public BgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BgHolder(activity.getLayoutInflater().inflate(StringIds.item_bg_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BgHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    class BgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;
        private BgGroup group;

        BgHolder(View itemView) {
            super(itemView);
            // The root of the inflated item layout must itself be a TextView, or this cast throws
            // ClassCastException.
            nameView = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        void bind(BgGroup group) {
            this.group = group;
            nameView.setText(group.getNameRes());
            // Example: if the listener reports index 2, only the row whose group has resources
            // index 2 is selected and drawn in yellow; every other row is white.
            boolean selected = listener.getSelectedResourceIndex() == group.getResourcesIndex();
            itemView.setSelected(selected);
            nameView.setTextColor(selected ? Color.YELLOW : Color.WHITE);
        }

        @Override
        public void onClick(View v) {
            // group stays null until the first bind, so a tap on a row that was never bound is
            // ignored.
            if (group != null) {
                listener.onBgGroupSelected(group);
            }
        }
    }

    public interface OnBgSelectListener {
        int getSelectedResourceIndex();

        void onBgGroupSelected(BgGroup group);

        int getSelectedGroupIndex();

        void onResourceGroupSelected(ResourceBean.GroupBean group);
    }
}
