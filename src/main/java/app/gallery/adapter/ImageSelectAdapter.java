/*
 * Shows the images already chosen in the collage picker as a strip of thumbnails, using the list
 * obtained from the shared ImageSelector when the adapter is built. Tapping a cell's action view
 * sends the cell's current adapter position to selector.onImageClick. Holders implement
 * SelectAnimatable, so other code can make a cell grow and fade slightly and later restore it.
 * Recycled cells cancel their pending thumbnail loads.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.ImageSelector;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SelectAnimatable;

import java.util.List;

public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.SelectHolder> {
    private final List<ImageEntity> images;
    private final ImageSelector selector;
    private final CollageSelectActivity activity;

    public ImageSelectAdapter(CollageSelectActivity activity, ImageSelector selector) {
        this.activity = activity;
        this.selector = selector;
        // The list is fetched once here and never refetched, so row counts come from whatever this
        // list holds when notified.
        images = selector.getSelectedImages();
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public void onBindViewHolder(SelectHolder holder, int position) {
        ImageLoader.loadImage(activity, images.get(position), holder.thumbnail);
    }

    @Override
    @NonNull
    public SelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectHolder(LayoutInflater.from(activity).inflate(StringIds.item_collage_selected, parent, false));
    }

    @Override
    public void onViewRecycled(SelectHolder holder) {
        // Cancels the in-flight thumbnail load before the view is reused for another position.
        ImageLoader.cancelImage(activity, holder.thumbnail);
    }

    class SelectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectAnimatable {
        private final ImageView thumbnail;

        public SelectHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.selected_thumbnail);
            itemView.findViewById(IdRes.selected_action).setOnClickListener(this);
        }

        @Override
        public void startSelectAnimation() {
            // Passing true makes the scale and the alpha share one interpolator, so both parts of
            // the effect move in step.
            AnimationSet animationSet = new AnimationSet(true);
            //放大缩小的动画效果
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            //透明的动画效果
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            // Over 200 ms the cell grows to 110% around its centre and fades to 80% opacity;
            // fillAfter keeps that end state until clearSelectAnimation runs.
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        @Override
        public void clearSelectAnimation() {
            // Clearing the animation also drops the state held by fillAfter, so the cell returns
            // to full size and opacity.
            itemView.clearAnimation();
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // The position is read at click time, so the selector receives the cell's index at
            // that moment rather than at bind.
            selector.onImageClick(adapterPosition);
        }
    }
}
