package model;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gifts and slot counters produced by one load (local cache or network); also used as the merged
 * list held by the data source.
 */
public class GiftLoadResult {
    private final List<GiftEntity> giftList = new ArrayList<>();
    private final Map<String, GiftSlotConfig> slotConfigs = new HashMap<>();
    private boolean valid;

    public List<GiftEntity> getGiftList() {
        return giftList;
    }

    public List<GiftEntity> getGifts() {
        return giftList;
    }

    public Map<String, GiftSlotConfig> getSlotConfigs() {
        return slotConfigs;
    }

    public int getCount() {
        return giftList.size();
    }

    public boolean isEmpty() {
        return giftList.isEmpty();
    }

    public boolean isValid() {
        return valid;
    }

    public void markValid() {
        this.valid = true;
    }

    /**
     * A newer load replaces the list; slot counters of the newer load replace those of the same
     * slot.
     */
    public void merge(GiftLoadResult other) {
        giftList.clear();
        giftList.addAll(other.giftList);
        slotConfigs.putAll(other.slotConfigs);
        valid = other.valid;
    }

    public void clear() {
        giftList.clear();
        slotConfigs.clear();
        valid = false;
    }

    /**
     * Returns true when a gift of that package changed its installed state.
     */
    public boolean updateInstallState(String packageName, boolean installed) {
        boolean changed = false;
        for (GiftEntity gift : giftList) {
            if (packageName != null && packageName.equals(gift.getPackageName()) && gift.isInstalled() != installed) {
                gift.setInstalled(installed);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public String toString() {
        return "GiftLoadResult{count=" + giftList.size() + ", slots=" + slotConfigs.keySet() + ", valid=" + valid + "}";
    }
}
