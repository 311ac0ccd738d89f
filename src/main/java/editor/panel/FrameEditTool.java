/*
 * Lets the user rub a frame off a framed photo. show merges the current photo with the frame and
 * mask into a mutable bitmap, then covers the activity content with a full-screen layer that holds
 * a close/done bar and the image. Each touch is mapped back through the image matrix into bitmap
 * pixels, and rub draws a round stroke there whose shader is the original photo, so the painted
 * areas show the photo again. Done passes the edited bitmap to the fit view, and both buttons
 * remove the layer. setBrushTab must come before show for the tab to be attached.
 */
package editor.panel;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;

import java.io.File;

import app.model.MediaRecord;
import helper.BitmapMerger;

/**
 * The frame editor, opened by a second tap on the chosen frame: over the framed photo a finger
 * rubs the frame away where the photo should show through, with the brush tab's size; done
 * hands the picture to the fit view.
 */
public class FrameEditTool implements View.OnClickListener {
    private final PhotoEditorActivity activity;
    private final FitView fitView;
    /**
     * Optional: when it is null, no tab is attached and rub uses a size of 40.
     */
    private BrushTab brushTab;
    private View layer;
    private ImageView imageView;
    private Bitmap photo;
    /**
     * Mutable bitmap that the canvas edits in place; it is shown by imageView and handed to
     * fitView on done.
     */
    private Bitmap framed;
    private Canvas canvas;
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch point in bitmap pixels, used as the start of the next segment.
     */
    private float lastX;
    private float lastY;

    public FrameEditTool(PhotoEditorActivity activity, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        // Round caps make each segment end in a disc, so consecutive segments join smoothly and a
        // single tap leaves a dot.
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setBrushTab(BrushTab brushTab) {
        this.brushTab = brushTab;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show(MediaRecord frame) {
        photo = activity.getCurrentBitmap();
        Bitmap frameBitmap = BitmapFactory.decodeFile(frame.getGenre() + File.separator + frame.getThumbnailUrl());
        Bitmap mask = BitmapFactory.decodeFile(frame.getGenre() + File.separator + frame.getArtist());
        // The copy is mutable because a Canvas can only draw into a mutable bitmap.
        framed = BitmapMerger.merge(photo, frameBitmap, mask).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(framed);
        // The shader paints photo pixels at their own coordinates, so each stroke restores the
        // photo under it; CLAMP repeats edge pixels past the photo's bounds.
        brushPaint.setShader(new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFF202020);
        // Clickable so touches on empty parts of the layer do not reach the views underneath.
        layout.setClickable(true);
        LinearLayout bar = new LinearLayout(activity);
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ImageView close = new ImageView(activity);
        // onClick tells the two buttons apart by these ids.
        close.setId(android.R.id.closeButton);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setContentDescription(activity.getString(android.R.string.cancel));
        close.setOnClickListener(this);
        bar.addView(close, new LinearLayout.LayoutParams(size, size));
        // Weight-1 spacer that pushes the done button to the right edge.
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, size, 1));
        ImageView done = new ImageView(activity);
        done.setId(android.R.id.button1);
        done.setImageResource(android.R.drawable.ic_menu_save);
        done.setContentDescription(activity.getString(android.R.string.ok));
        done.setOnClickListener(this);
        bar.addView(done, new LinearLayout.LayoutParams(size, size));
        layout.addView(bar);
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(framed);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rub(event);
                // Consuming the event keeps the following move and up events of the gesture coming
                // to this listener.
                return true;
            }
        });
        // Zero height with weight 1 lets the image fill the space under the bar.
        layout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if (brushTab != null) {
            brushTab.attach(layout);
        }
        // Kept so onClick can detach the layer from its parent.
        layer = layout;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void rub(MotionEvent event) {
        // FIT_CENTER scales and offsets the bitmap, so the inverted image matrix turns view
        // coordinates into bitmap pixels. For example, a 2000 px wide bitmap shown 1000 px wide
        // has scale 0.5, and a touch at x 500 maps to 1000.
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // On a new gesture the segment starts at the touch itself, so it does not connect to the
        // end of the previous gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        int brush = brushTab == null ? 40 : brushTab.getBrushSize();
        // Width is the longer side times (0.01 + size × 0.002), so a size of 40 on a 2000 px photo
        // gives 180 px; sizes 0 to 100 span 1% to 21% of the longer side.
        brushPaint.setStrokeWidth(Math.max(photo.getWidth(), photo.getHeight()) * (0.01f + brush * 0.002f));
        // The 0.1 offset keeps the two ends apart, so a touch without movement still draws a
        // capped dot.
        canvas.drawLine(lastX, lastY, point[0] + 0.1f, point[1], brushPaint);
        lastX = point[0];
        lastY = point[1];
        // The bitmap changed in place, so the view must redraw.
        imageView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // Only done commits the edits; close drops framed and just removes the layer.
        if (v.getId() == android.R.id.button1) {
            fitView.setBitmap(framed, true);
        }
        ((ViewGroup) layer.getParent()).removeView(layer);
    }
}
