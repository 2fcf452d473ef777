/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.criteria;

import java.util.ArrayList;
import java.util.List;

public class Criteria {
    private final List<IFilter> filters = new ArrayList<>();

    public Criteria addFilter(IFilter filter) {
        filters.add(filter);
        return this;
    }

    public List<IFilter> getFilters() {
        return filters;
    }
}
