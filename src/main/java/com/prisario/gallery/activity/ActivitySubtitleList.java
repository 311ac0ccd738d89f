/*
 * Lists subtitle files for the video passed in the launching intent, filters them by a typed
 * keyword, and applies the one the user taps. The spinner picks the source. Position 0 asks
 * SubtitleFiles for subtitles tied to the video. Any other position merges media-store subtitles
 * with the files in the subtitle download folder. Loading runs on a pool thread behind a loading
 * dialog, then updateList hands the result to the adapter on the UI thread, and the adapter
 * re-applies the current keyword. A tap writes the chosen path into the entity, saves it off the
 * UI thread in the hidden or normal database, posts change events and closes the screen.
 */
package com.prisario.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.ui.StoragePaths;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.subtitle.entity.FolderFile;
import com.prisario.gallery.view.CustomSpinner;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import res.R;

import app.data.ImageDatabase;
import app.database3.HideDbManager;
import concurrent.ThreadPools;
import videoplayer.PlayerManager;
import events.SubtitleChangeEvent;
import theme.Theme;
import theme.ThemeManager;
import dialog.LoadingDialog;
import event.DataEvent;
import org.greenrobot.eventbus.EventBus;
import subtitle.SubtitleFiles;
import common.ActivityUtils;
import util.IntentUtils;
import util.KeyboardUtils;
import app.util.StatusBarUtils;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own text watcher for the search box, its own item listener for the source spinner
 * and its own click listener for the clear button; every later step assumes entity was read from
 * the intent.
 */
public class ActivitySubtitleList extends BaseActivity
        implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private ImageView clearButton;
    private CustomSpinner spinner;
    private EditText searchEdit;
    private SubtitleAdapter adapter;
    private ImageEntity entity;

    /**
     * Dismisses the loading dialog, both when results arrive and in onDestroy, so the dialog does
     * not outlive the screen.
     */
    private void releaseTask() {
        LoadingDialog.dismiss();
    }

    // Colors the first case-insensitive match of the (lower-case) key in the title
    public static CharSequence highlightKeyword(String title, String key, int color) {
        // The key must already be lower-case, because only the title is lower-cased here;
        // afterTextChanged lower-cases it. Example: title "Movie.EN.srt", key "en" gives
        // startIndex 6, endIndex 8, and the span colors "EN".
        if (StringUtils.isEmpty(key))
            return title;
        int startIndex = title.toLowerCase().indexOf(key);
        int endIndex = key.length() + startIndex;
        int textLength = title.length();
        // A missing key gives startIndex -1 and fails the first test. The end test keeps the span
        // inside the original title, whose length can differ from its lower-cased copy.
        if (startIndex >= 0 && startIndex < endIndex && endIndex <= textLength) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(color),
                    startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }
        return title;
    }

    /**
     * Stores the entity under "KEY_VIDEO", the same extra interceptBeforeSetContentView reads
     * back.
     */
    public static void open(Context context, ImageEntity entity) {
        Intent intent = new Intent(context, ActivitySubtitleList.class);
        intent.putExtra("KEY_VIDEO", entity);
        IntentUtils.startActivity(context, intent);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Empty input becomes "", and the filter then keeps every item with a title, because
        // contains("") is true.
        String keyword =  StringUtils.isTextEmpty(editable) ? "" : editable.toString().toLowerCase();
        clearButton.setVisibility(TextUtils.isEmpty(keyword) ? View.GONE : View.VISIBLE);
        // Re-filters the full loaded list on every change to the text.
        adapter.filter(keyword);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * The adapter and spinner must be assigned before loadData runs: loadData reads the spinner
     * selection, and its callback calls adapter.setItems.
     */
    @Override
    protected void bindView(View view, Bundle bundle) {
        findViewById(R.id.sub_toolbar_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.sub_toolbar_select_srt).setOnClickListener(this::openSubtitleBrowser);
        GalleryRecyclerView recyclerView = view.findViewById(R.id.sub_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SubtitleAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(findViewById(R.id.sub_list_empty));
        searchEdit = view.findViewById(R.id.sub_search_edit);
        searchEdit.setHint(R.string.subtitle_search_hint);
        searchEdit.addTextChangedListener(this);
        clearButton = view.findViewById(R.id.sub_search_clear);
        clearButton.setOnClickListener(this);
        spinner = view.findViewById(R.id.sub_source_spinner);
        spinner.setEntriesResourceId(R.array.subtitle_source);
        spinner.setOnItemClickListener(this);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_subtitle_list;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle bundle) {
        // Without an entity in the intent the method returns true before any window setup, and the
        // rest of the screen expects entity to be non-null.
        if (getIntent() != null)
            entity = getIntent().getParcelableExtra("KEY_VIDEO");
        if (entity == null)
            return true;
        ActivityUtils.initWindow(this);
        StatusBarUtils.setLightMode(this, false);
        setNavigationBar(Color.BLACK, false);
        return super.interceptBeforeSetContentView(bundle);
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    public void loadData() {
        // The selection is read on the UI thread before the work moves to the pool. Index 0 means
        // the video's own subtitles.
        int index = spinner.getSelection();
        showProgress();
        Context applicationContext = getApplicationContext();
        ThreadPools.getPrimaryExecutor().execute(() -> {
            List<FolderFile> allSubtitles;
            if (index == 0) {
                allSubtitles = SubtitleFiles.getVideoSubtitles(entity);
            } else {
                allSubtitles = SubtitleFiles.getMediaSubtitles(applicationContext);
                List<FolderFile> downloadedSubtitles = SubtitleFiles.getFolderSubtitles(StoragePaths.getSubtitlePath());
                // Moves downloaded files to the end of the list without duplicates, matched
                // through FolderFile equality. Example: media [a, b] and downloaded [b, c] become
                // [a], then [a, b, c].
                allSubtitles.removeAll(downloadedSubtitles);
                allSubtitles.addAll(downloadedSubtitles);
            }
            // The list is handed back to the UI thread because the adapter and dialog may only be
            // touched there.
            runOnUiThread(() -> updateList(allSubtitles));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2023 is the request code openSubtitleBrowser uses, so a successful pick in the browser
        // also closes this list.
        if (requestCode == 2023 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sub_search_clear) {
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        releaseTask();
        if (KeyboardUtils.isShowing(searchEdit, this)) {
            KeyboardUtils.hide(searchEdit, this);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Any spinner choice reloads the list from the newly selected source.
        loadData();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    private void onBackClick(View view) {
        if (KeyboardUtils.isShowing(searchEdit, this))
            KeyboardUtils.hide(searchEdit, this);
        onBackPressed();
    }

    private void openSubtitleBrowser(View view) {
        ActivitySubtitleBrowser.startForResult(this, entity, 2023);
    }

    private void updateList(List<FolderFile> files) {
        // The background load can finish after the activity is gone; the check skips the dialog
        // and adapter updates in that case.
        if (!isDestroyed()) {
            releaseTask();
            adapter.setItems(files);
        }
    }

    private void showProgress() {
        LoadingDialog.show(this);
    }

    /**
     * allItems holds the last loaded list and filteredItems the shown subset. keyword is kept so
     * setItems can re-apply it and binding can highlight it.
     */
    private class SubtitleAdapter extends RecyclerView.Adapter<SubtitleHolder> {

        private final List<FolderFile> filteredItems;
        private final LayoutInflater inflater;
        private List<FolderFile> allItems;
        private String keyword = "";
        private final Theme theme;

        public SubtitleAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.filteredItems = new ArrayList<>();
            this.theme = ThemeManager.getInstance().getTheme();
        }

        @Override
        public int getItemCount() {
            return filteredItems != null
                ? filteredItems.size()
                : 0;
        }

        @Override
        public long getItemId(int i) {
            // Ids are the list positions, so they change whenever filtering changes.
            return i;
        }

        @Override
        public void onBindViewHolder(SubtitleHolder holder, int position) {
            FolderFile subtitle = filteredItems.get(position);
            holder.titleView.setText(highlightKeyword(
                    subtitle.getTitle(),
                    keyword, theme.getHighlightColor()));
            holder.pathView.setText(subtitle.getPath());
            holder.file = subtitle;
        }

        @Override
        public SubtitleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.subtitle_item, parent, false);
            return new SubtitleHolder(view);
        }

        public void setItems(List<FolderFile> files) {
            this.allItems = files;
            // Re-applies the stored keyword, so text typed while loading still filters the new
            // data.
            filter(keyword);
        }

        public void filter(String keyword) {
            this.keyword = keyword;
            filteredItems.clear();
            if (allItems != null) {
                for (FolderFile item : allItems) {
                    // Items with a null title are always dropped, even when the keyword is empty.
                    if (item.getTitle() != null &&
                            item.getTitle().toLowerCase().contains(keyword)) {
                        filteredItems.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * file is set on each bind, so a click always acts on the row as currently shown.
     */
    private class SubtitleHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        FolderFile file;
        TextView pathView;
        TextView titleView;

        public SubtitleHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.sub_item_title);
            this.pathView = view.findViewById(R.id.sub_item_path);
            itemView.setOnClickListener(this);
        }

        /**
         * Runs on the UI thread after the save. It points the player at the updated entity, posts
         * both change events, and closes the list.
         */
        private void applySubtitle() {
            PlayerManager.getInstance().setVideo(
                    entity);
            EventBus.getDefault().post(new SubtitleChangeEvent());
            EventBus.getDefault().post(DataEvent.create(0));
            finish();
        }

        private void saveAndApply() {
            // Hidden entities are stored through HideDbManager, others through ImageDatabase.
            if (entity.isHidden()) {
                HideDbManager.getInstance().updateSubtitle(entity);
            } else {
                ImageDatabase.getInstance().updateSubtitle(entity);
            }
            // The save runs on a pool thread, so the player update, the events and finish are
            // posted back to the UI thread.
            runOnUiThread(this::applySubtitle);
        }

        @Override
        public void onClick(View view) {
            if (KeyboardUtils.isShowing(searchEdit, ActivitySubtitleList.this)) {
                KeyboardUtils.hide(searchEdit, ActivitySubtitleList.this);
            }
            // The entity is changed on the UI thread before the background save reads it; a new
            // file starts with offset 0 and index 0.
            entity.setSubtitlePath(file.getFilePath());
            entity.setSubtitleOffset(0);
            entity.setSubtitleIndex(0);
            ThreadPools.getPrimaryExecutor().execute(
                    this::saveAndApply);
        }
    }
}
