/*
 * Progress dialog for downloading one font. onCreateView reads the FontEntity from the arguments,
 * loads its thumbnail and registers the dialog with DownloadListeners, and onDestroyView removes
 * it again. Download events whose path differs from the font's download path are ignored. On
 * success, with status 0, the dialog shows a success message, fills the bar and closes itself
 * after 4 seconds; any other status closes it at once, and the close button can close it at any
 * time.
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
import com.prisario.photoeditor.entity.FontEntity;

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

public class FontDownloadDialog extends BaseDialogFragment<BActivity> implements View.OnClickListener, DownloadListener {

    private ProgressBar progressBar;
    private TextView statusText;
    private FontEntity font;

    public static FontDownloadDialog newInstance(FontEntity fontEntity) {
        Bundle args = new Bundle();
        // The key must match the one onCreateView reads back.
        args.putParcelable("KEY_FONT", fontEntity);
        FontDownloadDialog dialog = new FontDownloadDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return DrawableUtils.createRoundedDrawable(DensityUtils.dp(activity, 14.0F), Color.WHITE);
    }

    @Override
    public void onProgress(String path, long downloadedBytes, long totalBytes) {
        if (font != null && StringUtils.isEqual(path, font.getDownloadPath())) {
            // Float division keeps fractions from being truncated, and the result is scaled to the
            // bar's maximum: 512 of 2048 bytes with a max of 100 gives 25.
            progressBar.setProgress((int) (downloadedBytes / (float) totalBytes * progressBar.getMax()));
        }
    }

    @Override
    public void onStart(String path) {
        if (font != null && StringUtils.isEqual(path, font.getDownloadPath())) {
            statusText.setText(StringRes.downloading);
            progressBar.setProgress(0);
        }
    }

    @Override
    public void onFinish(String path, int status) {
        if (font != null && StringUtils.isEqual(path, font.getDownloadPath())) {
            if (status == 0) {
                statusText.setText(StringRes.downloadSuccess);
                progressBar.setProgress(100);
                // Removing any pending task before posting ensures that repeated finish events
                // still leave one auto-dismiss, 4000 ms after the latest.
                progressBar.removeCallbacks(this.dismissTask);
                progressBar.postDelayed(this.dismissTask, 4000L);
                return;
            }
            // A failed download closes the dialog without a message.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        // The only listened view is the close button, so any click closes the dialog; allowing
        // state loss lets it close even after the state has been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            font = getArguments().getParcelable("KEY_FONT");
        }
        View view = LayoutInflater.from(getContext()).inflate(LayoutRes.dialogDownload, null);
        view.findViewById(IdRes.btnClose).setOnClickListener(this);
        ImageView thumb = view.findViewById(IdRes.ivPreview);
        // The thumbnail URL is the base URL plus the font's thumb path; font must be non-null by
        // this point.
        ImageLoader.load(activity, UrlConstants.baseUrl + font.getThumbPath(), thumb, 8);
        statusText = view.findViewById(IdRes.tvStatus);
        progressBar = view.findViewById(IdRes.downloadProgress);
        // Paired with removeListener in onDestroyView so the callbacks stop once the view is gone.
        DownloadListeners.addListener(this);
        NativeAdsContainer nativeAdsContainer = view.findViewById(IdRes.adContainer);
        if (nativeAdsContainer != null) {
            nativeAdsContainer.setOnViewSizeChangeListener(new ViewSizeListener() {
                @Override
                public void onViewSizeChanged(int width, int height) {
                    // The ad panel collapses while the ad container reports a height of 0 and
                    // shows once it gets a height.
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
        // Cancels a pending auto-dismiss so it cannot fire after the view is destroyed.
        progressBar.removeCallbacks(this.dismissTask);
        DownloadListeners.removeListener(this);
        super.onDestroyView();
    }

    /**
     * Created with the fragment and shared by onFinish and onDestroyView, so the same instance can
     * be both posted and removed.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };
}
