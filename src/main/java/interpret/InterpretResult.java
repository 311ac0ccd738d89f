package interpret;

import com.prisario.appwall.GiftEntity;

/**
 * What LinkInterpreter found for a link: the promoted app that plays it, and its type (0 when none).
 */
public class InterpretResult {
    private final GiftEntity gift;

    InterpretResult(GiftEntity gift) {
        this.gift = gift;
    }

    public int getType() {
        return gift == null ? 0 : gift.getType();
    }

    GiftEntity getGift() {
        return gift;
    }
}
