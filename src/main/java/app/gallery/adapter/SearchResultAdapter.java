/*
 * Feeds a RecyclerView that shows search results as up to three sections: images, then albums,
 * then groups. Each section has a header row, and unless it is expanded from that header, it is
 * capped to a few grid rows. computeVisibleItems turns the full result lists and the three
 * expanded flags into visible prefixes and header positions. getItemViewType, getDataCount and the
 * holders' index methods all read those positions to map an adapter position to a list entry, so
 * computeVisibleItems must run after any change to the lists or flags. Each section has its own
 * selection manager; a long press turns on one section's select mode, and while it is on the other
 * sections are dimmed and ignore taps. Drag selection over image cells arrives from
 * SlidingSelectLayout through the sliding callbacks, and the trailing methods are aliases over the
 * main API.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.base.BaseGalleryActivity;
import com.prisario.gallery.base.BasePreviewActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.fastscroll.FastScrollSectionProvider;

import org.greenrobot.eventbus.EventBus;
import event.SearchTextEvent;
import app.gallery.album.GridConfig;
import app.gallery.album.GroupSelectionManager;
import app.gallery.album.SelectionManager;
import app.gallery.ui.AppFlags;
import app.gallery.ui.DateTimeUtils;
import app.gallery.ui.FileUtils;
import app.gallery.ui.ViewUtils;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseGalleryAdapter implements SlidingSelectLayout.SlidingSelectListener, FastScrollSectionProvider {
    /**
     * Set only by attachLayouts, which also searches inside it for the RecyclerView when none is
     * passed.
     */
    private SlidingSelectLayout selectLayout;
    /**
     * Used to find on-screen holders during drag selection and to scroll to a row after taps and
     * long presses; it is null until attachLayouts runs.
     */
    private RecyclerView recyclerView;
    /**
     * Full result lists as last passed to updateData. Holders index into these directly, which
     * works because each visible list below is always a leading prefix of its full list.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    /**
     * The visible lists are rebuilt only by computeVisibleItems; their sizes decide the header
     * positions and the item count.
     */
    private final List<ImageEntity> visibleImages = new ArrayList<>();
    private final List<GroupEntity> albums = new ArrayList<>();
    private final List<GroupEntity> visibleAlbums = new ArrayList<>();
    private final List<GroupEntity> groups = new ArrayList<>();
    private final List<GroupEntity> visibleGroups = new ArrayList<>();
    private final SelectionManager imageSelection;
    private final GroupSelectionManager albumSelection;
    private final GroupSelectionManager groupSelection;
    private final BaseGalleryActivity activity;
    private final GroupEntity group;
    /**
     * Adapter positions of the three section headers, or -1 when that section has nothing visible.
     * The image header can only be 0 or -1.
     */
    private int imageHeaderPosition = -1;
    private int albumHeaderPosition = -1;
    private int groupHeaderPosition = -1;

    /**
     * The group is handed to the preview screen when an image is opened outside select mode.
     * Stable ids are on, with getItemId returning the position itself.
     */
    public SearchResultAdapter(BaseGalleryActivity activity, GroupEntity group) {
        this.activity = activity;
        this.group = group;
        imageSelection = new SelectionManager();
        albumSelection = new GroupSelectionManager();
        groupSelection = new GroupSelectionManager();
        setHasStableIds(true);
    }

    /**
     * Rebuilds the visible lists and header positions from the full lists and the expanded flags,
     * in the order image header, images, album header, albums, group header, groups. Example with
     * a grid count of 4, a span count of 3, nothing expanded, and 20 images, 5 albums and 2
     * groups: 12 images sit at 1–12 after the header at 0, the album header is at 13 with albums
     * at 14–16, and the group header is at 17 with groups at 18 and 19.
     */
    private void computeVisibleItems() {
        // Clearing first and resetting each header to -1 means an empty section ends up with no
        // header row at all.
        visibleImages.clear();
        visibleAlbums.clear();
        visibleGroups.clear();
        imageHeaderPosition = -1;
        albumHeaderPosition = -1;
        groupHeaderPosition = -1;
        // 准备图片条目
        int imageMax = 3 * GridConfig.getInstance().getCount();
        // Images are capped at three grid rows (3 times the per-row count) unless the image header
        // was expanded; a list at or under the cap is shown whole either way.
        if (imagesExpanded || images.size() <= imageMax) {
            visibleImages.addAll(images);
        } else {
            visibleImages.addAll(images.subList(0, imageMax));
        }
        // 如果有图片就先有图片头部
        if (!visibleImages.isEmpty()) {
            imageHeaderPosition = 0;
        }
        // 准备相册条目
        int albumMax = GridConfig.getInstance().getSpanCount();
        if (albumsExpanded || albums.size() <= albumMax) {
            visibleAlbums.addAll(albums);
        } else {
            visibleAlbums.addAll(albums.subList(0, albumMax));
        }
        // 如果有相册就有相册头部
        if (!visibleAlbums.isEmpty()) {
            // With images shown, the album header follows the image header plus every visible
            // image, so 12 images put it at 13.
            albumHeaderPosition = imageHeaderPosition >= 0 ? visibleImages.size() + 1 : 0;
        }
        // 准备分组条目
        if (secondGroupsExpanded || groups.size() <= albumMax) {
            visibleGroups.addAll(groups);
        } else {
            visibleGroups.addAll(groups.subList(0, albumMax));
        }
        if (!visibleGroups.isEmpty()) {
            // Rows taken by the album section: its header plus its visible albums.
            int albumEnd =  visibleAlbums.size() + 1;
            // The group header goes after whichever earlier section is present: after the albums
            // if any, else after the images, else at the top.
            if (albumHeaderPosition >= 0) {
                groupHeaderPosition = albumHeaderPosition + albumEnd;
            } else if (imageHeaderPosition >= 0) {
                groupHeaderPosition =  imageHeaderPosition + visibleImages.size() + 1;
            } else {
                groupHeaderPosition = 0;
            }
        }
    }

    /**
     * Either argument may be null. A non-null select layout becomes the drag-selection source for
     * this adapter and for the image selection manager. With no RecyclerView given, it is looked
     * up by id inside the select layout, so a select layout must have been set by this or an
     * earlier call, or the lookup throws a NullPointerException.
     */
    public void attachLayouts(@Nullable SlidingSelectLayout selectLayout, @Nullable RecyclerView recyclerView) {
        if (selectLayout != null) {
            this.selectLayout = selectLayout;
            this.selectLayout.setOnSlidingCheckListener(this);
            imageSelection.setSlidingLayout(this.selectLayout);
        }
        if (recyclerView == null) {
            this.recyclerView = this.selectLayout.findViewById(IdRes.recycler_view);
        } else {
            this.recyclerView = recyclerView;
        }
    }

    /**
     * Acts only on the section whose select mode is on, checked in the order images, albums,
     * groups; with none on, it only refreshes. Selecting all uses the full result list, including
     * entries hidden by a collapsed section.
     */
    public void setAllSelected(boolean selected) {
        if (imageSelection.isEnabled()) {
            if (!selected) {
                imageSelection.clearSelection();
            } else {
                imageSelection.replaceSelected(images);
            }
        } else if (albumSelection.isEnabled()) {
            if (!selected) {
                albumSelection.clearSelection();
            } else {
                albumSelection.replaceSelected(albums);
            }
        } else if (groupSelection.isEnabled()) {
            if (!selected) {
                groupSelection.clearSelection();
            } else {
                groupSelection.replaceSelected(groups);
            }
        }
        // Every row is refreshed with the "check" payload, so image cells redraw only their
        // selection state.
        notifyCheckedChanged();
    }

    /**
     * Empties all results; computeVisibleItems then resets every header to -1, so the item count
     * drops to zero. The expanded flags and selection managers are left as they were.
     */
    public void clearAll() {
        images.clear();
        visibleImages.clear();
        albums.clear();
        visibleAlbums.clear();
        groups.clear();
        visibleGroups.clear();
        computeVisibleItems();
        notifyDataSetChanged();
    }

    public GroupSelectionManager getAlbumSelection() {
        return albumSelection;
    }

    public int getAlbumCount() {
        return albums.size();
    }

    public int getImageCount() {
        return images.size();
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Returns the adapter position of an image among the visible ones: its index plus one for the
     * image header at 0. Images hidden by a collapsed section, or not in the results, give -1.
     * Matching uses equals.
     */
    public int findImagePosition(ImageEntity image) {
        int index = 0;
        for (ImageEntity entity : visibleImages) {
            if (entity.equals(image)) {
                return index + 1;
            }
            index++;
        }
        return -1;
    }

    public GroupSelectionManager getGroupSelection() {
        return groupSelection;
    }

    public SelectionManager getImageSelection() {
        return imageSelection;
    }

    /**
     * Group selection wins when its mode is on; otherwise the album selection is returned, even if
     * album mode is off.
     */
    public List<GroupEntity> getSelectedGroups() {
        return groupSelection.isEnabled() ? groupSelection.getSelected() : albumSelection.getSelected();
    }

    /**
     * True for rows after the album header, bounded above by the group header when one exists.
     * Example from the layout above: an album header at 13 and a group header at 17 make 14–16
     * album items. The header row itself is never an album item.
     */
    public boolean isAlbumItem(int position) {
        return (groupHeaderPosition < 0 && albumHeaderPosition >= 0 && position > albumHeaderPosition) ||
                (groupHeaderPosition > 0 && albumHeaderPosition >= 0 && position > albumHeaderPosition && position < groupHeaderPosition);
    }

    /**
     * An absent header holds -1, so it only matches a position of -1.
     */
    public boolean isHeaderPosition(int position) {
        return position == imageHeaderPosition || position == albumHeaderPosition || position == groupHeaderPosition;
    }

    /**
     * Everything after the group header belongs to the group section, since groups come last.
     */
    public boolean isGroupItem(int position) {
        return groupHeaderPosition >= 0 && position > groupHeaderPosition;
    }


    /**
     * Rebinds every row from 0 to the end with the "check" payload. bindItem uses it to skip
     * reloading image thumbnails, while header, album and group rows still rebind fully.
     */
    public void notifyCheckedChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    /**
     * Estimates a row's height for the fast scroller from its view type. Headers are measured by
     * inflating the header layout with unspecified size specs. Album and group rows add a square
     * of RecyclerView width over span count to the measured height of the album layout. Image
     * cells are square at width over grid count, for example 1080 / 4 = 270. The RecyclerView
     * argument is used here, not the field.
     */
    @Override
    public int getSectionHeight(RecyclerView recyclerView, int viewType) {
        int height;
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (viewType == 1 || viewType == 3 || viewType == 5) {
            View view = activity.getLayoutInflater().inflate(LayoutIds.item_section_header, null);
            view.measure(w, h);
            height = view.getMeasuredHeight();
        } else if (viewType == 4 || viewType == 6) {
            int headerHeight = recyclerView.getWidth() / GridConfig.getInstance().getSpanCount();
            View view = activity.getLayoutInflater().inflate(LayoutIds.item_album, null);
            view.measure(w, h);
            height = headerHeight + view.getMeasuredHeight();
        } else {
            height = recyclerView.getWidth() / GridConfig.getInstance().getCount();
        }
        return height;
    }

    /**
     * Stops pending thumbnail loads for recycled rows. Album and group rows also drop the tag that
     * bindAlbum and bindGroup compare against to skip reloading, so the next bind always loads a
     * cover.
     */
    @Override
    public void onViewRecycled(@NonNull BaseGalleryViewHolder holder) {
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ImageLoader.cancelImage(activity, imageHolder.thumbView);
            return;
        }
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            ImageLoader.cancelImage(activity, albumHolder.thumbView);
            albumHolder.thumbView.setTag(null);
            return;
        }
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            ImageLoader.cancelImage(activity, groupHolder.thumbView);
            groupHolder.thumbView.setTag(null);
        }
    }

    /**
     * Copies the three lists into the adapter, then gives each selection manager its matching new
     * list through retainSelected. After that it recomputes visible items and redraws everything.
     * The expanded flags are kept across updates.
     */
    public void updateData(List<ImageEntity> imageList, List<GroupEntity> albumList, List<GroupEntity> groupList) {
        this.images.clear();
        this.images.addAll(imageList);
        this.albums.clear();
        this.albums.addAll(albumList);
        this.groups.clear();
        this.groups.addAll(groupList);
        imageSelection.retainSelected(imageList);
        albumSelection.retainSelected(albumList);
        groupSelection.retainSelected(groupList);
        computeVisibleItems();
        notifyDataSetChanged();
    }

    /**
     * Drag-selection state. dragSelected is the check state the drag applies, taken as the
     * opposite of the first touched image's state. dragActive is set by a long press on an image,
     * which has already checked that cell, and is cleared when a drag starts. touchPosition is
     * where the drag began.
     */
    private boolean dragSelected = false;
    private boolean dragActive;
    private int touchPosition;

    /**
     * If the start row is not an on-screen image cell, dragSelected keeps its value from the
     * previous drag. Needs recyclerView to be set.
     */
    @Override
    public void onSlidingStart(int startPosition) {
        dragActive = false;
        touchPosition = startPosition;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            View startView = layoutManager.findViewByPosition(startPosition);
            if (startView != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(startView);
                if (holder instanceof ImageHolder){
                    boolean selected = ((ImageHolder) holder).checkView.isSelected();
                    dragSelected = !selected;
                }
            }
        }
    }

    @Override
    public void onSlidingMove(int currentPosition) {
    }

    /**
     * Sets each on-screen image cell between start and end inclusive, whichever is larger. Cells
     * before touchPosition when start < end, or after it when start > end, get the opposite of
     * dragSelected. Example: touch at 5, dragSelected true, and a range of 3 to 8 leave 3 and 4
     * unchecked and 5–8 checked. Off-screen and non-image rows are skipped, and nothing happens
     * outside image select mode.
     */
    @Override
    public void onSlidingRange(int start, int end) {
        if (!imageSelection.isEnabled()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            for (int index = Math.min(start, end); index <= Math.max(start, end); index++) {
                boolean selected;
                if (index < touchPosition && start < end) {
                    selected = !dragSelected;
                } else if (index > touchPosition && start > end) {
                    selected = !dragSelected;
                } else {
                    selected = dragSelected;
                }
                // When a long press came after the last onSlidingStart, the starting cell was
                // already checked by onLongClick, so it is left alone.
                if (dragActive && index == touchPosition) {
                    continue;
                }
                View view = layoutManager.findViewByPosition(index);
                if (view == null) {
                    continue;
                }
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                if (holder instanceof ImageHolder) {
                    ((ImageHolder) holder).setChecked(selected);
                }
            }
        }
    }

    @Override
    public void onSlidingEnd() {
    }

    /**
     * Turning a mode off also lifts the dimming of the other sections in their updateSelection,
     * and re-enables the other headers' expand buttons on their next bind.
     */
    public void exitImageSelectMode() {
        imageSelection.setEnabled(false);
        notifyCheckedChanged();
    }

    public void exitAlbumSelectMode() {
        albumSelection.setEnabled(false);
        notifyCheckedChanged();
    }

    public void exitGroupSelectMode() {
        groupSelection.setEnabled(false);
        notifyCheckedChanged();
    }

    /**
     * Ids equal positions, so an id follows the row slot rather than the entry shown in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    // 1, 3, 5: section headers; 2: image; 4: album; 6: group
    @Override
    public int getItemViewType(int position) {
        // Header checks come before the range checks; image cells are whatever is left, that is,
        // positions between the image header and the next header.
        if (position == imageHeaderPosition) {
            return 1;
        }
        if (position == albumHeaderPosition) {
            return 3;
        }
        if (isAlbumItem(position)) {
            return 4;
        }
        if (position == groupHeaderPosition) {
            return 5;
        }
        if (isGroupItem(position)) {
            return 6;
        }
        return 2;
    }

    /**
     * Only headers that are present are counted; the image header, when present, is always at 0.
     * With the example layout, 12 + 3 + 2 items plus 3 headers give 20 rows.
     */
    @Override
    protected int getDataCount() {
        int groupHeaderCount = (imageHeaderPosition == 0 ? 1 : 0) + (albumHeaderPosition >= 0 ? 1 : 0)
                + (groupHeaderPosition >= 0 ? 1 : 0);
        return visibleImages.size() + visibleAlbums.size() + visibleGroups.size() + groupHeaderCount;
    }

    /**
     * Image cells given a payload, such as "check", only refresh their selection; a full bind also
     * reloads the thumbnail. Header rows refresh their counts and expand button on every bind.
     */
    @Override
    public void bindItem(BaseGalleryViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof SectionHeaderHolder) {
            ((SectionHeaderHolder) holder).updateHeader();
            return;
        }
        if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            if (payloads == null || payloads.isEmpty()) {
                imageHolder.bindImage();
            }
            imageHolder.updateSelection();
            return;
        }
        if (holder instanceof AlbumHolder) {
            AlbumHolder albumHolder = (AlbumHolder) holder;
            albumHolder.bindAlbum();
            return;
        }
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            groupHolder.bindGroup();
        }
    }

    /**
     * Header rows are inflated without a parent; album and group rows share the item_album layout.
     */
    @Override
    public BaseGalleryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 3 || viewType == 5) {
            return new SectionHeaderHolder(activity.getLayoutInflater().inflate(LayoutIds.item_section_header, null), viewType);
        }
        if (viewType == 4) {
            return new AlbumHolder(activity.getLayoutInflater().inflate(LayoutIds.item_album, parent, false));
        }
        if (viewType == 6) {
            return new GroupHolder(activity.getLayoutInflater().inflate(LayoutIds.item_album, parent, false));
        }
        return new ImageHolder(activity.getLayoutInflater().inflate(LayoutIds.item_image, parent, false));
    }

    /**
     * Whether each section's header has been expanded past its cap. These flags are toggled only
     * in SectionHeaderHolder.onClick and read by computeVisibleItems.
     */
    private boolean imagesExpanded;
    private boolean albumsExpanded;
    private boolean secondGroupsExpanded;

    /**
     * Header row for one section, identified by its view type: 1 for images, 3 for albums, 5 for
     * groups. Its expand button's selected state records whether the section is expanded.
     */
    private class SectionHeaderHolder extends BaseGalleryViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView countView;
        TextView selectView;
        int type;

        public SectionHeaderHolder(@NonNull View itemView, int type) {
            super(itemView);
            this.type = type;
            titleView = itemView.findViewById(IdRes.section_title);
            countView = itemView.findViewById(IdRes.section_count);
            // Any type other than 1 and 5 is titled as albums, which covers 3.
            if (type == 1) {
                titleView.setText(StringIds.section_images);
            } else if (type == 5) {
                titleView.setText(StringIds.section_groups);
            } else {
                titleView.setText(StringIds.section_albums);
            }
            selectView = itemView.findViewById(IdRes.section_expand);
            selectView.setOnClickListener(this);
        }

        /**
         * The button's own selected state decides the new expanded value. After flipping the flag,
         * the whole list is recomputed and redrawn, because later header positions move.
         */
        @Override
        public void onClick(View v) {
            boolean expanded = !selectView.isSelected();
            selectView.setSelected(expanded);
            selectView.setText(expanded ? StringIds.collapse : StringIds.expand);
            if (type == 1) {
                imagesExpanded = expanded;
            } else if (type == 5) {
                secondGroupsExpanded = expanded;
            } else {
                albumsExpanded = expanded;
            }
            computeVisibleItems();
            notifyDataSetChanged();
        }

        /**
         * The counts shown are the full result sizes, not the visible ones.
         */
        public void updateHeader() {
            if (type == 1) {
                countView.setText(activity.getString(StringIds.item_count, images.size()));
            } else if (type == 5) {
                countView.setText(activity.getString(StringIds.item_count, groups.size()));
            } else {
                countView.setText(activity.getString(StringIds.item_count, albums.size()));
            }
            // When the whole section already fits within its cap, the button is made fully
            // transparent. Otherwise it is dimmed and disabled while another section's select mode
            // is on, and shown enabled when none is.
            if (type == 1 && images.size() <= 3 * GridConfig.getInstance().getCount() ||
                    type == 3 && albums.size() <= GridConfig.getInstance().getSpanCount() ||
                    type == 5 && groups.size() <= GridConfig.getInstance().getSpanCount()) {
                selectView.setAlpha(0F);
            } else if (type == 1 && (albumSelection.isEnabled() || groupSelection.isEnabled()) ||
                    type == 3 && (imageSelection.isEnabled() || groupSelection.isEnabled()) ||
                    type == 5 && (albumSelection.isEnabled() || imageSelection.isEnabled())) {
                selectView.setEnabled(false);
                selectView.setAlpha(0.2F);
            } else {
                selectView.setEnabled(true);
                selectView.setAlpha(1F);
            }
        }
    }

    /**
     * Grid cell for one image; the image field is set on each full bind and used for selection and
     * preview.
     */
    private class ImageHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView thumbView;
        ColorImageView checkView;
        LinearLayout badgeLayout;
        LinearLayout infoBar;
        ImageView sizeIcon;
        TextView dateView;

        ImageEntity image;

        ImageHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(IdRes.image_thumb);
            checkView = itemView.findViewById(IdRes.image_check);
            checkView.setBackgroundView(itemView.findViewById(IdRes.image_check_bg));
            badgeLayout = itemView.findViewById(IdRes.image_badge);
            infoBar = itemView.findViewById(IdRes.image_info_bar);
            sizeIcon = itemView.findViewById(IdRes.image_info_icon);
            dateView = itemView.findViewById(IdRes.image_info_text);
            itemView.findViewById(IdRes.image_check_area).setOnClickListener(this);
            itemView.findViewById(IdRes.image_check_area).setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        private void updateCheckView(boolean selected) {
            checkView.setVisibility(View.VISIBLE);
            checkView.setSelected(selected);
        }

        /**
         * Taps do nothing while album or group selection is on. In image select mode, a tap on the
         * check area toggles the cell, and any other tap opens the preview with the selection
         * manager. Outside select mode, it posts a SearchTextEvent when shown in SearchActivity,
         * then opens the preview within the adapter's group. Both preview calls cast the activity
         * to BasePreviewActivity.
         */
        @Override
        public void onClick(View v) {
            if (albumSelection.isEnabled() || groupSelection.isEnabled()) {
                return;
            }
            thumbView.startClickAnimation();
            if (imageSelection.isEnabled() && v.getId() == IdRes.image_check_area) {
                int position = getAdapterPosition();
                if (recyclerView != null && position >= 0) {
                    recyclerView.smoothScrollToPosition(position);
                }
                setChecked(!checkView.isSelected());
                return;
            }
            if (imageSelection.isEnabled()) {
                ((BasePreviewActivity) activity).showPreviewItems(images, getImageIndex(), imageSelection);
            } else {
                if (activity instanceof SearchActivity) {
                    EventBus.getDefault().post(SearchTextEvent.create());
                }
                ((BasePreviewActivity) activity).showPreviewInAlbum(images, getImageIndex(), group);
            }
        }

        /**
         * A long press while any select mode is on is consumed and ignored. Otherwise it starts
         * image select mode with this image checked and sets dragActive so a following drag leaves
         * this cell alone. It then scrolls to the cell after 500 ms, using the position read at
         * press time.
         */
        @Override
        public boolean onLongClick(View v) {
            thumbView.startClickAnimation();
            if (albumSelection.isEnabled() || imageSelection.isEnabled() || groupSelection.isEnabled()) {
                return true;
            }
            imageSelection.setEnabled(true);
            dragActive = true;
            imageSelection.setSelected(image, true);
            notifyCheckedChanged();
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.postDelayed(() -> ImageHolder.this.scrollToPosition(position), 500);
            }
            return true;
        }

        /**
         * Rows whose index is past the image list are left unbound. Non-images get a duration bar,
         * with its icon shown only when fewer than 5 cells fit per row; GIFs show a badge.
         */
        void bindImage() {
            int count = getImageIndex();
            if (count < images.size()) {
                image = images.get(count);
                ImageLoader.loadImage(activity, image, thumbView);
                if (!image.isImage()) {
                    dateView.setText(DateTimeUtils.formatDuration(image.getDuration()));
                    sizeIcon.setVisibility(GridConfig.getInstance().getCount() < 5 ? View.VISIBLE : View.GONE);
                    infoBar.setVisibility(View.VISIBLE);
                } else {
                    infoBar.setVisibility(View.GONE);
                }
                badgeLayout.setVisibility(FileUtils.isGifEntity(image) ? View.VISIBLE : View.GONE);
                updateSelection();
            }
        }

        /**
         * Writes the new state to the manager first, then to the view; the "check" payload makes
         * the rebind only update the selection.
         */
        void setChecked(boolean checked) {
            imageSelection.setSelected(image, checked);
            checkView.setSelected(checked);
            notifyItemChanged(getAdapterPosition(), "check");
            updateCheckView(checked);
        }

        /**
         * The image header at 0 shifts every image down one, so position 1 maps to index 0.
         * Because the visible images are a prefix of images, the index is valid in the full list.
         */
        int getImageIndex() {
            if (imageHeaderPosition >= 0) {
                return getAdapterPosition() - 1;
            }
            return getAdapterPosition();
        }

        /**
         * The cell is dimmed and loses its check mark while another section is selecting; the
         * check mark shows only in image select mode.
         */
        void updateSelection() {
            if (albumSelection.isEnabled() || groupSelection.isEnabled()) {
                ViewUtils.setAlphaRecursive(itemView, 0.2F);
                checkView.setVisibility(View.GONE);
            } else {
                ViewUtils.setAlphaRecursive(itemView, 1F);
                if (imageSelection.isEnabled()) {
                    updateCheckView(imageSelection.isSelected(image));
                } else {
                    checkView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Row for one album in the middle section; its tap and long-press rules mirror the image
     * cells', but for the album selection.
     */
    private class AlbumHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ColorImageView checkView;
        ImageView typeIcon;
        ClickAnimImageView thumbView;
        TextView nameView;
        TextView countView;

        GroupEntity album;

        AlbumHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(IdRes.album_check);
            checkView.setBackgroundView(itemView.findViewById(IdRes.album_check_bg));
            typeIcon = itemView.findViewById(IdRes.album_type_icon);
            thumbView = itemView.findViewById(IdRes.album_thumb);
            nameView = itemView.findViewById(IdRes.album_name);
            countView = itemView.findViewById(IdRes.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        /**
         * Ignored while image or group selection is on. The SearchTextEvent is posted before
         * either opening the album or toggling it, so it is sent in select mode too. The toggle
         * reads the check view's current state.
         */
        @Override
        public void onClick(View v) {
            if (imageSelection.isEnabled() || groupSelection.isEnabled()) {
                return;
            }
            thumbView.startClickAnimation();
            if (activity instanceof SearchActivity) {
                EventBus.getDefault().post(SearchTextEvent.create());
            }
            if (!albumSelection.isEnabled()) {
                AlbumImageActivity.start(activity, album);
                return;
            }
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
            boolean selected = !checkView.isSelected();
            albumSelection.setSelected(album, selected);
            notifyCheckedChanged();
        }

        /**
         * Starts album select mode with this album selected, unless some mode is already on; the
         * scroll is delayed 500 ms, as for images.
         */
        @Override
        public boolean onLongClick(View v) {
            thumbView.startClickAnimation();
            if (imageSelection.isEnabled() || albumSelection.isEnabled() || groupSelection.isEnabled()) {
                return true;
            }
            albumSelection.setEnabled(true);
            albumSelection.setSelected(album, true);
            notifyCheckedChanged();
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.postDelayed(() -> AlbumHolder.this.scrollToPosition(position), 500);
            }
            return true;
        }

        /**
         * The cover is reloaded only when the thumbnail's tag differs from the album path, so
         * rebinding the same album does not reload it; onViewRecycled clears the tag. The
         * animation icon needs both the global flag and an animated path.
         */
        void bindAlbum() {
            int count = getItemIndex();
            if (count < albums.size()) {
                album = albums.get(count);
                String path = album.getPath();
                if (!path.equals(thumbView.getTag())) {
                    ImageLoader.loadAlbumCover(activity, album, thumbView);
                    thumbView.setTag(path);
                }
                boolean isAnimation = AppFlags.animateEnabled && PathUtils.isAnimatedPath(album.getPath());
                typeIcon.setVisibility(isAnimation ? View.VISIBLE : View.GONE);
                countView.setText(activity.getString(StringIds.item_count, album.getCount()));
                nameView.setText(album.getBucketName());
                updateSelection();
            }
        }

        /**
         * Subtracts the rows before the first album: image header, visible images and album
         * header, or only the album header. Example: 12 visible images give 14, so position 14 is
         * album 0.
         */
        int getItemIndex() {
            int prevCount = imageHeaderPosition >= 0 ? visibleImages.size() + 2 : 1;
            return getAdapterPosition() - prevCount;
        }

        void updateSelection() {
            if (imageSelection.isEnabled() || groupSelection.isEnabled()) {
                ViewUtils.setAlphaRecursive(itemView, 0.2F);
                checkView.setVisibility(View.GONE);
            } else {
                ViewUtils.setAlphaRecursive(itemView, 1F);
                if (albumSelection.isEnabled()) {
                    checkView.setVisibility(View.VISIBLE);
                    checkView.setSelected(albumSelection.isSelected(album));
                    itemView.setSelected(albumSelection.isSelected(album));
                } else {
                    checkView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Row for one entry of the last section. Its group field hides the adapter's field of the same
     * name, so code in this class refers to the row's own entry.
     */
    private class GroupHolder extends BaseGalleryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ClickAnimImageView thumbView;
        ColorImageView checkView;
        TextView nameView;
        TextView countView;

        GroupEntity group;

        GroupHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(IdRes.album_thumb);
            checkView = itemView.findViewById(IdRes.album_check);
            checkView.setBackgroundView(itemView.findViewById(IdRes.album_check_bg));
            nameView = itemView.findViewById(IdRes.album_name);
            countView = itemView.findViewById(IdRes.album_count);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        private void scrollToPosition(int position) {
            recyclerView.smoothScrollToPosition(position);
        }

        /**
         * Ignored while image or album selection is on. Unlike albums, the toggle reads the row's
         * own selected state, which updateSelection keeps equal to the check.
         */
        @Override
        public void onClick(View v) {
            if (imageSelection.isEnabled() || albumSelection.isEnabled()) {
                return;
            }
            thumbView.startClickAnimation();
            if (activity instanceof SearchActivity) {
                EventBus.getDefault().post(SearchTextEvent.create());
            }
            if (!groupSelection.isEnabled()) {
                AlbumImageActivity.start(activity, group);
                return;
            }
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.smoothScrollToPosition(position);
            }
            boolean selected = !v.isSelected();
            groupSelection.setSelected(group, selected);
            notifyCheckedChanged();
        }

        @Override
        public boolean onLongClick(View v) {
            thumbView.startClickAnimation();
            if (imageSelection.isEnabled() || albumSelection.isEnabled() || groupSelection.isEnabled()) {
                return true;
            }
            groupSelection.setEnabled(true);
            groupSelection.setSelected(group, true);
            notifyCheckedChanged();
            int position = getAdapterPosition();
            if (recyclerView != null && position >= 0) {
                recyclerView.postDelayed(() -> GroupHolder.this.scrollToPosition(position), 500);
            }
            return true;
        }

        /**
         * The tag joins path and orientation, so the cover reloads when either one changes.
         */
        void bindGroup() {
            int count = getItemIndex();
            if (count < groups.size()) {
                group = groups.get(count);
                String path = group.getPath() + "-" + group.getOrientation();
                if (!path.equals(thumbView.getTag())) {
                    ImageLoader.loadAlbumCover(activity, group, thumbView);
                    thumbView.setTag(path);
                }
                countView.setText(activity.getString(StringIds.item_count, group.getCount()));
                nameView.setText(group.getBucketName());
                updateSelection();
            }
        }

        /**
         * Counts the rows before the first group: the group header, plus image header and images
         * when present, plus album header and albums when present. Example: 12 images and 3 albums
         * give 14 + 4 = 18, so position 18 is group 0.
         */
        int getItemIndex() {
            int prevCount = 1;
            if (imageHeaderPosition >= 0) {
                prevCount = visibleImages.size() + 2;
            }
            if (albumHeaderPosition >= 0) {
                prevCount += visibleAlbums.size() + 1;
            }
            return getAdapterPosition() - prevCount;
        }

        /**
         * Like album rows, except that the check view's color also follows the selected state.
         */
        void updateSelection() {
            if (imageSelection.isEnabled() || albumSelection.isEnabled()) {
                ViewUtils.setAlphaRecursive(itemView, 0.2F);
                checkView.setVisibility(View.GONE);
            } else {
                ViewUtils.setAlphaRecursive(itemView, 1F);
                if (groupSelection.isEnabled()) {
                    checkView.setVisibility(View.VISIBLE);
                    boolean selected = groupSelection.isSelected(group);
                    checkView.setSelected(selected);
                    checkView.setColorEnabled(selected);
                    itemView.setSelected(selected);
                } else {
                    checkView.setVisibility(View.GONE);
                }
            }
        }
    }

    // Names the search screen calls these by: the secondary section is the albums, the tertiary
    // one the groups.
    public GroupSelectionManager getSecondarySelection() {
        return getAlbumSelection();
    }

    public GroupSelectionManager getTertiarySelection() {
        return getGroupSelection();
    }

    public int getSecondaryTotalCount() {
        return getAlbumCount();
    }

    public int getTertiaryTotalCount() {
        return getGroupCount();
    }

    public int getImageTotalCount() {
        return getImageCount();
    }

    public void exitSecondarySelectMode() {
        exitAlbumSelectMode();
    }

    public void exitTertiarySelectMode() {
        exitGroupSelectMode();
    }

    /** Leaves every select mode. */
    public void resetSelection() {
        // Each exit sends its own full-range check refresh, so this redraws three times.
        exitImageSelectMode();
        exitAlbumSelectMode();
        exitGroupSelectMode();
    }

    /** Shows the current results again from the start. */
    public void loadInitialData() {
        // Only redraws; it neither recomputes visible items nor collapses expanded sections.
        notifyDataSetChanged();
    }

    /**
     * Returns the full image list, including images hidden by a collapsed section.
     */
    public List<ImageEntity> getDisplayedImages() {
        return getImages();
    }

    public void setResults(List<ImageEntity> imageList, List<GroupEntity> albumList, List<GroupEntity> groupList) {
        updateData(imageList, albumList, groupList);
    }

    public void bindViews(SlidingSelectLayout selectLayout, RecyclerView recyclerView) {
        attachLayouts(selectLayout, recyclerView);
    }

    public void selectAll(boolean selected) {
        setAllSelected(selected);
    }

    public boolean isHeader(int position) {
        return isHeaderPosition(position);
    }

    /**
     * Reports album rows, which form the middle section.
     */
    public boolean isFooter(int position) {
        return isAlbumItem(position);
    }

    /**
     * Reports group rows, the last section.
     */
    public boolean isOther(int position) {
        return isGroupItem(position);
    }

    /**
     * Gives an adapter position, not a list index; see findImagePosition.
     */
    public int indexOfImage(ImageEntity image) {
        return findImagePosition(image);
    }
}
