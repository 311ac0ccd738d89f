/*
 * Panel that lists the photos of a stitch as a horizontal strip. The add tile is at adapter
 * position 0, and photo i is at position i+1. Each time the panel is shown, the adapter gets
 * stitchView.getPhotos(). Dragging reorders adapter.photos in place with Collections.swap and then
 * calls stitchView.swapPhoto, while the delete icon asks the view to remove a photo and rebinds
 * the strip. The add tile opens photo selection for one photo at a time, up to sixteen in the
 * activity's list. During a drag, each tile hides its delete icon and plays a scale-and-fade
 * effect.
 */
package stitch;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.stitch.StitchView;

import base.BasePanel;
import app.util2.DensityUtils;
import util.ToastUtils;
import touch.ItemTouchCallback;
import touch.ItemTouchViewHolder;
import touch.OnItemMoveListener;
import loader.ImageLoader;

import java.util.Collections;
import java.util.List;

public class StitchPhotoPanel extends BasePanel {
    private RecyclerView recyclerView;
    private PhotoListAdapter adapter;
    private StitchActivity activity;
    private StitchView stitchView;

    public StitchPhotoPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        initViews();
    }

    @Override
    public int getPanelHeight() {
        // Fixed height of 152dp, converted to pixels for this density.
        return DensityUtils.dp2px(activity, 152);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.panel_stitch_photo;
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onShow() {
        // Rebinds from the view on every show, so changes made elsewhere appear.
        adapter.setPhotos(stitchView.getPhotos());
    }

    public void initViews() {
        rootView.findViewById(IdRes.stitch_photo_close).setOnClickListener(v -> activity.closePanel());
        recyclerView = rootView.findViewById(IdRes.stitch_photo_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoListAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Drag rules reach ItemTouchCallback through this listener: the add tile can neither be
        // dragged nor be a drop target.
        ItemTouchCallback callback = new ItemTouchCallback(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Position 0 is the add button, photos start at position 1
                if (fromPosition == 0 || toPosition == 0) {
                    return false;
                }
                // Adapter positions run one ahead of list indexes, hence the -1. Adjacent swaps
                // keep every other photo in order: moving from position 1 to 3 swaps indexes 0/1
                // and then 1/2, so the first photo ends at index 2.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition - 1; i < toPosition - 1; i++) {
                        Collections.swap(adapter.photos, i, i + 1);
                    }
                } else {
                    // The reverse case: moving from position 3 to 1 swaps indexes 2/1 and then
                    // 1/0, bringing the third photo to index 0.
                    for (int i = fromPosition - 1; i > toPosition - 1; i--) {
                        Collections.swap(adapter.photos, i, i - 1);
                    }
                }
                // The view is told only after the list order has changed.
                stitchView.swapPhoto();
                // true accepts the move; the check above returns false for any move that touches
                // the add tile.
                return true;
            }

            @Override
            public boolean canDrag(int position) {
                // Position 0, the add tile, stays fixed.
                return position != 0;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
    }

    /**
     * Holds the photo list and shows one extra leading item for the add tile.
     */
    private class PhotoListAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        private List<StitchPhoto> photos;
        private LayoutInflater inflater;

        public PhotoListAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list still yields the add tile: no list gives a count of 1, and 3 photos give
            // a count of 4.
            return photos == null ? 1 : photos.size() + 1;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            if (position == 0) {
                holder.bindPhoto(null);
            } else {
                // Shifted by one: position 1 binds photos.get(0).
                holder.bindPhoto(photos.get(position - 1));
            }
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind through the two-argument method; any payload
            // only refreshes the delete icon and skips the image load.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateDeleteVisibility();
            }
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(LayoutRes.item_stitch_photo, parent, false);
            return new PhotoViewHolder(view);
        }

        public void setPhotos(List<StitchPhoto> photos) {
            // Keeps the reference it is given; the drag swaps and the last-photo check work on
            // this list.
            this.photos = photos;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles clicks and drag feedback for one tile.
     */
    class PhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, ItemTouchViewHolder {
        private ImageView imageView;
        private ImageView deleteView;
        /**
         * Null for the add tile; set in bindPhoto.
         */
        private StitchPhoto photo;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(IdRes.item_image);
            deleteView = itemView.findViewById(IdRes.item_delete);
            deleteView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // The delete icon is hidden while dragging; onDragFinished shows it again.
            deleteView.setVisibility(View.GONE);
            //开启滑动动画
            AnimationSet animationSet = new AnimationSet(true);
            // Scales to 110% around the center and fades to 80% opacity over 200 ms.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            // Keeps the enlarged, dimmed look until onDragFinished clears it.
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);
        }

        @Override
        public void onDragFinished() {
            deleteView.setVisibility(View.VISIBLE);
            // clearAnimation drops the fill-after state, so the tile returns to its normal size
            // and opacity.
            itemView.clearAnimation();
        }


        @Override
        public void onClick(View v) {
            // The add tile hides its delete icon, so a click there can only be a request to add a
            // photo.
            if (getAdapterPosition() == 0) {
                // The limit of 16 is checked against the activity's photo list, and the same
                // number fills the tip's format string.
                if (activity.getPhotoList().size() >= 16) {
                    ToastUtils.showText(activity, String.format(activity.getString(StringRes.max_photo_count_tip), 16));
                } else {
                    // Opens selection for exactly one photo, passing request code 49 and open tag
                    // 6.
                    PhotoSelectActivity.startForResult(activity, 49, new PhotoSelectCallback(), new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
                }
                return;
            }
            // Clicks on a photo tile outside the delete icon do nothing.
            if (v.getId() == IdRes.item_delete) {
                // Deleting the only remaining photo is refused with a tip, so this path always
                // leaves at least one photo.
                if (adapter.photos.size() == 1) {
                    ToastUtils.showTextRes(activity, StringRes.delete_last_photo_tip);
                    return;
                }
                stitchView.deletePhoto(photo);
                // Full rebind, since the positions after the removed photo shift.
                adapter.notifyDataSetChanged();
            }
        }

        public void bindPhoto(StitchPhoto photo) {
            this.photo = photo;
            if (photo == null) {
                // A recycled holder may have shown a photo before, so padding, scale type and
                // background are set on both branches.
                int padding = DensityUtils.dp2px(activity, 13);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundColor(activity.getResources().getColor(ColorRes.add_photo_background));
                ImageLoader.clearImage(activity, imageView);
                imageView.setImageResource(DrawableRes.ic_add_photo);
            } else {
                // Undoes every add-tile setting before loading the photo from its file path.
                imageView.setPadding(0, 0, 0, 0);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackground(null);
                ImageLoader.loadImage(activity, photo.getPhoto().getPath(), imageView);
            }
            // Runs at the end of every bind, so the icon matches the tile's current position.
            updateDeleteVisibility();
        }

        public void updateDeleteVisibility() {
            // Hides the icon only for the add tile at position 0.
            deleteView.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
