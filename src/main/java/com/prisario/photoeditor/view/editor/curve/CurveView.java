/*
 * Keeps control points for each channel, sorted by input, and lets a touch drag a nearby point of
 * the shown channel or insert a new one. Touch positions are turned into the unit square with y
 * flipped, so up means a higher output. sample turns a point list into 512 outputs with
 * Catmull-Rom segments. Every change redraws and sends all four sampled channels to the listener.
 * Before each touch and each reset, a deep copy of every channel is saved, and undo puts the last
 * one back whole.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import curve.ColorAdjustType;

/**
 * Tone-curve editor: one curve per channel (all, red, green, blue), each through control points
 * (input, output, 0 to 1) from (0, 0) to (1, 1). A touch near a point drags it, elsewhere adds a
 * point there; each finished touch, and a reset, is a step that undo takes back. The listener gets
 * the four curves, each as 512 outputs (0 to 1) for inputs evenly from 0 to 1, after every change.
 */
public class CurveView extends View {

    public interface OnCurveChangeListener {
        void onCurveChanged(float[] rgbCurve, float[] redCurve, float[] greenCurve, float[] blueCurve);
    }

    /**
     * The number of evenly spaced inputs the listener gets, and the number of points used to draw
     * the curve.
     */
    private static final int SAMPLES = 512;
    private final Map<ColorAdjustType, List<PointF>> points = new EnumMap<>(ColorAdjustType.class);
    /**
     * Each entry is a full copy of all four channels, so undo restores every channel at once.
     */
    private final List<Map<ColorAdjustType, List<PointF>>> undoSteps = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorAdjustType type = ColorAdjustType.RGB;
    private OnCurveChangeListener listener;
    private PointF dragged;
    /**
     * Taken on touch down but saved as a step only when the touch ends.
     */
    private Map<ColorAdjustType, List<PointF>> beforeTouch;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (ColorAdjustType channel : ColorAdjustType.values()) {
            points.put(channel, defaultPoints());
        }
    }

    private static List<PointF> defaultPoints() {
        List<PointF> list = new ArrayList<>();
        list.add(new PointF(0, 0));
        list.add(new PointF(1, 1));
        return list;
    }

    /**
     * Makes new PointF objects, so later drags change the live points and never a saved step.
     */
    private Map<ColorAdjustType, List<PointF>> copyPoints() {
        Map<ColorAdjustType, List<PointF>> copy = new EnumMap<>(ColorAdjustType.class);
        for (Map.Entry<ColorAdjustType, List<PointF>> entry : points.entrySet()) {
            List<PointF> list = new ArrayList<>();
            for (PointF point : entry.getValue()) {
                list.add(new PointF(point.x, point.y));
            }
            copy.put(entry.getKey(), list);
        }
        return copy;
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        this.listener = listener;
    }

    public void setColorAdjustType(ColorAdjustType type) {
        this.type = type;
        invalidate();
    }

    public boolean hasAdjustments() {
        // Stays true while any step is left, even if the curves have been moved back to straight.
        return !undoSteps.isEmpty();
    }

    /** The curve of the shown channel is straight (its two end points only, where they start). */
    public boolean getCurrentAdjustIsDefault() {
        List<PointF> list = points.get(type);
        // Exact float comparison: an end point dragged back to exactly 0 or 1 counts as default,
        // but one left at 0.99 does not.
        return list.size() == 2 && list.get(0).equals(0, 0) && list.get(1).equals(1, 1);
    }

    public void undo() {
        if (undoSteps.isEmpty()) {
            return;
        }
        points.clear();
        points.putAll(undoSteps.remove(undoSteps.size() - 1));
        notifyChanged();
    }

    /** Straightens the shown channel's curve. */
    public void reset() {
        if (getCurrentAdjustIsDefault()) {
            return;
        }
        // Saves every channel, though only the shown one is straightened.
        undoSteps.add(copyPoints());
        points.put(type, defaultPoints());
        notifyChanged();
    }

    private void notifyChanged() {
        invalidate();
        if (listener != null) {
            // Sent in the order all, red, green, blue.
            listener.onCurveChanged(sample(points.get(ColorAdjustType.RGB)), sample(points.get(ColorAdjustType.R)),
                    sample(points.get(ColorAdjustType.G)), sample(points.get(ColorAdjustType.B)));
        }
    }

    /** The curve through the points (Catmull-Rom between neighbours), at SAMPLES even inputs. */
    private static float[] sample(List<PointF> list) {
        float[] curve = new float[SAMPLES];
        // Inputs only grow, so the segment index only moves forward and one pass covers every
        // point. Stopping at size − 2 keeps segment + 1 a valid index.
        int segment = 0;
        for (int i = 0; i < SAMPLES; i++) {
            float x = i / (float) (SAMPLES - 1);
            // With points at 0, 0.5 and 1, an input of 0.6 passes 0.5 and moves to segment 1.
            while (segment < list.size() - 2 && x > list.get(segment + 1).x) {
                segment++;
            }
            PointF p1 = list.get(segment);
            PointF p2 = list.get(segment + 1);
            // Past the ends the curve goes on straight, so two points make a straight line.
            PointF p0 = segment > 0 ? list.get(segment - 1) : new PointF(2 * p1.x - p2.x, 2 * p1.y - p2.y);
            PointF p3 = segment + 2 < list.size() ? list.get(segment + 2) : new PointF(2 * p2.x - p1.x, 2 * p2.y - p1.y);
            // t is the input's fraction across the segment. Two points with the same input give t
            // = 0 instead of a division by zero.
            float t = p2.x == p1.x ? 0 : (x - p1.x) / (p2.x - p1.x);
            float t2 = t * t;
            float t3 = t2 * t;
            // For the straight default, p0..p3 have outputs −1, 0, 1, 2. The t² and t³ terms are
            // then 0, and y = 0.5 × 2t = t.
            float y = 0.5f * (2 * p1.y + (-p0.y + p2.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2
                    + (-p0.y + 3 * p1.y - 3 * p2.y + p3.y) * t3);
            // Overshoot between steep points is cut back into 0–1.
            curve[i] = Math.max(0, Math.min(1, y));
        }
        return curve;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // Clamping lets a drag past the view's edge hold the point at that edge.
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        // The y axis is flipped because screen y grows downward while output grows upward.
        float y = Math.max(0, Math.min(1, 1 - event.getY() / getHeight()));
        List<PointF> list = points.get(type);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beforeTouch = copyPoints();
                // A 24 dp reach in pixels, compared with the distance in pixels, so the touch area
                // stays the same on any screen.
                float reach = 24 * getResources().getDisplayMetrics().density;
                dragged = null;
                // The loop does not stop at a match, so when several points are within reach the
                // last one in the list is taken.
                for (PointF point : list) {
                    if (Math.hypot((point.x - x) * getWidth(), (point.y - y) * getHeight()) < reach) {
                        dragged = point;
                    }
                }
                if (dragged == null) {
                    dragged = new PointF(x, y);
                    int index = 0;
                    // Inserting before the first point whose input is not smaller keeps the list
                    // sorted, which sample depends on.
                    while (index < list.size() && list.get(index).x < x) {
                        index++;
                    }
                    list.add(index, dragged);
                }
                notifyChanged();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    int index = list.indexOf(dragged);
                    // The end points keep their inputs; the others stay between their neighbours.
                    if (index > 0 && index < list.size() - 1) {
                        // Keeps the point at least 0.01 inside its neighbours, so order holds and
                        // no segment has zero width; neighbours at 0.3 and 0.6 limit it to
                        // 0.31–0.59.
                        dragged.x = Math.max(list.get(index - 1).x + 0.01f, Math.min(list.get(index + 1).x - 0.01f, x));
                    }
                    // Output is free for every point, end points included.
                    dragged.y = y;
                    notifyChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    // A tap on an existing point with no moves still saves a step.
                    undoSteps.add(beforeTouch);
                    dragged = null;
                    notifyChanged();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        // Grid lines at each quarter of input and output.
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(width * i / 4, 0, width * i / 4, height, paint);
            canvas.drawLine(0, height * i / 4, width, height * i / 4, paint);
        }
        int color = type == ColorAdjustType.R ? Color.RED : type == ColorAdjustType.G ? Color.GREEN
                : type == ColorAdjustType.B ? Color.BLUE : Color.WHITE;
        paint.setColor(color);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Drawn from the same samples the listener gets, so what is shown matches the output.
        float[] curve = sample(points.get(type));
        Path path = new Path();
        for (int i = 0; i < curve.length; i++) {
            float px = width * i / (curve.length - 1);
            float py = height * (1 - curve[i]);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        // Control point dots have a 5 dp radius in the channel's colour.
        float radius = 5 * getResources().getDisplayMetrics().density;
        for (PointF point : points.get(type)) {
            canvas.drawCircle(width * point.x, height * (1 - point.y), radius, paint);
        }
    }
}
