/*
 * Scales only text stickers, by how far the finger moves. Touch-down records the finger position,
 * the sticker's bound points and its centre. Each move measures the distance from the centre to
 * the line through two of those points, both before and after shifting that line by the finger's
 * step, and scales the text by the ratio of the two distances. It then stores the new finger
 * position and fresh bounds for the next move. Lifting the finger does nothing, and other sticker
 * types are ignored.
 */
package app.sticker.listener;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.prisario.photoeditor.view.sticker.StickerView;

import math.MathUtils;

import sticker.Sticker;
import sticker.StickerIconEvent;

import sticker.TextSticker;

/**
 * 按拖动距离的比例缩放文字贴纸
 */
public class StickerScaleRotateListener implements StickerIconEvent {
    /**
     * Four x,y pairs from getBoundPoints. Indices 2,3 and 6,7 are the second and fourth points,
     * which define the line that is measured.
     */
    private float[] matrixValues = new float[8];
    private PointF pointCenter = new PointF();
    private float deltaX;
    private float deltaY;
    private float downX;
    private float downY;

    public StickerScaleRotateListener() {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            // Distance from the centre to that line as it stands before this step.
            float oldDistance = MathUtils.distanceToLine(pointCenter.x, pointCenter.y, matrixValues[2], matrixValues[3], matrixValues[6], matrixValues[7]);
            deltaX = event.getX() - downX;
            deltaY = event.getY() - downY;
            float newDistance = MathUtils.distanceToLine(pointCenter.x, pointCenter.y, matrixValues[2] + deltaX, matrixValues[3] + deltaY, matrixValues[6] + deltaX, matrixValues[7] + deltaY);
            // Resets the reference point so each move measures only its own step; without this,
            // the shifts would add up across events.
            downX = event.getX();
            downY = event.getY();
            // Refreshed so the next move measures from the sticker's current bounds and centre
            // rather than those from the down event.
            currentSticker.getBoundPoints(matrixValues);
            currentSticker.getCenterPoint(pointCenter);
            ((TextSticker) currentSticker).scaleText(newDistance / oldDistance);
            // Redraws the view so the scaled text shows.
            stickerView.invalidate();
        }
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof TextSticker) {
            // The state is recorded only for text stickers, matching the type check in
            // onActionMove.
            this.downX = event.getX();
            this.downY = event.getY();
            currentSticker.getBoundPoints(matrixValues);
            currentSticker.getCenterPoint(pointCenter);
        }
    }
}
