/*
 * Dialog fragment that follows the download of one template. The template travels through the
 * fragment arguments, and onCreateView restores it, loads its preview image and registers with
 * DownloadListeners. Download callbacks are matched against the template's download path, so
 * events for other downloads change nothing. On success the status and progress bar show
 * completion and a close is scheduled after a delay; a failure closes the dialog at once, as does
 * the close button. onDestroyView cancels the scheduled close and unregisters.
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
import com.prisario.photoeditor.entity.TemplateBean;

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

public class TemplateDownloadDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {

    public static TemplateDownloadDialog newInstance(TemplateBean.Template template) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_TEMPLATE", template);
        TemplateDownloadDialog stickerDialog = new TemplateDownloadDialog();
        stickerDialog.setArguments(bundle);
        return stickerDialog;
    }

    /**
     * Null until onCreateView reads the arguments; while null, the download callbacks do nothing.
     */
    private TemplateBean.Template template;
    private TextView statusText;
    private ProgressBar progressBar;


    @Override
    protected Drawable createBackground() {
        return DrawableUtils.createRoundRect(DensityUtils.dp2px(activity, 14), -1);
    }

    @Override
    public void onProgress(String templateId, long totalSize, long totalSybs) {
        if (template != null && StringUtils.isEqual(templateId, template.getDownloadPath())) {
            // Maps the received/total ratio onto the bar's range. For example, 300 of 1200 with a
            // max of 100 gives 0.25 × 100 = 25. The division is done in float so the fraction
            // survives until the final int cast.
            progressBar.setProgress((int) (((float) totalSize / totalSybs) * progressBar.getMax()));
        }
    }

    @Override
    public void onStart(String templateId) {
        if (template != null && StringUtils.isEqual(templateId, template.getDownloadPath())) {
            statusText.setText(StringIds2.download_status_start);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onEnd(String templateId, int errorCode) {
        if (template != null && StringUtils.isEqual(templateId, template.getDownloadPath())) {
            if (errorCode == 0) {
                statusText.setText(StringIds2.download_status_done);
                progressBar.setProgress(100);
                // close the dialog on its own a few seconds after success
                progressBar.removeCallbacks(dismissTask);
                // Clearing an already scheduled close first means several success events still
                // produce a single close, measured from the last one.
                progressBar.postDelayed(dismissTask, 4000);
            } else {
                // A nonzero error code closes the dialog right away; dismissing with state loss
                // allowed also works after the host saved its instance state.
                dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Scheduled through the progress bar so it runs on the main thread and can be removed through
     * the same view in onEnd and onDestroyView.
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
            template = getArguments().getParcelable("KEY_TEMPLATE");
        }
        final View root = LayoutInflater.from(getContext()).inflate(StringIds.dialog_download, null);
        root.findViewById(IdRes.dialog_close).setOnClickListener(this);

        ImageView imageView = root.findViewById(IdRes.preview_image);
        // The preview address joins the shared base URL with the template's preview path.
        ImageLoader.loadImage(activity, UrlConstants.BASE_URL + template.getPreview(), imageView, 8);
        statusText = root.findViewById(IdRes.status_text);
        progressBar = root.findViewById(IdRes.progress_bar);
        // Download events are delivered to this dialog from now until onDestroyView unregisters
        // it.
        DownloadListeners.registerListener(this);
        NativeAdsContainer adsContainer = root.findViewById(IdRes.native_ads_container);
        if (adsContainer != null) {
            adsContainer.setOnViewSizeChangeListener(new ViewSizeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    // When the ad container reports zero height, the surrounding ad area is hidden
                    // so no blank space remains.
                    root.findViewById(IdRes.ads_area).setVisibility(height == 0 ? View.GONE : View.VISIBLE);
                }
            });
        }
        return root;
    }


    @Override
    public void onDestroyView() {
        // Removing the delayed close before the view is destroyed keeps it from firing on a
        // torn-down dialog.
        progressBar.removeCallbacks(dismissTask);
        DownloadListeners.unregisterListener(this);
        super.onDestroyView();
    }


    @Override
    protected void adjustWindowParams(WindowManager.LayoutParams params) {
        super.adjustWindowParams(params);
        // Sets the window's vertical offset to minus 32 dp, converted to pixels for the activity's
        // density.
        params.y = -DensityUtils.dp2px(activity, 32);
    }
}
