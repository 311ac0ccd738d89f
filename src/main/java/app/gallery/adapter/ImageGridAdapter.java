/*
 * Grid adapter for the shared items list of BaseImageAdapter, which mixes group rows with image
 * and video thumbnails. A SelectionManager records which images are chosen. Tapping a thumbnail
 * toggles it, and tapping a group's check box sets all of that group's images. After a toggle, the
 * group row is refreshed with a "check" payload, so only its check mark is redrawn. Drag selection
 * comes from a SlidingSelectLayout: onSlidingStart must run first, because it fixes the anchor
 * position and whether the drag selects or deselects. onSlidingSelect then applies that state to
 * visible holders.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.GridConfig;
import app.gallery.album.SelectionManager;
import app.gallery.ui.DateTimeUtils;
import app.gallery.ui.FileUtils;
import app.image.ImageLoader;
import app.res.DimenRes;
import app.res.IdRes;
import app.res.StringIds;
import app.ui2.GalleryItemView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.BaseImageEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.List;

public class ImageGridAdapter extends BaseImageAdapter<RecyclerView.ViewHolder>
        implements SlidingSelectLayout.SlidingSelectListener {

    private final SelectionManager selectionManager;
    private final BaseActivity activity;
    private RecyclerView recyclerView;
    private SlidingSelectLayout slidingLayout;
    /**
     * Anchor position recorded by onSlidingStart; each reported range is judged relative to it.
     */
    private int slideStartIndex;
    /**
     * The state the drag applies: the opposite of the anchor thumbnail's selection when the drag
     * began.
     */
    private boolean targetSelected = false;
    /**
     * Set to false at every drag start. When true, onSlidingSelect leaves the anchor position
     * unchanged.
     */
    private boolean skipStart;

    public ImageGridAdapter(BaseActivity activity, RecyclerView recyclerView, SelectionManager selectionManager) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.selectionManager = selectionManager;
    }


    @Override
    public RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ImageGroupHolder(activity.getLayoutInflater().inflate(
        		StringIds.n2, parent, false
        ));
    }


    @Override
    public RecyclerView.ViewHolder createImageHolder(ViewGroup parent, int viewType) {
        GalleryItemView itemView = new GalleryItemView(parent.getContext());
        return new ImageHolder(itemView);
    }
    public void setSlidingLayout(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            this.slidingLayout = slidingLayout;
            slidingLayout.setOnSlidingCheckListener(this);
            selectionManager.setSlidingLayout(this.slidingLayout);
        }
        // With a null recyclerView argument, the grid is looked up by id inside
        // this.slidingLayout, so a non-null sliding layout must have been given in this call or an
        // earlier one.
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(IdRes.rc);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Replaces the contents of the shared items list, not the list object itself, then redraws
     * everything.
     */
    public void setImages(List<BaseImageEntity> images) {
        items.clear();
        items.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public int getItemSize(RecyclerView recycler, int position) {
        int size;
        // In the first branch, the size is a dimension resource plus the top and bottom decoration
        // of the first attached child, or 0 decoration if none is attached. Otherwise it is the
        // RecyclerView width divided by the grid count, for example 1080 / 4 = 270.
        if (isImageViewType(position)) {
            int itemDecorSize = 0;
            int childCount = recycler.getChildCount();
            if (childCount>0){
                View child= recycler.getChildAt(0);
                RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                if (child != null && layoutManager != null) {
                    itemDecorSize = layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child);
                }
            }

            size = (int) (activity.getResources().getDimension(DimenRes.e) + itemDecorSize);

        } else {
            size = recycler.getWidth() / GridConfig.getInstance().getCount();
        }
        return size;

    }

    @Override
    public void onSlidingSelect(int start, int end) {
        if (selectionManager.isEnabled()) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                boolean targetValue;
                // The range is walked from its lower to its higher end whatever the drag
                // direction. Positions on the far side of the anchor get the inverse state, so
                // sliding back past the anchor undoes the drag there. Example: anchor 10,
                // targetSelected true, start 12 and end 8: positions 11 and 12 are above the
                // anchor while start > end, so they get false, and positions 8 to 10 get true.
                int min = Math.min(start, end);
                int max = Math.max(start, end);
                for (int i = min; i <= max; i++) {
                    // items passed while sliding back over the start position get the opposite state
                    if (i < slideStartIndex && start < end) {
                        targetValue = !targetSelected;
                    } else if (i > slideStartIndex && start > end) {
                        targetValue = !targetSelected;
                    } else {
                        targetValue = targetSelected;
                    }
                    if (skipStart && i == slideStartIndex) {
                        continue;
                    }
                    // Only laid-out positions are updated. Positions scrolled off screen have no
                    // view and are skipped, and non-image holders such as group rows are ignored.
                    View view = layoutManager.findViewByPosition(i);
                    if (view != null) {
                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                        if (holder instanceof ImageHolder) {
                            ((ImageHolder) holder).setItemChecked(targetValue);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSlidingCancel() {

    }

    @Override
    public void onSlidingStart(int position) {
        skipStart = false;
        // If the anchor has no view or is not an image holder, targetSelected keeps its value from
        // the previous drag.
        slideStartIndex = position;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View view = layoutManager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    // The drag's target is the inverse of the anchor's current state, so starting
                    // on a selected thumbnail deselects.
                    targetSelected = !((ImageHolder) holder).thumbView.isSelected();
                }
            }
        }
    }

    @Override
    public void onSlidingEnd(int position) {

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.cancelImage(activity, imageHolder.thumbView);
        }
    }

    @Override
    public void bindImage(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // Any payload means only the check state changed, so the thumbnail is not reloaded.
        if (payloads != null && !payloads.isEmpty()) {
            imageHolder.refreshChecked();
            return;
        }
        imageHolder.bindImage((ImageEntity) items.get(position));
    }

    @Override
    public void bindImageItem(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        ImageGroupHolder imageGroupHolder = (ImageGroupHolder) holder;
        // On a payload bind, group rows only recompute their check box from the selection.
        if (payloads != null && !payloads.isEmpty()) {
            imageGroupHolder.refreshCheck();
            return;
        }
        imageGroupHolder.bindGroup((ImageGroupEntity) items.get(position));
    }

    private class ImageGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        ColorImageView checkView;

        ImageGroupEntity group;

        ImageGroupHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.X6);
            checkView = itemView.findViewById(IdRes.V6);
            checkView.setBackgroundView(itemView.findViewById(IdRes.W6));
            checkView.setVisibility(View.VISIBLE);
            checkView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The new state is the inverse of the check box's own selected flag, and it is applied
            // to all of the group's images at once before notifyCheckChanged is called.
            boolean select = !v.isSelected();
            selectionManager.updateSelection(group.getImages(), select);
            v.setSelected(select);
            notifyCheckChanged();
        }

        void bindGroup(ImageGroupEntity group) {
            this.group = group;
            nameView.setText(group.getTitle());
            refreshCheck();
        }

        void refreshCheck() {
            // Checked only when the selection contains every image of the group.
            checkView.setSelected(selectionManager.containsAllSelected(group.getImages()));
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements GalleryItemView.ImageItemClickListener {
        GalleryItemView thumbView;
        ImageEntity image;

        ImageHolder(View itemView) {
            super(itemView);
            thumbView = (GalleryItemView) itemView;
            thumbView.setSelectable(true);
            thumbView.setOnItemClickListener(this);
        }

        @Override
        public void onItemLongClick(boolean ok) {

        }

        @Override
        public void onItemClick(boolean isGifIcon) {
            thumbView.startClickAnimation();
            if (isGifIcon) {
                // The preview gets the full list from getImageEntities, this image's index in that
                // list, and the selection manager. This path casts the activity, so it must be a
                // BasePreviewActivity.
                List<ImageEntity> dataList = getImageEntities();
                ((BasePreviewActivity) activity).showPreviewItems(dataList, dataList.indexOf(image), selectionManager);
            } else {
                // Any other tap scrolls the grid to this item when it has a valid position, then
                // toggles its selection.
                int adapterPosition = getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    recyclerView.smoothScrollToPosition(adapterPosition);
                }
                setItemChecked(!thumbView.isSelected());
            }
        }

        void bindImage(ImageEntity image) {
            this.image = image;
            ImageLoader.loadImage(activity, image, thumbView);
            if (!image.isImage()) {
                thumbView.setVideoTimeText(DateTimeUtils.formatDuration(image.getDuration()));
                // The video icon is shown only below 5 in the grid count: at 4 it is shown, at 5
                // it is hidden.
                thumbView.setShowVideoIcon(GridConfig.getInstance().getCount()<5);
            } else {
                // Images clear the duration text so that a reused holder does not keep a previous
                // video's time.
                thumbView.setVideoTimeText("");
            }
            thumbView.setGif(FileUtils.isGifEntity(image));
            refreshChecked();
        }

        void setItemChecked(boolean select) {
            // Updates the manager first, then asks the image's group row to redraw its check box
            // through the "check" payload, then sets this thumbnail directly because it is already
            // on screen.
            selectionManager.setSelected(image, select);
            ImageGroupEntity group = image.getGroup();
            int groupPosition = items.indexOf(group);
            notifyItemChanged(groupPosition, "check");
            thumbView.setSelected(select);
        }

        void refreshChecked() {
            // Reads the state from the manager, so a payload bind matches the selection even after
            // a bulk change.
            boolean select = selectionManager.isSelected(image);
            thumbView.setSelected(select);
        }
    }
}
