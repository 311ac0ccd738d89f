/*
 * Pair of callbacks for one gift load: start of a load of the given type, and its finish with the
 * result.
 */
package app.gift;

import model.GiftLoadResult;

public interface GiftLoadCallback {
    void onLoadStart(final int loadType);

    void onLoadFinish(final int loadType, final GiftLoadResult loadEntity);
}
