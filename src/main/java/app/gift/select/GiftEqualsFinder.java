/*
 * Returns the list's own element that is equal to the target under GiftEntity.equals, not the
 * target object, or null if none is equal.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public class GiftEqualsFinder implements Selector<GiftEntity> {
    private GiftEntity target;

    public GiftEqualsFinder(GiftEntity target) {
        this.target = target;
    }

    @Override
    public GiftEntity select(List<GiftEntity> allGifts) {
        for (GiftEntity gift : allGifts) {
            if (gift.equals(target)) {
                return gift;
            }
        }
        return null;
    }
}
