/*
 * An image view with no added behaviour beyond AppCompatImageView; both constructors pass straight
 * through to it.
 */
package com.prisario.appwall.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The poster image of the gift dialog (PosterGiftDialog). */
public class GiftPosterView extends AppCompatImageView {

    public GiftPosterView(Context context) {
        super(context);
    }

    public GiftPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
