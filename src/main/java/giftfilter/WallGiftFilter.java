package giftfilter;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

import app.giftquery.GiftQuery;

/**
 * The gifts the wall's list shows: those not installed, in wall order.
 */
public class WallGiftFilter implements GiftQuery<List<GiftEntity>> {

    @Override
    public List<GiftEntity> apply(List<GiftEntity> gifts) {
        List<GiftEntity> shown = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            if (!gift.isInstalled()) {
                shown.add(gift);
            }
        }
        return shown;
    }
}
