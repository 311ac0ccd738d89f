/*
 * Shows the playback queue over the video as a draggable list, with the current play mode, the
 * last tag and the queue size in a details panel. createView builds the views and loads the list
 * through onMusicListChanged, and attachView refreshes the scroll position, the mode label and the
 * sizes each time the overlay is attached. Tapping a row plays that queue position and hides the
 * overlay, and dragging rows swaps entries in both the adapter list and the controller's queue, so
 * row positions keep matching queue indexes. Two EventBus events drive updates: an ItemHolder
 * event refreshes only the selection highlight, and a PlayFilter event reloads the whole list.
 * onResume registers for these events and onDetach unregisters, so the two calls must alternate.
 */
package video.overlay;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.video.VideoPlayActivity;
import com.prisario.music.model.video.VideoOverlayView;

import app.music.util.EditTextUtil;
import app.music.util.SeekBarThemer;
import app.music.util.TimeFormatter;
import app.playback.PlaybackController;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.transfer.DownloadHelper;
import util.MediaSetHelper;
import image.ImageLoader;
import image.MediaItemImageRequest;
import app.playmode.AudioModeUtil;
import theme.ThemeManager;
import selection.PlayFilter;
import util.ColorUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.ToastUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import touch.ItemTouchAdapter;
import touch.ItemTouchCallback;

import java.util.Collections;
import java.util.List;

/**
 * 顯示隊列狀態和隊列音樂的請求
 */
public class PlaylistOverlay extends VideoOverlay implements View.OnClickListener {
    private PlaylistAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private TextView artistText;
    private ImageView coverImage;
    private RecyclerView playlist;
    private LinearLayout controlsLayout;
    private LinearLayout listContainer;
    private View detailsPanel;
    private TextView countText;
    /**
     * Holds the theme accent color read in createView, and ItemHolder uses it as the
     * selected-state text color. The adapter is created after this is set, so every holder sees
     * the loaded value.
     */
    private int selectedIndex;

    public PlaylistOverlay(VideoPlayActivity videoPlayActivity) {
        super(videoPlayActivity);
    }

    /**
     * Sets the list and details panel sizes for the orientation. In portrait they stack with full
     * width, the list taking 60% and the panel 40% of screen height: with a height of 2000 px the
     * list gets 1200 px and the panel 800 px. In landscape they sit side by side, with widths
     * taken from screen height (0.3 on tablets, 0.5 otherwise) and both at full height.
     */
    private void updateLayoutSizes(Configuration configuration) {
        // A configuration change can arrive before createView has run, when none of the views
        // exist yet.
        if (playlist == null) {
            return;
        }
        int w = ScreenUtils.getScreenWidth(activity);
        int h = ScreenUtils.getScreenHeight(activity);
        int panelW, listW, panelH, listH;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            controlsLayout.setOrientation(LinearLayout.VERTICAL);
            listW = w;
            listH = (int) (h * 0.6);
            panelW = w;
            panelH = (int) (h * 0.4);
        } else {
            controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
            if (ScreenUtils.isTablet(activity)) {
                listW = (int) (h * 0.3f);
                panelW = (int) (h * 0.3);
                listH = h;
                panelH = h;
            } else {
                panelW = (int) (h * 0.5);
                listW = (int) (h * 0.5f);
                listH = h;
                panelH = h;
            }
        }
        LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
        LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) detailsPanel.getLayoutParams();
        listParams.width = listW;
        listParams.height = listH;
        panelParams.weight = panelW;
        panelParams.height = panelH;
        listContainer.setLayoutParams(listParams);
        detailsPanel.setLayoutParams(panelParams);
    }

    @Override
    public void onResume() {
        // EventBus refuses to register the same subscriber twice, so each onResume must be
        // followed by onDetach before the next one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateLayoutSizes(newConfig);
    }

    @Override
    protected void attachView() {
        super.attachView();
        // layoutManager and adapter are both set in createView, so adapter is non-null here. The
        // scroll is skipped on an empty list, where no queue index is a valid position.
        if (layoutManager != null && adapter.getItemCount() > 0) {
            layoutManager.scrollToPosition(PlaybackController.getInstance().getQueueIndex());
        }
        // The play mode can change while the overlay is hidden, so the label and icon are read
        // again from the controller on every attach.
        if (titleText != null && coverImage != null) {
            titleText.setText(AudioModeUtil.titleRes(PlaybackController.getInstance().getQueueState()));
            coverImage.setImageResource(AudioModeUtil.iconRes(PlaybackController.getInstance().getQueueState()));
        }
        // The orientation may have changed while the overlay was detached, so the sizes are
        // recomputed on each attach.
        updateLayoutSizes(activity.getResources().getConfiguration());
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected View createView() {
        selectedIndex = ThemeManager.getInstance().getTheme().getAccentColor();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(LayoutRes.playlistOverlay, null);
        detailsPanel = view.findViewById(ViewIds.playlistSpace);
        detailsPanel.setOnClickListener(this);
        view.findViewById(ViewIds.playlistClose).setOnClickListener(this);
        view.findViewById(ViewIds.playlistMode).setOnClickListener(this);
        titleText = view.findViewById(ViewIds.playlistModeText);
        artistText = view.findViewById(ViewIds.playlistName);
        artistText.setText(PlaybackController.getInstance().getLastTag());
        countText = view.findViewById(ViewIds.playlistCount);
        // Shows the queue size in parentheses, for example "(12)". It is set only when the view is
        // created.
        countText.setText("(" + PlaybackController.getInstance().getQueueSize() + ")");
        coverImage = view.findViewById(ViewIds.playlistModeIcon);
        titleText.setText(AudioModeUtil.titleRes(PlaybackController.getInstance().getQueueState()));
        coverImage.setImageResource(AudioModeUtil.iconRes(PlaybackController.getInstance().getQueueState()));
        controlsLayout = view.findViewById(ViewIds.playlistContainer);
        listContainer = view.findViewById(ViewIds.playlistPanel);
        playlist = view.findViewById(ViewIds.playlistRecycler);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        playlist.setLayoutManager(layoutManager);
        adapter = new PlaylistAdapter(inflater);
        playlist.setAdapter(adapter);
        // Every row may be dragged; the adapter receives the reorders through onItemMove.
        ItemTouchCallback touchCallback = new ItemTouchCallback(new ItemTouchCallback.DragPermission() {
            @Override
            public boolean isDraggable(int position) {
                return true;
            }
        });
        new ItemTouchHelper(touchCallback).attachToRecyclerView(playlist);
        // This runs after the adapter exists, so the first load passes the same null and filter
        // checks that bus events do.
        onMusicListChanged(PlayFilter.of(1, -1));
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.playlistClose) {
            hide();
            return;
        }
        // A tap on the empty panel hides the list and toggles the video controls, if the activity
        // has an overlay view.
        if (id == ViewIds.playlistSpace) {
            hide();
            SeekBarThemer.apply(activity, false);
            VideoOverlayView overlayView = activity.getOverlayView();
            if (overlayView != null) {
                overlayView.toggleControls();
                return;
            }
            return;
        }
        if (id == ViewIds.playlistMode) {
            // The mode advances first, and the toast, label and icon then show the state the
            // controller reports after the change.
            PlaybackController.getInstance().setVideoMode(AudioModeUtil.nextMode(1));
            ToastUtils.show(activity, AudioModeUtil.titleRes(PlaybackController.getInstance().getQueueState()));
            titleText.setText(AudioModeUtil.titleRes(PlaybackController.getInstance().getQueueState()));
            coverImage.setImageResource(AudioModeUtil.iconRes(PlaybackController.getInstance().getQueueState()));
        }
    }

    @Subscribe
    public void onMusicChanged(selection.ItemHolder event) {
        if (adapter != null) {
            // The "updateSelect" payload sends every row through the payload branch of
            // onBindViewHolder, which updates only the highlight and does not reload covers and
            // text.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "updateSelect");
        }
    }

    @Subscribe
    public void onMusicListChanged(PlayFilter playFilter) {
        // Events that arrive before createView are ignored, as are filters that fail either check.
        if (adapter == null || !playFilter.isNotOff() || !playFilter.matches(-9)) {
            return;
        }
        // The adapter keeps this list, and onItemMove swaps entries in it in place.
        adapter.setItems(PlaybackController.getInstance().getQueueCopy(false));
    }

    @Override
    protected boolean consumesTouch() {
        return true;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * One queue row. The selected state of its three texts switches them to the accent color.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverView;
        private TextView titleView;
        private TextView artistView;
        private TextView durationView;

        public ItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ViewIds.itemCover);
            titleView = itemView.findViewById(ViewIds.itemTitle);
            artistView = itemView.findViewById(ViewIds.itemDuration);
            durationView = itemView.findViewById(ViewIds.itemSize);
            itemView.setOnClickListener(this);
            titleView.setTextColor(ColorUtils.createStateColors(-1, selectedIndex));
            artistView.setTextColor(ColorUtils.createStateColors(-1, selectedIndex));
            durationView.setTextColor(ColorUtils.createStateColors(-1, selectedIndex));
        }

        @Override
        public void onClick(View view) {
            // Plays the row's adapter position as the queue index. This holds only while the
            // adapter list and the controller queue share one order, which onItemMove keeps.
            PlaybackController.getInstance().setMusic(null, getAdapterPosition());
            hide();
        }

        public void bind(MediaItem music) {
            // Items of media type 2 get the placeholder first and then a thumbnail loaded from
            // their file path; all others load through ImageLoader with the same placeholder.
            if (music.getMediaType() == 2) {
                coverView.setImageResource(MediaSetHelper.getEmptyHintRes(false, false));
                DownloadHelper.loadVideoThumbnail(music.getPath(), coverView);
            } else {
                ImageLoader.loadImage(coverView, new MediaItemImageRequest(music)
                    .setPlaceholderId(MediaSetHelper.getEmptyHintRes(false, false)));
            }
            titleView.setText(EditTextUtil.getDisplayName(music));
            // artistView shows the duration and durationView shows the file size.
            artistView.setText(TimeFormatter.formatShortDuration(music.getDuration()));
            durationView.setText(TimeFormatter.formatFileSize(music.getSize()));
            updateSelection();
        }

        public void updateSelection() {
            // A row is highlighted when its adapter position equals the controller's current queue
            // index.
            boolean selected = PlaybackController.getInstance().getQueueIndex() == getAdapterPosition();
            titleView.setSelected(selected);
            artistView.setSelected(selected);
            durationView.setSelected(selected);
        }
    }

    private class PlaylistAdapter extends RecyclerView.Adapter<ItemHolder> implements ItemTouchAdapter {
        private LayoutInflater inflater;
        private List<MediaItem> items;

        public PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves outside [0, count) are dropped: with 5 items, a move to position 5 does
            // nothing.
            if (fromPosition <= -1 || fromPosition >= PlaylistAdapter.this.getItemCount()
                || toPosition <= -1 || toPosition >= PlaylistAdapter.this.getItemCount()) {
                return;
            }
            // The same swap is applied to the local list and to the controller queue, which keeps
            // positions aligned for the row tap handler.
            Collections.swap(PlaylistAdapter.this.items, fromPosition, toPosition);
            PlaybackController.getInstance().swapQueueItems(fromPosition, toPosition);
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(PlaylistAdapter.this.items);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(PlaylistAdapter.this.items.get(position));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
            // Any payload, such as the "updateSelect" one, refreshes only the highlight. A bind
            // without a payload goes to the full bind.
            if (ListUtils.getSize(payloads) > 0) {
                holder.updateSelection();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The row is inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches it.
            return new ItemHolder(inflater.inflate(LayoutRes.playlistItem, viewGroup, false));
        }

        public void setItems(List<MediaItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
