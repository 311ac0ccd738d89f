/*
 * Builds a popup strip of texture thumbnails from the downloaded background folders and previews
 * each tapped texture as the multi-fit background. show saves the current BgParams and arms a
 * restore; back restores them while changed is set, and done clears changed so the preview stays,
 * recording -9 in the shared FrameEditTool only if a texture was picked. Cancel and done both
 * close through the activity's back handling.
 */
package app.ui.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.callback.BackPressListener;
import app.res.IdRes;
import app.res.StringIds;
import app.util2.DensityUtils;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitConfigure;
import resource.UrlConstants;

/**
 * Popup of texture backgrounds: the pictures of the downloaded background groups. Each pick is
 * applied as a live preview; cancel or back restores the background saved in show.
 */
public class TexturePickerPopup implements View.OnClickListener, BackPressListener {
    /**
     * True from show until done, while a back press must undo the preview.
     */
    private boolean changed;
    /**
     * Set by a texture tap, so done marks the texture entry only after a real pick.
     */
    private boolean picked;
    private final MultiFitActivity activity;
    private final MultiFitConfigure configure;
    private final FrameEditTool listener;
    private BgParams bgParams;
    private final View popupView;

    public TexturePickerPopup(MultiFitActivity activity, MultiFitConfigure configure, FrameEditTool listener) {
        this.activity = activity;
        this.configure = configure;
        this.listener = listener;
        this.popupView = activity.getLayoutInflater().inflate(StringIds.popup_texture_bg, null);
        // Consume touches so they do not reach the views below the popup.
        this.popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.popupView.findViewById(IdRes.btn_cancel).setOnClickListener(this);
        this.popupView.findViewById(IdRes.btn_done).setOnClickListener(this);
        LinearLayout list = this.popupView.findViewById(IdRes.texture_list);
        // Each thumbnail is a 56 dp square, converted to pixels for the layout params.
        int size = DensityUtils.dp2px(activity, 56.0F);
        for (final String path : getTextureFiles()) {
            ImageView item = new ImageView(activity);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setImageBitmap(BitmapFactory.decodeFile(path));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is decoded again on tap; a file that fails to decode leaves the
                    // preview and picked unchanged.
                    Bitmap texture = BitmapFactory.decodeFile(path);
                    if (texture != null) {
                        configure.setBlurBg(texture);
                        picked = true;
                        TexturePickerPopup.this.activity.refreshBackground();
                    }
                }
            });
            list.addView(item, new LinearLayout.LayoutParams(size, size));
        }
    }

    /** Every picture of the downloaded background groups (Download/Background/<group>/). */
    private static List<String> getTextureFiles() {
        List<String> paths = new ArrayList<>();
        // Scans two levels: each entry under Background is taken as a group folder, and only plain
        // files inside it are listed; a missing folder or an unreadable group adds no entries.
        File[] groups = new File(UrlConstants.DOWNLOAD_DIR + "/Background").listFiles();
        if (groups != null) {
            for (File group : groups) {
                File[] files = group.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            paths.add(file.getPath());
                        }
                    }
                }
            }
        }
        return paths;
    }

    public void show(OverlayHost host) {
        host.show(this, this.popupView);
        // Saved before any preview, so going back restores what was there before.
        this.bgParams = configure.getBgParams();
        this.changed = true;
        this.picked = false;
    }

    // Restores the background that was set before the popup opened unless it was confirmed.
    @Override
    public void onBackPressed() {
        if (this.changed) {
            this.configure.setBgParams(this.bgParams);
            this.activity.refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_cancel) {
            // Cancel leaves changed true, so the restore in onBackPressed still applies.
            this.activity.onBackPressed();
        } else if (id == IdRes.btn_done) {
            // Cleared before closing so onBackPressed keeps the previewed texture instead of
            // restoring.
            this.changed = false;
            if (this.picked) {
                // Recorded only after a pick, so confirming without tapping keeps the previously
                // marked entry.
                this.listener.setSelectedBg(-9);
            }
            this.activity.onBackPressed();
        }
    }
}
