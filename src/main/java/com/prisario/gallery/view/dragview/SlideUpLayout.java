/*
 * Takes over a single-finger, clearly vertical drag from its children and turns it into a close or
 * a detail gesture. onInterceptTouchEvent records the down point and sets dragging once the
 * movement qualifies, which sends the rest of the gesture to onTouchEvent. There a downward drag
 * moves the bound content, and on release the content springs back and the listener hears onClose
 * and onSlideOut past a fifth of the height down, or onDetail and onSlideUp past an eighth up. A
 * gesture that starts on a visible view given to addIgnoredView never becomes a drag.
 */
package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen preview frame: a vertical fling down closes the preview, a fling up opens the
 * details. Touches that start on an ignored view (tool bars) are left alone.
 */
public class SlideUpLayout extends FrameLayout {

    /**
     * Every callback has an empty default, so a listener overrides only the ones it needs.
     */
    public interface SlideUpListener {
        /** The content was slid down: close. */
        default void onClose() {
        }

        /** The content was slid up: show details. */
        default void onDetail() {
        }

        default void onSlideOut() {
        }

        default void onSlideUp() {
        }
    }

    public interface OnSlideListener extends SlideUpListener {
    }

    private final List<View> ignoredViews = new ArrayList<>();
    private final int touchSlop;
    private SlideUpListener listener;
    private View content;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean downOnIgnored;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twice the platform slop: a finger must travel further than usual before the layout takes
        // the gesture, leaving shorter moves to the children.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 2;
    }

    public void setSlideUpListener(SlideUpListener listener) {
        this.listener = listener;
    }

    public void bindContent(View content, View pager) {
        this.content = content;
    }

    public void addIgnoredView(View view) {
        if (view != null && !ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    private boolean isOnIgnoredView(MotionEvent event) {
        // getGlobalVisibleRect gives screen coordinates, so the event's raw coordinates are
        // compared, not getX and getY; one Rect is reused for all views.
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.getVisibility() == VISIBLE && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downOnIgnored = isOnIgnoredView(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A second finger, or a gesture that began on an ignored view, never starts a
                // drag.
                if (event.getPointerCount() == 1 && !downOnIgnored) {
                    float dy = event.getY() - downY;
                    float dx = event.getX() - downX;
                    // Example with slop 32: dy 40 and dx 15 drags (40 > 32 and 40 > 30), while dy
                    // 40 and dx 25 does not (40 < 50).
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 2) {
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        // Once this returns true the children receive ACTION_CANCEL and the later events of the
        // gesture come to onTouchEvent.
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drag in progress the layout's own default touch handling applies.
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Only downward offsets move the content; an upward drag leaves it in place but is
                // still measured on release.
                if (content != null && dy > 0) {
                    content.setTranslationY(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (content != null) {
                    content.animate().translationY(0).setDuration(150).start();
                }
                // A cancelled gesture springs back without any callback.
                if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // For a height of 1000, a drag more than 200 down closes, more than 125 up
                    // opens details, and anything in between only springs back.
                    if (dy > getHeight() / 5f) {
                        listener.onClose();
                        listener.onSlideOut();
                    } else if (-dy > getHeight() / 8f) {
                        listener.onDetail();
                        listener.onSlideUp();
                    }
                }
                // Reached on both release and cancel of a drag.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
