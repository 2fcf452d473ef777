/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.criteria;

public class Filter implements IFilter {
    public enum FilterType {
        EQ, NE
    }

    private final String filterKey;
    private final FilterType filterType;
    private final Object filterValue;

    public Filter(String filterKey, FilterType filterType, Object filterValue) {
        this.filterKey = filterKey;
        this.filterType = filterType;
        this.filterValue = filterValue;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public Object getFilterValue() {
        return filterValue;
    }
}
