/*
 * Brings each gift's installed flag in line with the package manager and returns only the gifts
 * whose flag changed, in list order; filter and apply do the same.
 */
package app.giftquery;

import android.content.Context;
import android.content.pm.PackageManager;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;

/**
 * Compares each gift's installed flag with the package manager, updates the flag and returns the
 * gifts that changed.
 */
public class InstalledGiftFilter implements GiftQuery<List<GiftEntity>> {

    public List<GiftEntity> filter(List<GiftEntity> gifts) {
        return apply(gifts);
    }

    @Override
    public List<GiftEntity> apply(List<GiftEntity> gifts) {
        List<GiftEntity> changed = new ArrayList<>();
        Context context = AppContext.getInstance().getApplication();
        // With no application context yet, no gift is checked and the empty list is returned.
        if (context == null) {
            return changed;
        }
        PackageManager pm = context.getPackageManager();
        for (GiftEntity gift : gifts) {
            boolean installed;
            try {
                // getPackageInfo throws for a package that isn't installed; any exception counts
                // as not installed.
                pm.getPackageInfo(gift.getPackageName(), 0);
                installed = true;
            } catch (Exception e) {
                installed = false;
            }
            if (installed != gift.isInstalled()) {
                gift.setInstalled(installed);
                changed.add(gift);
            }
        }
        return changed;
    }
}
