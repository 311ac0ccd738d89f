/*
 * Shows a grid of frames taken from the fragment arguments, each cell with a preview image and a
 * download-state indicator. Tapping a free frame, or a downloaded frame whose files are extracted,
 * passes it to ShopActivity.selectFrame. Otherwise a tap starts a download through DownloadHelper,
 * with the tapped holder registered as its DownloadListener. Status codes from
 * DownloadHelper.getStatus drive both the click handling and the progress view state. On
 * completion the holder extracts the archive with ZipUtils, and the extracted files gate selection
 * on a later tap.
 */
package frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.android.theme.model.DownloadProgressView;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;
import app.bridge.PhotoEditorLauncher;
import app.ui.SpacingDecoration;
import app.photoeditor.dialog.FrameDownloadDialog;
import resource.DownloadHelper;
import resource.UrlConstants;
import downloader.DownloadListener;
import downloader.DownloadListeners;
import frame.FrameDrawer;
import util.FileLister;
import files.ZipUtils;
import loader.ImageLoader;
import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.util2.DensityUtils;
import util.NetworkUtils;
import util.ScreenUtils;
import util.ToastUtils;

public class FrameListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private FrameAdapter adapter;
    private FrameDownloadDialog progressDialog;
    private List<FrameBean.Frame> frames;

    /**
     * The frames travel in the arguments bundle under "key_frame", which onViewCreated reads back
     * with the same key.
     */
    public static FrameListFragment newInstance(ArrayList<FrameBean.Frame> frames) {
        FrameListFragment fragment = new FrameListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_frame", frames);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_frame_list;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // This relies on the fragment having been created through newInstance; otherwise
        // getArguments has no frame list.
        frames = getArguments().getParcelableArrayList("key_frame");
        recyclerView = rootView.findViewById(IdRes.recycler_view);

        // 动态列数
        int spanCount = ScreenUtils.isLandscape(activity) ? 3 : 2;
        // 间距
        int decoration = DensityUtils.dp2px(activity, 8.0F);
        recyclerView.addItemDecoration(new SpacingDecoration(decoration));
        // Two columns in portrait and three in landscape, with an 8dp gap between cells.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FrameAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setFrames(frames);
    }

    /**
     * Keeps a reference to the list passed to setFrames and refreshes the whole list on each call.
     * A null list shows zero items.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        private LayoutInflater inflater;
        private List<FrameBean.Frame> frames;

        public FrameAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            return frames == null ? 0 : frames.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
            holder.bind(frames.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull FrameViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list falls back to a full bind. Any payload only refreshes the
            // download indicator through updateState.
            if (payloads.isEmpty()) {
                //如果没有增量数据，就全量更新
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            //增量更新信息
            holder.updateState();
        }

        @NonNull
        @Override
        public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(LayoutIds.item_frame, parent, false));
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }
    }

    /**
     * A holder is reused for different frames as the grid scrolls. Each download callback
     * therefore compares downloadUrl with the currently bound frame's download path, and ignores
     * events for any other frame.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private FrameBean.Frame frame;
        private FrameLayout container;
        private ImageView preview;
        private DownloadProgressView progressView;

        public FrameViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(IdRes.frame_container);
            preview = itemView.findViewById(IdRes.preview);
            progressView = itemView.findViewById(IdRes.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String downloadUrl, long current, long total) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(downloadUrl)) {
                progressView.setState(2);
                // The progress is a fraction: for example, 512 of 2048 bytes gives 0.25.
                progressView.setProgress((float) current / (float) total);
            }
        }

        @Override
        public void onDownloadStarted(String downloadUrl) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(downloadUrl)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadStateChanged(String downloadUrl, int state) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(downloadUrl)) {
                // State 2 is treated as failure: the indicator resets to 0 and a failure message
                // is shown. State 0 is treated as a finished download. Any other state just resets
                // the indicator.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadHelper.showFailure(activity);
                } else if (state == 0) {
                    // 下载完成后解压
                    progressView.setState(3);
                    // Extracts into the unzip path; onClick checks this location with
                    // ZipUtils.isReady before allowing selection.
                    ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Free frames skip every download check and are selected directly.
            if (!FrameDrawer.isFree(frame)) {
                // 判断下载情况
                int status = DownloadHelper.getStatus(frame.getDownloadPath(), frame.getSavePath());
                // Status 1 or 2 returns without action. These are the same values the indicator is
                // set to when this holder queues a download and reports progress, so repeated taps
                // do not start a second download.
                if (status == 2 || status == 1) {
                    return;
                }
                // Status 0 starts a download. The order is: a network check (with a short toast on
                // failure), an optional dialog when PhotoEditorLauncher.enabled, indicator state
                // 1, then the download with this holder as listener.
                if (status == 0) {
                    // 网络情况
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.show(activity, StringIds.network_error, 500);
                        return;
                    }
                    if (PhotoEditorLauncher.enabled) {
                        progressDialog = FrameDownloadDialog.newInstance(frame);
                        progressDialog.show(((BaseActivity) activity).getSupportFragmentManager(), progressDialog.getTag());
                    }
                    // 进入下载
                    progressView.setState(1);
                    DownloadHelper.download(frame.getDownloadPath(), frame.getSavePath(), true, this);
                    return;
                }
                // Any other status reaches this point; selection waits until ZipUtils.isReady
                // reports the extracted files match the saved archive.
                if (!ZipUtils.isReady(frame.getSavePath(), frame.getUnzipPath())) {
                    return;
                }
            }
            ((ShopActivity) activity).selectFrame(frame);
        }

        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            // Preview paths are relative and are joined to UrlConstants.BASE_URL.
            ImageLoader.display(activity, UrlConstants.BASE_URL + frame.getPreview(), preview);
            boolean free = FrameDrawer.isFree(frame);
            // A download that reports status 3 but has no extracted folder is extracted again
            // here, so a frame downloaded earlier can be selected.
            if (!free && DownloadHelper.getStatus(frame.getDownloadPath(), frame.getSavePath()) == 3 && !FileLister.exists(frame.getUnzipPath())) {
                ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
            }
            updateState();
        }

        /**
         * Free frames hide the indicator. Otherwise the indicator shows the raw download status,
         * and it stays visible except at status 3.
         */
        public void updateState() {
            boolean free = FrameDrawer.isFree(frame);
            if (free) {
                progressView.setVisibility(View.GONE);
                return;
            }
            int status = DownloadHelper.getStatus(frame.getDownloadPath(), frame.getSavePath());
            progressView.setState(status);
            // Registering on every bind or update means a reused holder also listens on the URL of
            // the frame it now shows; the callbacks above filter out events for its earlier
            // frames.
            DownloadListeners.addListener(frame.getDownloadPath(), this);
            if (status == 3) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
        }
    }
}
