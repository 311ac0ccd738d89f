package query;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * Picks the first gift whose app is not installed; with requirePoster only gifts that show a
 * poster count. Returns null when none fits.
 */
public class GiftQuery implements app.giftquery.GiftQuery<GiftEntity> {
    private final boolean requirePoster;

    public GiftQuery(boolean requirePoster) {
        this.requirePoster = requirePoster;
    }

    @Override
    public GiftEntity apply(List<GiftEntity> gifts) {
        for (GiftEntity gift : gifts) {
            if (gift.isInstalled() || gift.isHidden() || gift.isExcluded()) {
                continue;
            }
            if (requirePoster && !gift.isPosterEnabled()) {
                continue;
            }
            return gift;
        }
        return null;
    }
}
