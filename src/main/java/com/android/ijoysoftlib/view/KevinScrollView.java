/*
 * Gives a ScrollView an elastic overscroll: at the top or bottom edge, finger travel shifts the
 * first child by about half that distance. On release the child is laid back at its recorded
 * position while a 300 ms translate animation glides it there. The child comes from XML inflation
 * and its resting bounds are recorded on every layout; dispatchTouchEvent moves it directly and
 * still passes each event on to the normal scroll handling.
 */
package com.android.ijoysoftlib.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class KevinScrollView extends ScrollView {
    private boolean canPullDown = true; //是否可以下拉
    private boolean canPullUp = true; //是否可以上拉
    private View scrollChild;//滚动子布局
    private Rect originalRect = new Rect();//记录初始位置
    /**
     * True once a move has shifted the child, so a release only animates after a real pull.
     */
    private boolean isPulled = false;
    private int downY;
    private int lastDy = 0;

    public KevinScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KevinScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scrollChild == null) {
            return;
        }
        //记录原始位置
        originalRect.set(scrollChild.getLeft(), scrollChild.getTop(), scrollChild.getRight(), scrollChild.getBottom());
    }

    /**
     * Ignores the argument and always enables fill viewport, so short content still stretches to
     * the view's height.
     */
    @Override
    public void setFillViewport(boolean fillViewport) {
        super.setFillViewport(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child inflated from XML is tracked; if none was inflated, scrollChild
        // stays null and touches pass straight through.
        scrollChild = getChildAt(0);
    }

    /**
     * 是否滚动到底部
     */
    private boolean isAtBottom() {
        // True when the visible bottom edge, scrollY plus the view height, has reached the child's
        // height.
        return scrollChild.getHeight() <= getHeight() + getScrollY();
    }

    //是否滚动到顶部
    private boolean isAtTop() {
        return getScrollY() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollChild == null) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 记录手指按下时的坐标
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isPulled) {//回弹
                    // 计算松开之前偏移量
                    lastDy = scrollChild.getTop() - originalRect.top;
                    // 回弹位移动画
                    TranslateAnimation ta = new TranslateAnimation(0, 0, lastDy, 0);
                    // The child is laid back at rest right after the animation starts, so
                    // translating from lastDy to 0 shows it sliding back from where it was
                    // released; after a 100 px drag it starts 48 px away.
                    ta.setDuration(300);
                    ta.setInterpolator(new AccelerateDecelerateInterpolator());
                    ta.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    scrollChild.startAnimation(ta);
                    // 设置回到正常的布局位置
                    scrollChild.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    isPulled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 是否到顶部和底部
                boolean isBottom = isAtBottom();
                boolean isTop = isAtTop();

                // Away from both edges the pull origin follows the finger, so only travel made
                // after reaching an edge shifts the child.
                if (isTop || isBottom) {
                    int dy = (int) (ev.getY() - downY);
                    if ((canPullDown || dy <= 0) && (canPullUp || dy >= 0)) {
                        // The shift is damped to 48 percent and truncated: a 100 px drag moves the
                        // child 48 px, a 5 px drag only 2 px.
                        dy = (int) (dy * 0.48);
                        scrollChild.layout(originalRect.left, originalRect.top + dy, originalRect.right, originalRect.bottom + dy);
                        isPulled = true;
                    }
                } else {
                    downY = (int) ev.getY();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface ScrollListener {
    }
}
