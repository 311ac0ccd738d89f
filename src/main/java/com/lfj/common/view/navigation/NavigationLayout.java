package com.lfj.common.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import listener.CollagePanelListener;

/**
 * Written from its callers: the "com.lfj" common view library's navigation strip: a row of items; a click on
 * a child selects it and reports its index.
 */
public class NavigationLayout extends LinearLayout {
    private CollagePanelListener listener;
    private int selectedIndex = -1;

    public NavigationLayout(Context context) {
        super(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private final OnClickListener childClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener marks the item it takes as selected (setSelectedIndex).
            int index = indexOfChild(v);
            if (listener != null) {
                listener.onNavigationClick(index);
                listener.onNavigationSelected(index);
            }
        }
    };

    public void setOnNavigationClickListener(CollagePanelListener listener) {
        this.listener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(childClick);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(childClick);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
