/*
 * Lists the locally downloaded videos and lets the user select some for group actions. The videos
 * are loaded through loadInBackground and onDataLoaded. The selection is kept in TransferQueue's
 * shared media-item list: rows read it when they bind, and taps change it. Select mode and
 * select-all travel as EditModeEvent and SelectAllEvent, sent through AudioController and handled
 * in onCustomEvent only when their type is 1. TransferQueue's progress callback reports the
 * selected count, which sets the select-all state.
 */
package fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import app.download.db.DownloadDao;
import app.event.EditModeEvent;
import app.event.SelectAllEvent;
import app.music.util.PlaylistActions;
import app.playback.AudioController;
import app.transfer.DownloadHelper;
import app.transfer.TransferQueue;
import events.DownloadFinishedEvent;
import selection.PlayFilter;
import util.ListUtils;

/**
 * Completed page of the download screen (page type 1): the downloaded videos. A tap plays the list
 * from that video; a long press starts select mode, whose selection lives in TransferQueue's media
 * items.
 */
public class DownloadedFragment extends BaseFragment implements TransferQueue.ProgressListener {
    /**
     * Replaced as a whole on each load and never null after onDataLoaded; the adapter reads it
     * directly.
     */
    private List<MediaItem> videos = new ArrayList<>();
    private VideoAdapter adapter;
    private View emptyView;
    /**
     * Set only in onCustomEvent from a type-1 EditModeEvent, never by the long press itself.
     */
    private boolean editMode;
    /**
     * Compared with incoming SelectAllEvents so that a state already held causes no work.
     */
    private boolean allSelected;

    public static DownloadedFragment newInstance() {
        return new DownloadedFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloaded;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        adapter = new VideoAdapter();
        recyclerView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.empty_view);
        // Selected-count changes then arrive in onProgressChanged.
        TransferQueue.getInstance().addListener(this);
        // Starts the background query that ends in onDataLoaded.
        loadData();
    }

    @Override
    protected Object loadInBackground(Object extra) {
        return DownloadDao.getLocalVideos();
    }

    @Override
    protected void onDataLoaded(Object extra, Object data) {
        // A null result becomes an empty list, so getItemCount and the select-all count stay
        // valid.
        videos = data == null ? new ArrayList<MediaItem>() : (List<MediaItem>) data;
        emptyView.setVisibility(ListUtils.isEmpty(videos) ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgressChanged(int count) {
        // Example: with 3 videos, a count of 3 gives true. An empty list with a count of 0 gives
        // false, so an empty page is never all selected.
        allSelected = ListUtils.size(videos) == count && count > 0;
        AudioController.getInstance().dispatchCustomEvent(SelectAllEvent.create(allSelected, 1, false));
    }

    @Override
    public void onCustomEvent(Object event) {
        if (event instanceof EditModeEvent && ((EditModeEvent) event).getType() == 1) {
            editMode = ((EditModeEvent) event).isEditMode();
            if (!editMode) {
                // The selection is dropped so the next entry into select mode starts empty.
                TransferQueue.getInstance().clearMediaItems();
                // Leaving select mode (after a delete too) shows the current files.
                loadData();
            }
            // Rows rebind to show or hide their select boxes.
            adapter.notifyDataSetChanged();
        } else if (event instanceof SelectAllEvent) {
            SelectAllEvent selectAllEvent = (SelectAllEvent) event;
            // Ignores other pages' events, inactive events and a state this page already holds.
            if (selectAllEvent.getType() == 1 && selectAllEvent.isActive() && allSelected != selectAllEvent.isAllSelected()) {
                allSelected = selectAllEvent.isAllSelected();
                if (allSelected) {
                    // Selects every video currently listed.
                    TransferQueue.getInstance().setMediaItems(videos);
                } else {
                    TransferQueue.getInstance().clearMediaItems();
                }
                adapter.notifyDataSetChanged();
            }
        } else if (event instanceof DownloadFinishedEvent && ((DownloadFinishedEvent) event).getStatus() == 0) {
            // A download saved while the page is open joins the list.
            loadData();
        } else if (event instanceof PlayFilter && editMode) {
            // A delete announces the changed list: select mode ends, which reloads it.
            AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(false, 1));
        } else if (event instanceof PlayFilter) {
            // The delete goes on one file at a time and announces each, then its end: the list shows what is left.
            loadData();
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<VideoHolder> {
        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded_video, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            // Bind reads the item at this position from the current list, so the list must match
            // the last notify.
            holder.bind(videos.get(position));
        }

        @Override
        public int getItemCount() {
            return ListUtils.size(videos);
        }
    }

    private class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final ImageView thumbnail;
        private final TextView title;
        private final TextView size;
        private final ImageView selectIcon;
        /**
         * The row's current video, replaced on each bind because holders are recycled.
         */
        private MediaItem item;

        VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.video_thumbnail);
            title = itemView.findViewById(R.id.video_title);
            size = itemView.findViewById(R.id.video_size);
            selectIcon = itemView.findViewById(R.id.video_select);
            // The box's pictures for its tag, as the downloading page's rows take them.
            util.MediaUiUtils.applyCheckBoxDrawableWithTheme(theme.ThemeManager.getInstance().getTheme(), "videoCheckBox", selectIcon);
            // Name and size in the skin's row colours (their tags), as the downloading page's rows take them.
            theme.ThemeManager.getInstance().applyTo(itemView, DownloadedFragment.this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(MediaItem item) {
            this.item = item;
            title.setText(item.getTitle());
            size.setText(Formatter.formatFileSize(itemView.getContext(), item.getSize()));
            DownloadHelper.loadVideoThumbnail(item.getPath(), thumbnail);
            // The box shows only in select mode, and its checked state comes from TransferQueue,
            // so it survives rebinding.
            selectIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            selectIcon.setSelected(TransferQueue.getInstance().getMediaItems().contains(item));
        }

        @Override
        public void onClick(View v) {
            if (editMode) {
                // Toggles this video in the shared selection.
                if (TransferQueue.getInstance().getMediaItems().contains(item)) {
                    TransferQueue.getInstance().removeMediaItem(item);
                } else {
                    TransferQueue.getInstance().addMediaItem(item);
                }
                // Read back after the change so the box matches the shared list.
                selectIcon.setSelected(TransferQueue.getInstance().getMediaItems().contains(item));
            } else {
                // Gives PlaylistActions the full list together with the tapped video.
                PlaylistActions.addToPlaylist(activity, videos, item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!editMode) {
                // The pressed video is selected before select mode is requested, so it is already
                // checked when the rows rebind.
                TransferQueue.getInstance().addMediaItem(item);
                AudioController.getInstance().dispatchCustomEvent(EditModeEvent.create(true, 1));
            }
            // Returning true consumes the press, so no click follows it.
            return true;
        }
    }
}
