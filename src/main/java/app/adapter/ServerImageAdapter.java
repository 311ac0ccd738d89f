/*
 * Feeds a RecyclerView picker whose first two rows are a fixed background entry and a fixed image
 * entry, followed by the server images from ServerImageRepository shown as divider lines or
 * downloadable thumbnails. The host supplies a Listener that answers which entry is selected and
 * receives every pick, with a null image for the two fixed rows. Downloadable rows read their
 * state from DownloadHelper, start a download on tap, follow progress through DownloadListener
 * callbacks and unzip a finished archive before reporting the pick. One stroke drawable built in
 * the constructor marks selected rows, and refreshChecks sends a "check" payload that only
 * re-evaluates selection and state.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.ServerImage;
import com.android.theme.model.DownloadProgressView;

import java.util.List;

import resource.DownloadHelper;
import app.download.DownloadTracker;
import util.FileLister;
import files.UnzipHelper;
import loader.ImageLoader;
import app.helper.ServerImageRepository;
import downloader.DownloadListener;
import downloader.DownloadListeners;
import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import app.util2.DensityUtils;
import util.MainThreadExecutor;
import util.NetworkUtils;
import util.ToastUtils;

public class ServerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private List<ServerImage> items;
    private Listener listener;
    /**
     * One rounded selection outline, 2dp wide with 8dp corners, set as the foreground of every
     * selected row; all holders share this single instance.
     */
    private GradientDrawable strokeDrawable;

    /**
     * The adapter queries this on every bind and payload refresh, so its answers must already
     * reflect the latest pick when refreshChecks is called.
     */
    public interface Listener {
        ServerImage getCurrentItem();

        String getImageUrl();

        boolean isBackgroundSelected();

        boolean isImageSelected();

        void onItemClick(int i, ServerImage serverImage);
    }

    class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;

        public BackgroundHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(IdRes.item_cover);
            view.setOnClickListener(this);
            // Rounded 5dp background in the item_background color behind the cover image.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(ServerImageAdapter.this.activity, ColorRes.item_background));
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(ServerImageAdapter.this.activity, 5.0f));
            this.image.setBackground(gradientDrawable);
        }

        @Override
        public void onClick(View view) {
            // The fixed rows report a null image; only download rows pass their ServerImage.
            ServerImageAdapter.this.listener.onItemClick(getAdapterPosition(), null);
        }

        public void bind(int position) {
            updateForeground();
        }

        public void updateForeground() {
            // Only the foreground changes, since the background row has no other data to show.
            if (ServerImageAdapter.this.listener.isBackgroundSelected()) {
                ((FrameLayout) this.itemView).setForeground(ServerImageAdapter.this.strokeDrawable);
            } else {
                ((FrameLayout) this.itemView).setForeground(null);
            }
        }
    }

    class DividerHolder extends RecyclerView.ViewHolder {
        private View divider;

        public DividerHolder(View view) {
            super(view);
            this.divider = view.findViewById(IdRes.divider);
            GradientDrawable gradientDrawable = new GradientDrawable();
            int radius = DensityUtils.dp2px(ServerImageAdapter.this.activity, 1.0f);
            // White at alpha 50 of 255, giving a faint divider with 1dp rounded corners.
            gradientDrawable.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 50));
            gradientDrawable.setCornerRadius(radius);
            this.divider.setBackground(gradientDrawable);
        }
    }

    class DownloadHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ServerImage item;
        private DownloadProgressView progress;
        private ImageView thumb;

        public DownloadHolder(View view) {
            super(view);
            this.thumb = (ImageView) view.findViewById(IdRes.item_thumb);
            this.progress = (DownloadProgressView) view.findViewById(IdRes.download_progress);
            view.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String key, long current, long total) {
            // Matching by download path is needed because listeners are registered per path in
            // updateState, and a recycled holder may now show a different item.
            if (this.item != null && this.item.getDownloadPath() != null && this.item.getDownloadPath().equals(key)) {
                this.progress.setState(2);
                // Progress is a fraction, e.g. 300 of 1200 bytes gives 0.25.
                this.progress.setProgress(((float) current) / ((float) total));
            }
        }

        @Override
        public void onDownloadStart(String key) {
            if (this.item != null && this.item.getDownloadPath() != null && this.item.getDownloadPath().equals(key)) {
                this.progress.setState(2);
                this.progress.setProgress(0.0f);
            }
        }

        @Override
        public void onDownloadFinish(final String key, int status) {
            if (this.item != null && this.item.getDownloadPath() != null && this.item.getDownloadPath().equals(key)) {
                // Status 2 resets the view to state 0 and shows the failure message; status 0 sets
                // state 3 and unzips; any other status just resets to state 0.
                if (status == 2) {
                    this.progress.setState(0);
                    DownloadHelper.showFailure(ServerImageAdapter.this.activity);
                } else if (status == 0) {
                    this.progress.setState(3);
                    UnzipHelper.unzip(this.item.getSavePath(), this.item.getUnzipPath(), new UnzipHelper.Callback() {
                        @Override
                        public void onSuccess() {
                            // The pick is reported only while the tracker still tracks this key,
                            // and it is posted through MainThreadExecutor so the listener runs on
                            // the main thread.
                            if (DownloadTracker.getInstance().isTracked(key)) {
                                MainThreadExecutor.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Position and item are read when the runnable runs, so
                                        // they are the holder's values at that moment, not at
                                        // download start.
                                        ServerImageAdapter.this.listener.onItemClick(DownloadHolder.this.getAdapterPosition(), DownloadHolder.this.item);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    this.progress.setState(0);
                }
            }
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // State is read fresh on each tap, not from bind, so a download that finished
            // meanwhile is seen.
            int state = DownloadHelper.getState(this.item.getDownloadPath(), this.item.getSavePath());
            // States 1 and 2 ignore the tap, state 0 starts a download, and every other state
            // reports the pick once the archive is unzipped.
            if (state != 2 && state != 1) {
                if (state == 0) {
                    if (NetworkUtils.isConnected(ServerImageAdapter.this.activity)) {
                        // State 1 is shown at once, before the helper reports onDownloadStart;
                        // without a connection the tap only shows the network_error toast.
                        this.progress.setState(1);
                        DownloadHelper.start(this.item.getDownloadPath(), this.item.getSavePath(), true, this);
                    } else {
                        ToastUtils.show(ServerImageAdapter.this.activity, StringRes.network_error, 500);
                    }
                } else if (UnzipHelper.ensureUnzipped(this.item.getSavePath(), this.item.getUnzipPath())) {
                    ServerImageAdapter.this.listener.onItemClick(adapterPosition, this.item);
                }
            }
        }

        public void bind(int position) {
            // Positions 0 and 1 are the fixed rows, so position 2 maps to items index 0.
            this.item = ServerImageAdapter.this.items.get(position - 2);
            if (DownloadHelper.getState(this.item.getDownloadPath(), this.item.getSavePath()) == 3) {
                // A downloaded item whose unzip folder is missing shows the remote thumb and
                // unzips again, so a later bind can load the local thumb file.
                if (FileLister.exists(this.item.getUnzipPath())) {
                    ImageLoader.loadRounded(ServerImageAdapter.this.activity, this.item.getUnzipPath().concat("/thumb"), this.thumb, 5);
                } else {
                    ImageLoader.loadRoundedRemote(ServerImageAdapter.this.activity, this.item.getThumb(), this.thumb, 5);
                    UnzipHelper.unzipQuietly(this.item.getSavePath(), this.item.getUnzipPath());
                }
            } else {
                ImageLoader.loadRoundedRemote(ServerImageAdapter.this.activity, this.item.getThumb(), this.thumb, 5);
            }
            updateState();
        }

        public void updateState() {
            int state = DownloadHelper.getState(this.item.getDownloadPath(), this.item.getSavePath());
            // DownloadProgressView uses the same state numbers as DownloadHelper, so the helper's
            // value is passed straight through.
            this.progress.setState(state);
            // Registering on every bind and payload refresh keeps progress callbacks reaching
            // whichever holder currently shows this path.
            DownloadListeners.register(this.item.getDownloadPath(), this);
            if (state == 3) {
                this.progress.setVisibility(View.GONE);
            } else {
                this.progress.setVisibility(View.VISIBLE);
            }
            // Selection uses equals against the listener's current item, so a null current item
            // leaves every download row unmarked.
            if (this.item.equals(ServerImageAdapter.this.listener.getCurrentItem())) {
                ((FrameLayout) this.itemView).setForeground(ServerImageAdapter.this.strokeDrawable);
            } else {
                ((FrameLayout) this.itemView).setForeground(null);
            }
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GradientDrawable overlay;
        private ImageView shapeImage;
        private ImageView thumb;

        public ImageHolder(View view) {
            super(view);
            this.thumb = (ImageView) view.findViewById(IdRes.item_thumb);
            this.shapeImage = (ImageView) view.findViewById(IdRes.item_cover);
            view.setOnClickListener(this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(ContextCompat.getColor(ServerImageAdapter.this.activity, ColorRes.item_background));
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(ServerImageAdapter.this.activity, 5.0f));
            this.thumb.setBackground(gradientDrawable);
            this.overlay = new GradientDrawable();
            // MEASURED_STATE_MASK is opaque black; at alpha 200 it forms the dark rounded overlay
            // shown behind the shape image once an image url exists.
            this.overlay.setColor(ColorUtils.setAlphaComponent(ViewCompat.MEASURED_STATE_MASK, 200));
            this.overlay.setCornerRadius(DensityUtils.dp2px(ServerImageAdapter.this.activity, 5.0f));
        }

        @Override
        public void onClick(View view) {
            ServerImageAdapter.this.listener.onItemClick(getAdapterPosition(), null);
        }

        public void bind(int position) {
            updateState();
        }

        public void updateState() {
            // An empty or null url clears both the thumb and the overlay, so only the row
            // background shows.
            if (TextUtils.isEmpty(ServerImageAdapter.this.listener.getImageUrl())) {
                this.thumb.setImageDrawable(null);
                this.shapeImage.setBackground(null);
            } else {
                ImageLoader.loadRounded(ServerImageAdapter.this.activity, ServerImageAdapter.this.listener.getImageUrl(), this.thumb, 5);
                this.shapeImage.setBackground(this.overlay);
            }
            if (ServerImageAdapter.this.listener.isImageSelected()) {
                ((FrameLayout) this.itemView).setForeground(ServerImageAdapter.this.strokeDrawable);
            } else {
                ((FrameLayout) this.itemView).setForeground(null);
            }
        }
    }

    public ServerImageAdapter(AppCompatActivity appCompatActivity, Listener listener) {
        this.activity = appCompatActivity;
        this.listener = listener;
        // The list is fetched once here; getItemCount, getItemViewType and bind all read this same
        // list afterwards.
        this.items = ServerImageRepository.getInstance().getImages();
        this.strokeDrawable = new GradientDrawable();
        int radius = DensityUtils.dp2px(appCompatActivity, 8.0f);
        this.strokeDrawable.setStroke(DensityUtils.dp2px(appCompatActivity, 2.0f), ContextCompat.getColor(appCompatActivity, ColorRes.selection_stroke));
        this.strokeDrawable.setCornerRadius(radius);
    }

    @Override
    public int getItemCount() {
        // Two fixed rows precede the server items, e.g. 5 items give 7 rows.
        return this.items.size() + 2;
    }

    // 0: background entry, 1: image entry, then server images (2 for divider lines, 3 for downloadable images)
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        if (position == 1) {
            return 1;
        }
        // Items flagged isLine become divider rows; all others are downloadable rows.
        if (this.items.get(position - 2).isLine()) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Divider rows (type 2) bind nothing, because their look is fixed when the holder is
        // created.
        if (getItemViewType(position) == 0) {
            ((BackgroundHolder) holder).bind(position);
        } else if (getItemViewType(position) == 1) {
            ((ImageHolder) holder).bind(position);
        } else if (getItemViewType(position) == 2) {
        } else {
            ((DownloadHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> list) {
        // An empty payload list falls back to the base class, which calls the full bind; any
        // payload runs only the update methods, so download rows keep their loaded thumbnail.
        if (list.isEmpty()) {
            super.onBindViewHolder(holder, position, list);
        } else if (getItemViewType(position) == 0) {
            ((BackgroundHolder) holder).updateForeground();
        } else if (getItemViewType(position) == 1) {
            ((ImageHolder) holder).updateState();
        } else if (getItemViewType(position) == 2) {
        } else {
            ((DownloadHolder) holder).updateState();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than 0, 1 or 2 gets a download row.
        if (viewType == 0) {
            return new BackgroundHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.layout_background_item, viewGroup, false));
        }
        if (viewType == 1) {
            return new ImageHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.layout_image_item, viewGroup, false));
        }
        if (viewType == 2) {
            return new DividerHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.layout_divider_item, viewGroup, false));
        }
        return new DownloadHolder(LayoutInflater.from(this.activity).inflate(LayoutRes.layout_download_item, viewGroup, false));
    }

    public void refreshChecks() {
        // Sends the "check" payload to every row, the two fixed rows included.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }
}
