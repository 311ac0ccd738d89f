/*
 * Extends the Material TabLayout and keeps the last window visibility passed to it, starting from
 * GONE; the listener setter and interface have empty bodies.
 */
package com.prisario.mediaplayer.view.commen;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int windowVisibility = GONE;

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The field is written only when the value differs, while the superclass sees every
        // change.
        if (windowVisibility != visibility) {
            windowVisibility = visibility;
        }
    }
    public void setOnWindowVisibilityCallback(OnWindowVisibilityListener listener) {
    }

    public interface OnWindowVisibilityListener {
    }
}
