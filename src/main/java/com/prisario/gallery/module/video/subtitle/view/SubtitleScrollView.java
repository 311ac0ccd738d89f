package com.prisario.gallery.module.video.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling preview area of the gallery player's subtitle panel (SubtitleSettingsPanel).
 */
public class SubtitleScrollView extends ScrollView {

    public SubtitleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
