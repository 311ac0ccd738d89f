/*
 * Shows the cut-out tool's result as a layer added to the activity's content view. show inflates
 * the layer, wires its buttons to onClick and puts the editor's current image behind it.
 * setBackground then sizes the sticker view to the background's fitted shape and drops the pending
 * cut-out in as a sticker. setBackgroundImage decodes a file and swaps it in as the background
 * while a layer exists. Done renders the sticker view at the background's pixel size, hands the
 * result to the activity and closes the fragment. A shared instance separately collects
 * StickerSnapshot steps through record.
 */
package history;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisario.browser.R;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.PhotoSelectCallback;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.sticker.StickerView;

import base.BaseFragment;
import sticker.BitmapSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the cut-out of the cut-out tool, in a layer over the screen: it lies over a background (the photo, or another photo
 * picked with request 49) and can be moved there; done hands the picture to the editor and
 * closes the tool.
 */
public class HistoryManager implements View.OnClickListener {
    /**
     * getInstance builds this without an activity or fragment. show and onClick use both, so they
     * need an instance made by the constructor.
     */
    private static HistoryManager instance;
    /** The editors' text style steps, oldest first (see record). */
    private final List<StickerSnapshot> snapshots = new ArrayList<>();
    private final PhotoEditorActivity activity;
    private final BaseFragment fragment;
    private View layer;
    private StickerView stickerView;
    private ImageView background;
    private Bitmap backgroundBitmap;
    /**
     * Holds the cut-out from show until the sticker view has been resized, then is cleared once
     * added, so a later background change does not add it a second time.
     */
    private Bitmap pendingCutout;

    public HistoryManager(PhotoEditorActivity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /** The history the text style panel records its steps in. */
    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager(null, null);
        }
        return instance;
    }

    public void record(StickerSnapshot snapshot) {
        snapshots.add(snapshot);
    }

    /**
     * dismiss only detaches the layer, so showing requires both that the layer exists and that it
     * is still attached.
     */
    public boolean isShowing() {
        return layer != null && layer.getParent() != null;
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
    }

    public void show(final Bitmap cutout) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        layer = activity.getLayoutInflater().inflate(R.layout.layout_cutout_result, content, false);
        // A click listener makes the layer clickable, so touches on it are consumed instead of
        // reaching the editor below.
        layer.setOnClickListener(this);
        layer.findViewById(R.id.cutout_result_cancel).setOnClickListener(this);
        layer.findViewById(R.id.cutout_result_background).setOnClickListener(this);
        layer.findViewById(R.id.cutout_result_done).setOnClickListener(this);
        stickerView = layer.findViewById(R.id.cutout_result_sticker_view);
        background = layer.findViewById(R.id.cutout_result_image);
        content.addView(layer);
        pendingCutout = cutout;
        // Runs last because setBackground needs layer, background and stickerView to be set.
        setBackground(activity.getCurrentBitmap());
    }

    /** Puts the sticker view over the background at the background's shape, fitted in its frame. */
    private void setBackground(final Bitmap bitmap) {
        backgroundBitmap = bitmap;
        background.setImageBitmap(bitmap);
        final View frame = layer.findViewById(R.id.cutout_result_frame);
        frame.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the frame has been measured. Fit-inside scale: a 2000x1000 bitmap in a
                // 1000x800 frame gives min(0.5, 0.8) = 0.5, so the sticker view becomes 1000x500.
                float scale = Math.min((float) frame.getWidth() / bitmap.getWidth(), (float) frame.getHeight() / bitmap.getHeight());
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                // Math.max keeps each side at least 1 pixel when the frame still measures zero and
                // the scale is 0.
                params.width = Math.max(1, Math.round(bitmap.getWidth() * scale));
                params.height = Math.max(1, Math.round(bitmap.getHeight() * scale));
                stickerView.setLayoutParams(params);
                // The cut-out is placed once the sticker view has its new size, in its middle.
                stickerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingCutout != null) {
                            stickerView.addSticker(new BitmapSticker(activity, pendingCutout, null, 1));
                            pendingCutout = null;
                        }
                    }
                });
            }
        });
    }

    public void setBackgroundImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null && layer != null) {
            setBackground(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cutout_result_cancel) {
            dismiss();
        } else if (id == R.id.cutout_result_background) {
            Intent intent = new Intent(activity, PhotoSelectActivity.class);
            intent.putExtra(PhotoSelectActivity.KEY_CALLBACK, new PhotoSelectCallback());
            intent.putExtra(PhotoSelectParams.TAG, new PhotoSelectParams().setMaxPhotoCount(1).setOpenTag(6));
            // Started through the fragment so that its result comes back with request 49. The
            // picker allows one photo at most.
            fragment.startActivityForResult(intent, 49);
        } else if (id == R.id.cutout_result_done) {
            stickerView.setHandlingSticker(null);
            // Converts view pixels to bitmap pixels: a 1000-wide sticker view over a 2000-wide
            // background gives 2, so the result has the background's full resolution.
            float scale = (float) backgroundBitmap.getWidth() / stickerView.getWidth();
            Bitmap result = stickerView.createBitmap(scale, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            dismiss();
            activity.setCurrentBitmap(result);
            fragment.close();
        }
    }
}
