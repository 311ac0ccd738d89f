package com.prisario.appwall.image;

import android.widget.ImageView;

import appwall.bitmap.AppWallBitmapLoader;

/** Shows a gift icon from its address (through the app wall's bitmap loader). */
public class GiftImageLoader {

    public static void load(ImageView imageView, String url) {
        AppWallBitmapLoader.display(imageView, url);
    }
}
