/*
 * Turns a view's touch stream into press, drag, release and click callbacks on a DragListener.
 * ACTION_DOWN records the start point and clears the moved flag. ACTION_MOVE reports deltas once a
 * move passes the touch slop. ACTION_UP reports the release, plus a click only if no drag was
 * reported since the press.
 */
package app.floatwindow;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import util.Logger;

public class DragTouchListener implements View.OnTouchListener {
    private final DragListener listener;
    private float lastRawX;
    private float lastRawY;
    private float touchSlop;
    private boolean moved;

    public DragTouchListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onPress();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The slop is read on the first press and then cached, with a floor of 5 px.
                if (touchSlop == 0) {
                    int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Logger.enabled) Log.e("VideoFloatingSize", "touchSlop:" + slop);
                    touchSlop = Math.max(5, slop);
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // A move under the slop on both axes is dropped without updating lastRawX/Y, so
                // small moves add up until one axis reaches the slop from the last reported point;
                // e.g. slop 8, moves of +3 then +9 px report one delta of 9.
                if (!(Math.abs(rawX - lastRawX) >= touchSlop || Math.abs(rawY - lastRawY) >= touchSlop)) {
                    break;
                }
                // The cast drops the fraction, and lastRawX/Y take the exact raw values, so that
                // fraction is lost; e.g. a delta of 8.7 reports 8.
                int diffX = (int) (rawX - lastRawX);
                int diffY = (int) (rawY - lastRawY);
                lastRawX = rawX;
                lastRawY = rawY;
                if (!moved) moved = true;
                listener.onDrag(view, diffX, diffY);
                break;
            case MotionEvent.ACTION_UP:
                listener.onRelease();
                if (!moved) listener.onClick(view);
                break;
        }
        // Returns true for every event, so this view consumes the gesture and keeps getting its
        // later events.
        return true;
    }

    public interface DragListener {
        void onPress();

        void onDrag(View view, int tranX, int tranY);

        void onRelease();

        void onClick(View view);
    }
}
