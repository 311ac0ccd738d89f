/*
 * Shows a thumbnail for each selected image, read straight from the SelectedImageManager's own
 * list, so it reflects the manager's current contents. Each item's remove button deletes that
 * entry from the manager and then animates the removal. The ItemDragListener callbacks hide that
 * button and lift the item while it is dragged, then restore both.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.drag.ItemDragListener;
import app.res.IdRes;
import app.resources.LayoutRes;
import loader.ImageLoader;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;

import java.util.List;

// Thumbnails of the selected images; clicking an item's remove view removes it
// from the SelectedImageManager. While dragged, an item is scaled up and faded.
public class SelectedThumbAdapter extends RecyclerView.Adapter<SelectedThumbAdapter.ThumbViewHolder> {
    private PhotoSelectActivity activity;
    /**
     * The same list object the manager holds, so getItemCount follows its size.
     */
    private List<ImageEntity> images;
    private SelectedImageManager manager;

    class ThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemDragListener {
        private ImageView thumbView;

        public ThumbViewHolder(View view) {
            super(view);
            this.thumbView = view.findViewById(IdRes.thumb_image);
            view.findViewById(IdRes.remove_button).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // NO_POSITION means the item is being removed or not yet laid out, and removeAt would
            // throw on it.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The manager changes first, so the count has already dropped when the removal is
            // announced, and its listener gets the new size.
            SelectedThumbAdapter.this.manager.removeAt(adapterPosition);
            SelectedThumbAdapter.this.notifyItemRemoved(adapterPosition);
        }

        public void bindThumb(int position) {
            ImageLoader.load(SelectedThumbAdapter.this.activity, SelectedThumbAdapter.this.images.get(position).getDataPath(), this.thumbView);
        }

        @Override
        public void onDragStart() {
            this.itemView.findViewById(IdRes.remove_button).setVisibility(View.GONE);
            AnimationSet animationSet = new AnimationSet(true);
            // Grows to 110% around the item's center, with pivot type 1 measured relative to the
            // view itself.
            Animation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 1, 0.5f, 1, 0.5f);
            Animation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            // Keeps the lifted look after the 200 ms run until onDragEnd clears the animation.
            animationSet.setFillAfter(true);
            this.itemView.startAnimation(animationSet);
        }

        @Override
        public void onDragEnd() {
            // Undoes onDragStart: the button comes back, and clearing the animation drops the
            // retained scale and fade.
            this.itemView.findViewById(IdRes.remove_button).setVisibility(View.VISIBLE);
            this.itemView.clearAnimation();
        }
    }

    public SelectedThumbAdapter(PhotoSelectActivity photoSelectActivity, SelectedImageManager selectedImageManager) {
        this.activity = photoSelectActivity;
        this.manager = selectedImageManager;
        this.images = selectedImageManager.getItems();
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder thumbViewHolder, int position) {
        thumbViewHolder.bindThumb(position);
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ThumbViewHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.item_selected_thumb, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return this.images == null ? 0 : this.images.size();
    }
}
