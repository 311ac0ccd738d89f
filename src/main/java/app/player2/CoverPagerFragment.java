/*
 * Shows the playback queue as a looping pager of cover pages, with play/pause, queue and close
 * buttons and a progress bar. The items list mirrors the AudioController queue in display order,
 * reordered by the shuffle order when shuffle is on, and CoverAdapter and its CoverHolders read
 * pages straight from it. initView wires up the views and then calls each event handler once with
 * the controller's current state. Later updates arrive through the EventBus subscribers and
 * onCustomEvent. A user swipe works the other way, seeking the controller to the selected page's
 * item.
 */
package app.player2;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog5.PlayQueueDialog;
import app.music.util.MusicPreferences;
import app.playback.AudioController;
import app.playback.MediaListUtils;
import app.player.PlaybackRouter;
import app.player.SurfaceTarget;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.state2.IndexHolder;
import app.state3.IndexBox;
import app.state3.ModeState;
import app.state3.SourceHolder;
import util.ClickUtils;
import util.ColorUtils;
import util.ObjectUtils;
import util.ViewUtils;
import util.DrawableUtils;
import util.AdHelper;
import util.MediaSetHelper;
import image.ImageLoader;
import image.MediaItemImageRequest;
import app.resources.StringRes;
import selection.ItemHolder;
import selection.PlayFilter;
import theme.Theme;
import theme.ThemeManager;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.music.view.viewpager.LoopPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CoverPagerFragment extends com.prisario.music.activity.base.BaseFragment implements View.OnClickListener, LoopViewPager.OnPageChangeListener {

    private ProgressBar progressBar;
    private ImageView playButton;
    private LoopViewPager pager;
    /**
     * The item treated as playing; scrollToCurrent searches items for it when the queue index does
     * not point at it.
     */
    private MediaItem currentItem;
    /**
     * Shared with CoverAdapter. After onMusicListChanged it holds at least one entry, a
     * placeholder when the queue is empty.
     */
    private final List<MediaItem> items = new ArrayList<>();
    /**
     * The last shuffle flag seen, which onModeChanged compares against to decide whether the page
     * order must be rebuilt.
     */
    private boolean shuffled;
    private CoverAdapter adapter;

    @Override
    protected int getLayoutId() {
        return LayoutRes.coverPagerFragment;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedState) {
        currentItem = AudioController.getInstance().getCurrentItem();
        shuffled = AudioController.getInstance().getAudioMode().isShuffle();
        pager = view.findViewById(ViewIds.coverPager);
        adapter = new CoverAdapter(inflater);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        view.findViewById(ViewIds.queueButton).setOnClickListener(this);
        view.findViewById(ViewIds.closeButton).setOnClickListener(this);
        playButton = view.findViewById(ViewIds.playPauseButton);
        playButton.setOnClickListener(this);
        progressBar = view.findViewById(ViewIds.progressBar);

        // The seeding calls come after every view field is assigned, because they use the adapter,
        // pager, play button and progress bar; onMusicListChanged also calls scrollToCurrent and
        // onMusicProgressChanged.
        onMusicListChanged(PlayFilter.of(0, -9));
        onMusicStateChanged(ModeState.create(AudioController.getInstance().isPlaying(), 0));
        onMusicChanged(ItemHolder.of(AudioController.getInstance().getCurrentItem()));
        onMusicProgressChanged(IndexBox.create(AudioController.getInstance().getPlayPosition()));
        onModeChanged(SourceHolder.create(AudioController.getInstance().getAudioMode()));
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        // Views tagged control_icon get the accent color at 80% alpha, and clickable ones also get
        // a ripple in the theme tint; super still handles every tag.
        if ("control_icon".equals(tag) && view instanceof ImageView) {
            ((ImageView) view).setColorFilter(ColorUtils.withAlpha(theme.getAccentColor(), 0.8F));
            if (view.hasOnClickListeners()) {
                ViewUtils.setBackground(view, DrawableUtils.createRipple(Color.TRANSPARENT, theme.getTintColor()));
            }
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.playPauseButton) {
            AudioController.getInstance().togglePlayPause();
        } else if (id == ViewIds.queueButton) {
            if (ClickUtils.canClick()) {
                PlayQueueDialog.newInstance().show(getParentFragmentManager(), null);
            }
        } else if (id == ViewIds.closeButton) {
            // The queue is cleared only after playback stops, and notifyMusicListChanged comes
            // last so the change it reports is the emptied queue.
            PlaybackRouter.getInstance().setRenderTarget(SurfaceTarget.createDefault(), false);
            AudioController.getInstance().exitPlayer(true);
            AudioController.getInstance().stop();
            AudioController.getInstance().clearQueue();
            AudioController.getInstance().notifyMusicListChanged();
        }
    }

    @Override
    public void onCustomEvent(Object data) {
        super.onCustomEvent(data);
        // An IndexHolder event forces the same rebuild as a queue change.
        if (data instanceof IndexHolder) {
            onMusicListChanged(PlayFilter.of(0, -9));
        }
    }

    @Subscribe
    public void onModeChanged(SourceHolder mode) {
        // The event's payload is not read; the controller is asked directly. Pages are rebuilt
        // only when shuffle flips, because the order of items depends on it.
        boolean newShuffle = AudioController.getInstance().getAudioMode().isShuffle();
        if (shuffled != newShuffle) {
            shuffled = newShuffle;
            onMusicListChanged(PlayFilter.of(0, -9));
        }
    }

    @Subscribe
    public void onMusicChanged(ItemHolder data) {
        if (data.getItem() != null) {
            currentItem = data.getItem();
            progressBar.setMax(currentItem.getPosition());
            if (!ObjectUtils.equalsSafe(data.getItem(), currentItem)) {
                progressBar.setProgress(0);
            }
            scrollToCurrent();
            for (LoopPagerAdapter.ViewHolder holder : adapter.getAttachedHolders()) {
                CoverHolder coverHolder = (CoverHolder) holder;
                coverHolder.bind(items.get(coverHolder.getPosition()), adapter.computeEnabled());
            }
        }
    }

    @Subscribe
    public void onMusicListChanged(PlayFilter data) {
        if (data.isNotSingle() && data.matches(-9)) {
            shuffled = AudioController.getInstance().getAudioMode().isShuffle();
            List<MediaItem> allItems = AudioController.getInstance().getQueueItems(false);
            items.clear();
            if (shuffled) {
                // Worked example: a queue [A, B, C] with order [2, 0, 1] gives [C, A, B]. Indexes
                // past the end of the queue are skipped, and a null order leaves items empty.
                int[] mapping = AudioController.getInstance().getAudioMode().getOrder();
                if (mapping != null) {
                    for (int index : mapping) {
                        if (index < allItems.size()) {
                            items.add(allItems.get(index));
                        }
                    }
                }
            } else {
                items.addAll(allItems);
            }
            if (items.isEmpty()) {
                items.add(MediaItem.createDefault(0));
            } else if (items.size() == 2) {
                // A two-item list is doubled for the looping pager.
                for (int i = 0; i < 2; i++) {
                    // For example, [A, B] becomes [A, B, A, B]. The copies are equal to the
                    // originals, so indexOf finds the first ones.
                    items.add(items.get(i));
                }
            }
            // This is skipped for events that arrive before initView has created the adapter.
            if (adapter != null) {
                adapter.notifyDataChanged();
                scrollToCurrent();
                onMusicProgressChanged(IndexBox.create(AudioController.getInstance().getPlayPosition()));
            }
        }
    }

    @Subscribe
    public void onMusicProgressChanged(IndexBox data) {
        progressBar.setProgress(data.getIndex());
    }

    @Subscribe
    public void onMusicStateChanged(ModeState data) {
        if (data.isModeNone()) {
            playButton.setSelected(data.isShuffled());
        }
    }

    private void scrollToCurrent() {
        int index = AudioController.getInstance().getQueueIndex();
        // The queue index is used directly when the page at that position shows currentItem;
        // otherwise, as when shuffle has reordered items, the item is searched for. For example,
        // items [C, A, B] with queue index 1 and current item C give indexOf = 0.
        if (index >= 0 && index < items.size() && !items.get(index).equals(currentItem)) {
            index = items.indexOf(currentItem);
        }
        pager.setCurrentItem(index, false);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        if (fromUser) {
            // The first user swipe turns the slide hint off for good: both the adapter flag and
            // the stored preference are cleared, and visible pages replace the hint with the
            // artist name.
            if (adapter.computeEnabled()) {
                adapter.enabled = false;
                MusicPreferences.getInstance().setSlidingSwitch(false);
                for (LoopPagerAdapter.ViewHolder holder : adapter.getAttachedHolders()) {
                    ((CoverHolder) holder).updateArtist(adapter.computeEnabled());
                }
            }
            // The page's item is looked up in getQueueItems(true), falling back to index 0. A
            // duplicated page in a two-item list therefore seeks to the same item as its original.
            int newIndex = MediaListUtils.indexOfOr(AudioController.getInstance().getQueueItems(true), items.get(position), 0);
            AudioController.getInstance().seekTo(newIndex, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (adapter != null) {
            // Both attached and recycled holders are rebound, so a recycled page shows the new
            // theme when it is reused; each holder keeps its own item.
            boolean enabled = adapter.computeEnabled();
            for (LoopPagerAdapter.ViewHolder holder : adapter.getAttachedHolders()) {
                if (holder != null) {
                    ((CoverHolder) holder).bind(((CoverHolder) holder).item, enabled);
                }
            }
            for (LoopPagerAdapter.ViewHolder holder : adapter.getRecycledHolders()) {
                if (holder != null) {
                    ((CoverHolder) holder).bind(((CoverHolder) holder).item, enabled);
                }
            }
        }
    }

    private class CoverAdapter extends LoopPagerAdapter {

        /**
         * Whether the slide hint is shown. It starts from the stored preference and is cleared by
         * the first user swipe.
         */
        private boolean enabled;
        private LayoutInflater inflater;

        CoverAdapter(LayoutInflater inflater) {
            super();
            this.inflater = inflater;
            enabled = MusicPreferences.getInstance().isSlidingSwitch();
        }

        private boolean computeEnabled() {
            // A single page cannot be swiped, so the hint is shown only when there are two or more
            // items.
            return enabled && getItemCount() > 1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public boolean needsUpdate(LoopPagerAdapter.ViewHolder viewHolder) {
            // A holder is rebound when the item at its position no longer equals the one it shows.
            return !items.get(viewHolder.getPosition()).equals(((CoverHolder) viewHolder).item);
        }

        @Override
        public void onBindViewHolder(LoopPagerAdapter.ViewHolder viewHolder) {
            MediaItem item = items.get(viewHolder.getPosition());
            ((CoverHolder) viewHolder).bind(item, computeEnabled());
        }

        @Override
        public LoopPagerAdapter.ViewHolder onCreateViewHolder(int viewType) {
            return new CoverHolder(inflater.inflate(LayoutRes.coverPagerItem, null));
        }
    }

    private class CoverHolder extends LoopPagerAdapter.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView artistView;
        ImageView coverView;
        /**
         * The item last bound, read by needsUpdate, onThemeChanged and updateArtist.
         */
        MediaItem item;

        CoverHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.itemTitle);
            artistView = view.findViewById(ViewIds.itemArtist);
            coverView = view.findViewById(ViewIds.itemCover);
            view.setOnClickListener(this);
        }

        void bind(MediaItem item, boolean enabled) {
            this.item = item;
            // The title line shows the item's category; the second line shows either the slide
            // hint or the artist name.
            titleView.setText(item.getCategory());
            if (enabled) {
                artistView.setText(StringRes.slideHint);
            } else {
                artistView.setText(item.getArtistName());
            }
            ImageLoader.loadImage(coverView, new MediaItemImageRequest(item)
                    .setPlaceholderId(MediaSetHelper.getModeTitleRes(-1)));
            ThemeManager.getInstance().register(itemView);
        }

        void updateArtist(boolean enabled) {
            if (enabled) {
                artistView.setText(StringRes.slideHint);
            } else {
                // Falls back to the literal "Artist" when nothing has been bound yet.
                artistView.setText(item != null ? item.getArtistName() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            if (ClickUtils.canClick()) {
                AdHelper.setAdsEnabled(true);
            }
        }
    }
}
