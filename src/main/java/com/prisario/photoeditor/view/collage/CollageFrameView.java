/*
 * Draws a frame over the picture in one of two ways. When a drawable exists it is stretched to the
 * whole view; otherwise a stroked rectangle in the frame's colour runs along the edges. setFrame
 * chooses between them by building or clearing the drawable, then requests a redraw.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;

import frame.FrameDrawer;

/**
 * The frame laid over the picture: a coloured border for a colour frame, else the frame image
 * stretched over the picture.
 */
public class CollageFrameView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FrameBean.Frame frame;
    private Drawable drawable;

    public CollageFrameView(Context context) {
        super(context);
    }

    public CollageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        // Built-in frames and a null frame get no drawable, so onDraw falls back to the colour
        // border (or draws nothing for null).
        this.drawable = frame == null || FrameDrawer.isBuiltIn(frame) ? null : FrameDrawer.createDrawable(getContext(), frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        } else {
            // The stroke is a sixteenth of the shorter side, and the rectangle is inset by half of
            // it so the whole stroke stays inside the view. For 800x600 the width is 37.5, and the
            // rectangle runs from 18.75 to 781.25 across and from 18.75 to 581.25 down.
            float width = Math.min(getWidth(), getHeight()) / 16f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(width);
            paint.setColor(frame.getColor());
            canvas.drawRect(width / 2, width / 2, getWidth() - width / 2, getHeight() - width / 2, paint);
        }
    }
}
