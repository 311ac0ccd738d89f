/*
 * Shows a grid of square multi-fit previews, one per photo in the list given to setPhotos. Each
 * preview is drawn by a MultiFitView, and all of them share one MultiFitConfigure. A full bind
 * loads both the photo bitmap and the background. The notify methods rebind every row with a named
 * payload, and the payload handler runs only the first matching step in a fixed order: a bitmap
 * reload wins over a background reload, which wins over the plain redraw steps. Border, frame,
 * scale and shadow changes only call refreshView and leave the loaded bitmaps in place.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.prisario.photoeditor.view.multifit.MultiFitView;

import java.util.List;

import app.res.IdRes;
import app.resources.LayoutRes;
import app.widget.SpinnerDrawable;
import image.BlurUtil;
import loader.ImageLoader;

public class MultiFitAdapter extends RecyclerView.Adapter<MultiFitAdapter.MultiFitViewHolder> {

    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private List<MultiFitPhoto> photos;
    /**
     * Edge length in pixels of each square item; it is also the width at which the photo bitmap is
     * requested.
     */
    private int itemSize;

    public MultiFitAdapter(MultiFitActivity activity, MultiFitConfigure configure, int itemSize) {
        this.activity = activity;
        this.configure = configure;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        // Zero until setPhotos supplies a list, so the grid starts empty.
        return photos == null ? 0 : photos.size();
    }

    public void notifyBackgroundChanged() {
        notifyItemRangeChanged(0, getItemCount(), "background");
    }

    public void notifyBitmapChanged() {
        notifyItemRangeChanged(0, getItemCount(), "bitmap");
    }

    public void notifyBorderChanged() {
        notifyItemRangeChanged(0, getItemCount(), "border");
    }

    public void notifyFrameChanged() {
        notifyItemRangeChanged(0, getItemCount(), "frame");
    }

    public void notifyScaleChanged() {
        notifyItemRangeChanged(0, getItemCount(), "scale");
    }

    public void notifyShadowChanged() {
        notifyItemRangeChanged(0, getItemCount(), "shadow");
    }

    @Override
    public void onBindViewHolder(MultiFitViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiFitViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only one step runs per bind even when several payloads were merged. For example,
            // "scale" and "border" together run refreshScale, which performs the same redraw as
            // refreshBorder.
            if (payloads.contains("bitmap")) {
                holder.loadBitmap();
            } else if (payloads.contains("background")) {
                holder.loadBackground();
            } else if (payloads.contains("scale")) {
                holder.refreshScale();
            } else if (payloads.contains("border")) {
                holder.refreshBorder();
            } else if (payloads.contains("shadow")) {
                holder.refreshShadow();
            } else if (payloads.contains("frame")) {
                holder.refreshFrame();
            }
        }
    }

    @NonNull
    @Override
    public MultiFitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout view = (FrameLayout) LayoutInflater.from(activity).inflate(LayoutRes.multi_fit_item, parent, false);
        // square item of itemSize
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        return new MultiFitViewHolder(view);
    }

    public void setPhotos(List<MultiFitPhoto> photos) {
        this.photos = photos;
        // A new list replaces the old one, and every row is fully rebound.
        notifyDataSetChanged();
    }

    class MultiFitViewHolder extends RecyclerView.ViewHolder {
        private SpinnerDrawable loadingDrawable;
        private MultiFitView fitView;
        private MultiFitPhoto photo;

        public MultiFitViewHolder(View itemView) {
            super(itemView);
            fitView = itemView.findViewById(IdRes.multi_fit_view);
            loadingDrawable = new SpinnerDrawable();
            itemView.findViewById(IdRes.loading_view).setBackground(loadingDrawable);
        }

        public void bindItem(int position) {
            photo = photos.get(position);
            // Each bind reattaches the shared configure before loading, so the view draws with the
            // adapter's current settings.
            fitView.setMultiFitConfigure(configure);
            loadBitmap();
            loadBackground();
        }

        public void loadBackground() {
            // When the configure reports a shared background, the per-photo background is cleared.
            // Otherwise the photo is loaded again and blurred with 25 times the blur progress as
            // the second argument; for example, progress 2 gives 50.
            if (!configure.isSameBg()) {
                ImageLoader.loadBitmap(activity, photo.getRealPath(), new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        fitView.setBgBitmap(BlurUtil.blur(resource, 25 * configure.getBlurProgress()));
                        fitView.refreshView();
                    }
                });
            } else {
                fitView.setBgBitmap(null);
                fitView.refreshView();
            }
        }

        public void loadBitmap() {
            // The spinner runs and the previous image is cleared until the load completes; only
            // onResourceReady stops the spinner.
            loadingDrawable.start();
            fitView.setImageBitmap(null);
            // Requests a target size of itemSize by 1 pixel and applies the photo's own
            // transformation before the bitmap reaches the view.
            Glide.with(activity).asBitmap().load(photo.getRealPath()).override(itemSize, 1).transform(photo.getTransformation()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    loadingDrawable.stop();
                    fitView.setImageBitmap(resource);
                    fitView.refreshView();
                }
            });
        }

        /**
         * Each of these four refresh methods only calls refreshView on the fit view.
         */
        public void refreshBorder() {
            fitView.refreshView();
        }

        public void refreshFrame() {
            fitView.refreshView();
        }

        public void refreshScale() {
            fitView.refreshView();
        }

        public void refreshShadow() {
            fitView.refreshView();
        }
    }

}
