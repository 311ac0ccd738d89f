/*
 * Passes every touch through its own tracking, a ScaleGestureDetector and a GestureDetector, and
 * reports the results to one OnSurfaceTouchListener. onTouchEvent marks the start and end of each
 * gesture with onTouchBegin and onTouchEnd. For one-finger moves, onMove fixes a scroll type once
 * the touch slop is passed, then reports deltas relative to the view's size. The scale listener
 * sets the scaling flag, which blocks scrolls and long press until the next down. Without a
 * listener, touches fall back to plain View handling.
 */
package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Transparent view over the video that turns touches into player gestures: taps, double taps on
 * the left (area 5) or right (area 6) third, long press, vertical swipes on the left (type 0,
 * brightness) or right half (type 1, volume), horizontal swipes (type 2, seek), pinch zoom and a
 * two-finger pan. While locked only single taps are reported.
 */
public class SurfaceOverlayView extends View {
    /**
     * Area codes that getArea passes to onDoubleTap and onMultiTap.
     */
    public static final int AREA_CENTER = 0;
    public static final int AREA_LEFT = 5;
    public static final int AREA_RIGHT = 6;

    private OnSurfaceTouchListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private boolean locked;
    private boolean scaling;
    /**
     * Stays -1 until a one-finger move passes the slop; it then holds 0, 1 or 2 for the rest of
     * the gesture.
     */
    private int scrollType = -1;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private float lastFocusX;
    private float lastFocusY;
    /**
     * Product of the detector's factors since onScaleBegin, so the listener gets the total zoom of
     * the pinch: factors 1.1 then 1.2 give 1.32.
     */
    private float scaleFactor = 1.0F;
    /**
     * Time of the last double or multi tap; for 1000 ms after it, further taps count as multi
     * taps, not single taps.
     */
    private long lastDoubleTapTime;

    public SurfaceOverlayView(Context context) {
        this(context, null);
    }

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets GestureDetector go on to report taps and long press
                // for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Taps following a double tap keep counting as repeated taps on that side.
                if (!locked && listener != null && System.currentTimeMillis() - lastDoubleTapTime < 1000L) {
                    lastDoubleTapTime = System.currentTimeMillis();
                    listener.onMultiTap(SurfaceOverlayView.this, getArea(e.getX()));
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // While locked, every confirmed single tap is reported. While unlocked, one is
                // reported only if at least 1000 ms have passed since the last double or multi
                // tap, so a tap within a tap series is not also reported as a single tap.
                if (listener != null && (locked || System.currentTimeMillis() - lastDoubleTapTime >= 1000L)) {
                    listener.onSingleTap(SurfaceOverlayView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!locked && listener != null) {
                    lastDoubleTapTime = System.currentTimeMillis();
                    listener.onDoubleTap(SurfaceOverlayView.this, getArea(e.getX()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!locked && !scaling && scrollType == -1 && listener != null) {
                    listener.onLongPress();
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (locked || listener == null) {
                    // Declining the start makes the detector ignore the rest of this pinch, so
                    // onScale and onScaleEnd are not called for it.
                    return false;
                }
                scaling = true;
                scaleFactor = 1.0F;
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                listener.onScaleBegin();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFactor *= detector.getScaleFactor();
                listener.onScale(SurfaceOverlayView.this, scaleFactor);
                // The focus point's movement since the last event is reported as a pan, so two
                // fingers moving together translate the video.
                listener.onTranslate(detector.getFocusX() - lastFocusX, detector.getFocusY() - lastFocusY);
                lastFocusX = detector.getFocusX();
                lastFocusY = detector.getFocusY();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                listener.onScaleEnd(scaleFactor);
            }
        });
    }

    private int getArea(float x) {
        int width = getWidth();
        if (x < width / 3.0F) {
            // For width 900: x below 300 is left, x above 600 is right, anything between is
            // center.
            return AREA_LEFT;
        }
        if (x > width * 2 / 3.0F) {
            return AREA_RIGHT;
        }
        return AREA_CENTER;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // Without a listener the view behaves like a plain View.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                // Each down starts a fresh gesture, with no scroll type and no scaling.
                scrollType = -1;
                scaling = false;
                listener.onTouchBegin();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-pointer moves are handled, so a pinch never also reports a scroll.
                if (!locked && !scaling && event.getPointerCount() == 1) {
                    onMove(event);
                }
                break;
            default:
                break;
        }
        // Both detectors see every event, including those handled above, so their gesture state
        // stays complete.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The end is reported after the detectors have seen the up event, so taps detected on this
        // up reach the listener before onTouchEnd.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onTouchEnd(event);
            scrollType = -1;
            scaling = false;
        }
        // Consumes every event while a listener is set, so the following moves and the up keep
        // arriving here.
        return true;
    }

    private void onMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (scrollType == -1) {
            float dx = x - downX;
            float dy = y - downY;
            // While the movement stays inside the touch slop on both axes no type is chosen, so
            // small jitter can still end as a tap or long press.
            if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                return;
            }
            if (Math.abs(dx) > Math.abs(dy)) {
                scrollType = 2;
            } else {
                // A vertical swipe picks brightness or volume by the half where the finger went
                // down, not where it is now.
                scrollType = downX < getWidth() / 2.0F ? 0 : 1;
            }
            // The move that fixes the type reports nothing; its position becomes the base for the
            // next delta.
            lastX = x;
            lastY = y;
            return;
        }
        // Deltas are fractions of the view size since the last move: right and up are positive.
        float delta;
        if (scrollType == 2) {
            // Example: on a 1000 px wide view, a move from x 400 to 450 gives delta 0.05. A width
            // of zero gives 0.
            delta = getWidth() == 0 ? 0 : (x - lastX) / getWidth();
        } else {
            // Y grows downward, so upward moves are positive: on a 1000 px high view, a move from
            // y 600 to 550 gives 0.05.
            delta = getHeight() == 0 ? 0 : (lastY - y) / getHeight();
        }
        // offset is the scroll distance since the last move, GestureDetector style (last - now).
        float offset = lastX - x;
        lastX = x;
        lastY = y;
        listener.onScroll(event, this, scrollType, delta, offset);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            // Each new size is passed on to the listener.
            listener.onSizeChanged(w, h);
        }
    }

    public void setLocked(boolean locked) {
        // Locked mode keeps touch begin and end and single taps, but suppresses scrolls, double
        // and multi taps, long press and pinch.
        this.locked = locked;
    }

    public void setOnSurfaceTouchListener(OnSurfaceTouchListener listener) {
        this.listener = listener;
    }

    public interface OnSurfaceTouchListener {
        void onTouchBegin();

        void onTouchEnd(MotionEvent event);

        void onSingleTap(SurfaceOverlayView view);

        void onDoubleTap(SurfaceOverlayView view, int area);

        void onMultiTap(SurfaceOverlayView view, int area);

        void onLongPress();

        void onScroll(MotionEvent event, SurfaceOverlayView view, int type, float delta, float offset);

        void onScaleBegin();

        void onScale(SurfaceOverlayView view, float factor);

        void onScaleEnd(float factor);

        void onTranslate(float dx, float dy);

        void onSizeChanged(int width, int height);
    }
}
