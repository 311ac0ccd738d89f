package app.giftquery;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * A selection over the current gift list.
 */
public interface GiftQuery<T> {
    T apply(List<GiftEntity> gifts);
}
