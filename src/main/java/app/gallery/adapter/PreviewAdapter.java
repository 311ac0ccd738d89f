/*
 * Backs a paged preview of images and videos, one page for each entity. Each page shows one of
 * three states: a load-failed layout, a ScaleImageView for still images and video frames, or a
 * PhotoView for GIF and SVG files. Partial updates with the payloads "ROTATE" and "RESET" reload a
 * page or undo its zoom without a full rebind; refreshItem and resetItem send "RESET". A tap
 * either starts playback of the list's videos or toggles the host activity's controls.
 */
package app.gallery.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import app.gallery.ui.FileUtils;
import app.image.ImageLoader;
import videoplayer.PlayerManager;
import videoplayer.VideoSettings;
import app.res.IdRes;
import app.res.StringIds;
import app.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {

    private final BaseActivity activity;
    /**
     * The caller's list is kept and read directly for counts and binding, so changes to it need a
     * notify call.
     */
    private final List<ImageEntity> entities;

    public PreviewAdapter(BaseActivity activity, List<ImageEntity> entities) {
        this.activity = activity;
        this.entities = entities;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * Returns only the entries where isImage() is false. That list is what the play button gives
     * to the player.
     */
    public List<ImageEntity> getVideoList() {
        List<ImageEntity> list = new ArrayList<>();
        for (ImageEntity imageEntity : entities) {
            if (!imageEntity.isImage()) {
                list.add(imageEntity);
            }
        }
        return list;
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        holder.bind(entities.get(position));
    }

    @Override
    public void onBindViewHolder(final PreviewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked. "ROTATE" reloads into the scale view; "RESET"
        // re-centres the scale view when it is shown and ready, or else sets the photo view back
        // to scale 1; anything else gets a full bind through super.
        if (!payloads.isEmpty() && "ROTATE".equals(payloads.get(0))) {
            holder.rotate(entities.get(position));
        } else if (!payloads.isEmpty() && "RESET".equals(payloads.get(0))) {
            if (holder.imageView.getVisibility() == View.VISIBLE && holder.imageView.isReady()) {
                holder.imageView.resetScaleAndCenter();
            } else if (holder.photoView.getVisibility() == View.VISIBLE) {
                holder.photoView.setScale(1.0F);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(StringIds.preview_page_item, parent, false);
        return new PreviewHolder(view);
    }

    public void refreshItem(int position) {
        // "RESET" is sent only when there is more than one entity, so a single page is never
        // reset; any exception from the notify call is swallowed.
        if (entities != null && entities.size() > 1) {
            try {
                notifyItemChanged(position, "RESET");
            } catch (Exception ignored) {

            }
        }
    }

    class PreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageEntity entity;
        public PhotoView photoView;
        View container;
        ScaleImageView imageView;
        ImageView playButton;

        PreviewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(IdRes.load_failed_layout);

            playButton = itemView.findViewById(IdRes.video_play_button);
            playButton.setOnClickListener(this);

            // This is a static, class-wide setting, and it is applied again each time a holder is
            // created.
            ScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);

            imageView = itemView.findViewById(IdRes.scale_image_view);
            imageView.setOnClickListener(this);

            photoView = itemView.findViewById(IdRes.photo_view);
            photoView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == IdRes.video_play_button) {

                // With background play off, mode 0 is used and the player activity opens with
                // auto-play; with it on, mode 1 is used and no activity is launched. Both pass the
                // whole video list and the current entity.
                if (!VideoSettings.getInstance().isBackgroundPlay()) {
                    PlayerManager.getInstance().play(getVideoList(), entity, 0);
                    VideoPlayActivity.launchAutoPlay(activity, true);
                } else {
                    PlayerManager.getInstance().play(getVideoList(), entity, 1);
                }

            } else {
                // Any other tap toggles the controls of the host; hosts of any other type ignore
                // it.
                if (activity instanceof BasePreviewActivity) {
                    ((BasePreviewActivity) activity).previewLayout.toggleVisibility();
                } else if (activity instanceof PhotoPreviewIntentActivity) {
                    ((PhotoPreviewIntentActivity) activity).toggleControls();
                } else if (activity instanceof PhotoPreviewTrashActivity) {
                    ((PhotoPreviewTrashActivity) activity).toggleControls();
                }
            }
        }

        void bind(ImageEntity entity) {
            this.entity = entity;

            // Content is shown for any entity when the host is PhotoPreviewIntentActivity;
            // otherwise the path must exist and either the recorded size or the file length must
            // be above 0, or the load-failed layout is shown and binding stops.
            if (activity instanceof PhotoPreviewIntentActivity
                    || ((entity.getSize() > 0 || new File(entity.getPath()).length() > 0) && PathUtils.exists(entity.getPath()))) {
                container.setVisibility(View.GONE);
                playButton.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
            } else {
                container.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                photoView.setVisibility(View.GONE);
                return;
            }

            // Counted as animated when the entity is a GIF or SVG, or when the path looks like a
            // GIF.
            boolean isGif = FileUtils.isGifEntity(entity) || FileUtils.isSvgEntity(entity) || FileUtils
                    .isGifPath(entity.getPath());
            if (!isGif) {
                imageView.setVisibility(View.VISIBLE);
                photoView.setVisibility(View.GONE);

                ImageLoader.loadScaleImage(activity, entity, imageView);
                // Zoom is on only for images, so a video page shows its frame at a fixed scale.
                imageView.setZoomEnabled(entity.isImage());
            } else {
                imageView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);

                // Only GIF content can be zoomed, so SVG pages stay at a fixed scale.
                photoView.setZoomable(FileUtils.isGifEntity(entity) || FileUtils.isGifPath(entity.getPath()));
                ImageLoader.loadThumbnail(activity, entity, photoView);

            }
        }

        /**
         * Reloads the scale view only and leaves visibility as the last bind set it.
         */
        void rotate(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadScaleImage(activity, entity, imageView);
        }
    }

    /**
     * Same as refreshItem.
     */
    public void resetItem(int position) {
        refreshItem(position);
    }
}
