/*
 * Drives a gift dialog hosted in an Activity. create picks the poster or plain variant using the
 * same test as the inline gift views. Subclasses supply the layout id for the orientation and fill
 * the views in bindViews, registering this object as their click listener. A click on close
 * finishes the activity, and any other click also opens the gift.
 */
package app.gift.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.prisario.appwall.GiftEntity;

import app.wall.AppWallManager;
import app.prinolia.AppWallAnalytics;
import app.gift.select.GiftEqualsFinder;
import appwall.bitmap.AppWallBitmapLoader;

import resources.TagKeys;

public abstract class GiftDialog implements View.OnClickListener {
    protected GiftEntity gift;
    protected boolean portrait;

    protected Activity activity;

    public GiftDialog(Activity activity, GiftEntity gift, boolean portrait) {
        this.activity = activity;
        this.gift = gift;
        this.portrait = portrait;
    }

    public static GiftDialog create(Activity activity, GiftEntity gift, boolean portrait) {
        if (gift.getPosterPath() != null && gift.isPosterEnabled()) {
            Bitmap bitmap = AppWallBitmapLoader.load(gift.getPosterPath());
            if (bitmap != null) {
                return new PosterGiftDialog(activity, gift, portrait, bitmap);
            }
        }
        return new SimpleGiftDialog(activity, gift, portrait);
    }

    public abstract int getLayoutId();

    public abstract void bindViews();

    @Override
    public void onClick(View v) {
        if (v.getId() == TagKeys.gift_dialog_close) {
            activity.finish();
        } else {
            // The controller's matching entry is preferred over the dialog's own copy, which is
            // used only when find returns null.
            GiftEntity newGift = AppWallManager.getInstance().getGiftController().find(new GiftEqualsFinder(gift));
            if (newGift == null) {
                newGift = gift;
            }
            activity.finish();
            AppWallManager.getInstance().showGift(newGift);
            AppWallAnalytics.logCount(activity, 1, 1);
        }
    }
}
