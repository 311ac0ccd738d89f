/*
 * Single-method hook that is handed a GiftEntity.
 */
package appwall.bitmap;

import com.prisario.appwall.GiftEntity;

public interface GiftCallback {
    void onGiftLoaded(GiftEntity giftEntity);
}
