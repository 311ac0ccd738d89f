/*
 * Lists downloadable fonts, each with a preview image and a ButtonProgressView that both shows
 * progress and acts as the action button. Tapping in the default state starts a DownloadHelper
 * download with the holder as listener. Callbacks are matched by download path, so a recycled
 * holder now bound to another font ignores them. A successful end unzips the archive, and tapping
 * in the done state applies the font through the hosting ShopActivity. bind and updateState read
 * DownloadHelper's state to choose the preview source and the button state.
 */
package app.adapter;

import com.prisario.browser.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.ButtonProgressView;

import java.util.List;

import app.photoeditor.dialog.FontDownloadDialog;
import resource.DownloadHelper;
import resource.UrlConstants;
import app.download4.DownloadListener;
import app.download4.DownloadListeners;
import app.bridge.PhotoEditorLauncher;
import loader.ImageLoader;
import util.FileLister;
import tools.LayoutDirection;
import files.UnzipHelper;
import util.ListUtils;
import util.NetworkUtils;
import util.ToastUtils;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private List<FontEntity> fonts;
    private FontDownloadDialog dialog;

    public FontAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(fonts);
    }

    public void setFonts(List<FontEntity> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FontViewHolder viewHolder = (FontViewHolder) holder;
        viewHolder.bind(fonts.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(activity, inflater.inflate(R.layout.o_item_font_download, parent, false));
    }

    /**
     * Listens for download events on behalf of whichever font it is bound to at that moment.
     */
    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final BaseActivity activity;
        private ImageView thumbView;
        private ButtonProgressView progressView;
        private FontEntity font;

        public FontViewHolder(BaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            thumbView = itemView.findViewById(R.id.image_view);
            // Anchors the preview to the start edge: the right side in RTL layouts, the left side
            // otherwise.
            thumbView.setScaleType(LayoutDirection.isRtl() ? ImageView.ScaleType.FIT_END : ImageView.ScaleType.FIT_START);
            progressView = itemView.findViewById(R.id.progress_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String path, long downloadSize, long totalSize) {
            if (font != null && font.getDownloadPath() != null && font.getDownloadPath().equals(path)) {
                // Converts the byte counts to a float percentage. For example, 250 of 1000 bytes
                // gives 25.
                progressView.setProgress((float) downloadSize / totalSize * 100);
            }
        }

        @Override
        public void onStart(String path) {
            if (font != null && font.getDownloadPath() != null && font.getDownloadPath().equals(path)) {
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onEnd(String path, int errorCode) {
            if (font != null && font.getDownloadPath() != null && font.getDownloadPath().equals(path)) {
                // Error code 2 resets the button and shows DownloadHelper's error. Code 0 only
                // unzips, leaving the button state as it is. Any other code shows a toast and
                // resets the button.
                if (errorCode == 2) {
                    progressView.setState(ButtonProgressView.STATE_DEFAULT);
                    DownloadHelper.showError(activity);
                } else if (errorCode == 0) {
                    UnzipHelper.unzip(font.getSavePath(), font.getUnzipPath());
                } else {
                    ToastUtils.show(activity, R.string.download_failed, 500);
                    progressView.setState(ButtonProgressView.STATE_DEFAULT);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only the default and done states react; taps in any other state are ignored.
            if (progressView.getState() == ButtonProgressView.STATE_DEFAULT) {
                // Checked first, so with no network neither the dialog nor the download starts.
                if(!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastUtils.show(activity, R.string.network_unavailable, 500);
                    return;
                }
                // The dialog appears only when PhotoEditorLauncher.enabled is set; the download
                // starts either way.
                if (PhotoEditorLauncher.enabled) {
                    dialog = FontDownloadDialog.newInstance(font);
                    dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                }
                progressView.setProgress(0f);
                DownloadHelper.download(font.getDownloadPath(), font.getSavePath(), true, this);
            } else if (progressView.getState() == ButtonProgressView.STATE_DONE) {
                // Done but not unzipped drops the button back to default, so the next tap
                // downloads again.
                if (!UnzipHelper.isUnzipped(font.getSavePath(), font.getUnzipPath())) {
                    progressView.setState(ButtonProgressView.STATE_DEFAULT);
                    return;
                }
                ((ShopActivity) activity).applyFont(font);
            }
        }

        public void bind(FontEntity item) {
            this.font = item;
            // A font without a download path counts as state 0 without asking DownloadHelper.
            int state = item.getDownloadPath() == null ? 0 : DownloadHelper.getState(item.getDownloadPath(), item.getSavePath());
            if (state == 3) {
                // downloaded: show the unzipped preview, or unzip again when it is missing
                if (FileLister.exists(font.getUnzipPath())) {
                    // Uses the "preview" file inside the unzip folder when that folder exists.
                    // Otherwise it loads the remote thumbnail and unzips again.
                    ImageLoader.loadFile(activity, font.getUnzipPath().concat("/preview"), thumbView);
                } else {
                    ImageLoader.loadUrl(activity, UrlConstants.BASE_URL + font.getThumbPath(), thumbView);
                    UnzipHelper.unzip(font.getSavePath(), font.getUnzipPath());
                }
            } else {
                ImageLoader.loadUrl(activity, UrlConstants.BASE_URL + font.getThumbPath(), thumbView);
            }
            updateState();
        }

        public void updateState() {
            // State 2 attaches this holder to the running download, so progress keeps updating
            // after a rebind. State 1 resets the progress to 0. Any value outside 0 to 3 leaves
            // the button unchanged.
            int state = DownloadHelper.getState(font.getDownloadPath(), font.getSavePath());
            switch (state) {
                case 0:
                    this.progressView.setState(ButtonProgressView.STATE_DEFAULT);
                    break;
                case 1:
                    this.progressView.setProgress(0f);
                    break;
                case 2:
                    DownloadListeners.attachListener(font.getDownloadPath(), this);
                    break;
                case 3:
                    this.progressView.setState(ButtonProgressView.STATE_DONE);
                    break;
            }
        }
    }
}
