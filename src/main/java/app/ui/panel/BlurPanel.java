/*
 * Lets the user pick a blurred background for the multi-photo layout and set its strength. The
 * list shows an add-photo entry, then an entry that blurs each photo behind itself, then every
 * path from activity.getPhotoPaths(). Taps and the seek bar write the blur path, bitmap, progress
 * and same-background flag into MultiFitConfigure, then call refreshBackground so the activity
 * redraws. Choosing a blur stores -3 through FrameEditTool.setSelectedBg. Photo bitmaps arrive
 * asynchronously through ImageLoader, so photo choices reach configure only in the load callbacks,
 * after which check marks and seek bar visibility are brought in line.
 */
package app.ui.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import com.lfj.common.view.seekbar.CustomSeekBar;
import com.lfj.common.view.seekbar.SeekBar;

import java.util.ArrayList;
import java.util.List;

import base.BasePanel;
import decoration.GridSpacingDecoration;
import app.util2.DensityUtils;
import loader.ImageLoader;
import listener.SeekBarListener;

public class BlurPanel extends BasePanel implements SeekBarListener {
    private BlurThumbAdapter adapter;
    private CustomSeekBar seekBar;
    private MultiFitActivity activity;
    private MultiFitConfigure configure;
    private FrameEditTool callback;

    /**
     * initViews runs last because it inflates through activity and the adapter reads configure.
     */
    public BlurPanel(MultiFitActivity activity, MultiFitConfigure configure, FrameEditTool callback) {
        super(activity);
        this.activity = activity;
        this.configure = configure;
        this.callback = callback;
        initViews();
    }

    /**
     * Rebuilds the thumbnail list from the activity's current photo paths and redraws every item.
     */
    public void reloadThumbs() {
        this.adapter.reloadPaths();
    }

    public void setBlurVisible(boolean visible) {
        // The seek bar stays hidden while one shared background has no blur image.
        int shown = this.configure.isSameBg() && this.configure.getBlurImagePath() == null ? 0 : (visible ? 1 : 0);
        // The bar is moved to the stored progress before it is shown, so it displays the value
        // configure holds. For example, isSameBg true with a blur path set and visible true gives
        // shown 1, so the bar is set to getBlurProgress().
        if (shown != 0) {
            this.seekBar.setProgress(this.configure.getBlurProgress());
        }

        this.seekBar.setVisibility(shown != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged as coming from the user are written back to configure.
        if (fromUser) {
            if (this.configure.isSameBg()) {
                // With one shared background, a new value is applied only when that background is
                // a Bitmap with a non-empty blur path, and a value equal to the stored one causes
                // no redraw.
                if (this.configure.getBgObject() instanceof Bitmap && !TextUtils.isEmpty(this.configure.getBlurImagePath()) && this.configure.getBlurProgress() != progress) {
                    this.configure.setBlurProgress(progress);
                    this.activity.refreshBackground();
                }
            } else {
                // When each photo has its own blurred background, every user change is stored and
                // redrawn.
                this.configure.setBlurProgress(progress);
                this.activity.refreshBackground();
            }
        }
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void refresh() {
        // Redraws all items so check marks follow the current configure state.
        this.adapter.notifyChecked();
    }

    public void initViews() {
        this.contentView = this.activity.getLayoutInflater().inflate(StringIds.panel_blur, null);
        RecyclerView recyclerView = this.contentView.findViewById(IdRes.blur_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        int spacing = DensityUtils.dp2px(this.activity, 4.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, true, false));
        this.adapter = new BlurThumbAdapter();
        recyclerView.setAdapter(this.adapter);
        // The seek bar is looked up in the activity's layout, not in contentView, so it lives
        // outside this panel's inflated view.
        this.seekBar = this.activity.findViewById(IdRes.blur_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this);
        // Fills the list once the adapter is attached.
        this.adapter.reloadPaths();
    }

    /**
     * Loads the photo at path and, once the bitmap arrives, makes it the blurred background. With
     * reset true the progress becomes 0 and the bar is hidden. With reset false the bar's current
     * progress is kept, and setBlurVisible(true) decides whether the bar shows.
     */
    public void loadBlurImage(String path, boolean reset) {
        ImageLoader.loadBitmap(this.activity, path, new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                configure.setBlurImagePath(path);
                configure.setBlurBg(resource);
                configure.setBlurProgress(reset ? 0 : seekBar.getProgress());
                activity.refreshBackground();
                // Reloading the list also rebinds every check mark against the new blur path.
                adapter.reloadPaths();
                setBlurVisible(!reset);
            }
        });
    }

    /**
     * Each item reacts by position: 0 opens the photo picker for a single photo, 1 switches to
     * per-photo blur, and 2 and above select the photo bound to this holder.
     */
    class BlurThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String path;
        AppCompatImageView imageView;
        AppCompatImageView checkMark;

        BlurThumbHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(IdRes.thumb_image);
            this.checkMark = itemView.findViewById(IdRes.check_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = this.getAdapterPosition();
            if (position == 0) {
                PhotoSelectActivity.openActivity(activity, 51, new PhotoSelectCallback(), (new PhotoSelectParams()).setMaxPhotoCount(1).setOpenTag(6));
            } else if (position == 1) {
                // Position 1 drops the shared background so each photo is blurred behind itself,
                // keeps the bar's current strength and records -3 as the selected background.
                configure.setNotSameBg();
                configure.setBlurProgress(seekBar.getProgress());
                activity.refreshBackground();
                adapter.notifyChecked();
                setBlurVisible(true);
                callback.setSelectedBg(-3);
            } else {
                // Tapping the photo that is already the blur source only shows the seek bar; no
                // reload happens.
                if (this.path.equals(configure.getBlurImagePath())) {
                    setBlurVisible(true);
                } else {
                    final String clickedPath = this.path;
                    ImageLoader.loadBitmap(activity, clickedPath, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The path captured at click time is stored, so a rebound holder does
                            // not change which photo is recorded.
                            configure.setBlurImagePath(clickedPath);
                            configure.setBlurBg(resource);
                            // A newly chosen photo keeps the bar's current strength, unlike
                            // loadBlurImage with reset true, which sets 0.
                            configure.setBlurProgress(seekBar.getProgress());
                            activity.refreshBackground();
                            adapter.notifyChecked();
                            setBlurVisible(true);
                            callback.setSelectedBg(-3);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                        }
                    });
                }
            }
        }

        /**
         * Positions 0 and 1 show a fixed icon on the thumbnail background colour with 13 dp
         * padding; photo positions load the image centre-cropped with no padding or background.
         */
        public void bind(int position, String path) {
            this.path = path;
            int padding;
            if (position == 0) {
                padding = DensityUtils.dp2px(activity, 13.0F);
                this.imageView.setPadding(padding, padding, padding, padding);
                this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.imageView.setBackgroundColor(activity.getResources().getColor(ColorRes.thumb_background));
                ImageLoader.clear(activity, this.imageView);
                this.imageView.setImageResource(DrawableRes.ic_add_photo);
            } else if (position == 1) {
                padding = DensityUtils.dp2px(activity, 13.0F);
                this.imageView.setPadding(padding, padding, padding, padding);
                this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.imageView.setBackgroundColor(activity.getResources().getColor(ColorRes.thumb_background));
                ImageLoader.clear(activity, this.imageView);
                this.imageView.setImageResource(DrawableRes.ic_blur_own);
            } else {
                // Padding, scale type and background are reset explicitly because a recycled
                // holder may last have shown one of the icon entries.
                this.imageView.setPadding(0, 0, 0, 0);
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.imageView.setBackground(null);
                ImageLoader.loadImage(activity, this.path, this.imageView);
            }

            this.updateCheckMark(position);
        }

        /**
         * Position 0 is never checked, position 1 is checked while photos do not share one
         * background, and a photo is checked when its path equals the stored blur path.
         */
        public void updateCheckMark(int position) {
            if (position == 0) {
                this.checkMark.setVisibility(View.GONE);
            } else if (position == 1) {
                this.checkMark.setVisibility(configure.isSameBg() ? View.GONE : View.VISIBLE);
            } else {
                this.checkMark.setVisibility(this.path.equals(configure.getBlurImagePath()) ? View.VISIBLE : View.GONE);
            }

        }
    }

    private class BlurThumbAdapter extends RecyclerView.Adapter<BlurThumbHolder> {
        private List<String> paths = new ArrayList<>();

        BlurThumbAdapter() {
        }

        private void notifyChecked() {
            // The "check" payload still reaches the two-argument onBindViewHolder, since this
            // adapter does not override the payload overload, so each item is fully rebound.
            this.notifyItemRangeChanged(0, this.getItemCount(), "check");
        }

        // Two fixed entries come before the photo paths.
        public int getItemCount() {
            // For example, three photo paths give five items.
            return this.paths == null ? 2 : this.paths.size() + 2;
        }

        public void onBindViewHolder(BlurThumbHolder holder, int position) {
            // Position 2 maps to paths index 0; the two fixed entries get a null path.
            if (position > 1) {
                holder.bind(position, this.paths.get(position - 2));
            } else {
                holder.bind(position, null);
            }

        }

        public BlurThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BlurThumbHolder(activity.getLayoutInflater().inflate(StringIds.item_blur_thumb, parent, false));
        }

        public void reloadPaths() {
            this.paths.clear();
            this.paths.addAll(activity.getPhotoPaths());
            this.notifyDataSetChanged();
        }
    }
}
