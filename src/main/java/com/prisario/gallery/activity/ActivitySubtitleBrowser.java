/*
 * Lets the user browse storage for a subtitle file for the video passed under the "KEY_VIDEO"
 * extra. FolderNavigator holds the current folder and its children, and onDataChanged redraws the
 * title and the list after each move. Opening a folder saves the parent's scroll position keyed by
 * depth, and back restores and removes that entry, or leaves the screen at the top level. Picking
 * a file sets the subtitle on the video and writes it to the privacy or main database on a
 * background executor. Back on the UI thread it updates the player, posts events and finishes with
 * RESULT_OK.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.FolderNavigator;
import app.browser.SubtitleBrowserConfig;
import app.data.ImageDatabase;
import app.database3.HideDbManager;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.StringIds;
import app.res.StringIds2;
import app.segment.Range;
import events.SubtitleChangeEvent;
import common.DialogUtils;
import util.Logger;
import app.util.StatusBarUtils;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.entity.FolderFile;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import concurrent.ThreadPools;

import videoplayer.PlayerManager;

import java.util.List;

public class ActivitySubtitleBrowser extends BaseActivity {

    private GalleryRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SubtitleFolderAdapter folderAdapter;
    private TextView titleText;
    private TextView subtitleText;
    private FolderNavigator navigator;
    private ImageEntity videoEntity;
    /**
     * Keyed by folder depth. The Range fields are reused, with start as the first visible position
     * and end as the top pixel offset of the first child.
     */
    private final SparseArray<Range> scrollStates = new SparseArray<>();

    private class SubtitleFolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView iconView;
        TextView nameView;
        FolderFile folderFile;

        SubtitleFolderViewHolder(View view) {
            super(view);
            iconView = view.findViewById(IdRes.itemIcon);
            nameView = view.findViewById(IdRes.itemName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // folderFile is set by bindFolderFile before any click can reach this holder.
            if (folderFile.isDirectory()) {
                // The scroll state is read after openFolder but before onDataChanged, while the
                // list still shows the parent's items. If the folder cannot be opened, nothing
                // happens.
                if (navigator.openFolder(folderFile, true)) {
                    // Remember the scroll position of the parent level to restore it on back
                    Range range = new Range();
                    range.start = layoutManager.findFirstVisibleItemPosition();
                    View view = recyclerView.getChildAt(0);
                    // An empty list has no child, so the offset falls back to 0.
                    range.end = view != null ? view.getTop() : 0;
                    // Stored under the parent's depth; opening a depth-2 folder saves under key 1,
                    // which onBackPressed reads on returning to depth 1.
                    scrollStates.put(folderFile.getDepth() - 1, range);
                    onDataChanged();
                }
            } else {
                videoEntity.setSubtitlePath(folderFile.getPath());
                // Offset and position are reset so the new subtitle does not inherit the previous
                // file's settings.
                videoEntity.setSubtitleOffset(0);
                videoEntity.setSubtitlePosition(0);
                // The database write runs off the UI thread.
                ThreadPools.getPrimaryExecutor().execute(this::applyInBackground);
            }
        }

        /**
         * Runs on the UI thread; the player and listeners get the updated entity before the
         * activity closes.
         */
        private void finishWithResult() {
            setResult(RESULT_OK);
            PlayerManager.getInstance().updateEntityInfo(videoEntity);
            EventBus.getDefault().post(new SubtitleChangeEvent());
            EventBus.getDefault().post(DataEvent.of(0));
            finish();
        }

        private void applyInBackground() {
            // Videos in privacy mode keep their subtitle in a separate database from the rest.
            if (videoEntity.isInPrivacy()) {
                HideDbManager.getInstance().updateSubtitle(videoEntity);
            } else {
                ImageDatabase.getInstance().updateSubtitle(videoEntity);
            }
            runOnUiThread(this::finishWithResult);
        }

        public void bindFolderFile(FolderFile folderFile) {
            this.folderFile = folderFile;
            // Depth 1 entries are storage roots and get a storage icon; deeper entries get a
            // folder or file icon.
            if (folderFile.getDepth() == 1) {
                if (folderFile.isInternalStorage()) {
                    iconView.setImageResource(DrawableRes.icInternalStorage);
                } else {
                    iconView.setImageResource(DrawableRes.icExternalStorage);
                }
            } else {
                if (folderFile.isDirectory()) {
                    iconView.setImageResource(DrawableRes.icFolder);
                } else {
                    iconView.setImageResource(DrawableRes.icFile);
                }
            }
            nameView.setText(folderFile.getName());
        }
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // The entity is the one placed under "KEY_VIDEO" by start or startForResult.
        if (getIntent() != null) {
            videoEntity = getIntent().getParcelableExtra("KEY_VIDEO");
        }
        // Without an entity it returns true before any window setup and without calling the base
        // implementation.
        if (videoEntity == null) return true;
        DialogUtils.setupWindow(this);
        StatusBarUtils.setStatusBarLight(this, false);
        setNavigationBar(Color.BLACK, false);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    /**
     * Same intent as start, but accepts any Activity.
     */
    public static void startForResult(android.app.Activity activity, ImageEntity entity, int requestCode) {
        Intent intent = new Intent(activity, ActivitySubtitleBrowser.class);
        intent.putExtra("KEY_VIDEO", entity);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return StringIds.activitySubtitleBrowser;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    public static void start(BaseActivity activity, ImageEntity videoEntity, int requestCode) {
        Intent intent = new Intent(activity, ActivitySubtitleBrowser.class);
        intent.putExtra("KEY_VIDEO", videoEntity);
        activity.startActivityForResult(intent, requestCode);
    }

    private class SubtitleFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final LayoutInflater inflater;

        SubtitleFolderAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        private List<FolderFile> items;

        @Override
        public int getItemCount() {
            // Reports 0 before the first setItems.
            return items != null ? items.size() : 0;
        }

        @Override
        public SubtitleFolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SubtitleFolderViewHolder(inflater.inflate(StringIds.itemSubtitleFolder, parent, false));
        }

        public void setItems(List<FolderFile> items) {
            this.items = items;
            // Redraws the whole list, because each folder change replaces the list outright.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SubtitleFolderViewHolder) holder).bindFolderFile(items.get(position));
        }
    }

    private void onDataChanged() {
        FolderFile current = navigator.getCurrentFolder();
        // Depth 0 is the root, which shows a fixed title and hides the path line.
        if (current.getDepth() == 0) {
            titleText.setText(StringIds2.rootFolderTitle);
            subtitleText.setVisibility(View.GONE);
        } else {
            titleText.setText(current.getName());
            subtitleText.setText(current.getPath());
            subtitleText.setVisibility(View.VISIBLE);
        }
        folderAdapter.setItems(navigator.getChildren());
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        findViewById(IdRes.back).setOnClickListener(this::onBackClicked);
        titleText = findViewById(IdRes.title);
        subtitleText = findViewById(IdRes.subtitle);
        // Needs videoEntity, which interceptBeforeSetContentView has already set at this point.
        navigator = new FolderNavigator(getApplicationContext(), new SubtitleBrowserConfig(videoEntity));

        recyclerView = findViewById(IdRes.recyclerView);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        folderAdapter = new SubtitleFolderAdapter(getLayoutInflater());

        recyclerView.setAdapter(folderAdapter);
        // Registers the view to show when the list has no items.
        recyclerView.setEmptyView(findViewById(IdRes.emptyView));
        // Fills the list with the navigator's starting folder.
        onDataChanged();
    }

    @Override
    public void onBackPressed() {
        // When there is no parent to return to, the default back handling runs instead.
        if (navigator.backToParent(navigator.getCurrentFolder())) {
            onDataChanged();
            int depth = navigator.getCurrentFolder().getDepth();
            if (Logger.debug) Log.e("ActivityBrowser", "back depth : " + depth);
            // Read after onDataChanged so the list already holds the parent's items. The entry is
            // deleted so a later visit to this depth does not reuse a stale position.
            Range range = scrollStates.get(depth, null);
            scrollStates.delete(depth);
            if (range != null) {
                // Restores both the item and its pixel offset, which puts the row back exactly
                // where it was.
                layoutManager.scrollToPositionWithOffset(range.start, range.end);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }
}
