/*
 * Holds the display options shared by image requests: circle and cross-fade flags, both on by
 * default, and a placeholder drawable, each set through setters that return the request for
 * chaining. The placeholder is looked up by resource id in a static cache shared by every request.
 */
package image;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import util.AppContext;

public abstract class BaseImageRequest implements ImageRequest {

    protected final static SparseArray<Drawable> drawableCache = new SparseArray<>();

    private boolean crossFade = true;
    private boolean circle = true;
    private Drawable placeholder;
    private int placeholderId;

    @Override
    public int getType() {
        return placeholderId;
    }

    @Override
    public boolean isCircle() {
        return circle;
    }

    @Override
    public Drawable getPlaceholder() {
        return placeholder;
    }

    @Override
    public boolean isCrossFade() {
        return crossFade;
    }

    public BaseImageRequest setPlaceholderId(int placeholderId) {
        // On a cache miss the drawable is loaded once with the application context and stored, so
        // later requests with the same id reuse that same Drawable instance.
        Drawable drawable = drawableCache.get(placeholderId);
        if (drawable == null) {
            drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(AppContext.getInstance().getContext(), placeholderId);
            drawableCache.put(placeholderId, drawable);
        }
        this.placeholder = drawable;
        return this;
    }

    public BaseImageRequest setCircle(boolean circle) {
        this.circle = circle;
        return this;
    }

    public BaseImageRequest setCrossFade(boolean crossFade) {
        this.crossFade = crossFade;
        return this;
    }
}
