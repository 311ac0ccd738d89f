/*
 * A floating button container that the user can drag around the screen, and that snaps to the
 * start or end edge when released. It takes over all single-pointer touch events. A short, still
 * touch counts as a click. Movement changes the start and top margins of its layout params, held
 * within limits set by the screen size, the status bar height and the button size.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util2.DensityUtils;
import util.ScreenUtils;

public class MainFloatingLayout extends ConstraintLayout {
    /**
     * The 100 defaults are replaced in the constructor by the platform tap timeout and scaled
     * touch slop.
     */
    private int tapTimeout = 100;
    private int touchSlop = 100;
    private float downX;
    private float downY;
    private long downTime;
    /**
     * The largest side of the button in pixels. It starts at 58dp and is replaced by the measured
     * size in onSizeChanged.
     */
    private int maxSize;
    private int startMargin;
    private int posPadding;
    private int topLimit;
    private int screenWidth;
    private int screenHeight;
    private boolean moved;

    public MainFloatingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainFloatingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tapTimeout = ViewConfiguration.getTapTimeout();
        //判定为滚动移动的最小距离，超过这个距离才触发滚动事件
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxSize = DensityUtils.dpToPx(context, 58);
        startMargin = DensityUtils.dpToPx(context, 5);
        posPadding = DensityUtils.dpToPx(context, 5);
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenHeight = ScreenUtils.getScreenHeight(context);
        topLimit = ScreenUtils.getStatusBarHeight(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        // Until the screen size and status bar height are known, all events go to the default
        // dispatch and dragging is disabled.
        if (screenWidth == 0 || screenHeight == 0 || topLimit == 0) {
            return super.dispatchTouchEvent(ev);
        }
        //仅支持移动以及点击事件，多点触摸等事件均由父类处理
        if (pointerCount != 1) {
            return super.dispatchTouchEvent(ev);
        }
        float x = ev.getX();
        float y = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = System.currentTimeMillis();
            downX = x;
            downY = y;
            moved = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Offsets are measured from the down point, not from the previous move event.
            float dx = x - downX;
            float dy = y - downY;
            // Once a move goes past the slop, the flag is set. Later moves recompute it from the
            // down point.
            moved = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            // In right-to-left layouts the start margin is measured from the right edge, so a
            // rightward drag reduces it.
            float left = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
                    lp.getMarginStart() - dx : lp.getMarginStart() + dx;
            float top = lp.topMargin + dy;
            // Keeps the start margin between startMargin and screenWidth - maxSize - posPadding.
            // For example, on a 1080px screen with maxSize 174 and posPadding 15, the margin stays
            // at most 891.
            if (left < startMargin) {
                left = startMargin;
            } else if (left > (screenWidth - maxSize - posPadding)) {
                left = screenWidth - maxSize - posPadding;
            }
            // Keeps the top between the status bar height and screenHeight - maxSize, so the
            // button stays below the status bar and fully on screen.
            if (top < topLimit) {
                top = topLimit;
            } else if (top > (screenHeight - maxSize)) {
                top = screenHeight - maxSize;
            }
            lp.setMarginStart((int) left);
            lp.topMargin = (int) top;
            setLayoutParams(lp);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            downX = 0;
            downY = 0;
            //未移动且按下时间较短视为点击，否则吸附到左右边缘
            if (!moved && System.currentTimeMillis() - downTime < tapTimeout) {
                performClick();
            } else if (ev.getRawX() < screenWidth / 2f) {
                MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                lp.setMarginStart(startMargin);
                setLayoutParams(lp);
            } else {
                MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                lp.setMarginStart(screenWidth - maxSize - posPadding);
                setLayoutParams(lp);
            }
        }
        // Returning true without calling the parent means children never receive single-pointer
        // events. Clicks come only from performClick here.
        return true;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getPosPadding() {
        return posPadding;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Takes the larger of the laid-out width and height, so the clamp limits match the real
        // size.
        maxSize = Math.max(w, h);
    }


}
