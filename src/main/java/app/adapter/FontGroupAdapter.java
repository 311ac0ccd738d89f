/*
 * Shows font groups as rows, each holding its own vertical RecyclerView driven by a FontAdapter.
 * Each holder builds its nested list once, in its constructor. Binding only hands the group's
 * fonts to that nested adapter, so recycled rows reuse the list and its decoration. getGroup
 * returns the group at a position.
 */
package app.adapter;

import com.prisario.browser.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntityGroup;

import java.util.List;

import decoration.GridSpacingDecoration;
import app.util2.DensityUtils;
import util.ListUtils;

public class FontGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private List<FontEntityGroup> groups;

    public FontGroupAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(groups);
    }

    public FontEntityGroup getGroup(int position) {
        return groups.get(position);
    }

    public void setGroups(List<FontEntityGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FontGroupViewHolder groupViewHolder = (FontGroupViewHolder) holder;
        groupViewHolder.bindGroup(groups.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontGroupViewHolder(activity, inflater.inflate(R.layout.o_item_alignment_group, parent, false));
    }

    /**
     * Static, so it gets the activity through its constructor rather than from the outer adapter.
     */
    private static class FontGroupViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView recyclerView;
        private final BaseActivity activity;
        private final FontAdapter fontAdapter;


        public FontGroupViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            // 4dp converted to pixels and used for the decoration's spacing arguments.
            int space = DensityUtils.dp2px(activity, 4.0F);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            // Added once per holder in the constructor; adding it during bind would stack another
            // decoration on every rebind.
            recyclerView.addItemDecoration(new GridSpacingDecoration(space, false, true, space, space));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            fontAdapter = new FontAdapter(activity);
            recyclerView.setAdapter(fontAdapter);
        }


        public void bindGroup(FontEntityGroup group) {
            // setFonts replaces the nested list and refreshes it with notifyDataSetChanged.
            fontAdapter.setFonts(group.getFonts());
        }
    }
}
