/*
 * Turns raw touch events on the floating window into callbacks. One-finger moves become drags,
 * two-finger moves become scale steps from the change in finger distance, and quick releases
 * become taps. The last raw position, press time, multi-touch flag and last pinch distance carry
 * state from one event to the next.
 */
package com.prisario.mediaplayer.player.floating;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import util.Logger;

/**
 * 悬浮窗触摸事件处理器
 * 处理悬浮窗的拖拽、缩放、点击等手势操作
 */
public class VideoGestureListener implements View.OnTouchListener {
    private GestureCallback callback;
    private long downTime;
    private boolean dragging;
    /**
     * Set by a second finger and cleared only on the final lift, so one-finger drags stay off for
     * the rest of that gesture.
     */
    private boolean multiTouch;

    public interface GestureCallback {
        void onTouchDown();

        void onTouchUp();

        /** 按下超过100毫秒后移动时回调 */
        void onDragStart();

        /** 点击 */
        void onTap(View view);

        /** 拖拽中 */
        void onDrag(View view, int dx, int dy);

        /** 缩放 */
        void onScale(int deltaDistance);
    }

    private float lastRawX;
    private float lastRawY;
    private float touchSlop; // 最小拖拽距离阈值
    private float lastPinchDistance = 0F; // 上一次双指距离，用于计算距离变化

    public VideoGestureListener(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * 计算双指之间的距离
     */
    public static float getDistance(MotionEvent event) {
        // Only pointers 0 and 1 are used; the order of subtraction does not matter because both
        // deltas are squared.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(0) - event.getY(1);

        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                callback.onTouchUp();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                // The slop is read from the view's ViewConfiguration on the first press only and
                // is floored at 5.
                if (touchSlop == 0) {
                    int scaledTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    if (Logger.debug) {
                        Log.e("VideoFloatingSize", "touchSlop:" + scaledTouchSlop);
                    }
                    touchSlop = Math.max(5, scaledTouchSlop);
                }
                dragging = false;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Resetting to 0 makes the next two-finger move only record a distance, so lifting
                // a finger does not cause a jump in scale.
                lastPinchDistance = 0F;
                break;

            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    // 双指缩放
                    float distance = getDistance(event);
                    // For example, a distance of 200 after 150 gives onScale(40): the change times
                    // 0.8, truncated.
                    float distanceChange = distance - lastPinchDistance;
                    if (lastPinchDistance != 0) {
                        callback.onScale((int) (distanceChange * 0.8f));
                    }
                    lastPinchDistance = distance;
                } else if (!multiTouch) {
                    // 单指拖拽
                    float rawX = event.getRawX();
                    float rawY = event.getRawY();
                    int deltaX = (int) (rawX - lastRawX);
                    int deltaY = (int) (rawY - lastRawY);
                    // Once the press is older than 100 ms, onDragStart fires on every move, not
                    // just the first.
                    if (System.currentTimeMillis() - downTime > 100) {
                        callback.onDragStart();
                    }
                    lastRawX = rawX;
                    lastRawY = rawY;
                    if (!dragging) {
                        dragging = true;
                    }
                    callback.onDrag(view, deltaX, deltaY);
                }
                break;

            case MotionEvent.ACTION_UP:
                callback.onTouchDown();
                // Ending a multi-touch gesture clears the flag and skips tap detection.
                if (multiTouch) {
                    multiTouch = false;
                    return true;
                }
                // 判断是否为点击事件
                if (System.currentTimeMillis() - downTime < 100) {
                    if (Math.abs(event.getRawX() - lastRawX) < 10
                            || Math.abs(event.getRawY() - lastRawY) < 10) {
                        callback.onTap(view);
                    }
                }
                break;
        }
        return true;
    }
}
