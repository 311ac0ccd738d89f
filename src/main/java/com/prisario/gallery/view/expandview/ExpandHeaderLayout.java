/*
 * Places an inflated header as child 0 above the content child taken from the layout file. The
 * user can pull that header down to at most a quarter of the screen height, and the content shifts
 * down by the same amount. onInterceptTouchEvent decides when to claim a gesture and sets
 * intercepted, after which dispatchTouchEvent hands the rest of that gesture straight to
 * onTouchEvent. Each drag step updates currentHeight and expandState. On release, settle animates
 * the header to zero or to maxHeight, onHeightAnimate applies each frame, and resetView restores
 * the collapsed layout.
 */
package com.prisario.gallery.view.expandview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.res.IdRes;
import app.res.StringIds;

import util.ScreenUtils;

/**
 * 向下拉展开头部时 要在dispatchTouchEvent方法中拦截触摸事件
 * 关闭后触摸事件继续分发
 */
public class ExpandHeaderLayout extends FrameLayout {

    public interface OnExpandListener {
    }

    private final int touchSlop;
    /**
     * Header height in pixels, kept within 0..maxHeight by drags and rewritten on every animation
     * frame.
     */
    protected int currentHeight;
    private View headerView;
    //0 收起 1 展开中 2 已展开
    protected int expandState = 0;
    /**
     * Set once a gesture is claimed and cleared on the next down event; while set,
     * dispatchTouchEvent bypasses normal dispatch.
     */
    private boolean intercepted;
    protected ObjectAnimator changingAnim;
    /**
     * Full open height; half of it separates state 1 from state 2 and decides between collapsing
     * and opening on release.
     */
    protected int maxHeight;
    private View contentView;
    private View childView;
    private int lastY;
    private TextView titleView;

    public ExpandHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // On a 2400px-tall screen this is 600px, so a release below 300px collapses.
        maxHeight = ScreenUtils.getScreenHeight(getContext()) / 4;
        initHeaderView();
        initAnimator();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header is child 0; the child given in the layout file is the content, pushed down
        // by the header and checked for being scrolled to its top.
        contentView = childView = getChildAt(1);
    }

    /**
     * 已拦截时由自身处理触摸事件，收起状态下同时分发给子View
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Returning without calling super keeps these events out of normal child dispatch,
                // so childView is the only child that gets them, and only while collapsed.
                if (intercepted) {
                    onTouchEvent(ev);
                    if (expandState == 0) {
                        childView.dispatchTouchEvent(ev);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                intercepted = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getExpandState() {
        return expandState;
    }

    /**
     * 判断子view是否在顶部
     */
    public boolean isChildAtTop() {
        if (childView != null) {
            //如果childView不能向上滚动了或者不可见  则认为子View在顶部
            if (!childView.canScrollVertically(-1) || childView.getVisibility() != VISIBLE) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Maps currentHeight to a state: 0 at zero, 1 below half of maxHeight, 2 from half upward;
     * with maxHeight 600, a height of 299 gives 1 and 300 gives 2.
     */
    private void updateExpandState(boolean upward) {
        if (currentHeight <= 0) {
            if (expandState != 0) {
                setExpandState(0);
            }
        } else if (currentHeight < maxHeight / 2) {
            if (expandState != 1) {
                setExpandState(1);
            }
        } else {
            if (expandState != 2) {
                setExpandState(2);
            }
        }
    }

    //判断父控件是否可以拦截触摸事件 父控件是否可以接受触摸事件的是否 认为ActionDown一开始不拦截 在ActionMove中判断
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int absDiffY = Math.abs(y - lastY);
                if (absDiffY < touchSlop) {//move超过一定距离才 被认为mov
                    return false;
                }
                if (y > lastY) {//向下滑动
                    if (isChildAtTop()) {//如果 child是在顶部 头 部 拦截
                        intercepted = true;
                        return true;
                    }
                }
                if (expandState == 1 || expandState == 2) {//展开了 任意方向滑动都要拦截 否则无法操作
                    intercepted = true;
                    return true;
                }
                // lastY advances only on unclaimed moves past the slop, so the next slop check is
                // measured from here.
                lastY = y;
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                onDrag(y - lastY);
                lastY = y;
                return true;
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The header follows the finger one to one with no damping, clamped to 0..maxHeight; steps are
     * dropped while an animation runs.
     */
    private void onDrag(float dragDiffY) {
        if (changingAnim.isRunning()) return;
        LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
        currentHeight = (int) Math.min(maxHeight, Math.max(0, currentHeight + dragDiffY));
        updateExpandState(dragDiffY < 0);
        if (contentView != null) {
            contentView.setTranslationY(currentHeight);
        }
        layoutParams.height = currentHeight;
        headerView.setLayoutParams(layoutParams);
    }

    private void initAnimator() {
        // The animator supplies a 0-to-1 fraction over time, and onHeightAnimate turns it into
        // heights.
        changingAnim = ObjectAnimator.ofFloat(this, "changing", 0.0f, 1.0f);
        changingAnim.addUpdateListener(this::onHeightAnimate);
    }

    //设置headerview高度
    private void initHeaderView() {
        headerView = View.inflate(getContext(), StringIds.expandHeader, null);
        titleView = headerView.findViewById(IdRes.headerTitle);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        addView(headerView, layoutParams);
        currentHeight = 0;
    }

    @SuppressLint("ObjectAnimatorBinding")
    public void setChanging(int x) {

    }

    private void onHeightAnimate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
        // Each frame works from the current height. State 0 removes the fraction value of what is
        // left and reaches 0 at value 1.0. State 2 closes the gap to maxHeight, so 450px with
        // maxHeight 600 at value 0.5 becomes 525px. Any other state leaves the height unchanged.
        switch (expandState) {
            case 0:
                layoutParams.height = layoutParams.height - (int) (layoutParams.height * value);
                break;
            case 2:
                layoutParams.height = layoutParams.height - (int) (value * (layoutParams.height - maxHeight));
                break;
            default:
                break;
        }
        if (contentView != null) {
            contentView.setTranslationY(layoutParams.height);
        }
        headerView.setLayoutParams(layoutParams);
        if (layoutParams.height == 0) {
            resetView();
        }
        // Keeps currentHeight in step so a drag after the animation continues from the shown
        // height.
        currentHeight = layoutParams.height;
    }

    private void settle() {
        if (changingAnim.isRunning()) return;
        // Below half of maxHeight the header collapses over 500ms; otherwise it opens fully over
        // 300ms.
        if (currentHeight < maxHeight / 2) {
            playAnimation(500, 0);
        } else
            playAnimation(300, 2);
    }

    /**
     * 重置view，主要重置动画中相关值
     */
    protected void resetView() {
        setExpandState(0);
        currentHeight = 0;
        LayoutParams layoutParams = (LayoutParams) headerView.getLayoutParams();
        layoutParams.height = 0;
        headerView.setLayoutParams(layoutParams);
        if (contentView != null) {
            contentView.setTranslationY(currentHeight);
        }
    }

    protected void setExpandState(int state) {
        expandState = state;
    }

    /**
     * The state is set first because onHeightAnimate reads it on every frame; a call during a
     * running animation only changes the target.
     */
    protected void playAnimation(int duration, int expandState) {
        setExpandState(expandState);
        if (!changingAnim.isRunning()) {
            changingAnim.start();
            changingAnim.setDuration(duration);
        }
    }

    public void setText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setExpandListener(ExpandHeaderLayout.OnExpandListener expandListener) {
    }
}
