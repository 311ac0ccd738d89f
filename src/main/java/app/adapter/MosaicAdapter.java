/*
 * Lists the mosaic entries of the first group held by MosaicManager as thumbnail rows, and puts a
 * frame over the row whose entity equals the listener's selected mosaic. Tapping a row reports it
 * to the listener and then refreshes every row with a "check" payload, which only reruns
 * updateSelection. While the listener reports reselectable, no row is framed, and tapping the
 * selected row reports it again.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.MosaicGroup.MosaicEntity;

import java.util.List;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import loader.ImageLoader;
import loader.MosaicManager;
import util.ListUtils;

public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.MosaicViewHolder> {

    private AppCompatActivity activity;
    private List<MosaicEntity> mosaics;
    private MosaicListener listener;

    public MosaicAdapter(AppCompatActivity activity, MosaicListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Takes the first group's list at construction, so the manager must already hold at least
        // one group. getItemCount reads the size of this list through ListUtils.size.
        mosaics = MosaicManager.getInstance().getGroups().get(0).getMosaicList();
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(mosaics);
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(MosaicViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull MosaicViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @NonNull
    @Override
    public MosaicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MosaicViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.activity_pager_item3, parent, false));
    }

    public interface MosaicListener {
        boolean isReselectable();

        void onMosaicSelected(MosaicEntity entity);

        MosaicEntity getSelectedMosaic();
    }

    class MosaicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private MosaicEntity mosaic;

        public MosaicViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(IdRes.mosaic_thumb);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores a repeat tap on the selected mosaic unless reselection is allowed. The
            // mosaic field is set by bindItem, so a row must be bound before it can be clicked.
            if (mosaic.equals(listener.getSelectedMosaic()) && !listener.isReselectable()) {
                return;
            }
            listener.onMosaicSelected(mosaic);
            refreshSelection();
        }

        public void bindItem(int position) {
            mosaic = mosaics.get(position);
            ImageLoader.loadImage(activity, mosaic.getThumbPath(), thumbView);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The frame shows only when this row's entity is the selected one and reselection is
            // off. The drawable is fetched again on each call, and the position argument is not
            // read.
            if (!mosaic.equals(listener.getSelectedMosaic()) || listener.isReselectable()) {
                ((FrameLayout) itemView).setForeground(null);
            } else {
                ((FrameLayout) (FrameLayout) itemView).setForeground(ContextCompat.getDrawable(activity, DrawableRes.mosaic_selected_frame));
            }
        }

    }
}
