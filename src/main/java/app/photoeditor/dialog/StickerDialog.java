/*
 * Dialog fragment that follows the download of one sticker group. newInstance puts the group in
 * the arguments, and onCreateView reads it back, loads its preview and registers with
 * DownloadListeners. The DownloadListener callbacks update a status text and progress bar, but
 * only for events whose name matches this group's name. Success schedules a delayed close, while
 * an error or the close button closes the dialog at once. onDestroyView cancels the pending close
 * and unregisters.
 */
package app.photoeditor.dialog;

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
import com.prisario.photoeditor.entity.ResourceBean;

import app.download4.DownloadListener;
import downloader.DownloadListeners;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import listener.ViewSizeListener;
import resource.UrlConstants;
import app.util2.DensityUtils;
import util.DrawableUtils;
import util.StringUtils;
import loader.ImageLoader;

public class StickerDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {

    public static StickerDialog newInstance(ResourceBean.GroupBean groupBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_GROUP_BEAN", groupBean);
        StickerDialog stickerDialog = new StickerDialog();
        stickerDialog.setArguments(bundle);
        return stickerDialog;
    }

    /**
     * Read from the arguments in onCreateView; while it is null, every download callback is
     * ignored.
     */
    private ResourceBean.GroupBean group;
    private TextView statusText;
    private ProgressBar progressBar;


    @Override
    protected Drawable createBackground() {
        return DrawableUtils.createRoundRect(DensityUtils.dp2px(activity, 14), -1);
    }

    @Override
    public void onProgress(String groupName, long totalSize, long totalSybs) {
        if (group != null && StringUtils.isEqual(groupName, group.getGroup_name())) {
            // Scales the byte ratio to the bar's max. For example, 250 of 1000 with a max of 100
            // gives 0.25 × 100 = 25. The float division keeps the fraction until the cast to int.
            progressBar.setProgress((int) (((float) totalSize / totalSybs) * progressBar.getMax()));
        }
    }

    @Override
    public void onStart(String groupName) {
        if (group != null && StringUtils.isEqual(groupName, group.getGroup_name())) {
            statusText.setText(StringIds2.download_status_start);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onEnd(String groupName, int errorCode) {
        if (group != null && StringUtils.isEqual(groupName, group.getGroup_name())) {
            if (errorCode == 0) {
                statusText.setText(StringIds2.download_status_done);
                progressBar.setProgress(100);
                // close the dialog on its own a few seconds after success
                progressBar.removeCallbacks(dismissTask);
                // Removing any earlier post first means repeated success events leave only one
                // pending close, timed from the latest event.
                progressBar.postDelayed(dismissTask, 4000);
            } else {
                // A failed download closes the dialog immediately; allowing state loss lets this
                // run even after the host has saved its state.
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Posted on the progress bar, so it runs on the UI thread and can be cancelled through the
     * same view.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            group = getArguments().getParcelable("KEY_GROUP_BEAN");
        }
        final View root = LayoutInflater.from(getContext()).inflate(StringIds.dialog_download, null);
        root.findViewById(IdRes.dialog_close).setOnClickListener(this);
        ImageView imageView = root.findViewById(IdRes.preview_image);
        // The preview address is the shared base URL followed by the group's background path.
        ImageLoader.loadImage(activity, UrlConstants.BASE_URL + group.getGroup_bg_url(), imageView, 8);
        statusText = root.findViewById(IdRes.status_text);
        progressBar = root.findViewById(IdRes.progress_bar);
        // From here on, download events reach this dialog until the matching unregister in
        // onDestroyView.
        DownloadListeners.registerListener(this);
        NativeAdsContainer adsContainer = root.findViewById(IdRes.native_ads_container);
        if (adsContainer != null) {
            adsContainer.setOnViewSizeChangeListener(new ViewSizeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    // The ad area collapses while the ad container has zero height, so an empty
                    // slot takes no space.
                    root.findViewById(IdRes.ads_area).setVisibility(height == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return root;
    }


    @Override
    public void onDestroyView() {
        // Cancelling the pending close here stops dismissTask from running after the view is gone.
        progressBar.removeCallbacks(dismissTask);
        DownloadListeners.unregisterListener(this);
        super.onDestroyView();
    }


    @Override
    protected void adjustWindowParams(WindowManager.LayoutParams params) {
        super.adjustWindowParams(params);
        // Sets the window's y offset to minus 32 dp, converted to pixels for this activity's
        // density.
        params.y = -DensityUtils.dp2px(activity, 32);
    }
}
