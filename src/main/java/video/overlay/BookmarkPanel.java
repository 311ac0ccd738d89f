/*
 * Shows a bookmark panel for the playing media, with a seek bar, time labels, a play/pause button
 * and a list of saved bookmarks. createView inflates and wires the views, and show feeds the
 * current media and play state through the same handlers that EventBus events call. onMediaChanged
 * sets the seek bar range and starts a query task: doInBackground reads the bookmarks for
 * currentItem's path, and onResult stores the list and pushes it to the adapter, the seek bar
 * markers and the activity. Adding a bookmark inserts it into the database and reloads the list
 * with that bookmark as the id. Events arrive only between onResume and onDetach.
 */
package video.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.state2.BookmarkHolder;
import app.concurrent.MainTaskHandler;
import app.database4.MediaDataFacade;
import app.music.util.NavigationBarUtils;
import app.music.util.SeekBarThemer;
import app.music.util.TimeFormatter;
import app.playback.PlaybackController;
import app.state3.IndexBox;
import app.state3.ModeState;
import app.dialog2.VideoBookmarkMenu;
import app.resources.LayoutRes;
import app.resources.ResourceIdsG;
import app.resources.StringRes;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.entity.VideoBookmark;
import com.prisario.mediaplayer.view.commen.SeekBar2;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.mediaplayer.view.recycle.SmoothGridLayoutManager;
import com.prisario.music.activity.video.VideoPlayActivity;
import app.util2.DensityUtils;
import util.ListUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import selection.ItemHolder;
import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;
import ui.decoration.ItemDividerDecoration;

import java.util.List;

public class BookmarkPanel extends VideoOverlay implements View.OnClickListener, ThemeApplier , SeekBar2.OnSeekBarChangeListener {
    private MediaItem currentItem;

    private SeekBar2 seekBar;
    private TextView positionText;
    private TextView durationText;
    private ImageView playButton;
    private LinearLayout controlLayout;

    private MusicRecyclerView recyclerView;
    private BookmarkAdapter adapter;
    /**
     * Stays null until onResult first assigns the queried list; the adapter, the seek bar tag
     * points and onVideoBookChanged all read this same list.
     */
    private List<VideoBookmark> bookmarks;

    /**
     * Last value reported by onProgressChanged, whether it came from the user or not;
     * insertBookmark saves it as the new bookmark's position.
     */
    private int progress;

    /**
     * Starts at -1000 so the first bookmark passes the distance test even at position 0: |0 -
     * (-1000)| = 1000, which meets the 1000 limit.
     */
    private int lastBookmarkPosition = -1000;

    public BookmarkPanel(VideoPlayActivity playActivity) {
        super(playActivity);
    }

    // 播放中时，与上一个书签相距不足一秒则不再添加
    private boolean canInsertBookmark(long playPosition) {
        // While playback is paused the distance test is skipped, so bookmarks closer than one
        // second apart can be added.
        return Math.abs(playPosition - lastBookmarkPosition) >= 1000 || !PlaybackController.getInstance().isPlaying();
    }

    private void insertBookmark() {
        if (canInsertBookmark(progress)) {
            // The marker moves before the insert result is known, so a failed insert still blocks
            // another attempt within a second during playback.
            lastBookmarkPosition = progress;
            VideoBookmark bookmark = new VideoBookmark();
            bookmark.setPath(currentItem.getPath());
            // An empty name makes BookmarkViewHolder.bind show the default name built from the
            // formatted position.
            bookmark.setName("");
            bookmark.setPosition(progress);
            bookmark.setCreateTime(System.currentTimeMillis());
            // Only a successful insert schedules the reload, under a fixed task key after 100 ms;
            // the bookmark goes along as the id so onResult can scroll to it.
            if (MediaDataFacade.insertBookmark(bookmark))
                MainTaskHandler.replaceDelayed("insetbook", new Runnable() {
                    @Override
                    public void run() {
                        executeAsync(bookmark);
                    }
                }, 100);
        }
    }

    @Override
    public void onStartTracking(SeekBar2 seekBar) {

    }

    @Override
    public void onStopTracking(SeekBar2 seekBar) {
        // Under the shuffle flag, a drop outside the controller's range jumps to the range start
        // instead of the dragged position; otherwise the seek goes straight to the bar's progress.
        if (PlaybackController.getInstance().isShuffle()) {
            if (PlaybackController.getInstance().isInRange(seekBar.getProgress())) {
                PlaybackController.getInstance().seekTo(seekBar.getProgress());
            } else {
                PlaybackController.getInstance().seekTo(PlaybackController.getInstance().getRangeStart());
            }
        } else {
            PlaybackController.getInstance().seekTo(seekBar.getProgress());
        }
    }

    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so the position label and the stored progress follow every
        // reported change.
        this.progress = progress;
        positionText.setText(TimeFormatter.formatShortDuration(progress));
    }

    @Override
    public void onResume() {
        // This registration pairs with the unregister in onDetach; the @Subscribe methods receive
        // events only between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updatePadding();
    }

    @Override
    protected Drawable createBackground() {
        return null;
    }



    @Override
    protected void onResult(Object id, Object result) {
        // The id is the bookmark passed to executeAsync, or null from startTask(); only a non-null
        // id scrolls the list.
        VideoBookmark target = (VideoBookmark) id;
        // The whole list is replaced and redrawn at once, so additions and removals made elsewhere
        // all show up without per-item notifications.
        bookmarks = (List<VideoBookmark>) result;
        adapter.notifyDataSetChanged();
        if (target != null) {
            int index = bookmarks.indexOf(target);
            if (index != -1) recyclerView.smoothScrollToPosition(index);
        }
        // The same list feeds the seek bar markers and the activity, so all three views of the
        // bookmarks stay in step.
        seekBar.setTagPoints(bookmarks);
        activity.applyBookmarks(bookmarks);

    }

    @Override
    protected Object doInBackground(Object id) {
        // Reads the path of currentItem at the moment this runs, so a media change before the task
        // runs loads the new item's bookmarks.
        return MediaDataFacade.queryBookmarks(currentItem.getPath());
    }


    public void updatePadding() {
        // Does nothing before the panel is attached; controlLayout is only set once createView has
        // run.
        if (isAttached()) {
            boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(activity);
            int navigationBarWidth = NavigationBarUtils.getNavigationBarWidth(activity);
            // Portrait pads 10 dp left and right, the navigation bar height on top, and 8 dp plus
            // the navigation bar width at the bottom. Landscape uses the navigation bar width on
            // both sides and a plain 8 dp bottom.
            controlLayout.setPadding(portrait ? DensityUtils.dp2px(activity, 10) : navigationBarWidth, navigationBarHeight,
                    portrait ? DensityUtils.dp2px(activity, 10) : navigationBarWidth,
                    portrait ? DensityUtils.dp2px(activity, 8) + navigationBarWidth : DensityUtils.dp2px(activity, 8));
        }
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Claims only the bmk_button tag on view groups; any other tag or view returns false.
        if ("bmk_button".equals(tag) && view instanceof ViewGroup) {
            view.isSelected();
            // RoundRectShape takes eight radii, an x and y pair for each corner, so all four
            // corners get a radius of 10 pixels.
            float radius[] = new float[8];
            for (int i = 0; i < radius.length; i++) {
                radius[i] = 10;
            }
            ShapeDrawable drawable = new ShapeDrawable();
            drawable.setShape(new RoundRectShape(radius, null, null));
            // The fill color is read from the theme in effect when the tag is interpreted.
            drawable.getPaint().setColor(ThemeManager.getInstance().getCurrentTheme().getThemeColor());
            view.setBackground(drawable);
            return true;
        }
        return false;
    }

    public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {
        @Override
        public int getItemCount() {
            // bookmarks can still be null here before the first query result arrives.
            return ListUtils.getSize(bookmarks);
        }

        @Override
        public void onBindViewHolder(BookmarkViewHolder holder, int position) {
            holder.bind(bookmarks.get(position));
        }

        @Override
        public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BookmarkViewHolder(activity.getLayoutInflater().inflate(LayoutRes.bookmarkItem, parent, false));
        }

        public class BookmarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView titleText;
            TextView timeText;
            ImageView moreButton;
            private VideoBookmark bookmark;

            public BookmarkViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(ResourceIdsG.itemTitle);
                timeText = itemView.findViewById(ResourceIdsG.itemTime);
                moreButton = itemView.findViewById(ResourceIdsG.itemMore);
                moreButton.setOnClickListener(this);
                itemView.setOnClickListener(this); // 让整个item可点击
            }

            @Override
            public void onClick(View v) {
                // The more button opens the per-bookmark menu anchored on that button; a tap
                // anywhere else on the row seeks playback to the bookmark.
                if (v.getId() == ResourceIdsG.itemMore) {
                    new VideoBookmarkMenu(activity, bookmark).show(v);
                } else {
                    // 点击跳转到书签位置
                    PlaybackController.getInstance().seekTo(bookmark.getPosition());
                }
            }

            public void bind(VideoBookmark bookmark) {
                this.bookmark = bookmark;
                final String formatFullDuration = TimeFormatter.formatFullDuration(bookmark.getPosition());
                // A blank name falls back to the default string filled with the full-format
                // position, which the time line below also shows.
                titleText.setText(TextUtils.isEmpty(bookmark.getName()) ? activity.getString(StringRes.bookmarkDefaultName, formatFullDuration) : bookmark.getName());
                timeText.setText(formatFullDuration);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        updatePadding();
        // Running the current media and play state through the event handlers redraws the seek
        // bar, labels, play button and list without waiting for an event.
        onMediaChanged(ItemHolder.of(PlaybackController.getInstance().getCurrentMusic()));
        onMusicStateChanged(ModeState.create(PlaybackController.getInstance().isPlaying(), 1));
    }

    @Override
    protected View createView() {
        // Set here so doInBackground has a path even before onMediaChanged replaces it.
        currentItem = PlaybackController.getInstance().getCurrentMusic();
        View view = activity.getLayoutInflater().inflate(LayoutRes.bookmarkPanel, null);
        // Passing this panel as the applier routes custom theme tags such as bmk_button to
        // interpretTag.
        ThemeManager.getInstance().applyTheme(view, this);
        view.findViewById(ResourceIdsG.closeButton).setOnClickListener(this);
        // 消费控制区域内的全部触摸事件
        controlLayout = view.findViewById(ResourceIdsG.contentLayout);
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent actionMasked) {
                return true;
            }
        });
        view.findViewById(ResourceIdsG.addBookmark).setOnClickListener(this);
        seekBar = view.findViewById(ResourceIdsG.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        positionText = view.findViewById(ResourceIdsG.currentTime);
        durationText = view.findViewById(ResourceIdsG.totalTime);
        playButton = view.findViewById(ResourceIdsG.playPause);
        playButton.setOnClickListener(this);

        recyclerView = view.findViewById(ResourceIdsG.recyclerView);
        // One span makes the grid a single column.
        recyclerView.setLayoutManager(new SmoothGridLayoutManager(activity, 1));
        int decorationSize = DensityUtils.dp2px(activity, 12);
        recyclerView.addItemDecoration(new ItemDividerDecoration(DensityUtils.dp2px(activity, 1), 0x1affffff, decorationSize, decorationSize, true, false));
        adapter = new BookmarkAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void hide() {
        super.hide();
        SeekBarThemer.apply(activity, true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIdsG.closeButton) {
            hide();
        } else if(id == ResourceIdsG.addBookmark){
            insertBookmark();
        }
        else if (id == ResourceIdsG.playPause) {
            PlaybackController.getInstance().togglePlayPause();
        }
    }

    @Subscribe
    public void onMediaChanged(ItemHolder musicChangedEvent) {
        // Guarded because show calls this directly and events can arrive while the panel is
        // detached, when the views from createView may not exist yet.
        if (isAttached()) {
            currentItem = musicChangedEvent.getItem();
            // The seek bar range is the media duration, the same scale used for playback progress
            // and bookmark positions.
            seekBar.setMax(currentItem.getDuration());
            seekBar.setProgress(PlaybackController.getInstance().getProgress());
            durationText.setText(TimeFormatter.formatShortDuration(currentItem.getDuration()));
            // Reloads the list with a null id, so onResult refreshes without scrolling.
            startTask();
        }
    }

    @Subscribe
    public void onMusicProgressChanged(IndexBox musicProgressChangedEvent) {
        // Skips updates while the bar is pressed, so playback ticks do not move the thumb during a
        // drag.
        if (isAttached() && !seekBar.isPressed()) {
            seekBar.setProgress(musicProgressChangedEvent.getIndex());
        }
    }

    @Subscribe
    public void onMusicStateChanged(ModeState musicStateChangedEvent) {
        if (isAttached()) {
            // The play button's selected state follows the event's isShuffled flag; show builds
            // this event from isPlaying.
            playButton.setSelected(musicStateChangedEvent.isShuffled());
        }
    }

    @Subscribe
    public void onVideoBookChanged(BookmarkHolder videoBookChangedEvent) {
        // The event's position value serves as a change type. 0 removes one bookmark in place, 1
        // reloads the whole list, and any other value is ignored.
        int type = videoBookChangedEvent.getPosition();
        VideoBookmark bookmark = videoBookChangedEvent.getBookmark();
        if (type == 0) {
            // Removal works on the local list without a query; a bookmark not found in the list
            // still has its seek bar marker removed.
            int index = bookmarks.indexOf(bookmark);
            if (index != -1) {
                adapter.notifyItemRemoved(index);
                bookmarks.remove(bookmark);
                activity.applyBookmarks(bookmarks);
            }
            seekBar.removeTagPoint(bookmark);
        }
        else if(type == 1) {
            startTask();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Ends the subscriptions started in onResume.
        EventBus.getDefault().unregister(this);
    }

}
