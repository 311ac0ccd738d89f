/*
 * Lists poster templates in a grid, 4 columns in portrait and 6 in landscape, with one cell per
 * template and no empty cell. The chosen template is held by the DoodlePosterFragment found in the
 * activity's fragment container during onAttach, and each cell reads and writes it there. Each row
 * holder listens for downloads of its template's path, so a tap downloads, unzips and then applies
 * the template. Check marks are redrawn by a "check" payload sent to every row after a selection
 * made here, on resume and on each SetPosterEvent.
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

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.TemplateBean;
import com.android.theme.model.DownloadProgressView;

import app.ui.SpacingDecoration;

import app.photoeditor.dialog.TemplateDownloadDialog;

import doodle.DoodlePosterFragment;

import resource.DownloadHelper;
import download.DownloadTracker;
import resource.UrlConstants;

import downloader.DownloadListener;
import downloader.DownloadListeners;

import event.SetPosterEvent;

import util.FileLister;
import files.UnzipHelper;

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

public class TemplateFragment extends BaseFragment {

    private TemplateAdapter adapter;
    private RecyclerView recyclerView;
    private List<TemplateBean.Template> templates;
    /**
     * Must be a DoodlePosterFragment or the cast in onAttach fails; every holder relies on it to
     * read and set the template.
     */
    private DoodlePosterFragment posterFragment;
    private TemplateDownloadDialog downloadDialog;

    public static TemplateFragment newInstance(ArrayList<TemplateBean.Template> templates) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle bundle = new Bundle();
        // Stored under "key_template", the key onInitView reads back from the arguments.
        bundle.putParcelableArrayList("key_template", templates);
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
        templates = getArguments().getParcelableArrayList("key_template");
        recyclerView = rootView.findViewById(IdRes.recycler_view);
        // hostActivity is already set here because onAttach runs before the view is created.
        int column = ScreenUtils.isLandscape(hostActivity) ? 6 : 4;
        int spacing = DensityUtils.dp2px(hostActivity, 4.0f);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, column);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new TemplateAdapter(hostActivity);
        recyclerView.setAdapter(adapter);
        adapter.setTemplates(templates);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the inherited hostActivity with the context cast to PhotoEditorActivity, so
        // this fragment can only attach to that activity.
        hostActivity = (PhotoEditorActivity) context;
        posterFragment = (DoodlePosterFragment) ((BaseActivity) hostActivity).getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The selection may have changed while this fragment was paused, so every check mark is
        // redrawn.
        adapter.refreshCheck();
    }

    @Subscribe
    public void onSetPoster(SetPosterEvent event) {
        // Any SetPosterEvent redraws the check marks; the event's contents are not read.
        adapter.refreshCheck();
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        private LayoutInflater inflater;
        private List<TemplateBean.Template> templates;
        private Drawable checkDrawable;

        public TemplateAdapter(Activity context) {
            this.inflater = context.getLayoutInflater();
            // One check drawable is shared by all rows and set as the foreground of the selected
            // row.
            checkDrawable = ContextCompat.getDrawable(hostActivity, DrawableRes.check_foreground);
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(inflater.inflate(LayoutRes.item_template, parent, false));
        }

        public void setTemplates(List<TemplateBean.Template> templates) {
            this.templates = templates;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            // Positions map one to one onto templates, with no leading empty cell.
            holder.bind(templates.get(position));
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind with thumbnail and state; the "check"
            // payload only refreshes state, so thumbnails are not reloaded.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.refreshState();
        }

        private void refreshCheck() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setTemplates has run.
            return templates == null ? 0 : templates.size();
        }

    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout frameLayout;
        private ImageView thumbView;
        private DownloadProgressView progressView;
        private TemplateBean.Template template;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(IdRes.item_layout);
            thumbView = itemView.findViewById(IdRes.item_image);
            progressView = itemView.findViewById(IdRes.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onStart(String url) {
            // Holders are recycled and listeners are keyed by path, so only callbacks for the
            // template this holder shows now are applied.
            if (template != null && template.getDownloadPath().equals(url)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onProgress(String url, long progress, long speed) {
            if (template != null && template.getDownloadPath().equals(url)) {
                progressView.setState(2);
                progressView.setProgress((float) progress / speed);
            }
        }

        @Override
        public void onComplete(final String url, int error) {
            if (template != null && template.getDownloadPath().equals(url)) {
                // Error 2 resets the view to state 0 and shows a download error, error 0 sets
                // state 3 and unzips, and any other value just resets to state 0.
                if (error == 2) {
                    progressView.setState(0);
                    DownloadHelper.showDownloadError(hostActivity);
                } else if (error == 0) {
                    progressView.setState(3);
                    // Kept in a final local so the callback applies the template that finished
                    // even if this holder is rebound meanwhile.
                    final TemplateBean.Template downloaded = template;
                    UnzipHelper.unzip(template.getSavePath(), template.getUnzipPath(), new UnzipHelper.Callback() {
                        @Override
                        public void onSuccess() {
                            // The finished template is applied only while the fragment is visible
                            // and the URL is still tracked, and the work is posted to the main
                            // thread.
                            if (isVisible() && DownloadTracker.getInstance().isTracked(url)) {
                                MainThreadExecutor.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        posterFragment.setTemplate(downloaded);
                                        // Redrawn right after setTemplate so the check mark moves
                                        // to the applied template at once.
                                        adapter.refreshCheck();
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
            // There is no built-in case here: every template goes through its download state.
            int state = DownloadHelper.getState(template.getDownloadPath(), template.getSavePath());
            // Taps in states 1 and 2 take no action, so repeated taps cannot start a second
            // download from this row.
            if (state == 2 || state == 1) {
                //downloading or waiting
            } else if (state == 0) {
                if (NetworkUtils.isConnected(hostActivity)) {
                    // The dialog appears only when the launcher flag is set, but the download
                    // below starts either way.
                    if (PhotoEditorLauncher.enabled) {
                        downloadDialog = TemplateDownloadDialog.newInstance(template);
                        downloadDialog.show(((BaseActivity) hostActivity).getSupportFragmentManager(), downloadDialog.getTag());
                    }
                    // The row is switched to state 1 before the download call, so it shows
                    // feedback before onStart arrives.
                    progressView.setState(1);
                    DownloadHelper.download(template.getDownloadPath(), template.getSavePath(), true, this);
                } else {
                    ToastUtils.show(hostActivity, StringRes.network_unavailable, 500);
                }
            } else if (UnzipHelper.checkUnzipped(template.getSavePath(), template.getUnzipPath())) {
                posterFragment.setTemplate(template);
                adapter.refreshCheck();
            }
        }

        public void bind(TemplateBean.Template template) {
            this.template = template;
            // The preview address is BASE_URL followed by the template's preview path, drawn with
            // rounded corners.
            ImageLoader.loadRounded(hostActivity, UrlConstants.BASE_URL + template.getPreview(), thumbView, 8);
            // A downloaded template in state 3 whose unzip folder is missing is extracted here, so
            // a lost unzip is redone when the row is shown.
            if (DownloadHelper.getState(template.getDownloadPath(), template.getSavePath()) == 3
                    && !FileLister.exists(template.getUnzipPath())) {
                UnzipHelper.startUnzip(template.getSavePath(), template.getUnzipPath());
            }
            refreshState();
        }

        public void refreshState() {
            int state = DownloadHelper.getState(template.getDownloadPath(), template.getSavePath());
            progressView.setState(state);
            // This runs on every bind and every "check" refresh, which keeps the holder registered
            // for the path of the template it now shows.
            DownloadListeners.addListener(template.getDownloadPath(), this);
            // State 3 hides the progress view; every other state keeps it visible.
            if (state == 3) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            // Compared with equals against the poster fragment's template, so equal objects count
            // as selected, not only the same object.
            if (template.equals(posterFragment.getTemplate())) {
                frameLayout.setForeground(adapter.checkDrawable);
            } else {
                frameLayout.setForeground(null);
            }
        }
    }
}
