package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose listeners also learn whether a page was chosen by the user's drag, and which
 * starts a drag only when the finger moves sideways enough against the vertical movement.
 */
public class LoopViewPager extends ViewPager {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** fromUser is true when the page was reached by the user's drag. */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);

        /** The page whose colour the screen takes: the selected page. */
        default void onThemeColorChanged(int position) {
        }
    }

    private float scrollDirectionRatio = 1f;
    private float downX, downY;
    private boolean userDragging;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A drag starts when |dx| * ratio exceeds |dy|; a smaller ratio asks for a flatter move. */
    public void setScrollODirectionRatio(float ratio) {
        this.scrollDirectionRatio = ratio;
    }

    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position, userDragging);
                listener.onThemeColorChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    userDragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    userDragging = false;
                }
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) * scrollDirectionRatio < Math.abs(ev.getY() - downY)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
