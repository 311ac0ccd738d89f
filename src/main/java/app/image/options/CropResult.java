/*
 * Holds the outcome of a crop computation: a source and a destination rectangle plus separate
 * horizontal and vertical scale factors.
 */
package app.image.options;

import android.graphics.RectF;

public class CropResult {
    private RectF srcRect;
    private RectF dstRect;
    private float scaleY;
    private float scaleX;

    /**
     * The constructor takes scaleX before scaleY, while the fields are declared the other way
     * round.
     */
    public CropResult(RectF srcRect, RectF dstRect, float scaleX, float scaleY) {
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public RectF getSrcRect() {
        return srcRect;
    }

    public float getScaleY() {
        return scaleY;
    }

    public RectF getDstRect() {
        return dstRect;
    }

    public float getScaleX() {
        return scaleX;
    }
}
