/*
 * Holds one category's gifts; a null list becomes an empty one, so getGifts never returns null.
 */
package com.prisario.appwall.model;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/** A group of gifts shown together (AppWallManager.getCategory). */
public class GiftCategory {
    private final List<GiftEntity> gifts;

    public GiftCategory(List<GiftEntity> gifts) {
        this.gifts = gifts != null ? gifts : new ArrayList<GiftEntity>();
    }

    public List<GiftEntity> getGifts() {
        return gifts;
    }
}
