/*
 * A bottom dialog listing the playback queue, with the play mode, a position counter, and per-row
 * remove, favourite, play/pause and drag-to-reorder controls. createContentView builds the views,
 * calls the three EventBus handlers directly to fill them, scrolls to the current index, and only
 * then registers for events; onDestroyView unregisters. PlaybackController owns the queue: the
 * adapter shows a copy from getQueueCopy, and each drag swap is applied to both the copy and the
 * controller. If a list-change event arrives while the queue is empty, the dialog resets the
 * render target and closes.
 */
package app.dialog2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.PlaybackRouter;
import app.player.SurfaceTarget;
import app.concurrent.ThreadPools;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.state3.SourceHolder;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.activity.base.BaseBottomDialog;
import com.prisario.music.view.PlayStateView;

import app.playback.PlaybackController;
import app.playmode.AudioEffect2;
import app.playmode.AudioModeUtil;
import theme.Theme;
import theme.ThemeManager;
import selection.ItemHolder;
import selection.PlayFilter;
import util.ListUtils;
import util.ScreenUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import touch.ItemTouchAdapter;
import touch.ItemTouchCallback;
import touch.ItemTouchViewHolder;

import java.util.Collections;
import java.util.List;

public class PlayQueueFragment extends BaseBottomDialog implements View.OnClickListener {
     private TextView titleView;
     private TextView modeText;
     private TextView countText;
     private LinearLayout modeButton;
     private ImageView modeIcon;
     private RecyclerView recyclerView;
     private QueueAdapter adapter;
     private LinearLayoutManager layoutManager;
     /**
      * Drags are started by hand from the drag handle's touch listener, because long-press drag is
      * turned off.
      */
     private ItemTouchHelper touchHelper;
     // Retries the refresh until the RecyclerView has finished its layout pass.
     private Runnable refreshTask = new Runnable() {
          @Override
          public void run() {
               // notifyDataSetChanged is never called during a layout pass. Any pending post is
               // removed before a new one is queued, so at most one retry waits at a time.
               if (recyclerView.isComputingLayout()) {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100L);
               } else {
                    adapter.notifyDataSetChanged();
               }
          }
     };

     public static PlayQueueFragment newInstance() {
          return new PlayQueueFragment();
     }

     /**
      * The counter is 1-based: with 5 items and queue index 2 it shows (3/5). An empty adapter
      * shows (0/0) without reading the index.
      */
     private void updateInfo() {
          AudioEffect2 mode = PlaybackController.getInstance().getQueueState();
          modeText.setText(AudioModeUtil.titleRes(mode));
          int total = adapter.getItemCount();
          int pos = total == 0 ? 0 : PlaybackController.getInstance().getQueueIndex() + 1;
          countText.setText("(" + pos + "/" + total + ")");
     }

     @Override
     public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View view = inflater.inflate(LayoutRes.playQueueLayout, container, false);
          titleView = view.findViewById(ViewIds.queueTitle);
          modeText = view.findViewById(ViewIds.queueModeText);
          countText = view.findViewById(ViewIds.queueCount);
          modeButton = view.findViewById(ViewIds.queueModeLayout);
          modeIcon = view.findViewById(ViewIds.queueModeIcon);
          modeButton.setOnClickListener(this);
          view.findViewById(ViewIds.queueClose).setOnClickListener(this);
          recyclerView = view.findViewById(ViewIds.queueRecyclerView);
          layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
          recyclerView.setLayoutManager(layoutManager);
          adapter = new QueueAdapter();
          recyclerView.setAdapter(adapter);
          ItemTouchCallback callback = new ItemTouchCallback(null);
          // With long-press drag disabled, the only way to start a drag is ACTION_DOWN on a row's
          // handle.
          callback.setLongPressDragEnabled(false);
          touchHelper = new ItemTouchHelper(callback);
          touchHelper.attachToRecyclerView(recyclerView);
          // The handlers are called directly to fill the views before registration. The adapter
          // must already exist, because updateInfo reads its item count. The filter carries -9,
          // the same value onMusicListChanged matches on.
          onMusicListChanged(PlayFilter.of(1, -9));
          onModeChanged(SourceHolder.create(PlaybackController.getInstance().getQueueState()));
          onMusicChanged(ItemHolder.of(PlaybackController.getInstance().getCurrentMusic()));
          layoutManager.scrollToPosition(PlaybackController.getInstance().getQueueIndex());
          ThemeManager.getInstance().applyTheme(view, this);
          // Registration comes after every view field is assigned, because the handlers
          // dereference those fields.
          EventBus.getDefault().register(this);
          return view;
     }

     @Override
     public boolean interpretTag(Theme theme, Object tag, View view) {
          if ("dividerLineColor".equals(tag)) {
               view.setBackgroundColor(theme.getDividerColor());
               return true;
          }
          return super.interpretTag(theme, tag, view);
     }

     @Override
     public void onClick(View v) {
          int id = v.getId();
          if (id == ViewIds.queueModeLayout) {
               // The mode button takes the next mode from AudioModeUtil and hands it to the
               // controller.
               PlaybackController.getInstance().setVideoMode(AudioModeUtil.nextMode(1));
          } else if (id == ViewIds.queueClose) {
               dismiss();
          }
     }

     @Override
     public void onDestroyView() {
          // Unregistering before teardown stops handlers from running against views that are being
          // released.
          EventBus.getDefault().unregister(this);
          super.onDestroyView();
     }

     @Subscribe
     public void onModeChanged(SourceHolder data) {
          // The event payload is ignored; the icon and text are read again from the controller.
          AudioEffect2 mode = PlaybackController.getInstance().getQueueState();
          modeIcon.setImageResource(AudioModeUtil.iconRes(mode));
          updateInfo();
     }

     @Subscribe
     public void onMusicChanged(ItemHolder data) {
          // Only the selection highlight is refreshed, through the "updateSelect" payload, instead
          // of rebinding every row.
          if (adapter != null && data.getItem() != null) {
               adapter.refreshSelection();
               updateInfo();
          }
     }

     @Subscribe
     public void onMusicListChanged(PlayFilter data) {
          // Only events that match -9 reload the adapter with a fresh copy of the queue.
          if (data.isNotOff() && data.matches(-9) && adapter != null) {
               adapter.setItems(PlaybackController.getInstance().getQueueCopy(false));
               updateInfo();
          }
          // Returns while the queue has at least one item, or when the event is off. An active
          // event with an empty queue resets rendering to the default surface and closes the
          // dialog.
          if (PlaybackController.getInstance().getQueueSize() >= 1 || !data.isNotOff()) {
               return;
          }  else {
               PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
               dismiss();
               return;
          }
     }

     // Half of the screen height.
     @Override
     protected int getMaxHeight(Configuration config) {
          return (int) (0.5f * ScreenUtils.getScreenHeight(activity));
     }

     /**
      * items stays null until setItems runs, and getItemCount reports that as 0.
      */
     private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemTouchAdapter {
          private List<MediaItem> items;
          private LayoutInflater inflater = LayoutInflater.from(activity);

          @Override
          public void onItemMove(int oldPos, int newPos) {
               // Out-of-range or negative positions are ignored. A valid move swaps the same two
               // indices in the adapter copy and in the controller's queue, keeping them aligned:
               // a move from 3 to 2 swaps entries 2 and 3 in both.
               if (items == null || oldPos >= getItemCount() || newPos >= getItemCount() || oldPos <= -1 || newPos <= -1) {
                    return;
               }
               Collections.swap(items, oldPos, newPos);
               PlaybackController.getInstance().swapQueueItems(oldPos, newPos);
               updateInfo();
          }

          @Override
          public int getItemCount() {
               return items != null ? items.size() : 0;
          }

          @Override
          public void onBindViewHolder(QueueViewHolder holder, int position) {
               holder.bind(items.get(position), position);
          }

          @Override
          public void onBindViewHolder(QueueViewHolder holder, int position, List<Object> payloads) {
               // Any payload, such as the "updateSelect" from refreshSelection, only redoes the
               // highlight. An empty payload list falls back to a full bind.
               if (ListUtils.getSize(payloads) > 0) {
                    holder.updateSelection(position);
               } else {
                    super.onBindViewHolder(holder, position, payloads);
               }
          }

          @Override
          public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
               return new QueueViewHolder(inflater.inflate(LayoutRes.queueItemLayout, parent, false));
          }

          QueueAdapter() {
          }

          void setItems(List<MediaItem> newItems) {
               // Stores the given list reference as is, then redraws every row.
               this.items = newItems;
               notifyDataSetChanged();
          }

          public void refreshSelection() {
               notifyItemRangeChanged(0, getItemCount(), "updateSelect");
          }
     }

     private class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
         ItemTouchViewHolder, View.OnTouchListener {
          /**
           * Set in bind and read by the click handlers to know which queue entry was tapped.
           */
          MediaItem mediaItem;
          ImageView dragHandle;
          ImageView menuButton;
          ImageView removeButton;
          TextView titleView;
          TextView subtitleView;
          PlayStateView playStateView;

          QueueViewHolder(View itemView) {
               super(itemView);
               dragHandle = itemView.findViewById(ViewIds.itemDragHandle);
               menuButton = itemView.findViewById(ViewIds.itemMenu);
               removeButton = itemView.findViewById(ViewIds.itemRemove);
               titleView = itemView.findViewById(ViewIds.itemTitle);
               subtitleView = itemView.findViewById(ViewIds.itemSubtitle);
               playStateView = itemView.findViewById(ViewIds.itemPlayState);
               menuButton.setOnClickListener(this);
               removeButton.setOnClickListener(this);
               itemView.setOnClickListener(this);
               dragHandle.setOnTouchListener(this);
               ThemeManager.getInstance().applyTheme(itemView, PlayQueueFragment.this);
          }

          @Override
          public void onDragFinished() {
               // Restores the full opacity that onItemSelected dimmed to 0.6, then redraws all
               // rows once layout allows.
               itemView.setAlpha(1.0f);
               refreshTask.run();
               EventBus.getDefault().post(PlayFilter.of(0, -9));
          }

          @Override
          public void onItemSelected() {
               itemView.setAlpha(0.6f);
          }

          @Override
          public void onClick(View v) {
               if (v == removeButton) {
                    PlaybackController.getInstance().removeMusic(mediaItem);
               } else if (menuButton == v) {
                    PlaybackController.getInstance().toggleFavourite(mediaItem);
               } else {
                    // Playback changes run on the IO executor. Tapping the current row while it
                    // plays pauses it; any other tap starts this item, with the adapter's list as
                    // the queue.
                    ThreadPools.getIoExecutor().execute(new Runnable() {
                         @Override
                         public void run() {
                              if (PlaybackController.getInstance().isCurrent(mediaItem) && PlaybackController.getInstance().isPlaying()) {
                                   PlaybackController.getInstance().pausePlayback();
                              } else {
                                   PlaybackController.getInstance().setMusicWithItem(adapter.items, mediaItem);
                              }
                         }
                    });
               }
          }

          @Override
          public boolean onTouch(View v, MotionEvent event) {
               // A drag starts only on ACTION_DOWN, and only when no layout pass or item animation
               // is running. Returning true consumes that touch.
               if (recyclerView.isComputingLayout() || recyclerView.getItemAnimator().isRunning() || event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
               }
               touchHelper.startDrag(this);
               return true;
          }

          public void bind(MediaItem item, int position) {
               this.mediaItem = item;
               titleView.setText(item.getTitle());
               if (TextUtils.isEmpty(item.getArtist())) {
                    // The subtitle is hidden when there is no artist, so it takes up no space.
                    subtitleView.setVisibility(View.GONE);
               } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(item.getArtist());
               }
               // The selected state mirrors the favourite flag that menuButton toggles on click.
               menuButton.setSelected(item.isFavourite());
               updateSelection(position);
          }

          public void updateSelection(int position) {
               // The highlight is positional: the row whose adapter position equals the
               // controller's queue index is marked current. This relies on the adapter list being
               // in the same order as the queue.
               boolean current = position == PlaybackController.getInstance().getQueueIndex();
               titleView.setSelected(current);
               subtitleView.setSelected(current);
               playStateView.setVisibility(current);
               menuButton.setVisibility(View.VISIBLE);
          }
     }
}
