/*
 * Shows a four-column grid of collage templates alongside a horizontal strip of 18 numbered index
 * entries, and keeps the two in step. Scrolling the grid sets selectedIndex from the group of the
 * first visible item, and the strip scrolls smoothly to that entry. Tapping an index entry sets
 * selectedIndex and scrolls the grid to the first item of that group. The highlight in each index
 * holder is read from the shared selectedIndex. refreshSelection rebinds only the highlight
 * through the "check" payload.
 */
package frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TemplateAdapter;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.lfj.common.view.recycler.CenterLayoutManager;

import java.util.List;

import base.BaseFragment;
import decoration.GridSpacingDecoration;
import app.ui.SpacingDecoration;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.util2.DensityUtils;

public class TemplateFragment2 extends BaseFragment {
    private RecyclerView templateRecycler;
    private RecyclerView indexRecycler;
    private TemplateAdapter templateAdapter;
    private IndexAdapter indexAdapter;
    private GridLayoutManager gridLayoutManager;
    private CenterLayoutManager centerLayoutManager;
    /**
     * This is a zero-based entry in the index strip; the adapter's group numbers are one higher,
     * hence the -1 and +1 conversions below.
     */
    private int selectedIndex;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_shop_template;
    }

    @Override
    protected Object loadData(Object argument) {
        return TemplateHelper.get().getAllTemplates();
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // template ......
        templateRecycler = rootView.findViewById(IdRes.template_recycler);
        int decoration = DensityUtils.dp2px(activity, 8);
        templateRecycler.addItemDecoration(new SpacingDecoration(decoration));
        gridLayoutManager = new GridLayoutManager(activity, 4);
        // Headers span all four columns, so each group starts on its own row; other items take one
        // cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (templateAdapter.isHeaderPosition(position)) {
                    return 4;
                }
                return 1;
            }
        });
        templateRecycler.setLayoutManager(gridLayoutManager);
        templateAdapter = new TemplateAdapter(activity);
        templateRecycler.setAdapter(templateAdapter);

        // index ......
        indexRecycler = rootView.findViewById(IdRes.index_recycler);
        indexRecycler.addItemDecoration(new GridSpacingDecoration(decoration, true, false, decoration, decoration));
        centerLayoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        indexRecycler.setLayoutManager(centerLayoutManager);
        indexAdapter = new IndexAdapter();
        indexRecycler.setAdapter(indexAdapter);

        // listener ......
        templateRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
                // Example: if the first visible item is in group 3, the index becomes 2 and the
                // third entry is highlighted.
                int index = templateAdapter.groupOf(firstVisiblePosition) - 1;
                // The selection only changes when the group changes, so scrolling within one group
                // does not re-notify the strip or restart its scroll.
                if (selectedIndex != index) {
                    selectedIndex = index;
                    indexAdapter.refreshSelection();
                    centerLayoutManager.smoothScrollToPosition(indexRecycler, new RecyclerView.State(), selectedIndex);
                }
            }
        });

        // data ......
        startLoad();
    }

    @Override
    protected void onDataLoaded(Object argument, Object data) {
        // The loaded list is passed to the adapter as a raw List.
        templateAdapter.setTemplates((List) data);
    }

    class IndexViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;

        public IndexViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(IdRes.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            selectedIndex = getAdapterPosition();
            indexAdapter.refreshSelection();
            // Adds one to convert the zero-based entry back to the adapter's group number.
            scrollToTemplate(selectedIndex + 1);
            centerLayoutManager.smoothScrollToPosition(indexRecycler, new RecyclerView.State(), selectedIndex);
        }


        public void bind(int position) {
            // Labels are one-based: position 0 shows "1" through the template_index string.
            label.setText(((BaseActivity) activity).getString(StringIds.template_index, String.valueOf(position + 1)));
            updateSelection(position);
        }

        public void updateSelection(int position) {
            label.setSelected(selectedIndex == position);
        }
    }

    public class IndexAdapter extends RecyclerView.Adapter<IndexViewHolder> {

        private void refreshSelection() {
            // The "check" payload routes to the partial bind below, which only toggles the
            // selected state and leaves the label text alone.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // The strip always has 18 entries, however many templates are loaded.
            return 18;
        }

        @Override
        public void onBindViewHolder(@NonNull IndexViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull IndexViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.updateSelection(position);
        }

        @NonNull
        @Override
        public IndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new IndexViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template_index, parent, false));
        }
    }


    /**
     * Finds the adapter position of the first item for the given group number. If that item is
     * already first visible, nothing happens; otherwise it is placed at the top with zero offset.
     * For example, index entry 0 calls this with 1.
     */
    public void scrollToTemplate(int position) {
        int first = gridLayoutManager.findFirstVisibleItemPosition();
        int firstPosition = templateAdapter.firstPositionOfAmount(position);
        if (first == firstPosition) {
            return;
        }
        gridLayoutManager.scrollToPositionWithOffset(firstPosition, 0);
    }

}
