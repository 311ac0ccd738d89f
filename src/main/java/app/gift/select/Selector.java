/*
 * Common shape for the gift queries here: each takes the full gift list and derives one result of
 * type T.
 */
package app.gift.select;

import com.prisario.appwall.GiftEntity;

import java.util.List;

public interface Selector<T> {
    /**
     * 根据条件从礼物列表中选出结果
     * @param allGifts 所有礼物
     */
    T select(List<GiftEntity> allGifts);
}
