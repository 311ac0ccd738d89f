/*
 * Floating action button that starts playback of a media set when clicked. It builds that set on
 * the first click and reuses it afterwards, and it only shows itself when a RecyclerView reference
 * is present.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.mediaplayer.entity.MediaSet;

import app.playback.AudioController;
import util.MediaSetHelper;

public class CustomFloatingActionButton extends FloatingActionButton implements OnClickListener {

    private RecyclerView recyclerView;
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            show();
        }
    };
    private MediaSet mediaSet;

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    public void show() {
        // Drops any pending delayed show before deciding whether to show now.
        removeCallbacks(showRunnable);
        if (recyclerView != null) {
            super.show();
        }
    }


    @Override
    public void onClick(View v) {
        // The set is created lazily on the first click and cached, so every later click plays the
        // same set.
        if (mediaSet == null) {
            mediaSet = MediaSetHelper.createMediaSet(getContext(), 0);
        }
        AudioController.getInstance().playMediaSet(mediaSet, null);
    }
}
