/*
 * Keeps one ConstantState per resource id in a synchronized SparseArray, filled from the first
 * AppCompat load of that id. Each later request gets a new, mutated drawable built from that
 * state. get and loadDrawable only forward to getDrawable.
 */
package res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Drawables by resource id, loaded once (through AppCompat, so vectors work) and handed out as
 * fresh copies, so tinting one does not change the others.
 */
public final class DrawableCache {

    private static final SparseArray<Drawable.ConstantState> CACHE = new SparseArray<>();

    private DrawableCache() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Id 0 is never a valid resource, so it yields null without a lookup.
        if (resId == 0) {
            return null;
        }
        Drawable.ConstantState state;
        // The lock is held only for the lookup; two first loads of one id may race, and the later
        // put simply replaces the stored state.
        synchronized (CACHE) {
            state = CACHE.get(resId);
        }
        if (state != null) {
            return state.newDrawable(context.getResources()).mutate();
        }
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState newState = drawable.getConstantState();
        if (newState != null) {
            synchronized (CACHE) {
                CACHE.put(resId, newState);
            }
            return newState.newDrawable(context.getResources()).mutate();
        }
        // A drawable with no ConstantState cannot be copied, so it is returned as loaded and is
        // not cached.
        return drawable;
    }

    public static Drawable get(Context context, int resId) {
        return getDrawable(context, resId);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return getDrawable(context, resId);
    }
}
