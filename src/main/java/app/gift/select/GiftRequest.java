/*
 * Scans gifts in list order for one whose id or link equals the key, flags which field matched on
 * that gift, and returns the gift only for an id match.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public class GiftRequest implements Selector<GiftEntity> {
    private String key;

    public GiftRequest(String key) {
        this.key = key;
    }

    @Override
    public GiftEntity select(List<GiftEntity> allGifts) {
        if (key != null) {
            for (GiftEntity gift : allGifts) {
                // Within each gift, the id is tested before the link. A link match stops the scan
                // and returns null, so an id match on a later gift is never reached.
                if (key.equals(gift.getId())) {
                    gift.setIdMatched(true);
                    return gift;
                } else if (key.equals(gift.getLink())) {
                    gift.setLinkMatched(true);
                    return null;
                }
            }
        }
        return null;
    }
}
