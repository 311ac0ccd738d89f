/*
 * Draws a vertical strip of index labels, highlights the current one, and lets a finger pick a
 * label by tapping or dragging. Row height is the text size plus 4dp. updateLayout either spreads
 * the rows over the view height with equal gaps, or, when they do not fit, keeps gaps at zero and
 * shifts the content by translateY so the current label stays in view. Touch handling maps Y
 * through translateY to a row, and dragging past the top or bottom edge starts a repeating
 * auto-scroll. After the finger lifts, the bar sets itself GONE three seconds later unless it is
 * touched again.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import app.util2.DensityUtils;

public class RecyclerIndexBar extends View {

    private final List<String> indexStrings = new ArrayList<>(27);
    private Paint paint;
    private float contentHeight;
    private float itemHeight;
    private float itemGap;
    private int selectedColor;
    private int normalColor;
    private Drawable selectDrawable;
    /**
     * Vertical offset applied to the drawn rows and subtracted from touch Y; negative values shift
     * the rows upward when they overflow the view.
     */
    private float translateY;
    private boolean touching;
    private Scroller scroller;
    private String currentLetter;
    /**
     * Posted by scheduleHide and cancelled by touches and setEnabled, so the bar disappears only
     * after an idle period.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Recomputes row height, gap and offset for the given size, and does nothing until the view
     * has a size and labels. Example: 500px of padded height and 10 rows of 40px give 400px of
     * content, so the 100px surplus becomes a gap of 100/9 ≈ 11.1px between rows.
     */
    private void updateLayout(int width, int height) {
        if (width == 0 || height == 0 || indexStrings.isEmpty()) {
            return;
        }
        height -= getPaddingBottom() + getPaddingTop();
        final int count = indexStrings.size();
        itemHeight = paint.getTextSize() + DensityUtils.dp2px(getContext(), 4);
        contentHeight = itemHeight * count;
        if (contentHeight > height) {
            itemGap = 0;
            // When the current letter is unknown or absent from the list, the last row is the one
            // kept in view.
            int index = currentLetter != null ? indexStrings.indexOf(currentLetter) : -1;
            index = index < 0 ? Math.max(0, indexStrings.size() - 1) : index;
            // Top of that row in content coordinates; itemGap is zero in this branch, so this
            // reduces to itemHeight * index plus the top padding.
            float middleY = itemHeight * index + itemGap * index + getPaddingTop();

            // If the row sits above the visible area, shift so its top lands at y=0. If it hangs
            // below, shift so its bottom meets the view's bottom. Otherwise reset the offset to
            // zero.
            if (middleY + translateY < 0) {
                moveBar(-middleY, true);
            } else if (translateY + middleY + itemHeight > getHeight()) {
                moveBar(getHeight() - middleY - itemHeight, true);
            } else {
                setTranslateY(0);
            }
        } else {
            itemGap = (height - contentHeight) / (count - 1);
            // In the fitting case contentHeight becomes the padded height, so the auto-scroll
            // runnables see no overflow and stop at once.
            contentHeight = height;
            translateY = 0;
        }
        invalidate();
    }

    /**
     * Maps a touch Y to a row by walking row bounds in content coordinates. A Y inside a gap
     * between rows, or beyond the last row, matches nothing and leaves the selection unchanged. On
     * touch-down the letter is reported even if it is already selected; during a move only a
     * different letter is reported.
     */
    private void selectLetterAt(float y, boolean isTouchDown) {
        y -= this.translateY;
        float top = getPaddingTop();
        float bottom = top + itemHeight;

        int i = 0, len = indexStrings.size();
        // Each step moves top past the previous row and its gap, so 40px rows with an 11px gap
        // start at padding, padding+51, padding+102 and so on.
        for (; i < len; i++, top = bottom + itemGap, bottom = top + itemHeight) {
            if (top <= y && y <= bottom) {
                break;
            }
        }

        if (i < indexStrings.size()) {
            String newLetter = indexStrings.get(i);
            // 忽略分隔点
            if ("·".equals(newLetter)) {
                return;
            }
            if (isTouchDown || !newLetter.equals(currentLetter)) {
                currentLetter = newLetter;
                invalidate();
                notifyLetterChanged(true);
            }
        }
    }

    /**
     * Repeats every 200ms while the finger stays above the bar, moving the rows down one row
     * height per tick until translateY reaches 0. The next touch event cancels it.
     */
    private Runnable autoScrollUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (contentHeight <= getHeight() || translateY >= 0) {
                return;
            }
            moveBar(Math.min(translateY + itemHeight, 0), true);
            postDelayed(this, 200);
        }
    };
    /**
     * Counterpart that moves the rows up one row per tick until getHeight() - contentHeight, where
     * the last row's bottom meets the view bottom.
     */
    private Runnable autoScrollDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (contentHeight <= getHeight() || translateY <= getHeight() - contentHeight) {
                return;
            }
            moveBar(Math.max(translateY - itemHeight, getHeight() - contentHeight), true);
            postDelayed(this, 200);
        }
    };

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(getContext());

        // 默认颜色
        selectedColor = Color.WHITE;
        normalColor = Color.BLACK;
    }

    private void notifyLetterChanged(boolean fromUser) {
    }

    /**
     * 移动Bar
     *
     * @param translateY 需要平移的大小
     * @param fromUser   是否直接设置平移，否则交给Scroller滚动
     */
    private void moveBar(float translateY, boolean fromUser) {
        // fromUser applies the offset at once; otherwise a Scroller animation starts from the
        // current offset, and computeScroll feeds each step back through setTranslateY.
        if (fromUser) {
            setTranslateY(translateY);
        } else {
            scroller.startScroll(0, (int) this.translateY, 0, (int) translateY);
        }
        invalidate();
    }

    private void setTranslateY(float translateY) {
        // Clamps only from below. With a 400px view and 600px of rows the offset cannot go under
        // -200, so the last row never rises above the bottom edge.
        this.translateY = Math.max(translateY, getHeight() - contentHeight);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            setTranslateY(scroller.getCurrY());
            invalidate();
        }
    }

    public void scheduleHide() {
        // While a finger is down no hide is scheduled; the touch-up path calls this again.
        if (!touching) {
            // 延迟自动隐藏，每次postDelayed之前移除前一个任务
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 3000);
        }
    }

    public String getCurrentLetter() {
        return currentLetter;
    }

    public void setColors(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, translateY);
        // Rows are drawn around their vertical centre, and each step adds one row plus the gap,
        // matching the bounds used by selectLetterAt.
        float middleY = getPaddingTop() + itemHeight / 2;
        float x = getWidth() / 2.0f;

        for (int i = 0; i < indexStrings.size(); i++, middleY += itemGap + itemHeight) {
            String letter = indexStrings.get(i);
            if (letter.equals(currentLetter)) {
                // The selected row gets the optional background drawable across the full width,
                // then its label in the selected colour.
                if (selectDrawable != null) {
                    selectDrawable.setBounds(0, (int) (middleY - itemHeight / 2), getWidth(), (int) (middleY + itemHeight / 2));
                    selectDrawable.draw(canvas);
                }
                paint.setColor(selectedColor);
            } else {
                paint.setColor(normalColor);
            }
            canvas.drawText(letter, x, DensityUtils.getTextBaseline(paint, middleY), paint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // For AT_MOST specs the height is the gap-free total of all rows plus padding, capped
            // by the space offered, using the same row height as updateLayout. Example: 27 labels
            // with 30px text and 8px for 4dp give 1026px plus padding.
            final int layoutHeight = (int) (indexStrings.size() * (paint.getTextSize() + DensityUtils.dp2px(getContext(), 4))) + getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(height, layoutHeight), MeasureSpec.EXACTLY));
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch event cancels pending auto-scroll and hide tasks, and a move outside the
        // bounds reposts them. Auto-scroll therefore fires only once the finger has held still
        // past an edge for 200ms.
        removeCallbacks(autoScrollDownRunnable);
        removeCallbacks(autoScrollUpRunnable);
        removeCallbacks(hideRunnable);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touching = true;
            selectLetterAt(event.getY(), true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (event.getY() > getHeight()) {
                // 超出底部
                postDelayed(autoScrollDownRunnable, 200);
            } else if (event.getY() < 0) {
                // 超出顶部
                postDelayed(autoScrollUpRunnable, 200);
            } else {
                selectLetterAt(event.getY(), false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            this.touching = false;
            scheduleHide();
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    public void setCurrentLetter(String currentLetter) {
        // A null letter relayouts, which brings the last row into view; a different letter
        // relayouts so that letter becomes visible. The notification with fromUser false is sent
        // even when nothing changed.
        if (currentLetter == null || !currentLetter.equals(this.currentLetter)) {
            this.currentLetter = currentLetter;
            updateLayout(getWidth(), getHeight());
        }
        notifyLetterChanged(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling also hides at once; enabling only cancels a pending hide and leaves visibility
        // unchanged.
        removeCallbacks(hideRunnable);
        // 移除以前的隐藏任务，如果禁止了的话，就直接隐藏
        if (!enabled) {
            setVisibility(GONE);
        }
    }

    public void setIndexStrings(List<String> indexStrings) {
        // 清空所有
        this.currentLetter = null;
        this.indexStrings.clear();
        this.indexStrings.addAll(indexStrings);
        // The previous selection is dropped and the first label becomes current, or "#" when the
        // new list is empty.
        if (currentLetter == null) {
            if (indexStrings.isEmpty()) {
                currentLetter = "#";
            } else {
                currentLetter = this.indexStrings.get(0);
            }
        }
        // requestLayout lets onMeasure recompute the wrap height for the new count, while
        // updateLayout applies the current size right away.
        requestLayout();
        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
    }

    public void setTextSelectDrawable(int textSelectDrawableId) {
        setTextSelectDrawable(getResources().getDrawable(textSelectDrawableId));
    }

    public void setTextSelectDrawable(Drawable drawable) {
        this.selectDrawable = drawable;
        invalidate();
    }

    public void setTextSize(int textSizeSp) {
        // Row height depends on text size, so gaps and offset are recomputed for the current size.
        paint.setTextSize(DensityUtils.sp2px(getContext(), textSizeSp));
        updateLayout(getWidth(), getHeight());
    }

    public interface OnLetterChangedListener {
    }

}
