/*
 * Base for screens that can lay a full-screen PreviewLayout over their own content.
 * onCreateContentView stacks the inflated layout and the preview in a FrameLayout, and bindView
 * either restores an open preview after recreation or hides it. A visible preview is saved in two
 * parts: the image list goes to BundleUtil under a per-class key, which finish removes, and the
 * album and position go into the Bundle. The screen also forwards pause, resume and activity
 * results to the preview, and keeps the top system inset in a static field that it reports to its
 * listeners.
 */
package com.prisario.gallery.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.gallery.album.SelectionManager;
import insets.InsetListener;

import com.prisario.file.dialog.DialogProgress;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.preview.PreviewLayout;

import java.util.ArrayList;
import java.util.List;

import util.BundleUtil;
import util.ReflectUtil;

public abstract class BasePreviewActivity extends BaseGalleryActivity {

    /**
     * Created in onCreateContentView and null before then, which is why most methods below test
     * it.
     */
    public PreviewLayout previewLayout;

    public static int getTopInset() {
        return topInset;
    }

    /**
     * Shared by every preview screen and only ever raised; see onWindowInsetsChanged.
     */
    private static int topInset;

    /**
     * The class name is joined to the suffix with no separator, so each subclass stores its own
     * list and two screens of different classes do not overwrite each other.
     */
    private String getStateKey() {
        return getClass().getName() + "out_state_preview_images";
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static void setFullScreen(boolean fullScreen) {
        BasePreviewActivity.fullScreen = fullScreen;
    }

    /**
     * A static flag, so every preview screen reads the same full-screen state.
     */
    private static boolean fullScreen;

    /**
     * Each listener is told the new top inset whenever onWindowInsetsChanged accepts a value.
     */
    public List<InsetListener> insetListeners = new ArrayList<>();
    /** Index of the clicked image on the current page; the screens set it before opening the preview. */
    protected int flags;

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                // The unchecked cast and the read both sit inside the try, so any failure here
                // simply leaves the preview hidden. This relies on onCreateContentView having
                // already created previewLayout.
                List<ImageEntity> imageList = (List<ImageEntity>) BundleUtil.read(getStateKey(), true);
                if (imageList != null && !imageList.isEmpty()) {
                    GroupEntity groupEntity = savedInstanceState.getParcelable("out_state_preview_album");
                    int position = savedInstanceState.getInt("out_state_preview_position");
                    previewLayout.showInAlbum(this, imageList, position, groupEntity);
                } else {
                    previewLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                previewLayout.setVisibility(View.GONE);
            }
        } else {
            previewLayout.setVisibility(View.GONE);
        }
        // The window neither resizes nor pans when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void finish() {
        // The stored list is removed only when the screen really finishes, so a list written in
        // onSaveInstanceState survives recreation but not a normal close.
        BundleUtil.remove(getStateKey());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (previewLayout != null) {
            // Every result's request code is passed to the preview, whatever its result code.
            previewLayout.onStorageResult(requestCode);
        }
    }

    @Override
    protected View onCreateContentView() {
        FrameLayout content = new FrameLayout(this);
        // The layout is inflated with no parent, so its root's layout size attributes are dropped,
        // and addView gives it FrameLayout's default size of match_parent in both directions.
        View contentView = getLayoutInflater().inflate(getLayoutId(), null);
        content.addView(contentView);
        previewLayout = new PreviewLayout(this);
        // Added second, so the preview draws above the screen's own content.
        content.addView(previewLayout);
        ViewCompat.setOnApplyWindowInsetsListener(content, BasePreviewActivity.this::onWindowInsetsChanged);
        return content;
    }

    private WindowInsetsCompat onWindowInsetsChanged(View view, WindowInsetsCompat windowInsetsCompat) {
        // The value is accepted only when it is equal or larger. Example: after 63, a report of 0
        // is ignored and no listener is called, while a report of 63 again notifies all listeners
        // again.
        if (topInset <= windowInsetsCompat.getSystemWindowInsetTop()) {
            topInset = windowInsetsCompat.getSystemWindowInsetTop();
            if (!insetListeners.isEmpty()) {
                for (InsetListener listener : insetListeners) {
                    listener.onTopInsetChanged(topInset);
                }
            }
        }
        // The insets are returned as received, so nothing is consumed here.
        return windowInsetsCompat;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is written while the preview is hidden, so a later restore reads no list and
        // hides the preview.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            BundleUtil.write(getStateKey(), previewLayout.getImageList());
            outState.putParcelable("out_state_preview_album", previewLayout.getGroupEntity());
            outState.putInt("out_state_preview_position", previewLayout.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            ComponentName component = intent.getComponent();
            // When the preview is open and the screen being started is DialogProgress, the
            // preview's mask is hidden first.
            if (component != null && ReflectUtil.matchesClass(component.getClassName(), DialogProgress.class))
                previewLayout.hideMask();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Subclasses return false to turn the preview off. Showing, pausing and resuming all test this
     * value.
     */
    public boolean isPreviewEnabled() {
        return true;
    }

    public void showPreviewInAlbum(List<ImageEntity> list, int position, GroupEntity groupEntity) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showInAlbum(this, list, position, groupEntity);
        }
    }

    public void showPreviewItems(List<ImageEntity> list, int position, SelectionManager manager) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showWithSelection(this, list, position, manager);
        }
    }

    public void showPreviewInGroup(List<ImageEntity> list, GroupEntity groupEntity) {
        if (isPreviewEnabled() && previewLayout != null) {
            previewLayout.showInGroup(this, list, groupEntity);
        }
    }
}
