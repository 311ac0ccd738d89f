/*
 * Lists bitmap pen materials, some bundled and some online, and handles their download, unzip and
 * selection per cell. Each holder also acts as a DownloadListener. A tap on an online material
 * starts a download, is ignored while one is underway, or selects the material once its archive is
 * unzipped; bundled materials are selected at once. The state returned by DownloadHelper decides
 * both where the thumbnail is loaded from and how the progress view is drawn. refreshSelection
 * reruns updateState through a "check" payload without reloading thumbnails.
 */
package app.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.pen.BitmapPenStyle;
import app.res.ColorRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;
import com.android.theme.model.DownloadProgressView;
import com.lfj.common.view.square.SquareFrameLayout;
import resource.DownloadHelper;
import resource.UrlConstants;
import util.FileLister;
import storage.ZipHelper;
import downloader.DownloadListener;
import downloader.DownloadListeners;
import app.util2.DensityUtils;
import util.NetworkUtils;
import util.ToastUtils;
import loader.ImageLoader;
import app.resource.ResourcePaths;

import java.util.List;

public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.MaterialViewHolder> {

    private AppCompatActivity activity;
    private List<BitmapPenStyle> materials;
    private MaterialSelectionListener listener;
    /**
     * One 2dp-stroke, 4dp-radius border, shared as the foreground of whichever frame is selected.
     */
    private GradientDrawable border;

    public MaterialListAdapter(AppCompatActivity activity, List<BitmapPenStyle> materials, MaterialSelectionListener listener) {
        this.activity = activity;
        this.materials = materials;
        this.listener = listener;
        border= new GradientDrawable();
        border.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorRes.selectedBorder));
        border.setCornerRadius(DensityUtils.dp2px(activity, 4.0F));
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }

    public void refreshSelection() {
        // Each visible cell reruns updateState, so progress and outlines are refreshed together.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class MaterialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private SquareFrameLayout frame;
        private ImageView thumbnail;
        private DownloadProgressView progress;
        private BitmapPenStyle material;

        public MaterialViewHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(IdRes.itemFrame);
            thumbnail = itemView.findViewById(IdRes.itemImage);
            progress = itemView.findViewById(IdRes.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Bundled materials skip this whole block and go straight to the listener.
            if (material.isOnline()) {
                int state = DownloadHelper.getState(material.getDownloadPath(), material.getSavePath());
                // States 1 and 2 ignore the tap, so no second download is started for the same
                // material.
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    // Connectivity is checked before starting. Without a network, a short toast is
                    // shown and nothing else changes.
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringRes.networkUnavailable, 500);
                        return;
                    }
                    // Sets state 1 at once, before any callback arrives, and passes this holder so
                    // the download callbacks reach this cell.
                    progress.setState(1);
                    DownloadHelper.download(material.getDownloadPath(), material.getSavePath(), true, this);
                    // A tap that starts a download never selects the material. Selecting it needs
                    // another tap once the download has finished.
                    return;
                }

                // Any other state reaches this point. The material is selected only when
                // checkUnzipped reports the archive as unpacked.
                if (!ZipHelper.checkUnzipped(material.getSavePath(), material.getUnzipPath())) {
                    return;
                }
            }
            listener.onMaterialClicked(material);
            // Runs after the listener call, so the payload pass moves the outline to the newly
            // chosen material.
            refreshSelection();
        }

        public void bindMaterial(int position) {
            material = materials.get(position);
            if (material.isOnline()) {
                if (DownloadHelper.getState(material.getDownloadPath()
                        , material.getSavePath()) == 3) {
                    // At state 3, if the unzip folder already exists, the icon is read from the
                    // unpacked files.
                    if (FileLister.exists(material.getUnzipPath())) {
                        ImageLoader.loadPath(activity,
                                material.getUnzipPath().concat("/icon")
                                , thumbnail, 5);
                    } else {
                        ImageLoader.loadUrl(activity,
                                UrlConstants.BASE_URL + material.getPreview()
                                , thumbnail, 5);
                        // At state 3 without the folder, the remote preview is shown and the
                        // archive is unpacked now, so a later bind can use the local icon.
                        ZipHelper.unzip(material.getSavePath(), material.getUnzipPath());
                    }
                } else {
                    ImageLoader.loadUrl(activity,
                            UrlConstants.BASE_URL + material.getPreview()
                            , thumbnail, 5);
                }
            } else {
                // Bundled materials resolve their icon under ResourcePaths.BASE_PATH plus the
                // unzip path.
                ImageLoader.loadPath(activity,
                        ResourcePaths.BASE_PATH.concat(material.getUnzipPath()).concat("/icon")
                        , thumbnail, 5);
            }
            // The progress view and the outline are drawn by updateState, which the payload path
            // also uses.
            updateState(position);
        }

        public void updateState(int position) {
            if (material.isOnline()) {
                int state = DownloadHelper.getState(material.getDownloadPath(), material.getSavePath());
                progress.setState(state);
                // Registers this holder for the material's download path on every bind and payload
                // refresh, so progress callbacks for that path can reach this cell.
                DownloadListeners.register(material.getDownloadPath(), this);
                // The progress view is hidden only at state 3. Every other online state keeps it
                // visible with that state drawn.
                if (state == 3) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                }
            } else {
                progress.setVisibility(View.GONE);
            }
            // Bundled and online materials alike are outlined when they equal the listener's
            // current selection.
            if (material.equals(listener.getSelectedMaterial())) {
                frame.setForeground(border);
            } else {
                frame.setForeground(null);
            }
        }

        @Override
        public void onDownloadProgress(String path, long bytesRead, long totalBytes) {
            // The null and path checks confine each callback to the material currently bound,
            // because a recycled holder shows different materials over time.
            if (material != null && material.getDownloadPath() != null) {
                if (material.getDownloadPath().equals(path)) {
                    progress.setState(2);
                    // Uses float division, so 512 of 2048 bytes gives 0.25. A total of 0 yields
                    // NaN or infinity rather than an exception.
                    progress.setProgress((float) bytesRead / totalBytes);
                }
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (material != null && material.getDownloadPath() != null) {
                if (material.getDownloadPath().equals(path)) {
                    progress.setState(2);
                    // The bar restarts at zero whenever a matching download begins.
                    progress.setProgress(0.0F);
                }
            }
        }

        @Override
        public void onDownloadEnd(String path, int result) {
            if (material != null && material.getDownloadPath() != null) {
                if (material.getDownloadPath().equals(path)) {
                    if (result == 2) {
                        progress.setState(0);
                        // Result 2 resets the cell to state 0 so a tap can retry, and lets
                        // DownloadHelper handle the failure.
                        DownloadHelper.handleDownloadFailed(activity);
                    } else if (result == 0) {
                        progress.setState(3);
                        // Result 0 sets state 3 and unpacks the archive; the next tap then checks
                        // the unpacked files with checkUnzipped.
                        ZipHelper.unzip(material.getSavePath(), material.getUnzipPath());
                    } else {
                        // Any other result also resets to state 0, but without calling the failure
                        // handler.
                        progress.setState(0);
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position) {
        holder.bindMaterial(position);
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload means a full rebind. The base implementation forwards to the
            // two-argument onBindViewHolder, and so to bindMaterial.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Payload updates rerun updateState rather than bindMaterial, so thumbnails are not
            // reloaded.
            holder.updateState(position);
        }
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialViewHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemMaterial, parent, false));
    }

    public interface MaterialSelectionListener {
        void onMaterialClicked(BitmapPenStyle material);

        BitmapPenStyle getSelectedMaterial();
    }

}
