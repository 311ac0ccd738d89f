package app.giftquery;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The not-installed gift that follows the given one in the list (wrapping around), and the given
 * gift itself first when containsSelf is set.
 */
public class NextGiftQuery implements GiftQuery<List<GiftEntity>> {
    private final GiftEntity gift;
    private final boolean containsSelf;

    public NextGiftQuery(GiftEntity gift, boolean containsSelf) {
        this.gift = gift;
        this.containsSelf = containsSelf;
    }

    @Override
    public List<GiftEntity> apply(List<GiftEntity> gifts) {
        List<GiftEntity> result = new ArrayList<>();
        if (containsSelf && gift != null) {
            result.add(gift);
        }
        int size = gifts.size();
        int start = gifts.indexOf(gift);
        for (int i = 1; i <= size; i++) {
            GiftEntity next = gifts.get((start + i + size) % size);
            if (next != gift && !next.isInstalled()) {
                result.add(next);
                break;
            }
        }
        return result;
    }
}
