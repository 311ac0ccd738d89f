/*
 * A Glide module that adds, on top of the parent module's components, a transcoder that turns
 * decoded Bitmaps into PaletteBitmap results.
 */
package com.prisario.music.model.image.palette;

import android.content.Context;
import android.graphics.Bitmap;

import app.glide.module.ComponentModule;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import palette.PaletteBitmapTranscoder;
import palette.PaletteBitmap;

public class CustomGlideModule extends ComponentModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // Lets Glide requests ask for PaletteBitmap as the result type of Bitmap resources.
        registry.register(Bitmap.class, PaletteBitmap.class, new PaletteBitmapTranscoder(glide));
    }
}
