/*
 * A frame layout that lets the user drag its first child up, left or right. If the drag passes a
 * threshold and is moving in that direction at release, the child slides off screen and a
 * dismissal step runs. A ViewDragHelper handles the touches, and the inner callback fixes each
 * drag's direction on the first clamp call and limits travel to one child size. On release the
 * callback either settles the child off screen with dismissRequested set, or snaps it back to the
 * origin. computeScroll drives the settle animation each frame, and when it finishes with a
 * dismissal pending it clears the flag and posts the completion step.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class DragDismissLayout extends FrameLayout {
    private ViewDragHelper dragHelper;
    private DragCallback callback = new DragCallback();

    public DragDismissLayout(Context context, AttributeSet attr) {
        super(context, attr);
        dragHelper = ViewDragHelper.create(this, callback);
    }

    // No slide listener is ever retained, so this always yields null.
    static SlideCompleteListener getSlideCompleteListener(DragDismissLayout layout) {
        return null;
    }

    private View findContentView() {
        // Only the first child can be dragged; any other children stay in place.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    public void setOnSlideCompleteListener(SlideCompleteListener slideCompleteListener) {
    }

    private void dismiss() {
        // The flag is cleared first so that later computeScroll calls after settling do not run
        // the dismissal again.
        callback.setDismissRequested(false);
        // The step is posted so it runs after the current frame instead of inside computeScroll.
        post(new Runnable() {
            public void run() {
                DragDismissLayout.getSlideCompleteListener(DragDismissLayout.this);
            }
        });
    }

    public void computeScroll() {
        // continueSettling(true) advances the settle and returns true while it is still running,
        // so each frame schedules the next one.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (callback.isDismissRequested()) {
            dismiss();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // On down and cancel any earlier drag state is reset, so each gesture starts fresh
                // before interception is decided.
                dragHelper.cancel();
                // fall through
            default:
                return dragHelper.shouldInterceptTouchEvent(event);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true consumes every event, so the helper receives the whole gesture, including
        // the moves after down.
        return true;
    }

    public interface SlideCompleteListener {
    }

    private class DragCallback extends ViewDragHelper.Callback {
        // 0: not decided, 1: dragging left, 2: dragging right, 4: dragging up
        private int dragEdge = 0;
        private boolean dismissRequested;

        DragCallback() {
        }

        public boolean tryCaptureView(View child, int pointerId) {
            // Only touches that start on the first child begin a drag.
            return child == findContentView();
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            int height = child.getHeight();
            // If the direction is still undecided when the vertical clamp runs, the drag is marked
            // as upward.
            if (dragEdge == 0) {
                dragEdge = 4;
            }
            switch (dragEdge) {
                case 4:
                    // Upward drags stay between one child height above the origin and the origin;
                    // with height 800, top 100 gives 0 and top -900 gives -800.
                    return Math.min(0, Math.max(-height, top));
                default:
                    // A drag already fixed as horizontal cannot move vertically.
                    return 0;
            }
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int width = child.getWidth();
            if (dragEdge == 0) {
                // The sign of the first proposed left sets the direction, and zero counts as
                // right.
                dragEdge = left < 0 ? 1 : 2;
            }
            switch (dragEdge) {
                case 1:
                case 2:
                    // Both directions allow -width to width, so a drag that started leftward can
                    // still cross to the right of the origin.
                    return Math.min(width, Math.max(-width, left));
                default:
                    return 0;
            }
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
            dismissRequested = false;
            // Each new capture resets the direction and any pending dismissal.
            dragEdge = 0;
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int left = releasedChild.getLeft();
            int top = releasedChild.getTop();
            int width = releasedChild.getWidth();
            int height = releasedChild.getHeight();
            int finalLeft = 0;
            int finalTop = 0;
            switch (dragEdge) {
                case 4:
                    // An upward dismissal needs the child more than a quarter of its height above
                    // the origin and still moving up; with height 800, top must be below -200 with
                    // negative yvel.
                    if (top < 0 && -top > height * 0.25f && yvel < 0) {
                        dismissRequested = true;
                        finalTop = -height;
                        break;
                    }
                    break;
                case 1:
                    // A left dismissal needs more than 30% of the width, so with width 1000 left
                    // must be under -300 while moving left.
                    if (left < 0 && -left > width * 0.3f && xvel < 0) {
                        dismissRequested = true;
                        finalLeft = -width;
                        break;
                    }
                    break;
                case 2:
                    if (left > 0 && (left > width * 0.3f) && xvel > 0) {
                        dismissRequested = true;
                        finalLeft = width;
                        break;
                    }
                    break;
            }
            // finalLeft and finalTop stay 0 unless a threshold was met, so a release that misses
            // snaps the child back.
            dragHelper.settleCapturedViewAt(finalLeft, finalTop);
            // This invalidation triggers the computeScroll calls that drive the settle.
            DragDismissLayout.this.postInvalidate();
        }

        public boolean isDismissRequested() {
            return dismissRequested;
        }

        public void setDismissRequested(boolean dismissRequested) {
            this.dismissRequested = dismissRequested;
        }
    }
}
