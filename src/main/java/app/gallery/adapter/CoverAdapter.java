/*
 * Shows a grid of title rows and thumbnails from which the user picks one image. setTitleList
 * replaces the inherited items list as a whole. Title rows bind through TitleHolder and images
 * through CoverImageHolder, and each is built by its matching create method. A thumbnail starts
 * loading in bind, and the load is cancelled when its holder is recycled. A tap on a thumbnail
 * goes to SetCoverActivity.chooseCover when that activity is the host, and to
 * ImageOperations.pickImageResult for any other host.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.album.GridConfig;
import app.gallery.ui.DateTimeUtils;
import app.gallery.ui.FileUtils;
import app.gallery.ui.ImageOperations;
import app.ui2.GalleryItemView;
import app.image.ImageLoader;
import app.res.DimenRes;
import app.res.IdRes;
import app.res.StringIds;

import java.util.List;

public class CoverAdapter extends BaseImageAdapter<RecyclerView.ViewHolder> {
    /**
     * The host supplies resources and the layout inflater, and it receives the result of a tap;
     * apart from this the adapter keeps only the inherited items.
     */
    private final BaseActivity activity;

    public CoverAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears the shared items list and refills it, then redraws every row; an empty list leaves
     * the grid empty.
     */
    public void setTitleList(List<BaseImageEntity> imageEntities) {
        items.clear();
        items.addAll(imageEntities);
        notifyDataSetChanged();
    }

    @Override
    public int getSpanSize(RecyclerView recyclerView, int position) {
        // A position that is not an image type gets the width divided by the column count, e.g.
        // 1080 px over 4 columns gives 270.
        if (!isImageViewType(position)) {
            return recyclerView.getWidth() / GridConfig.getInstance().getColumnCount();
        }
        int decoration = 0;
        int childCount = recyclerView.getChildCount();
        // Decoration is measured on the first attached child only; with no children yet it stays
        // 0, so the result is the header dimension alone.
        if (childCount > 0) {
            View child = recyclerView.getChildAt(0);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (child != null && layoutManager != null) {
                decoration = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
            }
        }
        return (int) (activity.getResources().getDimension(DimenRes.header_height) + decoration);
    }

    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new TitleHolder(activity.getLayoutInflater().inflate(StringIds.cover_title_item, parent, false));
    }

    @Override
    public void onBindImageViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        CoverImageHolder imageHolder = (CoverImageHolder) holder;
        imageHolder.bind((ImageEntity) items.get(position));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        TitleHolder titleHolder = (TitleHolder) holder;
        // A partial update with payloads leaves the title as it is; only a full bind sets the
        // text.
        if (payloads != null && !payloads.isEmpty()) {
            return;
        }
        titleHolder.bind(items.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Stops any pending thumbnail load, so a view that is reused is not filled with the image
        // of its previous entity.
        if (holder instanceof CoverImageHolder) {
            CoverImageHolder imageHolder = (CoverImageHolder) holder;
            ImageLoader.cancelImage(activity, imageHolder.thumbView);
        }
    }

    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType) {
        return new CoverImageHolder(new GalleryItemView(parent.getContext()));
    }

    private static class TitleHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        BaseImageEntity entity;

        TitleHolder(View view) {
            super(view);
            titleView = view.findViewById(IdRes.header_title);
        }

        void bind(BaseImageEntity entity) {
            this.entity = entity;
            titleView.setText(entity.getTitle());
        }
    }

    private class CoverImageHolder extends RecyclerView.ViewHolder implements GalleryItemView.ImageItemClickListener {

        GalleryItemView thumbView;
        ImageEntity entity;

        CoverImageHolder(View view) {
            super(view);
            thumbView = (GalleryItemView) view;
            thumbView.setOnItemClickListener(this);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadImage(activity, entity, thumbView);
            // Entries that are not images show their duration, and the video icon appears only
            // below five columns, e.g. at 4 columns but not at 5.
            if (!entity.isImage()) {
                thumbView.setVideoTimeText(DateTimeUtils.formatDuration(entity.getDuration()));
                thumbView.setShowVideoIcon(GridConfig.getInstance().getColumnCount() < 5);
            } else {
                // Clears any duration text left on this reused view by a video it showed before.
                thumbView.setVideoTimeText("");
            }
            thumbView.setGif(FileUtils.isGifEntity(entity));
        }

        @Override
        public void onItemLongPress(boolean isInZone) {
        }

        @Override
        public void onItemClick(boolean isInZone) {
            // Touch state is reset before handing off, so the view does not keep a pressed look
            // after the tap is handled.
            thumbView.resetTouchState();
            if (activity instanceof SetCoverActivity) {
                ((SetCoverActivity) activity).chooseCover(entity);
            } else {
                ImageOperations.pickImageResult(activity, entity);
            }
        }
    }
}
