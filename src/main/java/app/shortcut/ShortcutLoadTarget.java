/*
 * Receives a Glide bitmap load and hands the bitmap to ShortcutUtil, or null when the load fails
 * or is cleared. ShortcutUtil then creates a pinned shortcut, or updates an existing one when mode
 * is 2.
 */
package app.shortcut;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.prisario.gallery.entity.GroupEntity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import util.AppContext;

public class ShortcutLoadTarget extends CustomTarget<Bitmap> {
    private final GroupEntity groupEntity;
    private final int mode;
    private boolean done;

    public ShortcutLoadTarget(GroupEntity groupEntity, int mode) {
        this.groupEntity = groupEntity;
        this.mode = mode;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        onResourceReady(null, null);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        onResourceReady(null, null);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        // The done flag lets only the first callback act, so an onLoadCleared that follows a
        // delivered bitmap does not repeat the create or update.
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
