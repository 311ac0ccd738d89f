/*
 * Brings each gift's installed flag in line with the device and returns only the gifts whose flag
 * changed. Entries are updated in place in the given list. No Application context means nothing is
 * checked and the list comes back empty.
 */
package app.gift.select;

import android.app.Application;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import install.InstallChecker;

public class InstalledStateUpdater implements Selector<List<GiftEntity>> {
    @Override
    public List<GiftEntity> select(List<GiftEntity> allGifts) {
        List<GiftEntity> installedGifts = new ArrayList<>();
        Application context = AppContext.getInstance().getApplication();
        if (context != null) {
            for (GiftEntity entity : allGifts) {
                boolean installed = InstallChecker.isInstalled(context,
                        entity.getPackageName());
                // Example: a gift stored as not installed whose package is now present is flipped
                // to installed and reported; gifts already correct are left out.
                if (entity.isInstalled() != installed) {
                    entity.setInstalled(installed);
                    installedGifts.add(entity);
                }
            }
        }
        return installedGifts;
    }
}
