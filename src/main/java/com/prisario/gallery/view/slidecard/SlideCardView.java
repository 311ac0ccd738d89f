/*
 * Lays out its children as a deck of cards on six fixed right-edge slots and moves them with
 * horizontal drags. onMeasure derives the card size and the slot list, onLayout pins child i to
 * slot i, and every move goes through moveSlots, which shifts each child between neighbouring
 * slots and then recomputes its alpha and scale from its new right edge. onInterceptTouchEvent
 * claims a gesture once it is clearly horizontal, onTouchEvent feeds finger deltas to moveSlots,
 * and on release settle takes the child at index 4 as the card that finishes the move. Children
 * carry integer tags holding their data positions, which moveSlots reads and rewrites when it
 * moves a child from one end of the deck to the other.
 */
package com.prisario.gallery.view.slidecard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.res.StyleAttrs;

import java.util.ArrayList;
import java.util.List;

import util.ScreenUtils;

/**
 * 翻牌滑动效果，子view数量必须大于等于5
 */
public class SlideCardView extends ViewGroup {
    /**
     * Direction lock for the current gesture; it is set on the first move past touchSlop and
     * cleared on each ACTION_DOWN.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_HORIZONTAL = 1;
    private static final int TOUCH_STATE_VERTICAL = 2;
    /**
     * Fling threshold in pixels per second, the unit that the 1000 ms argument to
     * computeCurrentVelocity produces.
     */
    private static final int MIN_VELOCITY = 200;
    // 显示6个滑块
    private final int visibleCount = 6;
    // 滑块间的距离
    private int gap = 20;
    // 滑块是否固定宽度
    private final boolean fitScreenWidth;
    // 滑块是否固定高度
    // 0表示填充满屏幕
    // 否则表示item的高度为：宽度 × ratio
    private float heightRatio = 0;
    private final int maxFlingVelocity;
    private final int touchSlop;
    private final SparseArray<FrameLayout> viewCache = new SparseArray<>();
    private final boolean scrollable;
    // 缩放系数，保证距离远的view，缩放更大
    private float scaleFactor = 0.36f;
    // 每个滑块宽度
    private int itemWidth;
    // 每个滑块高度
    private int itemHeight;
    private VelocityTracker velocityTracker;
    /**
     * Right edges of the six slots, index 0 rightmost; onMeasure rebuilds them, and layout,
     * movement, alpha and scale code all read them.
     */
    private final List<Integer> slotPositions = new ArrayList<>();
    /**
     * Card that settle is finishing; it is null while the finger drags, which stops moveSlots from
     * snapping all cards mid-drag.
     */
    private FrameLayout dragChild;
    /**
     * Right edge of dragChild, as last set by settle or by the animator.
     */
    private float animateValue;
    private final Interpolator interpolator = new DecelerateInterpolator(1.6f);
    private int touchDownX;
    private int touchDownY;
    private float lastTouchX;
    private int touchState;
    private boolean animating = false;
    /**
     * Distance from slot 4 to slot 3, one card width plus one gap.
     */
    private int slideStep;

    private ObjectAnimator animator;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilds only after a measure pass has given the cards a size.
            if (itemWidth > 0 && itemHeight > 0) {
                removeAllViews();
                reset();
            }
        }
    };
    private void reset() {

    }

    public SlideCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute defaults are a gap of 20 px, a heightRatio of 0 and both flags false.
     */
    public SlideCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.SlideCardView);
        gap = (int) ta.getDimension(StyleAttrs.SlideCardView_gap, gap);
        heightRatio = ta.getFloat(StyleAttrs.SlideCardView_heightRatio, heightRatio);
        fitScreenWidth = ta.getBoolean(StyleAttrs.SlideCardView_fitScreenWidth, false);
        scrollable = ta.getBoolean(StyleAttrs.SlideCardView_scrollable, false);
        ta.recycle();
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        getViewTreeObserver().addOnGlobalLayoutListener(this::onLayoutReady);
    }

    /**
     * ACTION_DOWN calls this, so onTouchEvent can rely on a tracker existing for the gesture.
     */
    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }
    private void onLayoutReady() {
        if (getHeight() > 0) {

        }
    }

    /**
     * Fades a card by where its right edge sits relative to the front slot, slot 3. An edge inside
     * the front card's span is opaque, and an edge left of that span fades in over one gap above
     * slot 4. An edge right of slot 3 gets 0.5 at slot 2 and loses 0.5 per gap further right. With
     * gap 20 and slot 2 at 1040, an edge at 1030 gives 0.75 and one at 1060 gives 0.
     */
    private void applyAlpha(View view) {
        float ratio;
        int x0 = slotPositions.get(2);
        int x1 = slotPositions.get(3);
        int x2 = slotPositions.get(4);

        // Left edge of a card resting in slot 3.
        int left = x1 - itemWidth;
        int right = view.getRight();

        if (left < right && right <= x1) {
            ratio = 1.0f;
        } else if (right < left) {
            // 隐藏状态
            ratio = (right - x2) * 1.0f / gap;
        } else {
            ratio = 0.5f + 0.5f * (x0 - right) / gap;
        }
        view.setAlpha(ratio);
    }

    /**
     * Shrinks cards stacked right of slot 3 by scaleFactor per gap, and cards left of it by a
     * third of scaleFactor per full slideStep. onMeasure sets scaleFactor to 2 × gap / itemHeight,
     * so each stacked card is exactly 2 × gap shorter than the one in front. With gap 20 and
     * height 540, slot 2 scales to about 0.926, which is 500 px tall.
     */
    private void applyScale(View v) {
        float ratio;
        int x3 = slotPositions.get(3);
        int right = v.getRight();
        if (right >= x3) {
            ratio = 1.0f - scaleFactor * (right - x3) / gap;
        } else {
            ratio = 1.0f - scaleFactor * (x3 - right) / slideStep / 3.0f;
        }
        // Pivoting on the right edge and the vertical centre keeps the card's right edge on its
        // slot while it shrinks.
        v.setPivotX(right);
        v.setPivotY(itemHeight / 2.0f);
        v.setScaleX(ratio);
        v.setScaleY(ratio);
    }

    /**
     * Takes the child at index 4 as the card to finish the move and stores its right edge as the
     * start value for the animation. It counts one step forward for a leftward fling faster than
     * MIN_VELOCITY. It also counts one for a release with no rightward velocity while that edge is
     * still left of the midpoint between slot 3 and slot 4.
     */
    private void settle(float x, int velocityX) {
        // 对应x3
        dragChild = (FrameLayout) getChildAt(4);
        int childRight = dragChild.getRight();
        animateValue = childRight;
        // 已经到位了
        if (velocityX == 0 && childRight == slotPositions.get(4)) {
            return;
        }
        // Midpoint between slot 3 and slot 4: with slot 3 at 1020 and slideStep 980 it is 530.
        int displayCardStart = slotPositions.get(3) - slideStep / 2;
        // Every child must carry a tag whose text parses as an integer.
        int currentTag = Integer.parseInt(dragChild.getTag().toString());
        if (velocityX < -SlideCardView.MIN_VELOCITY || velocityX <= 0 && animateValue < displayCardStart) {
            // 甩动前进一个，或前进过半了
            currentTag++;
        }
        if (currentTag >= 0) {
            throw new NullPointerException();
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Moves the deck by dx pixels. A positive dx pulls the cards rightward toward earlier
     * positions, and it is ignored while the child at index 3 holds position 0 or below.
     */
    private void moveSlots(int dx) {
        if (dx == 0) {
            return;
        }
        final int visibleCount = getChildCount();
        int start0 = Integer.parseInt(getChildAt(3).getTag().toString());
        if (dx < 0) {
            throw new NullPointerException();
        } else if (dx > 0) {
            // 向后运动，看看前面还有没有view
            if (start0 <= 0) {
                return;
            }
        }
        View stub7 = (FrameLayout) getChildAt(visibleCount - 1);
        // When the last child would reach slot 4, child 0 moves to the end of the child list. Its
        // tag drops by the child count, so it stands for the item that many places earlier, and a
        // negative result hides it.
        if (dx > 0 && stub7.getRight() + dx >= slotPositions.get(4)) {
            // stub0出去
            View stub0 = (FrameLayout) getChildAt(0);
            ViewGroup.LayoutParams lp = stub0.getLayoutParams();
            // Removing and re-adding in layout reorders the children without requesting a layout
            // pass, so their current offsets stay as they are.
            removeViewInLayout(stub0);
            addViewInLayout(stub0, -1, lp);
            int pos = Integer.parseInt(stub0.getTag().toString());
            pos -= visibleCount;
            stub0.setTag(pos);
            if (pos >= 0) {
                stub0.setVisibility(View.VISIBLE);
                throw new NullPointerException();
            }
            stub0.setVisibility(View.INVISIBLE);
        } else if (dx < 0) {
            View stub0 = (FrameLayout) getChildAt(visibleCount - 1);
            if (stub0.getRight() <= slotPositions.get(5)) {
                ViewGroup.LayoutParams lp = stub0.getLayoutParams();
                removeViewInLayout(stub0);
                addViewInLayout(stub0, 0, lp);
                int pos = Integer.parseInt(stub0.getTag().toString());
                pos += visibleCount;
                stub0.setTag(pos);
                throw new NullPointerException();
            }
        }
        // percent is 1 when child 4's new right edge sits on slot 4 and 0 when it has travelled a
        // full slideStep to slot 3, clamped between the two. An edge 490 px past slot 4 with
        // slideStep 980 gives 0.5.
        int firstRight = getChildAt(4).getRight();
        float percent = firstRight + dx - slotPositions.get(4);
        percent /= slideStep;
        percent = 1.0f - percent;
        percent = Math.max(0.0f, Math.min(percent, 1.0f));

        // Slot 1 minus slot 2 is one gap, so this holds once round(percent × gap) reaches gap.
        // With gap 20 that means percent is at least 0.975, so child 4 is within about 24 px of
        // slot 4. It applies only while dragChild is set.
        boolean cardReached = slotPositions.get(2) + Math.round(percent * (slotPositions.get(1) - slotPositions.get(2))) >= slotPositions.get(1)
                && dragChild != null;// 前一般表示，第一张卡片应该占主体地位了
        if (cardReached) {
            animator.cancel();
        }
        for (int i = 0; i < visibleCount; i++) {
            View view = getChildAt(i);
            if (cardReached) { // 直接定死位置
                view.offsetLeftAndRight(slotPositions.get(i) - view.getRight());
            } else if (view == dragChild) {
                view.offsetLeftAndRight(dx);
            } else {
                int target;
                if (i == 0) {
                    // This value is never below slot 0, so the cap keeps child 0 on slot 0.
                    target = slotPositions.get(0) + gap - Math.round(percent * gap);
                    if (target > slotPositions.get(0)) {
                        target = slotPositions.get(0);
                    }
                } else {
                    // Interpolates from slot i at percent 1 to slot i-1 at percent 0, so while
                    // child 4 advances one step every other card moves one slot right. With gap 20
                    // and percent 0.5, child 1 goes to slot 0 minus 10.
                    target = slotPositions.get(i - 1) - Math.round(percent * (slotPositions.get(i - 1) - slotPositions.get(i)));
                    if (i + 1 < slotPositions.size() && target <= slotPositions.get(i + 1)) {
                        target = slotPositions.get(i + 1);
                    }
                }
                int delta = target - view.getRight();
                view.offsetLeftAndRight(delta);
            }
            // Alpha and scale are recomputed from the new right edge after every move.
            applyAlpha(view);
            applyScale(view);
        }
    }

    /**
     * Returns true in either direction only when the scrollable attribute is set; otherwise it
     * returns false whatever the child count.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scrollable) {
            return true;
        }
        int itemCount = getChildCount();
        if (itemCount <= visibleCount) {
            return false;
        }
        return false;
    }

    public float getAnimateValue() {
        return animateValue;
    }

    /**
     * ACTION_DOWN is never intercepted, so children still receive it; it cancels a running settle
     * animation and starts velocity tracking. Later moves are intercepted once travel along x
     * beats travel along y and exceeds touchSlop, and from then on events go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
                lastTouchX = ev.getX();
                touchState = TOUCH_STATE_NONE;
                if (animator != null) {
                    animator.cancel();
                }
                ensureVelocityTracker();
                velocityTracker.addMovement(ev);
                dragChild = null;
                return false;
            case MotionEvent.ACTION_MOVE: {
                if (touchState == TOUCH_STATE_NONE) {// 必须先判断
                    float dx = Math.abs(touchDownX - ev.getX());
                    float dy = Math.abs(touchDownY - ev.getY());
                    // The lock holds until the next ACTION_DOWN, so a gesture first judged
                    // vertical is never claimed later.
                    if (dx > dy && dx > touchSlop) {
                        touchState = TOUCH_STATE_HORIZONTAL;
                        return true;
                    } else if (dy > dx && dy > touchSlop) {
                        touchState = TOUCH_STATE_VERTICAL;
                        return false;
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                releaseVelocityTracker();
                // A release before the gesture was claimed still settles the deck, with zero
                // velocity.
                settle(ev.getX(), 0);
            }
        }
        return false;
    }

    /**
     * Pins child i's right edge to slot i and centres the child vertically. The measured height is
     * itemHeight plus the paddings, so top works out to half the summed vertical padding. The
     * child count may not exceed the six slots.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int visibleCount = getChildCount();
        for (int i = 0; i < visibleCount; i++) {
            View child = getChildAt(i);
            int right = slotPositions.get(i);
            int left = right - itemWidth;
            int top = (getMeasuredHeight() - itemHeight) / 2;
            int bottom = top + itemHeight;
            child.layout(left, top, right, bottom);
            applyScale(child);
            applyAlpha(child);
        }
    }

    /**
     * Cards get the content width minus six gaps: three for the stacked cards showing right of the
     * front card and three of margin left of it. With width 1080, no padding and gap 20, itemWidth
     * is 960, the slots are 1080, 1060, 1040, 1020, 40 and -940, and slideStep is 980.
     */
    @Override
    protected void onMeasure(int w, int h) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), w);
        int height = getDefaultSize(getSuggestedMinimumHeight(), h);
        if (fitScreenWidth) {
            int maxWidth = ScreenUtils.getScreenWidth(getContext());
            width = Math.min(width, maxWidth);
        }
        int max = width - getPaddingLeft() - getPaddingRight() - visibleCount * gap;
        itemWidth = max;
        if (heightRatio == 0) { // 填满屏幕
            itemHeight = height - getPaddingTop() - getPaddingBottom();
        } else {
            itemHeight = (int) (itemWidth * heightRatio);
        }
        scaleFactor = 2.0f * gap / itemHeight;
        // The measured height always wraps the card height, whatever height the parent offered.
        setMeasuredDimension(width, itemHeight + getPaddingTop() + getPaddingBottom());
        // Slots are recomputed on every measure so they follow size changes.
        slotPositions.clear();
        if (slotPositions.size() == 0) {
            int x0 = width - getPaddingRight();
            slotPositions.add(x0);
            x0 -= gap;
            slotPositions.add(x0);
            // x2 = x1 - gap
            x0 -= gap;
            slotPositions.add(x0);
            // x3 = x2 - gap
            x0 -= gap;
            slotPositions.add(x0);
            // x4 = x3 - width - gap
            x0 = x0 - itemWidth - gap;
            slotPositions.add(x0);
            // x5 = x4 - width - gap
            x0 = x0 - itemWidth - gap;
            slotPositions.add(x0);
            slideStep = itemWidth + gap;
        }
    }

    /**
     * Relies on the tracker created on ACTION_DOWN in onInterceptTouchEvent. A move passes a
     * whole-pixel delta to moveSlots. A release reads the x velocity in pixels per second, capped
     * at maxFlingVelocity, before the tracker is released, then settles.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int curX = (int) ev.getX();
                int dx = (int) (curX - lastTouchX);
                moveSlots(dx);
                lastTouchX = curX;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                final VelocityTracker tracker = velocityTracker;
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int initialVelocity = (int) tracker.getXVelocity();
                releaseVelocityTracker();
                settle(ev.getX(), initialVelocity);
                break;
        }
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // When a child takes over the gesture, the velocity data gathered so far is dropped.
        if (disallowIntercept) {
            releaseVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setAdapter(SlideCardAdapter adapter) {
        if (itemWidth > 0 && itemHeight > 0) {
            reset();
        }
    }

    @Keep
    public void setAnimateValue(int val) {
        animateValue = val;
        moveSlots(val - dragChild.getRight());
    }

    public static abstract class SlideCardAdapter {

    }
}
