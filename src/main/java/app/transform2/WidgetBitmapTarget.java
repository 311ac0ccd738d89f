/*
 * Glide target that stores a loaded icon in the bookmark icon cache under a key and refreshes the
 * list of the given app widgets. Loads with an empty key leave the cache and widgets untouched.
 */
package app.transform2;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.bookmark4.BookmarkManager;
import app.concurrent.MainTaskHandler;

import com.prisario.browser.R;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import util.Logger;

public class WidgetBitmapTarget extends CustomTarget<Bitmap> {
    private final int[] widgetIds;
    private final Context context;
    private final String key;

    public WidgetBitmapTarget(Context context, String key, int[] widgetIds) {
        super();
        this.context = context;
        this.key = key;
        this.widgetIds = widgetIds;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (!TextUtils.isEmpty(key)) {
            // A failed load records a null entry for the key.
            BookmarkManager.getInstance().getIconCache().put(key, null);
        }
    }

    /**
     * Left empty, so clearing the load keeps the bitmap in the cache.
     */
    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (!TextUtils.isEmpty(key)) {
            // The cache swap and the widget refresh run through the main task handler.
            MainTaskHandler.postDelayed("updateBookmarkWidget", new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap oldBitmap = BookmarkManager.getInstance().getIconCache().get(key);
                        BookmarkManager.getInstance().getIconCache().put(key, resource);
                        AppWidgetManager
                                .getInstance(context)
                                .notifyAppWidgetViewDataChanged(widgetIds, R.id.lv_list);

                        // The replaced bitmap is recycled only after the cache holds the new one
                        // and the widget refresh has been requested, and never when it is the same
                        // object.
                        if (oldBitmap!=null && oldBitmap != resource){
                            oldBitmap.recycle();
                        }

                    } catch (Exception e) {
                        Logger.error("CustomWidgetTarget", e);
                    }
                }
            }, 0);
        }

    }
}
