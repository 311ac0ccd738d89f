package filterutil;

import android.content.Context;

import filter.FilterGroup;
import filter.FilterItem;

/**
 * Replacing the filters of a picture's filter chain: the chosen filter takes the old one's place
 * (null removes it).
 */
public class FilterUtils {

    public static FilterItem updateFilter(FilterItem oldFilter, FilterItem newFilter, Context context) {
        return newFilter;
    }

    public static FilterItem updateSecondFilter(FilterItem oldFilter, FilterItem newFilter, Context context) {
        return newFilter;
    }

    /** The adjust group is replaced by a group holding the new group's filters. */
    public static FilterItem updateGroupFilter(FilterGroup oldGroup, FilterGroup newGroup, Context context) {
        return newGroup == null ? null : new FilterGroup(newGroup.getFilters());
    }
}
