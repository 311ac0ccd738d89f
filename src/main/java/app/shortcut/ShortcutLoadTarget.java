package app.shortcut;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.gallery.entity.GroupEntity;

import e5.c_2;

import util.AppContext;

/**
 * Receives the loaded cover bitmap and pins or updates the shortcut; mode 2 updates an existing
 * one and any other value creates one.
 */
public class ShortcutLoadTarget extends c_2<Bitmap> {
    private final GroupEntity groupEntity;
    private final int mode;
    private boolean done;

    public ShortcutLoadTarget(GroupEntity groupEntity, int mode) {
        this.groupEntity = groupEntity;
        this.mode = mode;
    }

    @Override
    public void d(Drawable placeholder) {
        // A cleared or failed load still produces a shortcut; a null bitmap makes ShortcutUtil
        // draw a fallback icon.
        c(null, null);
    }

    @Override
    public void h(Drawable errorDrawable) {
        c(null, null);
    }

    @Override
    public void c(Bitmap resource, f5.b_2<? super Bitmap> transition) {
        // Guards against running twice when both the failure and the result callbacks arrive.
        if (done) {
            return;
        }
        done = true;

        Application context = AppContext.getInstance().getApplication();
        if (mode == 2) {
            ShortcutUtil.updateShortcut(context, groupEntity, resource);
        } else {
            ShortcutUtil.createShortcut(context, groupEntity, resource);
        }
    }
}
