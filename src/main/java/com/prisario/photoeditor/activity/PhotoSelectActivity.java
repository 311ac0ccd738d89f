/*
 * Loads every image from the configured image source on the IO pool and shows them in a
 * four-column grid once back on the UI thread. When the params allow at most one photo, a grid tap
 * sends that image straight to the parcelable callback. Otherwise taps fill a SelectedImageManager
 * that the thumbnail strip shares, up to the maximum count, and Done hands a copy of the selection
 * to the callback once it reaches the minimum. The manager's count callback keeps the "n/max"
 * label and the grid's check marks in step.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.browser.R;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.base.BaseEditorActivity;
import com.prisario.photoeditor.manager.IPhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.PhotoGridAdapter;
import app.adapter.SelectedImageManager;
import app.adapter.SelectedThumbAdapter;
import app.bridge.PhotoEditorLauncher;
import app.concurrent.ThreadPools;

/**
 * Photo picker of the editor: the gallery's images in a grid; with one photo allowed a tap picks
 * it, otherwise taps add to the selection strip and Done hands the selection to the callback,
 * which opens the screen named by the params' open tag.
 */
public class PhotoSelectActivity extends BaseEditorActivity implements PhotoGridAdapter.ImageActionListener,
        SelectedImageManager.SelectionChangeListener, View.OnClickListener {
    /**
     * Intent extra key under which launch stores the callback; bindView reads it back with the
     * same constant, so both sides must use it.
     */
    public static final String KEY_CALLBACK = "key_select_callback";

    private PhotoSelectParams params;
    private IPhotoSelectCallback callback;
    private final SelectedImageManager selectedImageManager = new SelectedImageManager();
    private PhotoGridAdapter gridAdapter;
    private SelectedThumbAdapter thumbAdapter;
    private TextView countView;

    /**
     * Starts the picker for a result with no transition animation; callback and params travel as
     * parcelable extras, and bindView closes the screen if either is missing.
     */
    public static void launch(Activity activity, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        intent.putExtra(KEY_CALLBACK, callback);
        intent.putExtra(PhotoSelectParams.TAG, params);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * openActivity and startForResult both delegate to launch unchanged.
     */
    public static void openActivity(Activity activity, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
        launch(activity, requestCode, callback, params);
    }

    public static void startForResult(Activity activity, int requestCode, IPhotoSelectCallback callback, PhotoSelectParams params) {
        launch(activity, requestCode, callback, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_select;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        // Both extras are required: without them the screen finishes before any listener or
        // adapter is set up.
        params = getIntent().getParcelableExtra(PhotoSelectParams.TAG);
        callback = getIntent().getParcelableExtra(KEY_CALLBACK);
        if (params == null || callback == null) {
            finish();
            return;
        }
        // A maximum of 1 or less means single pick: the grid adapter is built with multiple=false
        // and the bottom bar with count and Done is hidden.
        boolean multiple = params.getMaxPhotoCount() > 1;
        RecyclerView grid = findViewById(R.id.photo_select_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        gridAdapter = new PhotoGridAdapter(this, multiple, this);
        grid.setAdapter(gridAdapter);
        RecyclerView thumbs = findViewById(R.id.photo_select_thumbs);
        thumbs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new SelectedThumbAdapter(this, selectedImageManager);
        thumbs.setAdapter(thumbAdapter);
        countView = findViewById(R.id.photo_select_count);
        findViewById(R.id.photo_select_back).setOnClickListener(this);
        View done = findViewById(R.id.photo_select_done);
        done.setOnClickListener(this);
        findViewById(R.id.photo_select_bottom).setVisibility(multiple ? View.VISIBLE : View.GONE);
        selectedImageManager.setListener(this);
        // Called directly so the label reads "0/max" before any selection exists; gridAdapter is
        // already set by this point.
        onCountChanged(0);
        // Reading the whole image list runs off the main thread; only setImages is posted back to
        // the UI thread, where adapters must be changed.
        ThreadPools.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<ImageEntity> images = PhotoEditorLauncher.getConfig().getImageSource().getAllImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gridAdapter.setImages(images);
                    }
                });
            }
        });
    }

    public List<ImageEntity> getSelectedImages() {
        return selectedImageManager.getItems();
    }

    @Override
    public int countSelected(ImageEntity imageEntity) {
        // The grid adapter asks this per image and draws its check state from the manager's count.
        return selectedImageManager.countOf(imageEntity);
    }

    @Override
    public void onItemClick(int position, ImageEntity imageEntity) {
        // Single mode: the tapped image goes to the callback at once as a one-element list and
        // nothing is stored in the manager.
        if (params.getMaxPhotoCount() <= 1) {
            callback.onPhotosSelected(this, Collections.singletonList(imageEntity), params);
        } else if (selectedImageManager.getItems().size() < params.getMaxPhotoCount()) {
            selectedImageManager.add(imageEntity);
            thumbAdapter.notifyDataSetChanged();
            gridAdapter.refreshCheckState();
        }
    }

    @Override
    public void onItemsRemoved(int position, List<ImageEntity> images) {
        // A removal from the thumbnail strip changes the selection, so the grid's check marks are
        // redrawn from the manager.
        gridAdapter.refreshCheckState();
    }

    @Override
    public void onCountChanged(int count) {
        // Shows selected over maximum, e.g. 3 of 9 reads "3/9".
        countView.setText(count + "/" + params.getMaxPhotoCount());
        // Guards against a count change arriving before bindView has created the grid adapter.
        if (gridAdapter != null) {
            gridAdapter.refreshCheckState();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_select_back) {
            onBackPressed();
        } else if (id == R.id.photo_select_done) {
            // Done below the minimum count does nothing; the callback receives a new ArrayList, so
            // later changes to the manager's list do not alter what it was given.
            if (selectedImageManager.getItems().size() >= params.getMinPhotoCount()) {
                callback.onPhotosSelected(this, new ArrayList<>(selectedImageManager.getItems()), params);
            }
        }
    }
}
