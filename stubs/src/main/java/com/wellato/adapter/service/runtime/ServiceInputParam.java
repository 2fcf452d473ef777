/* Stand-in for the host's adapter SDK: only what the adapter and the host runner call. */
package com.wellato.adapter.service.runtime;

import com.wellato.adapter.service.constants.CollectionType;

import java.util.List;

public class ServiceInputParam implements ServiceData {
    private final String name;
    private final Object value;

    public ServiceInputParam(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public CollectionType getType() {
        return CollectionType.PARAM;
    }

    @Override
    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public List<ServiceData> getParamRecordDataset() {
        return List.of();
    }
}
