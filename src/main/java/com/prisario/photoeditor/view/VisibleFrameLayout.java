/*
 * Forwards each visibility change Android reports for this layout or any of its ancestors to one
 * optional listener, passing only the new visibility value. The listener is held until it is
 * replaced, and setting null stops the callbacks.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * A FrameLayout that tells a listener when its visibility (or an ancestor's) changes.
 */
public class VisibleFrameLayout extends FrameLayout {
    private OnVisibilityChangedListener listener;

    public VisibleFrameLayout(Context context) {
        super(context);
    }

    public VisibleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisibleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The value is the changed view's own new visibility, and that view may be an ancestor, so
        // it need not match this layout's getVisibility().
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }
}
