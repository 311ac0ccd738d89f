/*
 * Shows a horizontal strip of downloadable frames and applies the chosen one to the FitView. It
 * merges the current photo with two images read from the frame's genre directory. A tap moves a
 * frame through DownloadManager states: state 0 starts a download, states 1 and 2 ignore the tap,
 * and any other state also needs DownloadHelper to report the album and genre as prepared. Each
 * holder listens for download callbacks keyed by frame title and, after a successful prepare,
 * applies the frame on the main thread. The shared selectedFrame drives every row's check mark,
 * with null standing for the no-frame entry.
 */
package editor.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BasePanel;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.android.theme.model.DownloadProgressView;
import com.prisario.photoeditor.view.editor.fit.FitView;

import decoration.GridSpacingDecoration;

import download.DownloadManager;
import download.DownloadTracker;

import doodle.fragment.EditorController;

import helper.BitmapMerger;
import resource.DownloadHelper;
import util.FileUtils;

import loader.ImageLoader;

import java.io.File;
import java.util.List;

import downloader.DownloadListener;

import app.model.MediaRecord;

import repository.FrameRepository;

import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;

import app.util2.DensityUtils;
import util.MainThreadExecutor;
import util.NetworkUtils;
import util.ToastUtils;

public class FramePanel extends BasePanel {
    private PhotoEditorActivity activity;
    private EditorController editorController;
    private FitView fitView;
    private BrushTab brushTab;
    private RecyclerView frameRecycler;
    private FrameAdapter frameAdapter;
    private List<MediaRecord> frameList;
    /**
     * null means no frame. It is compared by reference with each holder's frame, including the
     * null frame bound at position 0.
     */
    private MediaRecord selectedFrame;
    /**
     * This is created on the first tap on an already selected frame and reused afterwards.
     */
    private FrameEditTool frameEditTool;

    public FramePanel(PhotoEditorActivity activity, EditorController editorController, FitView fitView, BrushTab brushTab) {
        super(activity);
        this.activity = activity;
        this.editorController = editorController;
        this.fitView = fitView;
        this.brushTab = brushTab;
        buildViews();
    }

    /**
     * PanelTabs reads this to re-apply the chosen frame when the frame tab becomes current.
     */
    public MediaRecord getSelectedFrame() {
        return selectedFrame;
    }

    @Override
    public void refresh() {
    }

    public void buildViews() {
        contentView = activity.getLayoutInflater().inflate(StringIds.framePanel, null);
        frameRecycler = contentView.findViewById(IdRes.frameRecycler);
        int margin = DensityUtils.dp2px(activity, 16f);
        frameList = FrameRepository.getInstance().getFrames();
        frameRecycler.setHasFixedSize(true);
        // Example: if 16dp is 32px, the first argument is margin / 4 = 8px and the last two are
        // 32px each.
        frameRecycler.addItemDecoration(new GridSpacingDecoration(margin / 4, true, false, margin, margin));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        frameAdapter = new FrameAdapter();
        frameRecycler.setAdapter(frameAdapter);
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override
    public void detach() {
        super.detach();
    }

    // Position 0 is the "no frame" entry, the frames follow it.
    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(LayoutInflater.from(activity).inflate(StringIds.frameItem, parent, false));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            holder.bindItem(position);
        }

        /**
         * refreshItems sends a payload, which only refreshes download state and check mark without
         * reloading the thumbnail. An empty payload falls back to a full bindItem through the
         * two-argument overload.
         */
        @Override
        public void onBindViewHolder(FrameHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateItemState(position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot holds the no-frame entry, so an empty repository still shows one
            // item.
            return frameList.size() + 1;
        }

        private void refreshItems() {
            // Every row is refreshed because a new selection can move the check mark between any
            // two rows.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView thumbnail;
        private ImageView checkMark;
        private DownloadProgressView progressView;
        /**
         * This is null while bound to position 0; otherwise it is the frame at position - 1.
         */
        private MediaRecord frame;

        public FrameHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.thumbnail);
            checkMark = itemView.findViewById(IdRes.checkMark);
            progressView = itemView.findViewById(IdRes.progressView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String id, long progress, long total) {
            // Holders are recycled, so each callback first checks that its id is the title bound
            // here. Example: progress 512 of total 2048 shows 0.25.
            if (frame != null && frame.getTitle() != null && frame.getTitle().equals(id)) {
                progressView.setState(2);
                progressView.setProgress((float) progress / (float) total);
            }
        }

        @Override
        public void onStart(String id) {
            if (frame != null && frame.getTitle() != null && frame.getTitle().equals(id)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onStateChanged(String id, int state) {
            if (frame != null && frame.getTitle() != null && frame.getTitle().equals(id)) {
                // State 2 resets the view and shows DownloadManager's failure message. State 0
                // shows view state 3 while DownloadHelper.prepare runs. Any other state resets the
                // view to 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showFailure(activity);
                } else if (state == 0) {
                    progressView.setState(3);
                    // The frame is captured now because the holder may be rebound to another frame
                    // before the callback arrives.
                    final MediaRecord preparedFrame = frame;
                    DownloadHelper.prepare(frame.getAlbum(), frame.getGenre(), new DownloadHelper.Callback() {
                        @Override
                        public void onSuccess() {
                            // The callback stops unless checkState(1) holds and DownloadTracker
                            // still tracks this title.
                            if (!checkState(1) || !DownloadTracker.getInstance().isTracked(id)) {
                                return;
                            }
                            // Setting the bitmap and refreshing the adapter touch views, which
                            // Android allows only on the main thread, so the work goes through
                            // MainThreadExecutor.
                            MainThreadExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    selectedFrame = preparedFrame;
                                    Bitmap photo = activity.getCurrentBitmap();
                                    String dir = selectedFrame.getGenre() + File.separator;
                                    Bitmap icon = BitmapFactory.decodeFile(dir + selectedFrame.getThumbnailUrl());
                                    Bitmap cornerMask = BitmapFactory.decodeFile(selectedFrame.getGenre() + File.separator + selectedFrame.getArtist());
                                    // This is the same composition as the tap path and PanelTabs:
                                    // the thumbnail-url file and the artist file from the genre
                                    // directory, merged with the current photo.
                                    Bitmap framed = BitmapMerger.merge(photo, icon, cornerMask);
                                    fitView.setBitmap(framed, true);
                                    frameAdapter.refreshItems();
                                }
                            });
                        }
                    });
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Position 0 binds a null frame, so this clears the selection and restores the
            // unframed photo.
            if (getAdapterPosition() == 0) {
                selectedFrame = frame;
                fitView.setBitmap(activity.getCurrentBitmap(), true);
            } else {
                int state = DownloadManager.getState(frame.getTitle(), frame.getAlbum());
                if (state == 2 || state == 1) {
                    return;
                }
                // A download needs a network connection. The holder passes itself as listener, so
                // its callbacks drive this row's progress view.
                if (state == 0) {
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds2.noNetwork, 500);
                        return;
                    }
                    progressView.setState(1);
                    DownloadManager.start(frame.getTitle(), frame.getAlbum(), true, this);
                    return;
                }
                // The frame is not applied until DownloadHelper reports it prepared; the tap does
                // nothing in that case.
                if (!DownloadHelper.isPrepared(frame.getAlbum(), frame.getGenre())) {
                    return;
                }
                // A second tap on the selected frame opens the frame editor.
                if (selectedFrame == frame) {
                    if (frameEditTool == null) {
                        frameEditTool = new FrameEditTool(activity, fitView);
                    }
                    frameEditTool.setBrushTab(brushTab);
                    frameEditTool.show(frame);
                    return;
                }
                // The early returns above skip refreshItems, so only this path and the no-frame
                // path move the check marks.
                selectedFrame = frame;
                Bitmap photo = activity.getCurrentBitmap();
                String dir = selectedFrame.getGenre() + File.separator;
                Bitmap icon = BitmapFactory.decodeFile(dir + selectedFrame.getThumbnailUrl());
                Bitmap cornerMask = BitmapFactory.decodeFile(selectedFrame.getGenre() + File.separator + selectedFrame.getArtist());
                Bitmap framed = BitmapMerger.merge(photo, icon, cornerMask);
                fitView.setBitmap(framed, true);
            }
            frameAdapter.refreshItems();
        }

        public void bindItem(int position) {
            if (position == 0) {
                frame = null;
                thumbnail.setBackgroundResource(DrawableRes.noneItemBackground);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, thumbnail);
                thumbnail.setImageResource(DrawableRes.noneIcon);
                checkMark.setBackgroundResource(DrawableRes.noneCheckBackground);
                checkMark.setImageDrawable(null);
            } else {
                // position - 1 skips the no-frame slot; for example, position 3 shows frameList
                // index 2.
                frame = frameList.get(position - 1);
                thumbnail.setBackground(null);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.load(activity, frame.getPath(), thumbnail);
                checkMark.setBackgroundResource(DrawableRes.checkBackground);
                checkMark.setImageResource(DrawableRes.checkIcon);
            }
            updateItemState(position);
        }

        public void updateItemState(int position) {
            if (position == 0) {
                progressView.setVisibility(View.GONE);
            } else {
                int state = DownloadManager.getState(frame.getTitle(), frame.getAlbum());
                progressView.setState(state);
                // This registers the holder for the bound title, so later callbacks for that title
                // reach the row now showing it.
                DownloadManager.addListener(frame.getTitle(), this);
                if (state == 3) {
                    progressView.setVisibility(View.GONE);
                    // In state 3 the progress view is hidden. DownloadHelper.prepareQuietly runs
                    // for the album only when the genre path does not exist.
                    if (!FileUtils.exists(frame.getGenre())) {
                        DownloadHelper.prepareQuietly(frame.getAlbum(), frame.getGenre());
                    }
                } else {
                    progressView.setVisibility(View.VISIBLE);
                }
            }
            // For position 0 the frame is null, so the no-frame entry shows its check mark
            // whenever nothing is selected.
            if (selectedFrame == frame) {
                checkMark.setVisibility(View.VISIBLE);
            } else {
                checkMark.setVisibility(View.GONE);
            }
        }
    }
}
