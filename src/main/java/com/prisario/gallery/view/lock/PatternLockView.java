/*
 * Turns a drag across a 3x3 grid into an ordered list of dot numbers, counted row by row from 0 to
 * 8, and reports it to a LockCallback when the finger lifts. A down event clears the previous
 * pattern and calls onInputStart; each down and move adds the dot under the finger, first adding
 * any unused dot lying exactly midway from the previous one. On release at least four dots go to
 * onComplete as a string of digits, and fewer go to onPatternLength as a count. The pattern stays
 * drawn until clearPattern runs, including the error colour set by showErrorState.
 */
package com.prisario.gallery.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import fingerprint.LockCallback;

/**
 * 3x3 pattern pad. A drag joins dots; on release a pattern of four or more dots is handed over as
 * the string of the dot numbers (0 to 8) in order, a shorter one only reports its length.
 */
public class PatternLockView extends View {

    /**
     * The count includes dots added by the midway rule.
     */
    private static final int MIN_LENGTH = 4;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each dot appears at most once, in the order reached; drawing and finishPattern both read it.
     */
    private final List<Integer> pattern = new ArrayList<>();
    private LockCallback completeListener;
    private boolean inputEnabled = true;
    private boolean errorState;
    private float touchX;
    private float touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnCompleteListener(LockCallback completeListener) {
        this.completeListener = completeListener;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public void clearPattern() {
        pattern.clear();
        errorState = false;
        invalidate();
    }

    /** Draws the current pattern in the error colour until it is cleared. */
    public void showErrorState() {
        errorState = true;
        invalidate();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int dot) {
        // With no padding and a 300-pixel width a cell is 100 wide; dot 5 is in column 2 and row
        // 1, so its centre is at x 250 and, for a 300 height, y 150.
        return getPaddingLeft() + cellWidth() * (dot % 3 + 0.5f);
    }

    private float centerY(int dot) {
        return getPaddingTop() + cellHeight() * (dot / 3 + 0.5f);
    }

    /** The dot whose hit circle holds the point, or -1. */
    private int dotAt(float x, float y) {
        // A hit radius of 35% of the smaller cell side stays under half a cell, so no two hit
        // circles overlap and at most one dot matches; for 100-pixel cells the radius is 35.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            if (dx * dx + dy * dy <= radius * radius) {
                return dot;
            }
        }
        return -1;
    }

    private void addDot(int dot) {
        // A miss (-1) or a dot already used is skipped, so passing back over a dot changes
        // nothing.
        if (dot < 0 || pattern.contains(dot)) {
            return;
        }
        // A dot passed over between the last one and this one joins the pattern first.
        if (!pattern.isEmpty()) {
            int last = pattern.get(pattern.size() - 1);
            // These are sums of the two rows and the two columns; when both are even, the midpoint
            // of the two dots falls on a grid dot.
            int middleRow = (last / 3 + dot / 3);
            int middleCol = (last % 3 + dot % 3);
            if (middleRow % 2 == 0 && middleCol % 2 == 0) {
                // From 0 to 8 the sums are 2 and 2, giving middle 1 * 3 + 1 = 4; from 0 to 2 they
                // are 0 and 2, giving 1; from 0 to 5 the row sum is 1, so no middle is added.
                int middle = (middleRow / 2) * 3 + middleCol / 2;
                if (middle != last && middle != dot && !pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(dot);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event to other views and keeps the current pattern as it is.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture discards the old pattern and the error colour before anything is
                // reported.
                clearPattern();
                if (completeListener != null) {
                    completeListener.onInputStart();
                }
                addDot(dotAt(touchX, touchY));
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                addDot(dotAt(touchX, touchY));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // The pattern is not cleared on release; it stays on screen until the next down or
                // clearPattern.
                finishPattern();
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is wiped without any callback.
                clearPattern();
                return true;
            default:
                return true;
        }
    }

    private void finishPattern() {
        // A touch that never hit a dot reports nothing, not even a length of 0.
        if (pattern.isEmpty()) {
            return;
        }
        if (completeListener == null) {
            return;
        }
        if (pattern.size() < MIN_LENGTH) {
            completeListener.onPatternLength(pattern.size());
            return;
        }
        // Each dot is a single digit, so the dots 0, 4, 8, 5 become "0485".
        StringBuilder builder = new StringBuilder();
        for (int dot : pattern) {
            builder.append(dot);
        }
        completeListener.onComplete(builder.toString());
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots are drawn at 8% of the smaller cell side, after the joining lines so that they sit
        // on top of them.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.08f;
        int color = errorState ? 0xFFED3B3B : 0xFF3B82ED;
        dotPaint.setColor(0xFF9E9E9E);
        linePaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            int a = pattern.get(i - 1);
            int b = pattern.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        for (int dot = 0; dot < 9; dot++) {
            // Dots in the pattern take the line colour, and the rest stay grey.
            dotPaint.setColor(pattern.contains(dot) ? color : 0xFF9E9E9E);
            canvas.drawCircle(centerX(dot), centerY(dot), radius, dotPaint);
        }
    }
}
