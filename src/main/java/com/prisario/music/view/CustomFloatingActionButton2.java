/*
 * Floating action button that plays a media set on click, creating the set once on the first click
 * and reusing it after that. Its icon is drawn centered without scaling.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.mediaplayer.entity.MediaSet;

import app.playback.AudioController;
import util.MediaSetHelper;

public class CustomFloatingActionButton2 extends FloatingActionButton implements View.OnClickListener {

    private MediaSet mediaSet;

    public CustomFloatingActionButton2(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0, so both constructors register the click
        // listener and set the scale type.
        this(context, attrs, 0);
    }

    public CustomFloatingActionButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onClick(View v) {
        if (mediaSet == null) {
            mediaSet = MediaSetHelper.createMediaSet(getContext(), 0);
        }
        AudioController.getInstance().playMediaSet(mediaSet, null);
    }
}
