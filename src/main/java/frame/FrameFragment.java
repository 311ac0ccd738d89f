/*
 * Lists frames in a grid, 4 columns in portrait and 6 in landscape, with an extra "none" cell at
 * position 0 ahead of the frames passed in through newInstance. The current choice is not kept
 * here: onAttach finds the fragment in the activity's fragment container, and every read and write
 * of the selection goes through it. Each row holder registers itself as the download listener for
 * its frame's download path, so a tap can start a download, track progress, unzip the result and
 * then select the frame. Selection changes are shown by sending a "check" payload to every row,
 * which redraws only the check mark and progress view instead of reloading thumbnails.
 */
package frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import app.bridge.PhotoEditorLauncher;

import org.greenrobot.eventbus.Subscribe;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.android.theme.model.DownloadProgressView;

import app.ui.SpacingDecoration;

import app.photoeditor.dialog.FrameDownloadDialog;

import doodle.DoodleBackgroundFragment;

import resource.DownloadHelper;
import download.DownloadTracker;
import resource.UrlConstants;

import downloader.DownloadListener;
import downloader.DownloadListeners;

import event.SetFrameEvent;

import util.FileLister;
import files.UnzipHelper;

import frame.FrameDrawer;

import loader.ImageLoader;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.util2.DensityUtils;
import util.MainThreadExecutor;
import util.NetworkUtils;
import util.ScreenUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FrameFragment extends BaseFragment {

    private FrameAdapter adapter;
    /**
     * Comes from the fragment arguments and is the same list the adapter holds; adapter position 0
     * is not part of it.
     */
    private List<FrameBean.Frame> frames;
    private BaseActivity activity;
    /**
     * Set in onAttach; it must be a DoodleFragment or DoodleBackgroundFragment for the selection
     * getter and setter to work.
     */
    private BaseFragment parentFragment;
    private FrameDownloadDialog downloadDialog;

    public static FrameFragment newInstance(ArrayList<FrameBean.Frame> frames) {
        FrameFragment fragment = new FrameFragment();
        Bundle bundle = new Bundle();
        // Stored under "key_frame", the key onInitView reads back, so the list is restored from
        // the arguments bundle when the fragment is re-created.
        bundle.putParcelableArrayList("key_frame", frames);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_recycler;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onInitView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        frames = getArguments().getParcelableArrayList("key_frame");
        RecyclerView recyclerView = rootView.findViewById(IdRes.recycler_view);
        // activity is already set here because onAttach runs before the view is created.
        int column = ScreenUtils.isLandscape(activity) ? 6 : 4;
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, column));
        adapter = new FrameAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setFrames(frames);
    }

    /**
     * Assumes the container fragment is either a DoodleFragment or a
     * DoodleBackgroundFragment; anything else throws ClassCastException here.
     */
    public FrameBean.Frame getSelectedFrame() {
        if (parentFragment instanceof DoodleFragment) {
            return ((DoodleFragment) parentFragment).getFrame();
        }
        return ((DoodleBackgroundFragment) parentFragment).getFrame();

    }

    public void setSelectedFrame(FrameBean.Frame frame) {
        if (parentFragment instanceof DoodleFragment) {
            ((DoodleFragment) parentFragment).setFrame(frame);
        } else {
            ((DoodleBackgroundFragment) parentFragment).setFrame(frame);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
        // Looked up through the activity's fragment container rather than as a parent fragment, so
        // the container must already hold the editing fragment when this one attaches.
        parentFragment = (BaseFragment) activity.getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection may have changed while this fragment was paused, so every check mark is
        // redrawn.
        adapter.refreshCheck();
    }

    @Subscribe
    public void onSetFrame(SetFrameEvent event) {
        // Any SetFrameEvent redraws the check marks; the event's contents are not read.
        adapter.refreshCheck();
    }


    private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        private LayoutInflater inflater;
        private List<FrameBean.Frame> frames;
        private Drawable checkDrawable;

        public FrameAdapter(Activity context) {
            this.inflater = context.getLayoutInflater();
            // One check drawable is shared by all rows and set as the foreground of whichever row
            // is selected.
            checkDrawable = ContextCompat.getDrawable(activity, DrawableRes.check_foreground);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(LayoutRes.item_frame, parent, false));
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // position 0 is the "no frame" item
            if (position == 0) {
                holder.bind(null);
                return;
            }
            // Positions are shifted by one for the "none" cell; with 5 frames there are 6 rows,
            // and position 3 shows frames.get(2).
            holder.bind(frames.get(position - 1));
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind with thumbnail and state; the "check"
            // payload from refreshCheck only refreshes state, so thumbnails are not reloaded.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.refreshState();
        }

        private void refreshCheck() {
            // Covers every row including the "none" cell, since any row may gain or lose the check
            // mark.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setFrames has run, so the "none" cell is hidden before data arrives;
            // otherwise one more than the number of frames.
            return frames == null ? 0 : frames.size() + 1;
        }

    }

    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout frameLayout;
        private ImageView thumbView;
        private DownloadProgressView progressView;
        private FrameBean.Frame frame;

        public FrameViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(IdRes.item_layout);
            thumbView = itemView.findViewById(IdRes.item_image);
            progressView = itemView.findViewById(IdRes.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onStart(String url) {
            // Listeners are keyed by download path and holders are recycled, so a callback is
            // acted on only if this holder still shows the frame with that path.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onProgress(String url, long progress, long speed) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                progressView.setState(2);
                progressView.setProgress((float) progress / speed);
            }
        }

        @Override
        public void onComplete(String url, final int error) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                // Error 2 resets the view to state 0 and shows a download error, error 0 sets
                // state 3 and unzips, and any other value just resets to state 0.
                if (error == 2) {
                    progressView.setState(0);
                    DownloadHelper.showDownloadError(activity);
                } else if (error == 0) {
                    progressView.setState(3);
                    // Kept in a final local so the callback selects the frame that finished even
                    // if this holder is rebound to another frame in the meantime.
                    final FrameBean.Frame downloaded = frame;
                    UnzipHelper.unzip(frame.getSavePath(), frame.getUnzipPath(), new UnzipHelper.Callback() {
                        @Override
                        public void onSuccess() {
                            // The finished frame is auto-selected only while the fragment is
                            // visible and the URL is still tracked; the selection itself is posted
                            // to the main thread.
                            if (isVisible() && DownloadTracker.getInstance().isTracked(url)) {
                                MainThreadExecutor.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setSelectedFrame(downloaded);
                                    }
                                });

                            }
                        }
                    });
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The "none" cell, whose frame is null, and built-in frames need no download and are
            // selected at once; selecting null means no frame.
            if (frame == null || FrameDrawer.isBuiltIn(frame)) {
                setSelectedFrame(frame);
                return;
            }
            int state = DownloadHelper.getState(frame.getDownloadPath(), frame.getSavePath());
            // Taps in states 1 and 2 take no action, so repeated taps cannot start a second
            // download from this row.
            if (state == 2 || state == 1) {
                // do nothing
            } else if (state == 0) {
                // not downloaded yet
                if (NetworkUtils.isConnected(activity)) {
                    // The dialog appears only when the launcher flag is set, but the download
                    // below starts either way.
                    if (PhotoEditorLauncher.enabled) {
                        downloadDialog = FrameDownloadDialog.newInstance(frame);
                        downloadDialog.show(activity.getSupportFragmentManager(), downloadDialog.getTag());
                    }
                    // The row is switched to state 1 before the download call, so it shows
                    // feedback before onStart arrives.
                    progressView.setState(1);
                    DownloadHelper.download(frame.getDownloadPath(), frame.getSavePath(), true, this);
                } else {
                    ToastUtils.show(activity, StringRes.network_unavailable, 500);
                }
            } else if (UnzipHelper.checkUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                setSelectedFrame(frame);
            }
        }

        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Clearing the loader first keeps a recycled holder from having a late thumbnail
                // drawn over the "none" image.
                ImageLoader.clear(activity, thumbView);
                thumbView.setImageResource(DrawableRes.frame_none);
            } else {
                thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.load(activity, UrlConstants.BASE_URL + frame.getPreview(), thumbView);
                // A downloaded frame in state 3 whose unzip folder is missing is extracted here,
                // so a lost unzip is redone when the row is shown.
                if (!FrameDrawer.isBuiltIn(frame) && DownloadHelper.getState(frame.getDownloadPath(), frame.getSavePath()) == 3
                        && !FileLister.exists(frame.getUnzipPath())) {
                    UnzipHelper.startUnzip(frame.getSavePath(), frame.getUnzipPath());
                }
            }
            refreshState();
        }

        public void refreshState() {
            if (frame == null) {
                progressView.setVisibility(View.GONE);
                // The "none" cell carries the check mark exactly when no frame is selected.
                if (getSelectedFrame() == null) {
                    frameLayout.setForeground(adapter.checkDrawable);
                } else {
                    frameLayout.setForeground(null);
                }
                return;
            }
            if (FrameDrawer.isBuiltIn(frame)) {
                progressView.setVisibility(View.GONE);
            } else {
                int state = DownloadHelper.getState(frame.getDownloadPath(), frame.getSavePath());
                progressView.setState(state);
                // This runs on every bind and every "check" refresh, which keeps the holder
                // registered for the path of the frame it now shows.
                DownloadListeners.addListener(frame.getDownloadPath(), this);
                // State 3 hides the progress view; every other state keeps it visible.
                if (state == 3) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
            // Compared with equals, so a frame from the arguments matches the selected one when
            // the two are equal, not only when they are the same object.
            if (frame.equals(getSelectedFrame())) {
                frameLayout.setForeground(adapter.checkDrawable);
            } else {
                frameLayout.setForeground(null);
            }
        }
    }
}
