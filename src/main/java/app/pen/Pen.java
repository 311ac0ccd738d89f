package app.pen;

import android.graphics.Canvas;

/**
 * A brush of the drawing view: it collects one stroke from the finger's points and draws it.
 */
public interface Pen {
    void reset();

    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void quadTo(float x, float y);

    void draw(Canvas canvas);

    void setAlpha(int alpha);

    void setStrokeWidth(float strokeWidth);
}
