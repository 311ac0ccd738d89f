/*
 * Adapter for a list of search keywords that shows each keyword's text and reports taps to a
 * listener. An enabled flag is shared by binding and click handling: while it is false, every row
 * is drawn at 20% opacity and taps are ignored. Changing the flag or the keyword list rebinds
 * every row.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.IdRes;
import app.res.StringIds;

import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.SearchKeyEntity;

import java.util.List;

public class HistoryAdapter extends BaseGalleryAdapter {

    public interface HistoryListener {
        void onSearchKeyClick(SearchKeyEntity searchKeyEntity);
    }

    private final BaseGalleryActivity activity;
    private final HistoryListener listener;
    private List<SearchKeyEntity> searchKeys;

    public HistoryAdapter(BaseGalleryActivity activity, HistoryListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected int getDataCount() {
        // A null keyword list counts as empty.
        return searchKeys == null ? 0 : searchKeys.size();
    }

    @Override
    public void bindItem(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        SearchKeyHolder searchKeyHolder = (SearchKeyHolder) holder;
        SearchKeyEntity searchKeyEntity = searchKeys.get(position);
        searchKeyHolder.nameView.setText(searchKeyEntity.getKeyword());
        // The alpha reads the enabled field at bind time, which is why setEnabled must call
        // notifyDataSetChanged to redraw rows already on screen.
        searchKeyHolder.itemView.setAlpha(enabled ? 1f : 0.2f);
    }



    @Override
    public BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new SearchKeyHolder(activity.getLayoutInflater().inflate(
        		StringIds.G2, parent, false)
        		);
    }

    class SearchKeyHolder extends BaseGalleryViewHolder implements View.OnClickListener {
        TextView nameView;

        SearchKeyHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.c6);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap is ignored while disabled, when there is no listener, or when the holder has
            // no adapter position (RecyclerView.NO_POSITION, -1).
            if (enabled && listener != null && position >= 0) {
                listener.onSearchKeyClick(searchKeys.get(position));
            }
        }
    }

    public void setSearchKeys(List<SearchKeyEntity> searchKeys) {
        this.searchKeys = searchKeys;
        notifyDataSetChanged();
    }

    /**
     * Starts true, so rows are fully opaque and clickable until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }
}
