/*
 * Lists media folders and lets the user exclude or include each one. The folders are queried on a
 * background thread into the mediaSets field, which onDataLoaded hands to ScanListAdapter before
 * switching between the list and the empty view. Each row shows the folder name, struck through
 * when excluded, and a toggle. Tapping the toggle updates the database first and flips the
 * in-memory flag only if that succeeds.
 */
package com.prisario.music.activity.video;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.mediaplayer.view.commen.CustomToolbarLayout;
import com.prisario.mediaplayer.view.recycle.MusicRecyclerView;
import com.prisario.music.activity.base.BaseActivity;

import app.res.DrawableRes;
import app.res.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.database4.MediaDataFacade;
import app.emptystate.EmptyStateController;
import app.playback.PlaybackController;
import theme.ThemeManager;

import java.util.List;

import util.ListUtils;

public class ManagerScanListActivity extends BaseActivity {

    private CustomToolbarLayout toolbarLayout;
    private MusicRecyclerView recyclerView;
    private ScanListAdapter scanAdapter;
    /**
     * Filled by loadDataInBackgroundThread; onDataLoaded reads this field rather than its newData
     * argument.
     */
    private List<MediaSet> mediaSets;
    private EmptyStateController stateView;

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        toolbarLayout = findViewById(IdRes.toolbar_layout);
        toolbarLayout.setupToolbar(this, getString(StringRes.scan_list_title));
        recyclerView = findViewById(IdRes.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter can be created with a null list because getItemCount treats null as empty
        // until setMediaSets supplies the loaded folders.
        scanAdapter = new ScanListAdapter(mediaSets, this);
        recyclerView.setAdapter(scanAdapter);
        stateView = new EmptyStateController(recyclerView, (ViewStub) view.findViewById(IdRes.empty_stub));
        stateView.setDescription(getString(StringRes.empty_list_hint));
        stateView.setImageEnabled(true);
        stateView.setImageRes(DrawableRes.ic_empty_folder);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.activity_manager_scan_list;
    }

    @Override
    protected Object loadDataInBackgroundThread(Object oldData) {
        mediaSets = MediaDataFacade.queryMediaSets(1, 4, true);
        return mediaSets;
    }

    @Override
    protected void onDataLoaded(Object oldData, Object newData) {
        scanAdapter.setMediaSets(mediaSets);
        if (!ListUtils.isEmpty(mediaSets)) {
            stateView.showRecycler();
        } else stateView.showEmptyView();
    }

    public class ScanItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, toggleView;
        private MediaSet mediaSet;

        public ScanItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(IdRes.folder_name);
            toggleView = itemView.findViewById(IdRes.folder_toggle);
            toggleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The current excluded flag and the folder name go to setFolderVisible. Only when it
            // returns true is the local flag flipped, the list redrawn and the playback queue
            // notified, so a failed update leaves the row unchanged.
            if (MediaDataFacade.setFolderVisible(mediaSet.isExcluded(), mediaSet.getName())) {
                mediaSet.setExcluded(!mediaSet.isExcluded());
                scanAdapter.notifyDataSetChanged();
                PlaybackController.getInstance().notifyQueueChanged();
            }
        }

        public void bind(MediaSet mediaSet) {
            this.mediaSet = mediaSet;
            // Excluded folders are shown struck through
            if (mediaSet.isExcluded()) {
                SpannableString spannableString = new SpannableString(mediaSet.getName());
                StrikethroughSpan span = new StrikethroughSpan();
                spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameView.setText(spannableString);
            } else nameView.setText(mediaSet.getName());
            toggleView.setText(mediaSet.isExcluded() ? StringRes.include_folder : StringRes.exclude_folder);
            // The theme is applied first so it does not overwrite the toggle colour set next:
            // accent for excluded folders, secondary for included ones.
            ThemeManager.getInstance().applyTheme(itemView);
            toggleView.setTextColor(mediaSet.isExcluded() ? ThemeManager.getInstance().getTheme().getAccentColor() : ThemeManager.getInstance().getTheme().getSecondaryColor());
        }
    }

    public class ScanListAdapter extends RecyclerView.Adapter<ScanItemViewHolder> {

        private Context context;
        /**
         * Kept separately from the activity's field; setMediaSets replaces this reference and
         * redraws the list.
         */
        private List<MediaSet> mediaSets;

        public ScanListAdapter(List<MediaSet> mediaSets, Context context) {
            this.mediaSets = mediaSets;
            this.context = context;
        }

        public void setMediaSets(List<MediaSet> mediaSets) {
            this.mediaSets = mediaSets;
            notifyDataSetChanged();
        }

        /**
         * Returns the default type, so every row uses the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public ScanItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScanItemViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_manager_scan_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ScanItemViewHolder holder, int position) {
            holder.bind(mediaSets.get(position));
        }

        @Override
        public int getItemCount() {
            return mediaSets == null ? 0 : mediaSets.size();
        }
    }
}
