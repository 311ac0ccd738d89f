/*
 * Makes a layout act like a radio group over its descendant text and image views. Once inflation
 * finishes, it gathers every TextView and ImageView under it, depth-first in child order, and
 * registers itself as their click listener. A click selects only the clicked view, records its
 * index and tells the listener, which may veto the click first. setSelectIndex changes the
 * selection from code without any callback.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectGroup extends LinearLayout implements View.OnClickListener {

    /**
     * Selectable leaves in depth-first order; a view's index in this list is the position reported
     * to the listener.
     */
    private final List<View> selectableViews = new ArrayList<>();
    private int selectIndex = -1;
    private OnSingleSelectListener listener;

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nested groups are descended into rather than added; views that are neither groups, TextViews
     * nor ImageViews get no listener.
     */
    private void collectSelectables(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectSelectables((ViewGroup) child);
            } else if (child instanceof TextView || child instanceof ImageView) {
                child.setOnClickListener(this);
                selectableViews.add(child);
            }
        }
    }

    private int indexOfView(View view) {
        for (int i = 0; i < selectableViews.size(); i++) {
            if (selectableViews.get(i) == view) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        int position = indexOfView(v);
        // A listener returning true from onInterceptSelect cancels the click before any state
        // changes.
        if (listener != null && listener.onInterceptSelect(this, v, position)) {
            return;
        }
        // Clicking the view that is already selected does nothing and sends no callback.
        if (!v.isSelected()) {
            for (int i = 0; i < selectableViews.size(); i++) {
                View child = selectableViews.get(i);
                child.setSelected(i == position);
            }
            this.selectIndex = position;
            if (listener != null) {
                listener.onSelected(this, v, position);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Cleared first so a repeated inflate finish does not register views twice; views added
        // after this point are not part of the group.
        selectableViews.clear();
        collectSelectables(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < selectableViews.size(); i++) {
            View child = selectableViews.get(i);
            child.setEnabled(enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Selects without notifying the listener; an index outside the list, such as -1, deselects
     * every view.
     */
    public void setSelectIndex(int selectIndex) {
        if (this.selectIndex != selectIndex) {
            this.selectIndex = selectIndex;
            for (int i = 0; i < selectableViews.size(); i++) {
                View child = selectableViews.get(i);
                child.setSelected(selectIndex == i);
            }
        }
    }

    public interface OnSingleSelectListener {

        boolean onInterceptSelect(ViewGroup group, View view, int position);

        void onSelected(ViewGroup group, View view, int position);
    }
}
