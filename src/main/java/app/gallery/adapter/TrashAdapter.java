/*
 * Shows trashed items in a grid with a days-left label, a GIF badge, an icon for entries that are
 * not images, and a check box. A SelectionManager holds both the select mode and the chosen
 * entries. A long press enters select mode, and in that mode taps on the check area toggle the
 * item while other taps open a preview that shares the selection. Dragging over the
 * SlidingSelectLayout checks or unchecks a range of cells. setLayouts must run before any click or
 * drag that uses the RecyclerView, because the sliding callbacks read it without a null check.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.album.SelectionManager;
import util.FileUtils;
import app.gallery.ui.AppFlags;

import app.gallery.ui.ToastUtils;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout.SlidingSelectListener;

import java.util.ArrayList;
import java.util.List;

public class TrashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SlidingSelectListener {


    /**
     * The adapter owns this list; setItems refills it in place, so the reference from getEntries
     * stays the same across updates.
     */
    private final List<ImageEntity> items = new ArrayList<>();
    private final BaseGalleryActivity activity;
    private final SelectionManager selection;
    /**
     * Set in setLayouts and used to find on-screen holders during drags and clicks.
     */
    private RecyclerView recyclerView;
    /**
     * Set by onLongClick and cleared by onSlidingStart; while it is true, onSlidingSelect skips
     * the start cell, which the long press has already selected.
     */
    private boolean dragging;
    /**
     * The adapter position where the current drag began, the pivot for deciding which cells to
     * revert.
     */
    private int startPosition;
    /**
     * The state the drag applies, which is the opposite of the start cell's check state when the
     * drag began.
     */
    private boolean selectState = false;
    private SlidingSelectLayout slidingLayout;


    public TrashAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
        this.selection = new SelectionManager();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onSlidingSelect(int from, int to) {
        // 不在选择模式下时直接返回，不进行后续操作
        if (!selection.isSelectMode()) {
            return;
        }

        // Cells between from and to get selectState, but those on the far side of startPosition
        // from the drag direction get the opposite. With startPosition 5, selectState true, and
        // from 3 to 7, cells 3 and 4 become unchecked and cells 5 to 7 become checked.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            int start = Math.min(from, to);
            int end = Math.max(from, to);
            for (int i = start; i <= end; i++) {
                boolean currentState = selectState;
                if (i < startPosition && from < to) {
                    currentState = !currentState;
                } else if (i > startPosition && from > to) {
                    currentState = !currentState;
                }
                if (dragging && i == startPosition) {
                    continue;
                }
                // Cells that are on screen are updated here; cells that are off screen have their
                // selection updated here and their views updated later by bind.
                View childView = manager.findViewByPosition(i);
                if (childView != null) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(childView);
                    if (viewHolder instanceof TrashHolder) {
                        ((TrashHolder) viewHolder).setItemChecked(currentState);
                    }
                } else {
                    // Off-screen cells have no holder, so only the model is updated here.
                    selection.setSelected(items.get(i), currentState);
                }

            }
        }
    }

    @Override
    public void onSlidingEnd() {

    }

    @Override
    public void onSlidingStart(int position) {
        // Each new drag clears the long-press flag, so the start cell is only skipped during a
        // drag that follows a long press before any slide starts.
        dragging = false;
        startPosition = position;
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager != null) {
            View view = manager.findViewByPosition(position);
            if (view != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                // If the start cell is off screen, selectState keeps its value from the previous
                // drag.
                if (viewHolder instanceof TrashHolder) selectState = !((TrashHolder) viewHolder).checkBox.isSelected();
            }
        }
    }

    @Override
    public void onSlidingCancel(int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TrashHolder.
        TrashHolder trashHolder = (TrashHolder) holder;
        ImageEntity imageEntity = items.get(position);
        ImageLoader.loadImage(activity, imageEntity, trashHolder.thumbnail);
        // The label is rebuilt on every bind, so it reflects the current time rather than the time
        // the list was loaded.
        trashHolder.dateText.setText(formatElapsed(imageEntity.getTrashTime()));
        // A negative AppFlags.timeoutSeconds hides the label, and INVISIBLE keeps its space so the
        // cell layout does not shift.
        trashHolder.dateText.setVisibility(AppFlags.timeoutSeconds < 0 ? View.INVISIBLE : View.VISIBLE);
        if (!imageEntity.isImage()) {
            trashHolder.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            trashHolder.favoriteIcon.setVisibility(View.GONE);
        }
        // The image_badge view, held in selectedOverlay, marks GIFs here and has nothing to do
        // with selection.
        boolean isGif = app.gallery.ui.FileUtils.isGifEntity(imageEntity);
        trashHolder.selectedOverlay.setVisibility(isGif ? View.VISIBLE : View.GONE);
        // bind runs last because it records the entry the click handlers use and applies the check
        // state.
        trashHolder.bind(imageEntity);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrashHolder(activity.getLayoutInflater().inflate(StringIds.item_trash_image, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof TrashHolder) {
            TrashHolder trashHolder = (TrashHolder) holder;
            ImageLoader.cancelImage(activity, trashHolder.thumbnail);
        }
    }

    /**
     * When recyclerView is null it is looked up by id inside the sliding layout, which must have
     * been supplied in this call or an earlier one.
     */
    public void setLayouts(SlidingSelectLayout slidingSelectLayout, RecyclerView recyclerView) {
        if (slidingSelectLayout != null) {
            this.slidingLayout = slidingSelectLayout;
            slidingSelectLayout.setOnSlidingCheckListener(this);
            selection.setSlidingSelectLayout(this.slidingLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.slidingLayout.findViewById(IdRes.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Always enters select mode first; false clears every selection, true selects every current
     * entry, then every cell's check state is redrawn.
     */
    public void selectAll(boolean select) {
        if (!selection.isSelectMode()) {
            selection.setSelectMode(true);
        }
        if (!select) {
            selection.clearSelection();
        } else {
            selection.selectAll(items);
        }
        notifyItemsChanged();
    }

    /**
     * Returns the adapter's live list, which setItems changes in place.
     */
    public List<ImageEntity> getEntries() {
        return items;
    }

    public SelectionManager getSelector() {
        return selection;
    }

    /**
     * 以 "check" 负载通知 adapter 刷新所有条目的选中状态。
     */
    public void notifyItemsChanged() {
        // This adapter does not override the payload bind, so the "check" payload falls back to a
        // full onBindViewHolder that also reloads the thumbnail and label.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class TrashHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ClickAnimImageView thumbnail;
        ColorImageView checkBox;
        View selectedOverlay;
        ImageView favoriteIcon;
        TextView dateText;
        ImageEntity item;

        TrashHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.image_thumbnail);
            checkBox = itemView.findViewById(IdRes.image_check);
            checkBox.setBackgroundView(itemView.findViewById(IdRes.image_check_background));
            selectedOverlay = itemView.findViewById(IdRes.image_badge);
            favoriteIcon = itemView.findViewById(IdRes.image_icon);
            dateText = itemView.findViewById(IdRes.image_date);
            itemView.findViewById(IdRes.image_check_layout).setOnClickListener(this);
            itemView.findViewById(IdRes.image_check_layout).setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Makes the check box visible and keeps the cell's selected state and the check box's
         * selected state equal.
         */
        private void setChecked(boolean checked) {
            checkBox.setVisibility(View.VISIBLE);
            itemView.setSelected(checked);
            checkBox.setSelected(checked);
        }

        @Override
        public void onClick(View v) {
            thumbnail.startClickAnim();
            // In select mode a tap on the check area toggles the item, and a tap elsewhere opens
            // the preview with the selection; outside select mode the file is checked before a
            // plain preview opens.
            if (selection.isSelectMode() && v.getId() == IdRes.image_check_layout) {
                int position = this.getAdapterPosition();
                // 处理选择框区域产生的点击事件
                if (recyclerView != null) {
                    int adapterPosition = position;
                    // getAdapterPosition returns NO_POSITION (-1) while the cell is detached from
                    // data, so the scroll is skipped then.
                    if (adapterPosition >= 0) {
                        recyclerView.smoothScrollToPosition(adapterPosition);
                    }
                }
                boolean isChecked = checkBox.isSelected();
                setItemChecked(!isChecked);
            } else if (selection.isSelectMode()) {
                PhotoPreviewTrashActivity.startPreviewWithSelector(activity, items, selection, this.getAdapterPosition());
            } else {
                // An empty path or a missing file shows a toast instead of opening the preview.
                if (TextUtils.isEmpty(item.getPath()) || !FileUtils.exists(item.getPath())) {
                    ToastUtils.showBottomToastRes(activity, StringIds2.file_not_exist);
                    return;
                }
                // indexOf finds the first entry equal to this item, which becomes the preview's
                // starting page.
                PhotoPreviewTrashActivity.startPreview(activity, items, items.indexOf(item));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            thumbnail.startClickAnim();
            // Only the first long press acts; returning true every time consumes the event so no
            // click follows it.
            if (!selection.isSelectMode()) {
                selection.setSelectMode(true);
                dragging = true;
                selection.setSelected(items.get(this.getAdapterPosition()), true);

                // Every cell is redrawn because entering select mode shows the check box on all of
                // them.
                notifyItemsChanged();

                int adapterPosition = this.getAdapterPosition();
                if (recyclerView != null && adapterPosition >= 0) {
                    // The scroll is delayed 500 ms and uses the position captured now, not the one
                    // at run time.
                    recyclerView.postDelayed(() -> this.scrollToPosition(adapterPosition), 500);
                }
            }
            return true;
        }

        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        /**
         * Writes the model first and the check box at once, then the "check" notify rebinds the
         * cell, which reapplies the state from the selection.
         */
        void setItemChecked(boolean checked) {

            selection.setSelected(items.get(this.getAdapterPosition()), checked);
            checkBox.setSelected(checked);
            notifyItemChanged(this.getAdapterPosition(), "check");
        }

        /**
         * Outside select mode only the check box is hidden; in select mode the checked state is
         * read from the selection, so off-screen changes appear when a cell is bound.
         */
        void bind(ImageEntity trash) {
            this.item = trash;
            if (selection.isSelectMode()) {
                setChecked(selection.isSelected(trash));
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    public void setItems(List<ImageEntity> newItems) {
        items.clear();
        items.addAll(newItems);
        // 选择模式下同步选中状态
        if (selection.isSelectMode()) {
            // In select mode the new entries are passed to the selection manager before the full
            // redraw.
            selection.refreshSelection(newItems);
        }
        notifyDataSetChanged();
    }

    private String formatElapsed(long ts) {
        long diffMs = System.currentTimeMillis() - ts;
        // Integer division gives whole elapsed days, rounded down.
        int days = (int) (diffMs / (24 * 60 * 60 * 1000L));
        // With AppFlags.timeoutSeconds 30 and an item trashed 2.5 days ago, days is 2 and left is
        // 30 - 2 - 1 = 27; once days reaches 30 or more, left is 0.
        int left = days >= AppFlags.timeoutSeconds ? 0 : Math.abs(AppFlags.timeoutSeconds - days - 1);
        // The singular string is used when left is 0 or 1, and the plural from 2 up.
        return activity.getString(left < 2 ? StringIds2.trash_day_left : StringIds2.trash_days_left, String.valueOf(left));
    }


    public void enterSelectionMode() {
        selection.setSelectMode(true);
        notifyItemsChanged();
    }

    /**
     * After the mode is turned off, the redraw makes bind hide every check box.
     */
    public void exitSelectionMode() {
        selection.setSelectMode(false);
        notifyItemsChanged();
    }


}
