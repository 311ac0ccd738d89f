/*
 * Lets the user pick images to download from a list passed in the intent under
 * "key_download_image_list", shown as a 4-column grid. Tapping a cell toggles that file in the
 * shared selectedFiles list, which every view holder reads when it binds and writes when it is
 * tapped. The toolbar title shows the selected count, and the select-all control swaps between
 * selecting everything and clearing the selection. The download button hands the selection to
 * DownloadManager on a worker thread and closes the screen.
 */
package com.prisario.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.util.ThemeDrawables;
import app.download2.DownloadManager;
import app.fileutils.AppUtils;

import com.android.ijoysoftlib.base.BaseActivity;
import com.android.webviewlib.entity.DownloadFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.google.android.material.R;
import com.prisario.browser.activity.base.WebBaseActivity;

import decor.SpacingDecoration;

import app.util2.DensityUtils;
import util.ListUtils;

import theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SelectDownloadActivity extends WebBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout selectAllLayout;
    private AppCompatImageView selectAllIcon;
    private TextView selectAllText;
    private LinearLayout downloadButton;
    private ImageAdapter imageAdapter;

    /**
     * The adapter and holders read and change this list directly. contains and remove match
     * entries through DownloadFile's equals.
     */
    public List<DownloadFile> selectedFiles;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar_0aec);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title starts with a count of 0 and is reformatted after every selection change.
        toolbar.setTitle(String.format(getString(R.string.string7f12091b), 0));
        selectAllLayout = findViewById(R.id.selectAllLayout);
        selectAllLayout.setOnClickListener(this);
        selectAllIcon = findViewById(R.id.selectAllIcon_0919);
        selectAllText = findViewById(R.id.selectAllText_091a);
        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(this);

        selectedFiles = new ArrayList<>();

        RecyclerView recyclerView = findViewById(R.id.forecastList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.addItemDecoration(new SpacingDecoration(DensityUtils.dpToPx(this, 4.0F)));
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImageAdapter(this);
        recyclerView.setAdapter(imageAdapter);

        Intent intent = getIntent();
        if (intent != null) {
            // The list goes through setFiles, which copies it into the adapter's own list.
            ArrayList<DownloadFile> objs = intent.getParcelableArrayListExtra("key_download_image_list");
            imageAdapter.setFiles(objs);
        }
    }

    @Override
    public void applyWindowStyle() {
        super.applyWindowStyle();
        ThemeManager.getInstance().applyToolbarTheme(toolbar);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_download;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.selectAllLayout) {
            // If everything is selected, the selection is cleared; otherwise every file is
            // selected. For example, with 3 files and 3 selected, tapping clears the selection;
            // with 2 selected, all 3 become selected.
            if (selectedFiles.size() == imageAdapter.getItemCount()) {
                selectedFiles.clear();
            } else {
                selectedFiles.clear();
                selectedFiles.addAll(imageAdapter.getSelectedFiles());
            }
            toolbar.setTitle(String.format(getString(R.string.string7f12091b), selectedFiles.size()));
            updateSelectAllView();
            // A full rebind is needed because each cell reads its checked state from selectedFiles
            // when it binds.
            imageAdapter.notifyDataSetChanged();
        } else if (vid == R.id.downloadButton) {
            // Downloads start off the main thread while finish() runs without waiting.
            // The worker iterates a copy taken here, so later changes to selectedFiles do not
            // affect it.
            final List<DownloadFile> toDownload = new ArrayList<>(selectedFiles);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The permission request runs on the worker thread, before any download
                    // starts.
                    AppUtils.requestNotificationPermission(SelectDownloadActivity.this);
                    for (DownloadFile file : toDownload) {
                        DownloadManager.getInstance().startDownload(file.getUrl(), file.getFileName(), file.getMediaType());
                    }
                }
            }).start();
            finish();
        }
    }

    private void updateSelectAllView() {
        // With no files, 0 equals 0, so an empty grid shows the all-selected icon and text.
        boolean selectedAll = selectedFiles.size() == imageAdapter.getItemCount();
        selectAllIcon.setImageResource(selectedAll ? R.drawable.drawable7f080321 : R.drawable.drawable7f0803a2);
        selectAllIcon.setColorFilter(selectedAll ? ThemeManager.getInstance().getAccentColor() : ThemeManager.getInstance().getTextColorTertiary());
        selectAllText.setText(selectedAll ? R.string.string7f12024c : R.string.string7f120903);
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Activity activity;
        private final List<DownloadFile> files;

        public ImageAdapter(Activity activity) {
            this.activity = activity;
            files = new ArrayList<>();
        }

        /**
         * Returns the adapter's whole file list, which select-all copies into selectedFiles.
         */
        public List<DownloadFile> getSelectedFiles() {
            return files;
        }

        /**
         * Files are copied into a list the adapter owns. When ListUtils.size reports none, the
         * grid stays empty.
         */
        public void setFiles(List<DownloadFile> files) {
            this.files.clear();
            if (ListUtils.size(files) > 0) {
                this.files.addAll(files);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(activity, activity.getLayoutInflater().inflate(R.layout.activity_select_download_021f, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ImageViewHolder) {
                // The range check skips binding for a position outside the current list.
                if (position >= 0 && position < ListUtils.size(files)) {
                    ((ImageViewHolder) holder).bindFile(files.get(position));
                }
            }
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Activity activity;
        private final AppCompatImageView image;
        private final AppCompatCheckBox checkBox;
        private final FrameLayout checkMask;
        private DownloadFile file;

        public ImageViewHolder(Activity activity, View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.activity = activity;
            image = itemView.findViewById(R.id.image);
            checkBox = itemView.findViewById(R.id.checkBox);
            checkMask = itemView.findViewById(R.id.checkMask);
        }

        @Override
        public void onClick(View v) {
            // Toggles membership in the shared list and updates this cell's check box and mask
            // directly, without rebinding the adapter.
            if (selectedFiles.contains(file)) {
                checkBox.setChecked(false);
                checkMask.setVisibility(View.GONE);
                selectedFiles.remove(file);
            } else {
                checkBox.setChecked(true);
                checkMask.setVisibility(View.VISIBLE);
                selectedFiles.add(file);
            }
            updateSelectAllView();
            toolbar.setTitle(String.format(getString(R.string.string7f12091b), selectedFiles.size()));
        }

        public void bindFile(DownloadFile file) {
            this.file = file;
            ThemeDrawables.setToggleCheckBox(activity, checkBox, false);
            // Checked state comes from selectedFiles and not from the holder, so a recycled holder
            // shows the state of the file it is bound to now.
            if (selectedFiles.contains(this.file)) {
                checkBox.setChecked(true);
                checkMask.setVisibility(View.VISIBLE);
            } else {
                checkBox.setChecked(false);
                checkMask.setVisibility(View.GONE);
            }
            // Glide refuses to start a load for a destroyed activity, so the image load is skipped
            // once the host has been destroyed.
            if (activity instanceof BaseActivity && !((BaseActivity) activity).isDestroyed()) {
                Glide.with(activity).load(file.getUrl())
                        .placeholder(R.drawable.drawable7f0803e8)
                        .error(R.drawable.drawable7f0803e8)
                        .priority(Priority.HIGH)
                        .centerCrop().dontAnimate()
                        .into(image);
            }
        }
    }
}
