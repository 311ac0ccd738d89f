/*
 * Drives an automatic slideshow in a ViewPager. load filters and orders a copy of the entity list
 * and installs an endlessly paging adapter. show makes the layout visible, picks a page effect and
 * schedules this Runnable on a main-thread Handler. Each run advances one page according to the
 * play mode and reschedules itself until the end is reached or stop is called. stop reports the
 * image on screen to the listener and hides the layout. load must run before show, stop or
 * getCurrentImage, since they read the list it creates.
 */
package slideshow;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.gallery.ui.AppFlags;
import app.gallery.ui.AppPreferences;
import app.gallery.ui.FileUtils;
import app.image.ImageLoader;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import app.recycler.RecyclerAdapter;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.slide.viewpager.SlideTouchLayout;
import com.prisario.gallery.view.viewpager.MyViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import util.ListUtils;
import util.ToastUtils;

public class SlideshowController implements Runnable {

    /**
     * Ordered so each index equals the playMode value that load and run act on: 0 shuffles, 2
     * wraps around, 3 steps backward, and any other value, such as 1, plays forward once.
     */
    public static int[] OPTION_TITLE_IDS = {StringIds2.slide_order_random, StringIds2.slide_order_sequence,
            StringIds2.slide_order_loop, StringIds2.slide_order_reverse};
    /**
     * Ordered so each index equals the effectMode value that chooseEffect maps to a transformer,
     * with 0 choosing one at random.
     */
    public static int[] MODE_TITLE_IDS = {StringIds2.slide_effect_random, StringIds2.slide_effect_zoom,
            StringIds2.slide_effect_still, StringIds2.slide_effect_rotate, StringIds2.slide_effect_flip,
            StringIds2.slide_effect_depth};
    private final BaseActivity activity;
    private final SlideTouchLayout touchLayout;
    private final OnImageSelectedListener listener;
    private final MyViewPager viewPager;
    private final FixedDurationScroller scroller;
    /**
     * Bound to the main looper, so run and the page changes it makes execute on the UI thread.
     */
    private final Handler handler;
    /**
     * Read once at construction, so a changed preference takes effect only in a new controller.
     */
    private final int effectMode;
    private SlideAdapter adapter;
    private List<ImageEntity> images;
    private List<BasePageTransformer> effects;
    private BasePageTransformer currentEffect;
    private Random random;
    private int playMode;
    private boolean playing;
    /**
     * Last page reported by onPageScrolled; start returns the pager to it, and getCurrentImage
     * falls back to it.
     */
    private int currentPosition;
    /**
     * Fraction of the way past currentPosition, from the same callback.
     */
    private float pageOffset;

    public SlideshowController(BaseActivity activity, SlideTouchLayout touchLayout, OnImageSelectedListener listener) {
        this.activity = activity;
        this.touchLayout = touchLayout;
        this.listener = listener;
        this.viewPager = touchLayout.findViewById(IdRes.slide_view_pager);
        this.viewPager.setScrollble(false);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pageOffset = positionOffset;
                currentPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        this.scroller = new FixedDurationScroller(viewPager.getContext(), new AccelerateDecelerateInterpolator());
        this.handler = new Handler(Looper.getMainLooper());
        this.effectMode = AppPreferences.getInstance().getSlideAnimType();
        // Runs after scroller is assigned, because the reflected field is set to that instance.
        injectScroller();
    }

    // Mode 0 picks a random effect each time; other modes use one fixed effect.
    private BasePageTransformer chooseEffect() {
        if (effectMode == 0) {
            if (random == null) {
                random = new Random();
            }
            if (effects == null) {
                effects = new ArrayList<>();
                effects.add(new ZoomPageTransformer());
                effects.add(new StillPageTransformer());
                effects.add(new RotatePageTransformer());
                effects.add(new FlipPageTransformer());
                effects.add(new DepthPageTransformer());
            }
            // The five effects are built once and reused; a random pick can repeat the same effect
            // on consecutive pages.
            return effects.get(random.nextInt(effects.size()));
        } else {
            if (currentEffect == null) {
                // Values outside 1 to 5 leave currentEffect null, so null is returned and handed
                // to setPageTransformer.
                switch (effectMode) {
                    case 1:
                        currentEffect = new ZoomPageTransformer();
                        break;
                    case 2:
                        currentEffect = new StillPageTransformer();
                        break;
                    case 3:
                        currentEffect = new RotatePageTransformer();
                        break;
                    case 4:
                        currentEffect = new FlipPageTransformer();
                        break;
                    case 5:
                        currentEffect = new DepthPageTransformer();
                        break;
                }
            }

            return currentEffect;
        }
    }

    private void hideView() {
        touchLayout.setVisibility(View.GONE);
    }

    // Replaces the pager's private scroller so page changes can use a fixed duration.
    private void injectScroller() {
        // Any failure, such as the field name not existing, is swallowed. The pager then keeps its
        // own scroller, and setUseFixedDuration has no effect on its page changes.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (Exception e) {
        }
    }

    /**
     * Past the halfway point of a scroll, the pager's current item is used; otherwise the last
     * scrolled position is. Example: position 3 with offset 0.2 gives page 3, and with 10 images
     * page 12 maps to images.get(2). An empty list yields a new blank entity.
     */
    public ImageEntity getCurrentImage() {
        if (images.isEmpty()) {
            return new ImageEntity();
        }

        int position = pageOffset > 0.5f ? viewPager.getCurrentItem()
                : this.currentPosition;
        if (position < 0) {
            position = 0;
        }
        return images.get(position % images.size());
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Rebuilds the adapter, jumps back to the last scrolled page without animation and schedules
     * run after gridColumns seconds. It does not set playing, so run does nothing unless show has
     * already started playback.
     */
    public void start() {
        handler.removeCallbacks(this);
        int position = this.currentPosition;
        adapter = new SlideAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position, false);
        handler.postDelayed(this, AppFlags.gridColumns * 1000L);
    }

    /**
     * The copy leaves items untouched, and items is the list searched when the start is an
     * excluded video or GIF. The start then moves to the next later entry that passes that check.
     */
    public void load(List<ImageEntity> items, ImageEntity item) {
        images = new ArrayList<>(items);

        boolean excludeVideo = AppPreferences.getInstance().isSlideExcludeVideo();
        boolean excludeGif = AppPreferences.getInstance().isSlideExcludeGif();
        if (excludeVideo || excludeGif) {
            if (excludeVideo && !item.isImage()) {
                for (int i = items.indexOf(item) + 1; i < items.size(); i++) {
                    ImageEntity tmp = items.get(i);
                    if (tmp.isImage()) {
                        item = tmp;
                        break;
                    }
                }
            }

            if (excludeGif && FileUtils.isGifEntity(item)) {
                for (int i = items.indexOf(item) + 1; i < items.size(); i++) {
                    ImageEntity tmp = items.get(i);
                    if (!FileUtils.isGifEntity(tmp)) {
                        item = tmp;
                        break;
                    }
                }
            }

            // Removes every entity excluded by either setting, after the start has been picked
            // from the unfiltered list.
            ListUtils.removeIf(images, image -> {
                if (excludeVideo && !image.isImage()) {
                    return true;
                } else if (excludeGif && FileUtils.isGifEntity(image)) {
                    return true;
                } else {
                    return false;
                }
            });
        }

        // With nothing left, the pager keeps its previous adapter, and show then reports that
        // there are no images.
        if (images.isEmpty()) {
            return;
        }

        // Shuffle mode moves the chosen start to index 0 so playback still opens on it. If remove
        // returns false, the shuffled order stays as it is.
        playMode = AppPreferences.getInstance().getSlideMode();
        if (playMode == 0) {
            Collections.shuffle(images);
            if (images.remove(item)) {
                images.add(0, item);
            }
        }

        adapter = new SlideAdapter();
        viewPager.setAdapter(adapter);
        // The index refers to the filtered, possibly shuffled list; the adapter repeats that list,
        // so later pages wrap around.
        viewPager.setCurrentItem(images.indexOf(item), false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Repeated calls while playing only choose the effect again; the timer starts once.
     * Fixed-duration scrolling is switched on here, so each timed page change takes 1000 ms when
     * the scroller was injected.
     */
    public void show() {
        if (images.isEmpty()) {
            ToastUtils.show(activity, StringIds2.slide_no_image);
            stop();
            return;
        }

        touchLayout.setVisibility(View.VISIBLE);
        viewPager.setPageTransformer(true, chooseEffect());

        if (!playing) {
            playing = true;
            scroller.setUseFixedDuration(true);
            handler.removeCallbacks(this);
            handler.postDelayed(this, AppFlags.gridColumns * 1000L);
        }
    }

    /**
     * Always reports the current image, even when playback is not running. The timer is cancelled
     * and the layout hidden, 300 ms later, only if it was running.
     */
    public void stop() {
        if (listener != null) {
            listener.onImageSelected(getCurrentImage());
        }

        if (playing) {
            playing = false;
            handler.removeCallbacks(this);
            touchLayout.postDelayed(this::hideView, 300);
        }
    }

    @Override
    public void run() {
        if (playing) {
            // This local shadows the field; it starts from the pager's current item, and the field
            // changes only in onPageScrolled.
            int currentPosition = viewPager.getCurrentItem();
            // Reverse mode steps back; reaching -1 shows the end toast and then fails the range
            // check below, which stops playback.
            if (playMode == 3) {
                currentPosition--;
                if (currentPosition < 0) {
                    ToastUtils.show(activity, StringIds2.slide_play_end);
                }
            } else if (playMode == 2) {
                // Loop mode wraps only at the adapter's count, Integer.MAX_VALUE, so in practice
                // it keeps advancing while the adapter's modulo repeats the images.
                currentPosition++;
                if (currentPosition >= adapter.getItemCount()) {
                    currentPosition = 0;
                }
            } else {
                // Every other mode ends after the last image: with 5 images, moving past page 4
                // shows the end toast and stops.
                currentPosition++;
                if (currentPosition >= images.size()) {
                    ToastUtils.show(activity, StringIds2.slide_play_end);
                    stop();
                    return;
                }
            }

            if (currentPosition >= 0 && currentPosition < adapter.getItemCount()) {
                // In random effect mode a new effect is chosen before every page change.
                if (effectMode == 0) {
                    viewPager.setPageTransformer(true, chooseEffect());
                }
                viewPager.setCurrentItem(currentPosition, true);
                // Later ticks wait one second longer than the first delay set in show and start;
                // with gridColumns at 3, the first wait is 3000 ms and later ones are 4000 ms.
                handler.postDelayed(this, (AppFlags.gridColumns + 1) * 1000L);
            } else {
                stop();
            }
        }
    }

    public interface OnImageSelectedListener {

        void onImageSelected(ImageEntity image);
    }

    /**
     * Maps every page to images at its position modulo the list size. images must be non-empty
     * whenever a page is bound, or the modulo throws ArithmeticException.
     */
    public class SlideAdapter extends RecyclerAdapter {

        @Override
        public boolean isSelectable(ViewHolder holder) {
            return false;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SlideViewHolder(LayoutInflater.from(viewPager.getContext()).inflate(StringIds.item_slide_image,
                    null));
        }

        // Effectively endless; positions wrap around the image list.
        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder) {
            SlideViewHolder myHolder = (SlideViewHolder) holder;
            ImageEntity image = images.get(myHolder.getPosition() % images.size());
            ImageLoader.loadRotated(activity, image, myHolder.imageView);
        }
    }

    public static class SlideViewHolder extends RecyclerAdapter.ViewHolder {

        ImageView imageView;

        SlideViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(IdRes.slide_image);
        }
    }
}
