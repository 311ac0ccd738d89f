package com.prisario.adv.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the ad placements the app knows, looked up by placement name, alias id or ad unit
 * id.
 */
public class RequestBuilder {

    private static final List<AdmobIdGroup> GROUPS = new ArrayList<>();

    public static synchronized void register(AdmobIdGroup group) {
        GROUPS.add(group);
    }

    public static synchronized void clear() {
        GROUPS.clear();
    }

    /** Placement whose name or ad unit id equals adId, or null. */
    public static synchronized AdmobIdGroup getIdGroup(String adId) {
        AdmobIdGroup group = getGroupByName(adId);
        return group != null ? group : getGroupByAdUnitId(adId);
    }

    public static synchronized AdmobIdGroup getGroupByName(String name) {
        for (AdmobIdGroup group : GROUPS) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    public static synchronized AdmobIdGroup getGroupByAdUnitId(String adUnitId) {
        for (AdmobIdGroup group : GROUPS) {
            if (group.getId().equals(adUnitId)) {
                return group;
            }
        }
        return null;
    }
}
