/*
 * Shows the playback queue held by AudioController as a reorderable bottom-sheet list, with
 * controls for play mode, clearing and closing. The title, mode icon and list track the controller
 * through EventBus handlers for mode, current-item and list events. These are registered at the
 * end of onCreateContentView and unregistered in onDestroyView, and the same handlers run once by
 * hand to fill the view. Each row finds its highlight by comparing its adapter position with the
 * queue index, so the adapter's order and the controller's order must stay aligned. Dragging a
 * row's cover swaps items in both lists, and the drag end reloads the list and dispatches an
 * IndexHolder event.
 */
package app.dialog5;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.AudioController;
import app.playback.action.ActionParams;
import app.playmode.AudioEffect2;
import app.playmode.AudioModeUtil;
import app.player.PlaybackRouter;
import app.player.SurfaceTarget;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.resources.StringRes;
import app.state2.IndexHolder;
import app.state3.SourceHolder;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.music.activity.base.BaseBottomDialog;
import com.prisario.music.view.PlayStateView;

import theme.ThemeManager;

import selection.ItemHolder;
import selection.PlayFilter;

import util.ListUtils;
import util.ScreenUtils;
import util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.EventBus;

import touch.ItemTouchAdapter;
import touch.ItemTouchCallback;
import touch.ItemTouchViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayQueueDialog extends BaseBottomDialog implements View.OnClickListener {

    private LinearLayoutManager layoutManager;
    private ItemTouchHelper touchHelper;
    private TextView titleView;
    private ImageView modeIcon;
    private RecyclerView recycler;
    private QueueAdapter adapter;
    /**
     * Set by any move during a drag, cleared when a drag starts, and read once at drag end, so at
     * most one IndexHolder event goes out per drag.
     */
    private boolean orderChanged;

    public static PlayQueueDialog newInstance() {
        return new PlayQueueDialog();
    }

    /**
     * Appends a 1-based position to the mode title: index 4 in a 12-item list gives "(5/12)",
     * while an empty list gives "(0/0)" whatever the index. It reads the adapter count, so it must
     * run after setItems.
     */
    private void updateTitle() {
        AudioEffect2 mode = AudioController.getInstance().getAudioMode();
        titleView.setText(AudioModeUtil.titleRes(mode));
        int size = adapter.getItemCount();
        int position = size == 0 ? 0 : AudioController
                .getInstance().getQueueIndex() + 1;
        titleView.append(" (" + position + "/" + size + ")");
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.dialog_play_queue, container, false);
        titleView = rootView.findViewById(ResourceIdsG.queue_title);
        modeIcon = rootView.findViewById(ResourceIdsG.queue_mode);
        modeIcon.setOnClickListener(this);
        rootView.findViewById(ResourceIdsG.queue_add_to_list).setOnClickListener(this);
        rootView.findViewById(ResourceIdsG.queue_clear).setOnClickListener(this);
        rootView.findViewById(ResourceIdsG.queue_close).setOnClickListener(this);
        recycler = rootView.findViewById(ResourceIdsG.queue_list);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new QueueAdapter();
        recycler.setAdapter(adapter);
        // Long-press drag is off, so drags start only from the cover touch listener in
        // ItemViewHolder.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(null);
        itemTouchCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(itemTouchCallback);
        touchHelper.attachToRecyclerView(recycler);
        // Fills the view by calling the event handlers directly, before registering. The list goes
        // first so the title and selection see real items, and with an empty queue this first call
        // can already close the dialog.
        onMusicListChanged(PlayFilter.of(0, -9));
        onModeChanged(SourceHolder.create(AudioController.getInstance().getAudioMode()));
        onMusicChanged(ItemHolder.of(AudioController.getInstance().getCurrentItem()));
        layoutManager.scrollToPosition(AudioController.getInstance().getQueueIndex());
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIdsG.queue_mode) {
            // Only changes the mode; the icon and title are updated in onModeChanged, not here.
            AudioController.getInstance().setAudioMode(AudioModeUtil.nextMode(0));
        } else if (id == ResourceIdsG.queue_add_to_list) {
            if (adapter.getItemCount() <= 0) {
                ToastUtils.show(activity, StringRes.list_is_empty);
                return;
            }
            // Keeps only non-network items; a queue made up only of network items shows a toast.
            List<MediaItem> items = new ArrayList<>();
            for (MediaItem item : adapter.items) {
                if (!item.isNetwork()) {
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                ToastUtils.show(activity, StringRes.no_local_items);
            }
        } else if (id == ResourceIdsG.queue_clear) {
            if (adapter.getItemCount() > 0) {
                // Clearing is not done here. This opens ModeDialogFragment with mode 4 and a
                // MediaSet built from -9, the same value the list events are matched against.
                ModeDialogFragment.newInstance(4, new ActionParams()
                        .setSet(new MediaSet(-9)))
                        .show(activity.getSupportFragmentManager(), null);
            } else {
                ToastUtils.show(activity, StringRes.list_is_empty);
            }
        } else if (id == ResourceIdsG.queue_close) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops event handlers from touching views after they are destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onModeChanged(SourceHolder event) {
        // The event's content is ignored; the current mode is read from the controller.
        AudioEffect2 mode = AudioController.getInstance().getAudioMode();
        modeIcon.setImageResource(AudioModeUtil.iconRes(mode));
        updateTitle();
    }

    @Subscribe
    public void onMusicChanged(ItemHolder event) {
        // Events without an item are ignored. The refresh uses a payload, so rows only redo their
        // highlight instead of a full bind.
        if (adapter != null && event.getItem() != null) {
            adapter.refreshSelection();
            updateTitle();
        }
    }

    @Subscribe
    public void onMusicListChanged(PlayFilter event) {
        // The list reloads only for an isNotSingle event that matches -9. The empty-queue check
        // needs only isNotSingle, and it resets the render target to the default surface and
        // closes the dialog.
        if (event.isNotSingle() && event.matches(-9) && adapter != null) {
            adapter.setItems(AudioController.getInstance().getQueueItems(false));
            updateTitle();
        }
        if (AudioController.getInstance().getQueueSize() < 1 && event.isNotSingle()) {
            PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
            dismiss();
        }
    }

    // Reloads the queue once the RecyclerView is no longer computing a layout
    private Runnable scrollWhenIdle = new Runnable() {
        @Override
        public void run() {
            if (!recycler.isComputingLayout()) {
                onMusicListChanged(PlayFilter.of(0, -9));
                return;
            }
            // While a layout pass runs, the runnable reposts itself every 100 ms; removing pending
            // callbacks first keeps only one copy queued.
            recycler.removeCallbacks(this);
            recycler.postDelayed(this, 100);
        }
    };

    @Override
    protected int getDialogHeight(Configuration newConfig) {
        // Sixty percent of the screen height, cut to an int: a 2000 px screen gives 1200.
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.6f);
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnTouchListener {

        ImageView coverView;
        ImageView favoriteButton;
        ImageView moreButton;
        TextView titleText;
        TextView artistText;
        MediaItem item;
        PlayStateView playState;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The cover image doubles as the drag handle through the touch listener set below.
            coverView = itemView.findViewById(ResourceIdsG.item_drag);
            favoriteButton = itemView.findViewById(ResourceIdsG.item_favorite);
            moreButton = itemView.findViewById(ResourceIdsG.item_more);
            titleText = itemView.findViewById(ResourceIdsG.item_title);
            artistText = itemView.findViewById(ResourceIdsG.item_artist);
            playState = itemView.findViewById(ResourceIdsG.item_play_state);
            favoriteButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            coverView.setOnTouchListener(this);
        }

        public void bind(MediaItem item) {
            this.item = item;
            coverView.setBackgroundColor(0);
            titleText.setText(item.getCategory());
            artistText.setText(item.getArtistName());
            favoriteButton.setSelected(item.isFavourite());
            updateSelection();
        }

        public void updateSelection() {
            // The highlight comes from comparing the adapter position with the controller's queue
            // index. The favorite button shows only on that row, and only for a non-network item.
            boolean selected = getAdapterPosition() == AudioController.getInstance().getQueueIndex();
            if (selected) {
                titleText.setSelected(true);
                artistText.setSelected(true);
                playState.setVisibility(true);
            } else {
                titleText.setSelected(false);
                artistText.setSelected(false);
                playState.setVisibility(false);
            }
            if (!selected || item.isNetwork()) {
                favoriteButton.setVisibility(View.GONE);
            } else {
                favoriteButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDragFinished() {
            itemView.setAlpha(1f);
            scrollWhenIdle.run();
            if (orderChanged) {
                orderChanged = false;
                AudioController.getInstance().dispatchCustomEvent(new IndexHolder(0));
            }
        }

        @Override
        public void onItemSelected() {
            // At drag start, clears the flag and dims the row to 60% opacity.
            orderChanged = false;
            itemView.setAlpha(0.6f);
        }

        @Override
        public void onClick(View v) {
            // The more button calls playItem, the favorite button toggles the item's favorite
            // state, and a tap anywhere else on the row calls playQueueFrom with a null first
            // argument.
            if (v == moreButton) {
                AudioController.getInstance().playItem(item);
            } else if (favoriteButton == v) {
                AudioController.getInstance().toggleFavorite(item);
            } else {
                AudioController.getInstance().playQueueFrom(null, item);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A drag starts only on ACTION_DOWN while no layout pass or item animation is running;
            // returning true consumes that down event.
            if (!recycler.isComputingLayout() && !recycler.getItemAnimator().isRunning()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(this);
                    return true;
                }
            }
            return false;
        }
    }

    private class QueueAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemTouchAdapter {

        private LayoutInflater inflater;
        private List<MediaItem> items;

        QueueAdapter() {
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getItemCount() {
            // A list that was never set counts as empty.
            return items != null ? items.size() : 0;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(inflater.inflate(LayoutRes.item_play_queue, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            // The theme is reapplied on every full bind, so recycled rows pick up the current
            // theme.
            ThemeManager.getInstance().applyCurrentTheme(holder.itemView, PlayQueueDialog.this);
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {
            // Any payload, such as the one from refreshSelection, takes the light path that only
            // redoes the highlight. Without a payload, super calls the two-argument bind.
            if (ListUtils.size(payloads) > 0) {
                holder.updateSelection();
                return;
            }
            super.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Out-of-range positions, including -1, are ignored. A move from 2 to 3 swaps entries
            // 2 and 3 here and asks the controller to move the same pair, keeping the two lists
            // aligned.
            if (items == null || fromPosition >= getItemCount() || toPosition >= getItemCount()
                    || fromPosition <= -1 || toPosition <= -1) {
                return;
            }
            Collections.swap(items, fromPosition, toPosition);
            AudioController.getInstance().moveItem(fromPosition, toPosition);
            orderChanged = true;
        }

        void setItems(List<MediaItem> items2) {
            // The list is kept as given, and the whole adapter refreshes.
            this.items = items2;
            notifyDataSetChanged();
        }

        public void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "updateSelect");
        }
    }
}
