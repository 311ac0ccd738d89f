/*
 * Draws a column of index letters on a tinted background and turns touches on it into a selected
 * letter, which a LetterOverlay shows. setBounds lays the column out; when it is taller than the
 * bounds, scrollOffset shifts the letters and the draw clip hides those that pass into the
 * padding. Holding the finger above or below the column runs a repeating auto-scroll task, and
 * reset() pulls its OverScroller animation into scrollOffset. scrollToLetter keeps a chosen letter
 * in view.
 */
package ui.fastscroll;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.OverScroller;

import androidx.core.graphics.drawable.DrawableCompat;

import com.android.ijoysoftlib.view.fastscroll.index.RecyclerIndexBar;

import java.util.ArrayList;
import java.util.List;

import math.MathUtils;
import util.ColorUtils;
import app.util2.DensityUtils;
import util.DrawableUtils;

/**
 * Displays index characters for quick navigation.
 */
public class LetterIndexer extends IndexBarHandler<LetterPosition> {
    /**
     * Display order; any entry whose letter is a single space is skipped when drawing and
     * hit-testing.
     */
    private final List<LetterPosition> letters = new ArrayList<>();
    private final int padding;
    private final int letterSize;
    private final int letterGap;
    private final Rect bounds;
    private final Rect letterBounds;
    private final Paint textPaint;
    private final Drawable background;
    private final OverScroller scroller;
    private LetterOverlay overlay;
    private boolean touching;
    private LetterPosition selected;
    private int scrollDirection = 0;
    /**
     * contentHeight is the whole column including padding and maxScroll is the visible height
     * without padding, so scrollOffset ranges from maxScroll - contentHeight up to 0.
     */
    private int contentHeight;
    private float scrollOffset;
    private int maxScroll;
    private ColorStateList textColors;
    /**
     * Each step moves the content one letter slot against scrollDirection, chaining onto the end
     * of a running animation, and reposts itself after the 200 ms animation. Example with 36 px
     * letters and 12 px gaps: direction 1 gives delta -48; from -288 with a lowest offset of -308
     * the end clamps to -308, and once start equals end no further step is posted.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (scrollDirection != 0) {
                final int delta = -(letterSize + letterGap) * scrollDirection;
                int start = (int) scrollOffset, end;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                    end = scroller.getFinalY() + delta;
                } else {
                    end = (int) (scrollOffset + delta);
                }
                // min is negative only when the column overflows, so a column that fits never
                // auto-scrolls.
                int min = maxScroll - contentHeight;
                if (min < 0) {
                    start = MathUtils.clamp(start, min, 0);
                    end = MathUtils.clamp(end, min, 0);
                    if (start != end) {
                        int duration = 200;
                        scroller.startScroll(0, start, 0, end - start, duration);
                        indexBar.invalidate();
                        indexBar.postDelayed(this, duration);
                    }
                }
            }
        }
    };

    public LetterIndexer(RecyclerIndexBar indexBar) {
        super(indexBar);

        Context context = indexBar.getContext();
        padding = DensityUtils.dpToPx(context, 6.0f);

        letterSize = DensityUtils.dpToPx(context, 12.0f);
        letterGap = DensityUtils.dpToPx(context, 4.0f);
        bounds = new Rect();
        letterBounds = new Rect();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(letterSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        background = DrawableCompat.wrap(DrawableUtils.createCircle(400.0f, 0xffffffff));
        textColors = ColorStateList.valueOf(-1);
        scroller = new OverScroller(context);
    }

    /**
     * Any pending auto-scroll step is cancelled. A non-zero direction posts the first step after
     * 150 ms, but only when the content is taller than bounds.
     */
    private void setScrollDirection(int direction) {
        indexBar.removeCallbacks(autoScrollTask);
        scrollDirection = direction;
        if (direction != 0 && contentHeight > bounds.height()) {
            indexBar.postDelayed(autoScrollTask, 150);
        }
    }

    /**
     * Example with 26 letters, 36 px size, 12 px gap and 18 px padding: contentHeight is 936 + 300
     * + 36 = 1272. In 1500 px bounds the column fits, so letterBounds is inset 114 px top and
     * bottom and then grows 1 dp at the bottom; in 1000 px bounds letterBounds fills bounds. A
     * leading space entry takes no slot, and with empty bounds or no letters letterBounds stays
     * empty.
     */
    private void recalculateLayout() {
        scrollOffset = 0;
        letterBounds.setEmpty();
        if (bounds.isEmpty() || letters.isEmpty()) {
            return;
        }
        int letterCount = " ".equals(letters.get(0).letter) ? letters.size() - 1 : letters.size();
        contentHeight = letterCount * letterSize + (letterCount - 1) * letterGap + padding * 2;

        if (contentHeight > bounds.height()) {
            letterBounds.set(bounds);
            maxScroll = letterBounds.height() - padding * 2;
        } else {
            letterBounds.set(bounds);
            letterBounds.inset(0, (bounds.height() - contentHeight) / 2);
            maxScroll = letterBounds.height() - padding * 2;
            letterBounds.bottom += DensityUtils.dpToPx(indexBar.getContext(), 1.0f);
        }
    }

    /**
     * Moves y into unscrolled column coordinates and walks slots of letterSize plus letterGap from
     * the top padding; edges are inclusive, so a shared edge picks the earlier letter. Example:
     * top 0, padding 18, 48 px slots, y 70 falls in 66..114, the second letter. Returns null
     * outside all slots.
     */
    private LetterPosition findLetterAt(float y) {
        y -= scrollOffset;
        float letterTop = letterBounds.top + padding;
        float letterBottom;
        int allSize = letterSize + letterGap;
        for (LetterPosition letter : letters) {
            if (" ".equals(letter.letter)) {
                continue;
            }
            letterBottom = letterTop + allSize;
            if (y >= letterTop && y <= letterBottom) {
                return letter;
            }
            letterTop += allSize;
        }
        return null;
    }

    @Override
    public void reset() {
        // Advances a running auto-scroll one frame; the scroll only progresses while this is
        // called.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            indexBar.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        background.setBounds(letterBounds);
        background.draw(canvas);
        int count = canvas.save();
        // Clipping to inside the padding hides letters scrolled past either end.
        canvas.clipRect(letterBounds.left, letterBounds.top + padding, letterBounds.right, letterBounds.bottom - padding);
        float y = letterBounds.top + padding + letterSize / 2f + scrollOffset;
        float x = letterBounds.centerX();

        for (LetterPosition letter : letters) {
            if (" ".equals(letter.letter)) {
                continue;
            }
            // The selected letter takes the highlight color that setColors put into textColors.
            int[] states = letter.equals(selected)
                    ? ColorUtils.selectedState
                    : ColorUtils.normalState;
            textPaint.setColor(textColors.getColorForState(states, -1));
            canvas.drawText(letter.letter, x, DensityUtils.textBaseline(textPaint, y), textPaint);
            y += letterSize + letterGap;
        }
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event stops auto-scroll; a move outside the column starts it again, so each such
        // move pushes the next step another 150 ms away.
        setScrollDirection(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                float y = event.getY();
                // Only a down inside the letter area below the top padding starts tracking;
                // otherwise this and later moves return false.
                touching = y >= (letterBounds.top + padding) && y <= letterBounds.bottom;
                if (touching) {
                    LetterPosition letter = findLetterAt(y);
                    if (letter != null) {
                        selected = letter;
                        indexBar.invalidate();
                    }
                    // setMessage ignores an empty string, so a down between letters keeps the
                    // overlay's previous text.
                    getOverlay().setMessage(letter != null ? letter.letter : "");
                    getOverlay().show();
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touching) {
                    // 触摸慢速滚动区域一直偏移
                    float y = event.getY();
                    if (y > letterBounds.bottom) {
                        setScrollDirection(1);
                    } else if (y < letterBounds.top) {
                        setScrollDirection(-1);
                    } else {
                        LetterPosition letter = findLetterAt(y);
                        // Only a change of letter redraws and updates the overlay.
                        if (letter != null && !" ".equals(letter.letter) && !letter.equals(selected)) {
                            selected = letter;
                            indexBar.invalidate();
                            getOverlay().setMessage(letter.letter);
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                getOverlay().hideDelayed(1000);
                break;
        }
        return touching;
    }

    @Override
    public void onVisibilityChanged(boolean shown) {
        super.onVisibilityChanged(shown);
        if (!shown) {
            getOverlay().hideDelayed(1000);
        }
    }

    /**
     * Creates the overlay on first use and offers it the parent on every call; attach acts only
     * once, and only when the context is an Activity.
     */
    public LetterOverlay getOverlay() {
        if (overlay == null) {
            overlay = new LetterOverlay();
        }
        if (indexBar.getContext() instanceof Activity) {
            overlay.attach((Activity) indexBar.getContext(), indexBar.getParent());
        }
        return overlay;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        recalculateLayout();
    }

    public void setColors(int trackColor, int textColor, int highlightColor) {
        DrawableCompat.setTint(background, trackColor);
        textColors = ColorUtils.createColorList(textColor, highlightColor);
    }

    /**
     * When the column overflows, shifts scrollOffset just enough to put the letter's slot between
     * the top padding and the last full slot position. Example: top 0, padding 18, offset 0, 48 px
     * slots, index 25 gives 1218; with bottom 1000 the limit is 946, so scrollOffset becomes -272.
     * A letter not in the list counts as index 0.
     */
    public void scrollToLetter(LetterPosition letter) {
        indexBar.removeCallbacks(autoScrollTask);
        selected = letter;
        if (letter != null && contentHeight > bounds.height()) {
            int index = Math.max(0, letters.indexOf(letter));
            float offsetStart = letterBounds.top + padding + scrollOffset + index * (letterGap + letterSize);
            float linesStart = letterBounds.top + padding;
            float linesEnd = letterBounds.bottom - padding - letterSize;
            if (offsetStart < linesStart) {
                scrollOffset += (linesStart - offsetStart);
            } else if (offsetStart > linesEnd) {
                scrollOffset += (linesEnd - offsetStart);
            }
        }
        indexBar.postInvalidate();
    }
}
