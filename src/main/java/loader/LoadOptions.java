package loader;

import filter.FilterGroup;
import filter.FilterItem;

/** The filters a loaded photo is run through: the chosen filter, the glitch filter and the adjust group (each may be null). */
public class LoadOptions {
    private final FilterItem filter;
    private final FilterItem glitchFilter;
    private final FilterGroup adjustFilter;

    public LoadOptions(FilterItem filter, FilterItem glitchFilter, FilterGroup adjustFilter) {
        this.filter = filter;
        this.glitchFilter = glitchFilter;
        this.adjustFilter = adjustFilter;
    }

    public FilterItem getFilter() {
        return filter;
    }

    public FilterItem getGlitchFilter() {
        return glitchFilter;
    }

    public FilterGroup getAdjustFilter() {
        return adjustFilter;
    }
}
