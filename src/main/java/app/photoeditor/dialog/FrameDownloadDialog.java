/*
 * Progress dialog for downloading one frame. onCreateView reads the FrameBean.Frame from the
 * arguments, loads its preview image and registers the dialog with DownloadListeners;
 * onDestroyView unregisters it and cancels a pending auto-close. Events are handled only when
 * their path equals the frame's download path. Status 0 shows a success message and a full bar,
 * then closes after 4 seconds; any other status closes immediately, and the close button closes it
 * at any time.
 */
package app.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisario.adv.NativeAdsContainer;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.photoeditor.entity.FrameBean;

import resource.UrlConstants;

import downloader.DownloadListener;
import downloader.DownloadListeners;

import loader.ImageLoader;

import listener.ViewSizeListener;

import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.util2.DensityUtils;
import util.DrawableUtils;
import util.StringUtils;

public class FrameDownloadDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {

    private ProgressBar progressBar;
    private TextView statusText;
    private FrameBean.Frame frame;

    public static FrameDownloadDialog newInstance(FrameBean.Frame frame) {
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads back.
        args.putParcelable("KEY_FRAME", frame);
        FrameDownloadDialog frameDownloadDialog = new FrameDownloadDialog();
        frameDownloadDialog.setArguments(args);
        return frameDownloadDialog;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DrawableUtils.createRoundedDrawable(DensityUtils.dp(activity, 14.0F), Color.WHITE);
    }

    @Override
    public void onProgress(String path, long downloadedBytes, long totalBytes) {
        // Converts bytes to bar units with float division: 300 of 1200 bytes on a bar with max 100
        // gives 25.
        if (frame != null && StringUtils.isEqual(path, frame.getDownloadPath()))
            progressBar.setProgress((int) (downloadedBytes / (float) totalBytes * progressBar.getMax()));
    }

    @Override
    public void onStart(String path) {
        // A new download of the same path resets the bar to 0 and shows the downloading text.
        if (frame != null && StringUtils.isEqual(path, frame.getDownloadPath())) {
            statusText.setText(StringRes.downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onFinish(String path, int status) {
        if (frame != null && StringUtils.isEqual(path, frame.getDownloadPath())) {
            if (status == 0) {
                statusText.setText(StringRes.downloadSuccess);
                progressBar.setProgress(100);
                // Clearing any earlier task before posting leaves exactly one auto-dismiss
                // pending, 4000 ms after the latest success.
                progressBar.removeCallbacks(this.dismissTask);
                progressBar.postDelayed(this.dismissTask, 4000L);
                return;
            }
            // Any non-zero status counts as failure and closes the dialog without a message.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        // Any click, in practice the close button, closes the dialog even if its state was already
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            frame = getArguments().getParcelable("KEY_FRAME");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialogDownload, null);
        view.findViewById(IdRes.btnClose).setOnClickListener(this);
        ImageView thumb = view.findViewById(IdRes.ivPreview);
        // The preview URL is the base URL joined with the frame's preview path; frame must be
        // non-null here.
        ImageLoader.load(activity, UrlConstants.baseUrl + frame.getPreview(), thumb, 8);
        statusText = view.findViewById(IdRes.tvStatus);
        progressBar = view.findViewById(IdRes.downloadProgress);
        // Registration here is undone in onDestroyView, which keeps callbacks from reaching a
        // destroyed view.
        DownloadListeners.addListener(this);
        NativeAdsContainer nativeAdsContainer = view.findViewById(IdRes.adContainer);
        if (nativeAdsContainer != null) {
            nativeAdsContainer.setOnViewSizeChangeListener(new ViewSizeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    // The ad panel is hidden while the ad container has zero height and shown when
                    // it grows.
                    view.findViewById(IdRes.adPanel).setVisibility(height == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return view;
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams lp) {
        super.applyLayoutParams(lp);
        lp.y = -DensityUtils.dp(activity, 32.0F);
    }

    @Override
    public void onDestroyView() {
        // Removing the task first keeps a delayed dismiss from running on a fragment whose view is
        // gone.
        progressBar.removeCallbacks(this.dismissTask);
        DownloadListeners.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Created once per fragment, so onFinish and onDestroyView post and remove the very same
     * Runnable.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };
}
