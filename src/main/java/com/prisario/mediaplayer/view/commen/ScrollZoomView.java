/*
 * A NestedScrollView that stretches a header view when the user drags down while scrolled to the
 * top, and stretches a footer view when dragging up at the bottom. Release springs both back. By
 * default the header is the first child of the content group and the footer is its last child.
 * Their natural sizes are cached from the first touch. Scaled finger travel becomes a zoom amount:
 * height grows in proportion to it, while width grows only beyond moveDistance (when transverse)
 * and is centred with a negative left margin. On up or cancel, animators run the zoom back from
 * the current stretch to zero.
 */
package com.prisario.mediaplayer.view.commen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

public class ScrollZoomView extends NestedScrollView {
    float downX;
    float downY;
    private float startY = 0;
    /**
     * Natural header and footer sizes, captured while still zero in onTouchEvent and used as the
     * base for every zoom.
     */
    private int topWidth = 0;
    private int topHeight = 0;
    private int bottomWidth = 0;
    private int bottomHeight = 0;
    //Zoom flag
    private boolean zooming = false;
    //Zoom ratio
    private float scaleRatio = (float) 0.4;
    //Scale factor
    private float scaleTimes = (float) 2.0;
    //Return rate
    private float replyRatio = (float) 0.5;
    /**
     * Time of ACTION_DOWN, compared at release against a 200 ms window.
     */
    private long downTime;
    //Distance the width stays unchanged before it starts to grow
    private float moveDistance = 300;
    private View bottomView;
    private View topView;
    //Default zoom direction
    private boolean transverse = true;

    public ScrollZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Converts the current extra height back into a zoom amount: extra * width / height. For a
     * 1080x600 base measured at 700, topDef = 100 * 1080 / 600 = 180 and the duration is 0.5 * 180
     * = 90 ms; a value of 0 gives a zero-length animation that restores the base size.
     */
    private void animateBottomViewBack() {
        int topDef;
        if (transverse) {
            topDef = (int) ((bottomView.getMeasuredHeight() - bottomHeight) * (float) bottomWidth / bottomHeight);
        } else {
            topDef = (int) ((bottomView.getMeasuredHeight() - bottomHeight) * (float) bottomWidth / bottomHeight);
        }
        ValueAnimator anim = ValueAnimator.ofFloat(topDef, 0.0F).setDuration((long) (replyRatio * topDef));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Negated because setBottomViewZoom accepts only zoom values of zero or below.
                setBottomViewZoom(-((float) animation.getAnimatedValue()));
            }
        });
        anim.start();
    }

    private void animateTopViewBack() {
        int topDef;
        if (transverse) {
            topDef = (int) ((topView.getMeasuredHeight() - topHeight) * (float) topWidth / topHeight);
        } else {
            topDef = (int) ((topView.getMeasuredHeight() - topHeight) * (float) topWidth / topHeight);
        }
        ValueAnimator anim = ValueAnimator.ofFloat(topDef, 0.0F).setDuration((long) (replyRatio * topDef));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTopViewZoom(((float) animation.getAnimatedValue()));
            }
        });
        anim.start();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Disables the platform edge glow, so the stretch is the only overscroll feedback.
        setOverScrollMode(OVER_SCROLL_NEVER);
        if (getChildAt(0) == null || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        if (topView == null) {
            ViewGroup content = (ViewGroup) getChildAt(0);
            if (content.getChildCount() > 0) {
                topView = content.getChildAt(0);
            }
            // NestedScrollView hosts a single direct child, so this last child is the same content
            // group, and the footer defaults to that group's last child.
            if (getChildCount() >= 1) {
                ViewGroup tmp = (ViewGroup) getChildAt(getChildCount() - 1);
                if (tmp != null) {
                    if (bottomView == null) {
                        if (tmp.getChildCount() >= 1)
                            bottomView = tmp.getChildAt(tmp.getChildCount() - 1);
                    }
                }
            }
        }
    }

    public interface  OnSingleClickListener{

    }
    public interface  OnZoomListener{

    }


    public void setOnScrollViewSingleClickListener(OnSingleClickListener onSingleClickListener){

    }
    public void setOnZoomListener(OnZoomListener onSingleClickListener){

    }

    /**
     * Coarse gesture phase: 0 after down, 2 while moving, 1 after up or cancel.
     */
    private int touchState = -1;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Sizes are read only while still zero, so a measured view must exist by the first touch.
        if (topWidth <= 0 || topHeight <= 0) {
            topWidth = topView.getMeasuredWidth();
            topHeight = topView.getMeasuredHeight();
        }
        if (bottomWidth <= 0 || bottomHeight <= 0) {
            bottomWidth = bottomView.getMeasuredWidth();
            bottomHeight = bottomView.getMeasuredHeight();
        }
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downX = ev.getRawX();
                downY = ev.getRawY();
                touchState = 0;
                downTime = System.currentTimeMillis();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                touchState = 2;
                //Delayed setting
                if (!zooming) {
                    // While not yet zooming, the anchor resets on each move at the top, or at the
                    // bottom only when the finger is above the down point; any other move is
                    // handled as a normal scroll.
                    if (getScrollY() == 0) {
                        startY = ev.getY();
                    } else {
                        if (!canScrollVertically(1)) {
                            if (ev.getRawY() < downY) {
                                startY = ev.getY();
                            } else {
                                return super.onTouchEvent(ev);
                            }
                        } else {

                            return super.onTouchEvent(ev);
                        }
                    }
                }
                //Drop-down effect
                int tDistance = (int) ((ev.getY() - startY) * scaleRatio);
                if (tDistance >= 0 && getScrollY() == 0) {
                    zooming = true;
                    setTopViewZoom(tDistance);
                    // Consuming the event here stops the content from scrolling while the header
                    // stretches.
                    return true;
                } else if (!canScrollVertically(1) && ev.getRawY() < downY) {
                    zooming = true;
                    // Moving upward makes tDistance negative, which is the footer's zoom
                    // direction; this path still falls through to super.onTouchEvent.
                    setBottomViewZoom(tDistance);
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                boolean singleClock = (System.currentTimeMillis() - downTime) < 200L;
                float distanceY = Math.abs(downY - ev.getRawY());
                zooming = false;
                downY = 0;
                // Both animations always run; each starts from its view's measured extra height,
                // so a view that was not stretched animates from 0.
                animateTopViewBack();
                animateBottomViewBack();
                touchState = 1;

            }
            break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * zoom is zero or negative; height = bottomHeight * (bottomWidth - zoom) / bottomWidth, e.g.
     * 1080x600 with zoom -180 gives 700. With moveDistance 300, width stays 1080 at -180 but
     * becomes 1480 at -400, and the left margin -200 keeps it centred. The parent must supply
     * MarginLayoutParams or the cast fails.
     */
    public void setBottomViewZoom(float zoom) {
        if (bottomWidth > 0 && bottomHeight > 0) {
            if (zoom > 0) {
                return;
            }
            ViewGroup.LayoutParams params = bottomView.getLayoutParams();
            if (transverse) {
                if (-zoom <=moveDistance) {
                    params.width = bottomWidth;
                } else {
                    params.width = (int) (bottomWidth - zoom);
                }
            }else {
                params.width = bottomWidth;
            }
            params.height = (int) (bottomHeight * ((bottomWidth - zoom) / bottomWidth));
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
            marginLayoutParams.setMargins(-(params.width - bottomWidth) / 2, 0, 0, 0);
            bottomView.setLayoutParams(params);
        }
    }

    /**
     * Measured in scaled drag pixels, the same units as zoom.
     */
    public void setMoveDistance(float moveDistance) {
        this.moveDistance = moveDistance;
    }

    /**
     * Mirror of setBottomViewZoom for positive zoom: a 1080x600 header at zoom 180 becomes 700
     * tall, and width grows to topWidth + zoom only once zoom exceeds moveDistance in transverse
     * mode.
     */
    public void setTopViewZoom(float zoom) {
        if (topWidth > 0 && topHeight > 0) {
            if (zoom < 0) {
                return;
            }
            ViewGroup.LayoutParams params = topView.getLayoutParams();
            if (transverse) {
                if (zoom <= moveDistance) {
                    params.width = topWidth;
                } else {
                    params.width = (int) (topWidth + zoom);
                }
            }else {
                params.width = topWidth;
            }
            params.height = (int) (topHeight * ((topWidth + zoom) / topWidth));
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
            marginLayoutParams.setMargins(-(params.width - topWidth) / 2, 0, 0, 0);
            topView.setLayoutParams(params);
        }
    }

    /**
     * When false, only height stretches and width stays at its base.
     */
    public void setTransverse(boolean transverse) {
        this.transverse = transverse;
    }

    public void setZoomBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    /**
     * Should be set before the first touch, since base sizes are read from the view only while
     * they are still zero.
     */
    public void setZoomTopView(View topView) {
        this.topView = topView;
    }

    /**
     * Milliseconds of spring-back per pixel of zoom.
     */
    public void setmReplyRatio(float replyRatio) {
        this.replyRatio = replyRatio;
    }

    /**
     * Fraction of finger travel applied as zoom.
     */
    public void setmScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
    }

    public void setmScaleTimes(int scaleTimes) {
        this.scaleTimes = scaleTimes;
    }


}
