/*
 * Picks and builds the inline gift view. create returns the poster layout only when the gift has a
 * poster path, posters are enabled and the bitmap loads; otherwise it returns the plain layout.
 * Subclasses inflate their layout in createView, and getView builds it once and reuses it.
 */
package app.gift.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.prisario.appwall.GiftEntity;

import appwall.bitmap.AppWallBitmapLoader;

import appwall.util.DebugFlags;

public abstract class BaseGiftDialogHelper implements GiftViewProvider {
    protected Context context;
    protected GiftEntity gift;
    protected View view;

    public BaseGiftDialogHelper(Context context, GiftEntity gift) {
        this.context = context;
        this.gift = gift;
    }
    /**
     * A null poster path, disabled posters or a null bitmap from the loader all fall back to
     * SimpleGiftView.
     */
    public static BaseGiftDialogHelper create(Context context, GiftEntity gift) {
        if (DebugFlags.isEnabled()) {
            Log.v("BaseGiftDialogHelper", "iconPath:" + gift.getIconPath());
            Log.v("BaseGiftDialogHelper", "posterPath:" + gift.getPosterPath());
        }
        if (gift.getPosterPath() != null && gift.isPosterEnabled()) {
            Bitmap bitmap = AppWallBitmapLoader.load(gift.getPosterPath());
            if (bitmap != null) {
                return new PosterGiftView(context, gift, bitmap);
            }
        }
        return new SimpleGiftView(context, gift);
    }


    @Override
    public View getView(boolean forceNew) {
        // The flag reaches createView only on the first call; later calls return the cached view
        // whatever flag is passed.
        if (view == null) {
            view = createView(forceNew);
        }
        return view;
    }

    protected abstract View createView(boolean forceNew);
}
