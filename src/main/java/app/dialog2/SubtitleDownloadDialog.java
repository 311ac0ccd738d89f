/*
 * Progress dialog shown while a subtitle search or download runs; it also handles the result that
 * comes back. Its mode depends on whether a SubtitleInfo was passed. Without one, it waits for a
 * SubtitleSearchEvent and cannot be cancelled; with one, it waits for a SubtitleDownloadEvent and
 * can be cancelled. Each handler acts only on events whose request equals the one given at
 * creation. It then dismisses and either registers and stores the downloaded file, opens the
 * results dialog, or shows a toast. EventBus registration lasts from onCreateView to
 * onDestroyView.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.prisario.mediaplayer.subtitle.download.SubtitleInfo;
import com.prisario.mediaplayer.subtitle.download.SubtitleRequest;
import com.prisario.music.activity.video.VideoPlayActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import app.dialog3.CommonBaseDialog;
import app.playback.PlaybackController;
import app.resources.LayoutRes;
import app.resources.StringRes;
import org.greenrobot.eventbus.EventBus;
import events.SubtitleDownloadEvent;
import events.SubtitleSearchEvent;
import store.SubtitlePathStore;
import theme.Theme;
import theme.ThemeApplier;
import theme.ThemeManager;
import util.ListUtils;
import util.Logger;
import util.NetworkUtils;
import util.ObjectUtils;
import util.ToastUtils;

public class SubtitleDownloadDialog extends com.prisario.music.activity.base.BaseDialogFragment implements ThemeApplier {
    /**
     * Events are matched against this request with equalsSafe, so results for other requests pass
     * through untouched.
     */
    private SubtitleRequest request;
    private SubtitleInfo info;
    /**
     * Cached in onCreateView because onStart reads it to decide cancelability.
     */
    private boolean hasInfo;

    public static SubtitleDownloadDialog newInstance(SubtitleRequest request, SubtitleInfo info) {
        SubtitleDownloadDialog dialog = new SubtitleDownloadDialog();
        Bundle args = new Bundle();
        args.putParcelable("SubtitleRequest", request);
        args.putParcelable("SubtitleInfo", info);
        dialog.setArguments(args);
        return dialog;
    }

    public void releaseResources() {
        // Dismisses every CommonBaseDialog, not only this one, and runs on each dismissal through
        // onDismiss.
        CommonBaseDialog.dismissAll();
    }

    @Override
    protected Drawable getDialogBackground() {
        // A transparent background leaves only the progress indicator visible.
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public boolean interpretTag(Theme theme, Object tag, View view) {
        if ("subtitleProgressBar".equals(tag)) {
            // The cast assumes any view tagged this way is a ProgressBar.
            ProgressBar progressBar = (ProgressBar) view;
            Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
            if (indeterminateDrawable != null) {
                // Wrapping through DrawableCompat lets the tint apply on older API levels as well.
                Drawable wrapped = DrawableCompat.wrap(indeterminateDrawable);
                DrawableCompat.setTint(wrapped, theme.getThemeColor());
                progressBar.setIndeterminateDrawable(wrapped);
            }
            return true;
        }
        return super.interpretTag(theme, tag, view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        request = (SubtitleRequest) args.getParcelable("SubtitleRequest");
        info = (SubtitleInfo) args.getParcelable("SubtitleInfo");
        hasInfo = info != null;
        View view = inflater.inflate(LayoutRes.dialogSubtitleProgress, null);
        ThemeManager.getInstance().applyTheme(view, this);
        // Registration is paired with the unregister in onDestroyView, so a recreated view
        // registers only once at a time.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        releaseResources();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // While searching (no subtitle given) the dialog cannot be cancelled and the back key is swallowed
            dialog.setCancelable(hasInfo);
            dialog.setCanceledOnTouchOutside(hasInfo);
            // In search mode the listener consumes the back key by returning true; in download
            // mode a null listener restores default key handling.
            dialog.setOnKeyListener(hasInfo ? null : new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleDownloadResult(SubtitleDownloadEvent result) {
        // A non-null info means download mode, so search events and foreign requests are ignored
        // here.
        if (info != null && ObjectUtils.equalsSafe(request, result.getRequest())) {
            // Allows state loss because the event can arrive after the host has saved its state.
            dismissAllowingStateLoss();
            String path = result.getPath();
            if (path != null) {
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.TITLE, info.getTitle());
                    // Media store dates are in seconds, so 12,345,678 ms becomes 12,345.
                    contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                    // 0 is MediaStore's MEDIA_TYPE_NONE, which registers the file as a non-media
                    // entry.
                    contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 0);
                    contentValues.put(MediaStore.MediaColumns.DATA, path);
                    ContentResolver contentResolver = activity.getContentResolver();
                    Uri uri = MediaStore.Files.getContentUri("external");
                    Uri insertedUri = contentResolver.insert(uri, contentValues);
                    // Asks the media scanner to scan the new entry so it shows up to other apps.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertedUri));
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        e.printStackTrace();
                    }
                }
                // The path is stored against the request's media item so that the item can find
                // its subtitle later.
                SubtitlePathStore.save(result.getRequest().getMediaItem(), path);
                ToastUtils.showText(activity, activity.getString(StringRes.subtitleDownloadSuccess, result.getSubtitleInfo().getTitle()));
            } else {
                // A null path means the download failed; the toast names the subtitle that was
                // attempted.
                ToastUtils.showText(activity, activity.getString(StringRes.subtitleDownloadFailed, result.getSubtitleInfo().getTitle()));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleSearchResult(SubtitleSearchEvent result) {
        // A null info means search mode.
        if (info == null && ObjectUtils.equalsSafe(request, result.getRequest())) {
            dismissAllowingStateLoss();
            ArrayList<SubtitleInfo> subtitles = result.getResults();
            if (ListUtils.size(subtitles) > 0) {
                SubtitleDialog dialog = SubtitleDialog.newInstance(result.getRequest(), subtitles);
                // Added through the activity's fragment manager, because this dialog is already
                // being dismissed and cannot host it.
                activity.getSupportFragmentManager().beginTransaction().add(dialog, null).commitAllowingStateLoss();
            } else {
                if (NetworkUtils.isConnected(activity)) {
                    ToastUtils.show(activity, StringRes.subtitleNotFound);
                } else {
                    ToastUtils.show(activity, StringRes.networkUnavailable);
                }
                // When nothing is found, playback resumes only if the video activity has its
                // overlay hidden, since no further dialog will take over.
                if (activity instanceof VideoPlayActivity && ((VideoPlayActivity) activity).isHideOverlay()) {
                    PlaybackController.getInstance().resumePlayback();
                }
            }
        }
    }
}
