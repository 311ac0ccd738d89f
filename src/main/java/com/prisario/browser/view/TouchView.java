/*
 * Tells a listener when a touch begins outside a linked StackLabel while that label is editable,
 * without stopping normal touch handling. setStackLabelAndListener links both; until it is called,
 * touches pass straight through.
 */
package com.prisario.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.prisario.browser.view.labelview.StackLabel;

public class TouchView extends LinearLayout {

    private StackLabel stackLabel;
    private OnOutsideTouchListener listener;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStackLabelAndListener(StackLabel stackLabel, OnOutsideTouchListener listener) {
        this.listener = listener;
        this.stackLabel = stackLabel;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stackLabel != null && stackLabel.isEditable()) {
            // Only ACTION_DOWN is checked, so the listener fires at most once per gesture.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (listener != null && stackLabel != null) {
                    Rect rect = new Rect();
                    stackLabel.getGlobalVisibleRect(rect);
                    // The raw coordinates of the touch are compared with the label's global
                    // visible rectangle.
                    if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        listener.onOutsideTouch(stackLabel, ev);
                    }
                }
            }

        }

        // The event is always passed on, whether or not the listener fired.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnOutsideTouchListener {
        void onOutsideTouch(View view, MotionEvent event);
    }
}
